// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_web_links_router.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_web_links_router

import android.app.Activity
import android.view.View
import com.next.innovation.takatak.lite.R

val Activity.dialog_container: View get() = findViewById(R.id.dialog_container)
