// Stand-in for the maker's libcommon LanguageUtil: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import com.garsavex.libcommon.global.AppGlobals;

import java.util.Locale;

/**
 * Language queries.
 */
public class LanguageUtil {

    /** The app's current (first) locale. */
    public static Locale getCurrentLocale() {
        return AppGlobals.getApplication().getResources().getConfiguration().getLocales().get(0);
    }
}
