/*
 * Each public method feeds into share. share turns every path into a content URI under the
 * package's fileprovider authority and wraps the URIs in a send intent that grants read
 * permission. It then posts a chooser for that intent to the main looper.
 */
package com.mitetra.wificonnect.dvr.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens the system share sheet for local files, handed over as FileProvider content URIs.
 * Safe to call from any thread: the sheet is started on the main thread.
 */
public class ShareUtil {

    public static void sharePhoto(Context context, String... paths) {
        share(context, "image/*", paths);
    }

    public static void shareVideo(Context context, String... paths) {
        share(context, "video/*", paths);
    }

    public static void shareFile(Context context, String mimeType, String path) {
        share(context, mimeType, path);
    }

    private static void share(Context context, String mimeType, String... paths) {
        // getUriForFile throws IllegalArgumentException for a path outside the provider's
        // configured roots, before anything is posted.
        String authority = context.getPackageName() + ".fileprovider";
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(context, authority, new File(path)));
        }
        Intent intent;
        // Exactly one path uses ACTION_SEND; zero paths or several use ACTION_SEND_MULTIPLE with
        // the whole list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(chooser));
    }
}
