/*
 * Shows the terms and privacy sentence with two clickable links and no underline. Both URLs are
 * inserted as format arguments into a string resource, and the result is parsed as HTML. Each link
 * span then gets a NoUnderlineSpan over the same range. LinkMovementMethod makes the links respond
 * to taps.
 */
package com.mx.welvilor.cash.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mx.welvilor.view.NoUnderlineSpan;
import com.next.innovation.takatak.lite.R;

public class TermsPrivacyView extends AppCompatTextView {
    public TermsPrivacyView(Context context) {
        this(context, null);
    }

    public TermsPrivacyView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public TermsPrivacyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupText();
    }

    private void setupText() {
        String privacyUrl = "https://app.example/privacy.html";
        String termUrl = "https://app.example/terms/";
        // The privacy URL is the first format argument and the terms URL the second, so the
        // placeholder order in the string resource decides which link text opens which page.
        Spanned text = Html.fromHtml(getResources().getString(R.string.terms_privacy, privacyUrl, termUrl));
        // The cast relies on Html.fromHtml returning a mutable Spannable. Without it, the setSpan
        // calls below could not add spans.
        Spannable spannableText = (Spannable) text;
        URLSpan[] spans = spannableText.getSpans(0, spannableText.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannableText.getSpanStart(span);
            int end = spannableText.getSpanEnd(span);
            // The URLSpan is kept so the link still opens. The NoUnderlineSpan covers exactly the
            // same start and end.
            spannableText.setSpan(new NoUnderlineSpan(), start, end, 0);
        }

        setText(spannableText);
        // Without this movement method, the URLSpans would draw as links but ignore taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
