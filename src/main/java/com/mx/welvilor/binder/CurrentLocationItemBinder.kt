/*
 * Binds the city list's header row for the city the device is in. It shows the bound item's city
 * name. A tap converts the binder's own currentCity into a selectable city and hands it, with the
 * row's adapter position, to the CityPickListener.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.listener.CityPickListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.CityLocation
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * The header row of the city list showing the city the device is in; picking it selects that
 * city like any other row.
 */
class CurrentLocationItemBinder(
    private val currentCity: CityLocation.CurrentCityBean,
    private val itemClickListener: CityPickListener
) : ItemViewBinder<CityLocation.CurrentCityBean, CurrentLocationItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_current_location, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CityLocation.CurrentCityBean) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The label comes from the bound item, but a tap sends the constructor's currentCity, so
         * both should be the same bean for what is shown and what is picked to match.
         */
        fun bind(item: CityLocation.CurrentCityBean) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.city
            itemView.setOnClickListener(ThrottledClickListener {
                // adapterPosition is read when the tap is handled, so it reflects inserts or
                // removals since binding; a row already removed gives RecyclerView.NO_POSITION
                // (-1).
                itemClickListener.onCitySelected(CityLocation.CurrentCityBean.convert(currentCity), adapterPosition)
            })
        }
    }
}
