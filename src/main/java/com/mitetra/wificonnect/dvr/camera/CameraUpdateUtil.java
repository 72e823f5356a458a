package com.mitetra.wificonnect.dvr.camera;

import android.app.Activity;

import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.net.httputils.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Downloads update files to {@code <ota folder>/<model>/} and checks them against their MD5.
 * Callbacks run on the main thread.
 */
public class CameraUpdateUtil {

    /**
     * Static, so all instances share it. The last downloadFile call or the last successful
     * checkFile sets it.
     */
    private static String sLocalPath;

    private DownloadComplete mDownloadComplete;

    public CameraUpdateUtil(Activity activity) {
    }

    public void setDownloadComplete(DownloadComplete downloadComplete) {
        mDownloadComplete = downloadComplete;
    }

    /**
     * Starts the download; the listener set at this moment gets progress and exactly one
     * completion, successful only if the file's MD5 equals {@code md5}.
     */
    public void downloadFile(String url, String model, String md5) {
        // Captured now, so a later setDownloadComplete does not redirect this download. It must be
        // set before calling.
        final DownloadComplete listener = mDownloadComplete;
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf('?'));
        }
        File file = new File(DvrModule.getOtaPath() + "/" + model + "/" + name);
        file.getParentFile().mkdirs();
        sLocalPath = file.getAbsolutePath();
        // Downloads to a ".temp" path. checkFile skips every name ending in ".temp".
        HttpUtil.getInstance().downloadFile(url, file.getAbsolutePath() + ".temp", new HttpUtil.DownloadCallback() {
            @Override
            public void onDownloadComplete(String path) {
                // A null expected MD5 or an unreadable file never passes, and a file that fails
                // the check is deleted.
                boolean success = md5 != null && md5.equalsIgnoreCase(md5(new File(path)));
                if (!success) {
                    new File(path).delete();
                }
                listener.onDownloadComplete(path, success);
            }

            @Override
            public void onDownloadFail() {
                // Reports the final name, not the temp path, with success set to false.
                listener.onDownloadComplete(file.getAbsolutePath(), false);
            }

            @Override
            public void onDownloading(int progress) {
                listener.onDownloading(progress);
            }
        });
    }

    /**
     * @return true if a downloaded file with this MD5 exists; it then becomes
     * {@link #getLocalPath()}
     */
    public static boolean checkFile(String md5) {
        if (md5 == null) {
            return false;
        }
        File found = find(new File(DvrModule.getOtaPath()), md5);
        if (found != null) {
            sLocalPath = found.getAbsolutePath();
        }
        return found != null;
    }

    private static File find(File dir, String md5) {
        // Null for a missing folder or on an I/O error, which counts as no match.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // Depth-first search through the ota folder and every model subfolder, stopping at the
            // first match. Every file is read and hashed, so the cost grows with the total size of
            // stored files.
            File found = file.isDirectory() ? find(file, md5)
                    : !file.getName().endsWith(".temp") && md5.equalsIgnoreCase(md5(file)) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Path of the last download (gone if it failed) or of the firmware file found.
     */
    public static String getLocalPath() {
        return sLocalPath;
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the file; it never returns 0 for a non-empty buffer.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            // BigInteger drops leading zero bytes, and %032x pads back to 32 hex digits. A digest
            // starting with byte 0x00 therefore still starts with "00".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }

    public interface DownloadComplete {
        void onDownloadComplete(String path, boolean success);

        void onDownloading(int progress);
    }
}
