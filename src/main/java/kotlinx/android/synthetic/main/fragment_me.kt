// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_me.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_me

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.next.innovation.takatak.lite.R

val Fragment.avatar_iv: ImageView get() = requireView().findViewById(R.id.avatar_iv)
val Fragment.name_tv: TextView get() = requireView().findViewById(R.id.name_tv)
val Fragment.following_layout: View get() = requireView().findViewById(R.id.following_layout)
val Fragment.following_count: TextView get() = requireView().findViewById(R.id.following_count)
val Fragment.follower_layout: View get() = requireView().findViewById(R.id.follower_layout)
val Fragment.follower_count: TextView get() = requireView().findViewById(R.id.follower_count)
val Fragment.likes_count: TextView get() = requireView().findViewById(R.id.likes_count)
val Fragment.me_tab_layout: TabLayout get() = requireView().findViewById(R.id.me_tab_layout)
val Fragment.view_pager: ViewPager get() = requireView().findViewById(R.id.view_pager)
val Fragment.profile_share_iv: ImageView get() = requireView().findViewById(R.id.profile_share_iv)
val Fragment.add_friend_iv: ImageView get() = requireView().findViewById(R.id.add_friend_iv)
