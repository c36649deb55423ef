package com.mivador.kz.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatCurrentData {
	/**
	 * "yyyy-MM-dd HH:mm:ss" or epoch millis as 刚刚 / N分钟前 / N小时前 / N天前, older ones as the date;
	 * unreadable text is returned as it is.
	 */
	public static String getTimeRange(String time) {
		long then;
		try {
			then = time.matches("\\d+") ? Long.parseLong(time) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (Exception e) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - then) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(then));
	}
}
