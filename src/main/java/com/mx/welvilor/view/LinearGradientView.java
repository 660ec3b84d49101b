/*
 * Fills the whole view with a fixed vertical gradient of four colours from resources.
 * onSizeChanged rebuilds the bounds and shader whenever the size changes, and onDraw only paints
 * that rectangle.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.next.innovation.takatak.lite.R;

public class LinearGradientView extends View {
    private Paint paint;
    private LinearGradient gradient;
    private RectF bounds;

    public LinearGradientView(Context context) {
        this(context, null);
    }

    public LinearGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Depends on bounds from onSizeChanged, which runs on layout before the first draw.
        canvas.drawRect(bounds, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
        int colors[] = new int[4];
        colors[0] = ContextCompat.getColor(this.getContext(), R.color.color_111014);
        colors[1] = ContextCompat.getColor(this.getContext(), R.color.color_190b3a);
        colors[2] = ContextCompat.getColor(this.getContext(), R.color.color_2e1947);
        colors[3] = ContextCompat.getColor(this.getContext(), R.color.color_3c2250);

        // Colour stops as fractions of the height. At 800 px the second colour sits at 50 px and
        // the third at 400 px.
        float positions[]=new float[4];
        positions[0]=0f;
        positions[1]=0.0625f;
        positions[2]= 0.5f;
        positions[3]=1;

        //渐变渲染器
        gradient = new LinearGradient(0, 0, 0, getMeasuredHeight(),
                colors, positions, Shader.TileMode.CLAMP);

        //渲染器设置到画笔中
        paint.setShader(gradient);
    }
}
