package com.mitetra.wificonnect.dvr.data.param;

/**
 * Query of the licence request; every public field is sent as a parameter.
 */
public class GetLicenseParam {
    /**
     * Field names are the parameter names; renaming one changes the request.
     */
    public String ssid;
    public String mac;
    public String packageName;
}
