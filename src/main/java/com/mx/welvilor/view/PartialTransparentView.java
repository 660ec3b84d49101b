/*
 * Draws a semi-transparent dark overlay over the whole view with a clear circular hole at the
 * screen's centre. The hole's radius is a fraction of half the screen width. That fraction is read
 * once from a styleable float with a default of 0.85, and the screen size is also captured once at
 * construction.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mx.welvilor.utils.ScreenUtils3;
import com.mx.welvilor.utils.ScreenUtils2;
import com.next.innovation.takatak.lite.R;

public class PartialTransparentView extends View {
    private Paint paint;
    private Context context;
    private float alpha;
    private int screenHeight;
    private int screenWidth;

    public PartialTransparentView(Context context) {
        this(context, null);
    }

    public PartialTransparentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartialTransparentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PartialTransparentView);
        alpha = array.getFloat(1, 0.85f);
        array.recycle();

        paint = new Paint();
        paint.setColor(0x00000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(ScreenUtils2.dpToPx(2));
        paint.setAntiAlias(true);
        // A hardware layer makes the CLEAR circle erase only this view's own layer, revealing what
        // lies under the view instead of drawing black.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        screenWidth = ScreenUtils3.getScreenWidth(context);
        screenHeight = ScreenUtils3.getScreenHeight(context);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dim the whole view, then clear a circle in its middle
        canvas.drawColor(ContextCompat.getColor(context, R.color.black_a50));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The centre and radius come from the screen size, not the view size: for a
        // 1080-pixel-wide screen, 1080 >> 1 = 540 and the radius is 0.85 × 540 = 459 pixels.
        canvas.drawCircle(screenWidth >> 1, screenHeight >> 1, alpha * (screenWidth >> 1), paint);
    }
}
