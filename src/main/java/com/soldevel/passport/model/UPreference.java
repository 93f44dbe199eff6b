/*
 * Reads and writes single keys in one private preferences file. Each getter returns its default
 * when the key is absent, and each setter opens an editor for one key.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.content.SharedPreferences;

/** The passport's own preferences file, where PassportHelper keeps the account and app settings. */
public class UPreference {
	private static SharedPreferences prefs(Context ctx) {
		// The file name is fixed, so every caller shares the same store.
		return ctx.getSharedPreferences("txwy.passport.helper", Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key, String defValue) {
		return prefs(ctx).getString(key, defValue);
	}

	public static int getInt(Context ctx, String key, int defValue) {
		return prefs(ctx).getInt(key, defValue);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return prefs(ctx).getBoolean(key, defValue);
	}

	public static void putString(Context ctx, String key, String value) {
		// commit writes the key at once and blocks until done; its boolean result is ignored.
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void putInt(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).commit();
	}
}
