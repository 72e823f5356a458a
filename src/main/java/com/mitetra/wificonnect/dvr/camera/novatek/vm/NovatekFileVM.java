/*
 * Backs the file browser of a Novatek camera, with each operation running on an Rx IO thread and
 * reporting through a fresh LiveData filled with postValue. init sends command 2015 with "0" and
 * puts the camera in playback mode. getFileList loads the repository's files, sorts them by the
 * number in the name, highest first, and splits them into the inherited photos, others and videos
 * lists. deleteFiles sends one delete request per file and reports those the camera accepted.
 * deInit returns the camera to movie mode and starts recording, so it pairs with init when the
 * browser is left.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.vm;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garsavex.libcommon.utils.RxSimpleObserver;
import com.mitetra.wificonnect.dvr.camera.DomParseUtils;
import com.mitetra.wificonnect.dvr.camera.NovatekRepository;
import com.mitetra.wificonnect.dvr.camera.novatek.CGI;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.vm.AbstractFileVM;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovatekFileVM extends AbstractFileVM {

    /**
     * Finds an underscore, digits and a dot; in "CLIP_123.MP4" it matches "_123.", which the
     * comparator reduces to 123.
     */
    final String DVR_NOVATE_FILE_NAME_REGEXP = "_[0-9]+\\.";

    /**
     * Shared repository singleton that supplies the file list read from the camera.
     */
    NovatekRepository mRepository = NovatekRepository.getInstance();

    public NovatekFileVM(Application application) {
        super(application);
    }

    @Override
    public LiveData<Boolean> init() {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            // The preview view model sends the same command with "1" when preview starts or
            // resumes.
            CameraUtils.sendCmdSync(2015, "0");
            CameraUtils.changeMode(CameraUtils.MODE_PLAYBACK);
            // True is posted only when both camera calls return without throwing.
            result.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe(new RxSimpleObserver<Void>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed camera command, such as a dropped connection, posts false.
                result.postValue(false);
            }
        });
        return result;
    }


    @Override
    public LiveData<Boolean> getFileList() {
        final MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            List<FileDomain> fileList = mRepository.getFileList();
            // Compiled once per load rather than once per comparison.
            final Pattern fileNameCompile = Pattern.compile(DVR_NOVATE_FILE_NAME_REGEXP);
            // Compares t1 against fileDomain, which reverses the order: "_12." sorts before "_5.",
            // because 12 > 5. If either name has no match, the order is the reverse of the natural
            // order of time.
            Collections.sort(fileList, new Comparator<FileDomain>() {
                @Override
                public int compare(FileDomain fileDomain, FileDomain t1) {
                    Matcher matcher = fileNameCompile.matcher(t1.name);
                    Matcher matcher2 = fileNameCompile.matcher(fileDomain.name);
                    if (matcher.find() && matcher2.find()) {
                        try {
                            String group1 = matcher.group(0);
                            String group2 = matcher2.group(0);
                            // Stripping "_" and "." leaves only digits. Integer.valueOf throws for
                            // a value past Integer.MAX_VALUE, such as eleven digits, and the catch
                            // below then falls back to time order.
                            return Integer.valueOf(group1.replaceAll("_", "").replaceAll("\\.", ""))
                                    .compareTo(Integer.valueOf(group2.replaceAll("_", "").replaceAll("\\.", "")));
                        } catch (Exception e) {
                            return t1.time.compareTo(fileDomain.time);
                        }
                    } else {
                        return t1.time.compareTo(fileDomain.time);
                    }
                }
            });

            // Appends to the inherited lists in sorted order. Nothing here clears them first.
            for (FileDomain fileDomain : fileList) {
                if (fileDomain.isPicture) {
                    photos.add(fileDomain);
                } else if (fileDomain.attr == 33) {
                    others.add(fileDomain);
                } else {
                    videos.add(fileDomain);
                }
            }
            mutableLiveData.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe(new RxSimpleObserver<Void>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Any exception thrown while loading, sorting or splitting posts false.
                mutableLiveData.postValue(false);
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<List<FileDomain>> deleteFiles(List<FileDomain> files) {
        final MutableLiveData<List<FileDomain>> mutableLiveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            // Collects only the files that the camera confirmed.
            List<FileDomain> deleted = new ArrayList<>();
            String data;
            for (FileDomain fileDomain : files) {
                ByteArrayInputStream inputStream;
                try {
                    // fpath is appended to the delete URL as it stands, with no encoding.
                    data = CameraUtils.sendSync(CGI.URL_DELETE_ONE_FILE + fileDomain.fpath, null);
                    inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                    NormalResponse normalResponse = new DomParseUtils().getParserXml(inputStream);
                    // Only a parsed status of "0" counts as deleted. A null response or any other
                    // status skips the file and moves on to the next.
                    if (normalResponse != null && "0".equals(normalResponse.getStatus())) {
                        deleted.add(fileDomain);
                    }
                } catch (IOException e) {
                    // An IOException stops the loop. The files deleted before it are still posted
                    // below.
                    e.printStackTrace();
                    break;
                }
            }
            mutableLiveData.postValue(deleted);
        }).subscribeOn(Schedulers.io()).subscribe();
        return mutableLiveData;
    }

    /**
     * Removes nothing; always posts an empty list.
     */
    @Override
    public LiveData<List<FileDomain>> removeFile(FileDomain fileDomain) {
        MutableLiveData<List<FileDomain>> data = new MutableLiveData<>();
        data.postValue(new ArrayList<>());
        return data;
    }

    @Override
    public LiveData<Boolean> deInit() {
        MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            // Outside movie mode, recording starts only if the switch to movie mode succeeded. In
            // movie mode it starts only when the camera is not already recording.
            if (CameraUtils.CURRENT_MODE != CameraUtils.MODE_MOVIE) {
                boolean result = CameraUtils.changeMode(CameraUtils.MODE_MOVIE);
                if (result) {
                    CameraUtils.switchRecordState(1);
                }
            } else {
                if (!CameraUtils.isRecording) {
                    CameraUtils.switchRecordState(1);
                }
            }
            // True is posted whatever the mode change and recording calls returned.
            mutableLiveData.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe();
        return mutableLiveData;
    }
}
