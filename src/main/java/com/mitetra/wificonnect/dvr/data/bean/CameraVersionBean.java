package com.mitetra.wificonnect.dvr.data.bean;

/**
 * Reply of the firmware update server for the camera's version string.
 */
public class CameraVersionBean extends BasePageBean {
    /**
     * Fixed at 1; it must change if serialized fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null when the server has no firmware for this camera.
     */
    public CameraVersionData data;

    public static class CameraVersionData {
        /**
         * ';'-separated like the camera's own version string; field 7 is the build.
         */
        public String cam_version;
        public String factory_name;
        public String cam_md5;
        public String cam_url;
    }
}
