/*
 * Stores objects as JSON strings in one named SharedPreferences file through a single shared Gson
 * instance. putObject only stages the string on an editor kept for this object's lifetime, and
 * nothing is written until commit, which writes synchronously.
 */
package org.brasalin.sprotect;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A SharedPreferences file that stores objects as JSON through Gson.
 */
public class ComplextSharedPreferences {
	private static final Gson GSON = new Gson();
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	public ComplextSharedPreferences(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
		editor = preferences.edit();
	}

	public void putObject(String key, Object object) {
		editor.putString(key, GSON.toJson(object));
	}

	public void commit() {
		editor.commit();
	}

	/**
	 * Returns the stored list, or the fallback when the key is absent.
	 */
	public <T> ArrayList<T> getArrayListObject(String key, ArrayList<T> fallback, Class<T> type) {
		String json = preferences.getString(key, null);
		if (json == null)
			return fallback;
		// The parameterised TypeToken carries T, so the items come back as T instead of Gson's
		// default maps.
		return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
	}
}
