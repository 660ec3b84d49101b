// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_main.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_main

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.next.innovation.takatak.lite.R

// As the plugin's properties: null once the fragment's view is gone (T's nullable bound keeps the cast free of a null check).
@Suppress("UNCHECKED_CAST")
private fun <T : View?> Fragment.find(id: Int): T = view?.findViewById<T>(id) as T

/**
 * Because find can return null, these getters may yield null despite their non-null types. Kotlin
 * then inserts no check, so a member access on the result throws NullPointerException. A safe call
 * such as root_main_cl?.visibility still compiles, with only a warning. Unlike the
 * requireView-based files, reading a property after the view is gone does not throw by itself.
 */
val Fragment.root_main_cl: ConstraintLayout get() = find(R.id.root_main_cl)
val Fragment.fragment_container: FrameLayout get() = find(R.id.fragment_container)
val Fragment.upload_success_rl: RelativeLayout get() = find(R.id.upload_success_rl)
val Fragment.upload_failed_rl: RelativeLayout get() = find(R.id.upload_failed_rl)
val Fragment.bottom_bar_layout: LinearLayout get() = find(R.id.bottom_bar_layout)
val Fragment.navHome: LinearLayout get() = find(R.id.navHome)
val Fragment.ivHome: ImageView get() = find(R.id.ivHome)
val Fragment.ivRefresh: ImageView get() = find(R.id.ivRefresh)
val Fragment.tvHome: TextView get() = find(R.id.tvHome)
val Fragment.navDiscover: LinearLayout get() = find(R.id.navDiscover)
val Fragment.ivDiscover: ImageView get() = find(R.id.ivDiscover)
val Fragment.tvDiscover: TextView get() = find(R.id.tvDiscover)
/**
 * navPublish is the only nav entry here with no matching iv or tv property. Code that restyles
 * every entry's icon and label handles it separately.
 */
val Fragment.navPublish: LinearLayout get() = find(R.id.navPublish)
val Fragment.navNotifications: LinearLayout get() = find(R.id.navNotifications)
val Fragment.ivNotifications: ImageView get() = find(R.id.ivNotifications)
val Fragment.tvNotifications: TextView get() = find(R.id.tvNotifications)
/**
 * red_dot_num is typed TextView, so the layout may use TextView or any subclass for that id.
 */
val Fragment.red_dot_num: TextView get() = find(R.id.red_dot_num)
val Fragment.navMe: LinearLayout get() = find(R.id.navMe)
val Fragment.ivMe: ImageView get() = find(R.id.ivMe)
val Fragment.tvMe: TextView get() = find(R.id.tvMe)
