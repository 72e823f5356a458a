/*
 * Server response that adds a data object carrying a status code string.
 */
package com.mitetra.wificonnect.dvr.data.bean;

public class LicenseBean extends BasePageBean {
    private static final long serialVersionUID = 1L;


    public DataBean data;

    public static class DataBean {
        public String statusCode;
    }
}
