/*
 * Turns Chinese strings into a JSON array sorted by their pinyin initials. dataDispose converts
 * each string to per-character syllables with HanZiToPinyinHelp. It builds a PinYinContent holding
 * the text, its initials and its full spelling, sorts these through compareTo, and emits one
 * [text, initials, full pinyin] array per entry.
 */
package com.talsarex.myworklib.content;

import com.talsarex.myworklib.helper.HanZiToPinyinHelp;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class PinYinContent implements Comparable<PinYinContent>{
    public String data;
    /**
     * Initials, made of the first letter of each syllable, e.g. "BJ" for 北京, whose full spelling
     * is "BEIJING".
     */
    public String pyhead;
    public String pyStr;
    public boolean ishead = false;
    public PinYinContent(String content , String pyhead , String pyStr , boolean ishead){
        this.data = content;
        this.pyhead = pyhead;
        this.pyStr = pyStr;
        this.ishead = ishead;
    }

    @Override
    public int compareTo(PinYinContent another) {
        // Orders by pyhead alone, mapping String.compareTo to -1, 0 or 1; the full spelling and
        // the text play no part.
        int min = -1;
        try{
            if(this.pyhead.compareTo(another.pyhead)>0){
                min = 1;
            }else if(this.pyhead.compareTo(another.pyhead)==0){
                min = 0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return min;
    }

    /**
     * 数据格式整理
     */
    public static JSONArray dataDispose(String [] data){
        JSONArray cityJSONArray = new JSONArray();
        ArrayList<PinYinContent> pinyincontentlist = new ArrayList<>();
        for(int i=0;i<data.length;i++) {
            ArrayList<String> headArray = HanZiToPinyinHelp.HanziToPinyin(data[i]);
            String ssHead = "";
            String quanpingStr = "";
            for (int q = 0; q < headArray.size(); q++) {
                // Non-Chinese characters come through as themselves, so "A1" adds "A" and "1" to
                // both strings.
                ssHead = ssHead + headArray.get(q).substring(0, 1);
                quanpingStr = quanpingStr + headArray.get(q);
            }
            PinYinContent pinyin = new PinYinContent(data[i], ssHead , quanpingStr, false);
            pinyincontentlist.add(pinyin);
        }

        // Collections.sort is stable, so strings with the same initials keep their input order.
        Collections.sort(pinyincontentlist);
        for(int i=0;i<pinyincontentlist.size();i++){
            JSONArray cityItem= new JSONArray();
            cityItem.put(pinyincontentlist.get(i).data);
            cityItem.put(pinyincontentlist.get(i).pyhead);
            cityItem.put(pinyincontentlist.get(i).pyStr);
            cityJSONArray.put(cityItem);
        }
        return cityJSONArray;
    }
}
