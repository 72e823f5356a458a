/*
 * Binds FileDomain rows into a vertical list in which view type -99 is a date title and -100 is a
 * file row. File rows show the clock part of the time, the byte size, the real file name, a
 * selection mark and a delayed thumbnail. The from value set through setFrom chooses the rest: a
 * downloaded marker for the DEVICE source, or an info block with duration and resolution for
 * videos from other sources. Diffing matches items by FileDomain.equals, and FullSpanUtil is
 * called both when the adapter attaches to the list and when each row attaches to the window.
 */
package com.mitetra.wificonnect.dvr.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.FileManager;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.util.FullSpanUtil;
import com.mitetra.wificonnect.dvr.util.Strings;
import com.mitetra.wificonnect.dvr.util.imageloader.ImageLoaderUtil;

import java.io.File;

public class FileListVerticalAdapter extends AbstractFileListAdapter {

    /**
     * Hides the base field; setFrom below writes only this copy.
     */
    public int from = 0;

    /**
     * Each view type gets its own layout; the file rows use the vertical item layout.
     */
    public FileListVerticalAdapter() {
        addItemType(-99, R.layout.item_file_title);
        addItemType(-100, R.layout.item_remote_video_vertical);
        // Both checks use equals, so only items that compare unequal are moved or rebound.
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

    /**
     * A caller holding the base type still reaches the field that convert reads, because setFrom
     * is overridden while the field is hidden.
     */
    @Override
    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FileDomain fileDomain) {
        if (baseViewHolder.getItemViewType() == -99) {
            // A time with no space is shown whole, because split then returns the entire string.
            String[] strings = fileDomain.time.split(" ");
            baseViewHolder.setText(R.id.tv_name, strings[0]);
        } else {
            String[] strings = fileDomain.time.split(" ");
            // The clock part is shown; a time that is not "date clock" is shown whole.
            if (strings.length == 2)
                baseViewHolder.setText(R.id.name_txt, strings[1]);
            else
                baseViewHolder.setText(R.id.name_txt, fileDomain.time);
            // The byte count is scaled to a fitting unit such as KB or MB by ConvertUtils.
            baseViewHolder.setText(R.id.size_txt, ConvertUtils.byte2FitMemorySize(fileDomain.size));
            // name_txt carries the time, so the file name goes to a separate view.
            baseViewHolder.setText(R.id.name_txt_real, fileDomain.name);
            baseViewHolder.setVisible(R.id.img_select, fileDomain.isCheck);
            ImageLoaderUtil.getInstance().delayLoadImage(getContext(), fileDomain.getThumbnailUrl(), fileDomain.isPicture ? R.drawable.placeholder_photo : R.drawable.placeholder_video, baseViewHolder.getView(R.id.img));
            // Source 1 shows the downloaded marker and hides the info block.
            if (from == Constant.FileFrom.DEVICE) {
                // A row counts as downloaded when a file with the same name exists at its download
                // path.
                String path = FileManager.getDownloadPath(fileDomain.getName());
                File file = new File(path);
                boolean isDownloaded = file.exists();
                baseViewHolder.setVisible(R.id.downloaded_txt, isDownloaded);
                baseViewHolder.setVisible(R.id.ll_file_info, false);
            } else if (!fileDomain.isPicture) {
                // Set visible again each time, because a recycled holder may have had the block
                // hidden by an earlier bind.
                baseViewHolder.setVisible(R.id.ll_file_info, true);
                baseViewHolder.setText(R.id.duration_txt, Strings.millisToString(fileDomain.duration));
                // The label is the smaller dimension plus "P", for example 1280 by 720 gives
                // "720P".
                String resStr = Math.min(fileDomain.width, fileDomain.height) + "P";
                baseViewHolder.setText(R.id.resolution_txt, resStr);
            } else {
                // A recycled video row keeps no info block for a picture.
                baseViewHolder.setVisible(R.id.ll_file_info, false);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Passes the title type -99 when the adapter attaches to the list.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, -99);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Here the file-row type -100 is passed, not the -99 used when the adapter attaches.
        FullSpanUtil.onViewAttachedToWindow(holder, this, -100);
    }

}
