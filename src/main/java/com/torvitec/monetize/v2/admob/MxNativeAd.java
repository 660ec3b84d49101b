/*
 * Shows one offer fetched by AdLoader as a native ad view and tracks its clicks and impressions.
 * load() drops the current offer and hands loadListener to the loader, which stores the result
 * through onOfferLoaded or onLoadFailed and tells the AdListener. createView() inflates a
 * container around a layout and fills it from the offer in bindOffer. bindOffer also sets the
 * shared click listener on each ad view and arms an ImpressionChecker, which polls viewability
 * once the container is attached. The checker and dismiss() share the impressed flag and
 * impressionChecker; dismiss() resets both so a later bind can report a fresh impression.
 */
package com.torvitec.monetize.v2.admob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.ViewIds;
import com.torvitec.monetize.mxads.webview.AdWebViewActivity;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.loader.AdDeviceUtils;
import com.torvitec.monetize.v2.loader.AdLoader;
import com.torvitec.monetize.v2.loader.UrlParams;
import com.torvitec.monetize.v2.panel.AdView;
import com.torvitec.monetize.v2.track.AdTracking;
import com.torvitec.monetize.v2.utils.AdImageCache;

import app.ads.util.NetworkUtils;
import app.log.AppLogger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@Deprecated
public class MxNativeAd implements AdView {

    public static final String TAG = "f";

    private final NativeAdFactory factory;
    private final int defaultLayoutRes;
    private final String adId;
    private final Context context;
    /**
     * True from a networked load() until loadListener has handled the result; a load refused for
     * lack of network never sets it.
     */
    private boolean loading;
    /**
     * The offer being shown, or null before the first load, during a load and after a failure;
     * isLoaded() reports exactly this.
     */
    private Offer offer;
    private AdListener callback;
    private Handler mainHandler;
    private JSONObject extras;
    /**
     * Resolved once from the app key at construction and passed to every AdLoader request.
     */
    private String fallbackUrl;
    /**
     * Set when the impression event for the current binding has been sent; only dismiss() resets
     * it.
     */
    private boolean impressed = false;
    protected ImpressionChecker impressionChecker;
    /**
     * Shared by every clickable view of the bound ad. It sends the click event with the offer
     * JSON. A web action opens the action URL, with the strategy's parameters appended, in the
     * in-app web view; any other offer opens the target package's store listing. Only then is the
     * listener notified. Clicks with no offer are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLogger.logInfo(TAG, "mx native ad clicked");
            if (offer == null) {
                return;
            }
            AdTracking.sendClickEvent(adId, offer.getJson());
            if (offer.isWebAction()) {
                AdWebViewActivity.start(context,
                        UrlParams.appendParams(offer.getActionUrl(), MxAdManager.getInstance().getAdStrategy().buildUrlParams(factory, adId)), true);
            } else {
                openStoreListing(context, offer.getTargetPackageName());
            }
            if (callback != null) {
                callback.onAdClicked(MxNativeAd.this, MxNativeAd.this);
            }
        }
    };

    /**
     * Uses the app key from MxAdManager, falling back to a fixed URL when the key is null or
     * empty.
     */
    private String getDefaultUrl() {
        String url = MxAdManager.getInstance().getAppKey();
        return TextUtils.isEmpty(url) ? "http:www.offers.example" : url;
    }

    public static AdView create(Context context, NativeAdFactory factory, String id, int defaultLayoutRes, JSONObject extras) {
        return new MxNativeAd(context, factory, id, defaultLayoutRes, extras);
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public String getType() {
        return factory.getType();
    }

    @Override
    public boolean isLoaded() {
        return offer != null;
    }

    /**
     * Covers views that are not yet measured: width falls back to the screen width and height to
     * that width. An unmeasured icon on a 1080-pixel-wide screen therefore requests a 1080 by 1080
     * image.
     */
    private Pair<Integer, Integer> getAdSize(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0) {
            w = AdDeviceUtils.getScreenWidth(context);
        }
        if (h <= 0) {
            h = w;
        }
        return new Pair<>(w, h);
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public boolean isShown() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public JSONObject getConfig() {
        return extras;
    }

    /**
     * Polls the bound view on its own message queue until it passes every viewability test, then
     * sends one impression event. It holds the view weakly, so the checker itself does not keep
     * the view alive.
     */
    protected class ImpressionChecker implements Runnable {

        private WeakReference<View> weakView;

        public ImpressionChecker(View view) {
            weakView = new WeakReference<>(view);
        }

        public void triggerCheck() {
            View view = weakView.get();
            if (view != null) {
                Log.d(TAG, "triggerCheck triggerCheck");
                view.post(this);
            }
        }

        @Override
        public void run() {
            View view = weakView.get();
            if (view != null) {
                view.removeCallbacks(this);
                if (getViewabilityFlags(view) == 0 && !impressed) {
                    impressed = true;
                    Log.d(TAG, "MxNative show adImpress : " + impressed);
                    AdTracking.sendImpressionEvent(adId, offer.getJson());
                } else {
                    view.postDelayed(this, 500);
                }
            }
        }
    }

    /**
     * The attach listener is registered only while no checker exists, so later binds reuse the
     * checker tied to the first view until dismiss() clears it. The container from createView() is
     * inflated detached, so the first check runs when it is attached to a window. Detaching
     * cancels the pending check.
     */
    private void checkImpressionOnAttach(final View view) {
        if (impressionChecker == null) {
            impressionChecker = new ImpressionChecker(view);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.d(TAG, "checkImpression onViewAttachedToWindow");
                    if (impressionChecker != null) {
                        impressionChecker.triggerCheck();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeCallbacks(impressionChecker);
                }
            });
        }
    }

    /**
     * Returns a sum of bit values, one per failed test, so 0 means visible: 1 screen off, 2 window
     * not visible, 4 view not visible, 8 the view or an ancestor below the root not visible, 16
     * narrower or shorter than 20 pixels, 32 under half its width or height on screen.
     */
    private static int getViewabilityFlags(View view) {
        int flag = 0;

        // Is the screen on
        PowerManager powerManager = (PowerManager) view.getContext().getSystemService(Context.POWER_SERVICE);
        boolean displayOn = powerManager.isScreenOn();
        if (!displayOn) {
            flag++;
        }

        if (view.getWindowVisibility() != View.VISIBLE) {
            flag += 2;
        }

        // Is this View or its parents hidden
        if (view.getVisibility() != View.VISIBLE) {
            flag += 4;
        }
        // Walk up the view hierarchy to see if any views are hidden
        View current = view;
        // The walk starts at the view itself, so a hidden view with a View parent adds both 4 and
        // 8; the topmost view, whose parent is not a View, is never checked.
        while (current.getParent() != null && current.getParent() instanceof View) {
            if (current.getVisibility() != View.VISIBLE) {
                flag += 8;
                break;
            }
            current = (View) current.getParent();
        }

        // If a view is empty or really small, dont mark it as visible
        if (view.getWidth() < 20 ||
                view.getHeight() < 20) {
            flag += 16;
        }

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        Point screenSize = new Point();
        WindowManager deviceWindow = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= 17) {
            deviceWindow.getDefaultDisplay().getRealSize(screenSize);
        } else {
            screenSize.set(deviceWindow.getDefaultDisplay().getWidth(), deviceWindow.getDefaultDisplay().getHeight());
        }
        Rect screenRect = new Rect(0, 0, screenSize.x, screenSize.y);
        Rect viewRect = new Rect(viewLocation[0], viewLocation[1], view.getWidth() + viewLocation[0], view.getHeight() + viewLocation[1]);
        // Rect.intersect clips viewRect in place, so the pair's second value is the on-screen
        // part. For example, a 400 by 300 view at y 1800 on a 1920-pixel-tall screen keeps 120
        // rows, less than half of 300, and adds 32.
        Pair<Boolean, Rect> screenRectIntersect = new Pair<>(viewRect.intersect(screenRect), viewRect);
        if (screenRectIntersect.first) {
            if (screenRectIntersect.second.width() < view.getWidth() / 2 || screenRectIntersect.second.height() < view.getHeight() / 2) {
                flag += 32;
            }
        } else {
            flag += 32;
        }

        return flag;
    }

    private MxNativeAd(Context context, NativeAdFactory factory, String adId, int defaultLayoutRes, JSONObject extras) {
        this.context = context;
        this.factory = factory;
        this.adId = adId;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.defaultLayoutRes = defaultLayoutRes;
        this.extras = extras;
        this.fallbackUrl = getDefaultUrl();
    }

    @Override
    public void dismiss(Reason reason) {
        impressed = false;
        impressionChecker = null;
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        this.callback = listener;
    }

    @Override
    public void load() {
        // With no network, the failure is reported with code 2 and no request starts. Otherwise
        // the old offer is dropped first, so isLoaded() stays false until the loader answers.
        if (!NetworkUtils.isNetworkConnected(context)) {
            onLoadFailed(2);
        } else {
            AppLogger.logWarning(TAG, "load : " + adId);
            offer = null;
            loading = true;
            AdLoader.getInstance(context).load(fallbackUrl, factory.getType(), adId, loadListener);
        }
    }

    /**
     * loading is cleared only after the result is handled, so isLoading() still returns true
     * inside a synchronous onAdLoaded.
     */
    private AdLoader.LoadListener loadListener = new AdLoader.LoadListener() {
        @Override
        public void onLoaded(String adId, Offer offer) {
            MxNativeAd.this.onOfferLoaded(offer);
            loading = false;
        }

        @Override
        public void onError(String adId, int error, String message) {
            MxNativeAd.this.onLoadFailed(error);
            loading = false;
        }
    };

    @Override
    public View createView(ViewGroup parent, boolean shouldShowToggle, int layout) {
        // Inflating with the parent but without attaching gives the container layout params of the
        // parent's type. Those params then take the content's width and height so both share one
        // size; with no parent, nothing is copied. If no offer is loaded, the views are returned
        // unfilled.
        LayoutInflater inflater = LayoutInflater.from(parent != null ? parent.getContext() : context);
        ViewGroup containerView = (ViewGroup) inflater.inflate(R.layout.native_ad_container, parent, false);
        View content = inflater.inflate(layout, containerView, false);
        ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
        ViewGroup.LayoutParams containerLayoutParams = containerView.getLayoutParams();
        if (parent != null && containerLayoutParams != null && contentLayoutParams != null) {
            // Ensure container and the loaded content remain of the same width and height.
            containerLayoutParams.width = contentLayoutParams.width;
            containerLayoutParams.height = contentLayoutParams.height;
        }

        containerView.addView(content);
        bindOffer(offer, containerView, shouldShowToggle);
        return containerView;
    }

    @Override
    public View createView(ViewGroup parent, boolean shouldShowToggle) {
        return createView(parent, shouldShowToggle, defaultLayoutRes);
    }

    /**
     * Every view is optional and looked up by id. Text views take the offer fields as they are.
     * Images load only when their URL is non-empty, and the cover and interstitial views must also
     * be ImageViews. Binding ends by setting the click listener on all found views and arming
     * impression tracking on the container.
     */
    private void bindOffer(Offer offer, View parent, boolean showIcon) {
        View coverImage, interstitialImage;
        ImageView icon;
        TextView descView;
        TextView titleView, button;
        if (offer == null) {
            return;
        }
        coverImage = parent.findViewById(ViewIds.native_ad_image);
        icon = parent.findViewById(ViewIds.native_ad_icon);
        titleView = parent.findViewById(ViewIds.native_ad_title);
        descView = parent.findViewById(ViewIds.native_ad_sub_title);
        button = parent.findViewById(ViewIds.native_ad_action_button);
        interstitialImage = parent.findViewById(ViewIds.native_ad_interstitial_image);

        if (icon != null && !TextUtils.isEmpty(offer.getIcon())) {
            Pair<Integer, Integer> size = getAdSize(icon);
            AdImageCache.getInstance(context)
                    .load(offer.getIcon(), size.first, size.second, new AdImageCache.ImageViewTarget(icon, offer.getIcon()));
        }
        if (titleView != null) {
            titleView.setText(offer.getTitle());
        }
        if (descView != null) {
            descView.setText(offer.getDescription());
        }
        if (button != null) {
            button.setText(offer.getAction());
        }
        if (coverImage != null && coverImage instanceof ImageView && !TextUtils.isEmpty(offer.getCover())) {
            ImageView holder = ((ImageView) coverImage);
            Pair<Integer, Integer> size = getImageSize(coverImage);
            AdImageCache.getInstance(context).load(offer.getCover(), size.first, size.second, new AdImageCache.ImageViewTarget(holder, offer.getCover()));
        }

        if (interstitialImage != null && interstitialImage instanceof ImageView && !TextUtils.isEmpty(offer.getInterstitialUrl())) {
            ImageView holder = ((ImageView) interstitialImage);
            Pair<Integer, Integer> size = getImageSize(interstitialImage);
            AdImageCache.getInstance(context).load(offer.getInterstitialUrl(), size.first, size.second, new AdImageCache.ImageViewTarget(holder, offer.getInterstitialUrl()));
        }

        setClickListeners(coverImage, icon, titleView, descView, button, interstitialImage);
        checkImpressionOnAttach(parent);
    }

    /**
     * Like getAdSize, except an unmeasured height falls back to the screen height rather than the
     * width, so an unmeasured cover is requested at full screen size.
     */
    private Pair<Integer, Integer> getImageSize(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0) {
            w = AdDeviceUtils.getScreenWidth(context);
        }
        if (h <= 0) {
            h = AdDeviceUtils.getScreenHeight(context);
        }
        return new Pair<>(w, h);
    }

    private void setClickListeners(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(clickListener);
                }
            }
        }
    }

    @Override
    public void setTimeout(int timeoutMillis) {
        // Offers tools have no timeouts
    }

    private void onOfferLoaded(Offer offer) {
        System.currentTimeMillis();
        this.offer = offer;
        if (callback != null) {
            callback.onAdLoaded(this, this);
        }
    }

    /**
     * Clears the offer at once but posts the callback to the main looper. The listener therefore
     * hears of a failure only after load() returns, even when a missing network made it fail
     * synchronously.
     */
    private void onLoadFailed(final int errorCode) {
        offer = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdFailedToLoad(MxNativeAd.this, MxNativeAd.this, errorCode);
                }
            }
        });
    }

    static void openStoreListing(Context context, String packageName) {
        openMarketStore(context, packageName);
    }

    /**
     * Builds a market URI that carries this app's package as the referrer. When the store app's
     * launch intent exists, it is reused so the view intent opens in that app. If no activity
     * resolves the intent, or any step throws, the web listing opens instead. An empty package
     * name does nothing.
     */
    private static void openMarketStore(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" + context.getPackageName());
            Intent i = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (i == null) {
                i = new Intent();
            }
            i.setData(uri);
            i.setAction(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
                return;
            }
            openPlayStoreWeb(context, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            openPlayStoreWeb(context, packageName);
        }
    }

    /**
     * Last fallback; a failure to start the browser intent is only printed.
     */
    private static void openPlayStoreWeb(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3D"
                            + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
