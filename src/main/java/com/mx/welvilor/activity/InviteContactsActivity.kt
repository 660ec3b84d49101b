package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.adapter.expand.IStickyHeadersAdapter
import com.mx.welvilor.adapter.expand.LetterAdapter
import com.mx.welvilor.adapter.expand.ScaledSmoothScroller
import com.mx.welvilor.adapter.expand.StickyHeaderDecoration
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.binder.InviteContactsItemBinder
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.friend.ContactBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ContactUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.view.SideBarView
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_invite_contacts.*
import org.json.JSONObject

class InviteContactsActivity : ActivityBase(), InviteContactsItemBinder.InviteItemClickListener {
    private var inviteDesc: String? = ""
    private var invitedDesc: String? = ""
    private var contacts: ArrayList<ContactBean> = arrayListOf()
    private lateinit var inviteLink: String
    private lateinit var adapter: LetterAdapter
    private lateinit var layoutArr: ArrayList<View>
    private var smsStarted = false

    private fun initAdapter() {
        adapter = LetterAdapter()
        adapter.register(ContactBean::class.java, InviteContactsItemBinder(this, this))
        contact_recycler_view.layoutManager = LinearLayoutManager(this)
        contact_recycler_view.adapter = adapter
        val decoration = StickyHeaderDecoration(adapter as IStickyHeadersAdapter<RecyclerView.ViewHolder>)
        contact_recycler_view.addItemDecoration(decoration)
        // The headers are recomputed only on notifyDataSetChanged; notifyItemChanged does not call
        // onChanged.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                decoration.invalidateHeaders()
            }
        })
        // define letter selected listener
        contact_sidebar.setOnTouchingLetterChangedListener(object : SideBarView.OnTouchingLetterChangedListener {
            override fun onLetterSelected(s: String) {
                val position = adapter.getPositionForSection(s[0])
                // -1 means no contact falls under that letter, so there is nothing to scroll to.
                if (position != -1) {
                    val scroller = ScaledSmoothScroller(25f, this@InviteContactsActivity)
                    scroller.targetPosition = position
                    val layoutManager = contact_recycler_view.layoutManager as LinearLayoutManager
                    layoutManager.startSmoothScroll(scroller)
                }
            }
        })
    }

    private fun initData() {
        // Must be filled before the first showLayout call.
        layoutArr = arrayListOf()
        layoutArr.add(loading_layout)
        layoutArr.add(empty_tv)
        showLayout(loading_layout)
        ContactUtils.getAllContacts(this) {
            if (it.isEmpty()) {
                showLayout(empty_tv)
                return@getAllContacts
            }
            // Set before the request so the reply can match phones against this list.
            contacts = it
            loadData(it.map { contact -> contact.phone })
            adapter.setItems(it)
            adapter.notifyDataSetChanged()
            adapter.collectLetter()
            showLayout(contact_recycler_view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_contacts)

        WelvilorAnalyticsLogger.logContactPageShown()

        // A missing extra becomes an empty link, keeping the lateinit field initialised.
        inviteLink = intent.getStringExtra("inviteLink") ?: ""
        tool_bar.title = getString(R.string.title_invite_contacts)
        setSupportActionBar(tool_bar)
        tool_bar.setNavigationOnClickListener { finish() }

        initAdapter()
        initData()
    }

    private fun sendMessage(phone: String?, content: String?) {
        // The exception is swallowed, for example when no app handles smsto, so a click never
        // crashes the screen.
        smsStarted = false
        try {
            val uri = Uri.parse("smsto:" + phone)
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            intent.putExtra("sms_body", content)
            startActivity(intent)
            smsStarted = true
        } catch (e: Exception) {
        }
    }

    private fun loadData(list: List<String>) {
        WelvilorApi.checkPhones(list,object : BaseResultHandler<JSONObject>() {
            override fun onSuccess(json: JSONObject?) {
                // The reply can arrive after the screen is gone, so the views and adapter are left
                // alone then.
                if (!ScreenUtils2.isActivityAlive(this@InviteContactsActivity)) return
                // Filled only once; "{0}" is replaced with the link passed in at start.
                if (inviteDesc.isNullOrEmpty()) {
                    inviteDesc = json?.optString("invite_desc")?.replace("{0}", inviteLink)
                }
                if (invitedDesc.isNullOrEmpty()) {
                    invitedDesc = json?.optString("invited_desc")?.replace("{0}", inviteLink)
                }
                val listObj = json?.optJSONObject("list")
                if (listObj != null && contacts.isNotEmpty()) {
                    contacts.forEach {
                        // optInt gives 0 for a phone missing from "list", so only phones the
                        // server reports as 3 change status; other statuses are never reset here.
                        if (listObj.optInt(it.phone) == 3) {
                            it.status = 3
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onInviteClick(bean: ContactBean, position: Int) {
        if (!ScreenUtils2.isActivityAlive(this)) return
        if (contacts.isEmpty()) return
        when (bean.status) {
            1 -> {
                WelvilorAnalyticsLogger.logContactClicked("invite")
                sendMessage(bean.phone, inviteDesc)
                if (!smsStarted) return
                // The SMS is already sent before this check, so an out-of-range position skips
                // only the status update.
                if (position < 0 || position >= contacts.size) {
                    return
                }
                // Assumes position indexes contacts in the same order as the adapter items, since
                // both were filled from the same callback list.
                contacts[position].status = 2
                adapter.notifyItemChanged(position)
                ContactUtils.updateInviteStatus(bean.phone, 2)
            }
            2 -> {
                WelvilorAnalyticsLogger.logContactClicked("invited")
                sendMessage(bean.phone, invitedDesc)
            }
        }
    }

    private fun showLayout(visibleLayout: View) {
        // Only views in layoutArr change visibility; passing a view outside it, like the recycler,
        // just hides every listed view.
        layoutArr.forEach {
            it.visibility = if (it == visibleLayout) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun start(activity: Activity, inviteLink: String?, stack: FromStack?) {
            activity.startActivity(createIntent(activity, inviteLink, stack))
        }

        private fun createIntent(
            activity: Activity,
            inviteLink: String?,
            stack: FromStack?
        ): Intent {
            return Intent(activity, InviteContactsActivity::class.java).apply {
                // Reuses an existing instance above it in the task instead of stacking a new one.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                FromStack.putToIntent(this, stack)
                putExtra("inviteLink", inviteLink)
            }
        }
    }
}
