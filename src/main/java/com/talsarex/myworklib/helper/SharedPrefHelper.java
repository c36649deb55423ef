/*
 * Wraps one SharedPreferences file, named in the constructor, with typed getters and setters.
 * Getters return the given default when a key is absent. Each setter opens its own editor and
 * calls commit, which writes synchronously, so several puts mean several separate writes.
 */
package com.talsarex.myworklib.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("WorldReadableFiles") 
public class SharedPrefHelper {
	public SharedPreferences preferences;
	Context context = null;

	public SharedPrefHelper(Context context, String sharename) {
		this.context = context;
		// MODE_PRIVATE limits the file to the calling app, and the same name always opens the same
		// file.
		preferences = context.getSharedPreferences(sharename,
				Context.MODE_PRIVATE);
	}

	public String getString(String dataName, String defvalue) {
		// Reading a key that was stored with another type throws ClassCastException; the same
		// holds for every getter here.
		return preferences.getString(dataName, defvalue);
	}

	public int getInt(String dataName, int defvalue) {
		return preferences.getInt(dataName, defvalue);
	}

	public boolean getBoolean(String dataName, boolean defvalue) {
		return preferences.getBoolean(dataName, defvalue);
	}

	public long getLong(String dataName, long defvalue) {
		return preferences.getLong(dataName, defvalue);
	}

	public float getFloat(String dataName, float defvalue) {
		return preferences.getFloat(dataName, defvalue);
	}

	public void putString(String dataName, String value) {

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(dataName, value);
		// commit blocks until the value is written, and its success result is discarded; every put
		// below does the same.
		editor.commit();
	}

	public void putInt(String dataName, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(dataName, value);
		editor.commit();
	}

	public void putBoolean(String dataName, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(dataName, value);
		editor.commit();
	}

	public void putFloat(String dataName, float value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(dataName, value);
		editor.commit();
	}

	public void putLong(String dataName, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(dataName, value);
		editor.commit();
	}
}
