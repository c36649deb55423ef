/*
 * Converts Chinese text to uppercase pinyin syllables without tones, maps pinyin letters to phone
 * keypad digits, and finds where a typed query matches a name. packageToPinYin handles one
 * character through pinyin4j, and HanziToPinyin applies it to a whole string. PinToNum turns each
 * syllable into digits through get_pinyin_to_num. matchToName takes the syllable list plus a phone
 * string and reports the matched range.
 */
package com.talsarex.myworklib.helper;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanZiToPinyinHelp {

    /**
     * 汉字转化为拼音
     *
     * @param str 原字符串
     * @return 每个字符对应的拼音（非汉字保留原字符）
     */
    public static ArrayList<String> HanziToPinyin(String str) {
        ArrayList<String> pinyin = new ArrayList<String >();
        for (int i = 0; i < str.length(); i++) {
            // Each character is converted twice, once for the test and once for the stored value;
            // characters outside the Chinese range stay as one-character strings.
            if(!packageToPinYin(str.charAt(i)).equals("")) {
                pinyin.add(packageToPinYin(str.charAt(i)));
            }
        }
        return pinyin;
    }

    public static ArrayList<String> PinToNum(ArrayList<String> pinyin) {
        ArrayList<String> num = new ArrayList<String >();
        for (int i = 0; i < pinyin.size(); i++) {
        	String temp = "";
        	// Each letter becomes its keypad digit, so "ZHANG" gives "94264".
        	for(int j = 0; j < pinyin.get(i).length(); j++){
        		temp = temp + get_pinyin_to_num(pinyin.get(i).charAt(j));
        	}
            num.add(temp);
        }
        return num;
    }
    
    /**
     * 获得拼音对应的数字
     */
    public static String get_pinyin_to_num(char ch) {
    	ArrayList<String> key_map = new ArrayList<String>();
      key_map.add("");
      key_map.add("");
      key_map.add("ABC");
      key_map.add("DEF");
      key_map.add("GHI");
      key_map.add("JKL");
      key_map.add("MNO");
      key_map.add("PQRS");
      key_map.add("TUV");
      key_map.add("WXYZ");

      // A letter's digit is the index of the key_map entry that contains it, e.g. 'S' is in "PQRS"
      // at 7. Only uppercase letters match, so lowercase letters and other characters come back
      // unchanged.
      for (int i = 0; i < key_map.size(); i++) {
        if (key_map.get(i).indexOf(ch) != -1)
          return String.valueOf(i);
      }
      return String.valueOf(ch);
    }
     
    /**
     * 将字符转换为拼音
     *
     * @param src
     *            汉字字符
     * @return String 对应的拼音
     */
    public static String packageToPinYin(char src) {
        String[] srcStr;
        HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
        // 输出设置，大小写，音标方式等
        hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        // Toneless uppercase output matches the uppercase keypad table; ü is kept as its Unicode
        // character.
        hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        hanYuPinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        if (src >= '\u4e00' && src <= '\u9fa5') {// 如果是汉字
            try {
                srcStr = PinyinHelper.toHanyuPinyinStringArray(src,
                        hanYuPinOutputFormat);
                // A character with several readings uses the first one; one without any comes back unchanged.
                if (srcStr != null) {
                    return srcStr[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(src);
    }

    /**
     * 关键字匹配
     */
    public static int[] matchToName(ArrayList<String> name ,String phone, String wInput) {
    	// Returns {start, end}. For a pinyin match these are syllable indices with end exclusive;
    	// otherwise they are an index range in the initials or in phone, or {-1, -1} when nothing
    	// matches.
    	int start_end[]=new int[2];
    	try{
        String mInput = wInput;
        int start = -1;
        int end = 0;
        boolean can_match = false;
        String py_first = "";
        // Initials of all syllables, e.g. "ZS" for ["ZHANG","SAN"], used by the first fallback.
        for(int i = 0; i < name.size(); i++){
        	py_first += name.get(i).charAt(0);
        }
        int i;
        // Consumes the query syllable by syllable: a whole syllable when the query is longer, or a
        // prefix of one when it is shorter. Leading syllables that don't match are skipped, but a
        // mismatch after a match ends the scan. Example: ["ZHANG","SAN"] with "ZHANGS" consumes
        // "ZHANG", then "S" as a prefix of "SAN", giving {0, 2}. "SAN" alone skips "ZHANG" and
        // gives {1, 2}.
        for ( i = 0; i < name.size(); i++) {
        	// When the query is used up before the last syllable, the range ends here, e.g.
        	// "ZHANGSAN" in ["ZHANG","SAN","FENG"] gives {0, 2}.
        	if(mInput.length() <= 0) {
        		end = i;
        		break;
        	}
        	if(mInput.length() > name.get(i).length()) {
        		if(mInput.startsWith(name.get(i))){
        			if(!can_match) start = i;
        			can_match = true;
        			if(mInput.length() > name.get(i).length())
        				mInput = mInput.substring(name.get(i).length(), mInput.length());
        			else
        				mInput = mInput.substring(mInput.length(), mInput.length());
        		} else {
        			if (can_match) {
        				can_match = false;
        				break;
        			}
        			else can_match = false;
        		}
        	}
        	else {
        		if(name.get(i).startsWith(mInput)) {
        			if(!can_match) start = i;
        			can_match = true;
        			if(mInput.length() > name.get(i).length()) 
        				mInput = mInput.substring(name.get(i).length(), mInput.length());
        			else
        				mInput = mInput.substring(mInput.length(), mInput.length());
        		} else {
        			if (can_match) {
        				can_match = false;
        				break;
        			}
        			else can_match = false;
        		}
        	}
        }
		// A pinyin match counts only if the whole query was consumed; end still at 0 means the
		// scan reached the last syllable.
		if (can_match && mInput.length() < 1) {
			if(end == 0) end = name.size();
			start_end[0] = start;
			start_end[1] = end;
		} else if (py_first.indexOf(wInput) != -1) {
			start_end[0] = py_first.indexOf(wInput);
			start_end[1] = start_end[0] + wInput.length();
		} else if(phone.indexOf(wInput) != -1){
        	start_end[0] = phone.indexOf(wInput);
        	start_end[1] = start_end[0] + wInput.length();
        } else {
			start_end[0] = -1;
			start_end[1] = -1;
		}
    	}catch(Exception e){
    		// Any runtime failure, such as a null phone reaching the last fallback, yields {-1,
    		// -1}.
    		e.printStackTrace();
    		start_end[0] = -1;
			start_end[1] = -1;
    	}
		return start_end;
    }
}
