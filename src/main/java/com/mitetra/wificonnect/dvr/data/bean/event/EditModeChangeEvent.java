/*
 * Carries a single integer state, assigned when the event is constructed.
 */
package com.mitetra.wificonnect.dvr.data.bean.event;

public class EditModeChangeEvent {


    public int state;

    public EditModeChangeEvent(int state) {
        this.state = state;
    }
}
