/*
 * Holds final references to the 28 views of the video player screen, the largest binding here:
 * title and control bars, SeekBars, time and detail TextViews, a ProgressBar, a FrameLayout and
 * the IjkVideoView itself. Several views come in pairs whose second member ends in Land, such as
 * sbVideo and sbVideoLand or txtCurrent and txtCurrentLand. Each member of a pair is a separate
 * view, so updating one leaves the other unchanged. The protected constructor stores each view
 * once after the base class is set up, and nothing here binds values.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * Binding for the video player screen: portrait bars, landscape overlay bars and the player.
 */
public abstract class ActivityVideoBinding extends ViewDataBinding {
    @NonNull
    public final ImageView barRightBtn;

    @NonNull
    public final ImageView btnCenter;

    @NonNull
    public final ImageView btnCropVideo;

    @NonNull
    public final ImageView btnPlaypause;

    @NonNull
    public final ImageView btnSync;

    @NonNull
    public final LinearLayout buttonBarstatus;

    /**
     * Unlike buttonBarstatus, which is a LinearLayout, this counterpart is typed as a plain View,
     * so only View methods apply without a cast.
     */
    @NonNull
    public final View buttonBarstatusLand;

    /**
     * A second play/pause image besides btnPlaypause; setting one does not change the other.
     */
    @NonNull
    public final ImageView ivPlayPauseCs;

    /**
     * Typed as ProgressBar, so its progress and visibility can be set directly.
     */
    @NonNull
    public final ProgressBar layoutProgress;

    /**
     * Both the top and bottom layouts are typed only as View.
     */
    @NonNull
    public final View layoutVideoBottom;

    @NonNull
    public final View layoutVideoTop;

    @NonNull
    public final LinearLayout llControlLand;

    @NonNull
    public final LinearLayout rlInfoBar;

    @NonNull
    public final LinearLayout rlyPlay;

    @NonNull
    public final SeekBar sbVideo;

    /**
     * A second SeekBar next to sbVideo; if both should agree, a position written to one must also
     * be written to the other.
     */
    @NonNull
    public final SeekBar sbVideoLand;

    @NonNull
    public final RelativeLayout titleBar;

    @NonNull
    public final RelativeLayout titleBarLand;

    @NonNull
    public final ImageView toolbarBackLand;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView txtCurrent;

    @NonNull
    public final TextView txtCurrentLand;

    @NonNull
    public final TextView txtEventTime;

    @NonNull
    public final TextView txtResolution;

    @NonNull
    public final TextView txtSize;

    @NonNull
    public final TextView txtTotal;

    @NonNull
    public final FrameLayout videoFrameLayout;

    @NonNull
    public final IjkVideoView videoView;

    /**
     * Twenty-eight views in field-name order; there are seven ImageViews and seven TextViews among
     * them, so a swapped pair of the same type compiles and binds the wrong widget.
     */
    protected ActivityVideoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView barRightBtn
        , ImageView btnCenter
        , ImageView btnCropVideo
        , ImageView btnPlaypause
        , ImageView btnSync
        , LinearLayout buttonBarstatus
        , View buttonBarstatusLand
        , ImageView ivPlayPauseCs
        , ProgressBar layoutProgress
        , View layoutVideoBottom
        , View layoutVideoTop
        , LinearLayout llControlLand
        , LinearLayout rlInfoBar
        , LinearLayout rlyPlay
        , SeekBar sbVideo
        , SeekBar sbVideoLand
        , RelativeLayout titleBar
        , RelativeLayout titleBarLand
        , ImageView toolbarBackLand
        , TextView tvTitle
        , TextView txtCurrent
        , TextView txtCurrentLand
        , TextView txtEventTime
        , TextView txtResolution
        , TextView txtSize
        , TextView txtTotal
        , FrameLayout videoFrameLayout
        , IjkVideoView videoView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barRightBtn = barRightBtn;
        this.btnCenter = btnCenter;
        this.btnCropVideo = btnCropVideo;
        this.btnPlaypause = btnPlaypause;
        this.btnSync = btnSync;
        this.buttonBarstatus = buttonBarstatus;
        this.buttonBarstatusLand = buttonBarstatusLand;
        this.ivPlayPauseCs = ivPlayPauseCs;
        this.layoutProgress = layoutProgress;
        this.layoutVideoBottom = layoutVideoBottom;
        this.layoutVideoTop = layoutVideoTop;
        this.llControlLand = llControlLand;
        this.rlInfoBar = rlInfoBar;
        this.rlyPlay = rlyPlay;
        this.sbVideo = sbVideo;
        this.sbVideoLand = sbVideoLand;
        this.titleBar = titleBar;
        this.titleBarLand = titleBarLand;
        this.toolbarBackLand = toolbarBackLand;
        this.tvTitle = tvTitle;
        this.txtCurrent = txtCurrent;
        this.txtCurrentLand = txtCurrentLand;
        this.txtEventTime = txtEventTime;
        this.txtResolution = txtResolution;
        this.txtSize = txtSize;
        this.txtTotal = txtTotal;
        this.videoFrameLayout = videoFrameLayout;
        this.videoView = videoView;
    }
}
