/*
 * Tells DiffUtil how two feed lists differ, treating an entry as the same item only when it is an
 * equal FeedItem whose counters, liked flag, status and pin also match. Both checks apply the same
 * test, so an item that passes the identity check is never reported as changed in place. A changed
 * entry shows up as a removal plus an insertion, not as an update.
 */
package com.mx.welvilor.callback

import androidx.recyclerview.widget.DiffUtil

import com.mx.welvilor.module.FeedItem

class FeedDiffCallback(
    private val oldList: List<*>?,
    private val newList: List<*>?
) : DiffUtil.Callback() {
    /**
     * A null list counts as empty, so DiffUtil never asks for positions in it and the later
     * non-null assertions hold.
     */
    override fun getNewListSize(): Int = newList?.size ?: 0
    override fun getOldListSize(): Int = oldList?.size ?: 0

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // An entry that is not a FeedItem never matches, so it is always diffed as removed and
        // re-inserted.
        val oldItem = oldList!![oldItemPosition] as? FeedItem ?: return false
        val newItem = newList!![newItemPosition] as? FeedItem ?: return false
        return (oldItem == newItem
                && oldItem.wShareCount == newItem.wShareCount
                && oldItem.likeCount == newItem.likeCount
                && oldItem.downloadCount == newItem.downloadCount
                && oldItem.commentCount == newItem.commentCount
                && oldItem.liked == newItem.liked
                && oldItem.status == newItem.status
                && oldItem.pin == newItem.pin)
    }

    /**
     * Repeats the identity test, so it returns true for every pair DiffUtil passes in after
     * areItemsTheSame succeeded.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList!![oldItemPosition] as? FeedItem ?: return false
        val newItem = newList!![newItemPosition] as? FeedItem ?: return false
        return (oldItem == newItem
                && oldItem.wShareCount == newItem.wShareCount
                && oldItem.likeCount == newItem.likeCount
                && oldItem.downloadCount == newItem.downloadCount
                && oldItem.commentCount == newItem.commentCount
                && oldItem.liked == newItem.liked
                && oldItem.status == newItem.status
                && oldItem.pin == newItem.pin)
    }
}
