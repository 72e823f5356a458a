// Stand-in for the maker's libcommon SingleChoiceAdapter: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Turns the children of a ViewGroup into a single-choice tab bar: a click selects that child
 * (setSelected) and deselects the others, then reports its position.
 */
public class SingleChoiceAdapter {
    private final ViewGroup group;
    private boolean enable = true;
    private OnItemClickListener listener;

    public SingleChoiceAdapter(ViewGroup group) {
        this.group = group;
        for (int i = 0; i < group.getChildCount(); i++) {
            final int position = i;
            group.getChildAt(i).setOnClickListener(v -> {
                if (!enable) {
                    return;
                }
                select(position);
                if (listener != null) {
                    listener.onItemClick(position, v);
                }
            });
        }
    }

    /** Selects the child at position without reporting a click. */
    public void select(int position) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setSelected(i == position);
        }
    }

    /** While disabled, clicks change nothing and are not reported. */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
