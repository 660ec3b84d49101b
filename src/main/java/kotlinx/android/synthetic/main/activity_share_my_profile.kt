// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_share_my_profile.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_share_my_profile

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.next.innovation.takatak.lite.R

val Activity.iv_avatar: ImageView get() = findViewById(R.id.iv_avatar)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
/**
 * iv_gender and iv_verified are plain ImageView lookups on the activity. The iv_verified in
 * message_merge_follow_item extends View instead and expects an AppCompatImageView.
 */
val Activity.iv_gender: ImageView get() = findViewById(R.id.iv_gender)
val Activity.iv_verified: ImageView get() = findViewById(R.id.iv_verified)
val Activity.tv_id: TextView get() = findViewById(R.id.tv_id)
val Activity.tv_search: TextView get() = findViewById(R.id.tv_search)
val Activity.tv_introduction: TextView get() = findViewById(R.id.tv_introduction)
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
val Activity.tv_share: TextView get() = findViewById(R.id.tv_share)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * R.id.card_View keeps the layout id's exact spelling. Renaming the id in the layout without
 * changing it here makes this line fail to compile.
 */
val Activity.card_View: LinearLayout get() = findViewById(R.id.card_View)
