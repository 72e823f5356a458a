// Stand-in for the maker's libcommon ToastUtil: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garsavex.libcommon.global.AppGlobals;

/**
 * Toasts that may be requested from any thread; they are shown on the main thread.
 */
public class ToastUtil {

    public static void showShortToast(Context context, int resId) {
        Context app = app(context);
        show(app, app.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String text, int duration) {
        show(app(context), text, duration);
    }

    public static void showLongToast(Context context, int resId) {
        Context app = app(context);
        show(app, app.getText(resId), Toast.LENGTH_LONG);
    }

    /** The application context outlives the caller; callers may pass a null current activity. */
    private static Context app(Context context) {
        return context != null ? context.getApplicationContext() : AppGlobals.getApplication();
    }

    private static void show(Context app, CharSequence text, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, duration).show());
    }
}
