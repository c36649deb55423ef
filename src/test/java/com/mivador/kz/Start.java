package com.mivador.kz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivador.kz.activity.Activity_Main;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the launcher under Robolectric against the stub server, up to the main screen;
 * prints the texts shown and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity_Main main = startApp();
		View root = main.getWindow().getDecorView();
		AppTestBase.until("layout", () -> root.getWidth() > 0);
		System.out.println("== " + main.getClass().getSimpleName() + " shows:\n" + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}
}
