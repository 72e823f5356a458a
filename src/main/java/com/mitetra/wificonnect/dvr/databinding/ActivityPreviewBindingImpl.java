/*
 * Maps the live preview layout's 48 binding slots onto the typed fields of its base class. The
 * static table gives each view id a slot from 1 to 47. mapBindings fills an array of 48 from the
 * inflated root, with the ConstraintLayout root in slot 0, and the private constructor casts each
 * slot and passes it in the base constructor's alphabetical order. No variables or observed fields
 * are bound, so the only state is mDirtyFlags. invalidateAll sets it to 1 and asks for a rebind,
 * and executeBindings clears it without touching any view.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public class ActivityPreviewBindingImpl extends ActivityPreviewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers are fixed values unrelated to field order. A new view would take slot 48,
        // the size passed to mapBindings would become 49, and its cast would go in at its
        // alphabetical place in the super call, because a slot at or above the array size cannot
        // be stored.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.toolbar_back, 3);
        sViewsWithIds.put(R.id.monitor_container, 4);
        sViewsWithIds.put(R.id.player, 5);
        sViewsWithIds.put(R.id.live_view, 6);
        sViewsWithIds.put(R.id.loading_progressbar, 7);
        sViewsWithIds.put(R.id.img_face, 8);
        sViewsWithIds.put(R.id.img_adas, 9);
        sViewsWithIds.put(R.id.iv_recording, 10);
        sViewsWithIds.put(R.id.btn_more, 11);
        sViewsWithIds.put(R.id.layout_ir_zoom, 12);
        sViewsWithIds.put(R.id.btn_ir, 13);
        sViewsWithIds.put(R.id.btn_zoom, 14);
        sViewsWithIds.put(R.id.layout_pip_portrait, 15);
        sViewsWithIds.put(R.id.btn_pip_fb, 16);
        sViewsWithIds.put(R.id.btn_pip_bf, 17);
        sViewsWithIds.put(R.id.btn_pip_front, 18);
        sViewsWithIds.put(R.id.btn_pip_back, 19);
        sViewsWithIds.put(R.id.right_btn, 20);
        sViewsWithIds.put(R.id.ll_toolbar_portrait, 21);
        sViewsWithIds.put(R.id.snapshot_btn_portrait, 22);
        sViewsWithIds.put(R.id.record_btn_portrait, 23);
        sViewsWithIds.put(R.id.pip_btn_portrait, 24);
        sViewsWithIds.put(R.id.rl_control_bar, 25);
        sViewsWithIds.put(R.id.txt_record, 26);
        sViewsWithIds.put(R.id.pip_btn, 27);
        sViewsWithIds.put(R.id.layout_ir, 28);
        sViewsWithIds.put(R.id.txt_ir_high, 29);
        sViewsWithIds.put(R.id.txt_ir_mid, 30);
        sViewsWithIds.put(R.id.txt_ir_low, 31);
        sViewsWithIds.put(R.id.layout_zoom, 32);
        sViewsWithIds.put(R.id.btn_zoom_left, 33);
        sViewsWithIds.put(R.id.btn_zoom_right, 34);
        sViewsWithIds.put(R.id.rl_bottom, 35);
        sViewsWithIds.put(R.id.snapshot_btn, 36);
        sViewsWithIds.put(R.id.ll_album, 37);
        sViewsWithIds.put(R.id.txt_album, 38);
        sViewsWithIds.put(R.id.ll_setting, 39);
        sViewsWithIds.put(R.id.txt_setting, 40);
        sViewsWithIds.put(R.id.layout_land, 41);
        sViewsWithIds.put(R.id.toolbar_land, 42);
        sViewsWithIds.put(R.id.toolbar_back_land, 43);
        sViewsWithIds.put(R.id.mic_btn_land, 44);
        sViewsWithIds.put(R.id.snapshot_btn_land, 45);
        sViewsWithIds.put(R.id.record_btn_land, 46);
        sViewsWithIds.put(R.id.pip_btn_land, 47);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPreviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 48 is one more than the highest slot, 47, since slot 0 holds the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    private ActivityPreviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view class used in the layout. For example, slot 13 (btn_ir)
        // goes first as btnIr, and txtIrLow's slot 31 is passed before txtIrMid's slot 30 because
        // the order is by field name.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[18]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.ImageButton) bindings[33]
            , (android.widget.ImageButton) bindings[34]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[32]
            , (android.view.View) bindings[6]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.ImageButton) bindings[44]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageButton) bindings[27]
            , (android.widget.ImageButton) bindings[47]
            , (android.widget.ImageButton) bindings[24]
            , (com.garsavex.medialib.PanoCamViewOnline) bindings[5]
            , (android.widget.ImageButton) bindings[46]
            , (android.widget.ImageButton) bindings[23]
            , (android.widget.ImageButton) bindings[20]
            , (android.widget.RelativeLayout) bindings[35]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.ImageButton) bindings[36]
            , (android.widget.ImageButton) bindings[45]
            , (android.widget.ImageButton) bindings[22]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ImageButton) bindings[43]
            , (android.widget.RelativeLayout) bindings[42]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[40]
            );
        // Kept in a private field rather than a public one because the root has no entry in the id
        // table.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so that a later bind on the same view returns it.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 1 and schedules the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means work is pending; 1 is the single flag this binding uses.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock, so the scheduled pass can take the same monitor in
        // executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings runs, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for any variableId and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered; the super call passed a count
        // of 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flag reset happens here; no expressions are evaluated, so the views keep
            // whatever values the calling code set.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
