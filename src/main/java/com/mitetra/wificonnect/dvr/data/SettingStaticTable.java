/*
 * Turns the setting values reported by the device into display text. Known values map to string
 * resources, and unknown values are passed through.
 */
package com.mitetra.wificonnect.dvr.data;

import android.content.Context;
import android.text.TextUtils;

import com.garsavex.libcommon.global.AppGlobals;
import com.mitetra.wificonnect.dvr.R;

import java.util.HashMap;

public class SettingStaticTable {
    /**
     * Double-brace initialization builds an anonymous HashMap subclass and fills it once, when the
     * class loads.
     */
    public static HashMap<String, Integer> SETTING_STATIC_TABLE = new HashMap<String, Integer>() {
        {
            put("ON", R.string.on);
            put("OFF", R.string.off);

            put("1MIN", R.string.min1);
            put("2MIN", R.string.min2);
            put("3MIN", R.string.min3);
            put("5MIN", R.string.min5);
            put("10MIN", R.string.min10);


            put("LOW", R.string.low);
            put("MID", R.string.middle);
            put("HIGH", R.string.high);

        }
    };

    /**
     * Uses the application context from AppGlobals. An unmapped, non-empty key has every "fps"
     * removed, so "30fps" becomes "30". A null or empty key gives "".
     */
    public static String getValue(String key) {
        if (SETTING_STATIC_TABLE.containsKey(key)) {
            return AppGlobals.getApplication().getString(SETTING_STATIC_TABLE.get(key));
        } else {
            if (!TextUtils.isEmpty(key)) {
                return key.replaceAll("fps", "");
            } else {
                return "";
            }
        }
    }

    /**
     * Unlike the one-argument version, an unmapped key, null included, is returned unchanged, with
     * no "fps" removed.
     */
    public static String getValue(Context context, String key) {
        if (SETTING_STATIC_TABLE.containsKey(key)) {
            return context.getString(SETTING_STATIC_TABLE.get(key));
        } else {
            return key;
        }
    }
}
