// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_near_by.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_near_by

import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.mx.welvilor.list.MxRecyclerView
import com.next.innovation.takatak.lite.R

val Fragment.root_cl: ConstraintLayout get() = requireView().findViewById(R.id.root_cl)
val Fragment.location_cl: ConstraintLayout get() = requireView().findViewById(R.id.location_cl)
val Fragment.location_tv: TextView get() = requireView().findViewById(R.id.location_tv)
val Fragment.location_default_tv: TextView get() = requireView().findViewById(R.id.location_default_tv)
val Fragment.location_change_tv: TextView get() = requireView().findViewById(R.id.location_change_tv)
val Fragment.swipe: FrameLayout get() = requireView().findViewById(R.id.swipe)
val Fragment.nearby_recycler_view: MxRecyclerView get() = requireView().findViewById(R.id.nearby_recycler_view)
/**
 * A ViewStub leaves the hierarchy once inflate() runs. After that, this property and
 * no_network_layout can no longer return the stub: the lookup finds nothing or a view of another
 * class, and the getter throws. Keep the view that inflate() returns, or check the stub's parent
 * before inflating.
 */
val Fragment.no_district_layout: ViewStub get() = requireView().findViewById(R.id.no_district_layout)
val Fragment.no_network_layout: ViewStub get() = requireView().findViewById(R.id.no_network_layout)
