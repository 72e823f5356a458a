/*
 * Player screen for an edited video file passed in by path. A VideoView plays the file, and a
 * main-thread Handler updates a seek bar and time labels while playback runs. changePlayState
 * starts or stops that update loop, and play, pause, completion and lifecycle callbacks all pass
 * through it. On back it returns RESULT_OK to the screen that started it.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.utils.FileUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.databinding.ActivityEditResultBinding;
import com.mitetra.wificonnect.dvr.util.ShareUtil;
import com.mitetra.wificonnect.dvr.util.Strings;

import java.io.File;

public class EditResultActivity extends BaseActivity<ActivityEditResultBinding> implements SeekBar.OnSeekBarChangeListener {
    /**
     * Launches this screen for a result with the path under the "filePath" extra, which initData
     * reads back.
     */
    public static void start(Activity activity, String file, int requestCode) {
        Intent intent = new Intent(activity, EditResultActivity.class);
        intent.putExtra("filePath", file);
        activity.startActivityForResult(intent, requestCode);
    }

    String filePath;

    private static final int SHOW_PROGRESS = 1;

    /**
     * Progress loop: each SHOW_PROGRESS updates the UI and is re-sent only while playing. The
     * delay lines up with the next whole second, for example position 2,300 ms gives a delay of
     * 700 ms.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SHOW_PROGRESS:
                    int currentPosition = setProgress();
                    if (mBinding.videoView.isPlaying()) {
                        int delayMillis = 1000 - currentPosition % 1000;
                        sendEmptyMessageDelayed(SHOW_PROGRESS, delayMillis);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_edit_result;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        filePath = getIntent().getStringExtra("filePath");
        initPlay();
        showFile();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBinding.sbVideo.setOnSeekBarChangeListener(this);
    }

    private void initPlay() {
        mBinding.videoView.setKeepScreenOn(true);
        // Duration is only known once prepared, so the total time and the progress loop start here
        // rather than in showFile.
        mBinding.videoView.setOnPreparedListener(mp -> {
            showTime(0, mp.getDuration());
            changePlayState(true);
        });

        mBinding.videoView.setOnCompletionListener(mp -> {
            changePlayState(false);
            setProgress();
        });
    }

    private void showFile() {
        mBinding.videoView.setVideoPath(filePath);
        mBinding.videoView.start();
    }

    private void showTime(long currentTime, long totalTime) {
        // A non-positive total means the duration is not known yet, so the labels are left
        // unchanged.
        if (totalTime <= 0) {
            return;
        }
        if (currentTime > totalTime) {
            currentTime = totalTime;
        }
        mBinding.txtCurrent.setText(Strings.millisToString(currentTime));
        mBinding.txtTotal.setText(Strings.millisToString(totalTime));
        mBinding.txtTotal.setText(Strings.millisToString(totalTime));
    }

    private void changePlayState(boolean isPlaying) {
        // Pending messages are removed first, so repeated play calls never run two update loops at
        // once.
        handler.removeMessages(SHOW_PROGRESS);
        mBinding.btnPlaypause.setBackgroundResource(isPlaying ?
                R.drawable.bg_btn_pause : R.drawable.bg_btn_play);
        if (isPlaying) {
            handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
        }
    }

    /**
     * Returns the position in ms and sets the seek bar in thousandths of the duration, for example
     * 30,000 of 60,000 ms gives 500. Positions within 1 s of the end snap to the end so the bar
     * reaches its final value.
     */
    private int setProgress() {
        int currentPosition = mBinding.videoView.getCurrentPosition();
        int duration = mBinding.videoView.getDuration();
        if (Math.abs(duration - currentPosition) < 1000) {
            currentPosition = duration;
        }

        int progress = currentPosition * 1000 / duration;
        mBinding.sbVideo.setProgress(progress);
        showTime(currentPosition, duration);
        return currentPosition;
    }

    public void shareCrop(View view) {
        gotoEdit();
    }

    public void share(View view) {
        ShareUtil.shareVideo(this, filePath);
    }

    /**
     * Passes the file to FileUtils.scanFile and shows the sync toast on the main thread when its
     * callback returns.
     */
    public void syncPhone(View view) {
        FileUtils.scanFile(this, new File(filePath),
                uri -> ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                    ToastUtil.showShortToast(EditResultActivity.this, R.string.sync_album);
                }));
    }

    public void playPause(View view) {
        if (mBinding.videoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Just closes this screen, handing control back to the caller.
     */
    private void gotoEdit() {
        finish();
    }

    private void pause() {
        mBinding.videoView.pause();
        changePlayState(false);
    }

    private void play() {
        mBinding.videoView.start();
        changePlayState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        play();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Maps the bar value back to ms with the integer step duration / 1000. For a 60,500 ms video
     * the step is 60, so a value of 500 seeks to 30,000 ms. The loop then restarts after 500 ms.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        int offset = mBinding.videoView.getDuration() / 1000;
        mBinding.videoView.seekTo(progress * offset);
        handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
    }

    @Override
    protected void onDestroy() {
        // Pending progress messages are dropped before playback stops, so the handler does not
        // touch the view after this.
        handler.removeCallbacksAndMessages(null);
        mBinding.videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    protected void goBack() {
        // The result is set before the base goBack so it reaches the caller.
        setResult(Activity.RESULT_OK);
        super.goBack();
    }
}
