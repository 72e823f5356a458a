/*
 * Fetches an update manifest for the current model and downloads its database, DVR and RD files
 * one after another on an RxJava io thread, reporting each outcome through a fresh LiveData.
 * getUpdateInfo must run first, because it stores the parsed manifest that downloadUpdate reads.
 * downloadUpdate turns the asynchronous CameraUpdateUtil callbacks into sequential steps by
 * waiting on LOCK until callbackDone is set. It leaves the local file paths in fields, while
 * subclasses implement the version query, the firmware start and the transfer to the device.
 */
package com.mitetra.wificonnect.dvr.camera.vm;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.FileUtils;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.base.BaseVM;
import com.mitetra.wificonnect.dvr.camera.CameraUpdateUtil;
import com.mitetra.wificonnect.dvr.data.bean.UpdateDbInfoBean;
import com.mitetra.wificonnect.dvr.data.bean.UpdateUrlBean;
import com.mitetra.wificonnect.dvr.net.httputils.HttpUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import timber.log.Timber;

public abstract class AbstractUpdateCenterVM extends BaseVM {

    private static final String TAG = "AbstractUpdateCenterVM";

    public AbstractUpdateCenterVM(@NonNull Application application) {
        super(application);
    }

    protected String localUpdateDBPath;
    protected String localDvrPath;
    protected String localRdPath;
    protected String model;
    protected String dbVersion;
    protected String dvrVersion;
    protected String rdVersion;
    private UpdateDbInfoBean updateDbInfoBean;
    /**
     * Holds the result of the latest download callback. downloadUpdate sets it to true first, so
     * it stays true when every link was empty.
     */
    protected boolean downSuccess = false;
    /**
     * Monitor shared by the io thread that waits in downloadUpdate and the download callbacks that
     * notify it.
     */
    protected final Object LOCK = new Object();
    /**
     * Set under LOCK by the callback the io thread waits for, so an early callback is not lost.
     */
    protected boolean callbackDone;

    public String getDbVersion() {
        return dbVersion;
    }

    public String getDvrVersion() {
        return dvrVersion;
    }

    public String getRdVersion() {
        return rdVersion;
    }

    public UpdateDbInfoBean getUpdateDbInfoBean() {
        return updateDbInfoBean;
    }

    public String getLocalUpdateDBPath() {
        return localUpdateDBPath;
    }

    public String getLocalDvrPath() {
        return localDvrPath;
    }

    public String getLocalRdPath() {
        return localRdPath;
    }

    public String getModel() {
        return model;
    }

    private UpdateDbInfoBean currentInfo;

    /**
     * Makes two synchronous GETs. The first goes to the base taken from the dvr.server.url system
     * property plus /<model>.json; model A, for example, gives base + /A.json. The second goes to
     * that response's updateLink. Posts true only when the second response carries an updateDB
     * section.
     */
    public LiveData<Boolean> getUpdateInfo() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            UpdateUrlBean updateUrlBean = HttpUtil.getInstance().requestGetSync(String.format(System.getProperty("dvr.server.url", "https://updates.example") + "/%s.json", getModel()), "", UpdateUrlBean.class);
            if (updateUrlBean == null || TextUtils.isEmpty(updateUrlBean.updateLink)) {
                //起码有个更新路径吧
                liveData.postValue(false);
                return;
            }
            // Overwrites the shared manifest before checking it. A failed fetch therefore leaves
            // null or a bean without updateDB, and a later downloadUpdate posts false.
            updateDbInfoBean = HttpUtil.getInstance().requestGetSync(updateUrlBean.updateLink, "", UpdateDbInfoBean.class);
            if (updateDbInfoBean == null || updateDbInfoBean.updateDB == null) {
                liveData.postValue(false);
            } else {
                liveData.postValue(true);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return liveData;
    }


    /**
     * Posts false on the first failed step. If upgradeDivice is null, the DB step alone decides.
     */
    public LiveData<Boolean> downloadUpdate() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            // Requires the manifest stored by a successful getUpdateInfo.
            if (updateDbInfoBean == null || updateDbInfoBean.updateDB == null) {
                liveData.postValue(false);
                return;
            }

            // Removes this model's OTA folder from earlier runs before anything new is fetched.
            File file = new File(DvrModule.getOtaPath() + "/" + getModel() + "/");
            if (file.exists()) {
                FileUtils.delete(file);
            }

            CameraUpdateUtil cameraUpdateUtil = new CameraUpdateUtil(DvrModule.getCurrentActivity());
            // Resets the paths so each check below reflects only this run: a path stays null
            // unless its own callback reports success.
            localUpdateDBPath = null;
            localDvrPath = null;
            localRdPath = null;
            String url = updateDbInfoBean.updateDB.updateDBLink;
            downSuccess = true;
            if (!TextUtils.isEmpty(url)) {
                // The callback stores the path only on success, copies isSuccess into downSuccess,
                // and then wakes the waiting io thread.
                cameraUpdateUtil.setDownloadComplete(new CameraUpdateUtil.DownloadComplete() {
                    @Override
                    public void onDownloadComplete(String path, boolean isSuccess) {
                        Timber.tag(TAG).e("onDownloadComplete: url=" + url + ",path=" + path + ",success:" + isSuccess);
                        if (isSuccess) {
                            localUpdateDBPath = path;
                        }
                        downSuccess = isSuccess;
                        synchronized (LOCK) {
                            callbackDone = true;
                            LOCK.notifyAll();
                        }
                    }

                    @Override
                    public void onDownloading(int progress) {
                        Timber.tag("onDownloading db").e("onDownloading: " + progress);
                    }
                });
                // Must be cleared before downloadFile, not after it. Clearing it afterwards could
                // erase a completion that had already arrived and leave the loop below waiting
                // forever.
                callbackDone = false;
                cameraUpdateUtil.downloadFile(url, getModel(), updateDbInfoBean.updateDB.MD5SUM);

                synchronized (LOCK) {
                    // Blocks the io thread until onDownloadComplete has run.
                    while (!callbackDone) LOCK.wait();
                }
            }
            // Only a non-empty link requires a file. With an empty DB link this step is skipped
            // and the device downloads still run.
            if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(localUpdateDBPath)) {
                //必须下载成功才能继续执行
                liveData.postValue(false);
                return;
            }
            // DVR and RD use the same clear, download, wait and check pattern in that order. A
            // failed DVR download returns before RD is attempted.
            if (updateDbInfoBean.upgradeDivice != null) {
                if (!TextUtils.isEmpty(updateDbInfoBean.upgradeDivice.upgradeDVR.downloadLink)) {
                    cameraUpdateUtil.setDownloadComplete(new CameraUpdateUtil.DownloadComplete() {
                        @Override
                        public void onDownloadComplete(String path, boolean isSuccess) {
                            Timber.tag(TAG).e("onDownloadComplete: url=" + updateDbInfoBean.upgradeDivice.upgradeDVR.downloadLink + ",path=" + path + ",success:" + isSuccess);
                            if (isSuccess) {
                                localDvrPath = path;
                            }
                            downSuccess = isSuccess;
                            synchronized (LOCK) {
                                callbackDone = true;
                                LOCK.notifyAll();
                            }
                        }

                        @Override
                        public void onDownloading(int progress) {
                            Log.e("onDownloading dvr", "onDownloading: " + progress);
                        }
                    });
                    callbackDone = false;
                    cameraUpdateUtil.downloadFile(updateDbInfoBean.upgradeDivice.upgradeDVR.downloadLink, getModel(), updateDbInfoBean.upgradeDivice.upgradeDVR.MD5SUM);
                    synchronized (LOCK) {
                        while (!callbackDone) LOCK.wait();
                    }
                    if (!TextUtils.isEmpty(updateDbInfoBean.upgradeDivice.upgradeDVR.downloadLink) && TextUtils.isEmpty(localDvrPath)) {
                        //必须下载成功才能继续执行
                        liveData.postValue(false);
                        return;
                    }
                }
                if (!TextUtils.isEmpty(updateDbInfoBean.upgradeDivice.upgradeRD.downloadLink)) {
                    cameraUpdateUtil.setDownloadComplete(new CameraUpdateUtil.DownloadComplete() {
                        @Override
                        public void onDownloadComplete(String path, boolean isSuccess) {
                            Timber.tag(TAG).e("onDownloadComplete: url=" + updateDbInfoBean.upgradeDivice.upgradeRD.downloadLink + ",path=" + path + ",success:" + isSuccess);
                            if (isSuccess) {
                                localRdPath = path;
                            }
                            downSuccess = isSuccess;
                            synchronized (LOCK) {
                                callbackDone = true;
                                LOCK.notifyAll();
                            }
                        }

                        @Override
                        public void onDownloading(int progress) {
                            Log.e("onDownloading rd", "onDownloading: " + progress);
                        }
                    });
                    callbackDone = false;
                    cameraUpdateUtil.downloadFile(updateDbInfoBean.upgradeDivice.upgradeRD.downloadLink, getModel(), updateDbInfoBean.upgradeDivice.upgradeRD.MD5SUM);
                    synchronized (LOCK) {
                        while (!callbackDone) LOCK.wait();
                    }
                    if (!TextUtils.isEmpty(updateDbInfoBean.upgradeDivice.upgradeRD.downloadLink) && TextUtils.isEmpty(localRdPath)) {
                        //必须下载成功才能继续执行
                        liveData.postValue(false);
                        return;
                    }
                }
            }
            // Reached only when every non-empty link produced a local path; with no device
            // section the DB was all there was to download.
            liveData.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe();
        return liveData;
    }

    /**
     * Device-side steps are left to subclasses, which can read the local paths and the model kept
     * in the fields above.
     */
    public abstract LiveData<Boolean> getDeviceVersion();

    public abstract LiveData<Boolean> startUpdateFW();

    public abstract LiveData<Integer> transferFileToDevice();
}
