/*
 * Binds region name strings into a list in which tapping a row's title passes the region to the
 * listener given at construction. Only the row at adapter position 0 shows its divider line. A
 * title that matches the localized not_now_profile string is reported as an empty region, so
 * listeners receive "" for that choice.
 */
package com.mx.welvilor.binder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class ProfileRegionItemBinder(val regionClickListener: ProfileRegionItemBinder.ProfileRegionClickListener) : ItemViewBinder<String, ProfileRegionItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_profile_location, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.bindData(holder, item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(holder: ViewHolder, item: String) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = item
            // The passed holder is this same view holder. A holder with no adapter position (-1)
            // also hides the line.
            itemView.findViewById<View>(R.id.line).visibility = if (holder.getAdapterPosition() == 0) View.VISIBLE else View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.tv_title).setOnClickListener {
                // The match is by exact text, so it depends on the current locale's wording of
                // not_now_profile.
                if (TextUtils.equals(itemView.context.getString(R.string.not_now_profile), item)) {
                    regionClickListener.onRegionClick("")
                } else
                    regionClickListener.onRegionClick(item)
            }
        }
    }

    interface ProfileRegionClickListener {
        fun onRegionClick(region: String)
    }
}
