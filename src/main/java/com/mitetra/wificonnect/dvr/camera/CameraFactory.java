/*
 * Picks the platform-specific view models behind the abstract preview, setting, file and
 * update-center types, keyed on the static PRODUCT code. A value of 5 selects the Mstar classes;
 * every other value, including the default 0, selects the Novatek ones. isRecording reads the
 * matching platform's recording flag in the same way.
 */
package com.mitetra.wificonnect.dvr.camera;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.mitetra.wificonnect.dvr.camera.mstar.MstarCamera;
import com.mitetra.wificonnect.dvr.camera.mstar.file.MstarFileVM;
import com.mitetra.wificonnect.dvr.camera.mstar.preview.MstarPreviewVM;
import com.mitetra.wificonnect.dvr.camera.mstar.setting.MstarSettingVM;
import com.mitetra.wificonnect.dvr.camera.mstar.updatecenter.MstarUpdateCenterVM;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.vm.NovatekFileVM;
import com.mitetra.wificonnect.dvr.camera.novatek.vm.NovatekPreviewVm;
import com.mitetra.wificonnect.dvr.camera.novatek.vm.NovatekSettingVM;
import com.mitetra.wificonnect.dvr.camera.novatek.vm.NovatekUpdateCenterVM;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractPreviewVM;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractUpdateCenterVM;
import com.mitetra.wificonnect.dvr.vm.AbstractFileVM;

/**
 * Hands out the view models of the connected camera platform: PRODUCT 2 is Novatek, 5 is Mstar.
 */
public class CameraFactory {

    private static final int MSTAR = 5;

    /**
     * Mutable and read on every call, so a change only affects later lookups; view model
     * references already handed out keep their type.
     */
    public static int PRODUCT = 0;

    private static final CameraFactory INSTANCE = new CameraFactory();

    public boolean isBusy;

    private CameraFactory() {
    }

    public static CameraFactory getInstance() {
        return INSTANCE;
    }

    public boolean isRecording() {
        return PRODUCT == MSTAR ? MstarCamera.IS_RECORDING : CameraUtils.isRecording;
    }

    public AbstractPreviewVM getPreviewVM(ViewModelStoreOwner owner) {
        // ViewModelProvider keeps one instance per class in the owner's store, so repeated calls
        // with the same owner return the same view model, while a different owner gets its own.
        ViewModelProvider provider = new ViewModelProvider(owner);
        return PRODUCT == MSTAR ? provider.get(MstarPreviewVM.class) : provider.get(NovatekPreviewVm.class);
    }

    public AbstractSettingVM getSettingVM(ViewModelStoreOwner owner) {
        ViewModelProvider provider = new ViewModelProvider(owner);
        return PRODUCT == MSTAR ? provider.get(MstarSettingVM.class) : provider.get(NovatekSettingVM.class);
    }

    public AbstractFileVM getFileVM(ViewModelStoreOwner owner) {
        ViewModelProvider provider = new ViewModelProvider(owner);
        return PRODUCT == MSTAR ? provider.get(MstarFileVM.class) : provider.get(NovatekFileVM.class);
    }

    public AbstractUpdateCenterVM getUpdateCenterVM(ViewModelStoreOwner owner) {
        ViewModelProvider provider = new ViewModelProvider(owner);
        return PRODUCT == MSTAR ? provider.get(MstarUpdateCenterVM.class) : provider.get(NovatekUpdateCenterVM.class);
    }
}
