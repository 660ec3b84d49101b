// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_profile_location.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_profile_location

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R

val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
