/*
 * Resolves the settings layout into the base class fields in one pass and keeps a minimal rebind
 * state. The static sViewsWithIds assigns each view id a slot. The public constructor has
 * mapBindings fill a 19-slot array from the root, and the private constructor casts each slot into
 * its field. With no variables or expressions, mDirtyFlags is the only state: invalidateAll sets
 * it to 1 and requests a rebind, executeBindings resets it to 0, and hasPendingBindings reports
 * whether it is nonzero.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public class ActivityDeviceSettingBindingImpl extends ActivityDeviceSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so mapped views start at 1.
        sViewsWithIds = new android.util.SparseIntArray();
        // The slot numbers here index the array from mapBindings; tv_wifi_name in slot 1, for
        // instance, reaches the constructor as bindings[1] and ends up in tvWifiName.
        sViewsWithIds.put(R.id.tv_wifi_name, 1);
        sViewsWithIds.put(R.id.ll_video_settings, 2);
        sViewsWithIds.put(R.id.ll_video_res, 3);
        sViewsWithIds.put(R.id.tv_record_quality, 4);
        sViewsWithIds.put(R.id.line_video_res, 5);
        sViewsWithIds.put(R.id.tv_cycle_record, 6);
        sViewsWithIds.put(R.id.ll_video_settings1, 7);
        sViewsWithIds.put(R.id.iv_time_flag, 8);
        sViewsWithIds.put(R.id.iv_audio_switch, 9);
        sViewsWithIds.put(R.id.tv_gsensor, 10);
        sViewsWithIds.put(R.id.ll_timelapse, 11);
        sViewsWithIds.put(R.id.iv_timelapse, 12);
        sViewsWithIds.put(R.id.ll_parking, 13);
        sViewsWithIds.put(R.id.iv_parking, 14);
        sViewsWithIds.put(R.id.dvr_ll_voice, 15);
        sViewsWithIds.put(R.id.dvr_cb_voice, 16);
        sViewsWithIds.put(R.id.dvr_ll_volume, 17);
        sViewsWithIds.put(R.id.tv_volume, 18);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityDeviceSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the root's slot 0 plus the 18 mapped ids; the highest slot, 18, needs an array
        // longer than 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A field count of 0 means no observable objects are watched, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (android.widget.Switch) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.Switch) bindings[9]
            , (android.widget.Switch) bindings[14]
            , (android.widget.Switch) bindings[8]
            , (android.widget.Switch) bindings[12]
            , (android.view.View) bindings[5]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then attaches this binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called only after every field is assigned, so the rebind it requests runs against a
        // complete binding.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so nothing is stored and true is returned whatever the id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
