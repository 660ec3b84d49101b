// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_following.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_following

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.next.innovation.takatak.lite.R
import net.lucode.hackware.magicindicator.MagicIndicator

val Activity.magic_indicator: MagicIndicator get() = findViewById(R.id.magic_indicator)
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
