package com.talsarex.myworklib.helper;

import android.content.Context;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataDispose {

	private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern SIZE_ATTR = Pattern.compile(
			"\\s(?:width|height)\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * dp 转 px (rounded)
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Two decimals with '.', no grouping, so Double.valueOf reads it back; NaN gives "NaN".
	 */
	public static String doubleToString(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/**
	 * Drops fixed width/height attributes of img tags so that the page's css fits images to the width.
	 */
	public static String getNewContent(String html) {
		if (html == null) {
			return "";
		}
		Matcher m = IMG_TAG.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String img = SIZE_ATTR.matcher(m.group()).replaceAll("");
			m.appendReplacement(sb, Matcher.quoteReplacement(img));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
