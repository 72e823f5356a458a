/*
 * Routes selection events to listeners registered under a page tag and a position. selectItem
 * calls the one listener registered for that tag and position. selectAll calls allSelect on every
 * listener registered under a tag. A listener has to be registered before these calls, because
 * events for keys with no listener reach nothing.
 */
package com.mitetra.wificonnect.dvr.ui.adapter;

import android.util.Log;

import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectViewModel extends ViewModel {

    /**
     * PageTagBean is equal by tag and position, so registering the same tag and position again
     * replaces the earlier listener.
     */
    private HashMap<PageTagBean, OnSelectListener> selectMap = new HashMap<>();

    private List<OnSelectListener>  onSelectListeners;

    private OnSelectListener onSelectListener;

    public class PageTagBean {
        int pageTag;
        int pos;

        public void setPageTag(int pageTag) {
            this.pageTag = pageTag;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public int getPageTag() {
            return pageTag;
        }

        public int getPos() {
            return pos;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PageTagBean && ((PageTagBean) o).pageTag == pageTag && ((PageTagBean) o).pos == pos;
        }

        /**
         * This agrees with equals, so equal keys land in the same bucket; for example tag 2 and
         * position 3 hash to 65.
         */
        @Override
        public int hashCode() {
            return 31 * pageTag + pos;
        }
    }

    /**
     * A new key is built on each call, and equality by value makes it replace any earlier entry
     * for the same tag and position.
     */
    public void setOnSelectListener(int pageTag, int pos, OnSelectListener onSelectListener) {
        Log.e("选择", "设置监听:" + pos);
        PageTagBean bean = new PageTagBean();
        bean.setPageTag(pageTag);
        bean.setPos(pos);
        selectMap.put(bean, onSelectListener);
    }

    public void selectItem(int pageTag, int pos, boolean isCheck) {
        // The loop scans every entry instead of looking up the key, but keys are unique by tag and
        // position, so at most one listener is called.
        for (Map.Entry<PageTagBean, OnSelectListener> entry : selectMap.entrySet()) {

            if (entry.getKey().getPageTag() == pageTag && entry.getKey().getPos() == pos) {
                OnSelectListener onSelectListener = entry.getValue();
                onSelectListener.selectItem(pageTag, pos, isCheck);
            }
        }
    }

    public void selectAll(int pageTag, boolean isCheck) {
        // A tag registered at several positions gets allSelect once per position; for example tag
        // 1 registered at positions 0 and 2 gets two calls.
        for (Map.Entry<PageTagBean, OnSelectListener> entry : selectMap.entrySet()) {

            if (entry.getKey().getPageTag() == pageTag) {
                OnSelectListener onSelectListener = entry.getValue();
                onSelectListener.allSelect(pageTag, isCheck);
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public interface OnSelectListener {
        void selectItem(int pageTag, int pos, boolean isSelect);

        void allSelect(int pageTag, boolean isSelect);
    }
}
