/*
 * An EditText for captions that marks three kinds of token with their own span classes: hashtags
 * found by a regex, mentions inserted from a suggestion, and duet badges. It can report them as
 * UploadSpecificBean records with their current ranges, or as JSON. Each text change reaches
 * refreshSpans through TextChangeWatcher. refreshSpans rebuilds the hashtag spans, drops mention
 * and duet spans whose text no longer matches their bean, caches the remaining ranges and tells
 * the listeners which hashtag or mention the caret is in. The cached ranges drive selection
 * snapping in onSelectionChanged and two-step backspace deletion in RichInputConnection. The
 * view's own edits set suppressCallbacks so the watcher and the selection handler stay idle, then
 * clear it and call refreshSpans once.
 */
package com.mx.welvilor.view.richtext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.util.Supplier;

import com.google.gson.Gson;
import com.mx.welvilor.module.SpecificRange;
import com.mx.welvilor.module.UploadSpecificBean;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.ToastUtils;
import com.mx.welvilor.view.BadgeSpan;

import com.next.innovation.takatak.lite.R;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every constructor ends in the three-argument one, whose readAttributes call allocates duetRanges
 * and mentionRanges and installs the text watcher, so span tracking and snapping depend on it
 * having run.
 */
public class RichEditText extends AppCompatEditText {
    /**
     * Bit set from the flags attribute: 1 enables duets, 2 hashtags, 4 mentions, and the default 7
     * turns on all three; each is-enabled check tests its bit with (flags | bit) == flags.
     */
    private int flags;
    private float duetSize;
    /**
     * Read in readAttributes; mentionColor and hashTagColor tint the text spans, while the duet
     * values are handed to each BadgeSpan.
     */
    private int duetColor, mentionColor, hashTagColor, duetBgColor, duetDrawable;
    /**
     * Caps on regex matches per refresh; finding one more match than the cap stops the scan, so
     * later tags or mentions get no span or callback.
     */
    private int maxMentionCount, maxHashTagCount;
    /**
     * Set only through the setters; while null, each getter compiles its default pattern anew on
     * every call.
     */
    private Pattern hashTagPattern, mentionPattern;
    private OnHashInputListener hashTagListener;
    private OnMentionInputListener mentionListener;
    private Context context;
    /**
     * Set when a backspace inside a duet or mention range has selected that range, so the next
     * backspace deletes the selection; cleared by refreshSpans, by any ordinary delete, and by
     * onSelectionChanged when the caret sits in a range ending at the selection end.
     */
    private boolean snapPending;
    /**
     * The range the last snapping backspace selected; onSelectionChanged ignores a selection equal
     * to it so the snap is not adjusted again, and since nothing resets it, later selections with
     * the same bounds are ignored too.
     */
    private SpecificRange lastDeletedRange;
    /**
     * Each limit toast is shown at most once per view; nothing in the class sets these back to
     * false.
     */
    private boolean hashLimitWarned = false;
    private boolean mentionLimitWarned = false;

    /**
     * While false, the hashtag and mention passes still set spans but call no listener; it starts
     * from the callbackImmediate attribute and becomes true at the end of each refreshSpans, so
     * callbacks begin with the second refresh unless the attribute was set.
     */
    private boolean rendered = false;

    public RichEditText(Context context) {
        this(context, null);
    }

    /**
     * True while the view edits its own text or reads spans; the text watcher and
     * onSelectionChanged return early while it is set, and the editing methods clear it before
     * their own single refreshSpans call.
     */
    private boolean suppressCallbacks = false;

    /**
     * Collects mention beans in span order and overwrites each bean's range with the span's
     * current start and end. Returns an empty list when mentions are disabled. insertMentionAt
     * uses it to find a duplicate id.
     */
    private ArrayList<UploadSpecificBean> getMentionList() {
        suppressCallbacks = true;
        Editable editable = getEditableText();
        if (editable == null) {
            return null;
        }
        UploadSpecificSpan[] textSpans;
        ArrayList<UploadSpecificBean> hashTagBeanList = new ArrayList<>();
        textSpans = editable.getSpans(0, editable.length(), UploadSpecificSpan.class);
        for (UploadSpecificSpan uploadSpecificSpan : textSpans) {
            if (uploadSpecificSpan == null) {
                continue;
            }
            UploadSpecificBean bean = uploadSpecificSpan.getBean();
            if (bean == null) {
                continue;
            }
            if (TextUtils.equals(uploadSpecificSpan.getBean().type, "mention") && isMentionEnabled()) {
                int start = editable.getSpanStart(uploadSpecificSpan);
                int end = editable.getSpanEnd(uploadSpecificSpan);
                bean.setRange(new SpecificRange(start, end));
                hashTagBeanList.add(bean);
            }
        }
        suppressCallbacks = false;
        return hashTagBeanList;
    }

    /**
     * Default: a '#' followed by one or more characters outside a fixed set of quote, bracket,
     * punctuation, space and newline characters (ASCII and full-width, '@' included), so a match
     * ends at the first such character.
     */
    public Pattern getHashTagPattern() {
        return hashTagPattern == null ? Pattern.compile("#([^\u201c\u201d\u2018\u2019!\uff01&#{}\u300c\u300d\u3010\u3011\\[\\]<>\u300a\u300b\uff08\uff09()\u3002.$\u20ac\u00a5/:\uff1a,\uff0c\u3001^\u2026+=\u2016`\ufe49*;\uff1b\u2192\uff0a%\\\\\u2014\\-@\u00b7'\uff1f? \\n\"|]+)") : hashTagPattern;
    }

    /**
     * Joins the text of each hashtag span, leading '#' included, with commas in getSpans order,
     * skipping spans of one character. Example: spans over "#cat" and "#dog" give "#cat,#dog".
     * Returns null when there is no editable.
     */
    public String getHashtags() {
        suppressCallbacks = true;
        Editable editable = getEditableText();
        if (editable == null) {
            return null;
        }
        StringBuilder tagBuilder = new StringBuilder();
        NoUnderlineSpan[] textSpans;
        textSpans = editable.getSpans(0, editable.length(), NoUnderlineSpan.class);
        for (int i = 0; i < textSpans.length; i++) {
            NoUnderlineSpan span = textSpans[i];
            if (span == null) {
                continue;
            }
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if (start >= 0 && start < end && end <= editable.length()) {
                String tag = editable.toString().substring(start, end);
                if (tag.length() > 1) {
                    if (i == textSpans.length - 1) {
                        tagBuilder.append(tag);
                    } else {
                        tagBuilder.append(tag).append(",");
                    }
                }
            }
        }
        suppressCallbacks = false;
        return tagBuilder.toString();
    }

    /**
     * Uses the same excluded character set as the hashtag pattern, led by '@' instead of '#'.
     */
    public Pattern getMentionPattern() {
        return mentionPattern == null ? Pattern.compile("@([^\u201c\u201d\u2018\u2019!\uff01&#{}\u300c\u300d\u3010\u3011\\[\\]<>\u300a\u300b\uff08\uff09()\u3002.$\u20ac\u00a5/:\uff1a,\uff0c\u3001^\u2026+=\u2016`\ufe49*;\uff1b\u2192\uff0a%\\\\\u2014\\-@\u00b7'\uff1f? \\n\"|]+)") : mentionPattern;
    }

    /**
     * Builds the list in a fixed order: duet beans, then mention beans, then a new "hashTag" bean
     * for each hashtag span longer than one character. Duet and mention entries are the spans' own
     * bean objects with their range overwritten by the span bounds. Hashtag beans are built from
     * the tag without its '#', the whole tag and the span bounds. Hashtags need no flag check here
     * because refreshSpans creates their spans only when enabled.
     */
    public ArrayList<UploadSpecificBean> getSpecificList() {
        suppressCallbacks = true;
        Editable editable = getEditableText();
        if (editable == null) {
            return null;
        }
        ArrayList<UploadSpecificBean> hashTagBeanList = new ArrayList<>();
        BadgeSpan[] spanArr = editable.getSpans(0, editable.length(), BadgeSpan.class);
        for (BadgeSpan entry : spanArr) {
            if (entry == null) {
                continue;
            }
            UploadSpecificBean bean = entry.getBean();
            if (bean == null) {
                continue;
            }
            if (TextUtils.equals(bean.type, "duet") && isDuetEnabled()) {
                int start = editable.getSpanStart(entry);
                int end = editable.getSpanEnd(entry);
                bean.setRange(new SpecificRange(start, end));
                hashTagBeanList.add(bean);
            }
        }
        UploadSpecificSpan[] textSpans;
        textSpans = editable.getSpans(0, editable.length(), UploadSpecificSpan.class);
        for (UploadSpecificSpan uploadSpecificSpan : textSpans) {
            if (uploadSpecificSpan == null) {
                continue;
            }
            UploadSpecificBean bean = uploadSpecificSpan.getBean();
            if (bean == null) {
                continue;
            }
            if (TextUtils.equals(uploadSpecificSpan.getBean().type, "mention") && isMentionEnabled()) {
                int start = editable.getSpanStart(uploadSpecificSpan);
                int end = editable.getSpanEnd(uploadSpecificSpan);
                bean.setRange(new SpecificRange(start, end));
                hashTagBeanList.add(bean);
            }
        }
        NoUnderlineSpan[] spans;
        spans = editable.getSpans(0, editable.length(), NoUnderlineSpan.class);
        for (NoUnderlineSpan noUnderlineSpan : spans) {
            if (noUnderlineSpan == null) {
                continue;
            }
            int start = editable.getSpanStart(noUnderlineSpan);
            int end = editable.getSpanEnd(noUnderlineSpan);
            if (start >= 0 && start < end && end <= editable.length()) {
                String tag = editable.toString().substring(start, end);
                if (tag.length() > 1) {
                    UploadSpecificBean bean = new UploadSpecificBean(tag.substring(1), tag, "hashTag");
                    bean.setRange(new SpecificRange(start, end));
                    hashTagBeanList.add(bean);
                }
            }
        }
        suppressCallbacks = false;
        return hashTagBeanList;
    }

    /**
     * With no editable the list is null and Gson writes "null".
     */
    public String getSpecificListJson() {
        return new Gson().toJson(getSpecificList());
    }

    /**
     * Wraps the keyboard's connection so its delete requests pass through RichInputConnection's
     * span-aware backspace.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new RichInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    /**
     * Runs on every caret or selection move, including the ones its own setSelection calls cause,
     * which re-enter it. Does nothing while edits are suppressed or when the selection equals the
     * one the last snapping backspace made.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (suppressCallbacks) return;
        Editable editable = getEditableText();
        if (editable == null) return;
        if (lastDeletedRange != null && lastDeletedRange.isEqual(selStart, selEnd)) return;
        // A caret at the end of a duet or mention range cancels a pending snap, so the next
        // backspace selects the span again rather than deleting it.
        SpecificRange range = findContainingRange(selStart, selEnd);
        if (range != null && range.to == selEnd) {
            snapPending = false;
        }
        // The first range, duets before mentions, that isWrappedBy accepts for the selection; with
        // none, the selection is left as it is.
        range = findWrappingRange(selStart, selEnd);
        if (range == null) return;
        // keep the cursor or selection from splitting a duet or mention span
        if (selStart == selEnd) {
            // A collapsed caret is moved to the position the range's getAnchorPosition gives for
            // it, provided that lies within the text.
            int anchor = range.getAnchorPosition(selStart);
            if (anchor <= editable.length()) {
                setSelection(anchor);
            }
        } else {
            // A selection ending inside the range is stretched to the range end, and one starting
            // after the range start is pulled back to it; both calls can run, and each re-enters
            // this method.
            if (selEnd < range.to && range.to <= editable.length()) {
                setSelection(selStart, range.to);
            }
            if (selStart > range.from && selEnd <= editable.length()) {
                setSelection(range.from, selEnd);
            }
        }
    }

    /**
     * Intercepts only paste, so pasted text goes through pasteFromClipboard's span removal,
     * position cap and refresh; every other item is left to the platform.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        Editable editable = getText();
        if (editable == null) {
            return super.onTextContextMenuItem(id);
        }
        // Normalizes the selection: a negative start becomes 0, a negative end becomes the text
        // length, and reversed ends are swapped. Example: start 7 and end 3 give 3..7.
        int min = Math.max(0, getSelectionStart());
        int max = getSelectionEnd();
        max = max < 0 ? editable.length() : max;
        int selStart = Math.min(min, max);
        int selEnd = Math.max(min, max);
        if (id == android.R.id.paste) {
            pasteFromClipboard(editable, selStart, selEnd);
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setHashTagPattern(Pattern hashTagPattern) {
        this.hashTagPattern = hashTagPattern;
    }

    public void setMentionPattern(Pattern mentionPattern) {
        this.mentionPattern = mentionPattern;
    }

    public void setOnHashInputListener(OnHashInputListener listener) {
        this.hashTagListener = listener;
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        this.mentionListener = listener;
    }

    /**
     * Lets a caller switch listener callbacks on or off; the next refreshSpans sets it back to
     * true whatever was passed.
     */
    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    /**
     * Receives the hashtag under the caret, a bean with an empty name when the character before
     * the caret is a lone '#', or null when there is neither or the cap is reached.
     */
    public interface OnHashInputListener {
        void onHashTagInput(UploadSpecificBean bean);
    }

    /**
     * Receives a "mentionTemp" bean for the mention under the caret or a lone '@' before it, or
     * null when there is neither or the cap is reached.
     */
    public interface OnMentionInputListener {
        void onMentionInput(UploadSpecificBean bean);
    }

    /**
     * Routes text changes into refreshSpans; only afterTextChanged does any work.
     */
    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Changes made while suppressCallbacks is set are skipped, since the methods making
            // them refresh themselves.
            if (suppressCallbacks) return;
            // The first change defers the refresh by 50 ms through the view's handler;
            // refreshScheduled is only ever set to true, so every later change refreshes at once.
            if (refreshScheduled) {
                refreshSpans();
            } else {
                postDelayed(() -> RichEditText.this.refreshSpans(), 50);
                refreshScheduled = true;
            }
        }
    }

    /**
     * Intercepts keyboard backspace so that deleting into a duet or mention first selects the
     * whole span instead of removing one character.
     */
    private class RichInputConnection extends InputConnectionWrapper {
        private EditText editText;

        RichInputConnection(InputConnection ic, boolean withContext, RichEditText et) {
            super(ic, withContext);
            editText = et;
        }

        /**
         * A single-character backward delete, as soft keyboards may send for backspace, becomes a
         * DEL key press and release so it takes sendKeyEvent's span-aware path; the result is true
         * only if both events are accepted.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL));
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }

        /**
         * Only the DEL key-down is examined; key-up and other keys pass straight through.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                // Outside any cached range, or with a snap pending, or with the caret at the range
                // start, the delete goes through normally; otherwise the first press selects the
                // range and is consumed. Example: a mention cached at 4..9 with a caret that
                // contains() accepts at 9: the first backspace selects 4..9, the second removes
                // all five characters.
                SpecificRange range = findContainingRange(selectionStart, selectionEnd);
                if (range == null) {
                    snapPending = false;
                    return super.sendKeyEvent(event);
                } else if (snapPending || selectionStart == range.from) {
                    snapPending = false;
                    return super.sendKeyEvent(event);
                } else {
                    // first delete selects the whole span, the next one removes it
                    snapPending = true;
                    // The range is selected only if it still fits the text, yet the event is
                    // consumed either way; lastDeletedRange is set first so the resulting
                    // onSelectionChanged leaves the selection alone.
                    if (range.from >= 0 && range.from <= range.to && range.to <= editText.length()) {
                        lastDeletedRange = range;
                        editText.setSelection(range.to, range.from);
                    }
                    return true;
                }
            } else {
                return super.sendKeyEvent(event);
            }
        }
    }

    public RichEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    /**
     * Rebuilds span state after a change: recreates hashtag spans, clears and refills the duet and
     * mention range caches from spans whose text still matches, and lets listeners know what the
     * caret is on. rendered turns true only after these passes, which is why the first refresh
     * notifies no listener unless rendered was already set.
     */
    private void refreshSpans() {
        Editable editable = getEditableText();
        if (editable == null) {
            return;
        }
        // Only hashtag spans are rebuilt from nothing; duet and mention spans persist across
        // refreshes and are merely checked.
        NoUnderlineSpan existingSpans[] = editable.getSpans(0, editable.length(), NoUnderlineSpan.class);
        for (NoUnderlineSpan span : existingSpans) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if (start >= 0 && start < end && end <= editable.length()) {
                editable.removeSpan(span);
            }
        }
        snapPending = false;
        if (isHashTagEnabled()) {
            // Supplies a fresh span per match, since setting the same span object again would move
            // it rather than add a second one; each is tinted with hashTagColor at the current
            // text size.
            Supplier<NoUnderlineSpan> spanProvider = new Supplier<NoUnderlineSpan>() {
                @Override
                public NoUnderlineSpan get() {
                    ColorStateList colorStateList = ColorStateList.valueOf(hashTagColor);
                    return new NoUnderlineSpan(null, 0, (int) getTextSize(), colorStateList, colorStateList);
                }
            };
            applyHashTagSpans(editable, getHashTagPattern(), spanProvider);
        }
        // Cleared before the collection passes so ranges of deleted or altered spans do not linger
        // for snapping.
        if (duetRanges != null) {
            duetRanges.clear();
        }
        if (mentionRanges != null) {
            mentionRanges.clear();
        }
        if (isDuetEnabled()) {
            collectDuetRanges(editable);
        }
        // applyMentionSpans creates no spans and only reports the typed mention;
        // validateMentionSpans then drops stale mention spans and fills mentionRanges.
        if (isMentionEnabled()) {
            applyMentionSpans(editable, getMentionPattern());
            validateMentionSpans(editable);
        }
        rendered = true;
    }

    /**
     * Tests bit 4: flags 5 gives (5 | 4) == 5, enabled; flags 3 gives 7 != 3, disabled.
     */
    public boolean isMentionEnabled() {
        return (flags | 4) == flags;
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * Before start..end is replaced, removes duet and mention spans overlapping it whose bean
     * range isWrappedBy accepts for the replaced span; the test uses the range stored in the bean,
     * not the span's current bounds. Hashtag spans are left for refreshSpans.
     */
    private void removeSpansInRange(Editable editable, int start, int end) {
        for (CharacterStyle span : editable.getSpans(start, end, CharacterStyle.class)) {
            if (span instanceof BadgeSpan) {
                UploadSpecificBean bean = ((BadgeSpan) span).getBean();
                if (bean == null) {
                    continue;
                }
                SpecificRange range = bean.range;
                if (range == null) {
                    continue;
                }
                if (range.isWrappedBy(start, end)) {
                    editable.removeSpan(span);
                }
            }
            if (span instanceof UploadSpecificSpan) {
                UploadSpecificBean bean = ((UploadSpecificSpan) span).getBean();
                if (bean == null) {
                    continue;
                }
                SpecificRange range = bean.range;
                if (range == null) {
                    continue;
                }
                if (range.isWrappedBy(start, end)) {
                    editable.removeSpan(span);
                }
            }
        }
    }

    /**
     * Must run before any text change, as it allocates the lists refreshSpans fills; the watcher
     * is registered last. Defaults: flags 7, colors -1, the ic_play_duet drawable, a 14 dp badge
     * size, caps of 30 and callbackImmediate false.
     */
    private void readAttributes(AttributeSet attrs) {
        duetRanges = new ArrayList<>(1);
        mentionRanges = new ArrayList<>(5);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RichEditText);
        flags = array.getInteger(R.styleable.RichEditText_flags, 7);
        duetColor = array.getInteger(R.styleable.RichEditText_duetColor, -1);
        duetBgColor = array.getInteger(R.styleable.RichEditText_duetBgColor, -1);
        duetDrawable = array.getResourceId(R.styleable.RichEditText_duetDrawable, R.drawable.ic_play_duet);
        hashTagColor = array.getInteger(R.styleable.RichEditText_hashTagColor, -1);
        mentionColor = array.getInteger(R.styleable.RichEditText_mentionColor, -1);
        duetSize = array.getDimension(R.styleable.RichEditText_duetSize, ScreenUtils2.dpToPx(14.0F));
        maxHashTagCount = array.getInt(R.styleable.RichEditText_maxHashTagCount, 30);
        maxMentionCount = array.getInt(R.styleable.RichEditText_maxMentionCount, 30);
        // callbackImmediate seeds rendered, letting listeners be called from the very first
        // refresh.
        rendered = array.getBoolean(R.styleable.RichEditText_callbackImmediate, false);
        array.recycle();
        addTextChangedListener(new TextChangeWatcher());
    }

    /**
     * Sets a mention span only when the bean has a non-empty name and a range; otherwise it
     * silently does nothing.
     */
    private void attachMentionSpan(UploadSpecificBean entry, Editable editable) {
        if (TextUtils.isEmpty(entry.name)) {
            return;
        }
        ColorStateList colorStateList = ColorStateList.valueOf(mentionColor);
        UploadSpecificSpan uploadSpecificSpan = new UploadSpecificSpan(entry, null, 0, (int) getTextSize(), colorStateList, colorStateList);
        SpecificRange range = entry.range;
        if (range == null) {
            return;
        }
        SpecificRange newRange = range;
        int to = newRange.to;
        int from = newRange.from;
        // The range must be non-empty, start at 0 or later, and end within the text and at 150 at
        // most. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span, so its text
        // still equals the bean name.
        if (from < 0 || from >= to || newRange.to > editable.length() || newRange.to > 150) {
            return;
        }
        editable.setSpan(uploadSpecificSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Clamps the selection into the text before replacing it; -1..-1 becomes 0..0. When appendSpace is true
     * a space is appended after the text.
     */
    public void insertText(String text, boolean appendSpace) {
        Editable editable = getEditableText();
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        selectionStart = Math.max(selectionStart, 0);
        // The end is clamped to the text length and then raised to at least the start, so a
        // reversed selection becomes an insertion point. Example: start 5 and end 3 give 5..5.
        selectionEnd = Math.min(selectionEnd, editable.length());
        selectionEnd = Math.max(selectionStart, selectionEnd);
        replaceWithText(text, editable, selectionStart, selectionEnd, appendSpace);
    }

    /**
     * A mention span survives only if the text it covers equals its bean name; then its bounds go
     * into mentionRanges for snapping. An edit inside it removes the span. Example: a span named
     * "ann" now covering "anx" is removed. With mentions disabled every mention span is removed.
     */
    private void validateMentionSpans(Editable editable) {
        int to = editable.length();
        UploadSpecificSpan[] textSpans = editable.getSpans(0, to, UploadSpecificSpan.class);
        for (UploadSpecificSpan entry : textSpans) {
            if (entry == null || entry.getBean() == null) {
                continue;
            }
            if (TextUtils.equals(entry.getBean().type, "mention")) {
                if (isMentionEnabled()) {
                    int start = editable.getSpanStart(entry);
                    int end = editable.getSpanEnd(entry);
                    if (TextUtils.equals(editable.toString().substring(start, end), entry.getBean().name)) {
                        mentionRanges.add(new SpecificRange(start, end));
                    } else {
                        editable.removeSpan(entry);
                    }
                } else {
                    editable.removeSpan(entry);
                }
            }
        }
    }

    /**
     * Returns null, not the plain text, for a null or empty list. Only "duet" and "mention" beans
     * get spans, and ones with an empty name or bad range are skipped; hashtags appear once the
     * text is set into the view and refreshed.
     */
    public SpannableStringBuilder buildSpannableText(String text, List<UploadSpecificBean> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        suppressCallbacks = true;
        for (UploadSpecificBean bean : list) {
            if (bean == null) {
                continue;
            }
            if (TextUtils.equals(bean.type, "duet")) {
                attachDuetSpan(bean, builder);
            } else if (TextUtils.equals(bean.type, "mention")) {
                attachMentionSpan(bean, builder);
            }
        }
        suppressCallbacks = false;
        return builder;
    }

    /**
     * Does nothing for empty text.
     */
    private void replaceWithText(String text, Editable editable, int selectionStart, int selectionEnd, boolean appendSpace) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        suppressCallbacks = true;
        // Refuses an insertion that would end past position 150, not counting the optional space,
        // yet still refreshes. Example: at start 140, an 11-character text gives 151 and is
        // refused, a 10-character one is accepted.
        if (text.length() + selectionStart > 150) {
            suppressCallbacks = false;
            refreshSpans();
            return;
        }
        // Spans covered by the replaced range go before the replace, so they cannot end up
        // covering the new text.
        removeSpansInRange(editable, selectionStart, selectionEnd);
        String withSpace = text + (appendSpace ? " " : "");
        editable.replace(selectionStart, selectionEnd, withSpace);
        // The caret is put after the inserted text only when that lies strictly before the text
        // end.
        int newCursor = selectionStart + withSpace.length();
        if (newCursor < editable.length()) {
            Selection.setSelection(editable, newCursor);
        }
        suppressCallbacks = false;
        refreshSpans();
    }

    /**
     * Tests bit 2 of flags.
     */
    public boolean isHashTagEnabled() {
        return (flags | 2) == flags;
    }

    /**
     * Caches of duet and mention span bounds, rebuilt by each refreshSpans and read by
     * findWrappingRange and findContainingRange; between refreshes they can lag behind the text.
     */
    private List<SpecificRange> duetRanges;
    private List<SpecificRange> mentionRanges;
    /**
     * Chooses between a deferred and an immediate refresh in TextChangeWatcher.
     */
    private boolean refreshScheduled = false;

    /**
     * Duets are checked before mentions, and the first range isWrappedBy accepts is returned.
     */
    private SpecificRange findWrappingRange(int selectionStart, int selectionEnd) {
        if (duetRanges != null) {
            for (SpecificRange range : duetRanges) {
                if (range.isWrappedBy(selectionStart, selectionEnd)) {
                    return range;
                }
            }
        }
        if (mentionRanges != null) {
            for (SpecificRange range : mentionRanges) {
                if (range.isWrappedBy(selectionStart, selectionEnd)) {
                    return range;
                }
            }
        }
        return null;
    }

    /**
     * Follows the same name and bounds rules as attachMentionSpan.
     */
    private void attachDuetSpan(UploadSpecificBean entry, Editable editable) {
        if (TextUtils.isEmpty(entry.name)) {
            return;
        }
        // The badge gets the view's drawable and colors, the text size, duetSize and 10 dp
        // converted to pixels.
        BadgeSpan duetSpan = new BadgeSpan(context, entry, duetDrawable, duetBgColor, duetColor, getTextSize(), duetSize, ScreenUtils2.dpToPx(10.0F));
        SpecificRange range = entry.range;
        if (range == null) {
            return;
        }
        SpecificRange newRange = range;
        int to = newRange.to;
        int from = newRange.from;
        if (from < 0 || from >= to || newRange.to > editable.length() || newRange.to > 150) {
            return;
        }
        editable.setSpan(duetSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Needs info.range set, for example to the query range a listener received; the range must be
     * non-empty and inside the text, otherwise nothing happens.
     */
    public void insertMention(UploadSpecificBean info) {
        Editable editable = getEditableText();
        SpecificRange range = info.range;
        int selectionStart = range.from;
        int selectionEnd = range.to;
        if (selectionStart < 0 || selectionEnd > editable.length() || selectionStart >= selectionEnd) {
            return;
        }
        insertMentionAt(info, editable, selectionStart, selectionEnd);
    }

    /**
     * Replaces the typed query with the mention name plus a space and spans only the name. A toast
     * refuses it when the query ends past 150, when a mention with the same id is present, or when
     * the result would pass 150. Nothing is inserted if the current selection is not inside the
     * query range.
     */
    private void insertMentionAt(UploadSpecificBean info, Editable editable, int selectionStart, int selectionEnd) {
        if (TextUtils.isEmpty(info.name)) {
            return;
        }
        suppressCallbacks = true;
        if (selectionEnd <= 150) {
            // getMentionList clears suppressCallbacks on return, so the flag is set again before
            // the replace.
            List<UploadSpecificBean> list = getMentionList();
            boolean repeat = false;
            if (!CollectionUtils.isEmpty(list)) {
                for (UploadSpecificBean bean : list) {
                    if (TextUtils.equals(info.id, bean.id)) {
                        repeat = true;
                        break;
                    }
                }
            }
            if (repeat) {
                ToastUtils.showToast(R.string.you_already_mentioned_this_user);
                return;
            }

            // With text selected inside the query range the replacement starts at the selection
            // start, and it always ends at the current selection end. Example: range 3..6, caret
            // at 6 and a four-character name: 3..6 becomes five characters, the span covers 3..7
            // and the caret goes to 8.
            int start = getSelectionStart();
            int end = getSelectionEnd();
            if (start >= selectionStart && end <= selectionEnd) {
                if (start < end) {
                    selectionStart = start;
                }

                String atName = info.name + " ";
                if (atName.length() + selectionStart > 150) {
                    ToastUtils.showToast(R.string.character_limit_exceeded);
                    return;
                }
                suppressCallbacks = true;
                editable.replace(selectionStart, end, atName);

                ColorStateList colorStateList = ColorStateList.valueOf(mentionColor);
                // Beans reported while typing arrive as "mentionTemp" and become "mention", so
                // getMentionList, getSpecificList and validateMentionSpans count them.
                if (TextUtils.equals(info.type, "mentionTemp")) {
                    info.type = "mention";
                }
                editable.setSpan(new UploadSpecificSpan(info, null, 0, (int) getTextSize(), colorStateList, colorStateList),
                        selectionStart, selectionStart + info.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int newCursor = selectionStart + atName.length();
                if (newCursor < editable.length()) {
                    Selection.setSelection(editable, newCursor);
                }
            }
        } else {
            ToastUtils.showToast(R.string.character_limit_exceeded);
        }
        // The closing refresh runs on every non-early path, so the new span is validated and its
        // range cached at once.
        suppressCallbacks = false;
        refreshSpans();
    }

    /**
     * Keeps a duet badge only if its covered text equals its bean name and adds its bounds to
     * duetRanges; otherwise, or with duets disabled, the badge is removed.
     */
    private void collectDuetRanges(Editable editable) {
        int to = editable.length();
        BadgeSpan[] spanArr = editable.getSpans(0, to, BadgeSpan.class);
        for (BadgeSpan entry : spanArr) {
            if (entry == null || entry.getBean() == null) {
                break;
            }
            if (TextUtils.equals(entry.getBean().type, "duet")) {
                if (isDuetEnabled()) {
                    int start = editable.getSpanStart(entry);
                    int end = editable.getSpanEnd(entry);
                    if (TextUtils.equals(editable.toString().substring(start, end), entry.getBean().name)) {
                        duetRanges.add(new SpecificRange(start, end));
                    } else {
                        editable.removeSpan(entry);
                    }
                } else {
                    editable.removeSpan(entry);
                }
            }
        }
    }

    /**
     * Spans each match of the pattern, up to maxHashTagCount. When one more match is found it
     * notifies null, toasts once and returns at once, skipping the caret check after the loop.
     */
    private void applyHashTagSpans(Spannable spannable, Pattern pattern, Supplier<NoUnderlineSpan> spanProvider) {
        if (pattern == null) {
            return;
        }
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        int count = 0;
        boolean cursorInTag = false;
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            if (count >= maxHashTagCount) {
                if (hashTagListener != null) {
                    hashTagListener.onHashTagInput(null);
                }
                if (!hashLimitWarned) {
                    ToastUtils.showFormattedToast(R.string.add_up_hash_tags_for_one_d, new Object[]{maxHashTagCount});
                    hashLimitWarned = true;
                }
                return;
            }
            count++;
            int start = matcher.start();
            int end = matcher.end();
            spannable.setSpan(spanProvider.get(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A match is under the caret when the start lies strictly after its first character
            // and the end lies within it. Example: "#fun" at 0..4 with the caret at 4 reports the
            // name "fun"; a caret at 0 reports nothing.
            if (rendered && selectionStart > start && selectionEnd <= end) {
                if (hashTagListener != null && start >= 0 && start < end && end <= spannable.length()) {
                    String tag = spannable.toString().substring(start, end);
                    if (tag.length() > 1) {
                        UploadSpecificBean bean = new UploadSpecificBean(tag.substring(1), tag, "hashTag");
                        SpecificRange range = new SpecificRange(start, end);
                        bean.setRange(range);
                        hashTagListener.onHashTagInput(bean);
                    }
                }
                cursorInTag = true;
            }
        }
        // When the caret is in no match, a lone '#' just before it, which the pattern cannot match
        // alone, is reported as a bean with an empty name over that character; anything else
        // reports null.
        if (!cursorInTag && rendered) {
            if (count >= maxHashTagCount) {
                if (hashTagListener != null) {
                    hashTagListener.onHashTagInput(null);
                }
                if (count > maxHashTagCount && !hashLimitWarned) {
                    ToastUtils.showFormattedToast(R.string.add_up_hash_tags_for_one_d, new Object[]{maxHashTagCount});
                    hashLimitWarned = true;
                }
            } else if (hashTagListener != null) {
                int cursorLeft = selectionStart - 1;
                if (cursorLeft >= 0) {
                    String charAt = spannable.toString().substring(cursorLeft, selectionStart);
                    if (TextUtils.equals("#", charAt)) {
                        if (charAt.length() >= 1) {
                            UploadSpecificBean bean = new UploadSpecificBean(charAt.substring(1), charAt, "hashTag");
                            SpecificRange range = new SpecificRange(cursorLeft, selectionStart);
                            bean.setRange(range);
                            hashTagListener.onHashTagInput(bean);
                        }
                        return;
                    }
                }
                hashTagListener.onHashTagInput(null);
            }
        }
    }

    /**
     * Detects the mention being typed the same way the hashtag pass does, but sets no spans; the
     * bean it reports has type "mentionTemp" and only becomes a span through insertMention.
     */
    private void applyMentionSpans(Spannable spannable, Pattern pattern) {
        if (pattern == null) {
            return;
        }
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        int count = 0;
        boolean cursorInMention = false;
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            if (count >= maxMentionCount) {
                if (mentionListener != null) {
                    mentionListener.onMentionInput(null);
                }
                if (!mentionLimitWarned) {
                    ToastUtils.showFormattedToast(R.string.add_up_mentions_for_one_d, new Object[]{maxMentionCount});
                    mentionLimitWarned = true;
                }
                return;
            }
            count++;
            int start = matcher.start();
            int end = matcher.end();
            if (rendered && selectionStart > start && selectionEnd <= end) {
                if (mentionListener != null && start >= 0 && start < end && end <= spannable.length()) {
                    String mention = spannable.toString().substring(start, end);
                    if (mention.length() > 1) {
                        UploadSpecificBean bean = new UploadSpecificBean(mention.substring(1), mention, "mentionTemp");
                        SpecificRange range = new SpecificRange(start, end);
                        bean.setRange(range);
                        mentionListener.onMentionInput(bean);
                    }
                }
                cursorInMention = true;
            }
        }
        if (!cursorInMention && rendered) {
            if (count >= maxMentionCount) {
                if (mentionListener != null) {
                    mentionListener.onMentionInput(null);
                }
                if (count > maxMentionCount && !mentionLimitWarned) {
                    ToastUtils.showFormattedToast(R.string.add_up_hash_tags_for_one_d, new Object[]{maxMentionCount});
                    mentionLimitWarned = true;
                }
            } else if (mentionListener != null) {
                int cursorLeft = selectionStart - 1;
                if (cursorLeft >= 0) {
                    String charAt = spannable.toString().substring(cursorLeft, selectionStart);
                    if (TextUtils.equals("@", charAt)) {
                        if (charAt.length() >= 1) {
                            UploadSpecificBean bean = new UploadSpecificBean(charAt.substring(1), charAt, "mentionTemp");
                            SpecificRange range = new SpecificRange(cursorLeft, selectionStart);
                            bean.setRange(range);
                            mentionListener.onMentionInput(bean);
                        }
                        return;
                    }
                }
                mentionListener.onMentionInput(null);
            }
        }
    }

    /**
     * Tests bit 1 of flags.
     */
    public boolean isDuetEnabled() {
        return (flags | 1) == flags;
    }

    /**
     * Duets are checked before mentions, and the first range whose contains accepts the selection
     * is returned.
     */
    private SpecificRange findContainingRange(int selectionStart, int selectionEnd) {
        if (duetRanges != null) {
            for (SpecificRange range : duetRanges) {
                if (range.contains(selectionStart, selectionEnd)) {
                    return range;
                }
            }
        }
        if (mentionRanges != null) {
            for (SpecificRange range : mentionRanges) {
                if (range.contains(selectionStart, selectionEnd)) {
                    return range;
                }
            }
        }
        return null;
    }

    /**
     * A missing clipboard service returns with no refresh, and an empty clip only refreshes.
     */
    private void pasteFromClipboard(Editable editable, int selectionStart, int selectionEnd) {
        ClipboardManager clipboard = (ClipboardManager)
                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        suppressCallbacks = true;
        ClipData data = clipboard.getPrimaryClip();
        if (data == null || data.getItemCount() <= 0) {
            suppressCallbacks = false;
            refreshSpans();
            return;
        }
        // Only the first clip item is used, coerced to text.
        String pasted = data.getItemAt(0).coerceToText(getContext()).toString();
        // A selection ending past 150 is refused, leaving the text as it was.
        if (selectionEnd > 150) {
            suppressCallbacks = false;
            refreshSpans();
            return;
        }
        removeSpansInRange(editable, selectionStart, selectionEnd);
        editable.replace(selectionStart, selectionEnd, pasted);
        // The caret goes after the pasted text when that lies within the text; the closing refresh
        // then rebuilds spans over the new text.
        int newCursor = selectionStart + pasted.length();
        if (newCursor <= editable.length()) {
            Selection.setSelection(editable, newCursor);
        }
        suppressCallbacks = false;
        refreshSpans();
    }
}
