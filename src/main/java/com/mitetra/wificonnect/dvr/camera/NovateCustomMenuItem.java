/*
 * Holds fixed, insertion-ordered tables that map a camera setting's value code to a localized
 * label taken from the app's string resources. NovatekRepository uses them for the resolution,
 * G-sensor and cyclic-record settings instead of the menu the camera reports. Every table is
 * filled when the class is first loaded, so the application object from AppGlobals must already
 * exist at that point.
 */
package com.mitetra.wificonnect.dvr.camera;

import com.garsavex.libcommon.global.AppGlobals;
import com.mitetra.wificonnect.dvr.R;

import java.util.LinkedHashMap;

public class NovateCustomMenuItem {

    /**
     * Keys "0" to "3" run from off to high sensitivity, and the LinkedHashMap keeps that order
     * when the options are shown.
     */
    public static final LinkedHashMap<String,String> SENSOR_MAP = new LinkedHashMap<String,String>(){{
        put("0", AppGlobals.getApplication().getString(R.string.setting_gsensor_off)); // Off
        put("1", AppGlobals.getApplication().getString(R.string.setting_gsensor_low)); // LOW
        put("2", AppGlobals.getApplication().getString(R.string.setting_gsensor_medium)); // MID
        put("3", AppGlobals.getApplication().getString(R.string.setting_gsensor_high)); // HIGH
    }};

    /**
     * Key "0" means off and is kept here so a current value of "0" still gets a label, even though
     * the option list built for the menu drops it.
     */
    public static final LinkedHashMap<String,String> CYCLIC_RECORD_MAP = new LinkedHashMap<String,String>(){{
        put("0", AppGlobals.getApplication().getString(R.string.recordmode_off)); //关闭
        put("1", AppGlobals.getApplication().getString(R.string.recordmode_1min)); //1分钟
        put("2", AppGlobals.getApplication().getString(R.string.recordmode_3min)); //3分钟
        put("3", AppGlobals.getApplication().getString(R.string.recordmode_5min)); //5分钟
    }};

    // 1080 720
    public static final LinkedHashMap<String,String> MEITONG_RECORD_SIZE_MAP = new LinkedHashMap<String,String>(){{
        // This product family codes 1080 as "0" and 720 as "1".
        put("0", AppGlobals.getApplication().getString(R.string.record_size_1080)); // 1080
        put("1", AppGlobals.getApplication().getString(R.string.record_size_720)); // 720
    }};
    // 1080 720
    public static final LinkedHashMap<String,String> WANHUI_RECORD_SIZE_MAP = new LinkedHashMap<String,String>(){{
        // These keys are "11" and "14", so the same 1080 and 720 labels are found under different
        // codes depending on the product.
        put("11", AppGlobals.getApplication().getString(R.string.record_size_1080)); // 1080
        put("14", AppGlobals.getApplication().getString(R.string.record_size_720)); // 720
    }};

}
