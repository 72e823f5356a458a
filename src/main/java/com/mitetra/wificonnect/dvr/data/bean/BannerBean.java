/*
 * Holds one banner entry; the constructor sets only imageRes, and type stays 0.
 */
package com.mitetra.wificonnect.dvr.data.bean;

public class BannerBean {
    public int type = 0;
    public int imageUrl;
    public int url;
    public int imageRes;

    public BannerBean(int res) {
        imageRes = res;
    }
}
