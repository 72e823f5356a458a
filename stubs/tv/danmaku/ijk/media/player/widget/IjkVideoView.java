// Stand-in for ijkplayer's IjkVideoView: a small video view written from this app's calls, playing through android.media.MediaPlayer.
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Plays one file or URL on a SurfaceView. Calls made before the player is prepared (start, seekTo)
 * take effect once it is.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final int AR_ASPECT_FIT_PARENT = 0;
    private static final int AR_ASPECT_WRAP_CONTENT = 2;

    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private SurfaceHolder surfaceHolder;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    /** What the listeners receive as their player. */
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
        @Override
        public int getVideoWidth() {
            return prepared ? player.getVideoWidth() : 0;
        }

        @Override
        public int getVideoHeight() {
            return prepared ? player.getVideoHeight() : 0;
        }

        @Override
        public long getDuration() {
            return IjkVideoView.this.getDuration();
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        release(false);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
            }
            if (seekWhenPrepared != 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            if (startWhenPrepared) {
                mp.start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> requestLayout());
        player.setOnCompletionListener(mp -> {
            startWhenPrepared = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mediaPlayer);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mediaPlayer, what, extra));
        player.setOnErrorListener((mp, what, extra) -> {
            reportError(what, extra);
            return true;
        });
        try {
            player.setDataSource(path);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void reportError(int what, int extra) {
        startWhenPrepared = false;
        if (onErrorListener != null) {
            // The listener's answer is dropped in this stub, whereas ijkplayer's own view shows an
            // error dialog when its error listener returns false.
            onErrorListener.onError(mediaPlayer, what, extra);
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Duration in ms, or -1 while not prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        if (prepared) {
            player.stop();
        }
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    /** Playback never continues in the background here, so there is nothing to stop. */
    public void stopBackgroundPlay() {
    }

    /** 0 fits the video inside the view, 2 also never enlarges it; other values fill the view. */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public ITrackInfo[] getTrackInfo() {
        if (player == null) {
            return new ITrackInfo[0];
        }
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        ITrackInfo[] result = new ITrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            MediaPlayer.TrackInfo track = tracks[i];
            result[i] = new ITrackInfo() {
                @Override
                public int getTrackType() {
                    return track.getTrackType();
                }

                @Override
                public MediaFormat getFormat() {
                    return track.getFormat();
                }
            };
        }
        return result;
    }

    public int getSelectedTrack(int trackType) {
        return player != null ? player.getSelectedTrack(trackType) : -1;
    }

    public void selectTrack(int index) {
        if (player != null) {
            player.selectTrack(index);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Only modes 0 and 2 keep the video's shape in this stub. ijkplayer's view also has fixed
        // 16:9 and 4:3 fit modes, which here fall through to the view's full default size like any
        // other value.
        if (videoWidth > 0 && videoHeight > 0
                && (aspectRatio == AR_ASPECT_FIT_PARENT || aspectRatio == AR_ASPECT_WRAP_CONTENT)) {
            if (aspectRatio == AR_ASPECT_WRAP_CONTENT) {
                width = Math.min(width, videoWidth);
                height = Math.min(height, videoHeight);
            }
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
