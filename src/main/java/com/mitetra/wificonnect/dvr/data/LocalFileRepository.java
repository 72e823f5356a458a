/*
 * Builds FileDomain lists from the local cut, photo and video directories. getFile lists a
 * directory, sorts it and turns each photo or video into a FileDomain; getMediaInfo fills in the
 * dimensions and, for videos, the duration. buildFileDomain does the same for a single path. A new
 * date format is made on each call, so no formatter is shared between calls.
 */
package com.mitetra.wificonnect.dvr.data;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.garsavex.libcommon.utils.FileTypeUtils;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.base.BaseRepository;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LocalFileRepository extends BaseRepository {

    public List<FileDomain> getCut() {
        return getFile(DvrModule.getCutPath());
    }

    public List<FileDomain> getPhoto() {
        return getFile(DvrModule.getPhotoPath());
    }

    public List<FileDomain> getVideo() {
        return getFile(DvrModule.getVideoPath());
    }

    private List<FileDomain> getFile(String path) {
        //获取本地目录中的文件
        File[] listFiles = new File(path).listFiles();
        // listFiles gives null when the path is not a readable directory, so callers get null here
        // rather than an empty list.
        if (listFiles == null) {
            return null;
        }
        //根据修改时间进行排序
        List<File> list = Arrays.asList(listFiles);
        // Ascending order, so the oldest file comes first. The list from Arrays.asList is backed
        // by the array, and sorting it in place is allowed.
        Collections.sort(list, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
        List<FileDomain> files = new ArrayList();
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat
                .getInstance();
        format.applyPattern("yyyy/MM/dd HH:mm:ss");

        for (File file : list) {
            int fileType = FileTypeUtils.getFileType(file.getName());
            FileDomain fileDomain = new FileDomain();
            if (fileType == Constant.FileType.PHOTO) {
                fileDomain.isPicture = true;
            } else if (fileType == Constant.FileType.VIDEO) {
                fileDomain.isPicture = false;
            } else {
                // Any type other than PHOTO or VIDEO is skipped, so the result can be smaller than
                // the directory listing.
                continue;
            }
            fileDomain.fpath = file.getAbsolutePath();
            fileDomain.name = file.getName();
            fileDomain.timeCode = file.lastModified();
            fileDomain.setThumbnailUrl(file.getAbsolutePath());
            fileDomain.setSmallpath(file.getAbsolutePath());
            getMediaInfo(fileDomain);
            fileDomain.setSize(file.length());
            fileDomain.time = format.format(new Date(file.lastModified()));
            files.add(fileDomain);
        }

        return files;
    }

    /**
     * Same mapping as one pass of the getFile loop, but it returns null for an unsupported type.
     * It does not check that the file exists; for a missing file, lastModified and length give 0.
     */
    public static FileDomain buildFileDomain(String name) {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat
                .getInstance();
        format.applyPattern("yyyy/MM/dd HH:mm:ss");
        File file = new File(name);
        int fileType = FileTypeUtils.getFileType(file.getName());
        FileDomain fileDomain = new FileDomain();
        if (fileType == Constant.FileType.PHOTO) {
            fileDomain.isPicture = true;
        } else if (fileType == Constant.FileType.VIDEO) {
            fileDomain.isPicture = false;
        } else {
            return null;
        }
        fileDomain.fpath = file.getAbsolutePath();
        fileDomain.name = file.getName();
        fileDomain.timeCode = file.lastModified();
        fileDomain.setThumbnailUrl(file.getAbsolutePath());
        fileDomain.setSmallpath(file.getAbsolutePath());
        getMediaInfo(fileDomain);
        fileDomain.setSize(file.length());
        fileDomain.time = format.format(new Date(file.lastModified()));
        return fileDomain;
    }


    /**
     * Fills width and height in place, and also duration for videos. When it fails, the fields
     * keep their earlier values.
     */
    public static void getMediaInfo(FileDomain fileDomain) {
        if (!fileDomain.isPicture) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(fileDomain.fpath);
                // 获取视频宽度
                String width = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // 获取视频高度
                String height = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // A missing metadata entry gives null, and parseInt then throws. The catch
                // swallows this, so width may be set while height and duration are not.
                fileDomain.width = Integer.parseInt(width);
                fileDomain.height = Integer.parseInt(height);
                // 获取视频时长
                String duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                fileDomain.duration = Long.parseLong(duration);
            } catch (Exception e) {

            }

            // Release runs outside the first try, so the retriever is freed even if reading
            // metadata failed.
            try {
                r.release();
            } catch (IOException e) {

            }
        } else {
            //编码获取宽和高
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the bounds are decoded, so the dimensions are read without loading the pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileDomain.fpath, opts);
            fileDomain.width = opts.outWidth;
            fileDomain.height = opts.outHeight;
        }


    }
}
