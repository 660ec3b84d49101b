/*
 * Draws a disc bitmap behind a rounded image and spins the whole view while playing. play starts
 * an endless linear rotation around the centre, or defers it to the first onDraw if the view is
 * unmeasured. pause folds the angle reached into rotation, which onDraw applies to the canvas, so
 * the still disc stays where it stopped and the next play spins on from there.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.makeramen.roundedimageview.RoundedImageView;
import com.next.innovation.takatak.lite.R;

public class DiscView extends RoundedImageView {
    private DiscRotateAnimation rotateAnimation;

    private Rect bitmapRect;

    private static final int STATE_PLAY = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_UNLOAD = 3;
    /**
     * STATE_UNLOAD until the first play; pause acts only in STATE_PLAY and startRotation only
     * outside it.
     */
    public int state;
    private float animationAngle;
    /**
     * Angle accumulated over earlier pauses, in degrees, kept below 360.
     */
    private float rotation;

    private int viewWidth;
    private int viewHeight;

    private Bitmap discBitmap;

    /**
     * Set when play() arrives before measurement; onDraw then starts the rotation once sizes are
     * known.
     */
    private boolean pendingStart = false;

    public DiscView(Context context) {
        super(context);
        initDefaults();
    }

    public DiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public DiscView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults() {
        state = STATE_UNLOAD;
        animationAngle = 0;
        rotation = 0;
        viewWidth = 0;
        viewHeight = 0;
        discBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_disc);
        bitmapRect = new Rect(0, 0, 0, 0);
    }

    private void startRotation() {
        if (state != STATE_PLAY) {
            // The pivot uses integer halves of the measured size, e.g. a 101-px width pivots at x
            // = 50.
            rotateAnimation = new DiscRotateAnimation(0, 360, viewWidth / 2, viewHeight / 2);
            rotateAnimation.setDuration(6000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            animationAngle = 0;
            startAnimation(rotateAnimation);
            state = STATE_PLAY;
            pendingStart = false;
        }
    }

    public void play() {
        // Defers only when both sizes are still 0, that is before the first onMeasure.
        if (viewWidth == 0 && viewHeight == 0) {
            pendingStart = true;
        } else {
            startRotation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //进行旋转  按照控件的中间点进行旋转
        canvas.rotate(rotation, viewWidth / 2, viewHeight / 2);
        bitmapRect.right = viewWidth;
        bitmapRect.bottom = viewHeight;
        canvas.drawBitmap(discBitmap, null, bitmapRect, null);
        // Drawing the disc before super.onDraw puts the image drawable on top of it.
        super.onDraw(canvas);

        if (pendingStart) {
            startRotation();
        }
    }

    public class DiscRotateAnimation extends RotateAnimation {

        public DiscRotateAnimation(float fromDegrees, float toDegrees,
                                   float pivotX, float pivotY) {
            super(fromDegrees, toDegrees, pivotX, pivotY);
        }

        /**
         * With the infinite repeat, interpolatedTime restarts at 0 each 6-second cycle, so
         * animationAngle holds the angle within the current turn, from 0 to 360.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            //改变进度
            animationAngle = interpolatedTime * 360;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void pause() {
        if (state == STATE_PLAY) {
            // Example: a disc earlier paused at 300° that turns another 120° gives (300 + 120) %
            // 360 = 60°; the next play restarts the animation at 0 on top of that.
            rotation = (rotation + animationAngle) % 360;
            rotateAnimation.cancel();
            state = STATE_PAUSE;
            invalidate();
        }
    }
}
