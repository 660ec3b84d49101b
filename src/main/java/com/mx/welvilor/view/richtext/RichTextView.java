/*
 * A text view that turns a title string into styled, clickable text. buildText walks a list of
 * tagged ranges and, by each tag's type, lays a bold coloured span or a badge span over the range,
 * plus a click span that hands the tag to a shared listener. Colours, badge drawable, badge size
 * and corner radius come from XML attributes read once at construction. The caller receives the
 * built text and must set it on a view itself.
 */
package com.mx.welvilor.view.richtext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.mx.welvilor.listener.ViewHolderBinder;
import com.mx.welvilor.module.SpecificRange;
import com.mx.welvilor.module.UploadSpecificBean;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.view.ClickableColorSpan;
import com.mx.welvilor.view.BadgeSpan;

import com.next.innovation.takatak.lite.R;

import java.util.List;

public class RichTextView extends AppCompatTextView {
    /**
     * Style values read from attributes; each colour defaults to white when its attribute is
     * absent.
     */
    private int duetColor, duetDrawable,
            duetBgColor, hashTagColor, mentionColor;
    private float duetSize, duetRadius;
    /**
     * Last text built; replaced on each buildText call.
     */
    private SpannableStringBuilder richText;
    private Context context;
    private ViewHolderBinder<UploadSpecificBean> clickListener;

    public RichTextView(Context context) {
        this(context, null);
    }

    /**
     * Uses the stored context, so the constructor must assign it before calling this; the typed
     * array is recycled once all values are read. Size and radius default to 14dp and 8dp,
     * converted to pixels.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        duetColor = ta.getInteger(R.styleable.RichTextView_duetColor, Color.WHITE);
        duetBgColor = ta.getInteger(R.styleable.RichTextView_duetBgColor, Color.WHITE);
        duetDrawable = ta.getResourceId(R.styleable.RichTextView_duetDrawable, R.drawable.ic_play_duet);
        hashTagColor = ta.getInteger(R.styleable.RichTextView_hashTagColor, Color.WHITE);
        mentionColor = ta.getInteger(R.styleable.RichTextView_mentionColor, Color.WHITE);
        duetSize = ta.getDimension(R.styleable.RichTextView_duetSize, ScreenUtils2.dpToPx(14.0F));
        duetRadius = ta.getDimension(R.styleable.RichTextView_duetRadius, ScreenUtils2.dpToPx(8.0F));
        ta.recycle();
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * Returns null rather than the plain title when there are no tags, so callers must handle
     * null. Tags are applied in list order; null tags and unknown types are skipped.
     */
    public SpannableStringBuilder buildText(String title,
                                            List<UploadSpecificBean> tags, ViewHolderBinder<UploadSpecificBean> clickListener) {
        if (tags == null || tags.size() == 0) {
            return null;
        }
        richText = new SpannableStringBuilder(title);
        // Kept in a field because the apply methods read it when they create click spans.
        this.clickListener = clickListener;
        for (UploadSpecificBean specific : tags) {
            if (specific == null) {
                continue;
            }

            if (TextUtils.equals(specific.type, "duet")) {
                applyDuet(specific, richText);
            } else if (TextUtils.equals(specific.type, "hashTag")) {
                applyHashTag(specific, richText);
            } else if (TextUtils.equals(specific.type, "mention")) {
                applyMention(specific, richText);
            }
        }
        return richText;
    }

    private void applyMention(UploadSpecificBean specific, Editable editable) {
        if (TextUtils.isEmpty(specific.name)) {
            return;
        }
        ColorStateList foregroundColor = ColorStateList.valueOf(mentionColor);
        // The sans-serif family is passed only on Lollipop and later; earlier versions get a null
        // family.
        UploadSpecificSpan nameSpan = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new UploadSpecificSpan(specific, "sans-serif",
                        Typeface.BOLD, (int) getTextSize(), foregroundColor, foregroundColor)
                : new UploadSpecificSpan(specific, null,
                Typeface.BOLD, (int) getTextSize(), foregroundColor, foregroundColor);
        SpecificRange range = specific.range;
        if (range == null) {
            return;
        }
        int start = range.from;
        int end = range.to;
        // The range must be non-empty and lie inside the text: for a title of length 7, from 3 to
        // 7 is styled, while from 3 to 8 or from 4 to 4 is dropped with no span at all.
        if (start < 0 || start >= end || end > editable.length()) {
            return;
        }

        // The appearance span and the click span cover the same range; exclusive flags keep text
        // inserted at either edge out of both.
        editable.setSpan(nameSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan mentionClick = createClickSpan(mentionColor, clickListener, specific);
        editable.setSpan(mentionClick, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same steps as applyMention, differing only in using the hashtag colour.
     */
    private void applyHashTag(UploadSpecificBean specific, Editable editable) {
        if (TextUtils.isEmpty(specific.name)) {
            return;
        }
        ColorStateList foregroundColor = ColorStateList.valueOf(hashTagColor);
        UploadSpecificSpan nameSpan = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new UploadSpecificSpan(specific, "sans-serif",
                        Typeface.BOLD, (int) getTextSize(), foregroundColor, foregroundColor)
                : new UploadSpecificSpan(specific, null,
                Typeface.BOLD, (int) getTextSize(), foregroundColor, foregroundColor);

        SpecificRange range = specific.range;
        if (range == null) {
            return;
        }
        int start = range.from;
        int end = range.to;
        if (start < 0 || start >= end || end > editable.length()) {
            return;
        }

        editable.setSpan(nameSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan mentionClick = createClickSpan(hashTagColor, clickListener, specific);
        editable.setSpan(mentionClick, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 设置 span，添加样式
    private void applyDuet(UploadSpecificBean specific, Editable editable) {
        if (TextUtils.isEmpty(specific.name)) {
            return;
        }
        // A badge takes the place of text styling here; it is built before the range check, so an
        // invalid range just discards it.
        BadgeSpan badgeSpan = new BadgeSpan(context, specific, duetDrawable, duetBgColor, duetColor,
                getTextSize(), duetSize, duetRadius
        );
        SpecificRange range = specific.range;
        if (range == null) {
            return;
        }
        int start = range.from;
        int end = range.to;
        if (start < 0 || start >= end || end > editable.length()) {
            return;
        }
        editable.setSpan(badgeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan duetNameClick = createClickSpan(duetColor, clickListener, specific);
        editable.setSpan(duetNameClick, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 设置点击事件
    private ClickableSpan createClickSpan(int color, ViewHolderBinder<UploadSpecificBean> finalClickListener, UploadSpecificBean specific) {
        // The listener is captured per span, so a later buildText with another listener does not
        // change clicks on text already built; a null listener makes clicks do nothing.
        return new ClickableColorSpan(color) {
            @Override
            public void onClick(View view) {
                if (finalClickListener != null) {
                    // Passes the span itself so the listener can tell which span was tapped.
                    finalClickListener.bind(view, this, specific);
                }
            }
        };
    }

    private void setRightMargin(int margin) {
        setPadding(0, 0, margin, 0);
    }
}
