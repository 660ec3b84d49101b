/*
 * Shows one native ad inside a pager page. The placement is chosen from the "from_type" argument:
 * "playbackPublisher" for 21, "playbackList" for anything else. loadAd runs from onActivityCreated
 * and whenever the fragment is marked visible. It shows a loading state and adds the ad view once
 * one is available, and otherwise retries every 500 ms through a Handler. onDestroyView empties
 * the container, cancels the retries and, unless the activity is finishing, asks the placement to
 * load a new ad.
 */
package com.mx.welvilor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.view.ReloadLayout;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.panel.PanelNativePlacement;
import com.next.innovation.takatak.lite.R;

public class DetailAdFragment extends Fragment {

    private static final String TAG = DetailAdFragment.class.getSimpleName();

    private LinearLayout adContainer;
    private ReloadLayout reloadLayout;
    /**
     * Read in onCreate; it is -1 if the key is missing and stays 0 if there are no arguments.
     */
    private int fromType;

    private Runnable retryRunnable = () -> loadAd();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler();

    public DetailAdFragment() { }

    /**
     * Returns null when MxAdManager has no instance; each caller checks for that.
     */
    private PanelNativePlacement getAdProvider() {
        MxAdManager adManager = MxAdManager.getInstance();
        if (adManager != null) {
            if (fromType != 21) {
                return adManager.getSingleNative("playbackList");
            } else {
                return adManager.getSingleNative("playbackPublisher");
            }
        }
        return null;
    }

    private void loadAd() {
        if (!canLoadAd()) {
            return;
        }
        PanelNativePlacement adProvider = getAdProvider();
        // Nothing happens once the container has a child, so repeated visibility changes never add
        // a second ad view.
        if (adProvider != null && adContainer.getChildCount() <= 0) {
            if (reloadLayout.getVisibility() != View.VISIBLE) {
                reloadLayout.showLoading();
                reloadLayout.setVisibility(View.VISIBLE);
            }
            if (adProvider.isAdAvailable()) {
                // The null token removes every pending retry before the ad view is added.
                handler.removeCallbacksAndMessages(null);
                View adView = adProvider.firstLoaded().createView(adContainer, true, R.layout.detail_ad_view_auto_size);
                adContainer.addView(adView);
                reloadLayout.setVisibility(View.GONE);
            } else {
                // Retries repeat until an ad is available, the container fills, or canLoadAd turns
                // false, for example because the visibility hint is now false.
                handler.postDelayed(retryRunnable, 500);
            }
        }
    }

    private boolean canLoadAd() {
        // setUserVisibleHint can be called before the fragment is attached, so isAdded and the
        // activity are checked alongside the hint.
        return getUserVisibleHint() && isAdded() && getActivity() != null;
    }

    private void releaseAdView() {
        Logger.debug(TAG, "releaseAdView, activity isFinishing:" + (getActivity() != null && getActivity().isFinishing()));
        PanelNativePlacement adProvider = getAdProvider();
        if (adProvider != null) {
            // A new ad is requested only while the activity is still running, so the next page has
            // one ready.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Logger.debug(TAG, "load new ad");
                adProvider.loadAdWithOptions(true);
            }
        }
        adContainer.removeAllViews();
        handler.removeCallbacksAndMessages(null);
    }

    public static DetailAdFragment newInstance(int adFromType) {
        DetailAdFragment fragment = new DetailAdFragment();
        Bundle args = new Bundle();
        args.putInt("from_type", adFromType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_ad, container, false);
        adContainer = root.findViewById(R.id.ad_container);
        reloadLayout = root.findViewById(R.id.reload_layout);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // -1 is the fallback when the "from_type" key is missing.
            fromType = args.getInt("from_type", -1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager adapters that use visibility hints, such as CachedFragmentPagerAdapter with a
        // behavior other than 1, call this with true when the page becomes primary.
        if (isVisibleToUser) {
            loadAd();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdView();
    }
}
