package com.mitetra.wificonnect.dvr.net;

/**
 * Holds endpoint constants only. The request URLs are built by concatenation with
 * BASE_URL, so changing the host or port here changes every derived endpoint together.
 */
public final class RequestURL {
    public static final String BASE_URL = System.getProperty("dvr.server.url", "https://www.firmware-server.example:8443");
    public static final String URL_GET_CAMERA_INFO = BASE_URL + "/rest/firmwareUpdate";
    public static final String URL_GET_LICENSE = BASE_URL + "/rest/camera/authorize2";

    /**
     * All six agreement and privacy URLs share one value, so editing one locale entry does not
     * change the others.
     */
    public static final String USER_AGREEMENT_URL = "https://info.vendor-site.example/useragreement";
    public static final String PRIVACY_POLICY_URL = "https://info.vendor-site.example/useragreement";

    public static final String PRIVACY_POLICY_ZH_CN_URL = "https://info.vendor-site.example/useragreement";
    public static final String USER_AGREEMENT_ZH_CN_URL = "https://info.vendor-site.example/useragreement";

    public static final String PRIVACY_POLICY_ZH_TW_URL = "https://info.vendor-site.example/useragreement";
    public static final String USER_AGREEMENT_ZH_TW_URL = "https://info.vendor-site.example/useragreement";
}
