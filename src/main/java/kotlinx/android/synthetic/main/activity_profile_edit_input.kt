// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_profile_edit_input.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_profile_edit_input

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.next.innovation.takatak.lite.R

val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
/**
 * tv_words_limit and iv_clear are looked up fresh on each read. A TextWatcher on edit_text that
 * updates both on every keystroke therefore repeats two tree searches per change.
 */
val Activity.edit_text: EditText get() = findViewById(R.id.edit_text)
val Activity.iv_clear: ImageView get() = findViewById(R.id.iv_clear)
val Activity.tv_words_limit: TextView get() = findViewById(R.id.tv_words_limit)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
