/*
 * Holds the per-category file lists and per-date counts that a file screen reads, and declares the
 * asynchronous operations a concrete file source must supply. Subclasses refill the four lists and
 * their matching count maps. Screens read them through the getters, which return the same list and
 * map objects rather than copies, so a subclass's changes show up on the next read.
 */
package com.mitetra.wificonnect.dvr.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mitetra.wificonnect.dvr.base.BaseVM;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractFileVM extends BaseVM {

    /**
     * When LocalFileVM.groupFiles fills a list, it mixes date header entries with the files, so a
     * position in the list is not a file index.
     */
    protected List<FileDomain> videos = new ArrayList<>();
    protected List<FileDomain> photos = new ArrayList<>();
    protected List<FileDomain> others = new ArrayList<>();
    protected List<FileDomain> parkings = new ArrayList<>();

    /**
     * Keyed by the date part of a file's time and valued by how many files fall on that date; each
     * map pairs with the list of the same category.
     */
    protected HashMap<String, Integer> videoGroupCountMap = new HashMap<>();
    protected HashMap<String, Integer> photoGroupCountMap = new HashMap<>();
    protected HashMap<String, Integer> otherGroupCountMap = new HashMap<>();
    protected HashMap<String, Integer> parkingGroupCountMap = new HashMap<>();

    protected MutableLiveData<Boolean> needFreshLiveData = new MutableLiveData<>();
    protected MutableLiveData<Integer> errorLiveData = new MutableLiveData<>();

    public AbstractFileVM(@NonNull Application application) {
        super(application);
    }

    /**
     * Each operation returns a LiveData that the caller observes for completion or results,
     * instead of returning a direct value.
     */
    public abstract LiveData<Boolean> init();

    public abstract LiveData<Boolean> deInit();

    public abstract LiveData<Boolean> getFileList();

    public abstract LiveData<List<FileDomain>> deleteFiles(List<FileDomain> fileDomains);

    public abstract LiveData<List<FileDomain>> removeFile(FileDomain fileDomain);

    public LiveData<Integer> getErrorLiveData() {
        return errorLiveData;
    }

    /**
     * Maps a Constant.FileType value to its count map; any other type returns null, so callers
     * must check the result before using it.
     */
    public HashMap<String, Integer> getGroupCountMap(int type) {
        switch (type) {
            case Constant.FileType.VIDEO:
                return videoGroupCountMap;
            case Constant.FileType.PHOTO:
                return photoGroupCountMap;
            case Constant.FileType.OTHER:
                return otherGroupCountMap;
            case Constant.FileType.PARKING:
                return parkingGroupCountMap;
            default:
                return null;
        }
    }

    public List<FileDomain> getVideos() {
        return videos;
    }

    public List<FileDomain> getPhotos() {
        return photos;
    }

    public List<FileDomain> getOthers() {
        return others;
    }

    public List<FileDomain> getParkings() {
        return parkings;
    }

    public LiveData<Boolean> getNeedFreshLiveData() {
        return needFreshLiveData;
    }
}
