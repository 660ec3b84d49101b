/*
 * Binds contact rows in a multitype RecyclerView list. Each row shows the contact's photo loaded
 * through Glide, the display name, and an invite button whose text, color and background follow
 * the contact's status. A full bind sets all three, while a bind that carries payloads refreshes
 * only the button, so a status change can be shown by notifying the item with any payload. Taps on
 * the button go through a ThrottledClickListener to the listener given to the constructor, along
 * with the item and its adapter position.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.friend.ContactBean
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.utils.CollectionUtils
import com.mx.welvilor.utils.ContactUtils
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class InviteContactsItemBinder(val activity: Activity,val inviteItemClickListener: InviteItemClickListener) :
    ItemViewBinder<ContactBean, InviteContactsItemBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_invite_contact, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContactBean) {
        holder.bindData(item)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: ContactBean,
        payloads: MutableList<Any>
    ) {
        // Any payload list that CollectionUtils reports as non-empty takes the button-only path,
        // whatever its contents; otherwise the full bind runs.
        if (!CollectionUtils.isEmpty(payloads)) {
            holder.bindFollowState(item)
        }else{
            onBindViewHolder(holder, item)
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Status codes: 1 = not yet invited, 2 = invited, 3 = already installed
        private fun updateInviteState(item: ContactBean) {
            // The click listener is set again on every bind, so a recycled view reports the item
            // it now holds; adapterPosition is read when the tap happens, not when the row is
            // bound.
            itemView.findViewById<AppCompatTextView>(ResourceIds.invite_contacts_button)
                .setOnClickListener(ThrottledClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        inviteItemClickListener.onInviteClick(item,adapterPosition)
                    }
                }))
            // A status other than 1, 2 or 3 matches no branch, so the button keeps the text and
            // style left over from the last item this recycled view showed.
            when (item.status) {
                3 -> {
                    itemView.findViewById<AppCompatTextView>(ResourceIds.invite_contacts_button).let {
                        it.text = itemView.context.getString(R.string.installed_text)
                        it.setTextColor(ContextCompat.getColor(itemView.context,R.color.white_a50))
                        it.setBackgroundResource(R.drawable.installed_contacts_gradient_bg)
                    }
                }
                2 -> {
                    itemView.findViewById<AppCompatTextView>(ResourceIds.invite_contacts_button).let {
                        it.text = itemView.context.getString(R.string.invited_text)
                        it.setTextColor(ContextCompat.getColor(itemView.context,R.color.white))
                        it.setBackgroundResource(R.drawable.invited_contacts_bg)
                    }
                }
                1 -> {
                    itemView.findViewById<AppCompatTextView>(ResourceIds.invite_contacts_button).let {
                        it.text = itemView.context.getString(R.string.invite_text)
                        it.setTextColor(ContextCompat.getColor(itemView.context,R.color.white))
                        it.setBackgroundResource(R.drawable.invite_contacts_gradient_bg)
                    }
                }
            }
        }

        fun bindData(item: ContactBean){
            // The photo is looked up by contactId, and DATA caches only the fetched source on
            // disk; ic_avatar shows while the photo loads and stays if the load fails.
            GlideApp.with(itemView.context)
                .load(ContactUtils.getPhoto(item.contactId))
                .placeholder(R.drawable.ic_avatar)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.ic_avatar).into(itemView.findViewById<RoundedImageView>(ResourceIds.iv_contacts_avatar))
            itemView.findViewById<AppCompatTextView>(ResourceIds.tv_contacts_name).text = item.displayName
            updateInviteState(item)
        }

        /**
         * Reached only from the payload bind, so the photo and the name keep their earlier values.
         */
        fun bindFollowState(item: ContactBean) {
            updateInviteState(item)
        }
    }

    /**
     * Receives the contact behind the tapped button and the position read at tap time.
     */
    interface InviteItemClickListener{
        fun onInviteClick(data:ContactBean,pos:Int)
    }
}
