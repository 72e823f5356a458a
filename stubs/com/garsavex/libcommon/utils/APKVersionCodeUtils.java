// Stand-in for the maker's libcommon APKVersionCodeUtils: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version information of the installed app.
 */
public class APKVersionCodeUtils {

    /** The app's versionName, or "" if it cannot be read. */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
