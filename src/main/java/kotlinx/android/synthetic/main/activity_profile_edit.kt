// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_profile_edit.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_profile_edit

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.next.innovation.takatak.lite.R

/**
 * There are fifteen properties here, and each one searches the view tree when it is read. A method
 * filling several rows can hold the results in locals.
 */
val Activity.iv_avatar: ImageView get() = findViewById(R.id.iv_avatar)
val Activity.tv_change_photo: TextView get() = findViewById(R.id.tv_change_photo)
/**
 * The cast to LinearLayout happens when the property is read. If the layout changes this row to
 * another class, compilation still succeeds, and the access throws ClassCastException.
 */
val Activity.ll_name: LinearLayout get() = findViewById(R.id.ll_name)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.ll_taka_id: LinearLayout get() = findViewById(R.id.ll_taka_id)
val Activity.tv_taka_id: TextView get() = findViewById(R.id.tv_taka_id)
val Activity.ll_desc: LinearLayout get() = findViewById(R.id.ll_desc)
val Activity.tv_desc: TextView get() = findViewById(R.id.tv_desc)
val Activity.ll_gender: LinearLayout get() = findViewById(R.id.ll_gender)
val Activity.tv_gender: TextView get() = findViewById(R.id.tv_gender)
val Activity.ll_birthday: LinearLayout get() = findViewById(R.id.ll_birthday)
val Activity.tv_birthday: TextView get() = findViewById(R.id.tv_birthday)
val Activity.ll_region: LinearLayout get() = findViewById(R.id.ll_region)
val Activity.tv_region: TextView get() = findViewById(R.id.tv_region)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
