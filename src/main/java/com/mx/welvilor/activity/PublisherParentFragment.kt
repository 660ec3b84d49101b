package com.mx.welvilor.activity

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.load.engine.h
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.http.DefaultCallback
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.BadgeDecorator
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.RelativeTimeUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.view.FollowButton
import com.mx.welvilor.view.SwipeableViewPager
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R
import net.lucode.hackware.magicindicator.MagicIndicator

    /**
     * Applies one publisher's profile to the header, keyed to the id it was created for, so a late
     * response for an earlier id can be told apart from the current one.
     */
    inner class PublisherInfoCallback internal constructor(private val requestedPublisherId: String) :
        DefaultCallback<PublisherBean>() {
        override fun onSucceed(publisherBean: PublisherBean?) {
            // Cleared before the checks below, so a discarded or stale response still releases the
            // finished call.
            requestCall = null
            // Ignore the result if the screen is gone or another publisher was requested meanwhile
            if (publisherBean != null && ScreenUtils2.isActivityAlive(activity) && !TextUtils.isEmpty(
                    publisherId
                ) && TextUtils.equals(requestedPublisherId, publisherId)
            ) {
                // Stored only after the id match, so the fragment's bean always belongs to the
                // current publisherId.
                this@PublisherParentFragment.publisherBean = publisherBean
                val loginInfo = UserManager.getUserInfo()
                // With no logged-in user the left side is null, which matches only a null
                // publisher id. For one's own profile the follow buttons are left untouched.
                val isSelf = TextUtils.equals(loginInfo?.id, publisherBean.id)
                if (!isSelf) {
                    // Order matters: followState 0 or 2 wins before fanState is looked at, so
                    // fanState only picks between states 2 and 4. Both buttons always get the same
                    // state.
                    when {
                        publisherBean.followState == 0 -> {
                            (findView(R.id.follow_button) as FollowButton).setFollowState(
                                1
                            )
                            (findView(R.id.title_follow_button) as FollowButton).setFollowState(
                                1
                            )
                        }
                        publisherBean.followState == 2 -> {
                            (findView(R.id.follow_button) as FollowButton).setFollowState(
                                5
                            )
                            (findView(R.id.title_follow_button) as FollowButton).setFollowState(
                                5
                            )
                        }
                        publisherBean.fanState == 0 -> {
                            (findView(R.id.follow_button) as FollowButton).setFollowState(
                                2
                            )
                            (findView(R.id.title_follow_button) as FollowButton).setFollowState(
                                2
                            )
                        }
                        else -> {
                            (findView(R.id.follow_button) as FollowButton).setFollowState(
                                4
                            )
                            (findView(R.id.title_follow_button) as FollowButton).setFollowState(
                                4
                            )
                        }
                    }
                }
                (findView(R.id.follower_count) as AppCompatTextView).text =
                    CountFormatter.formatCount(publisherBean.followerCount)
                (findView(R.id.following_count) as AppCompatTextView).text =
                    CountFormatter.formatCount(publisherBean.followingCount)
                (findView(R.id.likes_count) as AppCompatTextView).text =
                    CountFormatter.formatCount(publisherBean.beLikedCount)
                (findView(R.id.follower_layout) as LinearLayout).setOnClickListener(
                    FollowersClickListener(
                        publisherBean
                    )
                )
                (findView(R.id.following_layout) as LinearLayout).setOnClickListener(
                    FollowingClickListener(
                        publisherBean
                    )
                )
                // A disabled account wins over the private check, so a disabled private account
                // shows the banned tip.
                when {
                    publisherBean.disabled == 1 -> {
                        (findView(R.id.private_account_layout) as NestedScrollView).visibility =
                            View.VISIBLE
                        (findView(R.id.view_pager) as SwipeableViewPager).visibility = View.GONE
                        (findView(R.id.tab_magic_indicator) as MagicIndicator).visibility =
                            View.GONE
                        (findView(R.id.iv_lock) as AppCompatImageView).setImageResource(R.drawable.ic_banned_big)
                        (findView(R.id.tv_tip_title) as AppCompatTextView).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(com.next.innovation.takatak.lite.R.dimen.sp14)
                                .toFloat()
                        )
                        (findView(R.id.tv_tip_title) as AppCompatTextView).setText(com.next.innovation.takatak.lite.R.string.publisher_disabled_title)
                        (findView(R.id.tv_tip_subtitle) as AppCompatTextView).visibility =
                            View.GONE
                    }
                    // Content stays hidden for a private account unless followState is 1. Any
                    // other state, including 2, still shows the lock.
                    publisherBean.isPrivateAccount() && publisherBean.followState != 1 -> {
                        (findView(R.id.private_account_layout) as NestedScrollView).visibility =
                            View.VISIBLE
                        (findView(R.id.view_pager) as SwipeableViewPager).visibility = View.GONE
                        (findView(R.id.tab_magic_indicator) as MagicIndicator).visibility =
                            View.GONE
                        (findView(R.id.iv_lock) as AppCompatImageView).setImageResource(R.drawable.ic_circle_lock)
                        (findView(R.id.tv_tip_title) as AppCompatTextView).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(com.next.innovation.takatak.lite.R.dimen.sp20)
                                .toFloat()
                        )
                        (findView(R.id.tv_tip_title) as AppCompatTextView).setText(com.next.innovation.takatak.lite.R.string.private_account_a_upper)
                        (findView(R.id.tv_tip_subtitle) as AppCompatTextView).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        (findView(R.id.private_account_layout) as NestedScrollView).visibility =
                            View.GONE
                        (findView(R.id.view_pager) as SwipeableViewPager).visibility = View.VISIBLE
                        (findView(R.id.tab_magic_indicator) as MagicIndicator).visibility =
                            View.VISIBLE
                        (findView(R.id.view_pager) as SwipeableViewPager).offscreenPageLimit = 2
                        (findView(R.id.view_pager) as SwipeableViewPager).adapter =
                            PublisherPagerAdapter(
                                childFragmentManager,
                                publisherBean.blocked,
                                fromStack
                            )
                        // Runs only once the navigator exists, after the new adapter is in place,
                        // so the tabs are rebuilt against it.
                        if (indicatorNavigator != null) {
                            indicatorNavigator!!.c()
                        }
                        (findView(R.id.view_pager) as SwipeableViewPager).currentItem = 0
                    }
                }
                // Own profile uses the gray avatar for both placeholder and error, others the
                // normal one.
                GlideApp.with(this@PublisherParentFragment)
                    .load(publisherBean.avatar)
                    .diskCacheStrategy(h.c)
                    .placeholder(
                        if (isSelf) com.next.innovation.takatak.lite.R.drawable.ic_avatar_gray else com.next.innovation.takatak.lite.R.drawable.ic_avatar
                    )
                    .error(if (isSelf) com.next.innovation.takatak.lite.R.drawable.ic_avatar_gray else com.next.innovation.takatak.lite.R.drawable.ic_avatar)
                    .centerCrop()
                    .into(findView(R.id.publisher_avatar_iv) as RoundedImageView)
                (findView(R.id.publisher_name_tv) as AppCompatTextView).text =
                    publisherBean.name
                (findView(R.id.title_publisher_name_tv) as AppCompatTextView).text =
                    publisherBean.name
                // Only "1", "2" and "3" show an icon. Any other value, including null or empty,
                // hides it.
                val hasGender = when (publisherBean.gender) {
                    "1" -> {
                        (findView(R.id.publisher_gender_iv) as AppCompatImageView).setImageResource(
                            R.drawable.ic_gender_male
                        )
                        true
                    }
                    "2" -> {
                        (findView(R.id.publisher_gender_iv) as AppCompatImageView).setImageResource(
                            R.drawable.ic_gender_female
                        )
                        true
                    }
                    "3" -> {
                        (findView(R.id.publisher_gender_iv) as AppCompatImageView).setImageResource(
                            R.drawable.ic_gender_other
                        )
                        true
                    }
                    else -> false
                }
                (findView(R.id.publisher_gender_iv) as AppCompatImageView).visibility =
                    if (hasGender) View.VISIBLE else View.GONE
                // The row hides only when both birthday and gender are missing. With a gender but
                // no birthday it stays visible, and the age is still computed below.
                if (TextUtils.isEmpty(publisherBean.birthday) && !hasGender) {
                    (findView(R.id.publisher_gender_layout) as LinearLayout).visibility =
                        View.GONE
                } else {
                    (findView(R.id.publisher_gender_layout) as LinearLayout).visibility =
                        View.VISIBLE
                    val age = RelativeTimeUtils.calculateAge(publisherBean.birthday)
                    // Age is shown only when positive and the birthday isn't hidden. For example,
                    // a gender of "1" and no birthday shows the icon alone unless age comes out
                    // above 0.
                    if (age > 0 && !publisherBean.isHideBirthday()) {
                        (findView(R.id.publisher_age_tv) as AppCompatTextView).visibility =
                            View.VISIBLE
                        (findView(R.id.publisher_age_tv) as AppCompatTextView).text =
                            resources.getQuantityString(
                                com.next.innovation.takatak.lite.R.plurals.years_old,
                                age,
                                age
                            )
                    } else {
                        (findView(R.id.publisher_age_tv) as AppCompatTextView).visibility =
                            View.GONE
                    }
                }
                val descriptionTV = findView(R.id.publisher_desc_tv) as AppCompatTextView
                descriptionTV.setText(publisherBean.introduction)
                if (TextUtils.isEmpty(publisherBean.introduction)) {
                    // Posted so the collapse runs after the view has laid out the empty text.
                    descriptionTV.post(CollapseTextRunnable(descriptionTV))
                    (findView(R.id.tv_see_more) as AppCompatTextView).visibility = View.GONE
                } else {
                    // Collapsed first, so the layout listener measures the collapsed text when
                    // deciding on "see more".
                    setDescriptionExpanded(false, descriptionTV)
                    descriptionTV.viewTreeObserver.addOnGlobalLayoutListener(
                        TextLayoutListener(
                            descriptionTV,
                            publisherBean
                        )
                    )
                }
                val addressTV = findView(R.id.publisher_address) as TextView
                if (!TextUtils.isEmpty(publisherBean.country)) {
                    addressTV.setText(publisherBean.country)
                    addressTV.visibility = View.VISIBLE
                } else {
                    addressTV.visibility = View.GONE
                }
                (findView(R.id.iv_verified) as AppCompatImageView).visibility =
                    if (publisherBean.isVerified()) View.VISIBLE else View.GONE
                val takaIdTV = findView(R.id.publisher_id_tv) as AppCompatTextView
                if (!TextUtils.isEmpty(publisherBean.takaId)) {
                    val takaId = publisherBean.takaId
                    // The takatak_id string is a format string with the id as its single argument.
                    takaIdTV.setText(String.format(resources.getString(com.next.innovation.takatak.lite.R.string.takatak_id), takaId))
                    takaIdTV.setOnClickListener(
                        ShareClickListener(
                            takaId,
                            publisherBean
                        )
                    )
                    takaIdTV.visibility = View.VISIBLE
                } else {
                    takaIdTV.visibility = View.GONE
                }
                // Runs before the banner and badge for this publisher are applied.
                resetEvents()
                // The non-null assertion relies on the activity check at the top of this method.
                BadgeDecorator.markBanner(
                    activity!!,
                    findView(R.id.iv_events_banner) as AppCompatImageView,
                    publisherBean.event,
                    fromStack
                )
                BadgeDecorator.markBadge(
                    activity!!,
                    findView(R.id.publisher_badge_tv) as TextView,
                    publisherBean.badgeBean
                )
            }
        }

        /**
         * Only logs. The header keeps whatever it showed before, and the cleared call lets a new
         * request start.
         */
        override fun onFailed(errCode: Int, errMsg: String) {
            requestCall = null
            Logger.debug("PublisherActivity", "loadPublisherInfoError=$errMsg")
        }
    }
