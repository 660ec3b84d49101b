/*
 * Vertical A–Z plus "#" index bar: onDraw lays the 27 labels out in equal slots down the view, and
 * dispatchTouchEvent maps a touch's y position back to one of those slots. The listener hears a
 * letter only when the touched slot changes. Lifting the finger clears the selection, so pressing
 * the same letter again reports it again.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.mx.welvilor.utils.ScreenUtils2;
import com.next.innovation.takatak.lite.R;

public class SideBarView extends View {

    public interface OnTouchingLetterChangedListener {
        void onLetterSelected(String letter);
    }

    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint;
    private Context context;


    private OnTouchingLetterChangedListener letterListener;
    /**
     * -1 means no slot is touched; it holds the last reported index so that moving within one slot
     * does not repeat the callback.
     */
    private int selectedIndex = -1;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.white_a80));
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.font_roboto_bold));
        paint.setTextSize(ScreenUtils2.dpToPx(12f));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        final OnTouchingLetterChangedListener listener = letterListener;
        // The touch's share of the height times 27 picks the slot: height 540 and y 100 give
        // 100/540*27 = 5.0, index 5, "F". The cast truncates toward zero, so y slightly above the
        // top still yields 0, while y at or past the bottom yields 27 or more, which the range
        // check drops.
        final int newIndex = (int) ((y / getHeight()) * LETTERS.length);

        if (action == MotionEvent.ACTION_UP) {
            selectedIndex = -1;
            invalidate();
        } else {
            if (oldChoose != newIndex && newIndex >= 0 && newIndex < LETTERS.length) {
                if (listener != null) {
                    listener.onLetterSelected(LETTERS[newIndex]);
                }
                selectedIndex = newIndex;
                invalidate();
            }
        }

        // Every event is reported as handled, so the bar keeps receiving the rest of a gesture it
        // starts.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getHeight();
        final int width = getWidth();
        // Integer division: with height 540 each slot is 20 px and letter i sits on baseline
        // 20*(i+1), the bottom of its slot; any leftover height stays empty below "#".
        final int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            // CENTER alignment centers each label on this x, which is the middle of the view moved
            // 5 px right.
            float xPos = width / 2f + 5f;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.letterListener = onTouchingLetterChangedListener;
    }
}
