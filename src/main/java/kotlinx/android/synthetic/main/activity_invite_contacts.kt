// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_invite_contacts.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_invite_contacts

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.view.SideBarView
import com.next.innovation.takatak.lite.R

/**
 * Each property runs findViewById on the activity at every access and caches nothing. The result
 * is cast to the declared type, so that type must match the class the layout gives the id.
 */
val Activity.tool_bar: Toolbar get() = findViewById(R.id.tool_bar)
val Activity.contact_recycler_view: RecyclerView get() = findViewById(R.id.contact_recycler_view)
val Activity.contact_sidebar: SideBarView get() = findViewById(R.id.contact_sidebar)
val Activity.loading_layout: ProgressBar get() = findViewById(R.id.loading_layout)
val Activity.empty_tv: TextView get() = findViewById(R.id.empty_tv)
