/*
 * Wi-Fi network details with a product code, encryption and password.
 */
package com.mitetra.wificonnect.dvr.data.bean;

public class WifiBean {
    public String SSID;
    public String BSSID;
    public int product;
    public String encrypt;
    /**
     * Starts at -1 until a network id is assigned.
     */
    public int netId = -1;
    public String pwd;

    /**
     * Leaves out encrypt and pwd and ends with a newline, so concatenated entries print one per
     * line.
     */
    @Override
    public String toString() {
        return "WifiBean{" +
                "SSID='" + SSID + '\'' +
                ", BSSID='" + BSSID + '\'' +
                ",PRODUCT=" + product +
                ", netId=" + netId +
                '}' +
                "\n";
    }
}
