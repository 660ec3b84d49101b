/*
 * Lets the signed-in user edit one profile text field, either the name (edit type 1, the default)
 * or the introduction (type 2), and returns the trimmed text to the caller as an activity result.
 * start launches it for a result with the type in the "EditType" extra. onCreate loads the user
 * info, finishing at once if there is none, then initView sets the limits and wires the listeners.
 * The two line-limit flags are shared state: a one-shot layout listener and the text watcher write
 * them, and the editor-action listener reads them.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import com.mx.welvilor.utils.ToastUtils
import com.torvitec.login.model.UserInfo
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R

import kotlinx.android.synthetic.main.activity_profile_edit_input.*

class ProfileEditInputActivity : ActivityBase() {

    // Set in onCreate before initView runs; it supplies the starting name or introduction.
    private lateinit var userInfo: UserInfo

    // True when the text fills exactly maxLines lines; the editor-action listener uses it to
    // decide whether to consume Enter.
    private var toMaxLength = false

    // True when the layout shows more lines than allowed; afterTextChanged then cuts the surplus.
    private var exceedMaxLength = false

    // Kept in a field so the lambda can unregister itself after its first layout pass.
    private lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    // Type 1 keeps the defaults of 50 characters and 3 lines, and type 2 raises them to 200 and
    // 10. Any other type keeps the defaults but sets no title, hint or starting text.
    private fun initView(editType: Int) {
        var maxLength = 50
        var maxLines = 3
        when (editType) {
            1 -> {
                toolbar.title = getString(R.string.edit_name)
                edit_text.setHint(R.string.profile_hint_name)
                edit_text.setText(userInfo.name)
                edit_text.requestLayout()
                iv_clear.visibility = View.VISIBLE
                iv_clear.setOnClickListener {
                    // Clearing also fires onTextChanged, which dims and disables save because the
                    // name is now empty.
                    edit_text.setText(null)
                    tv_words_limit.text = String.format(
                        resources.getString(R.string.words_limit),
                        0, maxLength
                    )
                }
            }
            2 -> {
                maxLength = 200
                maxLines = 10
                toolbar.title = getString(R.string.edit_introduction)
                edit_text.setHint(R.string.profile_hint_desc)

                // The introduction is shown only if it is non-blank after trimming, so a
                // whitespace-only value leaves the hint visible.
                userInfo.introduction?.trim()?.let{
                    if (it.isNotEmpty()) {
                        edit_text.setText(it)
                    }
                }

                // The introduction box drops the compound drawables and gets a taller fixed height
                // range, and it has no clear button.
                edit_text.setCompoundDrawables(null, null, null, null)
                edit_text.minHeight = resources.getDimensionPixelOffset(R.dimen.dp150)
                edit_text.maxHeight = resources.getDimensionPixelOffset(R.dimen.dp196)
                edit_text.requestLayout()
                iv_clear.visibility = View.GONE
            }
        }
        edit_text.maxLines = maxLines
        // The filter caps characters only; the line count is enforced separately by the text
        // watcher below.
        edit_text.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // For example, an existing 12-character name shows 12 against a limit of 50 through the
        // words_limit format.
        tv_words_limit.text = String.format(resources.getString(R.string.words_limit), edit_text.text?.length, maxLength)

        // lineCount is only meaningful after layout, so the starting flags are computed on the
        // first global layout and the listener then removes itself.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            toMaxLength = edit_text.lineCount == maxLines
            exceedMaxLength = edit_text.lineCount > maxLines
            edit_text.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
        edit_text.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                toMaxLength = edit_text.lineCount == maxLines
                exceedMaxLength = edit_text.lineCount > maxLines
                // For example, a name that lays out to 4 lines with maxLines 3 loses everything
                // from the start of line index 3 to the end of the last line.
                if (exceedMaxLength) {
                    // Drop the lines beyond the allowed maximum
                    s?.delete(edit_text.layout.getLineStart(maxLines), edit_text.layout.getLineEnd(edit_text.lineCount - 1))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // These values reflect the layout before the pending edit is applied.
                toMaxLength = edit_text.lineCount == maxLines
                exceedMaxLength = edit_text.lineCount > maxLines
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only an empty name disables save; an empty introduction can still be saved.
                if (TextUtils.isEmpty(s) && editType == 1) {
                    tv_save.setTextColor(resources.getColor(R.color.white_a30))
                    tv_save.isClickable = false
                } else {
                    tv_save.setTextColor(resources.getColor(R.color.red))
                    tv_save.isClickable = true
                    // The length filter stops the text from growing past maxLength, so this toast
                    // fires when the cap is reached, for example on a name's 50th character.
                    if (s.toString().length >= maxLength) {
                        ToastUtils.showToast(resources.getString(R.string.character_limit_exceeded))
                    }
                }
                tv_words_limit.text = String.format(resources.getString(R.string.words_limit), s.toString().length, maxLength)
            }
        })

        // Consume Enter once the line limit has been reached
        edit_text.setOnEditorActionListener { _, _, event ->
            event?.let {
                // A null event yields false, so only a real Enter key event can be consumed, and
                // only when toMaxLength is set.
                if (it.keyCode == KeyEvent.KEYCODE_ENTER) {
                    toMaxLength
                } else {
                    false
                }
            } ?: false
        }

        tv_save.setOnClickListener {
            // A name that is blank after trimming is rejected with a toast, and the screen stays
            // open.
            if (editType == 1 && TextUtils.isEmpty(edit_text.text?.trim())) {
                Toast.makeText(this@ProfileEditInputActivity, getString(R.string.no_empty), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent()
            // The caller reads the trimmed text under "ediit_content", matched by the requestCode
            // it passed to start.
            intent.putExtra("ediit_content", edit_text.text?.trim().toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When there is no user info, the activity finishes before setContentView, and the return
        // skips initView so no views are touched.
        UserManager.getUserInfo()?.let {
            userInfo = it
        } ?: run {
            finish()
            return
        }
        setContentView(R.layout.activity_profile_edit_input)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // A missing extra falls back to 1, the name editor.
        val editType = intent.getIntExtra("EditType", 1)
        initView(editType)
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested on every resume so the user can type right away.
        edit_text.requestFocus()
    }

    companion object {

        /**
         * The result comes back to the caller's onActivityResult under the given requestCode.
         */
        fun start(activity: Activity, requestCode: Int, editType: Int) {
            val intent = Intent()
            intent.putExtra("EditType", editType)
            intent.setClass(activity, ProfileEditInputActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
