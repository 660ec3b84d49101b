/*
 * Diffs lists of PublisherBean entries, matching them by id and then comparing follow, fan, count
 * and verification fields. Entries of any other type never match, so DiffUtil treats them as
 * removed and inserted.
 */
package com.mx.welvilor.callback

import androidx.recyclerview.widget.DiffUtil

import com.mx.welvilor.module.PublisherBean

class PublisherDiffCallback(
    private val oldList: List<*>?,
    private val newList: List<*>?
) : DiffUtil.Callback() {
    override fun getNewListSize(): Int = newList?.size ?: 0
    override fun getOldListSize(): Int = oldList?.size ?: 0

    /**
     * A false result marks the row as changed. No payload is given, so the whole row is rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList!![oldItemPosition] as? PublisherBean ?: return false
        val newItem = newList!![newItemPosition] as? PublisherBean ?: return false
        return oldItem.takaId == newItem.takaId
                && oldItem.followState == newItem.followState
                && oldItem.beLikedCount == newItem.beLikedCount
                && oldItem.followerCount == newItem.followerCount
                && oldItem.followingCount == newItem.followingCount
                && oldItem.fanState == newItem.fanState
                && oldItem.verified == newItem.verified
    }

    /**
     * The ids decide only when both are non-null. If either id is null the pair counts as the same
     * item, and areContentsTheSame decides whether it changed.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList!![oldItemPosition] as? PublisherBean ?: return false
        val newItem = newList!![newItemPosition] as? PublisherBean ?: return false
        if (oldItem === newItem) return true
        if (oldItem.id != null && newItem.id != null && oldItem.id != newItem.id) return false
        return true
    }
}
