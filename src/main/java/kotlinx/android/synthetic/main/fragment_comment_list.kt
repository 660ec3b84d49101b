// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_comment_list.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.fragment_comment_list

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R

/**
 * requireView throws IllegalStateException when the fragment has no view, that is before
 * onCreateView returns or after onDestroyView. So these properties cannot be read in onCreate or
 * from callbacks that outlive the view.
 */
val Fragment.comment_count_tv: TextView get() = requireView().findViewById(R.id.comment_count_tv)
val Fragment.close_iv: ImageView get() = requireView().findViewById(R.id.close_iv)
val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
val Fragment.edit_text: EditText get() = requireView().findViewById(R.id.edit_text)
val Fragment.comment_send_tv: TextView get() = requireView().findViewById(R.id.comment_send_tv)
