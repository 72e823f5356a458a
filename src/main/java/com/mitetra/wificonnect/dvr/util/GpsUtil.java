package com.mitetra.wificonnect.dvr.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location services check; Wi-Fi names and scan results need them on since Android 8.1.
 */
public class GpsUtil {

    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled counts as location on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
