/*
 * Two static formatters that use a fixed English locale, so digits and the decimal point do not
 * change with the device language.
 */
package com.mitetra.wificonnect.dvr.util;

import java.util.Locale;

/**
 * Text forms of durations and file sizes.
 */
public class Strings {

    /**
     * "mm:ss", or "h:mm:ss" from one hour up.
     */
    public static String millisToString(long millis) {
        // Example: 3,725,000 ms is 3725 s and 1 hour, giving "1:02:05"; 65,000 ms gives "01:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * e.g. "12.3 MB".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // Example: for 1536 the log base 1024 is about 1.06, so the group is 1 and the result is
        // "1.5 KB". The min caps the group at TB.
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return String.format(Locale.ENGLISH, "%.1f %s", size / Math.pow(1024, group), units[group]);
    }
}
