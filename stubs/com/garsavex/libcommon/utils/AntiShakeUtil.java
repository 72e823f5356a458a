// Stand-in for the maker's libcommon AntiShakeUtil: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click debouncing: each method returns true when the click comes too soon after the previous
 * one (the caller then ignores it).
 */
public class AntiShakeUtil {
    private static final long DEFAULT_INTERVAL = 1000;
    private static final Map<View, Long> LAST_CLICKS = new WeakHashMap<>();
    private static Long lastClick;

    /** Debounces clicks app-wide, not per view. */
    public static synchronized boolean antiShake() {
        long now = SystemClock.elapsedRealtime();
        boolean tooSoon = isTooSoon(lastClick, now, DEFAULT_INTERVAL);
        if (!tooSoon) {
            lastClick = now;
        }
        return tooSoon;
    }

    public static boolean antiShake(View view) {
        return antiShake(view, DEFAULT_INTERVAL);
    }

    public static synchronized boolean antiShake(View view, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICKS.get(view);
        boolean tooSoon = isTooSoon(last, now, interval);
        if (!tooSoon) {
            LAST_CLICKS.put(view, now);
        }
        return tooSoon;
    }

    /** A clock that went back (now before last) never counts as too soon. */
    private static boolean isTooSoon(Long last, long now, long interval) {
        return last != null && now >= last && now - last < interval;
    }
}
