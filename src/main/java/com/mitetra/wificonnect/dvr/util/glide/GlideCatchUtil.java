package com.mitetra.wificonnect.dvr.util.glide;

import com.bumptech.glide.Glide;
import com.mitetra.wificonnect.dvr.DvrModule;

/**
 * Glide cache housekeeping.
 */
public class GlideCatchUtil {
    private static final GlideCatchUtil INSTANCE = new GlideCatchUtil();

    public static GlideCatchUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Clears the image disk cache; must run off the main thread.
     */
    public void clearCacheDiskSelf() {
        // Only disk entries are removed; Glide's memory cache is left as it is.
        Glide.get(DvrModule.getInstance().getApplication()).clearDiskCache();
    }
}
