/*
 * A vertical picker that draws adapter items in rows around a centre row and lets the user drag,
 * fling or tap to choose one. Touches go first to a GestureDetector whose listener handles flings,
 * while drags change totalScrollY directly and a release that was not a fling settles through
 * smoothScroll. Scroll tasks run one at a time on a single-thread scheduler, and future keeps the
 * running one so a new touch or scroll can cancel it. The scheduler is shut down on detach and
 * rebuilt on attach, where an interrupted scroll is settled again.
 */
package com.mx.welvilor.whellview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mx.welvilor.wheel.adapter.WheelAdapter;
import com.mx.welvilor.wheel.label.Labeled;
import com.mx.welvilor.wheel.listener.OnWheelScrollListener;
import com.mx.welvilor.wheel.listener.WheelFlingListener;
import com.mx.welvilor.wheel.task.FlingTask;
import com.mx.welvilor.wheel.task.ItemScrollTask;
import com.mx.welvilor.wheel.task.WheelMessageHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A vertical wheel of items. totalScrollY is how far the items have moved up from initPosition
 * (the item centred when the adapter was set), so the centred item is initPosition plus
 * totalScrollY / itemHeight, wrapped when looping and clamped otherwise. Flings and settling run as
 * timer tasks that post redraws through the WheelMessageHandler.
 */
public class WheelView extends View {

    /**
     * Picks how smoothScroll computes its offset: CLICK uses the clickOffset worked out in
     * onTouchEvent, while FLING and DAGGLE snap to the nearest row.
     */
    public enum ACTION {
        CLICK, FLING, DAGGLE
    }

    /**
     * FILL draws the two lines around the centre row across the whole width; CUSTOM only under the
     * width of the centre text.
     */
    public enum DividerType {
        FILL, CUSTOM
    }

    /**
     * getHandler is overridden to return this handler instead of the View's own;
     * onDetachedFromWindow checks for and removes message 2000 on it.
     */
    private final Handler handler = new WheelMessageHandler(this);
    private final GestureDetector gestureDetector;
    /**
     * With a single thread, scheduled tasks run one after another; the executor is shut down on
     * detach and replaced in onAttachedToWindow, so it is not final.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;
    /**
     * Set on detach when a scroll task or message 2000 was pending, and read on the next attach.
     */
    private boolean settleOnAttach;

    private final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WheelAdapter<?> adapter;
    private OnWheelScrollListener onItemSelectedListener;
    private String label;
    private boolean loop = true;
    private DividerType dividerType = DividerType.FILL;
    private int visibleCount = 7;
    private float lineSpacingMultiplier = 1.6f;
    /**
     * Derived in setTextSize from the font height times lineSpacingMultiplier, unless
     * setItemHeight has fixed it, which sets itemHeightSet so later text changes keep it.
     */
    private float itemHeight;
    private boolean itemHeightSet;
    private float totalScrollY;
    private int initPosition;
    /**
     * Pixels from the current scroll to the tapped row, set by onTouchEvent just before
     * smoothScroll(CLICK) reads it.
     */
    private int clickOffset;
    private float previousY;
    private long touchStartTime;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Long press is off, so a finger held still before dragging is not reported to the
        // listener as a long press.
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        paintOuterText.setTextAlign(Paint.Align.CENTER);
        paintCenterText.setTextAlign(Paint.Align.CENTER);
        paintOuterText.setColor(0xFFA8A8A8);
        paintCenterText.setColor(0xFF2A2A2A);
        paintIndicator.setColor(0xFFD5D5D5);
        // Sets 16sp text and, through setTextSize, the default row height.
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Clamps the old position into the new adapter's range; for an empty adapter min gives -1
        // and max lifts it to 0. The scroll is reset so that item sits in the centre.
        initPosition = Math.max(0, Math.min(initPosition, getItemsCount() - 1));
        totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Centres the item at index without animation.
     */
    public void setCurrentItem(int index) {
        cancelScroll();
        initPosition = index;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * The centred item: initPosition plus the rows scrolled, rounded to the nearest row. Looping
     * wheels wrap around, others stop at the first and last item. For example, 10 items, initPosition
     * 8 and a scroll of 3 rows give 1 when looping and 9 when not.
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Math.round rounds halves up, so a scroll of -1.5 rows moves back only one row; the
        // itemHeight check avoids dividing by zero.
        int index = initPosition + (itemHeight > 0 ? Math.round(totalScrollY / itemHeight) : 0);
        if (loop) {
            // The double modulo keeps negative indexes in range: with 10 items, -2 % 10 is -2,
            // plus 10 is 8, and 8 % 10 is 8.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        return index;
    }

    public void setOnItemSelectedListener(OnWheelScrollListener listener) {
        onItemSelectedListener = listener;
    }

    public void onItemSelected() {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onScrolled(getCurrentItem());
        }
    }

    public void setCyclic(boolean cyclic) {
        loop = cyclic;
    }

    public boolean isLoop() {
        return loop;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        itemHeightSet = true;
        requestLayout();
    }

    public int getInitPosition() {
        return initPosition;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTextSize(float sp) {
        // Converts sp to pixels with the display's scaled density, so the user's font scale
        // applies.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        paintOuterText.setTextSize(px);
        paintCenterText.setTextSize(px);
        if (!itemHeightSet) {
            Paint.FontMetrics fm = paintCenterText.getFontMetrics();
            // For example, ascent -40 and descent 10 give 50 px of text and, with the default 1.6
            // spacing, 80 px rows.
            itemHeight = (fm.descent - fm.ascent) * lineSpacingMultiplier;
        }
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        paintOuterText.setTypeface(typeface);
        paintCenterText.setTypeface(typeface);
    }

    public void setTextColorCenter(int color) {
        paintCenterText.setColor(color);
    }

    public void setTextColorOut(int color) {
        paintOuterText.setColor(color);
    }

    public void setDividerColor(int color) {
        paintIndicator.setColor(color);
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
    }

    /**
     * Rows shown, the centre one included.
     */
    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        // Divides the current pixel size by scaledDensity to get sp back, so setTextSize keeps the
        // same size and only recomputes the row height with the new multiplier.
        setTextSize(paintCenterText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
    }

    public void cancelScroll() {
        if (future != null && !future.isCancelled()) {
            // cancel(true) also interrupts a running tick; clearing future lets
            // onDetachedFromWindow tell that nothing is still running.
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Settles on a row: after a fling or drag on the nearest one, after a click on the clicked one.
     */
    public void smoothScroll(ACTION action) {
        cancelScroll();
        int offset;
        if (action == ACTION.FLING || action == ACTION.DAGGLE) {
            // extra is how far the scroll lies past the row boundary below it, kept in [0,
            // itemHeight) even when totalScrollY is negative. With 80 px rows and a scroll of
            // -100: -100 % 80 is -20, plus 80 is 60, so extra is 60; since 60 > 40, offset is +20,
            // which reaches -80, the nearest multiple of 80.
            float extra = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
            offset = extra > itemHeight / 2f ? (int) (itemHeight - extra) : (int) -extra;
        } else {
            offset = clickOffset;
        }
        // Starts at once and runs every 10 ms after each run ends.
        future = executor.scheduleWithFixedDelay(new ItemScrollTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void scrollBy(float velocityY) {
        cancelScroll();
        // Fling ticks come every 5 ms.
        future = executor.scheduleWithFixedDelay(new FlingTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a prior detach shuts the executor down, so on the first attach nothing is rebuilt
        // and settleOnAttach is not checked.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
            if (settleOnAttach) {
                smoothScroll(ACTION.FLING);
            }
        }
    }

    /**
     * A scroll cut short here, or its pending settle, settles on the nearest row once attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        // This must be read before removeMessages and cancelScroll below clear what it checks.
        settleOnAttach = future != null || handler.hasMessages(2000);
        handler.removeMessages(2000);
        cancelScroll();
        // shutdownNow stops the ticks, and a shut-down executor can't take new tasks, which is why
        // attach builds another.
        executor.shutdownNow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleCount rows; resolveSize lets the parent's height spec cap or replace
        // this, and the width is whatever the parent offers.
        int height = (int) (itemHeight * visibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Both parts truncate toward zero, so for a negative scroll the remainder is negative too
        // and change * itemHeight + offset still equals totalScrollY.
        int change = (int) (totalScrollY / itemHeight);
        float offset = totalScrollY % itemHeight;
        int half = visibleCount / 2;
        float centreTextWidth = 0;
        // One extra row beyond each edge is drawn so a row that is partly scrolled into view
        // appears.
        for (int i = -half - 1; i <= half + 1; i++) {
            int index = initPosition + change + i;
            if (loop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float rowCenter = centerY + i * itemHeight - offset;
            // The row whose centre lies within half a row of the view's centre gets the centre
            // paint, and its width is kept for the label and the CUSTOM divider.
            boolean centre = Math.abs(rowCenter - centerY) < itemHeight / 2f;
            Paint paint = centre ? paintCenterText : paintOuterText;
            String text = textOf(adapter.getItem(index));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifts the baseline by half of ascent plus descent, so the glyphs sit centred on
            // rowCenter.
            float baseline = rowCenter - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, paint);
            if (centre) {
                centreTextWidth = paint.measureText(text);
                if (label != null && !label.isEmpty()) {
                    // The paint is shared by all rows, so left alignment is only for the label,
                    // which starts 4 px right of the centre text, and centring is restored before
                    // the next row.
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(label, getWidth() / 2f + centreTextWidth / 2f + 4, baseline, paint);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
            }
        }
        float left = 0;
        float right = getWidth();
        if (dividerType == DividerType.CUSTOM) {
            // With CUSTOM the lines span only the width measured for the centre row's text.
            left = (getWidth() - centreTextWidth) / 2f;
            right = (getWidth() + centreTextWidth) / 2f;
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(left, top, right, top, paintIndicator);
        canvas.drawLine(left, bottom, right, bottom, paintIndicator);
    }

    private static String textOf(Object item) {
        // Items implementing Labeled supply their own text; any other item goes through
        // String.valueOf, so a null item is drawn as "null".
        if (item instanceof Labeled) {
            return ((Labeled) item).getLabel();
        }
        return String.valueOf(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; a true result on release means it handled a fling,
        // and the settle below is then skipped.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartTime = SystemClock.uptimeMillis();
                cancelScroll();
                // Raw screen coordinates are used for drag deltas.
                previousY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy, which raises totalScrollY and moves
                // toward later items.
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                totalScrollY += dy;
                if (!loop) {
                    // Without looping the scroll stays between the first and last item: with 10
                    // items, initPosition 3 and 80 px rows, that is -240 to 480.
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    totalScrollY = Math.max(top, Math.min(totalScrollY, bottom));
                }
                break;
            // Up, cancel and any other action end the gesture here.
            default:
                if (!flung) {
                    // A press longer than 120 ms counts as a drag and snaps to the nearest row; a
                    // shorter one is a tap on a row.
                    if (SystemClock.uptimeMillis() - touchStartTime > 120) {
                        smoothScroll(ACTION.DAGGLE);
                    } else {
                        float extra = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
                        float fromCentre = event.getY() - getHeight() / 2f;
                        // Rounds the tap's distance from centre, measured from the row boundary,
                        // to whole rows. With 80 px rows, extra 0 and a tap 170 px below centre,
                        // round(170 / 80) is 2, so clickOffset is 160.
                        clickOffset = (int) (Math.round((fromCentre + extra) / itemHeight) * itemHeight - extra);
                        smoothScroll(ACTION.CLICK);
                    }
                }
                break;
        }
        invalidate();
        // Every event is consumed, so the wheel gets the whole gesture.
        return true;
    }
}
