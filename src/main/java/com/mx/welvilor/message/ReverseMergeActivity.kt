/*
 * Reverse variant with load-more turned off. Pull-to-refresh fetches the next page with the stored
 * cursor and puts it in front of the list. It just stops the spinner when no cursor is left.
 */
package com.mx.welvilor.message

import com.mx.welvilor.list.MxRecyclerView
import com.next.innovation.takatak.lite.R

abstract class ReverseMergeActivity : MessageMergeActivity() {


    override fun initAdapter() {
        findViewById<MxRecyclerView>(R.id.recycler_view).setLoadMoreEnable(false)
    }


    override fun onLoadMore() {
    }

    override fun onRefresh() {
        if (getNext().isNullOrEmpty()) {
            findViewById<MxRecyclerView>(R.id.recycler_view).stopRefreshing()
            return
        }
        // loadData(true) keeps the shown messages and puts the new page in front of them.
        loadData(true)
    }

    override fun isReverse(): Boolean {
        return true
    }
}
