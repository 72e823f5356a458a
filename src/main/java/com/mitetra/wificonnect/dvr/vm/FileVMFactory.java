package com.mitetra.wificonnect.dvr.vm;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.mitetra.wificonnect.dvr.camera.CameraFactory;
import com.mitetra.wificonnect.dvr.data.Constant;

/**
 * 文件界面的viewModelFactory，本地和摄像的都使用这个类获取，但返回类型有分别
 */
public class FileVMFactory {

    /**
     * Source 0 gives the local-file view model scoped to the owner; every other value defers to the
     * camera factory.
     */
    public static AbstractFileVM getFileVM(ViewModelStoreOwner viewModelStoreOwner, int from){

        if (from == Constant.FileFrom.LOCAL){
            return new ViewModelProvider(viewModelStoreOwner).get(LocalFileVM.class);
        }else {
            return CameraFactory.getInstance().getFileVM(viewModelStoreOwner);
        }
    }

}
