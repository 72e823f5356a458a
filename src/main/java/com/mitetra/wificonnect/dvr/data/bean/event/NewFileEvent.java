/*
 * Carries a file path plus integer type and from values, all set by the constructor.
 */
package com.mitetra.wificonnect.dvr.data.bean.event;

public class NewFileEvent {
    public int from;
    public String path;
    public int type;

    public NewFileEvent(String path,int type,int from) {
        this.path = path;
        this.type = type;
        this.from = from;
    }
}
