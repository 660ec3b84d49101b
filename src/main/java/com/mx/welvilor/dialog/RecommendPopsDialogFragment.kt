/*
 * Shows a centered, undimmed popup listing suggested contacts, closed only by its close icon or by
 * code, since outside touches and the back key are blocked. newInstance puts the title and contact
 * list into the arguments bundle and keeps the source and click listener as instance fields;
 * onViewCreated reads them back and builds a MultiTypeAdapter with SuggestContactBinder rows.
 * While created, the fragment listens on the default EventBus for PublisherEvent2, copies the new
 * follow state onto the matching contact and refreshes that row with a payload. showDialog and
 * onDismiss add and remove the "recommend_pop" key with DialogHelper and log shown and closed
 * analytics with the source.
 */
package com.mx.welvilor.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.mx.welvilor.binder.SuggestContactBinder
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.listener.FollowItemClickListener
import com.mx.welvilor.module.SuggestContactBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.DialogHelper
import com.mx.welvilor.utils.FragmentUtils
import com.next.innovation.takatak.lite.R

import me.drakeet.multitype.MultiTypeAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecommendPopsDialogFragment : DialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Filled from the arguments in onViewCreated and searched by id in event(); null until then or
     * when no list was passed.
     */
    private var contacts: List<SuggestContactBean>? = null

    /**
     * Set through setFollowItemClickListener; if it was never set, onViewCreated gives the binder
     * null instead.
     */
    private lateinit var listener: FollowItemClickListener
    /**
     * Initialized only when the arguments hold a non-null list, so event() must check
     * isInitialized before using it.
     */
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Set only in newInstance and passed to both the shown and closed analytics calls.
     */
    private var source: String? = ""

    companion object {
        fun newInstance(
            title: String?,
            datas: ArrayList<SuggestContactBean>?,
            source: String?,
            listener: FollowItemClickListener,
        ): RecommendPopsDialogFragment {
            // Only the title and list go into the bundle; source and listener live on the instance
            // fields.
            return RecommendPopsDialogFragment().apply {
                this.source = source
                val bundle = Bundle()
                bundle.putString("recommnend_pops_title", title)
                bundle.putParcelableArrayList("recommnend_pops_datas", datas)
                arguments = bundle
                setFollowItemClickListener(listener)
            }
        }
    }

    fun dismissDialog() {
        FragmentUtils.removeFragmentSafely(fragmentManager, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroyView; events arrive on the main thread.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: PublisherEvent2) {
        // Events that come before the adapter exists, or when no list was given, are dropped.
        if (!::adapter.isInitialized) return
        event.publisher?.let { publisher ->
            val currentAdapter = adapter
            val items = contacts
            // Copy the new follow state onto the matching suggestion and refresh its row.
            var bean: SuggestContactBean? = null
            if (!items.isNullOrEmpty()) {
                for (item in items) {
                    // Stops at the first contact whose id matches, so only that one bean is
                    // updated.
                    if (item is SuggestContactBean && publisher.id == item.id) {
                        item.followState = publisher.followState
                        bean = item
                        break
                    }
                }
            }
            if (bean != null && !items.isNullOrEmpty()) {
                // The follow state goes as a payload for a partial rebind; a match at the third
                // contact refreshes position 2.
                currentAdapter.notifyItemChanged(items.indexOf(bean), bean.followState)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached when the dialog is built.
        return Dialog(context!!, R.style.CustomDialogTheme)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs however the dialog is dismissed and clears the key that showDialog added.
        WelvilorAnalyticsLogger.logFriendsPopupClosed(source)
        DialogHelper.removePopDialog("recommend_pop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_recommend_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppCompatImageView>(com.next.innovation.takatak.lite.R.id.iv_clear).setOnClickListener {
            dismissDialog()
        }
        arguments?.let { bundle ->
            view.findViewById<AppCompatTextView>(com.next.innovation.takatak.lite.R.id.tv_title).text =
                bundle.getString("recommnend_pops_title") ?: "People You May know"
            contacts = bundle.getParcelableArrayList("recommnend_pops_datas")
            contacts?.let { datas ->
                val recyclerView = view.findViewById<MxRecyclerView>(com.next.innovation.takatak.lite.R.id.recommend_recycler_view)
                adapter = MultiTypeAdapter().apply {
                    register(
                        SuggestContactBean::class.java,
                        SuggestContactBinder(
                            R.layout.item_recommend_pop_list, if (::listener.isInitialized) listener else null, true
                        )
                    )
                    // The bundle list is an ArrayList, so the cast holds; the same list object as
                    // contacts is handed to the adapter, so follow states set in event() are seen
                    // when rows rebind.
                    items = datas as MutableList<SuggestContactBean>
                }
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = adapter
            }
        }
        dialog?.run {
            setCanceledOnTouchOutside(false)
            // With onKey below, this consumes the back key so it cannot cancel the dialog.
            setOnKeyListener(this@RecommendPopsDialogFragment)
            window?.run {
                setLayout(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                )
                attributes.apply {
                    width = WindowManager.LayoutParams.WRAP_CONTENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    // No dimming behind the popup.
                    dimAmount = 0.0f
                }
                setGravity(Gravity.CENTER)
            }
        }
    }

    fun showDialog(fm: FragmentManager?) {
        // A null manager means nothing is shown, registered or logged.
        fm ?: return
        // Added before showing; onDismiss removes the same key.
        DialogHelper.addPopDialog("recommend_pop")
        WelvilorAnalyticsLogger.logFriendsPopupShown(source)
        FragmentUtils.showFragment(fm, this, "recommend_pop")
    }

    fun setFollowItemClickListener(listener: FollowItemClickListener) {
        this.listener = listener
    }

    /**
     * True for every back key event, down and up, so back is consumed; all other keys return false
     * and keep default handling.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK
}
