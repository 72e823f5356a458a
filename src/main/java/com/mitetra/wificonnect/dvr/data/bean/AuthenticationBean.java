/*
 * Holds a network's SSID and BSSID together with an int status; toString leaves out the SSID.
 */
package com.mitetra.wificonnect.dvr.data.bean;

public class AuthenticationBean {
    public String BSSID;
    public int STATUS;
    public String SSID;

    public AuthenticationBean() {
    }

    /**
     * Arguments come in the order SSID, BSSID, status.
     */
    public AuthenticationBean(String ssid,String BSSID, int STATUS) {
        SSID = ssid;
        this.BSSID = BSSID;
        this.STATUS = STATUS;
    }

    @Override
    public String toString() {
        return "AuthenticationBean{" +
                "BSSID='" + BSSID + '\'' +
                ", STATUS=" + STATUS +
                '}';
    }
}
