/*
 * Result codes for device detection, held in a single ret field.
 */
package com.mitetra.wificonnect.dvr.data.bean;

public class CameraFactoryRtnMsg {


    //0: 没有识别到新唯快设备、1: 有新唯快设备、3：连接超时、4.有mstar协议的设备
    public static final int RET_NO_DEVICE = 0;
    /**
     * Negative codes are the failure cases; the no-argument constructor starts from this one.
     */
    public static final int RET_DEVICE_UNAUTHORIZED = -1;

    public static final int RET_NOT_REGISTER_AUTHORIZED = -2;
    public static final int RET_DEVICE_WIFI_UNABLE = -3;
    public static final int RET_NO_OPEN_GPS = -4;

    public static final int CONNECT_OUT_TIME = 3;
    public static final int RET_HAS_NOVATEK_DEVICE = 1;
    public static final int RET_HAS_MSTAR = 4;

    public int ret;

    public CameraFactoryRtnMsg() {
        ret = RET_DEVICE_UNAUTHORIZED;
    }

    public CameraFactoryRtnMsg(int ret) {
        this.ret = ret;
    }

}
