/*
 * Turns a tap on a feed bean or a bare resource into screen navigation. routeClick checks that the
 * activity is alive, then picks a path. An item inside a hashtag card opens the card's detail
 * view. A banner fires its click trackers and logs the click before being routed. A plain
 * CommonResource is routed directly. Every route ends in routeResource, which picks an activity
 * from the resource's type string and falls back to a "not supported" toast. DecorateBadgeUtil's
 * banner click listener also enters through routeResource.
 */
package com.mx.welvilor.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.activity.HashtagActivity
import com.mx.welvilor.activity.MusicActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.DeviceParams
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.h5.H5PageActivity
import com.mx.welvilor.module.BannerItem
import com.mx.welvilor.module.BaseBean
import com.mx.welvilor.module.CommonResource
import com.mx.welvilor.module.FeedCard
import com.mx.welvilor.module.FeedItem
import com.torvitec.monetize.tracking.TrackingUrlSender
import com.next.innovation.takatak.lite.R

object BeanClickRouter {

    /**
     * Returns without doing anything when the activity is not alive or the bean is null. The
     * branches run in a fixed order and each one returns, so a hashtag-card item never reaches the
     * banner or resource checks. A bean that is neither a BannerItem nor a CommonResource is
     * silently ignored.
     */
    fun routeClick(activity: Activity?, parent: BaseBean?, bean: BaseBean?, pos: Int, posInCard: Int, stack: FromStack?) {
        if (!ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        if (bean != null) {

            // The hashtag-card check comes first and looks only at the parent. Any bean inside
            // such a card opens DetailActivity for the whole card, keyed by the card id with
            // single set to false, at position pos. Analytics are logged only when the bean is a
            // FeedItem.
            if (parent != null && parent is FeedCard && "c_hashtag" == parent.type) {
                if (bean is FeedItem) {
                    WelvilorAnalyticsLogger.logCardItemClicked(parent, bean, pos, posInCard, stack)
                }
                val builder = DetailParams.newBuilder()
                builder.setId(parent.id)
                builder.setSingle(false)
                builder.setCardType(parent.type)
                builder.setPosInCard(pos)
                builder.setFromType(19)
                val params = builder.build()
                DetailActivity.start(activity!!, params, stack)
                return
            }

            if (bean is BannerItem) {
                val banner = bean
                // Tracker URLs are sent only when the list is non-null and non-empty, together
                // with the device ad id.
                if (banner.clickTrackerUrls != null && !banner.clickTrackerUrls.isEmpty()) {
                    TrackingUrlSender.getInstance().sendTrackingUrls(banner.clickTrackerUrls, DeviceParams.getInstance().adId)
                }
                // The logged id is the banner resource's id, or the banner bean's own id when the
                // resource id is null or empty.
                WelvilorAnalyticsLogger.logBannerClicked(if (TextUtils.isEmpty(banner.resource.id)) bean.id else banner.resource.id,
                        banner.resource.stringType,
                        bean.id,
                        pos,
                        posInCard,
                        stack)
                routeResource(activity, banner.resource, stack)
            } else if (bean is CommonResource) {
                routeResource(activity, bean, stack)
            }
            return
        }
    }

    fun routeResource(activity: Activity?, resource: CommonResource?, stack: FromStack?) {
        if (resource == null) {
            return
        }
        // A null type, or a type that matches no branch, falls through to the toast below. Every
        // branch except r_link dereferences the activity with !!, so a null activity throws on
        // those paths.
        if (resource.type != null) {
            when (resource.type) {
                "r_shortv" -> {
                    val builder = DetailParams.newBuilder()
                    builder.setId(resource.id)
                    builder.setSingle(true)
                    builder.setFromType(2)
                    val params = builder.build()
                    DetailActivity.start(activity!!, params, stack)
                    return
                }
                "r_publisher" -> {
                    PublisherActivity.start(activity!!, resource.id, null, null, stack)
                    return
                }
                "r_link" -> {
                    // The link opens through a chooser as a new task. Any exception, such as
                    // having no app that can handle the URI, is printed and swallowed, and the
                    // method returns without showing the toast.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data = Uri.parse(resource.link)
                        activity?.startActivity(Intent.createChooser(intent, ""))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    return
                }
                "r_h5page" -> {
                    H5PageActivity.start(activity!!, resource.link, "", stack)
                    return
                }
                "r_audio" -> {
                    MusicActivity.start(activity!!, resource.id, stack)
                    return
                }
                "r_hashtag" -> {
                    HashtagActivity.start(activity!!, resource.id, stack)
                    return
                }
            }
        }
        // Reached only when no typed branch returned.
        ToastUtils.showToast(R.string.feature_not_supported_in_this_version)
    }
}
