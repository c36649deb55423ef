package com.talsarex.myworklib.helper.skin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 皮肤包管理: puts the skin package shipped in assets where the skin loader reads it.
 */
public class SkinPackageManager {

	private static SkinPackageManager instance;

	public static synchronized SkinPackageManager getInstance(Context context) {
		if (instance == null) {
			instance = new SkinPackageManager();
		}
		return instance;
	}

	/**
	 * Copies the asset fileName to the file destPath (parent folders made). Never throws; an
	 * incomplete copy is removed.
	 * @return true when the copy is complete
	 */
	public boolean copyApkFromAssets(Context context, String fileName, String destPath) {
		File dest = new File(destPath);
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			in = context.getAssets().open(fileName);
			File dir = dest.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			out = null;
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!done && in != null) {
				dest.delete();
			}
		}
		return done;
	}
}
