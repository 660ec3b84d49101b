package com.mx.welvilor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.collection.ArraySet
import androidx.recyclerview.widget.LinearLayoutManager
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.SuggestContactBinder
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.listener.FollowItemClickListener
import com.mx.welvilor.module.LocationSuggestBean
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.module.SuggestContactBean
import com.mx.welvilor.network.NetworkMonitor
import com.mx.welvilor.network.NetworkSettings
import com.mx.welvilor.utils.ActivityUtils
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.ContactUtils
import com.mx.welvilor.utils.FollowUtils
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.ThreadPools
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendConnectActivity : ActivityBase(), View.OnClickListener, FollowItemClickListener {

  private lateinit var networkMonitor: NetworkMonitor

  private var connectRequesting = false
  private var totalCount = 0
  private var currentPage = 1
  private val responseList = arrayListOf<SuggestContactBean>()
  private val phonesSets = ArraySet<String>()

  companion object {
    fun start(context: Context?, fromStack: FromStack?) {
      context?.also {
        val starter = Intent(context, FriendConnectActivity::class.java)
        FromStack.putToIntent(starter, fromStack)
        context.startActivity(starter)
      }
    }
  }

  private var noDataLayout: View? = null
  private var noNetWorkLayout: View? = null
  // 数据的可见性，包括加载中、无数据、无网络、可展示数据四种条件
  private lateinit var layoutArr: MutableList<View>

  private lateinit var connectAdapter: MultiTypeAdapter
  private lateinit var connectList: MutableList<SuggestContactBean>
  private var hasConnectNext = true

  private fun continueRequest() {
    hasConnectNext = true
    loadConnectData(true)
  }

  private fun emptyPage(): Boolean {
    return connectAdapter.itemCount <= 0
  }

  private fun getNoDataLayout(): View? {
    if (noDataLayout == null) {
      // A ViewStub can inflate only once, so the view is kept here. It is added to layoutArr so
      // showLayout can switch it.
      noDataLayout = findViewById<ViewStub>(ResourceIds.no_data_layout).inflate()
      noDataLayout?.findViewById<TextView>(R.id.title)
          ?.setText(R.string.no_contacts_results)
      noDataLayout?.findViewById<TextView>(R.id.subtitle)
          ?.setText(R.string.no_contacts_sub_results)
      layoutArr.add(noDataLayout!!)
    }
    return noDataLayout
  }

  private fun getNoNetWorkLayout(): View? {
    if (noNetWorkLayout == null) {
      // Inflated and cached once, like the no-data view, and added to layoutArr.
      noNetWorkLayout = findViewById<ViewStub>(ResourceIds.no_network_layout).inflate()
      noNetWorkLayout?.findViewById<View>(R.id.tv_no_network)?.setOnClickListener(this)
      layoutArr.add(noNetWorkLayout!!)
    }
    return noNetWorkLayout
  }

  private fun initData() {
    // This local list hides the field of the same name and is not used.
    val responseList = arrayListOf<SuggestContactBean>()
    layoutArr = arrayOf<View>(
        findViewById(ResourceIds.connect_recycler_view),
        findViewById(ResourceIds.loading_layout)).toMutableList()
    connectList = arrayListOf()

    connectAdapter.items = connectList
  }

  private fun initViewAndBind() {
    findViewById<Toolbar>(ResourceIds.tool_bar).setTitle(getString(R.string.contacts_title))

    setSupportActionBar(findViewById(ResourceIds.tool_bar))
    findViewById<Toolbar>(ResourceIds.tool_bar).setNavigationOnClickListener {
      onBackPressed()
    }

    findViewById<MxRecyclerView>(ResourceIds.connect_recycler_view).run {
      layoutManager = LinearLayoutManager(this@FriendConnectActivity)
      connectAdapter = MultiTypeAdapter().also {
        it.register(SuggestContactBean::class.java,
            SuggestContactBinder(R.layout.item_suggest_contacts_list, this@FriendConnectActivity, false))
      }
      adapter = connectAdapter

      setOnActionListener(object : MxRecyclerView.OnActionListener {

        override fun onRefresh() {
        }

        override fun onLoadMore() {
          loadConnectData(true)
        }
      })
    }
  }

  private fun noNetwork() {
    if (ConnectivityUtils.isNetworkAvailable(this)) {
      loadConnectData(false)
    } else {
      NetworkSettings.openNetworkSettings(this)
      // The monitor is made once and registered on each tap. It reloads as soon as the network
      // comes back.
      if (!::networkMonitor.isInitialized) {
        networkMonitor = NetworkMonitor(this, object : NetworkMonitor.Listener {
          override fun onNetworkChanged(
            channel: Pair<Int, Boolean>,
            state: Pair<Int, Boolean>
          ) {
            if (ConnectivityUtils.isNetworkAvailable(this@FriendConnectActivity)) {
              loadConnectData(false)
            }
          }
        })
      }
      networkMonitor.register()
    }
  }

  private fun requestData() {
    showLayout(findViewById<ProgressBar>(ResourceIds.loading_layout))
    // Contacts are counted off the main thread, and the UI is updated back on it. With zero
    // contacts there is nothing to page through.
    ThreadPools.getIoExecutor().execute {
      totalCount = ContactUtils.getAllPhonesCounts(this)
      Logger.debug("ContactUtils", "totalCount = $totalCount")
      runOnUiThread {
        val totalCount = totalCount
        totalCount.let {
          if (totalCount == 0) {
            showLayout(getNoDataLayout())
          } else {
            loadConnectData(false)
          }
        }
      }
    }
  }

  override fun from(): From {
    return FromFactory.friendContact()
  }

  // Syncs the follow state of the matching contact and refreshes its row
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun event(event: PublisherEvent2) {
    if (!ActivityUtils.isContextAlive(this)) return

    val newBean = event.publisher ?: return
    var target: SuggestContactBean? = null
    if (connectList.isNotEmpty()) {
      for (item in connectList) {
        // Only the first contact with a matching id is updated.
        if (item is SuggestContactBean && newBean.id == item.id) {
          item.followState = newBean.followState
          target = item
          break
        }
      }
    }
    if (target != null && connectList.isNotEmpty()) {
      // Passing followState as a payload lets the binder update just the follow state instead of
      // rebinding the whole row.
      connectAdapter.notifyItemChanged(connectList.indexOf(target), target.followState)
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.tv_no_network ->
        noNetwork()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_friend_connect)
    EventBus.getDefault().register(this)
    // The adapter is made here, and initData needs it. initData must also run before requestData,
    // because showLayout reads layoutArr.
    initViewAndBind()
    initData()
    requestData()
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
    // The monitor exists only if the no-network retry was tapped while offline.
    if (::networkMonitor.isInitialized) {
      networkMonitor.release()
    }
  }

  private fun renderPage(isLoadMore: Boolean) {
    findViewById<MxRecyclerView>(ResourceIds.connect_recycler_view).run {
      setLoadOnScroll(hasConnectNext)
    }
    showLayout(findViewById<MxRecyclerView>(ResourceIds.connect_recycler_view))
    // A load-more appends and notifies only the new range. A first load, or a load onto an empty
    // list, replaces the whole list.
    if (isLoadMore && connectList.isNotEmpty()) {
      val prevSize = connectList.size

      connectList.addAll(responseList)
      connectAdapter.notifyItemRangeInserted(prevSize, connectList.size - prevSize)
    } else {
      connectList.clear()
      connectList.addAll(responseList)
      connectAdapter.items = connectList
      connectAdapter.notifyDataSetChanged()
    }
    findViewById<AppCompatTextView>(ResourceIds.tv_title).apply {
      this.visibility = View.VISIBLE
      this.text =
          (resources.getString(R.string.have_friends_number)).let { String.format(it, connectList.size) }
    }
    findViewById<MxRecyclerView>(ResourceIds.connect_recycler_view).run {
      showLoadMoreFooter(true)
    }
    // responseList is spent once it is shown, so the next batch starts from zero.
    responseList.clear()
    if (emptyPage()) {
      showLayout(getNoDataLayout()!!)
    }
  }

  override fun clickItem(publisherBean: PublisherBean, position: Int) {
    PublisherActivity.start(this, publisherBean.id, publisherBean.avatar, publisherBean.name, fromStack())
  }

  /**
   * Exactly one of the state views in layoutArr is shown at a time; all the others are set to
   * GONE.
   */
  private fun showLayout(visibleLayout: View?) {
    layoutArr.forEach {
      it.visibility = if (it == visibleLayout) View.VISIBLE else View.GONE
      findViewById<AppCompatTextView>(ResourceIds.tv_title).visibility = if (visibleLayout == noNetWorkLayout ||
          visibleLayout == noDataLayout || visibleLayout == findViewById<ProgressBar>(ResourceIds.loading_layout)) View.INVISIBLE else View.VISIBLE
    }
  }

  private fun requestConnect(phones: List<String>, loadMore: Boolean) {
    var realPhones = phones

    // phonesSets holds every number already sent, so a number found on an earlier page is never
    // queried again. If a whole page is repeats, the request is skipped and the flow goes on as if
    // the result were empty.
    if (phonesSets.isEmpty()) {
      phonesSets.addAll(phones)
    } else {
      realPhones = phones.filter {
        (!phonesSets.contains(it)).also { flag ->
          if (!flag) {
            Logger.debug("ContactUtils", "distinct phone = $it")
          }
        }
      }
      if (realPhones.isEmpty()) {
        connectRequesting = false
        resultListEmpty(loadMore)
        return
      } else {
        phonesSets.addAll(realPhones)
      }
    }

    Logger.debug("ContactUtils", "realphones = $realPhones")

    WelvilorApi.getLocationsByPhones(realPhones, object : BaseResultHandler<LocationSuggestBean>() {

      override fun onSuccess(data: LocationSuggestBean?) {
        connectRequesting = false
        if (!ActivityUtils.isContextAlive(this@FriendConnectActivity)) return
        // A null result on a first load still shows the list view, so the loading spinner does not
        // stay on screen.
        if (data == null && !loadMore) {
          showLayout(findViewById<MxRecyclerView>(ResourceIds.connect_recycler_view))
          return
        } else if (data == null) {
          return
        }
        data.apply {
          handleOnSuccess(loadMore, this)
        }
      }

      override fun onError(errCode: Int, errMsg: String) {
        connectRequesting = false
        phonesSets.removeAll(realPhones)
        if (!ActivityUtils.isContextAlive(this@FriendConnectActivity)) return
        val pageAdvanced = hasConnectNext
        hasConnectNext = false
        renderPage(loadMore)
        findViewById<MxRecyclerView>(ResourceIds.connect_recycler_view).showLoadMoreFooter(true)
        if (!ConnectivityUtils.isNetworkAvailable(
                this@FriendConnectActivity
            ) && emptyPage()
        ) {
          showLayout(getNoNetWorkLayout()!!)
        } else if (!loadMore && emptyPage()) {
          showLayout(getNoDataLayout()!!)
        } else {
          Toast.makeText(
              this@FriendConnectActivity,
              this@FriendConnectActivity.resources.getString(R.string.load_error),
              Toast.LENGTH_SHORT
          ).show()
        }
        // Undoes the currentPage++ made before this request, but never drops below the first page.
        if (pageAdvanced) currentPage--
        if (currentPage == 0) {
          currentPage = 1
        }
      }
    })
  }

  private fun handleOnSuccess(loadMore: Boolean, data: LocationSuggestBean) {
    if (data.itemList.isNotEmpty()) {
      responseList.addAll(data.itemList)
      // Results build up across pages until at least 30 are held or the contacts run out. Only
      // then is the list drawn, so one screen is not made of many tiny batches.
      if (responseList.size >= 30 || !hasConnectNext) {
        renderPage(loadMore)
      } else {
        // Fetches the next contact page as a load-more, so the new results add to responseList.
        continueRequest()
      }
    } else {
      resultListEmpty(loadMore)
    }
  }

  override fun clickFollow(publisherBean: PublisherBean?, position: Int) {
    FollowUtils.clickFollow(30, this, connectList, publisherBean, fromStack()) {
    }
  }

  private fun resultListEmpty(loadMore: Boolean) {
    // With no pages left, whatever was gathered is drawn. Otherwise another page is fetched while
    // fewer than 30 results are held.
    if (!hasConnectNext) {
      renderPage(loadMore)
    } else if (responseList.size < 30) {
      continueRequest()
    }
  }

  private fun loadConnectData(isLoadMore: Boolean) {
    // Stops a second page load from starting while one is still running. Every exit of the request
    // chain has to reset this flag.
    if (connectRequesting) return
    connectRequesting = true
    if (!ActivityUtils.isContextAlive(this)) return

    if (!isLoadMore) {
      showLayout(findViewById<ProgressBar>(ResourceIds.loading_layout))
    }

    if (isLoadMore && !hasConnectNext) {
      connectRequesting = false
      findViewById<MxRecyclerView>(ResourceIds.connect_recycler_view).showLoadMoreFooter(true)
      return
    }

    // Contacts are read 30 per page, starting at currentPage and bounded by the totalCount counted
    // in requestData.
    ContactUtils.getPhonesByPage(this, currentPage, totalCount,
        30) { contactPhones, currentPagePhoneSize ->
      if (currentPagePhoneSize == 0) {
        Logger.debug("ContactUtils", "empty finish")
        if (!hasConnectNext) {
          connectRequesting = false
          findViewById<MxRecyclerView>(ResourceIds.connect_recycler_view).showLoadMoreFooter(true)
        } else {
          hasConnectNext = false
          connectRequesting = false
          resultListEmpty(isLoadMore)
        }
        return@getPhonesByPage
      }

      Logger.debug("ContactUtils", "currentPage.size = ${currentPagePhoneSize}")
      Logger.debug("ContactUtils", "contactphones = $contactPhones")

      // Only a full page of 30 means more may follow. For example, 75 contacts give pages of 30,
      // 30 and 15, and the third page ends paging. currentPage moves on only after a full page.
      hasConnectNext = if (contactPhones.isNotEmpty() && currentPagePhoneSize == 30) {
        Logger.debug("ContactUtils", "currentPage = $currentPage")
        currentPage++
        true
      } else {
        Logger.debug("ContactUtils", "finish")
        false
      }

      requestConnect(contactPhones, isLoadMore)
    }
  }

}
