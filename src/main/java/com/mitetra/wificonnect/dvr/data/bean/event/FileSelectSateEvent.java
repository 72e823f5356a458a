/*
 * Wraps one integer selection state supplied at construction time.
 */
package com.mitetra.wificonnect.dvr.data.bean.event;

public class FileSelectSateEvent {
    public int state;

    public FileSelectSateEvent(int state) {
        this.state = state;
    }
}
