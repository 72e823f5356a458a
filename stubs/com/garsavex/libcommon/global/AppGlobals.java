// Stand-in for the maker's libcommon AppGlobals: a small working replacement written from this app's calls.
package com.garsavex.libcommon.global;

import android.app.Application;

/**
 * Gives access to the running Application without a Context at hand.
 */
public class AppGlobals {

    /** The current process's Application, as known to the framework's ActivityThread. */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
