/*
 * Defines heartbeat tasks as something subclasses can start and stop.
 */
package com.mitetra.wificonnect.dvr.camera;

public abstract class HeartBeatTask {

    public abstract void start();

    public abstract void stop();
}
