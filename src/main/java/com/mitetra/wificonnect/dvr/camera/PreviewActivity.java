/*
 * Shows the live stream of a connected dash camera and offers recording, snapshots, camera
 * switching, card formatting, and links to the file list and settings. A preview view model from
 * CameraFactory reports device and recording events through LiveData. The observer and the player
 * callbacks react by stopping the player and scheduling a restart through a handler message. A
 * restart only takes effect while isVisible is set, so streams are only opened between onResume
 * and onPause. Orientation changes swap the video container between its inflated portrait layout
 * and a full-screen landscape one. When CameraFactory.PRODUCT is 2, the device connection is torn
 * down 10 s after the app goes to the background unless it returns first.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.utils.AntiShakeUtil;
import com.garsavex.libcommon.utils.SpUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.garsavex.medialib.PanoCamViewOnline;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractPreviewVM;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.data.bean.AuthenticationBean;
import com.mitetra.wificonnect.dvr.data.db.AuthenticationDao;
import com.mitetra.wificonnect.dvr.databinding.ActivityPreviewBinding;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;
import com.mitetra.wificonnect.dvr.ui.view.listener.SimpleAnimationListener;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

import timber.log.Timber;

/**
 * Serves as the player's change listener and as an app status listener; it registers for app
 * status in initData and unregisters in onDestroy.
 */
public class PreviewActivity extends BaseActivity<ActivityPreviewBinding> implements
        PanoCamViewOnline.OnChangeListener, DvrModule.OnAppStatusListener {

    private static final String TAG = PreviewActivity.class.getName();

    /**
     * Obtained in initData and used by every action and lifecycle callback afterwards.
     */
    AbstractPreviewVM              previewVm;
    private boolean                previewIsRecording;
    /**
     * Starts true and is updated in onConfigurationChanged. It decides what back does, whether
     * taps on the video toggle the toolbar, and whether the snapshot button is reset.
     */
    private boolean                isPortrait;
    /**
     * Holds at most one shutter-sound player at a time; it is released in onDestroy.
     */
    MediaPlayer mMediaPlayer;

    /**
     * Keeps the layout params object inflated for the video container, so switching back to
     * portrait restores it exactly.
     */
    private ConstraintLayout.LayoutParams videoViewPortraitLayoutParams;
    private ConstraintLayout.LayoutParams videoViewLandLayoutParams;

    /**
     * Handler message codes; at most one MSG_START_PREVIEW is pending at a time because
     * delayPreview removes earlier ones.
     */
    private final int       MSG_START_PREVIEW = 1;
    private final int SNAPSHOT_DELAY = 2;
    private final int DISCONNECT     = 3;
    /**
     * True while the landscape toolbar animation runs, so taps during it are ignored.
     */
    private       boolean   isAnimating;
    /**
     * Set in onResume and cleared in onPause; startPreview and the player's error and end retries
     * do nothing while it is false.
     */
    private volatile boolean isVisible;

    public PreviewActivity() {
        previewIsRecording = false;
        isPortrait = true;
    }

    @Override
    protected int getLayoutId(final Bundle savedInstanceState) {
        return R.layout.activity_preview;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * activity, so these cases run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_PREVIEW:
                    startPreview();
                    break;
                case SNAPSHOT_DELAY:
                    // Re-selects the snapshot button, which snapshot() needs before it accepts
                    // another tap.
                    mBinding.snapshotBtn.setSelected(true);
                    break;
                case DISCONNECT:
                    DeviceConnectManager.getInstance().deInit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Landscape goes full screen with the video filling the parent and the landscape toolbar
     * hidden. Portrait clears the full-screen and no-limits flags and restores the saved params.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mBinding.monitorContainer.setLayoutParams(videoViewLandLayoutParams);
            mBinding.toolbarLand.setVisibility(View.GONE);
            mBinding.snapshotBtnLand.clearAnimation();
            // The landscape snapshot button's selected state follows whether the camera is
            // recording.
            mBinding.snapshotBtnLand.setSelected(CameraFactory.getInstance().isRecording());

        } else {
            isPortrait = true;
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears only the full-screen bit in the window attributes and leaves the other flags
            // as they were.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            mBinding.monitorContainer.setLayoutParams(videoViewPortraitLayoutParams);
        }

        // The landscape controls are shown only in landscape; the portrait toolbar, bottom bar and
        // right button only in portrait.
        mBinding.layoutLand.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        mBinding.toolbar.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        mBinding.llToolbarPortrait.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        mBinding.rightBtn.setVisibility(isPortrait ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        // The saved portrait params must be captured here, before any rotation replaces the
        // container's params.
        initLayoutParams();
        ((AnimationDrawable) mBinding.ivRecording.getDrawable()).start();
        previewVm = CameraFactory.getInstance().getPreviewVM(this);
        // The event observer is attached before previewVm.init() and is tied to this activity's
        // lifecycle.
        previewVm.getEventLiveData().observe(this, mEventObserver);

        previewVm.init();
        DvrModule.getInstance().registerOnAppStatusListener(this);

        // Records an authentication row keyed by the stored "camera_bssid" value when none exists
        // yet, pairing it with the current SSID and 0.
        AuthenticationDao dao = new AuthenticationDao();
        String cameraSSID = WifiUtil.getInstance().currentSSid(this);
        String camera_bssid = SpUtils.getString("camera_bssid", "");
        if (dao.getAuthentication(camera_bssid) == null) {
            dao.insertAuthentication( new AuthenticationBean(cameraSSID, camera_bssid, 0));
        }
    }
    /**
     * Each call releases the previous player and creates a fresh one, so repeated snapshots replay
     * the sound from the start.
     */
    private void playPictureAudio() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.shutter_sound);
        } else {
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, R.raw.shutter_sound);
        }
        mMediaPlayer.start();
    }

    private void initLayoutParams() {
        videoViewPortraitLayoutParams = (ConstraintLayout.LayoutParams) mBinding.monitorContainer.getLayoutParams();
        // Size 0 in ConstraintLayout means match constraints; with all four edges tied to the
        // parent, the video fills the screen.
        videoViewLandLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
        videoViewLandLayoutParams.startToStart = ConstraintSet.PARENT_ID;
        videoViewLandLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
        videoViewLandLayoutParams.topToTop = ConstraintSet.PARENT_ID;
        videoViewLandLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
    }


    /**
     * Device-side record changes (DEVICE_*) show the spinner, update the controls, stop the player
     * and restart it after 500 ms. App-side START_RECORD and STOP_RECORD only update the controls.
     */
    private Observer<EventEnum> mEventObserver = eventEnum -> {
        switch (eventEnum) {
            case DEVICE_START_RECORD:
                Timber.tag(TAG).e("设备开始录制");
                previewLoading();
                showRecordState(true);
                stopPreview();
                delayPreview(500);
                previewIsRecording = true;
                break;
            case DEVICE_STOP_RECORD:
                Timber.tag(TAG).e("设备停止录制");
                previewLoading();
                showRecordState(false);
                stopPreview();
                delayPreview(500);
                previewIsRecording = false;
                break;
            case START_RECORD:
                Timber.tag(TAG).e("开始录制");
                showRecordState(true);
                break;
            case STOP_RECORD:
                Timber.tag(TAG).e("停止录制");
                showRecordState(false);
                break;
            case START_PREVIEW:
                Timber.tag(TAG).e("开启预览");
                startPreview();
                break;
            case DELAY_START_PREVIEW:
                Timber.tag(TAG).e("延时开启预览");
                delayPreview(500);
                break;
            case STOP_PREVIEW:
                Timber.tag(TAG).e("停止预览");
                stopPreview();
                break;
            case CARD_REMOVE:
                // A removed card also ends the recording display.
                ToastUtil.showShortToast(this, R.string.sd_card_removed);
                showRecordState(false);
                break;
            case CARD_ERROR:
                showFormatNotice();
                break;
            default:
                break;
        }
    };

    @Override
    protected void initEvent() {
        // Only in landscape does a tap on the video slide the toolbar in or out; taps in portrait
        // and taps during an animation are ignored.
        mBinding.toolbarBackLand.setOnClickListener(v -> goBack());
        mBinding.liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPortrait) {
                    if(isAnimating) {
                        return;
                    }
                    // The hide animation is chosen when the toolbar is anything but GONE, and the
                    // show animation otherwise.
                    Animation rightBarAnimation = mBinding.toolbarLand.getVisibility() != View.GONE ? AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.topbar_translate_hide) :
                            AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.topbar_translate_show);
                    rightBarAnimation.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            isAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimating = false;
                            // Flips visibility arithmetically: GONE is 8 and VISIBLE is 0, so 8 -
                            // 0 = 8 hides the bar and 8 - 8 = 0 shows it.
                            mBinding.toolbarLand.setVisibility(View.GONE - mBinding.toolbarLand.getVisibility());
                        }
                    });
                    Animation bottomViewAnimation = mBinding.snapshotBtnLand.getVisibility() == View.VISIBLE ? AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.view_alpha_hide) :
                            AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.view_alpha_show);
                    bottomViewAnimation.setFillAfter(true);
                    bottomViewAnimation.setAnimationListener(new SimpleAnimationListener(){
                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mBinding.snapshotBtnLand.setVisibility(View.GONE - mBinding.snapshotBtnLand.getVisibility());
                        }
                    });

                    // Any running toolbar animation is cleared first, so the new one starts from a
                    // clean state.
                    mBinding.toolbarLand.clearAnimation();
                    mBinding.toolbarLand.startAnimation(rightBarAnimation);

                }
            }
        });
    }

    /**
     * Removing the pending start first collapses bursts into one start timed from the last call.
     * For example, calls at 0 ms and 300 ms with a delay of 500 give a single start at 800 ms.
     */
    public void delayPreview(long delay) {
        mHandler.removeMessages(MSG_START_PREVIEW);
        mHandler.sendEmptyMessageDelayed(MSG_START_PREVIEW, delay);
    }

    private void showRecordState(boolean record) {
        // While recording, the indicator shows and the snapshot button is selected, which is what
        // allows snapshots. The label offers "stop", and the album and settings entries are
        // disabled.
        mBinding.ivRecording.setVisibility(record ? View.VISIBLE : View.INVISIBLE);
        mBinding.snapshotBtn.setSelected(record);
        mBinding.txtRecord.setText(record ? R.string.stop_record : R.string.start_record);
        mBinding.txtAlbum.setEnabled(!record);
        mBinding.txtSetting.setEnabled(!record);
        mBinding.recordBtnLand.setSelected(record);
    }

    private void showMicState(boolean open) {
        mBinding.micBtnLand.setSelected(open);
    }

    private void stopPreview() {
        // Stops the player only if it is playing, so repeated calls are harmless.
        if (mBinding.player.isPlaying()) {
            mBinding.player.stopPlay();
        }
    }

    private void startPreview() {
        // Skipped while the activity is not in the foreground; the spinner shown here is hidden by
        // onLoadComplete.
        if (isVisible) {
            mBinding.loadingProgressbar.setVisibility(View.VISIBLE);
            mBinding.player.setOnChangeListener(PreviewActivity.this);
            mBinding.player.startPlay(previewVm.getUrl());
        }
    }

    /**
     * Refuses when CameraUtils.hasSDCard is false. Otherwise it disables the record, album,
     * settings and snapshot controls and asks for the opposite of the current recording state.
     */
    public void switchRecord(View view) {
        if (!CameraUtils.hasSDCard) {
            new SingleBtnDialog(this).setMessage(R.string.sd_card_removed).show();
            return;
        }
        mBinding.txtRecord.setEnabled(false);
        mBinding.snapshotBtn.setSelected(false);
        mBinding.txtSetting.setEnabled(false);
        mBinding.txtAlbum.setEnabled(false);
        mBinding.recordBtnLand.setEnabled(false);
        mBinding.recordBtnPortrait.setEnabled(false);
        previewVm.switchRecord(!CameraFactory.getInstance().isRecording()).observe(this, aBoolean -> {
            Timber.tag(TAG).e("switchRecord==>" + aBoolean);
            if (!aBoolean) {
                // The failure toast reads the state after the attempt. For example, if the camera
                // was not recording and starting failed, isRecording() is still false, so "start
                // record failed" is shown.
                ToastUtil.showShortToast(this, CameraFactory.getInstance().isRecording() ?
                        R.string.stop_record_fail : R.string.start_record_fail);
            }
            // The controls follow the camera's actual state, not the requested one. The record
            // buttons are re-enabled here; album and settings come back through showRecordState.
            showRecordState(CameraFactory.getInstance().isRecording());
            mBinding.txtRecord.setEnabled(true);
            mBinding.recordBtnLand.setEnabled(true);
            mBinding.recordBtnPortrait.setEnabled(true);
        });
    }

    public void switchCamera(View view) {
        // A platform that can't switch returns null; the tap then leaves the preview as it is.
        LiveData<Boolean> switched = previewVm.switchCamera();
        if (switched == null) {
            return;
        }
        // The camera buttons stay disabled and a loading dialog is shown until the switch reports
        // back.
        mBinding.pipBtnLand.setEnabled(false);
        mBinding.pipBtnPortrait.setEnabled(false);
        DialogManager.showLoading(R.string.crop__wait);
        stopPreview();
        switched.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The preview was stopped for the switch and starts again whatever its result.
                startPreview();
                mBinding.pipBtnLand.setEnabled(true);
                mBinding.pipBtnPortrait.setEnabled(true);
                DialogManager.hideDialog();
            }
        });
    }

    public void switchMic(View view) {

    }

    /**
     * Taps repeated within 500 ms are ignored. A snapshot also needs the portrait snapshot button
     * to be selected, which showRecordState sets only while recording.
     */
    public void snapshot(View view) {
        if (AntiShakeUtil.antiShake(view, 500)) {
            return;
        }
        if(!mBinding.snapshotBtn.isSelected()) {
            ToastUtil.showShortToast(PreviewActivity.this, R.string.not_record_mode);
            return;
        }
        if (isPortrait) {
            // In portrait, the button is deselected during the capture and re-selected 300 ms
            // after the result through SNAPSHOT_DELAY.
            mBinding.snapshotBtn.setSelected(false);
        }
        previewVm.takePhoto().observe(this, integer -> {
            if (isPortrait) {
                mHandler.sendEmptyMessageDelayed(SNAPSHOT_DELAY, 300);
            }
            // A result of 0 means success and plays the shutter sound; any code other than 0 and
            // -13 is reported as a failure.
            if (integer == 0) {
                playPictureAudio();
                ToastUtil.showShortToast(this, R.string.take_pic_suc);
            } else if (integer == -13) {
                // the device is not in video mode
                ToastUtil.showShortToast(this, R.string.not_record_mode);
            } else {
                ToastUtil.showShortToast(this, R.string.take_pic_fail);
            }
        });
    }

    public void album(View view) {
        if (AntiShakeUtil.antiShake(view)) {
            return;
        }
        // The file list is blocked while recording and opens with a fade transition.
        if (CameraFactory.getInstance().isRecording()) {
            ToastUtil.showShortToast(this, R.string.stop_record_before);
            return;
        }
        Intent intent = new Intent(this, DeviceFileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.view_alpha_show_long, R.anim.view_alpha_hide_long);
    }

    public void setting(View view) {
        if (AntiShakeUtil.antiShake(view)) {
            return;
        }
        if (CameraFactory.getInstance().isRecording()) {
            ToastUtil.showShortToast(this, R.string.stop_record_before);
            return;
        }
        // When the repository flags its menu items as needed, they are fetched on the IO executor
        // while the settings screen opens, without waiting for the fetch.
        if (NovatekRepository.getInstance().needGetSetMenuItems) {
            ArchTaskExecutor.getIOThreadExecutor().execute(() -> NovatekRepository.getInstance().getSetMenuItems());
        }
        Intent intent = new Intent(this, DeviceSettingActivity.class);
        startActivity(intent);
    }

    public void fullScreen(View view) {
        // Forcing landscape leads to onConfigurationChanged, which applies the landscape layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void goBack() {
        // In landscape, back returns to portrait instead of closing the screen.
        if (!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped whenever the screen is hidden; onRestart shows the spinner again
        // while the view model resumes.
        stopPreview();
        previewVm.onStop();
        Timber.tag(TAG).e("onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mBinding.loadingProgressbar.setVisibility(View.VISIBLE);
        previewVm.onRestart();
        Timber.tag(TAG).e("onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked visible before previewVm.onResume(), so a preview start requested from there is
        // not skipped.
        isVisible = true;
        previewVm.onResume();
        Timber.tag(TAG).e("onResume");
    }
    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next resume, restarts from events or player callbacks do nothing.
        isVisible = false;
        Timber.tag(TAG).e("onPause");
    }
    @Override
    protected void onDestroy() {
        // Drops every pending start, snapshot and disconnect message, so none of them runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        previewVm.deInit();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        try {
            // The player is released on the IO executor rather than on this thread; a failure to
            // submit the task is only printed.
            ArchTaskExecutor.getIOThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    mBinding.player.release();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        DvrModule.getInstance().unRegisterOnAppStatusListener(this);
        super.onDestroy();
    }


    @Override
    public void onLoadComplete() {
        // The player has finished loading the stream, so the spinner goes away and recording can
        // be toggled.
        mBinding.txtRecord.setEnabled(true);
        mBinding.loadingProgressbar.setVisibility(View.GONE);
    }

    private void previewLoading() {
        mBinding.loadingProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String message) {
        // While visible, a player error leads to a restart 500 ms later; when hidden it is
        // ignored.
        if (isVisible) {
            Timber.tag(TAG).e("onError=%s", message);
            stopPreview();
            delayPreview(500);
        }

    }

    @Override
    public void onEnd() {
        // Same restart rule as onError, applied when the stream ends.
        if (isVisible) {
            Timber.tag(TAG).e("onEnd====>");
            stopPreview();
            delayPreview(500);
        }
    }

    @Override
    public void onFront() {
        // Coming back to the foreground cancels a pending disconnect.
        mHandler.removeMessages(DISCONNECT);
    }

    @Override
    public void onBack() {
        // Schedules the disconnect 10 s after going to the background. Returning at, say, 6 s
        // cancels it through onFront.
        if (CameraFactory.PRODUCT == 2) {
            mHandler.sendEmptyMessageDelayed(DISCONNECT, 10000);
        }
    }

    private void showFormatNotice() {
        // OK formats the card; cancel only closes the dialog.
        new NoticeDialog(this).setMessage(R.string.sd_card_format)
                .setPositiveClickListener(getString(R.string.ok), () -> formatSd())
                .setNegativeClickListener(getString(R.string.cancel), null)
                .show();
    }

    private void formatSd() {
        AbstractSettingVM settingVM = CameraFactory.getInstance().getSettingVM(this);
        // The loading dialog stays up until the format result arrives, then a toast reports
        // success or failure.
        DialogManager.showLoading(R.string.processing);
        settingVM.format().observe(this, aBoolean -> {
            DialogManager.hideDialog();
            ToastUtils.showShort(aBoolean ? R.string.format_suc : R.string.format_fail);
        });
    }
}
