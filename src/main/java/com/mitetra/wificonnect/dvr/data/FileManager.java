/*
 * Maps a remote file URL to its local file: photos go to the photo directory and every other type
 * goes to the video directory. The file name is the part of the URL after the last slash.
 */
package com.mitetra.wificonnect.dvr.data;

import com.garsavex.libcommon.utils.FileTypeUtils;
import com.mitetra.wificonnect.dvr.DvrModule;

import java.io.File;

public class FileManager {
    public static boolean checkDownload(String url) {
        return new File(getDownloadPath(url)).exists();
    }

    public static String getDownloadPath(String url) {
        int type = FileTypeUtils.getFileType(url);
        // With no slash, lastIndexOf gives -1, so the name starts at index 0 and the whole string
        // is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return new File(type == Constant.FileType.PHOTO ? DvrModule.getPhotoPath() : DvrModule.getVideoPath(), fileName).getAbsolutePath();
    }

    public static String getTempPath(String url) {
        int type = FileTypeUtils.getFileType(url);
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        // The temp file sits beside the final file with ".temp" appended, so "x.mp4" becomes
        // "x.mp4.temp" in the video directory.
        return new File(type == Constant.FileType.PHOTO ? DvrModule.getPhotoPath() : DvrModule.getVideoPath(), fileName + ".temp").getAbsolutePath();
    }
}
