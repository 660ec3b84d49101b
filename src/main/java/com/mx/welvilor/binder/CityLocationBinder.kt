/*
 * Binds CityBean rows in a city picker list. Each row view is itself a TextView that shows the
 * city name and, in search mode, a location icon on its left. A click reports the bean and its
 * adapter position to the CityPickListener given to the constructor.
 */
package com.mx.welvilor.binder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.listener.CityPickListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.CityLocation.CityBean
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class CityLocationBinder(
    val search: Boolean = false,
    private val context: Context,
    val itemClickListener: CityPickListener
) :
    ItemViewBinder<CityBean, CityLocationBinder.CityViewHolder>() {

    /**
     * Loaded once and shared by every row; it stays null if the drawable cannot be loaded.
     */
    private var drawableLeft: Drawable? = null

    init {
        drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_micro_location)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CityViewHolder {
        return CityViewHolder(inflater.inflate(R.layout.item_city_location, parent, false))
    }

    override fun onBindViewHolder(holder: CityViewHolder, item: CityBean) {
        holder.bindData(item)
    }

    inner class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each cast to TextView requires the root of item_city_location to be a TextView. Any
         * other root makes bindData throw ClassCastException.
         */
        fun bindData(
            data: CityBean
        ) {

            (itemView as TextView).text = data.city

            // The else branch clears the drawables so that a recycled view does not keep the icon.
            // The 6 dp padding is converted to pixels.
            if (search) {
                (itemView as TextView).setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                (itemView as TextView).compoundDrawablePadding = ScreenUtils2.dpToPx(6f)
            } else {
                (itemView as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            // adapterPosition is read when the click happens, not at bind time, so it follows any
            // moves made since the last bind.
            itemView.setOnClickListener(ThrottledClickListener {
                itemClickListener.onCitySelected(data, adapterPosition)
            })
        }

    }
}
