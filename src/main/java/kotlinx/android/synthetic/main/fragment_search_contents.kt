// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_search_contents.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_search_contents

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.next.innovation.takatak.lite.R

/**
 * Both properties go through requireView, so linking the tabs to the pager belongs in
 * onViewCreated or later, once the view exists.
 */
val Fragment.search_tab_layout: TabLayout get() = requireView().findViewById(R.id.search_tab_layout)
val Fragment.search_view_pager: ViewPager get() = requireView().findViewById(R.id.search_view_pager)
