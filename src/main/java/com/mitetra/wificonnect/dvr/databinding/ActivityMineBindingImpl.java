/*
 * Resolves the "me" layout into its binding. sViewsWithIds gives six ids slots 1 to 6, and
 * mapBindings fills a seven-slot array with the root LinearLayout at slot 0. The private
 * constructor casts each slot to its declared type and passes it up in field-name order. No
 * variables or expressions exist, so after construction the binding only tracks, through
 * mDirtyFlags, whether a rebind is pending.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public class ActivityMineBindingImpl extends ActivityMineBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so mapped views start at 1.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_title, 1);
        sViewsWithIds.put(R.id.ll_support, 2);
        sViewsWithIds.put(R.id.ll_user_agreement, 3);
        sViewsWithIds.put(R.id.ll_privacy_policy, 4);
        sViewsWithIds.put(R.id.tv_app_version, 5);
        // Mapped last at slot 6, though it is the second constructor argument, llMineRows.
        sViewsWithIds.put(R.id.ll_mine_rows, 6);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityMineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root plus six mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityMineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then attaches this binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The rebind is requested, not run; executeBindings later resets the flag to 0.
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
        // Any variable id is accepted and ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because the binding was built with zero observed fields.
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
