// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_my_download.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_my_download

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R

/**
 * These lookups search the activity's window. They find the layout's views only after
 * setContentView has installed this layout; before that, no view comes back.
 */
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.no_data_layout: LinearLayout get() = findViewById(R.id.no_data_layout)
val Activity.permission_layout: LinearLayout get() = findViewById(R.id.permission_layout)
val Activity.setting_tv: TextView get() = findViewById(R.id.setting_tv)
val Activity.bottom_layout: LinearLayout get() = findViewById(R.id.bottom_layout)
val Activity.select_layout: LinearLayout get() = findViewById(R.id.select_layout)
val Activity.iv_select: ImageView get() = findViewById(R.id.iv_select)
val Activity.iv_unselect: ImageView get() = findViewById(R.id.iv_unselect)
val Activity.remove_layout: LinearLayout get() = findViewById(R.id.remove_layout)
/**
 * The id here is R.id.toolbar, not the R.id.tool_bar that other screens use. Whichever property is
 * called looks up only its own id.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
