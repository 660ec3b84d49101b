// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout message_overview_item.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.message_overview_item.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.next.innovation.takatak.lite.R

/**
 * The AppCompatTextView and RoundedImageView types bind the layout's tags to those classes or
 * their subclasses. Declaring msg_tag as a plain TextView in the layout would make the cast fail
 * at access.
 */
val View.msg_merge_avatar: RoundedImageView get() = findViewById(R.id.msg_merge_avatar)
val View.msg_merge_name: AppCompatTextView get() = findViewById(R.id.msg_merge_name)
val View.msg_tag: AppCompatTextView get() = findViewById(R.id.msg_tag)
val View.msg_count: AppCompatTextView get() = findViewById(R.id.msg_count)
val View.msg_abstract_title: AppCompatTextView get() = findViewById(R.id.msg_abstract_title)
val View.msg_abstract_title_time: AppCompatTextView get() = findViewById(R.id.msg_abstract_title_time)
