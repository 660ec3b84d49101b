package com.mx.welvilor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.mx.welvilor.BaseApp;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Groups static screen and UI helpers: unit conversion and device classing built on ScreenUtils3
 * with the app context, lifecycle checks for activities and fragments, immersive full-screen
 * setup, and resource lookups that return a fallback instead of throwing. Methods without a
 * Context parameter use BaseApp's application context.
 */
public class ScreenUtils2
{

  //dp to px
  public static int dpToPx(float dpValue) {
    final float scale = ScreenUtils3.getDensity(BaseApp.getAppContext());
    // Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 2.625 is
    // 26.25, giving 26, and 11dp is 28.875, giving 29.
    return (int) (dpValue * scale + 0.5f);
  }

  //px to dp
  public static int pxToDp(float pxValue) {
    final float scale = ScreenUtils3.getDensity(BaseApp.getAppContext());
    // Same rounding in reverse: 30px at density 2.625 is about 11.43, giving 11.
    return (int) (pxValue / scale + 0.5f);
  }

  //sp to px
  public static int spToPx(float spValue) {
    final float scale = ScreenUtils3.getScaledDensity(BaseApp.getAppContext());
    return (int) (spValue * scale + 0.5f);
  }

  //cell phone below 5 inches is considered to be a low resolution device
  public static boolean isLowResolutionDevice() {
    // A physical size under 5 decides outright; otherwise the height limit depends on density, so
    // a 6-inch device 1800 high is low at density 3, while at density 2 it would need to be under
    // 1440.
    if (ScreenUtils3.getPhysicalSize(BaseApp.getAppContext()) < 5.0) {
      return true;
    }

    int height = ScreenUtils3.getRealHeight(BaseApp.getAppContext());
    if (ScreenUtils3.getDensity(BaseApp.getAppContext()) > 2) {
      return height < 1920;
    } else {
      return height < 1440;
    }
  }

  public static int getScreenHeight() {
    return ScreenUtils3.getScreenHeight(BaseApp.getAppContext());
  }

  public static int getScreenWidth() {
    return ScreenUtils3.getScreenWidth(BaseApp.getAppContext());
  }

  public static boolean isHighResolutionDevice() {
    // Any physical size up to 6.0 returns true whatever the height; above that, height must be at
    // most 2160 at density over 2, or at most 1440 otherwise, so a 6.5-inch device 2400 high at
    // density 3 returns false.
    if (ScreenUtils3.getPhysicalSize(BaseApp.getAppContext()) <= 6.0) {
      return true;
    }

    int height = ScreenUtils3.getRealHeight(BaseApp.getAppContext());
    if (ScreenUtils3.getDensity(BaseApp.getAppContext()) > 2) {
      return height <= 2160;
    } else {
      return height <= 1440;
    }
  }

  public static int getStatusBarHeight(Context context, int defaultHeight) {
    int height = ScreenUtils3.getStatusBarHeight(context);
    // A measured height of zero or less falls back to defaultHeight.
    return height > 0 ? height : defaultHeight;
  }

  /** True where screens can draw under a transparent status bar (StatusBarUtil needs API 21). */
  public static boolean isStatusBarTranslucent() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean isActivityAlive(Activity activity) {
    // isDestroyed exists only from API 17, so older versions check null and finishing alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return !(activity == null || activity.isFinishing() || activity.isDestroyed());
    } else {
      return !(activity == null || activity.isFinishing());
    }
  }

  public static boolean isFragmentVisibleAndAlive(Fragment fragment) {
    // Uses isFragmentActive first, so a null fragment returns false before isHidden is reached.
    return isFragmentActive(fragment) && !fragment.isHidden();
  }

  public static boolean hasCompoundDrawable(TextView textView) {
    // getCompoundDrawables returns the start, top, end and bottom slots; any non-null slot counts.
    Drawable[] drawables = textView.getCompoundDrawables();
    for (Drawable drawable : drawables) {
      if (drawable != null) {
        return true;
      }
    }
    return false;
  }

  /*
   Determine whether the fragment is available
   */
  public static boolean isFragmentActive(Fragment fragment) {
    // A null fragment, or one whose activity is not alive, is treated as inactive.
    if (fragment == null) {
      return false;
    }
    if (!isActivityAlive(fragment.getActivity())) {
      return false;
    }
    // A live activity is not enough; the fragment must also be added and not detached.
    return !fragment.isDetached() && fragment.isAdded();
  }

  public static void hideSystemUi(Activity activity) {
    Window window = activity.getWindow();
    // From API 28 the window is laid out into the display cutout on short edges, so content can
    // fill notched areas.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      window.setAttributes(lp);
    }
    int visibility;
    // From KITKAT the sticky immersive flag keeps the bars hidden again after a swipe shows them;
    // older versions get the same flags without it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    } else {
      visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    window.getDecorView().setSystemUiVisibility(visibility);
  }

  public static String formatDecimal(double value) {
    // 0.# keeps at most one decimal and drops a trailing zero: 2.25 gives 2.3 under HALF_UP, and
    // 3.0 gives 3.
    DecimalFormat decimalFormat = new DecimalFormat("0.#");
    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    return decimalFormat.format(value);
  }

  /**
   * Bounds are set to the minimum size so the result can go straight into setCompoundDrawables;
   * any failure, such as an unknown id, returns null.
   */
  public static Drawable getDrawableCompat(int resId) {
    Drawable drawable = null;
    try {
      drawable = ResourcesCompat.getDrawable(BaseApp.getApp().getResources(), resId, null);
      if(drawable != null){
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      }
    } catch (Throwable throwable) {
    }
    return drawable;
  }

  /**
   * Any failure, such as an unknown id, yields defaultColor instead of an exception.
   */
  public static int getColorCompat(int resId, int defaultColor) {
    try {
      return ResourcesCompat.getColor(BaseApp.getApp().getResources(), resId, null);
    } catch (Throwable throwable) {
    }
    return defaultColor;
  }

}
