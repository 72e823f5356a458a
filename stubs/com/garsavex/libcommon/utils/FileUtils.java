// Stand-in for the maker's libcommon FileUtils: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.garsavex.libcommon.executor.ArchTaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: human-readable sizes and adding a copy of a file to the gallery.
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

    /**
     * Copies the file into the shared gallery (Pictures or Movies), as the app's own folders are not
     * indexed. Runs on an IO thread; the callback gets the copy's content Uri (null on failure).
     */
    public static void scanFile(Context context, File file, ScanCallback callback) {
        Context app = context.getApplicationContext();
        ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
            boolean photo = FileTypeUtils.getFileType(file.getName()) == 2;
            String folder = photo ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
            ContentResolver resolver = app.getContentResolver();
            Uri uri = null;
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File copy = new File(Environment.getExternalStoragePublicDirectory(folder), file.getName());
                    copy.getParentFile().mkdirs();
                    copy(file, new FileOutputStream(copy));
                    MediaScannerConnection.scanFile(app, new String[]{copy.getAbsolutePath()}, null,
                            (path, scanned) -> callback.onScanCompleted(scanned));
                    return;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                uri = resolver.insert(photo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                copy(file, resolver.openOutputStream(uri));
            } catch (IOException | RuntimeException e) {
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
                uri = null;
            }
            callback.onScanCompleted(uri);
        });
    }

    private static void copy(File file, OutputStream target) throws IOException {
        try (InputStream in = new FileInputStream(file); OutputStream out = target) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public interface ScanCallback {
        void onScanCompleted(Uri uri);
    }
}
