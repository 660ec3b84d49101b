/*
 * Shows a three-column grid of H5 games that is fetched page by page from WelvilorApi, where each
 * response carries a `next` cursor for the following page. The recycler view's refresh and
 * load-more events call onRefresh and onLoadMore, and both go through loadData. loadData fills the
 * shared `games` list and stores the `next` cursor. onCreate registers the binder and sets the
 * adapter before calling startRefreshing. The companion start method launches the screen with a
 * FromStack attached to the intent.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.GameItemBinder
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.GameList
import com.mx.welvilor.module.H5Game
import com.mx.welvilor.utils.ItemDecorations
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter

class GameCentreActivity : BaseActivity(), MxRecyclerView.OnActionListener {
    /**
     * This is the same list instance given to MultiTypeAdapter, so changing it and then calling
     * notifyDataSetChanged updates the grid.
     */
    private val games = ArrayList<H5Game>()
    private val pageSize = 15
    private var adapter: MultiTypeAdapter? = null
    /**
     * Cursor from the last successful response; when it is null or empty, load-more requests are
     * skipped.
     */
    private var next: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_centre)
        setSupportActionBar(findViewById(ResourceIds.toolbar))
        findViewById<Toolbar>(ResourceIds.toolbar).setNavigationOnClickListener {
            finish()
        }
        // Three spans per row, with predictive item animations turned off.
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).layoutManager = object : GridLayoutManager(this, 3) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).setOnActionListener(this)
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).addItemDecoration(ItemDecorations.createListDecoration(this))
        val multiTypeAdapter = MultiTypeAdapter(games)
        multiTypeAdapter.register(H5Game::class.java, GameItemBinder(this))
        adapter = multiTypeAdapter
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).adapter = adapter
        findViewById<MxRecyclerView>(ResourceIds.recycler_view).startRefreshing()
    }

    override fun onRefresh() {
        // loadData(false) requests the first page with an empty cursor, then replaces the current
        // items instead of appending to them.
        loadData(false)
    }

    override fun onLoadMore() {
        loadData(true)
    }

    private fun loadData(isLoadMore: Boolean) {
        // After a page with no cursor, for example the last page, a load-more returns here without
        // making a request.
        if (isLoadMore && TextUtils.isEmpty(next)) return
        // A refresh sends "" as the cursor, and every request asks for pageSize (15) items.
        WelvilorApi.getGameList(if (isLoadMore) next else "", pageSize, object : BaseResultHandler<GameList>() {
            override fun onSuccess(list: GameList?) {
                // The response can arrive after the activity is gone, so views are not touched in
                // that case.
                if (!ScreenUtils2.isActivityAlive(this@GameCentreActivity)) return
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.stopRefreshing()
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.setLoadOnScroll(
                    list?.next != null && !list.next.isNullOrEmpty()
                )
                // Only a refresh clears the old items and decides whether the empty text is shown.
                if (!isLoadMore) {
                    games.clear()
                    val emptyTv = findViewById<AppCompatTextView>(ResourceIds.empty_tv)
                    if (list == null || list.games == null || list.games!!.isEmpty()) {
                        // 数据为空时，显示
                        emptyTv?.visibility = View.VISIBLE
                    } else {
                        emptyTv?.visibility = View.GONE
                    }
                }
                // For a load-more, the new games are appended after the ones already shown.
                list?.games?.let { games.addAll(it) }
                // This is overwritten even with null, so a page without a cursor ends paging.
                next = list?.next
                adapter?.items = games
                adapter?.notifyDataSetChanged()
                if (!list?.next.isNullOrEmpty()) {
                    findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.showLoadMoreFooter(true)
                }
            }

            override fun onError(code: Int, message: String?) {
                if (!ScreenUtils2.isActivityAlive(this@GameCentreActivity)) return
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.stopRefreshing()
                // On error the cursor is kept, so scroll loading stays on if an earlier page
                // supplied one, which lets the user retry.
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.setLoadOnScroll(!next.isNullOrEmpty())
                findViewById<MxRecyclerView>(ResourceIds.recycler_view)?.showLoadMoreFooter(false)
                if (!isLoadMore) {
                    // A failed refresh shows the empty text only when no earlier items are on
                    // screen.
                    if (adapter?.items.isNullOrEmpty()) {
                        findViewById<AppCompatTextView>(ResourceIds.empty_tv)?.visibility = View.VISIBLE
                    }
                }
            }

        })
    }

    companion object {

        fun start(activity: Activity, stack: FromStack?) {
            val intent = Intent(activity, GameCentreActivity::class.java)
            FromStack.putToIntent(intent, stack)
            activity.startActivity(intent)
        }

    }
}
