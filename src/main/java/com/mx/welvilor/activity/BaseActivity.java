/*
 * Adds optional edge-swipe-to-close, optional status-bar padding, a portrait lock and foreground
 * callbacks to the activities that extend it. Subclasses opt in by overriding isSwipeBackEnabled,
 * needsStatusBarPadding and getPaddedView. Every setContentView overload calls setupSwipeBack
 * after the layout is set; below API P that moves the content view into an EdgeSwipeLayout.
 * Sliding that panel fully open finishes the activity, and finish then plays a slide-out
 * animation. onTrimMemory records when the UI was hidden, and onRestart uses that time to call
 * onForeground, calling onForegroundRefresh first if more than ten minutes have passed.
 */
package com.mx.welvilor.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.mx.welvilor.analytics.AppStartTracker;
import com.mx.welvilor.utils.ActivityTranslucency;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.StatusBarUtil;
import com.mx.welvilor.view.EdgeSwipeLayout;
import com.next.innovation.takatak.lite.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends FromStackActivity {

    /**
     * Must run after the content view exists, because it reads the first child of
     * android.R.id.content; the setContentView overrides make sure of that. Padding is either
     * applied or cleared on each call, so the padded view never keeps stale top padding.
     */
    private void setupSwipeBack() {

        boolean needsPadding = needsStatusBarPadding();
        if (needsPadding) {
            StatusBarUtil.makeStatusBarTransparent(this);
            View paddedView = getPaddedView();
            if (paddedView != null) {
                // 24dp is passed to ScreenUtils2.getStatusBarHeight together with the activity.
                // The result becomes the top padding, so the content sits below the now
                // transparent status bar.
                int dip2px = ScreenUtils2.dpToPx(24.0f);
                paddedView.setPadding(0, ScreenUtils2.getStatusBarHeight(this, dip2px), 0, 0);
            }
        } else {
            View paddedView = getPaddedView();
            if (paddedView != null) {
                paddedView.setPadding(0, 0, 0, 0);
            }
        }
        // The swipe wrapper is built only below API P; on newer versions the layout is left as it
        // was set.
        if (isSwipeBackEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            EdgeSwipeLayout slidingPaneLayout = new EdgeSwipeLayout(this);
            slidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
                // Translucency is switched on at the first slide event and reset when the panel
                // closes, so each new drag turns it on exactly once.
                boolean madeTranslucent = false;

                @Override
                public void onPanelSlide(View view, float slideOffset) {
                    if (!this.madeTranslucent) {
                        ActivityTranslucency.makeActivityTranslucent(BaseActivity.this);
                        this.madeTranslucent = true;
                    }
                    ((SlidingPaneLayout) view.getParent()).getChildAt(0).setBackgroundColor(Color.BLACK);
                    // The shade fades as slideOffset grows and is capped at 0.8: slideOffset = 0.1
                    // gives 0.8, slideOffset = 0.5 gives 0.5.
                    float shadeAlpha = 1.0f - slideOffset;
                    ((SlidingPaneLayout) view.getParent()).getChildAt(0).setAlpha(shadeAlpha > 0.8f ? 0.8f : shadeAlpha);
                }

                // A fully opened panel means the content was swiped away, so the activity
                // finishes; finish adds the exit animation.
                @Override
                public void onPanelOpened(View view) {
                    BaseActivity.this.finish();
                }

                @Override
                public void onPanelClosed(View view) {
                    ActivityTranslucency.makeActivityOpaque(BaseActivity.this);
                    this.madeTranslucent = false;
                }
            });
            // Reset a private field of the sliding layout to 0; failures are ignored
            try {
                Field declaredField = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
                declaredField.setAccessible(true);
                declaredField.set(slidingPaneLayout, 0);
            } catch (Throwable unused) {
            }
            slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
            // A blank full-size view at index 0 sits behind the sliding pane, and onPanelSlide
            // blackens and fades it. The original content goes in at index 1 as the pane that
            // slides.
            View view = new View(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            slidingPaneLayout.addView(view, 0);
            ViewGroup viewGroup = getWindow().getDecorView().findViewById(android.R.id.content);
            // The content child is detached before the wrapper is added, because a view can have
            // only one parent; it is then re-added inside the wrapper.
            ViewGroup contentChild = (ViewGroup) viewGroup.getChildAt(0);
            viewGroup.removeView(contentChild);
            viewGroup.addView(slidingPaneLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            slidingPaneLayout.addView(contentChild, 1);
        }
    }

    /**
     * Subclass hook, false by default. onCreate, setupSwipeBack and finish all read it, so an
     * override should return the same value for the activity's whole life.
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected boolean needsStatusBarPadding() {
        return false;
    }

    /**
     * View that receives the status-bar top padding; returning null skips the padding.
     */
    protected View getPaddedView() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        if (isSwipeBackEnabled()) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every API level except O, where the orientation is left unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Starts opaque, so the window is translucent only while a swipe is in progress.
        if (isSwipeBackEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ActivityTranslucency.makeActivityOpaque(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The timestamp is read once and cleared, so a restart without a new UI-hidden event fires
        // no callbacks. Example: hidden at 1,000,000 ms elapsed and restarted at 1,700,000 ms
        // gives 700,000 ms, which is over 600,000 ms, so onForegroundRefresh runs and then
        // onForeground.
        long backgroundTime = this.lastBackgroundTime;
        this.lastBackgroundTime = 0;
        long now = SystemClock.elapsedRealtime();
        long timeInBackground = now - backgroundTime;
        // A zero timestamp means nothing was recorded. Elapsed times that are not positive, or
        // that exceed Integer.MAX_VALUE, are ignored.
        if (backgroundTime > 0 && timeInBackground > 0 && timeInBackground <= Integer.MAX_VALUE) {
            if (timeInBackground > TimeUnit.MINUTES.toMillis(10)) {
                onForegroundRefresh();
            }
            onForeground();
        }
    }

    protected void onForeground() {
        Logger.debug(getClass().getSimpleName(), "back to foreground");
    }

    protected void onForegroundRefresh() {
        Logger.debug(getClass().getSimpleName(), "back to foreground and refresh");
    }

    /**
     * elapsedRealtime of the last TRIM_MEMORY_UI_HIDDEN event, or 0 when none is pending;
     * onTrimMemory writes it and onRestart consumes it.
     */
    private long lastBackgroundTime;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            this.lastBackgroundTime = SystemClock.elapsedRealtime();
            Logger.debug(getClass().getSimpleName(), "move to background");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppStartTracker.onActivityResumed(this, hasFocus);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupSwipeBack();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupSwipeBack();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupSwipeBack();
    }
}
