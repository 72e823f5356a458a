/*
 * Both hooks are meant to be called from a RecyclerView adapter's matching callbacks. The first
 * covers GridLayoutManager by wrapping its span lookup. The second covers
 * StaggeredGridLayoutManager by flagging each attached item's layout params. Each one does nothing
 * for the other manager type or when no layout manager is set yet.
 */
package com.mitetra.wificonnect.dvr.util;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Makes rows of one view type span the whole width of a grid or staggered grid.
 */
public class FullSpanUtil {

    public static void onAttachedToRecyclerView(RecyclerView recyclerView, final RecyclerView.Adapter adapter, final int viewType) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Kept so other view types keep their previous span sizes; calling this twice wraps
            // the earlier wrapper.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position) == viewType) {
                        // Example: with 3 spans, a matching row gets 3 and fills its line; other
                        // rows fall back to the old lookup, or to 1 when there was none.
                        return gridLayoutManager.getSpanCount();
                    }
                    return oldLookup != null ? oldLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    public static void onViewAttachedToWindow(RecyclerView.ViewHolder holder, RecyclerView.Adapter adapter, int viewType) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so the full-span flag is set on each matching view
        // as it attaches.
        if (holder.getItemViewType() == viewType && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
