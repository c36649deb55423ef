package com.talsarex.myworklib.helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDispose {

	/**
	 * Whole text (UTF-8) of an asset; "" when it cannot be read.
	 */
	public static String readStringFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * The text last stored under fileName in the app's private files, as a String; "" when there is none.
	 */
	public static Object readAppFileToObject(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return readAll(in);
		} catch (IOException e) {
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * Stores String.valueOf(object) in the app's private file fileName. Never throws; a failure is only logged.
	 */
	public static void writeObjectToAppFile(Context context, String fileName, Object object) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(String.valueOf(object).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toString("UTF-8");
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
