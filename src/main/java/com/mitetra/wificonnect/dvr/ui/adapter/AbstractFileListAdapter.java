/*
 * Base for the file list adapters: a multi-type quick adapter over FileDomain rows that stores a
 * source code passed to setFrom.
 */
package com.mitetra.wificonnect.dvr.ui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

public abstract class AbstractFileListAdapter extends BaseMultiItemQuickAdapter<FileDomain, BaseViewHolder> {

    public int from = 0;

    public void setFrom(int from) {
        this.from = from;
    }
}
