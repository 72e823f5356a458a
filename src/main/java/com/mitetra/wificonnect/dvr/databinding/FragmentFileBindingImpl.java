/*
 * Supplies the concrete FragmentFileBinding for the fragment_file layout. mapBindings scans the
 * tree once and places the RelativeLayout root in slot 0 and the eight views named in viewsWithIds
 * in slots 1 to 8; the private constructor then casts each slot into the superclass field. There
 * are no variables or observed fields, so binding passes do no view work beyond clearing
 * dirtyFlags.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public class FragmentFileBindingImpl extends FragmentFileBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final android.util.SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new android.util.SparseIntArray();
		// Slot numbers drive the casts below; for example, txt_video is registered as 2, so
		// bindings[2] becomes txtVideo, the last argument passed to super.
		viewsWithIds.put(R.id.layout_segment, 1);
		viewsWithIds.put(R.id.txt_video, 2);
		viewsWithIds.put(R.id.flag_video, 3);
		viewsWithIds.put(R.id.txt_photo, 4);
		viewsWithIds.put(R.id.flag_photo, 5);
		viewsWithIds.put(R.id.txt_other, 6);
		viewsWithIds.put(R.id.flag_other, 7);
		viewsWithIds.put(R.id.container, 8);
	}

	private long dirtyFlags = -1L;

	// views
	@NonNull
	private final android.widget.RelativeLayout rootLayout;

	public FragmentFileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// The array size of 9 is one root slot plus the eight registered ids.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includes, viewsWithIds));
	}
	private FragmentFileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[8]
        , (android.view.View) bindings[7]
        , (android.view.View) bindings[5]
        , (android.view.View) bindings[3]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        );
		// If the layout's root element stops being a RelativeLayout, this cast throws
		// ClassCastException.
		this.rootLayout = (android.widget.RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				dirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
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
			this.dirtyFlags = 0;
		}
	}
}
