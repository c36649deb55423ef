package com.talsarex.myworklib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * "yyyy-MM-dd" of a time given as epoch seconds or milliseconds, or as "yyyy-MM-dd HH:mm:ss";
	 * any other text comes back unchanged.
	 */
	public static String getStrTime(String time) {
		if (time == null) {
			return "";
		}
		String t = time.trim();
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		if (t.matches("\\d{1,18}")) {
			long v = Long.parseLong(t);
			return out.format(new Date(t.length() > 10 ? v : v * 1000));
		}
		try {
			return out.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(t));
		} catch (ParseException e) {
			return time;
		}
	}
}
