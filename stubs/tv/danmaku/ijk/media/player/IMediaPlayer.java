// Stand-in for ijkplayer's IMediaPlayer: a small working replacement written from this app's calls.
package tv.danmaku.ijk.media.player;

/**
 * The player as seen by the listeners of IjkVideoView.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Only three of ijkplayer's many player methods are declared here.
     */
    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
