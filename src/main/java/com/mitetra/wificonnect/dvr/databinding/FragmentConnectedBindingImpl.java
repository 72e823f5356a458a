/*
 * Fills the fields of FragmentConnectedBinding from a single pass over the view tree. mapBindings
 * puts the root LinearLayout in slot 0 and the eight id-registered views in slots 1 to 8, as
 * viewsWithIds directs, and the private constructor casts each slot to its field. The class has no
 * variables or observed fields, so a binding pass only resets dirtyFlags to 0.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public class FragmentConnectedBindingImpl extends FragmentConnectedBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final android.util.SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new android.util.SparseIntArray();
		viewsWithIds.put(R.id.iv_back, 1);
		viewsWithIds.put(R.id.tv_title, 2);
		viewsWithIds.put(R.id.iv_setting, 3);
		viewsWithIds.put(R.id.tv_wifi_name, 4);
		viewsWithIds.put(R.id.tv_connect_state, 5);
		viewsWithIds.put(R.id.ll_online, 6);
		viewsWithIds.put(R.id.ll_update_center, 7);
		viewsWithIds.put(R.id.ll_file_download, 8);
	}

	private long dirtyFlags = -1L;

	// views
	@NonNull
	private final android.widget.LinearLayout rootLayout;

	public FragmentConnectedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includes, viewsWithIds));
	}
	private FragmentConnectedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The arguments follow the superclass's parameter order, not slot order; ivSetting comes
		// second but reads bindings[3], because iv_setting was registered as 3.
		super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.LinearLayout) bindings[8]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]
        );
		this.rootLayout = (android.widget.LinearLayout) bindings[0];
		// Clears the tag the root carried from inflation, after which setRootTag ties this binding
		// to the root view so that later bind calls on it can find the binding.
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
			// Any nonzero value counts as pending, including the initial -1 if invalidateAll has
			// not yet run.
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
