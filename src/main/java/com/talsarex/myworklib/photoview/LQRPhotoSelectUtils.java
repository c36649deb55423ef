/*
 * Obtains one photo from the camera or the gallery for an activity. takePhoto reserves a
 * MediaStore entry as the camera's output and remembers its Uri in cameraUri, while selectPhoto
 * launches the picker. Both answers come back through attachToActivityForResult, which decodes the
 * image, optionally crops and scales it, writes a JPEG to the cache and calls the listener.
 * cameraUri is state shared between takePhoto and the result handler, so the same instance must
 * receive the result of its own takePhoto call.
 */
package com.talsarex.myworklib.photoview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo (camera intent) or picks one (gallery intent). The result, square-cropped to
 * 300x300 when crop is set, is saved as a JPEG in the app's cache and handed to the listener.
 * Forward every onActivityResult to attachToActivityForResult; other request codes are ignored.
 */
public class LQRPhotoSelectUtils {
	/**
	 * Request codes for startActivityForResult; they must not clash with codes the host activity
	 * uses itself, or its results would be taken for photos.
	 */
	public static final int REQ_TAKE_PHOTO = 10001;
	public static final int REQ_SELECT_PHOTO = 10002;
	private static final int CROP_SIZE = 300;
	/**
	 * Longest side, in pixels, that decode reduces to by doubling the sample size.
	 */
	private static final int MAX_SIZE = 1280;

	public interface PhotoSelectListener {
		void onFinish(File outputFile, Uri outputUri);
	}

	private final Activity activity;
	private final PhotoSelectListener listener;
	private final boolean shouldCrop;
	/**
	 * Content Uri of the MediaStore entry the camera writes into; null when insert failed, and
	 * then the camera's thumbnail is used instead.
	 */
	private Uri cameraUri;

	public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean shouldCrop) {
		this.activity = activity;
		this.listener = listener;
		this.shouldCrop = shouldCrop;
	}

	public void takePhoto() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			// A failed insert leaves cameraUri null, which later selects the thumbnail path.
			cameraUri = null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (cameraUri != null) {
			// without an output Uri the camera returns a thumbnail in the "data" extra
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			// Lets the camera app write into a Uri owned by the media provider.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		activity.startActivityForResult(intent, REQ_TAKE_PHOTO);
	}

	public void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQ_SELECT_PHOTO);
	}

	public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
		// Lets the activity forward every result without filtering.
		if (requestCode != REQ_TAKE_PHOTO && requestCode != REQ_SELECT_PHOTO) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == REQ_TAKE_PHOTO && cameraUri != null) {
				// On a cancelled or failed capture, the empty MediaStore entry made in takePhoto
				// is removed so that no blank image remains.
				activity.getContentResolver().delete(cameraUri, null, null);
			}
			return;
		}
		try {
			Bitmap bitmap;
			// Without an output Uri, the image is the small Bitmap in the "data" extra.
			if (requestCode == REQ_TAKE_PHOTO && cameraUri == null) {
				bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
			} else {
				// The camera path reads back from cameraUri and the gallery path reads the Uri
				// returned in data. A null Uri gives a null bitmap, and the method then stops
				// without calling the listener.
				bitmap = decode(requestCode == REQ_TAKE_PHOTO ? cameraUri : (data == null ? null : data.getData()));
			}
			if (bitmap == null) {
				return;
			}
			if (shouldCrop) {
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// Centre crop: 1280x960 gives side 960, left (1280-960)/2 = 160 and top 0, and the
				// result is then scaled to 300x300.
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
				bitmap = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
			}
			// External cache is preferred; the internal cache is used when external storage is
			// unavailable.
			File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
			// The timestamped names keep earlier results; nothing here deletes them.
			File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			// The listener runs only after the JPEG has been written and closed.
			listener.onFinish(file, Uri.fromFile(file));
		} catch (IOException e) {
			// An IO failure is only logged, and the listener is not called.
			e.printStackTrace();
		}
	}

	/**
	 * Decoding takes two passes: the first reads only the bounds, and the second decodes with a
	 * power-of-two inSampleSize chosen from them.
	 */
	private Bitmap decode(Uri uri) throws IOException {
		if (uri == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = activity.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = 1;
		// Example: for 4000x3000, 4000/1 and 4000/2 exceed 1280 but 4000/4 = 1000 does not, so
		// inSampleSize is 4 and the image decodes to about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = activity.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
