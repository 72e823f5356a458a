package com.mitetra.wificonnect.dvr.camera;

public enum EventEnum {

    /**
     * Camera connection and recording state events.
     */
    CONNECTED,//WIFI已连接
    DISCONNECTED,//WIFI已断开，设备掉线
    START_RECORD,//开启录制
    STOP_RECORD,//停止录制
    DEVICE_START_RECORD,//设备自己开启了录制
    DEVICE_STOP_RECORD,//设备停止了录制
    CHANGE_TO_RECORD_MODE,// 从停泊模式切换
    START_PREVIEW,// 开始实时
    STOP_PREVIEW,// 停止实时
    CARD_REMOVE,// SD卡不存在
    DELAY_START_PREVIEW,// 延迟开启实时
    CARD_ERROR,// 需要格式化存储卡

}
