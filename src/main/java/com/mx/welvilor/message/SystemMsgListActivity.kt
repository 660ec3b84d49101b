/*
 * Shows system messages on top of ReverseMergeActivity as a grid-decorated list that never loads
 * more.
 */
package com.mx.welvilor.message

import com.next.innovation.takatak.lite.R
import com.mx.welvilor.binder.SystemMsgBinder
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.Message
import com.mx.welvilor.utils.ItemDecorations

class SystemMsgListActivity : ReverseMergeActivity() {

    override fun initAdapter() {
        super.initAdapter()
        findViewById<MxRecyclerView>(R.id.recycler_view).addItemDecoration(ItemDecorations.createGridDecoration(this))
        getAdapter().register(Message::class.java, SystemMsgBinder(this, fromStack()))
        // Load-more is switched off on the same recycler view, so reaching its end starts no
        // further loading.
        findViewById<MxRecyclerView>(R.id.recycler_view).setLoadMoreEnable(false)
    }
}
