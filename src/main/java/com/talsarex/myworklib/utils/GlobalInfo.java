package com.talsarex.myworklib.utils;

import java.util.regex.Pattern;

public class GlobalInfo {

	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
	private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<[^>]+>");

	/**
	 * 去掉html标签: plain text of an html fragment (scripts and styles dropped, &amp;nbsp; as space); null gives "".
	 */
	public static String delHTMLTag(String htmlStr) {
		if (htmlStr == null) {
			return "";
		}
		String s = SCRIPT.matcher(htmlStr).replaceAll("");
		s = STYLE.matcher(s).replaceAll("");
		s = TAG.matcher(s).replaceAll("");
		return s.replace("&nbsp;", " ").trim();
	}
}
