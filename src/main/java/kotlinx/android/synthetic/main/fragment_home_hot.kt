// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_home_hot.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_home_hot

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mx.welvilor.view.VerticalViewPager
import com.next.innovation.takatak.lite.R

/**
 * A callback that runs after the view is destroyed, such as a late network result, gets an
 * exception from requireView here, not null. Such a callback has to check that the fragment's view
 * is non-null first.
 */
val Fragment.swipeRefreshLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeRefreshLayout)
val Fragment.view_pager: VerticalViewPager get() = requireView().findViewById(R.id.view_pager)
val Fragment.suggest_layout: FrameLayout get() = requireView().findViewById(R.id.suggest_layout)
/**
 * suggest_view_pager and view_pager are two separate VerticalViewPager ids. The view_pager in
 * fragment_me is a plain ViewPager, so only this file's property has the vertical type.
 */
val Fragment.suggest_view_pager: VerticalViewPager get() = requireView().findViewById(R.id.suggest_view_pager)
val Fragment.suggest_slide_up: ImageView get() = requireView().findViewById(R.id.suggest_slide_up)
val Fragment.loadRetry: TextView get() = requireView().findViewById(R.id.loadRetry)
val Fragment.turnInternet: TextView get() = requireView().findViewById(R.id.turnInternet)
