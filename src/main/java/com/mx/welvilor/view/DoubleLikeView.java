/*
 * Shows the double-like icon as one bitmap, rotated once at construction by a random angle and
 * stretched to whatever size the view is measured at. playAnimation runs the animation resource on
 * the view itself. When that animation ends, it calls the listener registered through
 * setAnimationFinishListener, if there is one.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.next.innovation.takatak.lite.R;

/**
 * The View for double like animation
 */
public class DoubleLikeView extends View {

    public interface OnAnimationFinishListener {
        void onAnimationFinish();
    }

    private Bitmap bitmap;
    private int viewWidth;
    private int viewHeight;
    private OnAnimationFinishListener animationFinishListener;

    public DoubleLikeView(Context context) {
        super(context);
        initBitmap();
    }

    private void initBitmap() {
        viewWidth = 0;
        viewHeight = 0;
        // Math.random() lies in [0, 1), so the product truncates to 0..60 and the angle to -30..30
        // degrees; for example 0.75 gives 45.75, truncated to 45, so 15 degrees.
        int degree = ((int) (Math.random() * 61d)) - 30;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_like);
        // The rotated bitmap is sized to the bounds of the rotated image, and onDraw scales that
        // whole bitmap into the view, so the icon appears smaller at steeper angles.
        bitmap = rotateBitmap(bitmap, degree);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null source rect draws the whole bitmap into the size recorded in onMeasure; before
        // the first measure that rect is empty and nothing shows.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, viewWidth, viewHeight), null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setAnimationFinishListener(OnAnimationFinishListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }

    public void playAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.anim_double_like);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without a listener the animation simply ends; the view does not remove itself.
                if (animationFinishListener != null) {
                    animationFinishListener.onAnimationFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private Bitmap rotateBitmap(Bitmap origin, float degree) {
        Matrix matrix = new Matrix();
        matrix.preRotate(degree);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }
}
