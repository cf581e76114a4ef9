/*
 * Both lists sit as plain strings under separate keys in one private preferences file. Callers do
 * their own JSON encoding and decoding; the tests use Gson with a list of NewWallPaperData.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the favourites and downloads lists as JSON strings; "" when nothing is stored yet.
 */
public class PrefUtils {
	private static final String	PREFS		= "wallpaper_prefs";
	private static final String	FAV_DATA	= "fav_data";
	private static final String	DOWNLOAD_DATA	= "download_data";

	private static SharedPreferences prefs ( Context context ) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getFavData ( Context context ) {
		return prefs(context).getString(FAV_DATA, "");
	}

	public static void setFavData ( Context context, String json ) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// get right after sees the new value.
		prefs(context).edit().putString(FAV_DATA, json).apply();
	}

	public static String getDownloadData ( Context context ) {
		return prefs(context).getString(DOWNLOAD_DATA, "");
	}

	public static void setDownloadData ( Context context, String json ) {
		prefs(context).edit().putString(DOWNLOAD_DATA, json).apply();
	}
}
