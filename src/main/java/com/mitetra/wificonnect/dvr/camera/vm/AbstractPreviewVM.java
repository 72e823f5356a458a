/*
 * Abstract view model for a camera preview screen. Subclasses supply the camera, photo, microphone
 * and recording controls, each answering through a LiveData the caller observes, plus the
 * lifecycle hooks and a stream URL. Events leave through one shared channel.
 */
package com.mitetra.wificonnect.dvr.camera.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.mitetra.wificonnect.dvr.base.BaseVM;
import com.mitetra.wificonnect.dvr.camera.EventEnum;

public abstract class AbstractPreviewVM extends BaseVM {

    /**
     * A CustomLiveData, so a subscriber sees an event only after the event's first dispatch has
     * finished. getEventLiveData hands it out as plain LiveData, so observers cannot post to it.
     */
    protected CustomLiveData<EventEnum> eventLiveData = new CustomLiveData<>();

    public AbstractPreviewVM(@NonNull Application application) {
        super(application);
    }

    public abstract LiveData<Boolean> switchCamera();

    public abstract LiveData<Integer> takePhoto();

    public abstract LiveData<Boolean> switchMic();

    public abstract LiveData<Boolean> switchRecord(boolean isRecording);

    public abstract void onResume();

    public abstract void onRestart();

    public abstract void onStop();

    public abstract void init();

    public abstract void deInit();

    public abstract String getUrl();

    public LiveData<EventEnum> getEventLiveData() {
        return eventLiveData;
    }
}
