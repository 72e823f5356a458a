/*
 * Plays one recorded video, either a local file or a remote HTTP one, in an ijk-based video view,
 * and keeps two seek bars and their time labels (portrait and landscape) in step with playback.
 * initData reads the FileDomain and flags from the Intent extras written by start, decides whether
 * the file is local or remote, wires the player listeners and starts playback. While the video
 * plays, a main-thread Handler polls the position through setProgress and reschedules itself to
 * land near each whole second; changePlayState starts and stops that loop. Orientation changes
 * swap the portrait and landscape control sets, and in landscape a tap on the video slides the
 * landscape bars in or out.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.utils.FileUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.data.FileManager;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.databinding.ActivityVideoBinding;
import com.mitetra.wificonnect.dvr.ui.activity.videoedit.VideoEditActivity;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;
import com.mitetra.wificonnect.dvr.ui.view.listener.SimpleAnimationListener;
import com.mitetra.wificonnect.dvr.util.ShareUtil;
import com.mitetra.wificonnect.dvr.util.Strings;

import java.io.File;
import java.util.Locale;

import timber.log.Timber;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class VideoActivity extends BaseActivity<ActivityVideoBinding>
        implements SeekBar.OnSeekBarChangeListener {
    private static final int SHOW_PROGRESS = 1;
    private static final String TAG = "VideoActivity";

    public static int MSTAR = 10;
    public static int NOVAKE = 11;

    int type = 0; //0 local file, 1 remote (http) file

    /**
     * When true, the crop button shows a share icon and shareCrop shares the file instead of
     * opening the editor.
     */
    private boolean canShare;

    /**
     * Starts true and changes only in onConfigurationChanged; the tap-to-toggle bars and the
     * centre play button act only when it is false.
     */
    private boolean isPortrait = true;

    private FileDomain fileDomain;

    public boolean isMstar = false;

    /**
     * Always true for local files; for remote files it is true when FileManager reports a
     * downloaded copy, which getFilePath then plays instead of the URL.
     */
    private boolean downloaded;

    private int mWhereFrom = 1;

    /**
     * Kept as fields so onConfigurationChanged can detach their listeners and cancel them
     * mid-slide.
     */
    private Animation toolbarAnimation;
    private Animation bottombarAnimation;

    private void initLayoutParams() {

    }

    /**
     * The extra keys must match the ones initData reads; fileDomain travels as a Parcelable and is
     * read back with getParcelableExtra.
     */
    public static void start(Context context, FileDomain fileDomain, boolean canShare, int whereFrom) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("fileDomain", fileDomain);
        intent.putExtra("canShare", canShare);
        intent.putExtra("whereFrom", whereFrom);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        fileDomain = intent.getParcelableExtra("fileDomain");
        canShare = intent.getBooleanExtra("canShare", false);
        mWhereFrom = intent.getIntExtra("whereFrom", 1);

        if (canShare) {
            mBinding.btnCropVideo.setImageResource(R.drawable.bg_btn_share_video);
        } else {
            mBinding.btnCropVideo.setImageResource(R.drawable.bg_btn_crop_video);
        }

        initLayoutParams();

        // A download path containing "http" anywhere marks the file as remote (type 1); otherwise
        // it stays local (type 0).
        if (fileDomain.getDownloadPath().contains("http")) {
            type = 1;
        }

        // Drops the last three characters of the stored time for display; a time shorter than
        // three characters throws StringIndexOutOfBoundsException.
        mBinding.txtEventTime.setText(fileDomain.time.substring(0, fileDomain.time.length() - 3));
        mBinding.txtSize.setText(Strings.readableFileSize(fileDomain.size));
        mBinding.tvTitle.setText(type == 0 ? R.string.video : R.string.video_playback);
        if (type == 0) {
            downloaded = true;
            mBinding.btnCropVideo.setImageResource(canShare ? R.drawable.bg_btn_share_video : R.drawable.bg_btn_crop_video);
            // This resolution comes from the stored metadata and is replaced by the decoded size
            // once onPrepared fires.
            mBinding.txtResolution.setText(String.format(Locale.ENGLISH, "%d*%d", fileDomain.width, fileDomain.height));
            mBinding.btnCropVideo.setVisibility(View.VISIBLE);
            mBinding.barRightBtn.setVisibility(View.VISIBLE);
        } else {
            downloaded = FileManager.checkDownload(fileDomain.name);
            mBinding.btnCropVideo.setVisibility(View.GONE);
            mBinding.btnSync.setVisibility(View.GONE);
        }
        // Listeners are registered before showFile starts playback, and showFile relies on type
        // and downloaded being set above because getFilePath reads both.
        initPlayer();
        showFile();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBinding.videoFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.e("onclick videoFrameLayout");
                // Taps do nothing in portrait.
                if (!isPortrait) {
                    // Picks the hide animation if the bar is currently visible, otherwise the show
                    // animation.
                    toolbarAnimation = AnimationUtils.loadAnimation(VideoActivity.this,
                            mBinding.titleBarLand.getVisibility() == View.VISIBLE ? R.anim.topbar_translate_hide : R.anim.topbar_translate_show);
                    toolbarAnimation.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // toggles between VISIBLE and GONE
                            mBinding.titleBarLand.setVisibility(View.GONE - mBinding.titleBarLand.getVisibility());
                        }
                    });
                    bottombarAnimation = AnimationUtils.loadAnimation(VideoActivity.this,
                            mBinding.llControlLand.getVisibility() == View.VISIBLE ? R.anim.bottombar_translate_hide : R.anim.bottombar_translate_show);
                    bottombarAnimation.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Same arithmetic as the title bar: GONE is 8 and VISIBLE is 0, so 8 -
                            // 0 gives GONE and 8 - 8 gives VISIBLE.
                            mBinding.llControlLand.setVisibility(View.GONE - mBinding.llControlLand.getVisibility());
                        }
                    });

                    // Visibility changes only in onAnimationEnd, so a bar that is hiding stays
                    // drawn while it slides out.
                    mBinding.titleBarLand.startAnimation(toolbarAnimation);
                    mBinding.llControlLand.startAnimation(bottombarAnimation);
                }
            }
        });


        // Both bars share this listener, so one onStopTrackingTouch serves portrait and landscape.
        mBinding.sbVideo.setOnSeekBarChangeListener(this);

        mBinding.sbVideoLand.setOnSeekBarChangeListener(this);

        mBinding.toolbarBackLand.setOnClickListener(v -> goBack());
    }

    private void showFile() {
        mBinding.videoView.setVideoPath(getFilePath(fileDomain));
        // The spinner stays up until the info listener sees buffering end or info code 6.
        mBinding.layoutProgress.setVisibility(View.VISIBLE);
        mBinding.videoView.start();
    }

    /**
     * Local files play from fpath; remote files play from the downloaded copy when one exists, and
     * otherwise from the download URL.
     */
    private String getFilePath(FileDomain fileDomain) {
        String filePath = fileDomain.getFpath();
        if (type == 1) {
            if (downloaded) {
                filePath = FileManager.getDownloadPath(fileDomain.name);
            } else {
                filePath = fileDomain.getDownloadPath();
            }
        }
        Timber.tag(TAG).e("getFilePath::" + fileDomain + ",filepath::" + filePath);
        return filePath;
    }

    private void initPlayer() {
        mBinding.videoView.setAspectRatio(2);
        mBinding.videoView.setKeepScreenOn(true);
        // Once prepared, the resolution label shows the decoded size, the labels read 0 of the
        // duration, and changePlayState(true) starts the progress loop.
        mBinding.videoView.setOnPreparedListener(mp -> {
            mBinding.txtResolution.setText(
                    String.format(Locale.ENGLISH, "%d*%d",
                            mp.getVideoWidth(), mp.getVideoHeight()));
            showTime(0, mp.getDuration());
            changePlayState(true);
        });
        // On completion the loop stops and the bars are drawn one last time; setProgress snaps a
        // position within a second of the end to the full duration.
        mBinding.videoView.setOnCompletionListener(iMediaPlayer -> {
            changePlayState(false);
            setProgress();
        });
        // Any other info code leaves the spinner unchanged.
        mBinding.videoView.setOnInfoListener((mp, arg1, arg2) -> {
            switch (arg1) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mBinding.layoutProgress.setVisibility(View.GONE);
                    break;
                case 6: {
                    mBinding.layoutProgress.setVisibility(View.GONE);
                    break;
                }
            }
            return false;
        });
        // Logs both error codes, shows a dialog and returns true; pressing OK resets the play
        // button and redraws the bars at the current position.
        mBinding.videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                Timber.tag(TAG).e("onError framework_err::" + framework_err + ", impl_err::" + impl_err);
                int errorMessage = R.string.video_damaged;
                if (errorMessage != 0) {
                    new SingleBtnDialog(VideoActivity.this)
                            .setMessage(errorMessage)
                            .setPositiveClickListener(VideoActivity.this.getString(R.string.ok), () -> {
                                changePlayState(false);
                                setProgress();
                            })
                            .show();
                }
                return true;
            }
        });
    }

    /**
     * Chooses the video track with the smallest width and selects it unless it is already
     * selected. For example, widths 1920 at index 0 and 640 at index 1 select index 1. With fewer
     * than two tracks it returns without changing anything.
     */
    private void selectMinTrack() {
        ITrackInfo[] trackInfos = mBinding.videoView.getTrackInfo();

        int curMinWidth = Integer.MAX_VALUE;
        int targetIndex = Integer.MAX_VALUE;

        if (trackInfos.length < 2) {
            return;
        }

        for (int index = 0; index < trackInfos.length; index++) {
            if (trackInfos[index].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                int width = trackInfos[index].getFormat().getInteger("width");
                if (width < curMinWidth) {
                    curMinWidth = width;
                    targetIndex = index;
                }
            }
        }

        if (mBinding.videoView.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) != targetIndex) {
            mBinding.videoView.selectTrack(targetIndex);
        }
    }

    /**
     * Redraws both bars and the time labels, and returns the position in milliseconds so the
     * handler can time its next tick.
     */
    private int setProgress() {
        int progress = mBinding.videoView.getCurrentPosition();
        int total = mBinding.videoView.getDuration();

        // A position within a second of the end counts as the end, so 89500 of 90000 shows the bar
        // full at 1000.
        if (Math.abs(total - progress) < 1000) {
            progress = total;
        }
        // Both seek bars use a 0..1000 scale. For example, 45000 ms of 90000 ms gives 500. With no
        // known duration the bars stay at 0.
        int value = total > 0 ? (int) (progress * 1000L / total) : 0;

        mBinding.sbVideo.setProgress(value);
        mBinding.sbVideoLand.setProgress(value);

        showTime(progress, total);
        return progress;
    }

    /**
     * Removes any pending tick first, so repeated calls never run two polling loops at once.
     */
    private void changePlayState(boolean isPlaying) {
        handler.removeMessages(SHOW_PROGRESS);
        mBinding.btnPlaypause.setBackgroundResource(isPlaying ? R.drawable.bg_btn_pause : R.drawable.bg_btn_play);
        mBinding.ivPlayPauseCs.setBackgroundResource(isPlaying ? R.drawable.bg_btn_pause_cs : R.drawable.bg_btn_play_cs);
        if (!isPortrait) {
            mBinding.btnCenter.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        // The first tick comes 500 ms later; after that the handler keeps itself running only
        // while the view reports playing.
        if (isPlaying)
            handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
    }

    /**
     * Does nothing while the duration is unknown (zero or negative), and clamps a position past
     * the end to the duration.
     */
    private void showTime(long progress, long total) {
        if (total <= 0) return;
        if (progress > total) progress = total;
        mBinding.txtCurrent.setText(Strings.millisToString(progress));
        mBinding.txtCurrentLand.setText(Strings.millisToString(progress));
        mBinding.txtTotal.setText(Strings.millisToString(total));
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

    /**
     * onRestart runs only after onStop, so a screen that was paused but never stopped does not
     * resume here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        play();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so its ticks
     * run on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_PROGRESS:
                    int pos = VideoActivity.this.setProgress();
                    if (mBinding.videoView.isPlaying()) {
                        // 设置一个秒数循环
                        Message newMsg = obtainMessage(SHOW_PROGRESS);
                        // Waits until the next whole second; for example, pos 45300 gives a delay
                        // of 700 ms, so the next tick lands near 46000.
                        sendMessageDelayed(newMsg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * Shows a loader, scans fpath on the IO executor, and posts back to the main thread to hide
     * the loader and show a toast once the scan callback fires. The catch only covers errors
     * raised while showing the loader or submitting the task.
     */
    public void syncPhone(View view) {
        try {
            DialogManager.showLoading(R.string.crop__wait);
            ArchTaskExecutor.getIOThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils.scanFile(VideoActivity.this, new File(fileDomain.fpath), success -> {
                        Timber.e("sync file " + success);
                        ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                            DialogManager.hideDialog();
                            ToastUtil.showShortToast(VideoActivity.this, R.string.sync_album);
                        });
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DialogManager.hideDialog();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeking happens only when the finger lifts, not on each progress change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        int duration = mBinding.videoView.getDuration();

        // Maps the 0..1000 bar value back to milliseconds. For example, with a duration of 90500,
        // 500 seeks to 45250.
        mBinding.videoView.seekTo((int) ((long) progress * duration / 1000));
        // If playback is paused, this single tick updates the bars once and then stops, because
        // the handler re-posts only while playing.
        handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
    }

    public void share(View view) {
        // Goes through getFilePath, so a remote file is shared from its downloaded copy or its
        // URL, whereas shareCrop always uses fpath.
        ShareUtil.shareVideo(this, getFilePath(fileDomain));
    }

    public void playPause(View view) {
        if (mBinding.videoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void shareCrop(View view) {
        if (canShare) {
            ShareUtil.shareVideo(this, fileDomain.fpath);
        } else {
            gotoEdit();
        }
    }

    private void gotoEdit() {
        // Finishing right after starting the editor removes this screen from the back stack.
        VideoEditActivity.start(this, fileDomain.fpath);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Listeners are detached before cancel so an onAnimationEnd fired by the cancel cannot
        // flip the visibilities set below.
        if (toolbarAnimation != null) {
            toolbarAnimation.setAnimationListener(null);
            toolbarAnimation.cancel();
        }
        if (bottombarAnimation != null) {
            bottombarAnimation.setAnimationListener(null);
            bottombarAnimation.cancel();
        }
        // Any orientation other than landscape, including undefined, is treated as portrait.
        isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        mBinding.layoutVideoTop.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        mBinding.layoutVideoBottom.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        mBinding.rlyPlay.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        mBinding.titleBar.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        mBinding.rlInfoBar.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        mBinding.buttonBarstatus.setVisibility(isPortrait ? View.VISIBLE : View.GONE);

        mBinding.buttonBarstatusLand.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        mBinding.llControlLand.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        mBinding.titleBarLand.setVisibility(isPortrait ? View.GONE : View.VISIBLE);

        // The centre button appears only in landscape, and only while playback is stopped.
        if (!isPortrait) {
            mBinding.btnCenter.setVisibility(mBinding.videoView.isPlaying() ? View.GONE : View.VISIBLE);
        } else {
            mBinding.btnCenter.setVisibility(View.GONE);
        }
        // Portrait clears the fullscreen and no-limits flags, and landscape sets fullscreen again.
        if (isPortrait) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attributes);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are dropped first so that no tick calls into the video view after it is
        // released.
        handler.removeCallbacksAndMessages(null);
        mBinding.videoView.stopPlayback();
        mBinding.videoView.release(true);
        mBinding.videoView.stopBackgroundPlay();
        super.onDestroy();
    }
}
