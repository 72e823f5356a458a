/*
 * Builds and caches camera file listings per category by paging through MstarRepository. Each
 * category method runs only while CameraUtils.hasSDCard is true; it queries indexes 0 to 3 of its
 * directory, collects every page through the private getFileList, sorts the result and then
 * replaces its cached list. getFileList() runs the normal, event and photo methods in turn and
 * merges their results newest first by time. With no card, every method returns an empty new list
 * and leaves its cache unchanged.
 */
package com.mitetra.wificonnect.dvr.camera.mstar;

import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 仅供查看文件。
 */
public class MstarFileRepository {

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static MstarFileRepository INSTANCE;

    /**
     * Each list starts empty and is overwritten by its matching refresh method; getters hand out
     * these same list objects, so what callers hold changes on the next refresh.
     */
    private List<FileDomain> normalVideos = new ArrayList<>();
    private List<FileDomain> snapPhotos = new ArrayList<>();
    private List<FileDomain> collisionVideos = new ArrayList<>();
    private List<FileDomain> parkingVideos = new ArrayList<>();

    /**
     * Finds a hyphen, one or more digits and a dot; in "clip-0012.MP4" it matches "-0012.", which
     * the comparators reduce to "0012" and then to 12.
     */
    private Pattern fileNameCompile = Pattern.compile("-[0-9]+\\.");

    /**
     * Double-checked locking: only the first caller creates the instance, and later calls skip the
     * lock.
     */
    public static MstarFileRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (MstarFileRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MstarFileRepository();
                }
            }
        }
        return INSTANCE;
    }

    private MstarFileRepository() {
    }

    /**
     * Holds the result of the last getNormalVideoList call made while a card was present, and is
     * empty before that.
     */
    public List<FileDomain> getNormalVideos() {
        return normalVideos;
    }

    public List<FileDomain> getSnapPhotos() {
        return snapPhotos;
    }

    public List<FileDomain> getCollisionVideos() {
        return collisionVideos;
    }

    /**
     * Each of the three calls also refreshes its own cache as a side effect, and the final sort by
     * time replaces the number-based order that each category had.
     */
    public List<FileDomain> getFileList() throws Exception {
        List<FileDomain> fileDomains = new ArrayList<FileDomain>();
        List<FileDomain> videoList = getNormalVideoList();
        List<FileDomain> eventList = getEventVideoList();
        List<FileDomain> photoList = getPhotoList();
        fileDomains.addAll(videoList);
        fileDomains.addAll(eventList);
        fileDomains.addAll(photoList);
        //从新到旧排序
        Collections.sort(fileDomains, (o1, o2) -> o2.time.compareTo(o1.time));
        return fileDomains;
    }

    public List<FileDomain> getPhotoList() {
        List<FileDomain> fileList = new ArrayList<FileDomain>();
        if (CameraUtils.hasSDCard) {
            // Each of the four indexes is paged separately and all results are appended before
            // sorting.
            for (int i = 0; i < 4; i++) {
                fileList.addAll(getFileList(i, MstarRepository.Directory.PHOTO, MstarRepository.Format.all));
            }
            // When both names contain the pattern, larger numbers come first, so "-0012." sorts
            // before "-0007."; if either name lacks it, or the digits do not parse as an int (more
            // than ten digits, for example), the newer time comes first.
            Collections.sort(fileList, new Comparator<FileDomain>() {
                @Override
                public int compare(FileDomain file1, FileDomain file2) {
                    Matcher matcher1 = fileNameCompile.matcher(file1.name);
                    Matcher matcher2 = fileNameCompile.matcher(file2.name);
                    if (matcher1.find() && matcher2.find()) {
                        try {
                            String f1 = matcher1.group(0).replaceAll("-", "")
                                    .replaceAll("\\.", "");
                            String f2 = matcher2.group(0).replaceAll("-", "")
                                    .replaceAll("\\.", "");
                            // The operands are swapped to give descending order.
                            return Integer.valueOf(f2).compareTo(Integer.valueOf(f1));
                        } catch (Exception e) {
                            return file2.time.compareTo(file1.time);
                        }
                    } else {
                        return file2.time.compareTo(file1.time);
                    }
                }
            });
            // The cache is replaced only after the full list is built and sorted, and only when a
            // card is present.
            snapPhotos.clear();
            snapPhotos.addAll(fileList);
        }
        return fileList;
    }

    public List<FileDomain> getNormalVideoList() {
        List<FileDomain> fileList = new ArrayList<FileDomain>();
        if (CameraUtils.hasSDCard) {
            for (int i = 0; i < 4; i++) {
                // Same paging and ordering as getPhotoList, applied to the Normal directory, with
                // the result stored in normalVideos.
                fileList.addAll(getFileList(i, MstarRepository.Directory.Normal, MstarRepository.Format.all));
            }
            Collections.sort(fileList, new Comparator<FileDomain>() {
                @Override
                public int compare(FileDomain file1, FileDomain file2) {
                    Matcher matcher1 = fileNameCompile.matcher(file1.name);
                    Matcher matcher2 = fileNameCompile.matcher(file2.name);
                    if (matcher1.find() && matcher2.find()) {
                        try {
                            String f1 = matcher1.group(0).replaceAll("-", "")
                                    .replaceAll("\\.", "");
                            String f2 = matcher2.group(0).replaceAll("-", "")
                                    .replaceAll("\\.", "");
                            return Integer.valueOf(f2).compareTo(Integer.valueOf(f1));
                        } catch (Exception e) {
                            return file2.time.compareTo(file1.time);
                        }
                    } else {
                        return file2.time.compareTo(file1.time);
                    }
                }
            });
            normalVideos.clear();
            normalVideos.addAll(fileList);
        }
        return fileList;
    }

    public List<FileDomain> getEventVideoList() {
        List<FileDomain> fileList = new ArrayList<FileDomain>();
        if (CameraUtils.hasSDCard) {
            for (int i = 0; i < 4; i++) {
                // Event-directory files end up in collisionVideos.
                fileList.addAll(getFileList(i, MstarRepository.Directory.Event, MstarRepository.Format.all));
            }
            Collections.sort(fileList, new Comparator<FileDomain>() {
                @Override
                public int compare(FileDomain file1, FileDomain file2) {
                    Matcher matcher1 = fileNameCompile.matcher(file1.name);
                    Matcher matcher2 = fileNameCompile.matcher(file2.name);
                    if (matcher1.find() && matcher2.find()) {
                        try {
                            String f1 = matcher1.group(0).replaceAll("-", "")
                                    .replaceAll("\\.", "");
                            String f2 = matcher2.group(0).replaceAll("-", "")
                                    .replaceAll("\\.", "");
                            return Integer.valueOf(f2).compareTo(Integer.valueOf(f1));
                        } catch (Exception e) {
                            return file2.time.compareTo(file1.time);
                        }
                    } else {
                        return file2.time.compareTo(file1.time);
                    }
                }
            });
            collisionVideos.clear();
            collisionVideos.addAll(fileList);
        }
        return fileList;
    }

    public List<FileDomain> getParkingVideoList() {
        List<FileDomain> fileList = new ArrayList<FileDomain>();
        if (CameraUtils.hasSDCard) {
            for (int i = 0; i < 4; i++) {
                // Parking-directory files end up in parkingVideos, which only this method fills.
                fileList.addAll(getFileList(i, MstarRepository.Directory.Parking, MstarRepository.Format.all));
            }
            Collections.sort(fileList, new Comparator<FileDomain>() {
                @Override
                public int compare(FileDomain file1, FileDomain file2) {
                    Matcher matcher1 = fileNameCompile.matcher(file1.name);
                    Matcher matcher2 = fileNameCompile.matcher(file2.name);
                    if (matcher1.find() && matcher2.find()) {
                        try {
                            String f1 = matcher1.group(0).replaceAll("-", "")
                                    .replaceAll("\\.", "");
                            String f2 = matcher2.group(0).replaceAll("-", "")
                                    .replaceAll("\\.", "");
                            return Integer.valueOf(f2).compareTo(Integer.valueOf(f1));
                        } catch (Exception e) {
                            return file2.time.compareTo(file1.time);
                        }
                    } else {
                        return file2.time.compareTo(file1.time);
                    }
                }
            });
            parkingVideos.clear();
            parkingVideos.addAll(fileList);
        }
        return fileList;
    }

    /**
     * Pages through one index and directory, moving the start offset by each page's size: pages of
     * 20, 20 and then 0 entries ask for offsets 0, 20 and 40 and return 40 entries.
     */
    private List<FileDomain> getFileList(int index, MstarRepository.Directory path, MstarRepository.Format format) {
        int start = 0;
        List<FileDomain> result = new ArrayList<>();
        while (true) {
            final List<FileDomain> list = MstarRepository.getInstance().getFile(index, path, start, format);
            // A null or empty page ends the paging, and so does a call that returns nothing at
            // all.
            if (list == null || list.size() == 0) {
                break;
            }
            start += list.size();
            result.addAll(list);
            // A page of more than 32 entries also stops the paging after it is added; a page of
            // exactly 32 lets the next offset be requested.
            if (list.size() > 32) {
                break;
            }
        }
        return result;
    }
}
