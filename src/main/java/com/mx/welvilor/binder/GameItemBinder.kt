/*
 * Shows each H5 game as a tile whose height is one third of the screen width less 48dp, and loads
 * its image center-cropped. On click it logs the tap and opens GameActivity for that game with the
 * "drawer" source string. The tile size is computed once when the binder is built and read by
 * every holder it creates, so it is not recomputed if the screen width changes later.
 */
package com.mx.welvilor.binder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.module.H5Game
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ScreenUtils2
import com.torvitec.h5.game.GameActivity
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class GameItemBinder(private val activity: Activity?) : ItemViewBinder<H5Game, GameItemBinder.ViewHolder>() {
    private val viewSize : Int

    init {
        // Computed once per binder. Three tiles fill the screen width minus 48dp, e.g. (1080 -
        // 144) / 3 = 312px when 48dp is 144px.
        val width = ((ScreenUtils2.getScreenWidth() - ScreenUtils2.dpToPx(48f)).toInt() / 3)
        viewSize = width
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ViewHolder(inflater.inflate(R.layout.item_game, parent, false))

    override fun onBindViewHolder(viewHolder: ViewHolder, item: H5Game) {
        viewHolder.bindData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: H5Game) {
            // Only the height is set here; the width is left to the item layout.
            itemView.layoutParams.height = viewSize
            GlideApp.with(itemView).load(item.image)
                .centerCrop()
                .into(itemView.findViewById<RoundedImageView>(R.id.game_iv))
            // Set on every bind so a click acts on the game shown now, not on the one the recycled
            // row held before.
            itemView.setOnClickListener {
                WelvilorAnalyticsLogger.logGameLogoClicked(item.id,item.name)
                GameActivity.launch(activity,
                    item, "drawer")
            }
        }
    }
}
