/*
 * Update-center view model for this camera family whose version query, firmware update and file
 * transfer each return null instead of LiveData, so callers must check for null before observing.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.vm;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.mitetra.wificonnect.dvr.camera.vm.AbstractUpdateCenterVM;

public class NovatekUpdateCenterVM extends AbstractUpdateCenterVM {
    public NovatekUpdateCenterVM(Application application) {
        super(application);
    }

    @Override
    public LiveData<Boolean> getDeviceVersion() {
        return null;
    }

    @Override
    public LiveData<Boolean> startUpdateFW() {
        return null;
    }

    @Override
    public LiveData<Integer> transferFileToDevice() {
        return null;
    }

}
