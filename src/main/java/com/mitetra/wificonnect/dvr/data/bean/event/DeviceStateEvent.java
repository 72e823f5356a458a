/*
 * Holds one integer state value, set only through the constructor.
 */
package com.mitetra.wificonnect.dvr.data.bean.event;

public class DeviceStateEvent {

    public int state;

    public DeviceStateEvent(int state) {
        this.state = state;
    }
}
