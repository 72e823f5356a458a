/*
 * Provides the concrete FragmentFileListBinding. One mapBindings pass stores the FrameLayout root
 * in slot 0 and rv, layoutEmpty, ivEmpty and tvEmpty in slots 1 to 4, following viewsWithIds, and
 * the private constructor casts each slot into its superclass field. Because the class has no
 * variables or observed fields, executeBindings only resets dirtyFlags to 0.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public class FragmentFileListBindingImpl extends FragmentFileListBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final android.util.SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new android.util.SparseIntArray();
		// rv is registered as 1, so bindings[1] is the slot cast to RecyclerView, the third
		// argument passed to super.
		viewsWithIds.put(R.id.rv, 1);
		viewsWithIds.put(R.id.layout_empty, 2);
		viewsWithIds.put(R.id.iv_empty, 3);
		viewsWithIds.put(R.id.tv_empty, 4);
	}

	private long dirtyFlags = -1L;

	// views
	@NonNull
	private final android.widget.FrameLayout rootLayout;

	public FragmentFileListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// The array size of 5 covers the root slot plus four ids.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
	}
	private FragmentFileListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[3]
        , (android.widget.LinearLayout) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        , (android.widget.TextView) bindings[4]
        );
		this.rootLayout = (android.widget.FrameLayout) bindings[0];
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
