/*
 * Shows full images, one PhotoView per FileDomain. Each image loads from the local download path
 * when that file exists and from the item's own download path otherwise. Every bound PhotoView
 * reports taps, drags and throttled scale changes to a single OnActionListener as integer action
 * codes. freshData replaces the list through a diff that matches items by FileDomain.equals.
 */
package com.mitetra.wificonnect.dvr.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.chrisbanes.photoview.PhotoView;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.data.FileManager;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.util.imageloader.ImageLoaderUtil;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class ImageAdapter extends BaseQuickAdapter<FileDomain, BaseViewHolder> implements LoadMoreModule {

    /**
     * The minimum gap in milliseconds between two reported scale events; together with
     * lastScaleTime it is shared by every bound view.
     */
    private int SCALE_SLOP = 100;
    private long lastScaleTime = 0;

    /**
     * This may be null, and each gesture callback checks for that before reporting.
     */
    OnActionListener onActionListener;


    public ImageAdapter() {
        super(R.layout.item_image);
        setDiffCallback(new DiffUtil.ItemCallback<FileDomain>() {
            @Override
            public boolean areItemsTheSame(@NonNull FileDomain oldItem, @NonNull FileDomain newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull FileDomain oldItem, @NonNull FileDomain newItem) {
                return oldItem.equals(newItem);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FileDomain fileDomain) {
        PhotoView photoView = baseViewHolder.getView(R.id.pv);
        // The listeners are set again on every bind, so a recycled PhotoView reports through the
        // adapter's current listener field.
        bindPhotoViewEvent(photoView);
        String path = FileManager.getDownloadPath(fileDomain.getName());
        File file = new File(path);
        // A local copy in the download folder is preferred over loading from the remote path.
        if (file.exists()) {
            ImageLoaderUtil.getInstance().loadImage(getContext(), path, photoView);
        } else {
            ImageLoaderUtil.getInstance().loadImage(getContext(), fileDomain.getDownloadPath(), photoView);
        }
    }


    private void bindPhotoViewEvent(PhotoView photoView) {
        photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
            long now = System.currentTimeMillis();
            // Dropped events do not move lastScaleTime, so the gap is measured from the last
            // reported event: events at t, t+50 and t+120 report only at t and t+120.
            if (now - lastScaleTime < SCALE_SLOP) {
                return;
            }
            lastScaleTime = now;
            if (onActionListener != null) {
                onActionListener.onAction(OnActionListener.ACTION_SCALE);
            }
            Timber.e("onScaleChange");
        });
        // Drag and tap events are not throttled; each callback is reported.
        photoView.setOnViewDragListener((dx, dy) -> {
            Timber.e("onDrag");
            if (onActionListener != null) {
                onActionListener.onAction(OnActionListener.ACTION_DRAG);
            }
        });
        photoView.setOnViewTapListener((view, x, y) -> {
            Timber.e("onViewTap");
            if (onActionListener != null) {
                onActionListener.onAction(OnActionListener.ACTION_TAP);
            }
        });
    }


    /**
     * Diffs against the current list using the callback set in the constructor.
     */
    public void freshData(List<FileDomain> list) {
        setDiffNewData(list);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * The action codes passed to onAction: 0 for a tap, 1 for a scale change and 2 for a drag.
     */
    public interface OnActionListener {
        int ACTION_TAP = 0;
        int ACTION_SCALE = 1;
        int ACTION_DRAG = 2;

        void onAction(int action);
    }
}
