// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_photo_preview.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_photo_preview

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.next.innovation.takatak.lite.R

/**
 * The same property names elsewhere, such as tv_save, read the same R.id.tv_save. Which view comes
 * back depends on the activity's current content view, not on which package was imported.
 */
val Activity.iv_photo_preview: ImageView get() = findViewById(R.id.iv_photo_preview)
val Activity.iv_avatar_preview: ImageView get() = findViewById(R.id.iv_avatar_preview)
val Activity.tv_select: TextView get() = findViewById(R.id.tv_select)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
