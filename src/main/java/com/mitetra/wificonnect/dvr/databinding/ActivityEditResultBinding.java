/*
 * Holds final references to the five views of the edited-video screen: an IjkVideoView player, a
 * play/pause ImageView, a SeekBar and two time TextViews. The protected constructor stores each
 * one once after the base class is set up, and no data is bound to them here.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * Binding for the edited-video screen: the player, play/pause, seek bar and times.
 */
public abstract class ActivityEditResultBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnPlaypause;

    @NonNull
    public final SeekBar sbVideo;

    @NonNull
    public final TextView txtCurrent;

    @NonNull
    public final TextView txtTotal;

    /**
     * Typed as the player widget itself, so callers reach its playback methods directly.
     */
    @NonNull
    public final IjkVideoView videoView;

    protected ActivityEditResultBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView btnPlaypause
        , SeekBar sbVideo
        , TextView txtCurrent
        , TextView txtTotal
        , IjkVideoView videoView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnPlaypause = btnPlaypause;
        this.sbVideo = sbVideo;
        this.txtCurrent = txtCurrent;
        this.txtTotal = txtTotal;
        this.videoView = videoView;
    }
}
