/*
 * Resolves the video player layout into its binding. sViewsWithIds assigns 28 ids to slots 1 to
 * 28, and the public constructor has mapBindings fill a 29-slot array whose slot 0 is the root.
 * Here the root is a RelativeLayout rather than the LinearLayout of the other bindings shown. The
 * private constructor casts each slot and passes it up in field-name order. After construction the
 * only state is mDirtyFlags: invalidateAll sets it to 1 and requests a rebind, executeBindings
 * clears it since the layout binds no expressions, and hasPendingBindings reports whether it is
 * nonzero.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public class ActivityVideoBindingImpl extends ActivityVideoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so mapped views start at 1.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots run from title_bar at 1 to button_barstatus_land at 28; the constructor reorders
        // them, so title_bar at slot 1 becomes the seventeenth argument, titleBar.
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.bar_right_btn, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.layout_video_top, 4);
        sViewsWithIds.put(R.id.video_frame_layout, 5);
        sViewsWithIds.put(R.id.video_view, 6);
        sViewsWithIds.put(R.id.layout_progress, 7);
        sViewsWithIds.put(R.id.btn_center, 8);
        sViewsWithIds.put(R.id.title_bar_land, 9);
        sViewsWithIds.put(R.id.toolbar_back_land, 10);
        sViewsWithIds.put(R.id.ll_control_land, 11);
        sViewsWithIds.put(R.id.iv_play_pause_cs, 12);
        sViewsWithIds.put(R.id.txt_current_land, 13);
        sViewsWithIds.put(R.id.sb_video_land, 14);
        sViewsWithIds.put(R.id.layout_video_bottom, 15);
        sViewsWithIds.put(R.id.rly_play, 16);
        sViewsWithIds.put(R.id.btn_playpause, 17);
        sViewsWithIds.put(R.id.txt_current, 18);
        sViewsWithIds.put(R.id.sb_video, 19);
        sViewsWithIds.put(R.id.txt_total, 20);
        sViewsWithIds.put(R.id.rl_info_bar, 21);
        sViewsWithIds.put(R.id.txt_event_time, 22);
        sViewsWithIds.put(R.id.txt_size, 23);
        sViewsWithIds.put(R.id.txt_resolution, 24);
        sViewsWithIds.put(R.id.button_barstatus, 25);
        sViewsWithIds.put(R.id.btn_crop_video, 26);
        sViewsWithIds.put(R.id.btn_sync, 27);
        sViewsWithIds.put(R.id.button_barstatus_land, 28);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 slots: the root at 0 plus 28 mapped ids; button_barstatus_land at 28 is the highest
        // index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ActivityVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 4, 15 and 28 are cast only to View and accept any widget; every other slot throws
        // ClassCastException if the layout holds a different class there.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.LinearLayout) bindings[25]
            , (android.view.View) bindings[28]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ProgressBar) bindings[7]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[4]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.SeekBar) bindings[19]
            , (android.widget.SeekBar) bindings[14]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[20]
            , (android.widget.FrameLayout) bindings[5]
            , (tv.danmaku.ijk.media.player.widget.IjkVideoView) bindings[6]
            );
        // The root is a RelativeLayout here, so this cast fails if the layout's outer element
        // changes type.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Last step, so the requested rebind sees every field set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A flag of 1 from invalidateAll and the initial all-ones value both read as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared; the value is dropped and true is returned for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero observed fields were registered, so no change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The layout has no expressions, so binding only clears the dirty state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
