/*
 * Runs the live preview: it puts the camera into video mode, reads its state, and turns camera
 * replies and socket events into EventEnum values on eventLiveData. Camera commands run on
 * background threads. Values go to observers through postValue or through the main-thread
 * executor, because LiveData.setValue must run on the main thread. Recording state and the active
 * camera id live in static MstarCamera fields, which init, switchRecord, takePhoto, switchCamera
 * and deInit read or change. isInit is set at the end of init's background work and gates the
 * refresh in onResume.
 */
package com.mitetra.wificonnect.dvr.camera.mstar.preview;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.SPUtils;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.mitetra.wificonnect.dvr.camera.CameraFactory;
import com.mitetra.wificonnect.dvr.camera.CameraScoket;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.EventEnum;
import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarCamera;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarRepository;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractPreviewVM;
import com.mitetra.wificonnect.dvr.ui.activity.VideoActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MstarPreviewVM extends AbstractPreviewVM {

    /**
     * True only between the end of init's background sequence and deInit, so onResume does nothing
     * before the first state load or after leaving.
     */
    private boolean isInit;
    MstarPreviewRepository mRepository;

    /**
     * Maps socket event codes 1, 2 and 6 to START_RECORD, STOP_RECORD and DISCONNECTED; any other
     * code is ignored.
     */
    private CameraScoket.EventListener mEventListener = event -> {
        switch (event) {
            case 1:
                eventLiveData.postValue(EventEnum.START_RECORD);
                break;
            case 2:
                eventLiveData.postValue(EventEnum.STOP_RECORD);
                break;
            case 6:
                eventLiveData.postValue(EventEnum.DISCONNECTED);
                break;
        }
    };

    public MstarPreviewVM(Application application) {
        super(application);
        mRepository = new MstarPreviewRepository();
    }


    @Override
    public void init() {

        Log.e("平台", "Mstar");
        // Stores the platform marker under the "pt" key of the shared preferences.
        SPUtils.getInstance().put("pt", VideoActivity.MSTAR);

        // The listener is attached only if a socket already exists; otherwise socket events never
        // reach this model.
        if (DeviceConnectManager.getInstance().getCameraSocket() != null) {
            DeviceConnectManager.getInstance().getCameraSocket().setOnEventListener(mEventListener);
        }

        // Playback is exited and video mode selected before START_PREVIEW is announced, and the
        // card flags are read only after getState. The two card checks are independent, so a
        // missing card and a card needing format can each emit an event.
        Disposable disposable = Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            String urlPlayback = CameraCommand.commandExitPlayback();
            CameraCommand.sendRequest(urlPlayback);
            String urlVideo = CameraCommand.commandSwitchVideoModeUrl();
            CameraCommand.sendRequest(urlVideo);
            MstarCamera.CUR_MODE = 1;
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> eventLiveData.setValue(EventEnum.START_PREVIEW));

            MstarRepository.getInstance().getState();

            if (!CameraUtils.hasSDCard) {
                ArchTaskExecutor.getMainThreadExecutor().execute(() -> eventLiveData.setValue(EventEnum.CARD_REMOVE));
            }
            if (CameraUtils.needFormat) {
                ArchTaskExecutor.getMainThreadExecutor().execute(() -> eventLiveData.setValue(EventEnum.CARD_ERROR));
            }

            getCamId();
            getMicState();

            MstarRepository.getInstance().getRecordState();

            // Set before the record-state event is queued, so any onResume from this point on
            // refreshes the state.
            isInit = true;
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                Log.e("RECORD_STATE-init", MstarCamera.IS_RECORDING + "");
                eventLiveData.setValue(MstarCamera.IS_RECORDING ? EventEnum.START_RECORD : EventEnum.STOP_RECORD);
            });

        }).subscribeOn(Schedulers.io()).subscribe();
        mRepository.addDisposable(disposable);
    }

    /**
     * Empty; init still calls it in sequence after getCamId.
     */
    private void getMicState() {
    }

    /**
     * A null, empty or under-three-character reply leaves CUR_CAM_ID unchanged. Only the first
     * three characters are tested: "703" selects 0, and a prefix containing "OK" together with the
     * Camid key selects by the value after that key; any other prefix changes nothing.
     */
    private void getCamId() {
        String response = CameraCommand.sendRequest(CameraCommand.commandCameraGetcamidUrl());

        if (TextUtils.isEmpty(response) || response.length() < 3) {
            return;
        }
        String cmd = response.substring(0, 3);

        if ("703".equals(cmd)) {
            MstarCamera.CUR_CAM_ID = 0;
        } else if (cmd.contains("OK") && response.contains("Camera.Preview.Source.1.Camid=")) {
            // Index 1 exists because the key is present; a reply without it leaves the id as it
            // was.
            String camid = response.split("Camera.Preview.Source.1.Camid=")[1];
            String beforeCamid = response.split("Camera.Preview.Source.1.Camid=")[0];
            if (camid != null && beforeCamid != null) {
                // The match includes the trailing newline, so "rear\n" gives 1, while "rear"
                // without it, "front\n" or any other text gives 0.
                if ("front\n".equals(camid)) {
                    MstarCamera.CUR_CAM_ID = 0;
                } else if ("rear\n".equals(camid)) {
                    MstarCamera.CUR_CAM_ID = 1;
                } else {
                    MstarCamera.CUR_CAM_ID = 0;
                }
            } else {
                MstarCamera.CUR_CAM_ID = 0;
            }
        }
    }

    /**
     * Stores the caller's isRecording and posts the matching record event only if checkResponse
     * accepts the reply. The returned LiveData carries that check result either way.
     */
    @Override
    public LiveData<Boolean> switchRecord(boolean isRecording) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        Disposable disposable = Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            String response = CameraCommand.sendRequest(CameraCommand.commandCameraRecordUrl());
            boolean result = CameraCommand.checkResponse(response);
            if (result) {
                Log.e("RECORD_STATE-SWitchStateBefore", MstarCamera.IS_RECORDING + "");
                MstarCamera.IS_RECORDING = isRecording;
                Log.e("RECORD_STATE-SWitchState", MstarCamera.IS_RECORDING + "");

                eventLiveData.postValue(MstarCamera.IS_RECORDING ? EventEnum.START_RECORD : EventEnum.STOP_RECORD);
            }
            liveData.postValue(result);
        }).subscribeOn(Schedulers.io()).subscribe();
        mRepository.addDisposable(disposable);
        return liveData;
    }

    @Override
    public void onRestart() {

    }

    /**
     * After init has finished, refreshes the record state and reselects video mode, then announces
     * the preview and the current record state.
     */
    @Override
    public void onResume() {
        if (isInit) {
            Disposable disposable = Observable.create((ObservableOnSubscribe<Void>) emitter -> {
                MstarRepository.getInstance().getRecordState();
                String url = CameraCommand.commandSwitchVideoModeUrl();
                CameraCommand.sendRequest(url);

                ArchTaskExecutor.getMainThreadExecutor().execute(() -> {

                    eventLiveData.postValue(EventEnum.START_PREVIEW);
                    eventLiveData.setValue(MstarCamera.IS_RECORDING ? EventEnum.START_RECORD : EventEnum.STOP_RECORD);

                });

            }).subscribeOn(Schedulers.io()).subscribe();
            mRepository.addDisposable(disposable);
        }
    }

    @Override
    public void onStop() {


    }

    /**
     * Posts 0 when the reply contains "OK", -12 when it contains "718", and -1 for null or
     * anything else. Because "OK" is checked first, a reply containing both gives 0. A 718 reply
     * also clears IS_RECORDING and emits STOP_RECORD when recording was flagged.
     */
    @Override
    public LiveData<Integer> takePhoto() {
        MutableLiveData<Integer> liveData = new MutableLiveData<>();
        Disposable disposable = Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            String url = CameraCommand.commandCameraSnapshotUrl();
            String response = CameraCommand.sendRequest(url);

            if (response != null && response.contains("OK")) {
                liveData.postValue(0);
            } else if (response != null && response.contains("718")) {
                liveData.postValue(-12);
                if (MstarCamera.IS_RECORDING) {
                    MstarCamera.IS_RECORDING = false;
                    eventLiveData.postValue(EventEnum.STOP_RECORD);
                }
            } else {
                liveData.postValue(-1);
            }

        }).subscribeOn(Schedulers.io()).subscribe();
        mRepository.addDisposable(disposable);
        return liveData;
    }

    @Override
    public void deInit() {

        // Cleared first, so an onResume after this point no longer refreshes.
        isInit = false;

        // Make sure the camera is recording again when leaving the preview
        ArchTaskExecutor.getIOThreadExecutor().execute(() -> {

            // isBusy stays true from the state query until the record reply has been checked.
            CameraFactory.getInstance().isBusy = true;

            MstarRepository.getInstance().getRecordState();
            // The record command is sent only when the refreshed state says not recording, and
            // IS_RECORDING becomes true only on an accepted reply.
            if (!MstarCamera.IS_RECORDING) {
                String url = CameraCommand.commandCameraRecordUrl();
                if (CameraCommand.checkResponse(CameraCommand.sendRequest(url))) {
                    MstarCamera.IS_RECORDING = true;
                }
            }
            CameraFactory.getInstance().isBusy = false;

        });

    }

    /**
     * Id 1 picks the rear stream and falls back to the main stream when no rear URL is set; any
     * other id uses the main stream.
     */
    @Override
    public String getUrl() {
        if (MstarCamera.CUR_CAM_ID == 1) {
            return TextUtils.isEmpty(MstarCamera.URL_REAR_STREAM) ? MstarCamera.URL_STREAM : MstarCamera.URL_REAR_STREAM;
        } else {
            return MstarCamera.URL_STREAM;
        }
    }

    /**
     * Id 0 requests the rear camera and any other id requests the front. Only a reply containing
     * "OK" flips CUR_CAM_ID between 0 and 1 and posts true; otherwise the id stays and false is
     * posted.
     */
    @Override
    public LiveData<Boolean> switchCamera() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        Disposable disposable = Observable.create((ObservableOnSubscribe<Void>) emitter -> {

            String url;
            if (MstarCamera.CUR_CAM_ID == 0) {
                //切后
                url = CameraCommand.commandCameraSwitchtoRearUrl();
            } else {
                //切前
                url = CameraCommand.commandCameraSwitchtoFrontUrl();
            }

            String response = CameraCommand.sendRequest(url);
            if (response != null && response.contains("OK")) {
                if (MstarCamera.CUR_CAM_ID == 0) {
                    MstarCamera.CUR_CAM_ID = 1;
                } else {
                    MstarCamera.CUR_CAM_ID = 0;
                }
                liveData.postValue(true);
            } else {
                liveData.postValue(false);
            }

        }).subscribeOn(Schedulers.io()).subscribe();
        mRepository.addDisposable(disposable);
        return liveData;
    }


    /**
     * Returns null, so callers get no LiveData to observe.
     */
    @Override
    public LiveData<Boolean> switchMic() {
        return null;
    }
}
