// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout publisher_fragment_item.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.publisher_fragment_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.next.innovation.takatak.lite.R

/**
 * cover_iv and view_count_tv use plain widget types, so subclasses in the layout still pass the
 * cast. tv_label needs an AppCompatTextView or a subclass of it.
 */
val View.cover_iv: ImageView get() = findViewById(R.id.cover_iv)
val View.view_count_tv: TextView get() = findViewById(R.id.view_count_tv)
val View.tv_label: AppCompatTextView get() = findViewById(R.id.tv_label)
