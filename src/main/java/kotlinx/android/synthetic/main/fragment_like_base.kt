// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_like_base.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_like_base

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.next.innovation.takatak.lite.R

val Fragment.empty_layout: LinearLayout get() = requireView().findViewById(R.id.empty_layout)
