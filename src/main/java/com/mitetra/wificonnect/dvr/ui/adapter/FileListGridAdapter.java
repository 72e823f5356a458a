/*
 * Binds FileDomain rows into a grid in which view type -99 is a date title and -100 is a file
 * cell. convert splits each item's time on a space; title rows show the first part, and cells show
 * a short clock label, a thumbnail and a selection mark. The from value set through setFrom
 * decides what else a cell shows: a downloaded marker for the DEVICE source, or resolution and
 * duration text for other sources. FullSpanUtil receives the title type when the adapter is
 * attached, and diffing matches items only by FileDomain.equals.
 */
package com.mitetra.wificonnect.dvr.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.FileManager;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.util.FullSpanUtil;
import com.mitetra.wificonnect.dvr.util.Strings;
import com.mitetra.wificonnect.dvr.util.imageloader.ImageLoaderUtil;

import java.io.File;

public class FileListGridAdapter extends AbstractFileListAdapter {

    /**
     * Hides the base field, so code holding an AbstractFileListAdapter reads a different value than
     * convert uses here.
     */
    public int from = 0;

    public FileListGridAdapter() {
        // The title type -99 is the same value passed to FullSpanUtil below, so changing it here
        // means changing it there too.
        addItemType(-99, R.layout.item_file_title);
        addItemType(-100, R.layout.item_remote_video_grid);
        // Both checks use equals, so an item that compares equal to its old version is neither
        // moved nor rebound on a diff update.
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
     * convert reads this class's own from field, so this override is what makes a call through the
     * base type reach it.
     */
    @Override
    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FileDomain fileDomain) {
        baseViewHolder.findView(R.id.rl_file_item);
        if (baseViewHolder.getItemViewType() == -99) {
            // Splitting a time that has no space returns the whole string as the only element, so
            // such a title shows the time unchanged.
            String[] strings = fileDomain.time.split(" ");
            baseViewHolder.setText(R.id.tv_name, strings[0]);
        } else {
            String[] strings = fileDomain.time.split(" ");
            // name_txt is set only for a two-part time whose second part has at least five
            // characters, for example "10:20:30" gives "10:20"; in every other case name_txt is
            // not set here.
            if (strings.length == 2) {
                if (strings[1].length() >= 5)
                    baseViewHolder.setText(R.id.name_txt, strings[1].substring(0, 5));
            }
            // The placeholder is the photo drawable for pictures and the video drawable for
            // anything else.
            ImageLoaderUtil.getInstance().delayLoadImage(getContext(), fileDomain.getThumbnailUrl(), fileDomain.isPicture ? R.drawable.placeholder_photo : R.drawable.placeholder_video, baseViewHolder.getView(R.id.img));
            baseViewHolder.setVisible(R.id.img_select, fileDomain.isCheck);
            // Resolution shows only for the LOCAL source, and duration only for LOCAL videos.
            baseViewHolder.setVisible(R.id.resolution_txt, from == Constant.FileFrom.LOCAL);
            baseViewHolder.setVisible(R.id.duration_txt, from == Constant.FileFrom.LOCAL && !fileDomain.isPicture);
            // Source 1 marks files already in the download folder; resolution and duration stay
            // hidden in that mode.
            if (from == Constant.FileFrom.DEVICE) {

                // A cell counts as downloaded when a file with the same name exists at its
                // download path.
                String path = FileManager.getDownloadPath(fileDomain.getName());
                File file = new File(path);
                boolean isDownloaded = file.exists();
                baseViewHolder.setVisible(R.id.downloaded_txt, isDownloaded);
            } else {
                ImageLoaderUtil.getInstance().loadImage(getContext(), fileDomain.getThumbnailUrl(), fileDomain.isPicture ? R.drawable.placeholder_photo : R.drawable.placeholder_video, baseViewHolder.getView(R.id.img));
                // The label is the smaller dimension plus "P", for example 1920 by 1080 gives
                // "1080P".
                String res = Math.min(fileDomain.width, fileDomain.height) + "P";
                baseViewHolder.setText(R.id.resolution_txt, res);
                // Pictures get no duration text; it is shown from the item's millisecond value
                // formatted by Strings.millisToString.
                if (!fileDomain.isPicture)
                    baseViewHolder.setText(R.id.duration_txt, Strings.millisToString(fileDomain.duration));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Passes the title type so date rows can take the full span of the grid.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, -99);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Applies the same full-span rule to title rows for staggered layouts.
        FullSpanUtil.onViewAttachedToWindow(holder, this, -99);
    }
}
