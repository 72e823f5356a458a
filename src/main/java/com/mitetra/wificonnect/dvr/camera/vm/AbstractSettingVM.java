/*
 * Abstract base for a camera device settings screen. Subclasses load the settings, report through
 * observeInitDataSource that loading is done, and describe each numbered setting as an ordered
 * string map with a current selection. Changes are sent through set-style calls that answer with a
 * LiveData<Boolean>. Optional features have defaults here, empty strings or a LiveData that is
 * never set, so a subclass overrides only what its device supports.
 */
package com.mitetra.wificonnect.dvr.camera.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mitetra.wificonnect.dvr.base.BaseVM;
import com.mitetra.wificonnect.dvr.data.bean.DeviceInfoBean;

import java.util.LinkedHashMap;

public abstract class AbstractSettingVM extends BaseVM {

    /**
     * Kept for subclasses; this base class neither posts to it nor returns it.
     */
    protected MutableLiveData<Boolean> initLiveData = new MutableLiveData<>();

    public AbstractSettingVM(@NonNull Application application) {
        super(application);
    }

    public abstract void initDataSource();

    public String getProductModel() {
        return "";
    }

    public abstract void cacheSet(int cmd, String value);

    public abstract LiveData<Boolean> setWifiName(String name);

    public abstract LiveData<Boolean> setWifiPwd(String pwd);

    public abstract String getDeviceVoice();

    public abstract String getOnOffVoice();

    public abstract LiveData<Boolean> switchVoice(boolean isChecked);

    public abstract LiveData<Boolean> switchAudio(boolean isChecked);

    public abstract LiveData<Boolean> switchTimeFlag(boolean isChecked);

    public abstract String getTimeWatermark();

    public abstract LiveData<Boolean> reset();

    public abstract LiveData<Boolean> format();

    /**
     * Command ids in the same int form that set, cacheSet and the menu lookups take.
     */
    public abstract int getVolumeCmdId();

    public abstract int getRecordResolutionCmdId();

    public abstract int getCyclicRecordCmdId();

    public abstract int getGsensorCmdId();

    public abstract LiveData<Boolean> set(int cmd, String value);

    public abstract String getCurSelectedValue(int command);

    public abstract int getCurSelectedPosition(int command);

    /**
     * Because a LinkedHashMap keeps insertion order, iterating it yields the options in the order
     * the subclass added them.
     */
    public abstract LinkedHashMap<String, String> getMenuItem(int command);

    public abstract LiveData<DeviceInfoBean> getDeviceSpace();

    public abstract LiveData<Boolean> observeInitDataSource();

    public abstract LiveData<Boolean> getState();

    public abstract String getRecordAudio();

    public abstract String getGsensor();

    public abstract String getCyclicRecord();

    public abstract String getCameraQuality();

    /**
     * The default returns a new LiveData that is never set, so an observer of it is never called.
     */
    public LiveData<Boolean> switchParking(boolean isChecked) {
        return new MutableLiveData<>();
    }

    public LiveData<Boolean> switchTimelapse(boolean isChecked) {
        return new MutableLiveData<>();
    }

    /**
     * Empty: a device without parking mode, whose row the settings screen hides.
     */
    public String getOnOffParking() {
        return "";
    }

    /**
     * Empty: a device without timelapse, whose row the settings screen hides.
     */
    public String getOnOffTimelapse() {
        return "";
    }
}
