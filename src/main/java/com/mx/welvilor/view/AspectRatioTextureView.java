package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.next.innovation.takatak.lite.R;
/**
 * TextureView that changes its measured size to match a width-to-height ratio, using the resize
 * mode from XML or from setResizeMode.
 */
public final class AspectRatioTextureView extends TextureView {

    /**
     * Default.
     * Either the width or the height is reduced to reach the aspect ratio.
     */
    private static final int RESIZE_MODE_DEFAULT = 0;
    /**
     * Match on the width; the height is adjusted to match the aspect ratio.
     */
    private static final int RESIZE_MODE_FIXED_WIDTH = 1;
    /**
     * Match on the height; the width is adjusted to match the aspect ratio.
     */
    private static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    /**
     * Either the width or the height is enlarged to reach the aspect ratio.
     */
    private static final int RESIZE_MODE_FILL = 4;

    /**
     * A measured ratio within 1% of the target is accepted as it is.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * This ratio is a ratio of the width to the height.
     *
     * Permitted values are the same as for {@link #setAspectRatio(float)}.
     */
    private float aspectRatio;
    private int resizeMode;

    private final AspectRatioUpdater updater;
    /**
     * Listener which is updated when the aspect ratio changes.
     */
    @Nullable
    private AspectRatioListener aspectRatioListener;

    public AspectRatioTextureView(Context context) {
        this(context, null);
    }

    public AspectRatioTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        resizeMode = RESIZE_MODE_DEFAULT;
        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.AspectRatioTextureView, 0, 0);
            try {
                resizeMode = typedArray.getInt(R.styleable.AspectRatioTextureView_resize_mode, RESIZE_MODE_DEFAULT);
            } finally {
                typedArray.recycle();
            }
        }
        updater = new AspectRatioUpdater();
    }

    public int getResizeMode() {
        return resizeMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 or below keeps the plain measurement and sends no listener callback.
        if (aspectRatio <= 0) {
            // Aspect ratio not set.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float viewRatio = width / (float) height;
        // Example: target 16/9 (about 1.778) on 1080x1920 gives viewRatio 0.5625 and a deformation
        // of about 2.16. A positive value means the target is wider than the view.
        float aspectDeformation = aspectRatio / viewRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // We're within the allowed tolerance.
            updater.scheduleUpdate(aspectRatio, viewRatio, false);
            return;
        } else {
            switch (resizeMode) {
                case RESIZE_MODE_FIXED_WIDTH:
                    // The cast truncates, so the size can be up to 1px smaller than exact.
                    height = (int) (width / aspectRatio);
                    break;
                case RESIZE_MODE_FIXED_HEIGHT:
                    width = (int) (height * aspectRatio);
                    break;
                case RESIZE_MODE_FILL:
                    // FILL enlarges: a wider target grows the width, and a taller one grows the
                    // height.
                    if (aspectDeformation > 0) {
                        width = (int) (height * aspectRatio);
                    } else {
                        height = (int) (width / aspectRatio);
                    }
                    break;
                case RESIZE_MODE_DEFAULT:
                    // DEFAULT shrinks. Example: 1080 wide at 16/9 gives a height of 607.
                    if (aspectDeformation > 0) {
                        height = (int) (width / aspectRatio);
                    } else {
                        width = (int) (height * aspectRatio);
                    }
                    break;
                // An unknown mode keeps the measured size but still re-measures exactly and
                // reports a mismatch.
                default:
            }
        }

        // The listener gets the ratio measured before the adjustment, not the adjusted one.
        updater.scheduleUpdate(aspectRatio, viewRatio, true);

        // Measuring again with EXACTLY specs fixes the measured size to the adjusted width and
        // height.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Register a callback to be invoked when the aspect ratio is applied. The callback is posted
     * from the measure pass.
     */
    public void setAspectRatioListener(@Nullable AspectRatioListener listener) {
        this.aspectRatioListener = listener;
    }

    /**
     * Sets the aspect ratio that this {@link AspectRatioTextureView} should attempt to match.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public void setAspectRatio(float widthHeightRatio) {
        // Setting the same value again does not trigger a relayout.
        if (this.aspectRatio != widthHeightRatio) {
            this.aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    /**
     * Sets the resize mode which can be of value
     * {@link #RESIZE_MODE_DEFAULT},
     * {@link #RESIZE_MODE_FIXED_WIDTH},
     * {@link #RESIZE_MODE_FIXED_HEIGHT} or
     * {@link #RESIZE_MODE_FILL}.
     *
     * @param resizeMode The resize mode.
     */
    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    /**
     * Interface definition for a callback to be invoked when the aspect ratio changes.
     */
    public interface AspectRatioListener {

        /**
         * Called when the aspect ratio changes.
         *
         * @param targetAspectRatio The aspect ratio requested by this change.
         * @param naturalAspectRatio The aspect ratio before adjustment to fit the view.
         * @param aspectRatioMismatch True if the measured size was adjusted to match the target aspect ratio.
         */
        void onAspectRatioChanged(
                float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch);
    }

    /**
     * Merges callbacks: measure passes before the posted run share one callback, which carries the
     * latest values.
     */
    private final class AspectRatioUpdater implements Runnable {

        private float ratio;
        private float viewRatio;
        private boolean fill;
        private boolean posted;

        public void scheduleUpdate(float ratio, float viewRatio, boolean fill) {
            this.ratio = ratio;
            this.viewRatio = viewRatio;
            this.fill = fill;
            if (!posted) {
                posted = true;
                post(this);
            }
        }

        @Override
        public void run() {
            // Cleared before the listener check, so later measures can post again even while no
            // listener is set.
            posted = false;
            if (aspectRatioListener == null) {
                return;
            }
            aspectRatioListener.onAspectRatioChanged(ratio, viewRatio, fill);
        }
    }
}
