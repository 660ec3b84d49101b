/*
 * Diffs lists that hold both FeedItem and PublisherBean entries. Matching is by type and id,
 * contents are compared field by field, and changes are reported as small Int payloads so a bound
 * row can update one part. DiffUtil calls areItemsTheSame first, then areContentsTheSame for
 * matched pairs, then getChangePayload for pairs whose contents differ. Entries of any other type,
 * or a pair of mixed types, never match.
 */
package com.mx.welvilor.callback

import androidx.recyclerview.widget.DiffUtil

import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.PublisherBean

class MixedDiffCallback(
    private val oldList: List<*>?,
    private val newList: List<*>?
) : DiffUtil.Callback() {
    override fun getNewListSize(): Int = newList?.size ?: 0
    override fun getOldListSize(): Int = oldList?.size ?: 0

    /**
     * Feed items compare only counters, liked flag and status, not equals() or pin. Publishers
     * also compare takaId, follow and fan state and verification.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList!![oldItemPosition]
        if (oldItem is FeedItem) {
            val newItem = newList!![newItemPosition]
            if (newItem is FeedItem) {
                return oldItem.wShareCount == newItem.wShareCount
                        && oldItem.likeCount == newItem.likeCount
                        && oldItem.downloadCount == newItem.downloadCount
                        && oldItem.liked == newItem.liked
                        && oldItem.status == newItem.status
                        && oldItem.commentCount == newItem.commentCount
            }
        }
        if (oldItem is PublisherBean) {
            val newItem = newList!![newItemPosition]
            if (newItem is PublisherBean) {
                return oldItem.takaId == newItem.takaId
                        && oldItem.followState == newItem.followState
                        && oldItem.beLikedCount == newItem.beLikedCount
                        && oldItem.followerCount == newItem.followerCount
                        && oldItem.followingCount == newItem.followingCount
                        && oldItem.fanState == newItem.fanState
                        && oldItem.verified == newItem.verified
            }
        }
        // Reached for other types and for a FeedItem paired with a PublisherBean.
        return false
    }

    // Returns an Int code for the changed field, or true when no code applies.
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldItem = oldList!![oldItemPosition]
        if (oldItem is FeedItem) {
            val newItem = newList!![newItemPosition]
            if (newItem is FeedItem) {
                // The codes are checked in a fixed order and only the first hit is returned. If
                // likeCount goes from 3 to 4 and wShareCount from 1 to 2, the payload is 0 and the
                // share change carries no code of its own.
                if (oldItem.likeCount != newItem.likeCount || oldItem.liked != newItem.liked) {
                    return 0
                }
                if (oldItem.wShareCount != newItem.wShareCount) {
                    return 1
                }
                if (oldItem.downloadCount != newItem.downloadCount) {
                    return 2
                }
                if (oldItem.commentCount != newItem.commentCount) {
                    return 4
                }
                // A FeedItem whose status alone changed reaches this point and gets true.
                super.getChangePayload(oldItemPosition, newItemPosition)
                return true
            }
        }
        if (oldItem is PublisherBean) {
            val newItem = newList!![newItemPosition]
            if (newItem is PublisherBean) {
                // Only following count and follow state have codes. A change in beLikedCount,
                // followerCount, fanState, verified or takaId falls through to true.
                if (oldItem.followingCount != newItem.followingCount) {
                    return 5
                }
                if (oldItem.followState != newItem.followState) {
                    return 6
                }
            }
        }
        return true
    }

    /**
     * Two items with the same id match. So do two items where either id is null: an old id of null
     * against a new id of "a" counts as the same item, and only the content checks can then set
     * them apart.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList!![oldItemPosition]
        if (oldItem is FeedItem) {
            val newItem = newList!![newItemPosition]
            if (newItem is FeedItem) {
                if (oldItem === newItem) return true
                if (oldItem.id != null && newItem.id != null && oldItem.id != newItem.id) return false
                return true
            }
        }
        if (oldItem is PublisherBean) {
            val newItem = newList!![newItemPosition]
            if (newItem is PublisherBean) {
                if (oldItem === newItem) return true
                if (oldItem.id != null && newItem.id != null && oldItem.id != newItem.id) return false
                return true
            }
        }
        return false
    }
}
