// Stand-in for ijkplayer's ITrackInfo: a small working replacement written from this app's calls.
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaFormat;

/**
 * One track of the media being played.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;

    /**
     * Below, getFormat gives Android's MediaFormat; ijkplayer's gives its own IMediaFormat.
     */
    int getTrackType();

    /** The track's format (keys such as "width"), or null when unknown. */
    MediaFormat getFormat();
}
