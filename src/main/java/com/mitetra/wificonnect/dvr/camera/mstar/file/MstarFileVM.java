/*
 * Drives the camera's playback mode and its recorded-file operations, returning each result to the
 * UI through LiveData. Each camera call runs inside an Observable subscribed on the io scheduler,
 * and results come back through postValue. init enters playback and deInit leaves it, and the
 * static MstarCamera.CUR_MODE records the mode that was last acknowledged. Listing fills the
 * inherited file lists from MstarFileRepository, and both deletion and local removal pair each
 * front recording with its rear counterpart through findMatchFile.
 */
package com.mitetra.wificonnect.dvr.camera.mstar.file;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garsavex.libcommon.utils.RxSimpleObserver;
import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarCamera;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarFileRepository;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.vm.AbstractFileVM;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MstarFileVM extends AbstractFileVM {

    public MstarFileVM(Application application) {
        super(application);
    }

    /**
     * CUR_MODE becomes 2 only when checkResponse accepts the enter-playback reply, so a rejected
     * request leaves the previous mode for deInit to compare against.
     */
    @Override
    public LiveData<Boolean> init() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            Timber.i("%s::init", getClass().getSimpleName());
            String url = CameraCommand.commandEnterPlayback();
            String result = CameraCommand.sendRequest(url);
            boolean res = CameraCommand.checkResponse(result);

            if (res) {
                MstarCamera.CUR_MODE = 2;
            }
            liveData.postValue(res);
        }).subscribeOn(Schedulers.io()).subscribe();
        return liveData;
    }

    /**
     * Appends normal videos, photos, event videos and parking videos, in that order, to the
     * inherited videos, photos, others and parkings lists; nothing is cleared first. An exception
     * from any repository call reaches onError and posts false, and lists filled before the
     * failure keep their new entries.
     */
    @Override
    public LiveData<Boolean> getFileList() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            List<FileDomain> normalVideoList = MstarFileRepository.getInstance().getNormalVideoList();
            videos.addAll(normalVideoList);

            List<FileDomain> photoList = MstarFileRepository.getInstance().getPhotoList();
            photos.addAll(photoList);

            List<FileDomain> eventVideoList = MstarFileRepository.getInstance().getEventVideoList();
            others.addAll(eventVideoList);

            List<FileDomain> parkingVideoList = MstarFileRepository.getInstance().getParkingVideoList();
            parkings.addAll(parkingVideoList);

            liveData.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe(new RxSimpleObserver<Void>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                liveData.postValue(false);
            }
        });
        return liveData;
    }

    /**
     * Deletes the files one by one on an io thread and posts the entries the UI should drop,
     * including the computed pair of each deleted file.
     */
    @Override
    public LiveData<List<FileDomain>> deleteFiles(List<FileDomain> fileList) {

        MutableLiveData<List<FileDomain>> listLiveData = new MutableLiveData<>();

        Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            List<FileDomain> fileDomains = new ArrayList<>();
            List<FileDomain> matchList = new ArrayList<>();
            for (FileDomain fileDomain : fileList) {
                // A pair reported for an earlier deletion is kept in matchList, so the same pair
                // appearing later in fileList is skipped; the test relies on FileDomain.equals.
                if (matchList.contains(fileDomain)) continue;
                String url = CameraCommand.commandSetdeletesinglefileUrl(fileDomain.getFpath());
                String response = CameraCommand.sendRequest(url);
                // A null reply, that exact reply, or any reply containing 723 counts as failure,
                // and neither the file nor its pair is reported.
                if (response != null && !response.equals("709\n???\n") && !response.contains("723")) {
                    // The pair gets no delete command of its own; for "/DCIM/F/0001F.MP4" the list
                    // gets "/DCIM/R/0001R.MP4" first and then the original.
                    FileDomain matchFile = findMatchFile(fileDomain);
                    if (matchFile != null) {
                        fileDomains.add(matchFile);
                        matchList.add(matchFile);
                    }
                    fileDomains.add(fileDomain);
                }
            }
            listLiveData.postValue(fileDomains);
        }).subscribeOn(Schedulers.io()).subscribe();
        return listLiveData;
    }

    // Returns the paired front/rear recording of the given file, or null if there is none.
    private FileDomain findMatchFile(FileDomain fileDomain) {
        // The front marker is tested first, so a path containing both "F." and "R." is treated as
        // front. replace rewrites every occurrence in the path. A failed clone or a path with
        // neither marker yields null.
        FileDomain matchFileDomain = null;
        try {
            if (fileDomain.fpath.contains("F.")) {
                matchFileDomain = fileDomain.clone();
                matchFileDomain.fpath = matchFileDomain.fpath.replace("/F/", "/R/");
                matchFileDomain.fpath = matchFileDomain.fpath.replace("F.", "R.");
            } else if (fileDomain.fpath.contains("R.")) {
                matchFileDomain = fileDomain.clone();
                matchFileDomain.fpath = matchFileDomain.fpath.replace("/R/", "/F/");
                matchFileDomain.fpath = matchFileDomain.fpath.replace("R.", "F.");
            }
        } catch (CloneNotSupportedException ignored) {

        }
        return matchFileDomain;
    }

    /**
     * Leaves playback only when CUR_MODE is not 1. The mode becomes 1 only on an acknowledged
     * exit, but the record command is sent either way.
     */
    @Override
    public LiveData<Boolean> deInit() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            if (MstarCamera.CUR_MODE != 1) {
                String url = CameraCommand.commandExitPlayback();
                String result = CameraCommand.sendRequest(url);
                if (CameraCommand.checkResponse(result)) {
                    MstarCamera.CUR_MODE = 1;
                }
                CameraCommand.sendRequest(CameraCommand.commandCameraRecordUrl());
            }
            liveData.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe();
        return liveData;
    }

    /**
     * Builds the same pair-then-file list as deleteFiles without contacting the camera.
     */
    @Override
    public LiveData<List<FileDomain>> removeFile(FileDomain fileDomain) {
        MutableLiveData<List<FileDomain>> liveData = new MutableLiveData<>();
        List<FileDomain> list = new ArrayList<>();
        FileDomain matchFile = findMatchFile(fileDomain);
        if (matchFile != null) {
            list.add(matchFile);
        }
        list.add(fileDomain);
        liveData.postValue(list);
        return liveData;
    }
}
