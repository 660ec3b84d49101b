/*
 * An AdFragment variant that adds a skip countdown and hides and restores the surrounding page
 * content. onCreate reads the skip and required-watch times from the renderer's view model. For
 * ads needing at least 3000 ms, bindData hides the page content, shows the top bar and sends
 * onAdDismissed up the parent chain; shorter ads call AdConfig.instance.onAdFinished at once.
 * Progress updates run the countdown, enable the skip tap, and call finishAd once the required
 * time is watched. skipAttempts, raised by hideBlackMask and finishAd, guards all of these steps.
 */
package com.mx.welvilor.ad;

import android.os.Bundle;
import android.os.Handler;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mx.welvilor.fragment.DetailFragment;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.player.BasePlayer;
import com.next.innovation.takatak.lite.R;

import java.util.Arrays;
import java.util.List;

public class SkipAdFragment extends AdFragment {
    private int skipAttempts = 0;
    /**
     * Both times are converted from seconds in onCreate and stay 0 when adView is null, which
     * makes isAdLongEnough false.
     */
    private long skipAfterMs = 0L;
    private long requiredWatchMs = 0L;
    private View rootView, topView;
    private ImageView appIconView;
    private TextView skipView;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();
    // Views left untouched when the surrounding content is hidden or restored
    private List<Integer> excludedViewIds = Arrays.asList(
            R.id.detail_player,
            R.id.ad_top_view,
            R.id.v_black_mask,
            R.id.tv_publisher_verified,
            R.id.detail_desc,
            R.id.id_mxad_native_btn_container,
            R.id.id_mxad_native_ad_tag
    );

    /**
     * For example, 5 required seconds give 5000 ms and the ad counts as long; 2 seconds give 2000
     * ms, so bindData finishes at once and onProgressUpdated returns early.
     */
    private boolean isAdLongEnough() {
        return requiredWatchMs >= 3000L;
    }

    /**
     * Sends onAdReady upward, schedules onAdFinished after 1100 ms and restores hidden content
     * with an 800 ms animation; the guard stops it once skipAttempts is above 1.
     */
    private void finishAd() {
        if (skipAttempts > 1) return;
        skipAttempts++;
        doSetPlayWhenReady(false);
        handler.postDelayed(AdConfig.instance::onAdFinished, 1100L);
        Transition transition = new AutoTransition();
        transition.setDuration(800L);

        // Targets must be added before beginDelayedTransition and before visibilities change; only
        // views whose saved state was VISIBLE are animated.
        addVisibleTargets(rootView, transition);
        TransitionManager.beginDelayedTransition((ViewGroup) getView(), transition);
        setViewVisibility(rootView, true);
        topView.setVisibility(View.GONE);
        // Removing the tap handler keeps a second skip tap from calling hideReloadLayout again.
        skipView.setOnClickListener(null);

        bindPublisher();
        bindPrivacy();
    }

    public static DetailFragment newInstance(FeedItem item, int position, int fromType, String beginId,
                                             String prevId, FromStack fromStack) {
        SkipAdFragment frag = new SkipAdFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", item);
        args.putInt("position", position);
        args.putInt("from_type", fromType);
        args.putString("begin_id", beginId);
        args.putString("previous_id", prevId);
        FromStack.putToBundle(args, fromStack);
        frag.setArguments(args);
        return frag;
    }

    private void hideBlackMask() {
        // Skipped once the item's type is above 1, which AdFragment raises on each onCreate, so a
        // revisited ad does not show the mask again.
        if (skipAttempts > 0 || adItem.getType() > 1) return;
        // Moving skipAttempts to 1 makes a later bindData return early and lets onProgressUpdated
        // run the countdown.
        skipAttempts++;
        doSetPlayWhenReady(true);
        setViewVisibility(rootView, false);
        hideLargePlay();
    }

    private void hideReloadLayout() {
        // Finishes only when getParentFragment() is an AdShowListener; otherwise a skip tap or player error does
        // nothing.
        Fragment target = getParentFragment();
        if (target instanceof AdShowListener) {
            ((AdShowListener) target).onAdShown();
            finishAd();
        }
    }

    /**
     * Shows the top bar, the icon and the countdown text; the skip tap stays disabled until
     * onProgressUpdated sees skipAfterMs passed.
     */
    private void hideLargePlay() {
        topView.setVisibility(View.VISIBLE);
        appIconView.setVisibility(View.VISIBLE);
        appIconView.setImageResource(R.drawable.ic_ad_app_logo);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(null);
    }

    private void doSetPlayWhenReady(boolean playWhenReady) {
        Fragment fragment = getParentFragment();
        // true sends onAdDismissed along the getParentFragment() chain, false sends onAdReady.
        if (playWhenReady) {
            notifyShown(fragment);
        } else {
            notifyAdReady(fragment);
        }
    }

    @Override
    protected void bindData() {
        // After the first hide or finish, a repeated bind does not hide content or signal
        // onAdFinished again.
        if (skipAttempts > 0) return;
        super.bindData();

        if (isAdLongEnough()) {
            hideBlackMask();
        } else {
            AdConfig.instance.onAdFinished();
        }
    }

    /**
     * Walks up from the given fragment through getParentFragment, calling onAdReady on each
     * AdEventListener found, and stops at null.
     */
    public void notifyAdReady(Fragment fragment) {
        if (fragment == null) return;
        if (fragment instanceof AdEventListener) ((AdEventListener) fragment).onAdReady();
        notifyAdReady(fragment.getParentFragment());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (adView != null) {
            // For example, a view model reporting 5 skip seconds gives skipAfterMs 5000.
            skipAfterMs = adView.createViewModel().getSkipAfterSeconds() * 1000L;
            requiredWatchMs = adView.createViewModel().getRequiredWatchSeconds() * 1000L;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Same upward walk as notifyAdReady, but calls onAdDismissed on each AdEventListener.
     */
    public void notifyShown(Fragment fragment) {
        if (fragment == null) return;
        if (fragment instanceof AdEventListener) ((AdEventListener) fragment).onAdDismissed();
        notifyShown(fragment.getParentFragment());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // rootView is the tree hidden and restored by setViewVisibility; onDestroyView() clears it.
        rootView = view;
        topView = rootView.findViewById(R.id.ad_top_view);
        appIconView = view.findViewById(R.id.iv_app_icon);
        skipView = view.findViewById(R.id.tvSkip);
    }

    @Override
    public void onProgressUpdated(BasePlayer player, long duration, long position, long bufferedPosition) {
        super.onProgressUpdated(player, duration, position, bufferedPosition);

        // Returns for short ads and once the ad has finished.
        if (!isAdLongEnough() || skipAttempts > 1) return;
        // The required-watch check comes first, so it wins once both times have passed. With skip
        // 5000 ms and required 15000 ms: position 3200 shows "1", because 1800 / 1000 truncates;
        // position 6000 shows the skip label and enables the tap; position 15000 calls finishAd.
        if (requiredWatchMs <= position) {
            finishAd();
        } else if (skipAfterMs <= position) {
            skipView.setText(R.string.skip_ad);
            // A new listener is set on every progress update inside this window.
            skipView.setOnClickListener(v -> hideReloadLayout());
        } else {
            int timeLeftSec = (int) ((skipAfterMs - position) / 1000);
            skipView.setText(String.valueOf(timeLeftSec));
        }
    }

    /**
     * Picks out the views that setViewVisibility hid while they were visible, so only those fade
     * back in.
     */
    private void addVisibleTargets(View view, Transition transition) {
        visitChildren(view, v -> {
            Object tag = v.getTag(R.id.id_view_visibility_state);
            if (tag instanceof Integer && (int) tag == View.VISIBLE) {
                transition.addTarget(v);
            }
        });
    }

    /**
     * Hiding saves each view's visibility in a tag before setting GONE; restoring reads that tag
     * back and skips views that have no tag or already match.
     */
    private void setViewVisibility(View view, boolean visible) {
        if (visible) {
            visitChildren(view, v -> {
                Object tag = v.getTag(R.id.id_view_visibility_state);
                if (tag instanceof Integer) {
                    int visibility = (int) tag;
                    if (visibility == v.getVisibility()) return;
                    v.setVisibility(visibility);
                }
            });
        } else {
            visitChildren(view, v -> {
                v.setTag(R.id.id_view_visibility_state, v.getVisibility());
                v.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Depth-first walk over descendants; because the excluded check comes before the recursion, an
     * excluded view's whole subtree is skipped. A root that is not a ViewGroup visits nothing.
     */
    private void visitChildren(View view, ViewVisitor visitor) {
        if (!(view instanceof ViewGroup)) return;
        int size = ((ViewGroup) view).getChildCount();
        for (int i = 0; i < size; i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (excludedViewIds.contains(child.getId())) continue;
            visitor.visit(child);
            if (child instanceof ViewGroup) visitChildren(child, visitor);
        }
    }

    @Override
    public void onError(BasePlayer player, Throwable error) {
        super.onError(player, error);

        // A player error goes through the same path as a skip tap, so it finishes the ad only
        // under an AdShowListener parent.
        hideReloadLayout();
    }
}
