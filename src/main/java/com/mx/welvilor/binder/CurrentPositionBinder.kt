/*
 * Binds the city list's header row for a device position that has no city name. The row reuses the
 * current-location layout but always shows the fixed current_position label. A tap converts the
 * binder's currentCity into a selectable city and passes it, with the row's adapter position, to
 * the CityPickListener.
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
 * The header row used when the device position has no city name ("current position"): it shows
 * the translated label, and picking it selects the position by its coordinates.
 */
class CurrentPositionBinder(
    private val currentCity: CityLocation.CurrentCityBean,
    private val itemClickListener: CityPickListener
) : ItemViewBinder<CityLocation.CurrentCityBean, CurrentPositionBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_current_location, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CityLocation.CurrentCityBean) {
        // The bound item is not needed because the label is a fixed string and the tap uses the
        // constructor's currentCity.
        holder.bind()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            itemView.findViewById<TextView>(R.id.tv_title).setText(R.string.current_position)
            itemView.setOnClickListener(ThrottledClickListener {
                // The position is read at tap time; a row already removed yields
                // RecyclerView.NO_POSITION (-1).
                itemClickListener.onCitySelected(CityLocation.CurrentCityBean.convert(currentCity), adapterPosition)
            })
        }
    }
}
