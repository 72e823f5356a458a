// Stand-in for the maker's libcommon SpUtils: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garsavex.libcommon.global.AppGlobals;

/**
 * Static access to the app's default SharedPreferences file.
 */
public class SpUtils {

    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(AppGlobals.getApplication());
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
