/*
 * A custom row that inflates a contact-connect layout into itself and switches it between two
 * states. authorizedLayout and unAuthorizedLayout each fetch an icon, title and content for a type
 * from ContactSuggestionFactory and toggle which of the arrow and the button is visible. Each then
 * installs a click listener that logs a contact-page click, tagged with the state, before running
 * the caller's callback. Either method can be called again to switch state, since each sets both
 * visibilities and replaces the click listener.
 */
package com.mx.welvilor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mx.welvilor.utils.ContactSuggestionFactory
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.next.innovation.takatak.lite.R

class ContactLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with attachToRoot true makes the item views children of this layout, so the
     * findViewById calls in both state methods can find them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.item_connect_contacts, this, true)
    }

    fun authorizedLayout(type: Int, click: Boolean = false, listener: () -> Unit) {
        val info = ContactSuggestionFactory.createContactsItem(type)
        findViewById<AppCompatImageView>(R.id.iv_connect_icon).setImageResource(info.icon)
        findViewById<AppCompatTextView>(R.id.tv_connect_title).setText(info.title)
        findViewById<AppCompatTextView>(R.id.tv_connect_content).setText(info.content)
        findViewById<AppCompatTextView>(R.id.iv_connect_button).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_right_arrow).visibility = View.VISIBLE

        setOnClickListener(ConnectClickListener(listener))
        // With click set to true, the callback runs at once, without the analytics log that a real
        // tap adds.
        if (click) listener()

    }


    /**
     * unauthorized
     */
    fun unAuthorizedLayout(type: Int, click: Boolean = false, listener: () -> Unit) {
        val info = ContactSuggestionFactory.createConnectContactsItem(type)
        findViewById<AppCompatImageView>(R.id.iv_connect_icon).setImageResource(info.icon)
        findViewById<AppCompatTextView>(R.id.tv_connect_title).setText(info.title)
        findViewById<AppCompatTextView>(R.id.tv_connect_content).setText(info.content)
        findViewById<AppCompatImageView>(R.id.iv_right_arrow).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.iv_connect_button).visibility = View.VISIBLE

        setOnClickListener(NoConnectClickListener(listener))
        if (click) listener()
    }

    private class ConnectClickListener(private val listener: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            WelvilorAnalyticsLogger.logContactPageClicked("connected")
            listener()
        }

    }

    private class NoConnectClickListener(private val listener: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            WelvilorAnalyticsLogger.logContactPageClicked("noConnect")
            listener()
        }
    }


}
