/*
 * Static helpers for the push code: a cache of the last bind line, a saved copy in the "push"
 * preferences, and lookup of manifest meta-data strings.
 */
package com.melnovio.baidupush;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送：绑定结果和 manifest 里的 meta-data
 */
public class Utils {

	public static String logStringCache = "";

	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Null when the app has no meta-data, the key is missing or the package cannot be
			// found.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void setLogText(Context context, String text) {
		SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		// Overwrites the previous text; commit writes before returning.
		sp.edit().putString("log_text", text).commit();
	}
}
