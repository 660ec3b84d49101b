/*
 * Draws an inline rounded badge in text: a filled rounded rectangle, a tinted bitmap icon near its
 * left edge, then the text in the tint color. The framework calls getSize before draw; getSize
 * measures the text and caches the total width in spanWidth, and draw sizes its background from
 * that cached width. The icon is decoded and the paints are built once, in the constructor.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import com.mx.welvilor.module.UploadSpecificBean;

public class BadgeSpan extends ReplacementSpan {

    private Context context;
    private UploadSpecificBean bean;
    private Bitmap icon;
    private Paint iconPaint;
    private Paint backgroundPaint;
    private Paint textPaint;

    private int iconResId;
    private int backgroundColor;
    private int tintColor;
    private float height;
    private float textSize;
    private float cornerRadius;
    /**
     * Width last computed by getSize; draw reads it for the background rectangle.
     */
    private int spanWidth;

    public BadgeSpan(Context context, UploadSpecificBean bean, int iconResId, int backgroundColor, int tintColor,
                     float height, float textSize, float cornerRadius) {
        this.context = context;
        this.bean = bean;
        this.iconResId = iconResId;
        this.backgroundColor = backgroundColor;
        this.tintColor = tintColor;

        this.height = height;
        this.textSize = textSize;

        this.cornerRadius = cornerRadius;

        loadIcon();
        initPaints();
    }

    private void loadIcon() {
        icon = BitmapFactory.decodeResource(context.getResources(), iconResId);
    }

    private void initPaints() {
        iconPaint = new Paint();
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setAntiAlias(true);
        // SRC_IN keeps the bitmap's alpha and replaces its colors with tintColor, so the icon
        // takes the text color whatever its source colors are.
        iconPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(tintColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public UploadSpecificBean getBean() {
        return bean;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        final float height = bottom - top;
        // Sizes come from the line box, not the height field. A 30px line gives iconSize 18 and
        // iconPadding 6, so the icon rect is 18 by 18, placed 6px below top and starting at x +
        // cornerRadius - 3.
        final float iconSize = height * 3 / 5;
        final float iconPadding = iconSize / 3;
        RectF backgroundRectF = new RectF(x, top, x + spanWidth, bottom);
        // 绘制背景
        canvas.drawRoundRect(backgroundRectF, cornerRadius, cornerRadius, backgroundPaint);
        RectF iconRectF =
                new RectF(x + cornerRadius - iconPadding / 2, top + iconPadding, x + cornerRadius - iconPadding / 2 + (height - iconPadding * 2), bottom - iconPadding);
        canvas.drawBitmap(icon, null, iconRectF, iconPaint);
        // 绘制文字
        canvas.drawText(text, start + 1, end, x + cornerRadius + iconSize, y - (this.height - textSize) / 2, textPaint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        paint.setTextSize(textSize);
        // Width is the text width plus one cornerRadius on each side, so 40px of text with radius
        // 8 gives 56. fm is left untouched, so the badge does not change the line height. This
        // also sets the text size on the paint that was passed in.
        spanWidth = (int) (paint.measureText(text, start, end) + cornerRadius * 2);
        return spanWidth;
    }
}
