/*
 * Runs the update steps for a camera reached over Wi-Fi: reading its firmware versions, sending
 * update files to it, and switching it into firmware update mode. The version, transfer and start
 * methods each do their work on RxJava's io scheduler and return a new LiveData that gets the
 * outcome later. Versions parsed by getDeviceVersion are stored in inherited fields, which
 * transferFileToDevice compares with the versions from getUpdateDbInfoBean. The upload callbacks
 * and the worker thread share uploadSuccess, callbackDone and LOCK.
 */
package com.mitetra.wificonnect.dvr.camera.mstar.updatecenter;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarRepository;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractUpdateCenterVM;
import com.mitetra.wificonnect.dvr.data.bean.UpdateDbInfoBean;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MstarUpdateCenterVM extends AbstractUpdateCenterVM {

    private static final String TAG = "MstarUpdateCenterVM";

    // 0: uploaded, 1: failed after all bytes were sent, -1: failed
    private int uploadSuccess = -1;

    public MstarUpdateCenterVM(Application application) {
        super(application);
    }

    @Override
    public String getModel() {
        // Falls back to the repository's product model until getDeviceVersion has stored one in
        // model.
        return TextUtils.isEmpty(model) ? MstarRepository.getInstance().getProductModel() : model;
    }

    @Override
    public LiveData<Boolean> getDeviceVersion() {
        MutableLiveData<Boolean> versionLiveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String result = CameraCommand.sendRequest(CameraCommand.commandFwVersionInfoUrl());
            // A null response, or one without "OK", posts false and leaves the version fields as
            // they were.
            if (result != null && result.contains("OK")) {
                // Each line is read as key=value, and only three keys are used. For example,
                // "Firmware.Version.RD=1.2" sets rdVersion to "1.2". Lines without '=' are
                // skipped, and text after a second '=' is dropped.
                String[] split = result.split(System.getProperty("line.separator"));
                for (String line : split) {
                    String[] strings = line.split("=");
                    if (strings.length >= 2) {
                        switch (strings[0]) {
                            case "Firmware.Version.DVR.RD":
                                dvrVersion = strings[1];
                                break;
                            case "Firmware.Version.RD":
                                rdVersion = strings[1];
                                break;
                            case "Firmware.Version.DB":
                                dbVersion = strings[1];
                                break;
                        }
                    }
                }
                model = MstarRepository.getInstance().getProductModel();
                versionLiveData.postValue(true);
            } else {
                versionLiveData.postValue(false);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return versionLiveData;
    }

    @Override
    public LiveData<Integer> transferFileToDevice() {
        MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            List<String> localPathList = new ArrayList<>();
            UpdateDbInfoBean updateDbInfoBean = getUpdateDbInfoBean();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // An exception in the database check is only printed. It leaves the database file out,
            // and the firmware checks still run.
            try {
                String localDbVersion = getDbVersion();
                if (!TextUtils.isEmpty(updateDbInfoBean.updateDB.updateDBLink) && !TextUtils.isEmpty(updateDbInfoBean.updateDB.DBVers)
                        && !updateDbInfoBean.updateDB.DBVers.equalsIgnoreCase(localDbVersion)) {
                    localPathList.add(getLocalUpdateDBPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The local DVR version is split on dots: the first part is compared with the DVR
            // upgrade version and the second with the RD one. For example, "3.7" gives "3" and
            // "7". With no dot, reading the second part throws, and the error handler below posts
            // -1.
            String[] localDvr = getDvrVersion().split("\\.");
            if (!TextUtils.isEmpty(updateDbInfoBean.upgradeDivice.upgradeDVR.downloadLink) && !TextUtils.isEmpty(updateDbInfoBean.upgradeDivice.upgradeDVR.upgradeVersion)) {
                if (!updateDbInfoBean.upgradeDivice.upgradeDVR.upgradeVersion.equalsIgnoreCase(localDvr[0])) {
                    localPathList.add(getLocalDvrPath());
                }
            }
            if (!TextUtils.isEmpty(updateDbInfoBean.upgradeDivice.upgradeRD.downloadLink)) {
                if (!updateDbInfoBean.upgradeDivice.upgradeRD.upgradeVersion.equalsIgnoreCase(localDvr[1])) {
                    localPathList.add(getLocalRdPath());
                }
            }
            // Starts at 0, so an empty list goes straight to the success post.
            uploadSuccess = 0;
            for (String filePath : localPathList) {
                // Both flags are reset for each file, so the wait below only ends on this file's
                // own callback.
                uploadSuccess = -1;
                callbackDone = false;
                // An array, so the anonymous listener can write to it. It keeps the last reported
                // remaining byte count, and -1 means no progress was reported.
                final long[] tempRemaining = {-1};
                CameraUtils.uploadMstarFile(new File(filePath), new CameraUtils.CmdCallback() {
                    @Override
                    public void success(int cmdId, String code, NormalResponse response) {
                        uploadSuccess = 0;
                        synchronized (LOCK) {
                            callbackDone = true;
                            LOCK.notifyAll();
                        }
                    }

                    @Override
                    public void failed(int cmdId, String code, String msg) {
                        // Zero bytes remaining means the whole file was sent before the failure,
                        // which is reported as 1 instead of -1.
                        if (tempRemaining[0] == 0) {
                            uploadSuccess = 1;
                        } else {
                            uploadSuccess = -1;
                        }
                        synchronized (LOCK) {
                            callbackDone = true;
                            LOCK.notifyAll();
                        }
                    }
                }, new CameraUtils.ProgressListener() {
                    @Override
                    public void onProgress(long written, long remaining, boolean done) {
                        tempRemaining[0] = remaining;
                    }
                });
                // The worker thread blocks here until one of the callbacks has run; one that fired
                // before this point has already set callbackDone.
                synchronized (LOCK) {
                    while (!callbackDone) LOCK.wait();
                }
                // Stops at the first file that does not succeed and posts its code, either 1 or
                // -1.
                if (uploadSuccess != 0) {
                    progressLiveData.postValue(uploadSuccess);
                    break;
                }
                // Waits 2 s before sending the next file.
                SystemClock.sleep(2000);
            }
            // This also holds when the list was empty: with no files to send, 0 is posted.
            if (uploadSuccess == 0) {
                // After every file succeeds, waits 3 s before posting 0.
                SystemClock.sleep(3000);
                progressLiveData.postValue(uploadSuccess);
            }
        }).doOnError(throwable -> Timber.tag(TAG).e(throwable)).onErrorResumeNext((Function<Throwable, ObservableSource<? extends Integer>>) throwable -> {
            progressLiveData.postValue(-1);
            return Observable.empty();
        }).subscribeOn(Schedulers.io()).subscribe();
        return progressLiveData;
    }

    @Override
    public LiveData<Boolean> startUpdateFW() {
        MutableLiveData<Boolean> startUpdateLiveData = new MutableLiveData<>();
        // Posts whether the camera's reply to the update-mode command passes checkResponse.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> startUpdateLiveData.postValue(CameraCommand.checkResponse(CameraCommand.sendRequest(CameraCommand.commandUpdateFirmwareModeUrl()))))
                .subscribeOn(Schedulers.io()).subscribe();
        return startUpdateLiveData;
    }
}
