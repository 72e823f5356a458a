package com.mitetra.wificonnect.dvr.data.param;

/**
 * Query of the firmware update request; every public field is sent as a parameter.
 */
public class GetCameraInfoParam {
    /**
     * The field name is the parameter name, so renaming it changes the request.
     */
    public String deviceInfo;
}
