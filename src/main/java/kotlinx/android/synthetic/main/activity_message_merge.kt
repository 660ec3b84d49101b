// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_message_merge.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_message_merge

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.mx.welvilor.list.MxRecyclerView
import com.next.innovation.takatak.lite.R

/**
 * tool_bar and empty_tv also exist in the activity_invite_contacts package, so a file importing
 * both packages must alias one of each pair.
 */
val Activity.tool_bar: Toolbar get() = findViewById(R.id.tool_bar)
val Activity.recycler_view: MxRecyclerView get() = findViewById(R.id.recycler_view)
val Activity.empty_tv: TextView get() = findViewById(R.id.empty_tv)
