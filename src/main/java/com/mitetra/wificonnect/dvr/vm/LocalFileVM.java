/*
 * Reads local video, photo and cut files from a repository, sorts each set with date headers, and
 * deletes files on disk. getFileList loads on the io scheduler, then swaps the results into the
 * shared lists on the main thread through groupFiles, which also rebuilds the per-date count maps.
 * Observers learn of completion from the returned LiveData. init and deInit do no work and report
 * success at once.
 */
package com.mitetra.wificonnect.dvr.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.mitetra.wificonnect.dvr.data.LocalFileRepository;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 管理本地文件的数据获取，删除，生命周期等。
 */
public class LocalFileVM extends AbstractFileVM {
    /**
     * Source of the three local file sets read in getFileList.
     */
    LocalFileRepository mRepository = new LocalFileRepository();

    public LocalFileVM(@NonNull Application application) {
        super(application);
    }

    @Override
    public LiveData<Boolean> init() {
        // setValue delivers true synchronously, so LiveData's rule that setValue runs on the main
        // thread applies to the caller.
        MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
        mutableLiveData.setValue(true);
        return mutableLiveData;
    }

    @Override
    public LiveData<Boolean> getFileList() {

        // 告诉view层数据是否准备好
        final MutableLiveData<Boolean> initValueLiveData = new MutableLiveData<>();

        // The folders are read on the io scheduler; the shared lists and counts, which the screens
        // read on the main thread, are refilled there, and completion is reported with postValue.
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            // 计算三种不同类型的文件
            List<FileDomain> videoList = mRepository.getVideo();
            List<FileDomain> photoList = mRepository.getPhoto();
            List<FileDomain> cutList = mRepository.getCut();
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                // A null result leaves that category's previous list and counts untouched, while
                // an empty result clears them.
                if (videoList != null) {
                    videos.clear();
                    videos.addAll(groupFiles(videoList, videoGroupCountMap));
                }

                if (photoList != null) {
                    photos.clear();
                    photos.addAll(groupFiles(photoList, photoGroupCountMap));
                }

                if (cutList != null){
                    others.clear();
                    others.addAll(groupFiles(cutList, otherGroupCountMap));
                }
                initValueLiveData.postValue(true);
            });

        }).subscribeOn(Schedulers.io())
                .subscribe();

        return initValueLiveData;
    }

    /**
     * 按日期分组文件，返回分组后的文件列表
     */
    public List<FileDomain> groupFiles(List<FileDomain> unitedList, HashMap<String, Integer> groupCountMap) {
        // The map is cleared before the empty check, so a null or empty input still wipes the old
        // counts.
        groupCountMap.clear();
        if (unitedList == null || unitedList.size() == 0) {
            return unitedList;
        }

        List<FileDomain> groupedList = new ArrayList<>();
        /* 按时间倒序排序 */
        Collections.sort(unitedList, (o1, o2) -> o2.time.compareTo(o1.time));

        for (FileDomain fileBean : unitedList) {
            String[] times = fileBean.time.split(" ");
            // Only times that split into exactly two space-separated parts are grouped; any other
            // file is still added, but it gets no header and is not counted.
            if (times.length == 2) {
                Integer count = groupCountMap.get(times[0]);
                // For example, two files on day A followed by one on day B give [header A, file,
                // file, header B, file] and counts {A: 2, B: 1}.
                if (count == null) {
                    groupCountMap.put(times[0], 1);
                    FileDomain domain = new FileDomain();
                    // An entry with item type -99 and only the date as its time is the header
                    // placed before that date's first file.
                    domain.itemType = -99;
                    domain.time = times[0];

                    groupedList.add(domain);
                } else {
                    groupCountMap.put(times[0], count + 1);
                }
            }
            groupedList.add(fileBean);
        }
        return groupedList;
    }

    @Override
    public LiveData<List<FileDomain>> deleteFiles(List<FileDomain> fileDomains) {

        final MutableLiveData<List<FileDomain>> deletedFilesLiveData = new MutableLiveData<>();
        Observable.create((ObservableEmitter<List<FileDomain>> emitter) -> {
            List<FileDomain> deletedFiles = new ArrayList<>();
            for (FileDomain fileDomain : fileDomains) {
                // Files whose delete call returns false are left out, so the posted list holds
                // only what was actually removed; the in-memory category lists are not changed
                // here.
                if (new File(fileDomain.fpath).delete()){
                    deletedFiles.add(fileDomain);
                }
            }
            deletedFilesLiveData.postValue(deletedFiles);
        }).subscribeOn(Schedulers.io())
                .subscribe();
        return deletedFilesLiveData;
    }

    @Override
    public LiveData<Boolean> deInit() {
        MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
        mutableLiveData.setValue(true);
        return mutableLiveData;
    }

    @Override
    public LiveData<List<FileDomain>> removeFile(FileDomain fileDomain) {
        // Nothing touches the disk: the given file is wrapped in a one-item list and posted, so
        // observers receive it on the main thread after this method returns.
        final MutableLiveData<List<FileDomain>> deletedFilesLiveData = new MutableLiveData<>();

        List<FileDomain> deletedFiles = new ArrayList<>();
        deletedFiles.add(fileDomain);
        deletedFilesLiveData.postValue(deletedFiles);
       return deletedFilesLiveData;
    }
}
