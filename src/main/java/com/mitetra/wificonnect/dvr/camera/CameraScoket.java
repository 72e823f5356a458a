package com.mitetra.wificonnect.dvr.camera;

/**
 * Notification channel from the camera; subclasses report camera events through the listener.
 */
public abstract class CameraScoket {

    /**
     * Stays null until setOnEventListener is called.
     */
    protected EventListener mEventListener;

    public abstract void start();

    public abstract void close();

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Codes: 0 connected, 1 record started, 2 record stopped, 4/5 camera status, 6 socket closed,
     * 12 back in record mode.
     */
    public interface EventListener {
        void onEvent(int code);
    }
}
