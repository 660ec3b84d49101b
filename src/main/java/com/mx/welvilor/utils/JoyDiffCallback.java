/*
 * Feeds DiffUtil two untyped lists. Items are matched by equals, and their contents are compared
 * through ContentComparable. Every callback logs its arguments through AppLogger.
 */
package com.mx.welvilor.utils;

import androidx.recyclerview.widget.DiffUtil;

import app.log.AppLogger;

import java.util.List;

public class JoyDiffCallback extends DiffUtil.Callback {
    private List oldList;
    private List newList;

    public JoyDiffCallback(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }


    @Override
    public int getNewListSize() {
        AppLogger.logValue("JoyDiffCallback getNewListSize: " + (newList == null ? 0 : newList.size()));
        // A null list counts as empty, so diffing against null reports every item as inserted or
        // removed.
        return newList == null ? 0 : newList.size();
    }

    @Override
    public int getOldListSize() {
        AppLogger.logValue("JoyDiffCallback getOldListSize: " + (oldList == null ? 0 : oldList.size()));
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        AppLogger.logValue("JoyDiffCallback areContentsTheSame: " + oldItemPosition + " "  +newItemPosition);
        Object oldItem = oldList.get(oldItemPosition);
        Object newItem = newList.get(newItemPosition);
        // Items that do not implement ContentComparable always report changed contents, so
        // DiffUtil treats every matched pair of them as changed.
        if (oldItem instanceof ContentComparable && newItem instanceof ContentComparable) {
            return ((ContentComparable) oldItem).sameAs(newItem);
        } else {
            return false;
        }
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        AppLogger.logValue("JoyDiffCallback areItemsTheSame: " + oldItemPosition + " "  +newItemPosition);
        // Identity comes from the old item's equals. DiffUtil passes only positions within the
        // sizes reported above.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

}
