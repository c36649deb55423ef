// Stand-in for Android-skin-support (skin.support.SkinCompatManager): keeps which skin is loaded; a skin loads
// when its file exists (at the path, or <externalCacheDir>/skins/<name>).
package skin.support;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class SkinCompatManager {
	public interface SkinLoaderListener {
		void onStart();

		void onSuccess();

		void onFailed(String errMsg);
	}

	private static final SkinCompatManager instance = new SkinCompatManager();
	private Context context;
	private String curSkinName = "";

	public static SkinCompatManager withoutActivity(Application application) {
		instance.context = application;
		return instance;
	}

	public static SkinCompatManager getInstance() {
		return instance;
	}

	/** The name of the loaded skin, "" for the default theme. */
	public String getCurSkinName() {
		return curSkinName;
	}

	public void restoreDefaultTheme() {
		curSkinName = "";
	}

	public void loadSkin(final String skinName, final SkinLoaderListener listener, int strategy) {
		listener.onStart();
		File file = new File(skinName);
		if (!file.isAbsolute()) {
			file = new File(context.getExternalCacheDir(), "skins" + File.separator + skinName);
		}
		final boolean loaded = file.isFile();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loaded) {
					curSkinName = skinName;
					listener.onSuccess();
				} else {
					listener.onFailed("skin not found: " + skinName);
				}
			}
		});
	}
}
