// Stand-in for the maker's libcommon FileTypeUtils: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Classifies a file name or path by its extension.
 */
public class FileTypeUtils {
    private static final List<String> VIDEO = Arrays.asList("mp4", "mov", "ts", "avi", "mkv", "3gp");
    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");

    /** @return 1 for a video, 2 for a photo, 0 for anything else */
    public static int getFileType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        if (VIDEO.contains(ext)) {
            return 1;
        }
        return PHOTO.contains(ext) ? 2 : 0;
    }
}
