/*
 * A detail-page fragment that hosts one ad carried by a FeedItemExtra and forwards player
 * callbacks to the ad's view listener. onCreate takes the renderer from the item, raises the
 * item's type counter and gathers FriendlyObstruction lists from ancestor AdContainer fragments.
 * onCreateView resets adState and hands the view to the renderer; binding happens once the view
 * exists and the fragment is visible. Visibility changes and onDestroy release a bound renderer.
 * Player events reach adListener until onEnded clears it.
 */
package com.mx.welvilor.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.mx.welvilor.feed.model.FeedItemExtra;
import com.mx.welvilor.fragment.DetailFragment;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.player.BasePlayer;
import com.mx.welvilor.player.PlayerListeners;
import com.mx.welvilor.player.VideoPlayer;
import com.torvitec.monetize.inappad.AdViewProvider;
import com.torvitec.monetize.mxads.util.VideoPlayer.VideoPlayerListener;
import com.torvitec.monetize.v2.placement.AdContainer;
import com.torvitec.monetize.v2.placement.FriendlyObstruction;
import com.torvitec.monetize.v2.placement.ViewAdRenderer;
import com.next.innovation.takatak.lite.R;

import java.util.ArrayList;
import java.util.List;

public class AdFragment extends DetailFragment implements AdTag, AdContainer {
    /**
     * Set only when the "data" argument is a FeedItemExtra; otherwise it stays null, adView and
     * adListener stay null too, and every ad call below becomes a no-op.
     */
    protected FeedItemExtra adItem;
    protected ViewAdRenderer adView;
    protected FrameLayout adButtonContainer;
    /**
     * Created in onCreate, returned by getAds() to descendant fragments, and set to null in
     * onDestroy.
     */
    protected List<FriendlyObstruction> childListeners;
    private VideoPlayerListener adListener;
    /**
     * 0 after onCreateView, 1 once bindView has run, 2 after release; showAd refuses only state 1,
     * so a released renderer can be bound again.
     */
    private int adState;

    /**
     * Releases the renderer and moves adState to 2, which lets a later visible hint bind it again.
     */
    private void checkNetwork() {
        if (adView != null) {
            adView.release();
            adState = 2;
        }
    }

    private boolean copyDetailId() {
        return isAdded() && getUserVisibleHint() && getActivity() != null;
    }

    /**
     * onCreate reads the item back from the "data" key; the other keys are not read in this class.
     */
    public static DetailFragment newInstance(FeedItem item, int position, int fromType, String beginId,
                                             String prevId, FromStack fromStack) {
        AdFragment frag = new AdFragment();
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

    @Override
    protected void bindDesc() {
    }

    /**
     * Follows getParentFragment() repeatedly, adding obstructions from each AdContainer found; recursion stops at
     * null. childListeners must already exist.
     */
    private void collectListeners(Fragment fragment) {
        // Starts from this fragment but looks at its parent first, so this fragment's own list is
        // never added to itself. For example, with A (an AdContainer) above B above this fragment,
        // B adds nothing, A's list is added, and the walk ends after A's null parent.
        if (fragment == null) return;
        Fragment parent = fragment.getParentFragment();
        if (parent instanceof AdContainer) {
            List<FriendlyObstruction> children = ((AdContainer) parent).getAds();
            if (children != null && !children.isEmpty()) childListeners.addAll(children);
        }
        collectListeners(parent);
    }

    private void showAd(View v) {
        if (adView != null && adState != 1) {
            adState = 1;
            adView.bindView(v, this);
        }
    }

    private void bindAdView(View v) {
        if (adView == null) return;
        adView.onViewCreated(v);
    }

    @Override
    protected boolean canReuseView() {
        return false;
    }

    @Override
    protected void bindData() {
        super.bindData();
        descView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean shouldResumePlayback() {
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getArguments() == null) return;

        FeedItem adItem = getArguments().getParcelable("data");

        // The local variable shadows the field; any FeedItem that is not a FeedItemExtra leaves
        // the field null.
        if (adItem instanceof FeedItemExtra) this.adItem = (FeedItemExtra) adItem;

        if (this.adItem != null) {
            adView = this.adItem.getAd();
            // Type rises by one on every onCreate with this item; SkipAdFragment reads it to skip
            // the mask once it is above 1.
            this.adItem.setType(this.adItem.getType() + 1);
            if (adView instanceof AdViewProvider)
                adListener = ((AdViewProvider) adView).getViewListener();
        }

        // Must exist before collectListeners adds into it; when there are no arguments, onCreate
        // returns early, this line is never reached, and getAds() returns null.
        childListeners = new ArrayList<>();
        collectListeners(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible binds unless the renderer is already bound; becoming hidden while bound
        // releases it.
        if (adState != 1 && isVisibleToUser) {
            showAd(getView());
        } else if (adState == 1 && !isVisibleToUser) {
            checkNetwork();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release runs only from state 1; a renderer that was never bound or was already released
        // is left alone.
        if (adState == 1) checkNetwork();
        adListener = null;
        // Descendants calling getAds() after this point receive null.
        childListeners = null;
    }

    @Override
    public List<FriendlyObstruction> getAds() {
        return childListeners;
    }

    @Override
    public void onPaused(BasePlayer player) {
        super.onPaused(player);
        if (adListener != null) adListener.onPaused();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Stays null if the view is null or has no such id.
        if (view != null)
            adButtonContainer = view.findViewById(R.id.id_mxad_native_btn_container);
        // Reset on every new view, so a recreated view can be bound even if the previous one ended
        // in state 1.
        adState = 0;
        bindAdView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Binds at once only when copyDetailId() holds; otherwise binding waits for setUserVisibleHint(true).
        if (copyDetailId()) showAd(view);
    }

    @Override
    public void onPlayed(BasePlayer player, long from, long to) {
        super.onPlayed(player, from, to);
        if (adListener != null) adListener.onStarted();
    }

    @Override
    public void onError(BasePlayer player, Throwable error) {
        super.onError(player, error);
        if (adListener != null) adListener.onPlaybackError(error);
    }

    @Override
    public void onBufferingChanged(BasePlayer player, boolean buffering) {
        super.onBufferingChanged(player, buffering);
        if (adListener != null) adListener.onBufferingChanged(buffering);
    }

    @Override
    public void onEnded(BasePlayer player) {
        super.onEnded(player);

        if (adListener != null) {
            adListener.onCompleted();
            // Clearing the listener here means later pause, progress, error and size callbacks are
            // no longer forwarded to it.
            adListener = null;
        }
    }

    @Override
    public void onVideoSizeChanged(BasePlayer player,
                                   int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Dispatches through PlayerListeners rather than through super before the size is passed
        // to the ad listener.
        PlayerListeners.dispatchVideoSizeChanged(this, player,
                width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        if (adListener != null) adListener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onProgressUpdated(BasePlayer player, long duration, long position, long bufferedPosition) {
        super.onProgressUpdated(player, duration, position, bufferedPosition);
        if (adListener != null) {
            // Stays at -1 when the player is not a VideoPlayer or has no ExoPlayer, so the
            // listener gets -1 instead of a real volume.
            float volume = -1;
            if (player instanceof VideoPlayer) {
                VideoPlayer vp = (VideoPlayer) player;
                if (vp.getExoPlayer() != null) {
                    volume = vp.getExoPlayer().getVolume();
                }
            }
            adListener.onProgress(duration, position, volume);
        }
    }
}
