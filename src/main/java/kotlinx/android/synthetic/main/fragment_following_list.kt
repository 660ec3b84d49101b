// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_following_list.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_following_list

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mx.welvilor.list.MxRecyclerView
import com.next.innovation.takatak.lite.R

val Fragment.recycler_view: MxRecyclerView get() = requireView().findViewById(R.id.recycler_view)
val Fragment.empty_tv: TextView get() = requireView().findViewById(R.id.empty_tv)
/**
 * turnInternet is a LinearLayout in this layout, while fragment_home_hot types the same id as a
 * TextView. Importing the other file's property compiles but fails the cast at runtime.
 */
val Fragment.turnInternet: LinearLayout get() = requireView().findViewById(R.id.turnInternet)
val Fragment.tv_turn_internet: TextView get() = requireView().findViewById(R.id.tv_turn_internet)
