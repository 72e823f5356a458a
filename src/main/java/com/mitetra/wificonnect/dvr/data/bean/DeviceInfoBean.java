/*
 * Device version and storage figures, each starting as an empty string rather than null.
 */
package com.mitetra.wificonnect.dvr.data.bean;

/**
 * 设备信息实体类
 */
public class DeviceInfoBean {

    public String version = "";
    public String freeSpace = "";
    public String total = "";

    public DeviceInfoBean() {
    }
}
