/*
 * Carries the movie and photo live-view links read from the camera, and prints both quoted in
 * toString, even when null.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.entity;

public class StreamUrlBean {
    public String MovieLiveViewLink;
    public String PhotoLiveViewLink;

    @Override
    public String toString() {
        return "StreamUrlBean{" +
                "MovieLiveViewLink='" + MovieLiveViewLink + '\'' +
                ", PhotoLiveViewLink='" + PhotoLiveViewLink + '\'' +
                '}';
    }
}
