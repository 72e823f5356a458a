/*
 * Holds a camera reply that carries a value, as six strings that stay null until set. Values, free
 * space and total space are kept raw, so any parsing into numbers is left to the reader.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.entity;

/**
 * Camera reply carrying a value: &lt;Status&gt;, &lt;Value&gt;, &lt;String&gt; and the version and
 * space fields &lt;DVRVer&gt;, &lt;Free&gt;, &lt;Total&gt;.
 */
public class MovieRecordValue {

    private String status;
    private String value;
    private String string;
    private String DVRVer;
    private String free;
    private String total;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getDVRVer() {
        return DVRVer;
    }

    public void setDVRVer(String DVRVer) {
        this.DVRVer = DVRVer;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
