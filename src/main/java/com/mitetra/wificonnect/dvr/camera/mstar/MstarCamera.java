package com.mitetra.wificonnect.dvr.camera.mstar;

import com.mitetra.wificonnect.dvr.data.Constant;

/**
 * State of the connected Mstar camera.
 */
public class MstarCamera {

    /**
     * Host of the notification socket.
     */
    public static String CAM_IP = Constant.Camera.CAMERA_IP;
    /** On a camera address setting with its own port, the stream is served on that port too. */
    public static String URL_STREAM = "rtsp://" + CAM_IP
            + (Constant.Camera.HTTP_PORT == 80 ? "" : ":" + Constant.Camera.HTTP_PORT) + "/liveRTSP/av1";
    /**
     * No default; stays null until some code assigns a rear stream URL.
     */
    public static String URL_REAR_STREAM;
    /**
     * Refreshed by MstarRepository.getRecordState; a failed query leaves the last value in place.
     */
    public static boolean IS_RECORDING;
    /**
     * 1 video (preview), 2 playback.
     */
    public static int CUR_MODE = 1;
    /**
     * 0 front, 1 rear.
     */
    public static int CUR_CAM_ID;
}
