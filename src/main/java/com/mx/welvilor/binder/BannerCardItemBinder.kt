/*
 * Binds a BannerList row in a multitype list to an auto-turning ConvenientBanner carousel of
 * BannerItem pages. On bind, the view holder installs a page-change listener, hands the banner a
 * creator that builds one page holder per slide, and sets indicators and looping. It then starts
 * turning and logs a view, and fires impression URLs, for the first item. Each later page
 * selection logs and tracks the selected item the same way. Tapping a page routes the click
 * through BeanClickRouter with the fragment's activity. The binder keeps only the most recently
 * bound holder, so setBannerCanTurn acts on that one banner alone.
 */
package com.mx.welvilor.binder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mx.welvilor.GlideApp
import com.mx.welvilor.api.DeviceParams
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.BannerItem
import com.mx.welvilor.module.BannerList
import com.mx.welvilor.module.BaseBean
import com.mx.welvilor.utils.BeanClickRouter
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.view.convenientbanner.ConvenientBanner
import com.mx.welvilor.view.convenientbanner.holder.CBViewHolderCreator
import com.mx.welvilor.view.convenientbanner.holder.Holder
import com.torvitec.monetize.tracking.TrackingUrlSender
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class BannerCardItemBinder(
    val fragment: Fragment,
    val fromType: Int,
    val fromStack: FromStack?
) : ItemViewBinder<BannerList, BannerCardItemBinder.ViewHolder>() {

    /**
     * Last holder passed to onBindViewHolder, overwritten on every bind and read by
     * setBannerCanTurn; null until the first bind, in which case setBannerCanTurn does nothing.
     */
    private var holder: ViewHolder? = null

    override fun onCreateViewHolder(inflater: LayoutInflater,  parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_banner_list, parent, false))

    }

    override fun onBindViewHolder(holder: ViewHolder, item: BannerList) {
        this.holder = holder
        holder.bind(getPosition(holder), item,fromStack)
    }


    /**
     * Pauses or resumes auto-turning from outside the list; with several banner rows bound, only
     * the one bound last is affected.
     */
    fun setBannerCanTurn(canTurn: Boolean) {
        holder?.setBannerCanTurn(canTurn)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val banner = itemView.findViewById<ConvenientBanner<BannerItem>>(R.id.banner_view_pager)

        fun bind(position: Int, item: BannerList, fromStack: FromStack?) {
            // The listener captures this bind's item and fromStack, so the logged ids and tracking
            // URLs come from the row being bound now.
            banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageSelected(position: Int) {
                    val resources = item.resources
                    if (resources == null || resources.isEmpty()) {
                        return
                    } else {
                        // A position outside the list (e.g. 3 when there are 3 resources) returns
                        // without logging instead of indexing out of bounds.
                        if (position >= 0 && position < resources.size) {
                            val bannerItem = resources[position]
                            if (bannerItem != null) {
                                val resource: BaseBean? = bannerItem.resource
                                // The analytics id prefers the wrapped resource's id and falls
                                // back to the banner's own id; resource!! cannot throw, because
                                // isEmpty(null) is true and a null resource therefore takes the
                                // first branch.
                                val id: String = if (TextUtils.isEmpty(resource?.id)) {
                                    bannerItem.id
                                } else {
                                    resource!!.id
                                }
                                WelvilorAnalyticsLogger.logBannerViewed(
                                    id, resource?.stringType,
                                    bannerItem.id, position, fromType, fromStack
                                )
                                // Impression URLs are sent together with the device ad id, and
                                // only when the list is non-null and non-empty.
                                if (!bannerItem.impressionTrackerUrls.isNullOrEmpty()) {
                                    TrackingUrlSender.getInstance().sendTrackingUrls(
                                        bannerItem.impressionTrackerUrls,
                                        DeviceParams.getInstance().adId
                                    )
                                }
                            }
                        } else {
                            return
                        }
                    }
                }
            })
            //--这种写法，是为了在适配器中传递一个View，在ConvenientBanner中创建绑定ViewHolder
            banner.setPages(
                BannerViewHolderCreator(item, fromStack), item.resources, position
            )
            // The indicator drawables are ordered unselected first, selected second.
            banner.setPageIndicator(pageIndicators)
            banner.setPointViewVisible(showPointView())

            // 设置是否能无限循环，仅仅针对当图片数量大于了1的时候
            val resources = item.resources
            if (resources != null && resources.isNotEmpty() && resources.size != 1) {
                banner.setCanLoop(true)
            } else {
                banner.setCanLoop(false)
            }

            //开始自动加载
            if (!banner.isTurning) {
                // Checking isTurning first avoids restarting the timer when the holder is rebound;
                // setBannerCanTurn passes the same 5000 value.
                banner.startTurning(5000)
                Logger.debug("tag", "isTurning")
            }
            // The first page is logged and tracked directly at position 0, mirroring
            // onPageSelected; this runs on every bind, so rebinding the same row logs and tracks
            // it again.
            val resources1 = item.resources
            if (resources1 != null && !resources1.isEmpty()) {
                val firstBannerItem = resources1[0]
                if (firstBannerItem != null) {
                    val resource: BaseBean? = firstBannerItem.resource
                    val id: String = if (TextUtils.isEmpty(resource?.id)) {
                        firstBannerItem.id
                    } else {
                        resource!!.id
                    }
                    WelvilorAnalyticsLogger.logBannerViewed(
                        id, resource?.stringType,
                        firstBannerItem.id, 0, fromType, fromStack
                    )
                    if (!firstBannerItem.impressionTrackerUrls.isNullOrEmpty()) {
                        TrackingUrlSender.getInstance().sendTrackingUrls(
                            firstBannerItem.impressionTrackerUrls,
                            DeviceParams.getInstance().adId
                        )
                    }
                }
            }
        }

        fun setBannerCanTurn(canTurn: Boolean) {
            banner?.let {
                // starts only when not yet turning, stops only when canTurn is false
                if (canTurn && !it.isTurning) {
                    it.startTurning(5000)
                } else if (!canTurn) {
                    it.stopTurning()
                }
            }
        }

        /**
         * The getter builds a new two-element array on every read.
         */
        private val pageIndicators: IntArray
            get() = intArrayOf(
                R.drawable.banner_indicator_unselect,
                R.drawable.banner_indicator_select
            )

        private fun showPointView(): Boolean {
            return true
        }

        /**
         * Captures this bind's card and fromStack so every page holder it creates routes clicks
         * with them.
         */
        inner class BannerViewHolderCreator(
            private val card: BannerList,
            private val fromStack: FromStack?) :
            CBViewHolderCreator<BannerViewHolder> {
            override fun create(): BannerViewHolder {
                return BannerViewHolder(card, fromStack)
            }
        }

        inner class BannerViewHolder(private val card: BannerList,
                                     private val fromStack: FromStack?) :
            Holder<BannerItem> {
            private var bannerView: View? = null
            private var ivCover: ImageView? = null

            /**
             * Inflates a detached item_banner view with no parent and caches its cover ImageView;
             * UpdateUI relies on this having run first, since it force-unwraps ivCover.
             */
            override fun createView(context: Context?): View? {
                bannerView = LayoutInflater.from(context).inflate(R.layout.item_banner, null, false)
                ivCover = bannerView?.findViewById(R.id.iv_cover)
                return bannerView
            }

            /**
             * The click listener is replaced on each update, so a reused page holder routes its
             * current data and position. Glide then loads bannerCover, with a gray placeholder and
             * error color, using the outer row's itemView context instead of the context argument.
             */
            override fun UpdateUI(context: Context?, position: Int, index: Int, data: BannerItem?) {
                ivCover?.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            BeanClickRouter.routeClick(
                                fragment.activity, card, data, position, fromType, fromStack
                            )
                        }
                    })
                GlideApp.with(itemView.context).load(data?.bannerCover)
                    .placeholder(R.color.gray_b4).error(R.color.gray_b4).into((ivCover)!!)
            }
        }
    }
}
