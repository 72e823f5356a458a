/*
 * Lets the user pick a time range of a local video with two seek bars and writes that range to a
 * new MP4 without re-encoding. initData reads the duration to size both bars, and the bars update
 * the labels and the preview through onProgressChanged. The cut button checks the range and runs
 * the static trim on the disk IO executor. It then opens the result screen, or deletes the failed
 * output, on the main thread. onActivityResult closes this screen once the result screen reports
 * success.
 */
package com.mitetra.wificonnect.dvr.ui.activity.videoedit;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.widget.SeekBar;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.databinding.ActivityVideoEditBinding;
import com.mitetra.wificonnect.dvr.ui.activity.EditResultActivity;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.util.Strings;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Trims a local video: the user picks a start and an end, the part between them is cut into the
 * cut folder, and the clip opens in EditResultActivity. Back from there with RESULT_OK means done.
 */
public class VideoEditActivity extends BaseActivity<ActivityVideoEditBinding> implements SeekBar.OnSeekBarChangeListener {
    /**
     * Request code matched in onActivityResult to recognise the return from the result screen.
     */
    private static final int REQUEST_RESULT = 1;
    /**
     * Set once in initData and read by trim on the IO thread.
     */
    private String filePath;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        // The key must match the one initData reads.
        intent.putExtra("filePath", path);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_video_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        filePath = getIntent().getStringExtra("filePath");
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is in milliseconds. A missing or unparsable value, or a failed
            // setDataSource, leaves 0, so both bars get max 0 and every cut is refused as an empty
            // range.
            duration = value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Release failures are swallowed so they cannot discard the duration already read.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Both bars count milliseconds; the end bar starts at the full length so the initial range
        // is the whole video.
        mBinding.sbStart.setMax(duration);
        mBinding.sbEnd.setMax(duration);
        mBinding.sbEnd.setProgress(duration);
        showRange();
        mBinding.videoView.setVideoPath(filePath);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBinding.sbStart.setOnSeekBarChangeListener(this);
        mBinding.sbEnd.setOnSeekBarChangeListener(this);
        mBinding.btnCut.setOnClickListener(v -> cut());
    }

    private void showRange() {
        mBinding.txtStart.setText(Strings.millisToString(mBinding.sbStart.getProgress()));
        mBinding.txtEnd.setText(Strings.millisToString(mBinding.sbEnd.getProgress()));
    }

    private void cut() {
        // The bars are in milliseconds and trim takes microseconds, so each value is multiplied by
        // 1000: 12,500 ms becomes 12,500,000 µs.
        long start = mBinding.sbStart.getProgress();
        long end = mBinding.sbEnd.getProgress();
        // An equal or reversed range stops here, before any folder or file is created.
        if (end <= start) {
            ToastUtil.showShortToast(this, R.string.crop_range_error);
            return;
        }
        // The result is ignored; if the folder is still missing, the MediaMuxer constructor throws
        // and trim returns false.
        new File(DvrModule.getCutPath()).mkdirs();
        // The current time in milliseconds in the name gives each cut its own file.
        String out = DvrModule.getCutPath() + File.separator + "CUT_" + System.currentTimeMillis() + ".mp4";
        DialogManager.showLoading(R.string.crop__wait);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            boolean success = trim(filePath, out, start * 1000, end * 1000);
            // This runs back on the main thread because the dialog, the toast and the activity
            // start need it. A failed trim may have left a partial file, so that file is deleted.
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                DialogManager.hideDialog();
                if (success) {
                    EditResultActivity.start(this, out, REQUEST_RESULT);
                } else {
                    new File(out).delete();
                    ToastUtil.showShortToast(this, R.string.crop_failed);
                }
            });
        });
    }

    /**
     * Copies the samples of every track from the key frame at or before startUs up to endUs into a
     * new MP4, without re-encoding.
     */
    static boolean trim(String src, String dst, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track index; every track is selected,
            // so all tracks are copied.
            int[] tracks = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE any track declares, so
            // the buffer is never smaller than a declared maximum sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // With no tracks there is nothing to write, so the muxer is released unstarted and
            // false is returned.
            if (trackCount == 0) {
                return false;
            }
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Without re-encoding the clip must open on a key frame: the last one at or before start.
            long firstUs = extractor.getSampleTime();
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // readSampleData returns -1 at the end of the stream; the loop also stops at the
                // first sample later than endUs.
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (info.size < 0 || time > endUs) {
                    break;
                }
                // Samples earlier than the key frame, which can come from the other tracks, are
                // skipped.
                if (time >= firstUs) {
                    info.offset = 0;
                    info.presentationTimeUs = time - firstUs;
                    // Sample flags are copied so key-frame markers carry over into the output.
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                }
                extractor.advance();
            }
            // stop finalizes the MP4; any exception before this point returns false instead.
            muxer.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showRange();
        if (fromUser) {
            // Only drags seek the preview, to the bar's value in milliseconds; the programmatic
            // setProgress in initData only refreshes the labels.
            mBinding.videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps the editor open for another cut.
        if (requestCode == REQUEST_RESULT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the preview player when the screen is destroyed.
        mBinding.videoView.stopPlayback();
    }
}
