// Stand-in for the maker's libcommon NetworkUtils: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garsavex.libcommon.global.AppGlobals;

/**
 * Network state queries.
 */
public class NetworkUtils {

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppGlobals.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
