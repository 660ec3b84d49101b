// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout message_merge_follow_item.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.message_merge_follow_item.view

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.view.FollowButton
import com.next.innovation.takatak.lite.R

/**
 * These properties extend View, so they are read from an item's root view, such as a ViewHolder's
 * itemView. Each read searches that view's subtree, so a holder that binds many rows can keep the
 * results in fields.
 */
val View.user_avatar: RoundedImageView get() = findViewById(R.id.user_avatar)
val View.msg_red_dot: AppCompatImageView get() = findViewById(R.id.msg_red_dot)
val View.user_name: AppCompatTextView get() = findViewById(R.id.user_name)
val View.time_desc: AppCompatTextView get() = findViewById(R.id.time_desc)
val View.iv_verified: AppCompatImageView get() = findViewById(R.id.iv_verified)
val View.follow_button: FollowButton get() = findViewById(R.id.follow_button)
val View.content_desc: AppCompatTextView get() = findViewById(R.id.content_desc)
val View.more_layout: LinearLayout get() = findViewById(R.id.more_layout)
val View.more: AppCompatTextView get() = findViewById(R.id.more)
/**
 * user_avatar1 to user_avatar3 are three separate ids, not an indexed set. Code that fills them
 * from a list maps each index by hand, for example index 1 to user_avatar2.
 */
val View.user_avatar1: RoundedImageView get() = findViewById(R.id.user_avatar1)
val View.user_avatar2: RoundedImageView get() = findViewById(R.id.user_avatar2)
val View.user_avatar3: RoundedImageView get() = findViewById(R.id.user_avatar3)
