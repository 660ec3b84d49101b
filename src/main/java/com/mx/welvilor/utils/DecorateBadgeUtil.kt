/*
 * Fills avatar-decoration, badge and hashtag-banner views from bean data, loading all images
 * through Glide. Each mark method hides the view, or leaves it untouched, when its inputs are
 * unusable. Otherwise it starts a load and shows the view. markBanner sizes the banner in a posted
 * Runnable, so the view's measured width is known before the poster loads, and it routes clicks
 * through BeanClickRouter.routeResource. Badge icons go to BadgeIconTarget, which attaches them as
 * a left compound drawable. The shared size and transformation are built once, when the object is
 * first accessed.
 */
package com.mx.welvilor.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.mx.welvilor.App
import com.mx.welvilor.GlideApp
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.BadgeBean
import com.mx.welvilor.module.PosterInfo
import com.mx.welvilor.module.RedirectBean
import com.next.innovation.takatak.lite.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object DecorateBadgeUtil {

    /**
     * Read from App resources when the object initializes, so App.getApp() must already be set up
     * before any method here is used. It is the cap on banner height.
     */
    private val dp60 = App.getApp().resources.getDimension(R.dimen.dp60).toInt()

    /**
     * Every banner poster is center-cropped to the view and given 6dp rounded corners.
     */
    private val transformation = MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCornersTransformation(ScreenUtils2.dpToPx(6f), 0)
    )

    fun markAvatarDecor(context: Context?, targetView: ImageView?, avatarDecoration: String?) {
        // A missing context or an empty decoration URL hides the view. A null view is simply
        // skipped. The view is made visible as soon as the load is queued, before the image
        // arrives.
        if (context == null || avatarDecoration.isNullOrEmpty()) {
            targetView?.visibility = View.GONE
            return
        }
        if (targetView == null) {
            return
        }
        GlideApp.with(context).load(avatarDecoration)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(targetView)
        targetView.visibility = View.VISIBLE
    }

    fun markBadge(context: Context?, targetView: TextView?, badgeBean: BadgeBean?) {
        // The badge is hidden unless the context, bean and view are all present and the bean
        // reports itself valid.
        if (context == null || badgeBean == null || !badgeBean.isValid || targetView == null) {
            targetView?.visibility = View.GONE
            return
        }

        val drawable = GradientDrawable()
        // A malformed or null background colour is swallowed. The badge then keeps the drawable's
        // default fill, with only the 2dp corner radius applied.
        try {
            val color = Color.parseColor(badgeBean.backgroundColor)
            drawable.setColor(color)
        } catch (ignore: Exception) {

        }
        drawable.cornerRadius = ScreenUtils2.dpToPx(2f).toFloat()
        targetView.background = drawable

        targetView.text = badgeBean.name
        targetView.compoundDrawablePadding = ScreenUtils2.dpToPx(2f)
        // The icon is not set with setImage. It is delivered to BadgeIconTarget, which places it
        // to the left of the text, spaced 2dp away by the padding set above.
        GlideApp.with(context).load(badgeBean.icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(BadgeIconTarget(targetView, targetView))

        targetView.visibility = View.VISIBLE
    }

    fun markBanner(activity: Activity?, banner: ImageView?, redirect: RedirectBean?, fromStack: FromStack?) {
        if (!ScreenUtils2.isActivityAlive(activity) || banner == null) {
            banner?.visibility = View.GONE
            return
        }
        // When no hashtag_banner poster has a non-empty URL, the method returns without touching
        // the view. Its visibility and click listener stay as they were.
        val info = FeedMediaUtils.findPosterByType(redirect?.posterList, "hashtag_banner", false)
        if (!TextUtils.isEmpty(info.url)) {

            banner.visibility = View.VISIBLE
            // Posting defers sizing until after layout, when view.width reflects the real width.
            banner.post(BannerPosterLoader(banner, info, redirect, activity, fromStack))

            banner.setOnClickListener(BannerClickListener(redirect, activity, fromStack))
        }
    }

    /**
     * Only the view, the poster info and the activity are kept. The bean and fromStack arguments
     * are not stored. The activity is dereferenced with !!, so it must still be non-null when the
     * Runnable runs.
     */
    private class BannerPosterLoader(private val view: ImageView,
                                     private val info: PosterInfo,
                                     bean: RedirectBean?,
                                     private val activity: Activity?,
                                     fromStack: FromStack?) : Runnable {
        override fun run() {
            val viewWidth = view.width
            // keep the poster's aspect ratio, capped at dp60
            var finalHeight = if (info.width > 0 && info.height > 0) {
                // Integer arithmetic truncates the height. For example, a width of 1080 with a
                // 750x200 poster gives 1080*200/750 = 288. If dp60 resolves to 180, the check
                // below lowers that to 180. A view still at zero width gets a height of 0.
                viewWidth * info.height / info.width
            } else {
                dp60
            }
            if (finalHeight > dp60) {
                finalHeight = dp60
            }
            val lp = view.layoutParams
            lp.height = finalHeight
            view.layoutParams = lp
            GlideApp.with(activity!!).load(info.url)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .into(view)
        }
    }

    /**
     * Routes the redirect's resource on tap. A null redirect or resource makes routeResource
     * return without doing anything.
     */
    private class BannerClickListener(private val bean: RedirectBean?,
                                      private val activity: Activity?,
                                      private val fromStack: FromStack?) : View.OnClickListener {
        override fun onClick(v: View?) {
            BeanClickRouter.routeResource(activity, bean?.resource, fromStack)
        }
    }

    /**
     * The same TextView is passed as both textView and the Glide target view. Loads are therefore
     * tied to that view and cancelled along with it.
     */
    class BadgeIconTarget(private val textView: TextView, view: TextView)
        : CustomViewTarget<TextView, Drawable>(view) {
        /**
         * Clearing or failing logs and removes any compound drawable already set.
         */
        override fun onResourceCleared(placeholder: Drawable?) {
            Logger.debug("xxx", "onResourceCleared " + placeholder?.toString())
            textView.setCompoundDrawables(null, null, null, null)
        }

        /**
         * A failed load removes any icon, so a recycled view cannot keep a previous badge's icon.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            Logger.debug("xxx", "onLoadFailed " + errorDrawable?.toString())
            textView.setCompoundDrawables(null, null, null, null)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // setCompoundDrawables draws using the drawable's existing bounds, so fixing them at
            // 16dp square is required. Without this step the icon could appear at the wrong size
            // or not at all.
            resource.setBounds(0, 0, ScreenUtils2.dpToPx(16f), ScreenUtils2.dpToPx(16f))
            textView.setCompoundDrawables(resource, null, null, null)
        }


    }


}
