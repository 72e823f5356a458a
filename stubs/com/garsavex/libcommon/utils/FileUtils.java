// Stand-in for the maker's libcommon FileUtils: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

/**
 * File helpers: human-readable sizes and adding a file to the media store.
 */
public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Formats a byte count, e.g. 31981568 -> "30.50MB". */
    public static String getFormatSize(double size) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f%s", size, UNITS[unit]);
    }

    /** Asks the media scanner to index the file; the callback gets its content Uri (null on failure). */
    public static void scanFile(Context context, File file, ScanCallback callback) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                (path, uri) -> callback.onScanCompleted(uri));
    }

    public interface ScanCallback {
        void onScanCompleted(Uri uri);
    }
}
