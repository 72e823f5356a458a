package com.mitetra.wificonnect.dvr.camera;

/**
 * Camera constants.
 */
public class CameraConstant {

    /**
     * Brands (field 2 of the 8567 version string, lowercase) the app accepts from a Novatek
     * camera. The maker's list is not in the source; "novatek" stands for unbranded firmware.
     */
    public static final String[] NOVATEK_SUPPORT_BRANDING = {"novatek"};
}
