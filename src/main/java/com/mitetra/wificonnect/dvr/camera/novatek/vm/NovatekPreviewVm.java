/*
 * Drives the live preview of a Novatek camera. init connects the camera socket, registers a
 * listener that turns socket codes into EventEnum values, and then, on an IO thread, checks the SD
 * card, starts preview with command 2015, reads menu item 3028, refreshes the live-view URLs and
 * reports the recording state. State is shared through static fields: CameraUtils.CURRENT_MODE,
 * isRecording and hasSDCard, and CGI's live URLs, which getUrl reads. Background work is
 * registered with the repository's disposables, and deInit tears down the connection that a later
 * init opens again.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.vm;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.SPUtils;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.mitetra.wificonnect.dvr.camera.CameraScoket;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.EventEnum;
import com.mitetra.wificonnect.dvr.camera.NovatekRepository;
import com.mitetra.wificonnect.dvr.camera.novatek.CGI;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.StreamUrlBean;
import com.mitetra.wificonnect.dvr.camera.novatek.preview.NovatekPreviewRepository;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractPreviewVM;
import com.mitetra.wificonnect.dvr.ui.activity.VideoActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.LinkedHashMap;

import timber.log.Timber;

public class NovatekPreviewVm extends AbstractPreviewVM {
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs this
     * view model; switchRecord uses it for a delayed post.
     */
    private Handler mHandler = new Handler();
    /**
     * Filled on the IO thread in init from menu item 3028, together with its current state id
     * below.
     */
    private LinkedHashMap<String, String> mPipMenu;
    private String mPipCurStateId;
    /**
     * Socket codes 0, 1, 2, 6 and 12 map to events, and any other code is ignored.
     */
    private CameraScoket.EventListener mEventListener = code -> {
        switch (code) {
            case 1:
                eventLiveData.postValue(EventEnum.DEVICE_START_RECORD);
                break;
            case 0:
                eventLiveData.postValue(EventEnum.CONNECTED);
                Timber.e("socket connected");
                break;
            case 6:
                eventLiveData.postValue(EventEnum.DISCONNECTED);
                break;
            case 2:
                eventLiveData.postValue(EventEnum.DEVICE_STOP_RECORD);
                break;
            // Has no break, but falls only into default, which does nothing.
            case 12:
                eventLiveData.postValue(EventEnum.CHANGE_TO_RECORD_MODE);
            default:
                break;
        }
    };
    NovatekPreviewRepository mRepository;

    public NovatekPreviewVm(Application application) {
        super(application);
        mRepository = new NovatekPreviewRepository();
    }

    @Override
    public LiveData<EventEnum> getEventLiveData() {
        return eventLiveData;
    }

    @Override
    public void init() {
        Log.e("平台","Novatek");
        // Stores the platform marker under the key "pt" in shared preferences.
        SPUtils.getInstance().put("pt", VideoActivity.NOVAKE);
        // Leaving an earlier preview closed the socket (deInit), so it is opened again if needed.
        DeviceConnectManager.getInstance().connectNovateSocket();
        // Registered after connecting, replacing any listener already on the socket.
        DeviceConnectManager.getInstance().getCameraSocket().setOnEventListener(mEventListener);

        Disposable disposable = Observable.create(emitter -> {
            // Refreshes hasSDCard before the main-thread check below reads it.
            CameraUtils.getSdState();
            // setValue must run on the main thread, so it is handed to the main executor.
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                if (!CameraUtils.hasSDCard) {
                    eventLiveData.setValue(EventEnum.CARD_REMOVE);
                }
            });
            try {
                // A failure here is only logged, and START_PREVIEW is still sent.
                CameraUtils.sendCmdSync(2015, "1");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> eventLiveData.setValue(EventEnum.START_PREVIEW));
            mPipMenu = NovatekRepository.getInstance().getMenuItem(3028);
            mPipCurStateId = NovatekRepository.getInstance().getCurStateId(3028);

            // Each link replaces the CGI value only when it is non-empty, so getUrl otherwise
            // keeps the earlier links.
            final StreamUrlBean url = getStreamUrl();
            if (url != null) {
                if (!TextUtils.isEmpty(url.MovieLiveViewLink)) {
                    CGI.BASE_MOVIE_LIVE = url.MovieLiveViewLink;
                }
                if (!TextUtils.isEmpty(url.PhotoLiveViewLink)) {
                    CGI.BASE_PHOTO_LIVE = url.PhotoLiveViewLink;
                }
            }

            // Asks the camera for its states, which sets isRecording before it is shown.
            NovatekRepository.getInstance().getState();
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> eventLiveData.setValue(CameraUtils.isRecording ? EventEnum.START_RECORD : EventEnum.STOP_RECORD));

        }).subscribeOn(Schedulers.io()).subscribe();
        // Registered so the repository can dispose of the task.
        mRepository.addDisposable(disposable);
    }

    @Override
    public LiveData<Boolean> switchRecord(boolean start) {
        final MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
        // setValue means switchRecord must be called on the main thread.
        eventLiveData.setValue(EventEnum.STOP_PREVIEW);
        Disposable d = Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            Boolean result = switchRecordState(start ? 1 : 0);
            mutableLiveData.postValue(result);
            // Preview restarts 500 ms after the command returns, whether or not it succeeded.
            mHandler.postDelayed(() -> eventLiveData.postValue(EventEnum.START_PREVIEW), 500);
        }).subscribeOn(Schedulers.io()).subscribe();
        mRepository.addDisposable(d);
        return mutableLiveData;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestart() {
        Disposable disposable = Observable.create(emitter -> {
            // Restores movie mode if the camera was left in another mode, such as playback from
            // the file browser, and ignores the result.
            if (CameraUtils.CURRENT_MODE != CameraUtils.MODE_MOVIE) {
                change2RecordMode();
            }
            try {
                CameraUtils.sendCmdSync(2015, "1");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // postValue is used here because this runs on the IO thread.
            eventLiveData.postValue(EventEnum.START_PREVIEW);
            CameraUtils.getSdState();
            if (!CameraUtils.hasSDCard) {
                eventLiveData.postValue(EventEnum.CARD_REMOVE);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        mRepository.addDisposable(disposable);
    }

    @Override
    public void onStop() {

    }


    private boolean change2RecordMode() {
        return CameraUtils.changeMode(CameraUtils.MODE_MOVIE);
    }

    @Override
    public LiveData<Boolean> switchCamera() {
        return null;
    }

    @Override
    public LiveData<Boolean> switchMic() {
        return null;
    }

    private StreamUrlBean getStreamUrl() {
        return CameraUtils.getStreamUrl();
    }


    @Override
    public LiveData<Integer> takePhoto() {
        final MutableLiveData<Integer> data = new MutableLiveData<>();
        Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            try {
                // An empty reply, a null parse result or an IOException all post -1, and status
                // "0" posts 0.
                String result = CameraUtils.sendCmdSync(2017, null);
                if (TextUtils.isEmpty(result)) {
                    data.postValue(-1);
                } else {
                    final NormalResponse response = CameraUtils.formatNormalResponse(result);
                    if (response == null) {
                        data.postValue(-1);
                    } else if ("0".equals(response.getStatus())) {
                        data.postValue(0);
                    } else {
                        // A status that is not numeric, or none at all, posts -1 below.
                        data.postValue(Integer.parseInt(response.getStatus()));
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                data.postValue(-1);
            }

        }).subscribeOn(Schedulers.io()).subscribe();
        return data;
    }


    /**
     * Sends command 2001 with 1 or 0. isRecording is updated only when the camera answers with
     * status "0", so on failure it keeps its earlier value and false is returned.
     */
    private boolean switchRecordState(int value) {
        try {
            final String result = CameraUtils.sendCmdSync(2001, String.valueOf(value));
            if (!TextUtils.isEmpty(result)) {
                final NormalResponse response = CameraUtils.formatNormalResponse(result);
                if (response != null && "0".equals(response.getStatus())) {
                    CameraUtils.isRecording = value == 1;
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void deInit() {
        DeviceConnectManager.getInstance().deInit();
    }


    @Override
    public String getUrl() {
        // Photo mode uses the photo link, and every other mode uses the movie link.
        return CameraUtils.CURRENT_MODE == CameraUtils.MODE_PHOTO ? CGI.BASE_PHOTO_LIVE : CGI.BASE_MOVIE_LIVE;
    }
}
