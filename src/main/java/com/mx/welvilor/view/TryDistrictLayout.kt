/*
 * Shows a no-district message whose subtitle offers the nearby default city as a tappable link.
 * The caller must call listener first, because it stores the city name and the callback before
 * inflating the views, and initViews reads both lateinit fields.
 */
package com.mx.welvilor.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.mx.welvilor.api.AppConfig
import com.next.innovation.takatak.lite.R

class TryDistrictLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var location: String
    lateinit var tryLocation: () -> Unit


    fun listener(tryLocation: () -> Unit) {
        val bean = AppConfig.getNearbyDefaultCity()
        location = bean?.name ?: ""
        this.tryLocation = tryLocation
        initViews()
    }


    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_no_district, this, true)
        val tv = findViewById<AppCompatTextView>(R.id.subtitle)
        // When there is no default city, location is empty, so the subtitle is hidden and no span
        // is built.
        if (location.isEmpty()) {
            tv.visibility = GONE
            return

        }

        tv.visibility = VISIBLE
        val string = resources.getString(R.string.opps_district_try)
        val str = String.format(string, location.toUpperCase())
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                tryLocation.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#F9293F")
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }

        val spannableString = SpannableString(str)
        // the location is expected right before the last character of the text
        val spanStart = str.length - location.length - 1;
        spannableString.setSpan(
            clickableSpan, spanStart, spannableString.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tv.text = spannableString
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan, so
        // tryLocation would never run.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

}
