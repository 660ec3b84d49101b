/*
 * Binds rows of blocked accounts for a multitype RecyclerView list. Each row shows an avatar, a
 * verified mark, a name, an optional takatak id and a button whose look follows the row's block
 * state. Tapping the row opens PublisherActivity for that publisher. Tapping the button, when
 * UserUtils allows the user, opens a confirm dialog through showBlockDialog, and its confirm
 * button calls requestBlock. requestBlock shows the shared loading dialog and calls
 * WelvilorApi.setBlocked; on an "ok" status it rewrites the bean's blocked code and restyles the
 * same button.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.utils.UserUtils
import com.mx.welvilor.view.LoadingDialog
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder
import org.json.JSONObject

class BlockedUserBinder(private val activity: Activity?) :
    ItemViewBinder<PublisherBean, BlockedUserBinder.BlockedViewHolder>() {
    /**
     * One dialog serves the whole binder, so every row's request shows and dismisses the same
     * instance. It is null when no activity was given, which is why each use is null-safe.
     */
    private val loadingDialog: LoadingDialog?

    init {
        loadingDialog = activity?.let { LoadingDialog(it) }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BlockedViewHolder {
        return BlockedViewHolder(inflater.inflate(R.layout.item_blocked, parent, false))
    }

    override fun onBindViewHolder(holder: BlockedViewHolder, item: PublisherBean) {
        holder.bindData(item)
    }

    /**
     * Inner so that rows can reach the binder's activity and loadingDialog.
     */
    inner class BlockedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(
            data: PublisherBean
        ) {
            // Listeners are set again on every bind. This replaces the listeners left by the item
            // this recycled view showed before, so clicks act on the current bean.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The liveness check comes before the activity!! below, and it keeps a
                    // finishing screen from starting a new one.
                    if (ScreenUtils2.isActivityAlive(this@BlockedUserBinder.activity)) {
                        WelvilorAnalyticsLogger.instance
                            .logPublisherClicked(data.id, 35, null)
                        PublisherActivity.Companion.start(
                            activity!!, data.id, data.avatar, data.name, null
                        )
                    }
                }
            })
            // Shows the gray placeholder while the image loads and the other avatar drawable when
            // the load fails.
            GlideApp.with(itemView.context)
                .load(data.avatar)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .into(itemView.findViewById<RoundedImageView>(R.id.iv_avatar)!!)

            val ic_verified = itemView.findViewById<AppCompatImageView>(R.id.iv_verified)
            ic_verified.visibility = if (data.isVerified()) View.VISIBLE else View.GONE

            val tv_name = itemView.findViewById<AppCompatTextView>(R.id.tv_name)
            tv_name.text = data.name

            // Both branches set visibility because a recycled row may carry the other state; a
            // null or empty takaId hides the line.
            if (data.takaId.isNullOrEmpty()) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_takatak_id).visibility = View.GONE
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_takatak_id).apply {
                    visibility = View.VISIBLE
                    text = itemView.context.getString(R.string.follow_list_takatak_id, data.takaId)
                }
            }

            val isBlocked = data.isBlocked()
            // The button is styled from the bean before its listener is attached, so it matches
            // the current state without any request.
            updateBlockBtn(isBlocked, itemView.findViewById<AppCompatTextView>(R.id.block_btn))

            itemView.findViewById<AppCompatTextView>(R.id.block_btn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // When UserUtils refuses the user, this returns with no dialog and no
                    // analytics event.
                    if (!UserUtils.checkUserAllowed()) return
                    showBlockDialog(itemView.findViewById<AppCompatTextView>(R.id.block_btn), data)
                }
            })
        }

        private fun updateBlockBtn(isBlocked: Boolean, btn: TextView?) {
            if (isBlocked) {
                btn?.setBackgroundResource(R.drawable.gray_solid_corner_bg)
                btn?.setText(R.string.unblock_text)
            } else {
                btn?.setBackgroundResource(R.drawable.gradient_coner_btn_bg)
                btn?.setText(R.string.block_text)
            }
        }

        private fun showBlockDialog(blockBtn: TextView?, data: PublisherBean) {
            if (!ScreenUtils2.isActivityAlive(this@BlockedUserBinder.activity)) return
            // The dialog offers the opposite of the current state. A blocked row asks to unblock
            // and confirms with false; any other row asks to block and confirms with true. Cancel
            // has no listener and only closes the dialog.
            if (data.isBlocked()) {
                WelvilorAnalyticsLogger.instance.logBlockToggleClicked(
                    35,
                    data.id, false
                )
                val b: AlertDialog.Builder = AlertDialog.Builder(
                    activity!!, R.style.AlertRedButtonTheme
                )
                b.setTitle(R.string.unblock_confirm_title)
                b.setMessage(R.string.unblock_confirm_msg)
                b.setNegativeButton(R.string.cancel, null)
                b.setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        requestBlock(blockBtn, data, false)
                    }
                })
                b.create().show()
            } else {
                WelvilorAnalyticsLogger.instance.logBlockToggleClicked(
                    35,
                    data.id, true
                )
                val b: AlertDialog.Builder = AlertDialog.Builder(
                    activity!!, R.style.AlertRedButtonTheme
                )
                b.setTitle(R.string.block_confirm_title)
                b.setMessage(R.string.block_confirm_msg)
                b.setNegativeButton(R.string.cancel, null)
                b.setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        requestBlock(blockBtn, data, true)
                    }
                })
                b.create().show()
            }
        }

        /**
         * b is the wanted state, true to block. The bean and the button change only after the
         * server answers.
         */
        private fun requestBlock(
            blockBtn: TextView?,
            data: PublisherBean,
            b: Boolean
        ) {
            loadingDialog?.show()
            WelvilorApi.setBlocked(data.id, b, object : BaseResultHandler<JSONObject?>() {
                override fun onSuccess(responseObject: JSONObject?) {
                    // Dismissed before the liveness check so the dialog is closed even when the
                    // method returns early.
                    loadingDialog?.dismiss()

                    if (!ScreenUtils2.isActivityAlive(this@BlockedUserBinder.activity)) return

                    // A null response or any status other than "ok" counts as failure and leaves
                    // data.blocked unchanged.
                    val success =
                        responseObject != null && responseObject.optString("status") == "ok"
                    if (!success) {
                        ToastUtils.showToast(R.string.failed)
                        return
                    }
                    // For states 0..3: blocking adds 2, unblocking removes it
                    val status: Int = when (data.blocked) {
                        1 -> if (b) 3 else 1
                        2 -> if (b) 2 else 0
                        3 -> if (b) 3 else 1
                        else -> if (b) 2 else 0
                    }
                    data.blocked = status
                    // Restyles the button passed in from the click rather than one looked up again
                    // from the row.
                    updateBlockBtn(data.isBlocked(), blockBtn)
                    if (b) {
                        ToastUtils.showToast(R.string.blocked_tips)
                    } else {
                        ToastUtils.showToast(R.string.unblocked_tips)
                    }

                    WelvilorAnalyticsLogger.instance.logBlockToggleSucceed(
                        35,
                        "action", data.id, b
                    )
                }

                // On a network or API error the dialog closes and data.blocked keeps its old
                // value. No liveness check is made before the toast.
                override fun onError(code: Int, message: String?) {
                    loadingDialog?.dismiss()
                    ToastUtils.showToast(R.string.failed)
                }
            })
        }
    }
}
