/*
 * Shows a paged list of messages for one MessageOverview passed in the launching Intent, fetched
 * through WelvilorApi.getMessageList. onCreate reads the overview, sets up the toolbar and
 * recycler view, then calls loadData(false). Subclasses supply isReverse, may hook initAdapter,
 * and answer the recycler's refresh and load-more callbacks by calling loadData again. Each
 * successful page rebuilds messages and uiList as fresh lists, stores the next cursor, swaps the
 * adapter items and dispatches a DiffUtil result. In reverse mode pages are put in front of the
 * list, and a first load scrolls to the last row.
 */
package com.mx.welvilor.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.mx.welvilor.activity.ActivityBase
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.event.IntValueEvent
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.Message
import com.mx.welvilor.module.MessageList
import com.mx.welvilor.module.MessageOverview
import com.mx.welvilor.utils.JoyDiffCallback
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter

abstract class MessageMergeActivity : ActivityBase(), MxRecyclerView.OnActionListener {

    companion object {
        fun createIntent(
            activity: Activity, clz: Class<out MessageMergeActivity>,
            overview: MessageOverview?, stack: FromStack?
        ): Intent {
            // With CLEAR_TOP, if clz is already running in the task, the activities above it are
            // cleared. The extra key must match the one read in onCreate.
            val intent = Intent(activity, clz).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("msgOverview", overview)
            }
            FromStack.putToIntent(intent, stack)
            return intent
        }

        fun launch(
            activity: Activity, clz: Class<out MessageMergeActivity>,
            overview: MessageOverview?, stack: FromStack?
        ) {
            activity.startActivity(createIntent(activity, clz, overview, stack))
        }
    }

    private var msgOverview: MessageOverview? = null
    /**
     * Paging cursor from the last successful response; null or empty means there is no further
     * page.
     */
    private var next: String? = null
    private var messages: ArrayList<Message> = arrayListOf()
    /**
     * Overwritten in onCreate with the overview's type before any request is made.
     */
    private var type: String = "17003"
    /**
     * The list the adapter shows. Here it holds the same elements in the same order as messages,
     * and subclasses index both with one position.
     */
    private var uiList: ArrayList<Any> = arrayListOf()
    private val pageSize = 10
    private lateinit var adapter: MultiTypeAdapter

    protected fun getAdapter(): MultiTypeAdapter {
        return adapter
    }

    protected fun getMessages(): ArrayList<Message> {
        return messages
    }

    protected fun getNext(): String? {
        return next
    }

    protected fun getType(): String {
        return type
    }

    protected fun getUiList(): ArrayList<Any> {
        return uiList
    }

    protected fun setMessages(messages: ArrayList<Message>) {
        this.messages = messages
    }

    protected fun setUiList(uiList: ArrayList<Any>) {
        this.uiList = uiList
    }

    /**
     * isLoadMore true keeps the current messages and adds the new page; false replaces them. The
     * request uses the stored next cursor, so callers wanting the first page reset it beforehand.
     * It needs msgOverview set by onCreate.
     */
    protected fun loadData(isLoadMore: Boolean) {
        WelvilorApi.getMessageList(
            msgOverview!!.urlFragment, type, next, pageSize,
            isReverse(),
            object : BaseResultHandler<MessageList>() {
                override fun onSuccess(bean: MessageList?) {
                    // The response can arrive after the activity has finished, so no views are
                    // touched then.
                    if (!ScreenUtils2.isActivityAlive(this@MessageMergeActivity)) {
                        return
                    }
                    findViewById<MxRecyclerView>(R.id.recycler_view)?.stopRefreshing()
                    // Scroll loading stays on only while the server returned a further cursor.
                    findViewById<MxRecyclerView>(R.id.recycler_view)?.setLoadOnScroll(!bean?.next.isNullOrEmpty())
                    val newList: ArrayList<Message> = arrayListOf()
                    if (isLoadMore) {
                        newList.addAll(this@MessageMergeActivity.getMessages())
                    } else {
                        // The empty label and IntValueEvent(0) are handled only on a fresh load,
                        // so load-more results never hide or show the label.
                        if (bean?.list?.isEmpty() == false) {
                            findViewById<AppCompatTextView>(R.id.empty_tv)?.visibility = View.GONE
                        } else {
                            findViewById<AppCompatTextView>(R.id.empty_tv)?.visibility = View.VISIBLE
                        }
                        IntValueEvent(0).onEvent()
                    }
                    bean?.list?.let {
                        // Reverse puts the page in front: current [m3, m4] plus page [m1, m2]
                        // gives [m1, m2, m3, m4].
                        if (isReverse()) {
                            newList.addAll(0, it)
                        } else {
                            newList.addAll(it)
                        }
                    }

                    this@MessageMergeActivity.setMessages(newList)
                    // A separate list object with the same elements, so later removals must be
                    // applied to both lists.
                    val list = ArrayList<Any>(newList)
                    setUiList(list)
                    setNext(bean?.next)
                    // The old items are taken before setItems so the diff compares the previous
                    // contents with the new ones; read afterwards, it would compare the new list
                    // with itself.
                    val oldList =
                        this@MessageMergeActivity.getAdapter().getItems()
                    this@MessageMergeActivity.getAdapter().setItems(this@MessageMergeActivity.getUiList())
                    // Move detection is off, so reordered rows show up as removals and insertions.
                    val result: DiffUtil.DiffResult =
                        DiffUtil.calculateDiff(
                            JoyDiffCallback(
                                oldList,
                                this@MessageMergeActivity.getAdapter().getItems()
                            ), false
                        )
                    result.dispatchUpdatesTo(this@MessageMergeActivity.getAdapter())
                    // Only a fresh reverse load jumps to the bottom, e.g. 10 messages scroll to
                    // position 9; a load-more keeps the user's position.
                    if (isReverse() && !isLoadMore) {
                        findViewById<MxRecyclerView>(R.id.recycler_view).scrollToPosition(
                            getMessages().size - 1
                        )
                    }
                    findViewById<MxRecyclerView>(R.id.recycler_view)?.showLoadMoreFooter(true)
                }

                // On failure the data is left as it was. Scroll loading follows the cursor still
                // held, and the empty label is shown only if a fresh load fails with nothing on
                // screen.
                override fun onError(code: Int, msg: String?) {
                    if (!ScreenUtils2.isActivityAlive(this@MessageMergeActivity)) {
                        return
                    }
                    findViewById<MxRecyclerView>(R.id.recycler_view)?.stopRefreshing()
                    findViewById<MxRecyclerView>(R.id.recycler_view)?.setLoadOnScroll(
                        !getNext().isNullOrEmpty()
                    )
                    findViewById<MxRecyclerView>(R.id.recycler_view)?.showLoadMoreFooter(false)
                    if (!isLoadMore) {
                        if (getAdapter().getItems().isNullOrEmpty()) {
                            findViewById<AppCompatTextView>(R.id.empty_tv)?.visibility = View.VISIBLE
                        }
                    }
                }

            })
    }

    protected fun setNext(next: String?) {
        this.next = next
    }

    protected fun setType(type: String) {
        this.type = type
    }

    open fun initAdapter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra finishes the activity and returns before setContentView, so the rest of
        // onCreate can rely on a non-null overview.
        msgOverview =
            intent.getSerializableExtra("msgOverview") as MessageOverview?
                ?: run {
                    finish()
                    return
                }
        this.type = msgOverview!!.type
        setContentView(R.layout.activity_message_merge)
        adapter = MultiTypeAdapter()
        findViewById<Toolbar>(R.id.tool_bar).title = msgOverview!!.name
        // Runs after the adapter exists and the layout is set, so overrides can reach the recycler
        // view, but before the adapter is attached.
        initAdapter()
        setSupportActionBar(findViewById(R.id.tool_bar))
        findViewById<Toolbar>(R.id.tool_bar).setNavigationOnClickListener { finish() }
        findViewById<MxRecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(this)
        findViewById<MxRecyclerView>(R.id.recycler_view).setOnActionListener(this)
        findViewById<MxRecyclerView>(R.id.recycler_view).setAdapter(adapter)
        loadData(false)
    }

    /**
     * True puts each page in front of the list and makes a first load scroll to the bottom. The
     * value is also sent with the request.
     */
    abstract fun isReverse(): Boolean
}
