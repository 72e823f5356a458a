/*
 * Builds parameter objects for the license and firmware-update endpoints and sends them through
 * HttpUtil, using the base address from the dvr.server.url system property or its default.
 * getLicenseSync blocks and returns the parsed LicenseBean, filling packageName with the running
 * app's package name. getCameraInfo returns at once and hands a CameraVersionBean to the callback.
 */
package com.mitetra.wificonnect.dvr.net;

import androidx.annotation.WorkerThread;

import com.garsavex.libcommon.global.AppGlobals;
import com.mitetra.wificonnect.dvr.data.bean.CameraVersionBean;
import com.mitetra.wificonnect.dvr.data.bean.LicenseBean;
import com.mitetra.wificonnect.dvr.data.param.GetCameraInfoParam;
import com.mitetra.wificonnect.dvr.data.param.GetLicenseParam;
import com.mitetra.wificonnect.dvr.net.httputils.HttpUtil;

/**
 * 公用网络请求入口
 */
public class RequestMethods {
    /**
     * 获取对应mac的License，此方法虽然是同步方法，但只能在子线程中调用。wifi必须已连接的状态下。
     *
     * @param ssid        设备UUID
     * @param mac         wifi的Mac
     * @return
     */
    @WorkerThread
    public static LicenseBean getLicenseSync(String ssid, String mac) {
        GetLicenseParam param = new GetLicenseParam();
        param.ssid = ssid;
        param.mac = mac;
        param.packageName = AppGlobals.getApplication().getPackageName();
        String path = System.getProperty("dvr.server.url", "https://www.dvr-service.example:8443") + "/rest/camera/authorize2";
        return HttpUtil.getInstance().requestGetSync(path, param, LicenseBean.class);
    }

    /**
     * 获取对应机型的升级APP信息，包含升级链接。不可同步调用，需要回调。
     *
     * @param ssid        机型
     * @param callback    回调函数
     */
    public static void getCameraInfo(String ssid, Callback<CameraVersionBean> callback) {
        GetCameraInfoParam param= new GetCameraInfoParam();
        // The model string is sent in the parameter's deviceInfo field.
        param.deviceInfo = ssid;
        String path = System.getProperty("dvr.server.url", "https://www.dvr-service.example:8443") + "/rest/firmwareUpdate";
        HttpUtil.getInstance().requestGet(path,param, CameraVersionBean.class,callback);
    }
}
