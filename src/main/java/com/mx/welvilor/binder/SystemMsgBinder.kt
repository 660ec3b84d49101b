/*
 * Binds one system message: title, text, send time as relative text, and a picture shown only when
 * the message has one. The deep link is read at bind time. A tap opens that link through an
 * ACTION_VIEW intent limited to this app's own package. A tap with no link or no live activity
 * does nothing.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.Message
import com.mx.welvilor.utils.RelativeTimeUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * One system message: title, text, optional picture and send time. A tap opens the message's deep
 * link inside the app.
 */
class SystemMsgBinder(
    val activity: Activity?,
    val fromStack: FromStack?
) : ItemViewBinder<Message, SystemMsgBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.system_msg_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
        holder.bindData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(bean: Message) {
            itemView.findViewById<TextView>(R.id.title).text = bean.title
            itemView.findViewById<TextView>(R.id.desc).text = bean.desc
            // timeSend is turned into relative text by RelativeTimeUtils.formatRelativeTime.
            itemView.findViewById<TextView>(R.id.time).text = RelativeTimeUtils.formatRelativeTime(bean.timeSend)
            val image = itemView.findViewById<ImageView>(R.id.img)
            // Hidden for null or empty, and set back to visible otherwise, because holders are
            // recycled between messages with and without pictures.
            if (bean.img.isNullOrEmpty()) {
                image.visibility = View.GONE
            } else {
                image.visibility = View.VISIBLE
                // Loading with the item view ties the request to that view, so a rebind replaces
                // the earlier load.
                GlideApp.with(itemView).load(bean.img).into(image)
            }
            // Captured once per bind; the click handler below uses this value, not the message.
            val link = bean.deepLink?.link
            itemView.setOnClickListener {
                // The activity!! below relies on isActivityAlive returning false for a null
                // activity.
                if (link.isNullOrEmpty() || !ScreenUtils2.isActivityAlive(activity)) {
                    return@setOnClickListener
                }
                // Uri.parse does not check the string, so a malformed link still builds an intent,
                // which then finds no screen and ends in the catch below.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                // Limiting the intent to this app's package means a link that only another app can
                // open raises ActivityNotFoundException instead of leaving the app.
                intent.setPackage(activity!!.packageName)
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No screen in the app handles this link; the tap does nothing.
                }
            }
        }
    }
}
