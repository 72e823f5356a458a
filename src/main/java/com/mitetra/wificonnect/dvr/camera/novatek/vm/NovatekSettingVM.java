/*
 * Drives the settings screen for this camera family: current values and menus are read from
 * NovatekRepository by command id, while changes and queries go to the camera through blocking
 * CameraUtils calls run on an RxJava io thread. Every method returning LiveData, except
 * observeInitDataSource, builds a new MutableLiveData per call and posts the outcome into it, so
 * callers must observe the object each call returns. The switch methods write the repository
 * through cacheSet only when the camera replies with status "0", so the getters reflect the change
 * without reloading.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.vm;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garsavex.libcommon.utils.FileUtils;
import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.camera.DomParseUtils;
import com.mitetra.wificonnect.dvr.camera.NovatekRepository;
import com.mitetra.wificonnect.dvr.camera.novatek.CGI;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MovieRecordValue;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.data.bean.DeviceInfoBean;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class NovatekSettingVM extends AbstractSettingVM {

    public NovatekSettingVM(Application application) {
        super(application);
    }

    /**
     * Posts version, free and total space once the camera answers. MEI_TONG devices are queried
     * with 8105 and report their own version; others are queried with 3017 and take the version
     * from the stored "camera_firmware_version" preference. An empty reply, a null parse result or
     * a parse exception posts nothing, so observers may never receive a value.
     */
    @Override
    public LiveData<DeviceInfoBean> getDeviceSpace() {
        MutableLiveData<DeviceInfoBean> data = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<DeviceInfoBean>) emitter -> {
            DomParseUtils domParseUtils = new DomParseUtils();
            try {
                if (CameraUtils.currentProduct == CameraUtils.PRODUCT.MEI_TONG) {//美通
                    String ret = CameraUtils.sendCmdSync(8105, "");
                    if (TextUtils.isEmpty(ret)) {
                        return;
                    }
                    // The reply text is re-read as UTF-8 bytes for the XML parser, and an
                    // IOException from it is caught below, ending the call without posting.
                    MovieRecordValue value = domParseUtils.getParserXmls(new ByteArrayInputStream(ret.getBytes(StandardCharsets.UTF_8)));
                    if (value != null) {
                        String version = value.getDVRVer();//软件版本号
                        String freeSpace = value.getFree();
                        String totalSpace = value.getTotal();
                        DeviceInfoBean infoBean = new DeviceInfoBean();
                        infoBean.version = version;
                        // Double.parseDouble throws NumberFormatException on an empty or null
                        // field; such a reply posts nothing, as an unparseable one does.
                        infoBean.freeSpace = FileUtils.getFormatSize(Double.parseDouble(freeSpace));
                        // A bad total throws here, before postValue, so the version and free space
                        // are dropped too rather than posted as a partial bean.
                        infoBean.total = FileUtils.getFormatSize(Double.parseDouble(totalSpace));
                        data.postValue(infoBean);
                    }
                } else {
                    String ret = CameraUtils.sendCmdSync(3017, "");
                    if (TextUtils.isEmpty(ret)) {
                        return;
                    }
                    MovieRecordValue value = domParseUtils.getParserXmls(new ByteArrayInputStream(ret.getBytes(StandardCharsets.UTF_8)));
                    if (value != null) {
                        String state = value.getValue();
                        String totalSpace = value.getTotal();
                        String freeSpace = value.getFree();
                        // Missing fields are set to "" first so the later isEmpty checks decide
                        // which sizes get filled in.
                        try {
                            if (TextUtils.isEmpty(state)) {
                                state = "";
                            }
                            if (TextUtils.isEmpty(totalSpace)) {
                                totalSpace = "";
                            }
                            if (TextUtils.isEmpty(freeSpace)) {
                                // Free space falls back to the reply's value field; for example, a
                                // reply with value "2048" and no free field formats 2048 as free
                                // space, and if value is also empty freeSpace stays "" and is
                                // skipped below.
                                freeSpace = state;
                            }
                            DeviceInfoBean infoBean = new DeviceInfoBean();
                            // An empty total leaves infoBean.total unset instead of failing, so a
                            // reply carrying only free space is still posted.
                            if (!TextUtils.isEmpty(totalSpace))
                                infoBean.total = FileUtils.getFormatSize(Double.parseDouble(totalSpace));
                            if (!TextUtils.isEmpty(freeSpace))
                                infoBean.freeSpace = FileUtils.getFormatSize(Double.parseDouble(freeSpace));
                            // The version comes from shared preferences on this path, not from the
                            // reply; an unset key yields "".
                            infoBean.version = SpUtils.getString("camera_firmware_version", "");
                            data.postValue(infoBean);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public void initDataSource() {
        // The repository load runs off the main thread and its Boolean goes into the inherited
        // initLiveData, the same object observeInitDataSource returns, so an observer attached
        // later still receives the last posted result.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter ->
                initLiveData.postValue(NovatekRepository.getInstance().initDataSource())).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public LiveData<Boolean> observeInitDataSource() {
        return initLiveData;
    }

    @Override
    public LiveData<Boolean> setWifiName(String name) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // The name is percent-encoded, so spaces, '&' and '#' reach the camera as typed.
            String ret = CameraUtils.sendSync(CGI.URL_SET_SSID + Uri.encode(name), null);
            if (TextUtils.isEmpty(ret)) {
                liveData.postValue(false);
                return;
            }
            // Success needs a reply that parses and carries status "0"; any other reply posts
            // false.
            NormalResponse response = CameraUtils.formatNormalResponse(ret);
            if (response == null || !"0".equals(response.getStatus())) {//失败
                liveData.postValue(false);
                return;
            }
            //修改成功 重连wifi
            CameraUtils.sendCmd(CGI.URL_RECONNECT_WIFI, null);
            liveData.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe(v -> { }, e -> liveData.postValue(false));
        return liveData;
    }

    @Override
    public LiveData<Boolean> setWifiPwd(String pwd) {
        //详见setWifiName注释
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // The password is percent-encoded, the same way the name is in setWifiName.
            String ret = CameraUtils.sendSync(CGI.URL_SET_PASSPHRASE + Uri.encode(pwd), null);
            if (TextUtils.isEmpty(ret)) {
                liveData.postValue(false);
                return;
            }
            NormalResponse response = CameraUtils.formatNormalResponse(ret);
            if (response == null || !"0".equals(response.getStatus())) {//失败
                liveData.postValue(false);
                return;
            }
            //修改成功 重连wifi
            CameraUtils.sendCmd(CGI.URL_RECONNECT_WIFI, null);
            liveData.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe(v -> { }, e -> liveData.postValue(false));
        return liveData;
    }


    @Override
    public LiveData<Boolean> getState() {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        // Each call asks the repository again on an io thread and posts its Boolean into a new
        // LiveData.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            data.postValue(NovatekRepository.getInstance().getState());
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    /**
     * The getters below choose between the two readers by command: getRecordAudio, getDeviceVoice
     * and getTimeWatermark use getStateId, while the others read getState.
     */
    public String getStateId(int cmdId) {
        return NovatekRepository.getInstance().getCurStateId(cmdId);
    }

    public String getState(int cmdId) {
        return NovatekRepository.getInstance().getCurState(cmdId);
    }

    @Override
    public String getRecordAudio() {
        return getStateId(2007);
    }

    @Override
    public String getGsensor() {
        return getState(2011);
    }

    @Override
    public String getCyclicRecord() {
        return getState(2003);
    }

    @Override
    public String getDeviceVoice() {
        return getStateId(8032);
    }

    @Override
    public String getTimeWatermark() {
        return getStateId(2008);
    }

    @Override
    public String getCameraQuality() {
        return getState(2002);
    }

    @Override
    public String getOnOffVoice() {
        return getState(8031);
    }

    @Override
    public LinkedHashMap<String, String> getMenuItem(int cmdId) {
        return NovatekRepository.getInstance().getMenuItem(cmdId);
    }

    /**
     * The position is the index of the current id among the menu's keys in insertion order.
     * Example: keys "0","1","2" with current id "2" give 2; an empty id is looked up as "0" and
     * gives 0; an id not among the keys gives -1 from indexOf, while a missing menu gives 0.
     */
    @Override
    public int getCurSelectedPosition(int cmdId) {
        LinkedHashMap<String, String> itemMap = getMenuItem(cmdId);
        if (itemMap == null) {
            return 0;
        }
        List<String> keyList = new ArrayList<>(itemMap.keySet());
        String curMenuId = NovatekRepository.getInstance().getCurStateId(cmdId);
        return keyList.indexOf(TextUtils.isEmpty(curMenuId) ? "0" : curMenuId);
    }

    /**
     * Returns the current id itself, not its label from the map; the map only decides whether ""
     * is returned for a command without a menu.
     */
    @Override
    public String getCurSelectedValue(int cmdId) {
        LinkedHashMap<String, String> itemMap = getMenuItem(cmdId);
        if (itemMap == null) {
            return "";
        }
        String cmdValue = NovatekRepository.getInstance().getCurStateId(cmdId);
        return TextUtils.isEmpty(cmdValue) ? "" : cmdValue;
    }

    @Override
    public LiveData<Boolean> set(int cmdId, String setValue) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            String ret;
            // For 2002 the command is sent between 2015 with "0" and 2015 with "1"; replies to the
            // 2015 calls are ignored and only the 2002 reply decides the result.
            if (2002 == cmdId) {//录影质量需要特殊设定
                CameraUtils.sendCmdSync(2015, "0");
                ret = CameraUtils.sendCmdSync(cmdId, setValue);
                CameraUtils.sendCmdSync(2015, "1");
            } else {
                ret = CameraUtils.sendCmdSync(cmdId, setValue);
            }
            if (TextUtils.isEmpty(ret)) {
                // An empty reply posts false, as a rejected setting does; observers unbox the
                // result, so null would crash them.
                data.postValue(false);
                return;
            }
            NormalResponse response = CameraUtils.formatNormalResponse(ret);
            if (response == null) {//失败
                data.postValue(false);
                return;
            }

            // Any status other than "0" posts false.
            if ("0".equals(response.getStatus())) {//成功
                data.postValue(true);
            } else {
                data.postValue(false);
            }
        }).subscribeOn(Schedulers.io()).subscribe(v -> { }, e -> data.postValue(false));
        return data;
    }

    /**
     * Changes only the repository's stored id and sends nothing to the camera; the switch methods
     * call it after the camera has accepted a change.
     */
    @Override
    public void cacheSet(int cmdId, String setValue) {
        NovatekRepository.getInstance().setCurStateId(cmdId, setValue);
    }

    @Override
    public LiveData<Boolean> reset() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            String ret = CameraUtils.sendCmdSync(3011, "");
            if (TextUtils.isEmpty(ret)) {
                liveData.postValue(false);
                return;
            }
            NormalResponse response = CameraUtils.formatNormalResponse(ret);
            // True only when the reply parses and its status is "0"; an empty or unparseable reply
            // gives false.
            liveData.postValue(response != null && "0".equals(response.getStatus()));
        }).subscribeOn(Schedulers.io()).subscribe(v -> { }, e -> liveData.postValue(false));
        return liveData;
    }

    @Override
    public LiveData<Boolean> format() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Sent with "1" and judged the same way as reset.
            String ret = CameraUtils.sendCmdSync(3010, "1");
            if (TextUtils.isEmpty(ret)) {
                liveData.postValue(false);
                return;
            }
            NormalResponse response = CameraUtils.formatNormalResponse(ret);
            liveData.postValue(response != null && "0".equals(response.getStatus()));
        }).subscribeOn(Schedulers.io()).subscribe(v -> { }, e -> liveData.postValue(false));
        return liveData;
    }

    @Override
    public LiveData<Boolean> switchVoice(boolean checkedOn) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // The boolean travels as "1" or "0", and the same string is stored on success.
            String ret = CameraUtils.sendCmdSync(8031, checkedOn ? "1" : "0");
            if (TextUtils.isEmpty(ret)) {
                liveData.postValue(false);
                return;
            }
            NormalResponse response = CameraUtils.formatNormalResponse(ret);
            if (response == null) {
                liveData.postValue(false);
                return;
            }
            // On a non-"0" status the repository keeps its old value, so getters go on returning
            // the previous setting.
            if ("0".equals(response.getStatus())) {
                cacheSet(8031, checkedOn ? "1" : "0");
            }
            liveData.postValue("0".equals(response.getStatus()));
        }).subscribeOn(Schedulers.io()).subscribe(v -> { }, e -> liveData.postValue(false));
        return liveData;
    }

    @Override
    public LiveData<Boolean> switchAudio(boolean checkedOn) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // 2007 is also the id getRecordAudio reads, so after success that getter returns the
            // new "1" or "0".
            String ret = CameraUtils.sendCmdSync(2007, checkedOn ? "1" : "0");
            if (TextUtils.isEmpty(ret)) {
                liveData.postValue(false);
                return;
            }
            NormalResponse response = CameraUtils.formatNormalResponse(ret);
            if (response == null) {
                liveData.postValue(false);
                return;
            }
            if ("0".equals(response.getStatus())) {
                cacheSet(2007, checkedOn ? "1" : "0");
            }
            liveData.postValue("0".equals(response.getStatus()));
        }).subscribeOn(Schedulers.io()).subscribe(v -> { }, e -> liveData.postValue(false));
        return liveData;
    }

    @Override
    public LiveData<Boolean> switchTimeFlag(boolean checkedOn) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Except on MEI_TONG devices, 2008 is wrapped in 2015 "0" and "1" calls like the
            // quality command in set; their replies are ignored and only the 2008 reply is judged.
            if (CameraUtils.currentProduct != CameraUtils.PRODUCT.MEI_TONG) {
                CameraUtils.sendCmdSync(2015, "0");
            }
            String ret = CameraUtils.sendCmdSync(2008, checkedOn ? "1" : "0");
            if (CameraUtils.currentProduct != CameraUtils.PRODUCT.MEI_TONG) {
                CameraUtils.sendCmdSync(2015, "1");
            }
            if (TextUtils.isEmpty(ret)) {
                liveData.postValue(false);
                return;
            }
            NormalResponse response = CameraUtils.formatNormalResponse(ret);
            if (response == null) {
                liveData.postValue(false);
                return;
            }
            if ("0".equals(response.getStatus())) {
                cacheSet(2008, checkedOn ? "1" : "0");
            }
            liveData.postValue("0".equals(response.getStatus()));
        }).subscribeOn(Schedulers.io()).subscribe(v -> { }, e -> liveData.postValue(false));
        return liveData;
    }

    /**
     * These ids match the ones the getters read, so a caller can pass them to getMenuItem,
     * getCurSelectedPosition or set; 2002 from getRecordResolutionCmdId takes the wrapped branch
     * in set.
     */
    @Override
    public int getCyclicRecordCmdId() {
        return 2003;
    }

    @Override
    public int getGsensorCmdId() {
        return 2011;
    }

    @Override
    public int getRecordResolutionCmdId() {
        return 2002;
    }

    @Override
    public int getVolumeCmdId() {
        return 8032;
    }
}
