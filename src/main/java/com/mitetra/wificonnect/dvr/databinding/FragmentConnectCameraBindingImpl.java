/*
 * Binds the connect-camera screen's views to the fields of FragmentConnectCameraBinding. The
 * public constructor walks the inflated view tree once with mapBindings, which puts the root at
 * slot 0 and each view whose id is listed in viewsWithIds at its slot, 1 to 5. The private
 * constructor then casts those slots into the superclass fields. The class has no variables or
 * observed fields, so each binding pass only clears dirtyFlags and changes no view.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public class FragmentConnectCameraBindingImpl extends FragmentConnectCameraBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final android.util.SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new android.util.SparseIntArray();
		// These slot numbers must match the bindings[] indices read in the private constructor;
		// for example, banner is registered as 2, so bindings[2] is cast to Banner.
		viewsWithIds.put(R.id.toolbar_title, 1);
		viewsWithIds.put(R.id.banner, 2);
		viewsWithIds.put(R.id.rl_add_device, 3);
		viewsWithIds.put(R.id.tv_wifi_name, 4);
		viewsWithIds.put(R.id.tv_recorder_state, 5);
	}

	/**
	 * Starts at -1 so that every bit reads as dirty; the constructor's call to invalidateAll
	 * narrows it to 1 before any binding pass runs.
	 */
	private long dirtyFlags = -1L;

	// views
	@NonNull
	private final android.widget.LinearLayout rootLayout;

	public FragmentConnectCameraBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// The array size of 6 holds slot 0 for the root plus the five id slots.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
	}
	private FragmentConnectCameraBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
        , (com.youth.banner.Banner) bindings[2]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        );
		this.rootLayout = (android.widget.LinearLayout) bindings[0];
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
