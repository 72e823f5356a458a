/*
 * Settings view model for a dashcam reached through CameraCommand. Each query or change returns a
 * new MutableLiveData at once, runs its camera request on an RxJava io thread, and posts the
 * result later. Synchronous getters read values cached in the MstarRepository singleton and turn
 * "ON" and other text into "1" and "0". Switch methods write the new value back to that cache only
 * after checkResponse accepts the camera's reply. Initialization goes through the inherited
 * initLiveData, which initDataSource fills and observeInitDataSource exposes.
 */
package com.mitetra.wificonnect.dvr.camera.mstar.setting;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garsavex.libcommon.utils.FileUtils;
import com.garsavex.libcommon.utils.SpUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarCamera;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarRepository;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.data.bean.DeviceInfoBean;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * The menu ids used here as switch labels and as the first argument of commandSetUrl form a
 * numbering shared with MstarRepository and CameraCommand: 2 is loop recording, 11 is G-sensor, 7
 * to 9 are the fallback menus, and 4, 12, 14, 15, 16, 17 and 21 are the ids used by the toggles,
 * format and reset.
 */
public class MstarSettingVM extends AbstractSettingVM {

    public MstarSettingVM(Application application) {
        super(application);
    }

    @Override
    public LiveData<DeviceInfoBean> getDeviceSpace() {
        // Observers see nothing until the background task posts, and then exactly one bean,
        // because every path reaches postValue.
        final MutableLiveData<DeviceInfoBean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            DeviceInfoBean bean = new DeviceInfoBean();
            // The version comes from shared preferences, not from the camera, so it is an empty
            // string until something has stored it.
            bean.version = SpUtils.getString("camera_firmware_version", "");
            // With the static no-card flag, no request is sent and the bean keeps only the
            // version, with free space and total left at their defaults.
            if (CameraUtils.hasSDCard) {
                String response = CameraCommand.sendRequest(CameraCommand.commandCardInfoUrl());
                if (!TextUtils.isEmpty(response)) {
                    try {
                        if (response.contains("Camera.Menu.CardInfo.Free")) {
                            // The number between the key's "=" and the next line separator is
                            // scaled by 1024*1024 before formatting. For example
                            // "Camera.Menu.CardInfo.Free=512" gives 512 * 1,048,576 = 536,870,912,
                            // which FileUtils.getFormatSize then turns into readable text.
                            double freeSpace = Double.parseDouble(response.split("Camera.Menu.CardInfo.Free=")[1]
                                    .split(System.getProperty("line.separator"))[0]) * 1024 * 1024;
                            bean.freeSpace = FileUtils.getFormatSize(freeSpace);
                        }
                        if (response.contains("Camera.Menu.CardInfo.Total")) {
                            double total = Double.parseDouble(response.split("Camera.Menu.CardInfo.Total=")[1]
                                    .split(System.getProperty("line.separator"))[0]) * 1024 * 1024;
                            bean.total = FileUtils.getFormatSize(total);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            data.postValue(bean);
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    /**
     * Returns an empty string for any key and reads no state.
     */
    public String getStateId(int key) {
        return "";
    }

    public String getState(int key) {
        return "";
    }

    @Override
    public void initDataSource() {
        // The camera clock is set first and its reply is ignored. The repository then loads its
        // settings, and that result goes to the shared initLiveData.
        Observable.create(emitter -> {
            //设置相机时间
            CameraCommand.sendRequest(CameraCommand.commandCameraTimeSettingsUrl());
            initLiveData.postValue(MstarRepository.getInstance().initDataSource());
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public LiveData<Boolean> observeInitDataSource() {
        // Returns the same instance each time. LiveData keeps its last value, so an observer added
        // after initDataSource finished still receives the result.
        return initLiveData;
    }

    @Override
    public LiveData<Boolean> setWifiName(String name) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            // Only the name is sent, with a null password. The change is followed by a reactivate
            // command, and true is posted only if both replies pass checkResponse. A rejected
            // update skips the reactivate.
            boolean updated = CameraCommand.checkResponse(CameraCommand.sendRequest(CameraCommand.commandUpdateUrl(name, null)));
            if (updated) {
                boolean reactivated = CameraCommand.checkResponse(CameraCommand.sendRequest(CameraCommand.commandReactivateUrl()));
                if (reactivated) {
                    data.postValue(true);
                } else {
                    data.postValue(false);
                }
            } else {
                data.postValue(false);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public LiveData<Boolean> setWifiPwd(String pwd) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            // Mirrors setWifiName with the arguments swapped: the name is null and only the
            // password is sent, then the same reactivate step decides the result.
            boolean updated = CameraCommand.checkResponse(CameraCommand.sendRequest(CameraCommand.commandUpdateUrl(null, pwd)));
            if (updated) {
                boolean reactivated = CameraCommand.checkResponse(CameraCommand.sendRequest(CameraCommand.commandReactivateUrl()));
                if (reactivated) {
                    data.postValue(true);
                } else {
                    data.postValue(false);
                }
            } else {
                data.postValue(false);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public LiveData<Boolean> getState() {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            // stop recording before reading the settings
            if (MstarCamera.IS_RECORDING) {
                CameraCommand.sendRequest(CameraCommand.commandCameraRecordUrl());
                MstarCamera.IS_RECORDING = false;
            }
            data.postValue(MstarRepository.getInstance().getState());
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public String getDeviceVoice() {
        return "";
    }

    @Override
    public LinkedHashMap<String, String> getMenuItem(int menuId) {
        // A menu the repository built takes priority. Otherwise ids 7, 8 and 9 get a map whose
        // keys and values are both the entries of the matching static array, in array order. Any
        // other id without a repository menu gives an empty map.
        MstarRepository.Menu menu = MstarRepository.getInstance().GetAutoMenu(menuId);
        LinkedHashMap<String, String> itemMap = new LinkedHashMap<>();

        if (menu != null) {
            itemMap = menu.getMenuItemIdHashMap();
        } else {
            switch (menuId) {
                case 7:// 运动检测
                    for (String t : MstarRepository.MTD_val) {
                        itemMap.put(t, t);
                    }
                    break;
                case 8:// 光源频率
                    for (String t : MstarRepository.FLICKER_val) {
                        itemMap.put(t, t);
                    }
                    break;
                case 9:// 曝光补偿
                    for (String t : MstarRepository.EV_val) {
                        itemMap.put(t, t);
                    }
                    break;
            }
        }

        return itemMap;
    }

    @Override
    public int getRecordResolutionCmdId() {
        return 0;
    }

    @Override
    public int getCurSelectedPosition(int menuId) {
        // Ids with no case label keep index 0, so their first item appears selected. Each case
        // passes the repository's cached current value to AutoMenuCheck, which maps it to a
        // position in that menu.
        int index = 0;
        switch (menuId) {
            case 0://视频分辨率
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getVideoresRet());
                break;
            case 1://图片分辨率
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getImageresRet());
                break;
            case 2://循环录像
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getmLoopingVideo());
                break;
            case 5://白平衡
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getAWBRet());
                break;
            case 11://碰撞感应
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getGsensorRet());
                break;
            case 13://省电模式
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getPowerSaving());
                break;
            case 7: // 运动检测
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getMTDRet());
                break;
            case 8: // 光源频率
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getFlickerRet());
                break;
            case 9: // 曝光补偿
                index = MstarRepository.getInstance().AutoMenuCheck(menuId, MstarRepository.getInstance().getEVRet());
                break;
        }
        return index;
    }

    @Override
    public String getCurSelectedValue(int menuId) {
        // Only ids 0, 2 and 11 have values, and every other id gives "". For video resolution,
        // "fps" is removed, so a cached "1080P30fps" becomes "1080P30".
        String currentValue = "";

        switch (menuId) {
            case 0://视频分辨率
                currentValue = MstarRepository.getInstance().getVideoresRet();
                if (!TextUtils.isEmpty(currentValue)) {
                    currentValue = currentValue.replace("fps", "");
                }

                break;
            case 2://循环录像
                currentValue = MstarRepository.getInstance().getmLoopingVideo();
                break;
            case 11://碰撞感应
                currentValue = MstarRepository.getInstance().getGsensorRet();
                break;
        }

        return currentValue;
    }

    @Override
    public int getCyclicRecordCmdId() {
        // Matches the loop-recording case label in getCurSelectedPosition and getCurSelectedValue.
        return 2;
    }

    @Override
    public int getGsensorCmdId() {
        // Matches the G-sensor case label used in the same two methods.
        return 11;
    }

    @Override
    public int getVolumeCmdId() {
        return 0;
    }

    @Override
    public String getRecordAudio() {
        // Three possible results: "" when nothing is cached, "1" for "ON" in any letter case, and
        // "0" for any other text, including "OFF". The other ON/OFF getters below follow the same
        // rule.
        String currentValue = MstarRepository.getInstance().getmSoundRecord();
        if (TextUtils.isEmpty(currentValue)) {
            return "";
        }
        return "ON".equalsIgnoreCase(currentValue) ? "1" : "0";
    }

    @Override
    public String getGsensor() {
        return MstarRepository.getInstance().getGsensorRet();
    }

    @Override
    public String getCyclicRecord() {
        return MstarRepository.getInstance().getmLoopingVideo();
    }

    @Override
    public String getTimeWatermark() {
        String currentValue = MstarRepository.getInstance().getmDateLogoStamp();
        if (TextUtils.isEmpty(currentValue)) {
            return "";
        }
        return "ON".equalsIgnoreCase(currentValue) ? "1" : "0";
    }

    @Override
    public String getCameraQuality() {
        return MstarRepository.getInstance().getVideoresRet();
    }

    @Override
    public String getOnOffVoice() {
        String currentValue = MstarRepository.getInstance().getmOnOffVoice();
        if (TextUtils.isEmpty(currentValue)) {
            return "";
        }
        return "ON".equalsIgnoreCase(currentValue) ? "1" : "0";
    }

    @Override
    public String getOnOffParking() {
        String currentValue = MstarRepository.getInstance().getParkingMonitor();
        if (TextUtils.isEmpty(currentValue)) {
            return "";
        }
        return "ON".equalsIgnoreCase(currentValue) ? "1" : "0";
    }

    @Override
    public String getOnOffTimelapse() {
        String currentValue = MstarRepository.getInstance().getTimelapse();
        if (TextUtils.isEmpty(currentValue)) {
            return "";
        }
        return "ON".equalsIgnoreCase(currentValue) ? "1" : "0";
    }

    @Override
    public LiveData<Boolean> set(int menuId, String value) {

        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            // Only the camera's reply decides the result. The repository cache is not touched
            // here, and callers use cacheSet separately to record the value.
            String url = CameraCommand.commandSetUrl(menuId, value);
            String response = CameraCommand.sendRequest(url);
            data.postValue(CameraCommand.checkResponse(response));
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public void cacheSet(int menuId, String value) {
        // Updates only the local cache and sends no request, so the camera and the cache can
        // disagree if this runs without a successful set.
        MstarRepository.getInstance().setCurSate(menuId, value);
    }

    @Override
    public LiveData<Boolean> reset() {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            //restore system settings
            String url = CameraCommand.commandSetUrl(21, "Camera");
            String response = CameraCommand.sendRequest(url);
            if (TextUtils.isEmpty(response)) {
                data.postValue(false);
                return;
            }
            if (response != null) {
                // Only a reply containing "OK" counts as success. Any other reply, including one
                // containing "718", posts false.
                if (response.contains("OK")) {
                    data.postValue(true);
                } else if (response.contains("718")) {
                    data.postValue(false);
                } else {
                    data.postValue(false);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public LiveData<Boolean> format() {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            // Menu id 12 with "format" asks the camera to format its card. As in reset, only a
            // reply containing "OK" gives true.
            String url = CameraCommand.commandSetUrl(12, "format");
            String response = CameraCommand.sendRequest(url);
            if (TextUtils.isEmpty(response)) {
                data.postValue(false);
                return;
            }
            if (response != null) {
                if (response.contains("OK")) {
                    // A successful format marks the card as present and no longer needing a
                    // format. This also lets getDeviceSpace query card info again.
                    CameraUtils.hasSDCard = true;
                    CameraUtils.needFormat = false;
                    data.postValue(true);
                } else if (response.contains("718")) {
                    data.postValue(false);
                } else {
                    data.postValue(false);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public LiveData<Boolean> switchVoice(boolean checkState) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            // The value is fixed to "ON" or "OFF" and sent with menu id 17. The same text is
            // cached only if checkResponse passes, so getOnOffVoice keeps showing the old state
            // after a failure.
            String value = checkState ? "ON" : "OFF";
            String url = CameraCommand.commandSetUrl(17, value);
            String response = CameraCommand.sendRequest(url);
            if (TextUtils.isEmpty(response)) {
                data.postValue(false);
                return;
            }
            if (CameraCommand.checkResponse(response)) {
                MstarRepository.getInstance().setmOnOffVoice(value);
                data.postValue(true);
            } else {
                data.postValue(false);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public LiveData<Boolean> switchAudio(boolean checkState) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            String value = checkState ? "ON" : "OFF";
            // Same pattern with menu id 15. A successful reply updates the sound-record value that
            // getRecordAudio reads.
            String url = CameraCommand.commandSetUrl(15, value);
            String response = CameraCommand.sendRequest(url);
            if (TextUtils.isEmpty(response)) {
                data.postValue(false);
                return;
            }
            if (CameraCommand.checkResponse(response)) {
                MstarRepository.getInstance().setmSoundRecord(value);
                data.postValue(true);
            } else {
                data.postValue(false);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public LiveData<Boolean> switchParking(boolean checkState) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            // Parking monitor can only be changed when the repository reports the ACC line.
            // Without it, no request is sent.
            boolean accLine = MstarRepository.getInstance().getAccLine();
            if (accLine) {
                String value = checkState ? "ON" : "OFF";
                String url = CameraCommand.commandSetUrl(14, value);
                String response = CameraCommand.sendRequest(url);
                if (TextUtils.isEmpty(response)) {
                    data.postValue(false);
                    return;
                }
                if (CameraCommand.checkResponse(response)) {
                    MstarRepository.getInstance().setmParkingMonitor(value);
                    data.postValue(true);
                } else {
                    data.postValue(false);
                }

            } else {
                // False is posted before the toast is scheduled, so the caller gets its result
                // even if requireNonNull throws because no activity is current. The toast runs on
                // the UI thread because this task runs on an io thread.
                data.postValue(false);
                Objects.requireNonNull(DvrModule.getCurrentActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(DvrModule.getInstance().getApplication(), R.string.acc_no);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public LiveData<Boolean> switchTimelapse(boolean checkState) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            // Uses the same ACC-line gate and toast as switchParking, but with menu id 4. A
            // successful reply updates the time-lapse value that getOnOffTimelapse reads.
            boolean accLine = MstarRepository.getInstance().getAccLine();
            if (accLine) {
                String value = checkState ? "ON" : "OFF";
                String url = CameraCommand.commandSetUrl(4, value);
                String response = CameraCommand.sendRequest(url);
                if (TextUtils.isEmpty(response)) {
                    data.postValue(false);
                    return;
                }
                if (CameraCommand.checkResponse(response)) {
                    MstarRepository.getInstance().setTimelapse(value);
                    data.postValue(true);
                } else {
                    data.postValue(false);
                }

            } else {
                data.postValue(false);
                Objects.requireNonNull(DvrModule.getCurrentActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(DvrModule.getInstance().getApplication(), R.string.acc_no);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public LiveData<Boolean> switchTimeFlag(boolean checkState) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();
        Observable.create(emitter -> {
            String value = checkState ? "ON" : "OFF";
            // Menu id 16 controls the date stamp. A successful reply updates the value behind
            // getTimeWatermark.
            String url = CameraCommand.commandSetUrl(16, value);
            String response = CameraCommand.sendRequest(url);
            if (TextUtils.isEmpty(response)) {
                data.postValue(false);
                return;
            }
            if (CameraCommand.checkResponse(response)) {
                MstarRepository.getInstance().setmDateLogoStamp(value);
                data.postValue(true);
            } else {
                data.postValue(false);
            }

        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }

    @Override
    public String getProductModel() {
        // Returns the repository's cached model without sending a camera request.
        return MstarRepository.getInstance().getProductModel();
    }
}
