// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_main.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_main

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.next.innovation.takatak.lite.R

val Fragment.root_main_cl: ConstraintLayout get() = requireView().findViewById(R.id.root_main_cl)
val Fragment.fragment_container: FrameLayout get() = requireView().findViewById(R.id.fragment_container)
val Fragment.upload_success_rl: RelativeLayout get() = requireView().findViewById(R.id.upload_success_rl)
val Fragment.upload_failed_rl: RelativeLayout get() = requireView().findViewById(R.id.upload_failed_rl)
val Fragment.bottom_bar_layout: LinearLayout get() = requireView().findViewById(R.id.bottom_bar_layout)
val Fragment.navHome: LinearLayout get() = requireView().findViewById(R.id.navHome)
val Fragment.ivHome: ImageView get() = requireView().findViewById(R.id.ivHome)
val Fragment.ivRefresh: ImageView get() = requireView().findViewById(R.id.ivRefresh)
val Fragment.tvHome: TextView get() = requireView().findViewById(R.id.tvHome)
val Fragment.navDiscover: LinearLayout get() = requireView().findViewById(R.id.navDiscover)
val Fragment.ivDiscover: ImageView get() = requireView().findViewById(R.id.ivDiscover)
val Fragment.tvDiscover: TextView get() = requireView().findViewById(R.id.tvDiscover)
val Fragment.navPublish: LinearLayout get() = requireView().findViewById(R.id.navPublish)
val Fragment.navNotifications: LinearLayout get() = requireView().findViewById(R.id.navNotifications)
val Fragment.ivNotifications: ImageView get() = requireView().findViewById(R.id.ivNotifications)
val Fragment.tvNotifications: TextView get() = requireView().findViewById(R.id.tvNotifications)
val Fragment.red_dot_num: TextView get() = requireView().findViewById(R.id.red_dot_num)
val Fragment.navMe: LinearLayout get() = requireView().findViewById(R.id.navMe)
val Fragment.ivMe: ImageView get() = requireView().findViewById(R.id.ivMe)
val Fragment.tvMe: TextView get() = requireView().findViewById(R.id.tvMe)
