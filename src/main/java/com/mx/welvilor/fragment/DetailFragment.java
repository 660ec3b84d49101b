/*
 * Shows one feed video inside a paged detail screen: it plays the video, draws the publisher,
 * like, comment, share, music, redirect, call-to-action and privacy overlays, and reports views,
 * likes, shares, play time and buffering. The FeedItem and its context come from the arguments
 * written by newInstance. The lifecycle wires the parts in order: onCreateView registers on
 * EventBus, onViewCreated looks up the views, onActivityCreated reads the arguments, binds them
 * and builds the player, and onDestroyView unregisters, releases the player and drops the item.
 * Visibility changes from setUserVisibleHint and onResume decide, through syncPlayback, whether
 * the player runs. Local count changes are broadcast as FeedItemDetailEvent, and copies of the
 * same item on other pages take them in through onFeedItemDetailEvent.
 */
package com.mx.welvilor.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.PrecomputedText;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mx.welvilor.App;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.GlideApp;
import com.mx.welvilor.LoginHelper;
import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.AppStateManager;
import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.ViewCountManager;
import com.mx.welvilor.action.ActionSheetFragment;
import com.mx.welvilor.action.DetailActionListener;
import com.mx.welvilor.action.FeedOwnerActionProvider;
import com.mx.welvilor.activity.DetailParentFragment;
import com.mx.welvilor.activity.DetailActivity;
import com.mx.welvilor.activity.HashtagActivity;
import com.mx.welvilor.activity.MusicActivity;
import com.mx.welvilor.activity.PublisherActivity;
import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.TypedEventReceiver;
import com.mx.welvilor.detail.DetailParams;
import com.mx.welvilor.dialog.SaveDialogFragment;
import com.mx.welvilor.event.FeedItemEvent;
import com.mx.welvilor.event.FeedItemDetailEvent;
import com.mx.welvilor.event.FeedItemUpdateEvent;
import com.mx.welvilor.event.PublisherEvent2;
import com.mx.welvilor.fcm.AnalyticsTracker;
import com.mx.welvilor.fromstack.From;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.CtaInfo;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.H5Game;
import com.mx.welvilor.module.PlayInfo;
import com.mx.welvilor.module.PosterInfo;
import com.mx.welvilor.module.PublisherBean;
import com.mx.welvilor.module.RedirectBean;
import com.mx.welvilor.module.UpdateCountBean;
import com.mx.welvilor.module.UploadSpecificBean;
import com.mx.welvilor.navigation.DetailNavigator;
import com.mx.welvilor.network.NetworkStateWatcher;
import com.mx.welvilor.player.BasePlayer;
import com.mx.welvilor.player.PlayerManager;
import com.mx.welvilor.player.VideoPlayer;
import com.mx.welvilor.preload.ActionReporter;
import com.mx.welvilor.preload.VideoCacheManager;
import com.mx.welvilor.rating.RatingManager;
import com.mx.welvilor.callback.IndexCallback;
import com.mx.welvilor.listener.GestureTouchListener;
import com.mx.welvilor.listener.LoginCallbackAdapter;
import com.mx.welvilor.listener.ThrottledClickListener;
import com.mx.welvilor.listener.ValueCallback;
import com.mx.welvilor.listener.ViewHolderBinder;
import com.mx.welvilor.tracking.AppsFlyerTracker;
import com.mx.welvilor.utils.ActivityUtils;
import com.mx.welvilor.utils.DecorateBadgeUtil;
import com.mx.welvilor.utils.BeanClickRouter;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.mx.welvilor.utils.ClipboardUtils;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.ConnectivityUtils;
import com.mx.welvilor.utils.CountFormatter;
import com.mx.welvilor.utils.FeedMediaUtils;
import com.mx.welvilor.utils.FragmentUtils;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.dialog.ReportDialog;
import kotlin.Unit;
import com.mx.welvilor.utils.PageNameResolver;
import com.mx.welvilor.utils.RelativeTimeUtils;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.mx.welvilor.utils.ThreadPools;
import com.mx.welvilor.utils.ToastUtils;
import com.mx.welvilor.utils.UserUtils;
import com.mx.welvilor.utils.ViewAnimUtils;
import com.mx.welvilor.view.AspectRatioTextureView;
import com.mx.welvilor.view.ClickableColorSpan;
import com.mx.welvilor.view.DiscView;
import com.mx.welvilor.view.DoubleLikeView;
import com.mx.welvilor.view.MarqueeView;
import com.mx.welvilor.view.MusicNoteView;
import com.mx.welvilor.view.ReloadLayout;
import com.mx.welvilor.view.richtext.RichTextView;
import com.torvitec.h5.game.GameActivity;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;
import com.next.innovation.takatak.lite.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance acts as the player's listener, its output and its priority provider, so every
 * playback callback below lands on the fragment that owns the video. As ViewHolderBinder it also
 * receives taps on the clickable spans in the description.
 */
public class DetailFragment extends FromStackFragment implements View.OnClickListener, ReloadLayout.ReloadCallback,
        BasePlayer.Listener, BasePlayer.Output, VideoPlayer.PriorityProvider, ViewHolderBinder<UploadSpecificBean> {

    private static final String TAG = DetailFragment.class.getSimpleName();

    private ImageView redirectIcon;
    private TextView redirectName;
    private TextView privacyText;
    private ImageView reportButton;
    private VideoPlayer videoPlayer;
    private ReloadLayout reloadLayout;
    private AspectRatioTextureView playerView;
    private FeedItem feedItem;
    /**
     * Index of this item in the hosting list; -1 until readArguments runs. It is sent as the count
     * field of FeedItemDetailEvent, and a value of 0 resets the cache manager's play position once
     * the first frame is drawn.
     */
    private int position = -1;
    /**
     * Code of the page that opened this item. Behaviour is chosen by comparing it with literal
     * codes (0, 1, 5, 6, 21, 23), and it is sent as the position field of FeedItemDetailEvent so
     * receivers can tell which page sent the event.
     */
    private int fromType;

    /**
     * beginId and previousId are only forwarded to logDetailPageItemViewed. beginId falls back to
     * the item id when the argument holds no value.
     */
    private String beginId;
    private String previousId;

    private View blackMask;

    /**
     * Set in onViewCreated and cleared in onDestroyView. initPlayer returns early while it is
     * false, because the player needs playerView.
     */
    private boolean viewCreated;

    /**
     * A single tap toggles play and pause only after this is true, so a tap before the first frame
     * does nothing.
     */
    private boolean renderedFirstFrame = false;

    /**
     * Makes the "played" action go out at most once per fragment instance. Nothing in this class
     * sets it back to false.
     */
    private boolean hasReportedPlay;

    private RoundedImageView ownerAvatarView;
    private ImageView likeButton;
    private ImageView commentButton;
    private TextView shareCountView;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView badgeView;
    private ImageView avatarDecorationView;
    protected RichTextView descView;
    private TextView idView;
    private View slideUpGuide;
    private ImageView largePlayIcon;
    private ObjectAnimator guideAnimator;
    private ImageView followButton;
    private TextView publisherNameView;
    private ImageView shareButton;
    private RelativeLayout likeArea;
    private DiscView discView;
    private MarqueeView marqueeView;
    private ImageView musicIconView;
    private MusicNoteView musicNoteView;

    private TextView ctaButton;

    private LinearLayout redirectLayout;

    /**
     * Result of a follow request. A result of 2 shows the request-sent toast and leaves the button
     * as it is. Any other result marks the publisher as followed with the success animation.
     */
    private AppStateManager.FollowListener followListener = (o, result) -> {
        if (result.isFollow == 2) {
            Toast.makeText(BaseApp.getAppContext(), R.string.follow_request_has_been_sent, Toast.LENGTH_SHORT).show();
        } else {
            updateFollowState(true, true);
        }
    };

    /**
     * The comment dialog reports signed deltas, so deleting comments can push the sum below zero.
     * The total is clamped to 0: for example 1 plus -3 gives -2, which becomes 0. The new count is
     * then broadcast to other pages showing the same item.
     */
    private ValueCallback<Long> commentListener = new ValueCallback<Long>() {
        @Override
        public void onResult(Long count) {
            if (feedItem != null) {
                feedItem.commentCount += count;
                if(feedItem.commentCount < 0){
                    feedItem.commentCount = 0;
                }
                updateCommentCount();
                FeedItemDetailEvent.Builder builder = FeedItemDetailEvent.builder();
                builder.setFeedItem(feedItem);
                builder.setSource("comment");
                // fromType goes in the position slot and the list index in the count slot.
                // onFeedItemDetailEvent on the receiving side compares event.position with its own
                // fromType.
                builder.setPosition(fromType);
                builder.setCount(position);
                builder.build().onEvent();
            }
        }
    };

    /**
     * Callback handed to the action sheet. A change counts as a share and is broadcast. A removal
     * counts as a download ("down") and is not broadcast. The callback's own position argument is
     * ignored in favour of this fragment's position.
     */
    private IndexCallback shareListener = new IndexCallback() {
        @Override
        public void onItemChanged(int position) {
            reportAction("share", 1);

            FeedItemDetailEvent.Builder builder = FeedItemDetailEvent.builder();
            builder.setFeedItem(feedItem);
            builder.setSource("share");
            builder.setPosition(fromType);
            builder.setCount(DetailFragment.this.position);
            builder.build().onEvent();
        }

        @Override
        public void onItemRemoved(int position) {
            reportAction("down", 1);
        }
    };
    /**
     * Timestamps from SystemClock.elapsedRealtime, where 0 means not set. playStartTime and
     * pauseTime are managed only by calcPlayTime, and bufferStartTime by the two buffering
     * trackers.
     */
    private long playStartTime;
    private long bufferStartTime;
    private long pauseTime;
    /**
     * Captured in onAttach and used for the clipboard, the like animation and the connectivity
     * check.
     */
    private Context context;

    /**
     * Hides the row when there is no redirect or its name is empty. Otherwise it loads the "label"
     * poster as a circle into the icon, or hides the icon when the poster URL is empty. Glide is
     * only called while the activity is alive.
     */
    private void bindRedirect() {
        RedirectBean redirectBean = feedItem.redirect;
        if (redirectBean == null) {
            redirectLayout.setVisibility(View.GONE);
            return;
        }

        PosterInfo posterInfo = FeedMediaUtils.findPosterByType(redirectBean.posterList, "label", false);

        if (TextUtils.isEmpty(feedItem.redirect.name)) {
            redirectLayout.setVisibility(View.GONE);
        } else {
            redirectLayout.setVisibility(View.VISIBLE);
            //redirect
            if (!TextUtils.isEmpty(posterInfo.url)) {
                if (ActivityUtils.isContextAlive(getActivity())) {
                    GlideApp.with(getActivity()).load(posterInfo.url).circleCrop().into(redirectIcon);
                }
            } else {
                redirectIcon.setVisibility(View.GONE);
            }
            redirectName.setText(feedItem.redirect.name);
        }

    }

    /**
     * Uses the item id, a page name derived from fromType, and "playback". Once onDestroyView has
     * cleared feedItem, it falls back to the parent implementation.
     */
    @Override
    public From getFrom() {
        if (feedItem != null) {
            return From.create(feedItem.id, PageNameResolver.toPageName(fromType), "playback");
        }
        return super.getFrom();
    }

    /**
     * Called when the parent selects this page. It goes straight to the parent's
     * setUserVisibleHint, so the override's re-init and view-counting branches are skipped. It
     * then counts one view itself and starts playback whether or not the fragment is resumed.
     */
    public void forcePlayBackWhenSelected() {
        if (videoPlayer == null) {
            log("forcePlayBackWhenSelected: null player manager");
            return;
        }
        super.setUserVisibleHint(true);
        reportAction("view", 1);
        boolean played = doSetPlayWhenReady(true);
        log("force play back:\t" + feedItem + "\t" + played);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        log("onCreate");
    }

    /**
     * The first frame ends the loading state, so the mask and large play icon go away. If the page
     * is no longer visible and resumed by then, any pending seek is cancelled instead of playback
     * being resumed.
     */
    @Override
    public void onRenderedFirstFrame(BasePlayer player) {
        log("onRenderedFirstFrame:" + player);
        renderedFirstFrame = true;
        hideBlackMask();
        hideLargePlay();

        if (isVisibleResumed()) {
            syncPlayback(true);
        } else {
            videoPlayer.cancelPendingSeek();
        }

        // Only the first item in the list resets the cache manager's play position.
        if (position == 0) {
            VideoCacheManager.getInstance(BaseApp.getAppContext()).setPlayPosition(0);
        }
    }

    /**
     * The visible page reports priority 1 and off-screen pages report 0. The player reads this
     * through the PriorityProvider set in initPlayer.
     */
    @Override
    public int getPriority() {
        return getUserVisibleHint() ? 1 : 0;
    }

    /**
     * Retry from the reload layout. It throws away the current player, builds a new one for the
     * same item, and starts it only if the page is visible and resumed.
     */
    @Override
    public void onReload() {
        showReloading(false);
        releasePlayer();
        initPlayer();
        syncPlayback(isVisibleResumed());
    }

    /**
     * A "_re_init_" argument means this instance is being reused for a new item. The flag is
     * removed first so it is handled only once. The arguments are then re-read, the views rebound
     * and the player switched to the new play info, and the usual visible and hidden handling is
     * skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        log("setUserVisibleHint:" + isVisibleToUser);

        Bundle args = getArguments();
        if (args != null) {
            boolean reInit = args.getBoolean("_re_init_", false);
            log("setUserVisibleHint re-init:" + reInit);
            if (reInit) {
                args.remove("_re_init_");
                readArguments();
                bindData();

                if (videoPlayer != null && feedItem != null) {
                    videoPlayer.switchPlayInfo(feedItem.getAppropriatePlayInfo());
                    syncPlayback(isVisibleResumed());
                }
                return;
            }
        }

        if (isVisibleToUser) {
            if (videoPlayer != null) {
                // syncPlayback returns true only when it actually moved the player from paused to
                // playing, so a page that was already playing is not counted twice.
                if (syncPlayback(isVisibleResumed())) {
                    //play again, count
                    reportAction("view", 1);
                }
            } else {
                reportAction("view", 1);
                initPlayer();
            }

            // Posted on every change to visible, carrying this page's index.
            new SearchResultBaseFragment.VideoPlayedEvent(position).onEvent();
        } else {
            //report
            reportTrackEnd();
            resetPlayerPosition();
            if (likeArea != null) {
                likeArea.removeAllViews();
            }

            if (musicNoteView != null) {
                musicNoteView.stop();
            }
        }
    }

    /**
     * Passes the desired state to doSetPlayWhenReady. Returns false when there is no player or
     * nothing changed.
     */
    public boolean syncPlayback(boolean isFragmentVisibleResumed) {

        if (videoPlayer != null) {
            return doSetPlayWhenReady(isFragmentVisibleResumed);
        }

        return false;
    }

    /**
     * The order matters. bindData dereferences feedItem, so readArguments must come first, and
     * initPlayer reads feedItem and needs viewCreated, so it comes last.
     */
    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        log("onActivityCreated");

        //prepare arguments
        readArguments();
        bindData();

        initPlayer();
    }

    /**
     * Only logs. The video view is attached in initPlayer through setVideoView.
     */
    @Override
    public void onOutputReady(BasePlayer player) {
        log("onAttachToContext:" + player);
    }

    /**
     * The bundle keys here must match those read in readArguments and setUserVisibleHint. The
     * FromStack is stored in the same bundle.
     */
    public static DetailFragment newInstance(FeedItem feedItem, int position, int fromType, String beginId, String previousId, FromStack fromStack) {

        DetailFragment f = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", feedItem);
        bundle.putInt("position", position);
        bundle.putInt("from_type", fromType);

        bundle.putString("begin_id", beginId);
        bundle.putString("previous_id", previousId);

        FromStack.putToBundle(bundle, fromStack);
        f.setArguments(bundle);
        return f;
    }

    private void log(String s) {
        Logger.debug(TAG, toString() + "\t" + s);
    }

    /**
     * A pause closes the current play-time record. reportTrackStart opens a new one on the next
     * onPlayed.
     */
    @Override
    public void onPaused(BasePlayer player) {
        reportTrackEnd();

        log("onPaused:" + player);
    }

    /**
     * initPlayer always calls play(), so pages that are not on screen can start too. The
     * syncPlayback(false) branch pauses them again. Only a page that is visible, resumed and
     * actually playing starts timing and the music animations.
     */
    @Override
    public void onPlayed(BasePlayer player, long duration, long position) {
        log("onPlaying:" + player);
        if (isVisibleResumed()) {
            if (videoPlayer.isPlaying()) {
                reportTrackStart();
                marqueeView.startScroll();
                discView.play();
                musicNoteView.start();
            }
            syncPlayback(true);
        } else {
            syncPlayback(false);
        }
        hideLargePlay();
    }

    /**
     * Closes both the play and the buffering records before logging the failure. The position
     * falls back to 0 when no player is given, and the message to null when no throwable is given.
     */
    @Override
    public void onError(BasePlayer player, Throwable e) {
        reportTrackEnd();
        trackBufferingEnd();
        WelvilorAnalyticsLogger.logPlayFailed(feedItem, player == null ? 0L : player.getCurrentPosition(),
                e == null ? null : e.getMessage());
        log("onError:" + player);
    }

    /**
     * Buffering start shows the reload layout through showReloading(false) and starts the
     * buffering timer. Buffering end logs the wait and hides both overlays.
     */
    @Override
    public void onBufferingChanged(BasePlayer player, boolean buffering) {
        log("onBuffering:" + player);
        if (buffering) {
            trackBufferingStart();
            showReloading(false);
        } else {
            trackBufferingEnd();
            hideReloadLayout();
            hideBlackMask();
        }
    }

    /**
     * Playback end closes the play-time record.
     */
    @Override
    public void onEnded(BasePlayer player) {
        reportTrackEnd();
        log("onEnded:" + player);
    }

    /**
     * The first callback with a position past 0 sends "played" exactly once; hasReportedPlay
     * blocks the rest.
     */
    @Override
    public void onProgressUpdated(BasePlayer player, long duration, long position, long bufferedPosition) {
        log("onProgressUpdated, duration:" + duration + ", position:" + position);
        if (position > 0 && !hasReportedPlay) {
            hasReportedPlay = true;
            reportAction("played", 1);
        }
    }

    /**
     * Copies counts and like state from another page's copy of the same item. Events whose
     * position equals this fragment's fromType are skipped, so pages of the same kind, including
     * this one, do not feed their own updates back. fromType 21 ignores all of them. For example,
     * a page with fromType 3 accepts an event with position 1 for the same type and id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedItemDetailEvent(FeedItemDetailEvent event) {
        FeedItem feedItem = event.feedItem;
        if ((fromType != event.position) && fromType != 21 &&
                (feedItem != null &&
                        TextUtils.equals(this.feedItem.type, feedItem.type)) &&
                TextUtils.equals(this.feedItem.id, feedItem.id)) {
            this.feedItem.viewCount = feedItem.viewCount;
            this.feedItem.liked = feedItem.liked;
            this.feedItem.likeCount = feedItem.likeCount;
            this.feedItem.commentCount = feedItem.commentCount;
            this.feedItem.wShareCount = feedItem.wShareCount;
            this.feedItem.downloadCount = feedItem.downloadCount;
            updateLikeState(feedItem.liked);
            updateShareButton();
        }
    }


    /**
     * Event object that shows or hides the slide-up guide. It is handed to EventBusRegistry, and
     * each DetailFragment subscribed through onSlideGuideEvent runs execute on itself.
     */
    public static class SlideGuideAction implements TypedEventReceiver<DetailFragment> {

        private boolean showGuide;

        public SlideGuideAction(boolean showGuide) {
            this.showGuide = showGuide;
        }

        public void execute(DetailFragment fragment) {
            if (showGuide) {
                fragment.showSlideUpGuide();
            } else {
                fragment.hideSlideUpGuide();
            }
        }
        @Override
        public void onEvent() {
            EventBusRegistry.register(this);
        }
    }

    /**
     * Runs on the main thread, so execute can touch the guide view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideGuideEvent(SlideGuideAction action) {
        action.execute(this);
    }

    /**
     * Events without a publisher are dropped. Matching by publisher id is done in updatePublisher.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublisherEvent(PublisherEvent2 event) {
        PublisherBean publisher = event.publisher;
        if (publisher != null) {
            updatePublisher(publisher);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Applies duet permission and view privacy changes for the same item id and refreshes only the
     * privacy label. Events with a missing item or id are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedItemUpdateEvent(FeedItemUpdateEvent event) {
        FeedItem item = event.getFeedItem();
        if (item == null || TextUtils.isEmpty(item.id) || feedItem == null) return;
        if (TextUtils.equals(item.id, feedItem.id)) {
            feedItem.allowDuet = item.allowDuet;
            feedItem.viewPrivacy= item.viewPrivacy;
            bindPrivacy();
        }
    }

    /**
     * Routes taps by view id. Most views get this listener wrapped in a ThrottledClickListener
     * from setClickListeners. The id, publisher-name and report views are registered directly on
     * this fragment instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cta_btn:
                openCtaUrl();
                break;
            case R.id.detail_comment:
            case R.id.detail_comment_count:
                openCommentDialog();
                break;
            case R.id.detail_id:
                copyId();
                break;
            case R.id.detail_like:
            case R.id.detail_like_count:
                clickLike(true);
                break;
            case R.id.detail_owner:
                openPublisher(true);
                break;
            case R.id.detail_share:
            case R.id.detail_share_count:
                openActionDialog();
                break;
            case R.id.iv_follow:
                // followListener decides what the button shows once the request returns.
                AppStateManager.instance.follow(getActivity(), getChildFragmentManager(), fromType, feedItem.id, feedItem.publisher, getFromStack(), followListener);
                break;
            case R.id.music_desc:
            case R.id.music_disc_image:
                openMusic();
                break;
            case R.id.op_report:
                // Opens only when there is an item and a live activity. The dialog's result map is
                // passed to logEvent with the publisher id, or null when there is no publisher,
                // and the lambda returns Unit because the callback is a Kotlin function type.
                if (feedItem != null && ScreenUtils2.isActivityAlive(getActivity())) {
                    new ReportDialog(getActivity(), feedItem.id, map -> {
                        WelvilorApi.logEvent(map, feedItem.publisher == null ? null : feedItem.publisher.id);
                        return Unit.INSTANCE;
                    }).show();
                }
                break;
            // Nothing happens without a redirect. Otherwise the click is logged before the
            // redirect resource is routed.
            case R.id.redirect_label_layout: {
                RedirectBean redirect = feedItem.redirect;
                if (redirect == null) {
                    return;
                }
                WelvilorAnalyticsLogger.INSTANCE.logRedirectClicked(feedItem.id, redirect.eventId, redirect.id, redirect.type,
                        redirect.name, fromType, getFromStack());
                BeanClickRouter.INSTANCE.routeResource(getActivity(), feedItem.redirect.resource, getFromStack());
                break;
            }
            case R.id.tv_publisher_verified:
                openPublisher(false);
                break;
            default:
                break;
        }
    }

    /**
     * Unregistering here pairs with the registration in onCreateView. Clearing feedItem makes
     * later callbacks such as getFrom, reportAction and the event handlers see no item.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        log("onDestroyView");
        EventBus.getDefault().unregister(this);
        releasePlayer();
        feedItem = null;
        if (musicNoteView != null) {
            musicNoteView.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        Logger.debug(TAG, this + " onPause");
        // Cancels the follow animation and any others started through ViewAnimUtils, so none keep
        // running after the page leaves the foreground.
        ViewAnimUtils.cancelAnimations();
    }

    /**
     * Coming back to the foreground counts as a new view and resumes playback, but only for the
     * page the user is looking at.
     */
    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        if (isVisibleResumed()) {
            reportAction("view", 1);
            syncPlayback(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        log("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        log("onStop");
    }

    /**
     * The fragment registers on EventBus here unless fromType is 21. A view from DetailViewCache
     * is used instead of inflating when one exists and canReuseView allows it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        log("onCreateView");
        if (fromType != 21) {
            EventBus.getDefault().register(this);
        }
        View v = DetailViewCache.getDetailView(getActivity());
        if(v != null && canReuseView()){
            return v;
        }
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        viewCreated = true;

        // Gestures on the whole page. A double tap draws a heart and likes without toggling, a
        // long press opens the save dialog, and a single tap pauses or resumes.
        view.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onDoubleTap(float x, float y) {
                showTapEffect(x, y);
                clickLike(false);
            }

            @Override
            public void onLongPress() {
                openSaveDialog();
            }

            // Pausing and resuming also stop and restart the marquee, the disc and the music
            // notes, so the music UI follows the player.
            @Override
            public void onSingleTap() {
                if (videoPlayer != null && renderedFirstFrame) {
                    if (videoPlayer.isPlaying()) {
                        WelvilorAnalyticsLogger.INSTANCE.logPauseClicked();
                        videoPlayer.pause();
                        showLargePlay();
                        marqueeView.stopScroll();
                        discView.pause();
                        musicNoteView.stop();
                    } else if (videoPlayer.isPaused()) {
                        videoPlayer.play();
                        hideLargePlay();
                        marqueeView.startScroll();
                        discView.play();
                        musicNoteView.start();
                    }
                }
            }
        });

        // Every view used by the binding methods is looked up here. bindData and the other binders
        // need onViewCreated to have run first.
        playerView = view.findViewById(R.id.detail_player);

        blackMask = view.findViewById(R.id.v_black_mask);


        reloadLayout = view.findViewById(R.id.reload_layout);
        reloadLayout.setReloadCallback(this);

        ownerAvatarView = view.findViewById(R.id.detail_owner);
        likeButton = view.findViewById(R.id.detail_like);
        commentButton = view.findViewById(R.id.detail_comment);
        shareCountView = view.findViewById(R.id.detail_share_count);
        likeCountView = view.findViewById(R.id.detail_like_count);
        commentCountView = view.findViewById(R.id.detail_comment_count);
        badgeView = view.findViewById(R.id.publisher_badge_tv);
        avatarDecorationView = view.findViewById(R.id.iv_avatar_decoration);
        descView = view.findViewById(R.id.detail_desc);
        idView = view.findViewById(R.id.detail_id);
        slideUpGuide = view.findViewById(R.id.detail_slide_up);
        largePlayIcon = view.findViewById(R.id.iv_large_play);
        followButton = view.findViewById(R.id.iv_follow);
        shareButton = view.findViewById(R.id.detail_share);
        publisherNameView = view.findViewById(R.id.tv_publisher_verified);
        marqueeView = view.findViewById(R.id.music_desc);
        discView = view.findViewById(R.id.music_disc_image);
        musicIconView = view.findViewById(R.id.music_icon);
        likeArea = view.findViewById(R.id.like_area);
        musicNoteView = view.findViewById(R.id.music_note_view);

        ctaButton = view.findViewById(R.id.cta_btn);

        //redirect
        redirectLayout = view.findViewById(R.id.redirect_label_layout);
        redirectIcon = view.findViewById(R.id.iv_redirect);
        redirectName = view.findViewById(R.id.tv_redirect);
        privacyText = view.findViewById(R.id.tv_video_privacy);
        reportButton = view.findViewById(R.id.op_report);
        // Each view gets its own throttled wrapper. Views missing from the layout are skipped.
        setClickListeners(followButton, ownerAvatarView, likeButton, likeCountView, commentButton,
                commentCountView, shareButton, shareCountView, discView, marqueeView, ctaButton,
                redirectLayout);
    }

    /**
     * Hook for subclasses. Returning false forces a fresh layout instead of the cached view.
     */
    protected boolean canReuseView(){
        return true;
    }

    /**
     * Draws an 80 dp heart centred on the tap. The margins subtract half the size: at 3x density,
     * size is 240 px, so a tap at x 500 gives leftMargin 380. Inserting at index 0 draws it behind
     * the other children of likeArea. The view is removed on a later frame after its animation,
     * unless the activity is gone by then.
     */
    private void showTapEffect(float x, float y) {
        if (!ScreenUtils2.isActivityAlive(getActivity())) return;
        DoubleLikeView likeView = new DoubleLikeView(getActivity());
        likeView.setAnimationFinishListener(() -> {
            if(likeArea == null) return;
            likeArea.post(() -> {
                if (!ScreenUtils2.isActivityAlive(getActivity())) return;
                likeArea.removeView(likeView);
            });
        });
        int size = ScreenUtils2.dpToPx(80f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = (int) x - size / 2;
        params.topMargin = (int) y - size / 2;
        this.likeArea.addView(likeView, 0, params);
        likeView.playAnimation();
    }

    /**
     * A null array or null entries are ignored.
     */
    private void setClickListeners(View... views) {
        if (views == null) return;
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(new ThrottledClickListener(this));
            }
        }
    }

    /**
     * Builds PrecomputedText on the IO executor and applies it on the view's thread with post, so
     * text layout is measured off the main thread. The metrics params are read on the calling
     * thread before handing off. PrecomputedText needs Android P, which is why every caller checks
     * the SDK level first. The weak reference is checked both before measuring and before
     * applying.
     */
    static void setTextAsync(final TextView textView, final CharSequence text) {
        final PrecomputedText.Params params = textView.getTextMetricsParams();
        Reference<TextView> textViewRef = new WeakReference<>(textView);
        ThreadPools.getIoExecutor().execute(() -> {
            TextView tv = textViewRef.get();
            if (tv == null) {
                return;
            }
            final PrecomputedText precomputedText = PrecomputedText.create( text, params);

            textView.post(() -> {
                TextView tv1 = textViewRef.get();
                if (tv1 == null) {
                    return;
                }
                textView.setTextMetricsParams(precomputedText.getParams());
                textView.setText(precomputedText);
            });
        });
    }

    /**
     * Binding path: never animates.
     */
    private void updateFollowButton(boolean isFollow) {
        updateFollowState(isFollow, false);
    }

    /**
     * Not following restores the plus icon and resets the scale to 1, undoing any earlier success
     * animation. Following either plays the success animation, when asked to and the page is on
     * screen, or simply hides the button.
     */
    private void updateFollowState(boolean isFollow, boolean animate) {
        if (!isFollow) {
            followButton.setImageResource(R.drawable.ic_follow_plus);
            followButton.setScaleX(1.0f);
            followButton.setScaleY(1.0f);
            followButton.setVisibility(View.VISIBLE);
        } else {
            if (animate && isVisibleResumed()) {
                ViewAnimUtils.animateFollowSuccess(followButton);
            } else {
                followButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A count of zero shows the "comment" label instead of a number.
     */
    private void updateCommentCount() {
        if (feedItem == null) return;
        if (feedItem.commentCount > 0) {
            commentCountView.setText(CountFormatter.formatCount(feedItem.commentCount));
        } else {
            commentCountView.setText(R.string.comment);
        }
    }

    /**
     * The publisher's own item on fromType 5 or 23 shows the "more" icon. Its label shows the word
     * "more" until the share count is positive. Otherwise the formatted count is shown, with
     * negative counts clamped to 0.
     */
    private void updateShareButton() {
        if (!ScreenUtils2.isActivityAlive(getActivity()) || shareButton == null || shareCountView == null) return;
        boolean self = isSelfPublisher();
        boolean showMore = self && (fromType == 5 || fromType == 23);


        long count = 0;
        if (feedItem != null) {
            count = feedItem.wShareCount;
        }

        shareButton.setImageResource(showMore ? R.drawable.ic_detail_more : R.drawable.ic_detail_share);
        if (count <= 0) {
            count = 0;
        }
        if (showMore) {
            shareCountView.setText(count > 0 ? CountFormatter.formatCount(count) : getString(R.string.more));
        } else {
            shareCountView.setText(CountFormatter.formatCount(count));
        }
    }

    /**
     * feedItem must not be null here, because the count is read from it. On P and later the count
     * text goes through setTextAsync.
     */
    private void updateLikeState(boolean like) {
        likeButton.setSelected(like);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTextAsync(likeCountView, CountFormatter.formatCount(feedItem.likeCount));
        } else {
            likeCountView.setText(CountFormatter.formatCount(feedItem.likeCount));
        }
    }

    /**
     * Applies only when the event is about this item's publisher and carries a different object. A
     * followState of 1 is treated as following, and the button is updated without animation.
     */
    private void updatePublisher(PublisherBean publisher) {
        if (feedItem == null || feedItem.publisher == null || publisher == null) return;
        if (TextUtils.equals(feedItem.publisher.id, publisher.id)) {
            if (feedItem.publisher == publisher) return;
            feedItem.publisher.followState = publisher.followState;
            updateFollowState(publisher.followState == 1, false);
        }
    }

    /**
     * In online debug mode it shows the item id and debugInfo on two lines, and a tap copies the
     * id. Otherwise the view is hidden.
     */
    private void updateIdView() {
        if (DeviceParams.getInstance().isOnlineDebug()) {
            idView.setVisibility(View.VISIBLE);
            idView.setOnClickListener(this);
            idView.setText(String.format("%s\n%s", feedItem.id, feedItem.debugInfo));
        } else {
            idView.setVisibility(View.GONE);
        }
    }

    /**
     * The report button appears only in online debug mode and only when fromType is 1.
     */
    private void updateReportButton() {
        if (DeviceParams.getInstance().isOnlineDebug() && fromType == 1){
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setOnClickListener(this);
        } else {
            reportButton.setVisibility(View.GONE);
        }
    }

    /**
     * trackBufferingEnd computes a video length only for items whose format is "mp4".
     */
    private boolean isMp4() {
        return feedItem != null && "mp4".equals(feedItem.format);
    }

    /**
     * The keep-screen-on flag always follows the requested state, even when playback does not
     * change. Returns true only when the player was actually toggled. Callers must make sure
     * videoPlayer is not null.
     */
    private boolean doSetPlayWhenReady(boolean ready) {
        log("doSetPlayWhenReady:" + ready);
        setKeepScreenOn(ready);

        // false pauses only a playing player and true plays only a paused one. Any other player
        // state changes nothing and returns false.
        if (!ready) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                return true;
            }
        } else {
            if (videoPlayer.isPaused()) {
                videoPlayer.play();
                return true;
            }
        }

        return false;
    }

    /**
     * The texture view carries the keep-screen-on flag, so it lasts only as long as that view is
     * attached.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        TextureView textureView = playerView;
        if (textureView != null) {
            textureView.setKeepScreenOn(keepScreenOn);
        }
    }

    /**
     * false shows the default error state. Either way the layout becomes visible.
     */
    private void showReloading(boolean loading) {
        if (reloadLayout != null) {
            if (loading) {
                reloadLayout.showLoading();
            } else {
                reloadLayout.showDefaultError();
            }
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without a publisher, and shows a toast while the video is still processing.
     * commentListener is bound so counts changed inside the dialog flow back into this page.
     */
    private void openCommentDialog() {
        if (feedItem.publisher == null) return;

        if(isProcessing()) {
            ToastUtils.showToast(R.string.video_processing_tips);
            return;
        }

        WelvilorAnalyticsLogger.INSTANCE.logItemComment(feedItem, fromType, getFromStack());

        CommentListDialogFragment dialogFragment = CommentListDialogFragment.Companion.create(feedItem, fromType, getFromStack());
        dialogFragment.bindCommentCountListener(commentListener);
        dialogFragment.show(getChildFragmentManager(), "comment");
    }

    /**
     * Only the visible page opens it. The dialog's not-interested action goes through
     * notInterested.
     */
    private void openSaveDialog() {
        if (!isVisibleResumed()) return;
        SaveDialogFragment saveDialog = SaveDialogFragment.Companion.newInstance(feedItem, fromType, position, getFromStack());
        saveDialog.setNotLikeListener(v -> {
            notInterested();
        });
        saveDialog.show(getChildFragmentManager(), "saveDialog");
    }

    /**
     * The checks run in this order: visible, not blocked, network, log, then login unless
     * anonymous use is open. On login success, dispatchFeedItem runs from the callback.
     */
    private void notInterested() {
        if (!isVisibleResumed()) return;
        if (UserUtils.isUserBlocked()) {
            ToastUtils.showToast(R.string.user_blocked_tips);
            return;
        }
        if (!NetworkStateWatcher.isNetworkAvailable(BaseApp.getAppContext())) {
            ToastUtils.showToast(R.string.no_internet);
            return;
        }
        if (feedItem != null && feedItem.publisher != null) {
            WelvilorAnalyticsLogger.INSTANCE.logNotInterestedClicked(feedItem.id, feedItem.publisher.id, fromType, getFromStack());
        }
        if (!UserManager.isLogin() && !AppConfig.isAnonUserOpen()) {
            LoginHelper.startLogin(getActivity(), getChildFragmentManager(), "login", fromType, "notInterestedClick", new LoginCallbackAdapter() {
                @Override
                public void onSucceed(UserInfo userInfo) {
                    dispatchFeedItem();
                }
            }, getFromStack());
        } else {
            dispatchFeedItem();
        }
    }

    // Reports the item as not interesting and removes it from the parent list.
    private void dispatchFeedItem() {
        if (feedItem == null) return;
        WelvilorApi.markUninterested(feedItem.id, null);
        // Removal happens only when the parent fragment is a DetailParentFragment.
        if (getParentFragment() instanceof DetailParentFragment) {
            ((DetailParentFragment) getParentFragment()).removeFeedItem(feedItem);
        }
    }

    /**
     * Besides answering the question, it overwrites the item's owner avatar and publisher name
     * with the logged-in user's non-empty values, so the user's own items show their current
     * profile.
     */
    private boolean isSelfPublisher() {
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo != null && feedItem != null && feedItem.publisher != null && TextUtils.equals(userInfo.getId(), feedItem.publisher.id)) {
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                feedItem.ownerAvatar = userInfo.getAvatar();
            }
            if (!TextUtils.isEmpty(userInfo.getName())) {
                feedItem.publisher.name = userInfo.getName();
            }
            return true;
        }
        return false;
    }

    /**
     * Needs an owner id and a live activity, and shows a toast while the video is still
     * processing.
     */
    private void openPublisher(boolean fromAvatar) {
        if (TextUtils.isEmpty(feedItem.ownerId)) return;
        if (!ScreenUtils2.isActivityAlive(getActivity())) return;
        if (isProcessing()) {
            ToastUtils.showToast(R.string.video_processing_tips);
            return;
        }
        // For other publishers, outside fromType 21, 5 and 23, a DetailNavigator gets the first
        // chance. selectItem(1) returning true means it handled the tap and no activity is
        // started.
        if (!isSelfPublisher() && fromType != 21 && fromType != 5 && fromType != 23) {
            if (!(getActivity() instanceof DetailNavigator) || !((DetailNavigator) getActivity()).selectItem(1)) {
                PublisherActivity.Companion.start(requireActivity(), feedItem.ownerId, feedItem.ownerAvatar, feedItem.ownerName, getFromStack());
                WelvilorAnalyticsLogger.INSTANCE.logPublisherItemClicked(feedItem, fromType, getFromStack());
            }
            return;
        }
        // Own video or opened from a publisher page: go back instead of opening another profile.
        if (ScreenUtils2.isActivityAlive(getActivity()) && fromType != 1 && fromType != 0) {
            getActivity().finish();
        }
    }

    /**
     * Copies the item id using the context captured in onAttach.
     */
    private void copyId() {
        if (feedItem != null) {
            ClipboardUtils.INSTANCE.copyToClipboard(context, feedItem.id);
        }
    }

    /**
     * The provider builds the actions from the item and fromType. The listener receives
     * shareListener, so share and download results come back through it, and its not-interested
     * action calls notInterested.
     */
    private void openActionDialog() {

        ActionSheetFragment fragment = ActionSheetFragment.newInstance(new FeedOwnerActionProvider(feedItem, fromType), new DetailActionListener(feedItem, position, fromType, shareListener, v -> notInterested()), getFromStack());
        FragmentUtils.showFragment(getChildFragmentManager(), fragment, "actionDialog");
    }

    /**
     * A urlType of "1" with a game URL launches GameActivity and logs the game id. Any other CTA
     * opens the URL with an ACTION_VIEW intent in a new task. Failures such as a URL with no
     * handler are caught and logged.
     */
    private void openCtaUrl() {
        FragmentActivity fragmentActivity = getActivity();
        if (!ScreenUtils2.isActivityAlive(fragmentActivity)) return;
        CtaInfo ctaInfo;
        if (feedItem == null || (ctaInfo = feedItem.ctaInfo) == null || TextUtils.isEmpty(ctaInfo.url)) {
            return;
        }
        if ("1".equals(ctaInfo.urlType) && ctaInfo.game != null && !TextUtils.isEmpty(ctaInfo.game.url)) {
            H5Game game = ctaInfo.game;
            GameActivity.launch(fragmentActivity, game, "detailPage");
            WelvilorAnalyticsLogger.INSTANCE.logCtaClicked(feedItem.id, game.id, ctaInfo.urlType, fromType);
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(ctaInfo.url));
            startActivity(intent);
            WelvilorAnalyticsLogger.INSTANCE.logCtaClicked(feedItem.id, feedItem.id, ctaInfo.urlType, fromType);
        } catch (Exception e) {
            Logger.error(TAG, "open cta url exception", e);
        }
    }

    /**
     * A missing audio or an off-screen page shows the not-available toast. An audio that does not
     * allow reuse (allowReuseAudio not 1) returns without a message.
     */
    private void openMusic() {
        boolean available = isVisibleResumed() && feedItem != null && feedItem.audio != null && !TextUtils.isEmpty(feedItem.audio.id);
        if(available) {
            if(feedItem.allowReuseAudio != 1) return;

            if(isProcessing()){
                ToastUtils.showToast(R.string.video_processing_tips);
                return;
            }

            WelvilorAnalyticsLogger.INSTANCE.logBgmClicked(feedItem, getFromStack());
            MusicActivity.Companion.start(requireActivity(), feedItem, getFromStack());
        } else {
            ToastUtils.showToast(R.string.this_sound_is_not_available);
        }
    }


    private void hideBlackMask() {
        blackMask.setVisibility(View.GONE);
    }

    private void hideReloadLayout() {
        FrameLayout layout = reloadLayout;
        if (layout != null) layout.setVisibility(View.GONE);
    }

    /**
     * Visibility is checked before it is set, so repeated calls skip redundant updates.
     */
    private void showLargePlay() {
        if (largePlayIcon.getVisibility() != View.VISIBLE) largePlayIcon.setVisibility(View.VISIBLE);
    }

    private void hideLargePlay() {
        if (largePlayIcon.getVisibility() != View.GONE) largePlayIcon.setVisibility(View.GONE);
    }

    private void showBlackMask() {
        if (blackMask != null) {
            blackMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rewinds only while the hosting activity is resumed. A page hidden while the activity is in
     * the background keeps its position.
     */
    private void resetPlayerPosition() {
        if (getActivity() != null && getActivity().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            if (videoPlayer != null) {
                videoPlayer.seekTo(0);
                log("reset position");
            }
        }
    }

    /**
     * Falls back to an empty PlayInfo when there is no item. It returns early before the view
     * exists, and onActivityCreated calls it again later.
     */
    private void initPlayer() {
        PlayInfo playInfo =  feedItem != null ? feedItem.getAppropriatePlayInfo(): new PlayInfo("");

        if (!viewCreated) {
            log(String.format("initializePlayer view not created, visibleResumed:%s, uri:%s", isVisibleResumed(), playInfo.url));
            return;
        }
        log("init player");

        // The player starts marked paused and unprepared before play() is called. The onPlayed
        // callback then pauses it again if the page is not visible.
        PlayerManager.PlayerBuilder builder = new PlayerManager.PlayerBuilder();
        builder.setPlayInfos(Collections.singletonList(playInfo));

        // Ties the player to the fragment from getParentFragment() when there is one, otherwise to getActivity().
        Fragment topFragment = getParentFragment();
        if (topFragment != null) {
            builder.setFragment(topFragment);
        } else {
            builder.setActivity(getActivity());
        }

        builder.setListener(this);
        builder.setContext(App.getApp());
        videoPlayer = builder.build();

        videoPlayer.setPriorityProvider(this);
        videoPlayer.setPaused(true);
        videoPlayer.setPrepared(false);
        videoPlayer.addListener(this);

        // Progress tracking follows shouldResumePlayback, which is false unless a subclass
        // overrides it.
        videoPlayer.setProgressTracking(shouldResumePlayback());
        videoPlayer.setVideoView(playerView);
        videoPlayer.play();

        // fromType 6 with a notification comment id opens the comment dialog as soon as the player
        // is built.
        if (fromType == 6 && feedItem != null
                && !TextUtils.isEmpty(feedItem.notificationCid)) {
            openCommentDialog();
        }
    }

    /**
     * Clearing the field makes syncPlayback and the tap handlers treat the page as having no
     * player until initPlayer runs again.
     */
    private void releasePlayer() {
        if (videoPlayer != null) {
            log("player release");
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    protected boolean shouldResumePlayback(){
        return false;
    }

    /**
     * calcPlayTime(false) keeps an already running start time, so a second onPlayed does not
     * restart the record. Each start also logs a CTA impression, using the game id for urlType
     * "1".
     */
    private void reportTrackStart() {
        log("track start");
        playStartTime = calcPlayTime(false);

        if (feedItem != null && feedItem.ctaInfo != null && !TextUtils.isEmpty(feedItem.ctaInfo.url)) {
            String id = feedItem.id;
            if ("1".equals(feedItem.ctaInfo.urlType) && feedItem.ctaInfo.game != null) {
                id = feedItem.ctaInfo.game.id;
            }
            WelvilorAnalyticsLogger.INSTANCE.logCtaShown(feedItem.id, id, feedItem.ctaInfo.urlType, fromType);
        }
    }


    /**
     * When no record is open, calcPlayTime returns the current time, so the duration is about 0
     * and the 2 ms minimum skips logging. The loop count is watched time divided by the longer of
     * the item and player durations: 25000 watched over a length of 10000 gives 2. recordStream is
     * called only after at least one full loop.
     */
    private void reportTrackEnd() {
        long playTime = calcPlayTime(true);
        long duration = (SystemClock.elapsedRealtime() - playTime);

        if (feedItem != null && playTime > 0 && duration > 2 && duration <= Integer.MAX_VALUE) {
            long length = Math.max(feedItem.duration, videoPlayer != null ? videoPlayer.getDuration() : 0L);

            int loop = 0;
            if (length > 0) {
                loop = (int) (duration / length);
            }
            log("track end, duration=" + duration + ", length=" + length + ", loop=" + loop);
            WelvilorAnalyticsLogger.INSTANCE.logDetailPageItemViewed(feedItem, fromType, beginId, previousId, duration, position, length, loop, getFromStack(), 0);
            if (loop > 0) {
                AppsFlyerTracker.recordStream(feedItem.id);
            }
        }
    }

    /**
     * The start time is read and cleared first, so a second call logs nothing. A start of 0,
     * meaning buffering began while the page was off screen, is skipped. The length stays 0 for
     * non-mp4 items.
     */
    public void trackBufferingEnd() {
        long startTime = bufferStartTime;
        long length = 0;
        bufferStartTime = 0;
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (feedItem != null && startTime > 0 && duration > 0 && duration <= Integer.MAX_VALUE && videoPlayer != null) {
            if (isMp4()) {
                length = Math.max(0L, Math.max(feedItem.duration, videoPlayer.getDuration()));
            }
            log("trackBufferingEnd=" + duration);
            WelvilorAnalyticsLogger.INSTANCE.logPlayerBuffering(feedItem, videoPlayer.getCurrentPosition(), duration, length);
        }
    }

    /**
     * Buffering that begins while the page is off screen or paused in the background is not timed.
     */
    public void trackBufferingStart() {
        if (isVisibleResumed()) {
            bufferStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * A first call starts the record now. A recorded pause moves the start forward by the paused
     * span: with start 1000, a pause at 4000 and now 6000, the start becomes 3000, so at 7000 the
     * elapsed time is 4000. resetTime closes the record after returning the start.
     */
    private long calcPlayTime(boolean resetTime) {
        long curTime = SystemClock.elapsedRealtime();
        if (playStartTime <= 0) {
            //not invoked
            playStartTime = curTime;
        } else if (pauseTime > 0) {
            //paused
            playStartTime += (curTime - pauseTime);
        }
        pauseTime = 0;
        curTime = playStartTime;

        if (resetTime) {
            playStartTime = 0;
        }

        return curTime;
    }

    /**
     * The defaults apply only to missing keys or null values; newInstance always writes every key.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            feedItem = args.getParcelable("data");
            position = args.getInt("position", -1);
            fromType = args.getInt("from_type", -1);
            beginId = args.getString("begin_id", feedItem != null ? feedItem.id : "");
            previousId = args.getString("previous_id", "");

        }
    }

    /**
     * Skips the guide once the preference holds the value written by hideSlideUpGuide. Otherwise
     * the arrow bounces between -10 and 10 px, one second per cycle, without end.
     */
    private void showSlideUpGuide() {
        int guide = SharedPrefUtils.getInt(getContext(), "slide_up_guide", 0);
        if(guide == 20010855){
            return;
        }
        slideUpGuide.setVisibility(View.VISIBLE);
        guideAnimator = ObjectAnimator.ofFloat(slideUpGuide, "translationY", -10F, 10F, -10F);
        guideAnimator.setDuration(1000);
        guideAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        guideAnimator.start();
    }

    /**
     * The preference is written only after the guide was actually visible, so a hide request
     * before any show leaves the guide eligible.
     */
    private void hideSlideUpGuide() {
        if (slideUpGuide.getVisibility() == View.VISIBLE) {
            slideUpGuide.setVisibility(View.GONE);
            if (guideAnimator != null) {
                guideAnimator.cancel();
            }
            SharedPrefUtils.putInt(getContext(),"slide_up_guide", 20010855);
        }
    }

    /**
     * feedItem must not be null, because several fields are read without checks. The black mask
     * shown here stays until the first frame or the end of buffering hides it.
     */
    protected void bindData() {
        updateReportButton();
        bindPublisher();
        updateLikeState(feedItem.liked);
        updateCommentCount();
        updateShareButton();
        updateIdView();
        showBlackMask();

        if (feedItem.audio != null) {
            if (ActivityUtils.isContextAlive(getActivity()) && !TextUtils.isEmpty(feedItem.audio.img)) {
                GlideApp.with(getActivity()).load(feedItem.audio.img).into(discView);
            }
            marqueeView.setContent(feedItem.audio.name);
        } else {
            marqueeView.setContent("");
        }

        if (TextUtils.isEmpty(feedItem.desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            bindDesc();
        }

        if (feedItem.redirect == null) {
            redirectLayout.setVisibility(View.GONE);
        } else {
            redirectLayout.setVisibility(View.VISIBLE);
            bindRedirect();
        }

        // bind cta
        CtaInfo ctaInfo = feedItem.ctaInfo;
        // The CTA shows when it has a URL, and a game CTA (urlType "1") also needs Lollipop or
        // later.
        if (ctaInfo != null && !TextUtils.isEmpty(ctaInfo.url)
                && (!"1".equals(feedItem.ctaInfo.urlType) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            ctaButton.setVisibility(View.VISIBLE);
            ctaButton.setText(feedItem.ctaInfo.text);
            if (!TextUtils.isEmpty(feedItem.ctaInfo.color)) {
                // An unparseable color is logged and the default background is kept.
                try {
                    Drawable background = DrawableCompat.wrap(ctaButton.getBackground());
                    DrawableCompat.setTint(background, Color.parseColor(feedItem.ctaInfo.color));
                    ctaButton.setBackground(background);
                } catch (Exception e) {
                    Logger.warn(TAG, "set cta color exception", e);
                }
            }
        } else {
            ctaButton.setVisibility(View.GONE);
        }

        bindPrivacy();

        // Sets the aspect ratio only when both dimensions are positive: 720 x 1280 gives 0.5625.
        // The resize mode is 4 when the item allows zoom and 1 otherwise.
        boolean canVideoZoom = feedItem.canVideoZoom();
        PlayInfo playInfo = feedItem.getAppropriatePlayInfo();
        if (playInfo.width > 0 && playInfo.height > 0) {
            playerView.setAspectRatio(playInfo.width * 1.0F / playInfo.height);
        }
        playerView.setResizeMode(canVideoZoom ? 4 : 1);
    }

    /**
     * With specific entries, descView builds spans using this fragment as the binder, so taps
     * reach bind(). LinkMovementMethod is what makes the spans clickable. Scrolling to 0 matters
     * because a cached view may still hold an old scroll offset.
     */
    protected void bindDesc() {
        if (!CollectionUtils.isEmpty(feedItem.specificList)) {
            SpannableStringBuilder builder = descView.buildText(feedItem.desc, feedItem.specificList, this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setTextAsync(descView, builder);
            } else {
                descView.setText(builder);
            }
            descView.setMovementMethod(LinkMovementMethod.getInstance());
            descView.scrollTo(0, 0);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTextAsync(descView, feedItem.desc);
        } else {
            descView.setText(feedItem.desc);
        }
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.scrollTo(0, 0);
    }

    /**
     * Does nothing without a live activity, an item or a publisher. The user's own items get the
     * gray placeholder and no follow button. For others, the button shows unless followState is 1.
     */
    protected void bindPublisher() {
        FragmentActivity activity = getActivity();
        if (!ScreenUtils2.isActivityAlive(activity)) return;
        if (feedItem == null || feedItem.publisher == null) return;

        boolean self = isSelfPublisher();
        int avatarPlaceholder = self ? R.drawable.ic_avatar_gray : R.drawable.ic_avatar;
        GlideApp.with((Activity) activity).load(feedItem.ownerAvatar).circleCrop().placeholder(avatarPlaceholder).error(avatarPlaceholder).into(ownerAvatarView);
        followButton.setVisibility(!self && feedItem.publisher.followState != 1 ? View.VISIBLE : View.INVISIBLE);
        followButton.setImageResource(R.drawable.ic_follow_plus);
        if (!self) {
            updateFollowButton(feedItem.publisher.followState == 1);
        }

        if (TextUtils.isEmpty(feedItem.publisher.name)) {
            publisherNameView.setVisibility(View.GONE);
        } else {
            publisherNameView.setVisibility(View.VISIBLE);
            publisherNameView.setOnClickListener(this);
            // The name is drawn bold after "@". A verified publisher gets the badge as an
            // ImageSpan on the last of the two appended spaces.
            SpannableStringBuilder builder = new SpannableStringBuilder("@").append(feedItem.publisher.name);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (feedItem.publisher.isVerified()) {
                Drawable verified = ScreenUtils2.getDrawableCompat(R.drawable.ic_verified_no_border_img);
                if (verified != null) {
                    builder.append("  ").setSpan(new ImageSpan(verified), builder.length() - 1, builder.length(), 1);
                }
            }
            // Own videos also show the upload time after the name.
            if (feedItem.uploadTime > 0 && isSelfPublisher()) {
                int start = builder.length();
                // uploadTime is multiplied by 1000 before formatting, and only positive values are
                // shown.
                builder.append(" \u00b7 ").append(RelativeTimeUtils.INSTANCE.formatRelativeTime(feedItem.uploadTime * 1000L, true));
                builder.setSpan(new ForegroundColorSpan(ScreenUtils2.getColorCompat(R.color.white_a80, Color.WHITE)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            publisherNameView.setText(builder);
        }
        DecorateBadgeUtil.INSTANCE.markBadge(activity, badgeView, feedItem.publisher.badgeBean);
    }

    /**
     * A privacy value of 1 shows "friends only", 2 shows "private", and any other value hides the
     * label.
     */
    protected void bindPrivacy() {
        int viewPrivacy = feedItem.viewPrivacy;
        if (viewPrivacy == 1) {
            privacyText.setText(R.string.friends_only);
            privacyText.setVisibility(View.VISIBLE);
        } else if (viewPrivacy == 2) {
            privacyText.setText(R.string.private_text);
            privacyText.setVisibility(View.VISIBLE);
        } else {
            privacyText.setVisibility(View.GONE);
        }
    }

    /**
     * A verifyStatus of 0 counts as processing. Comment, like, music and publisher actions check
     * this and show a toast instead.
     */
    public boolean isProcessing() {
        return feedItem != null && feedItem.verifyStatus == 0;
    }

    /**
     * ignoreAnim is true from the like button, which toggles, and false from a double tap, which
     * only likes. The like is tracked before any login, and login is skipped when anonymous use is
     * open.
     */
    private void clickLike(boolean ignoreAnim) {
        if (!isVisibleResumed()) return;
        AnalyticsTracker.getInstance().trackLike(fromType, feedItem);
        if (!UserManager.isLogin() && !AppConfig.isAnonUserOpen()) {
            LoginHelper.startLogin(getActivity(), getChildFragmentManager(), "login", getString(R.string.login_to_like), fromType, "likeClick", new LoginCallbackAdapter() {
                @Override
                public void onSucceed(UserInfo userInfo) {
                    doLike(ignoreAnim);
                }
            }, getFromStack());
            return;
        }
        doLike(ignoreAnim);
    }

    /**
     * Checks the user is allowed, the video is processed and the network is up, in that order. A
     * double tap on an item already liked only shows the heart.
     */
    private void doLike(boolean ignoreAnim) {
        if(!UserUtils.checkUserAllowed()) return;
        if(isProcessing()) {
            ToastUtils.showToast(R.string.video_processing_tips);
            return;
        }
        boolean networkAvailable = checkNetwork();
        if (!networkAvailable) return;

        if (feedItem == null) return;

        if (ignoreAnim) {
            feedItem.liked = !feedItem.liked;
            reportAction("like", feedItem.liked ? 1 : -1);

            FeedItemDetailEvent.Builder builder = FeedItemDetailEvent.builder();
            builder.setFeedItem(feedItem);
            builder.setSource("like");
            builder.setPosition(fromType);
            builder.setCount(position);
            builder.build().onEvent();
        } else if (!feedItem.liked) {
            feedItem.liked = true;
            reportAction("like", 1);
            FeedItemDetailEvent.Builder builder = FeedItemDetailEvent.builder();
            builder.setFeedItem(feedItem);
            builder.setSource("like");
            builder.setPosition(fromType);
            builder.setCount(position);
            builder.build().onEvent();
        }
    }

    /**
     * Updates local counts and views first, then sends the action to the server. A like value of 1
     * adds one, plays the animation and schedules the rating prompt. Any other value removes one,
     * so 10 likes become 11 or 9.
     */
    private void reportAction(String action, int value) {
        if (feedItem == null) return;
        switch (action) {
            case "view":
                feedItem.viewCount += 1;
                break;
            case "like":
                if (value == 1) {
                    feedItem.likeCount += 1;
                    feedItem.liked = true;
                    updateLikeState(true);
                    likeButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.click_like_anim));
                    ActionReporter.INSTANCE.report(feedItem.id, "like");
                    RatingManager.getInstance().scheduleShow(getFromStack());
                } else {
                    feedItem.likeCount -= 1;
                    feedItem.liked = false;
                    updateLikeState(false);
                }
                if (value == 1) {
                    WelvilorAnalyticsLogger.INSTANCE.logLikeClicked(feedItem, fromType, position, getFromStack());
                } else {
                    WelvilorAnalyticsLogger.INSTANCE.logLikeCanceled(feedItem, fromType, position, "action", getFromStack());
                }
                break;
            case "share":
                // The compound assignment returns the new total, so the view shows the incremented
                // count.
                long shareCount = feedItem.wShareCount += 1;
                shareCountView.setText(CountFormatter.formatCount(shareCount));
                break;
            case "down":
                feedItem.downloadCount += 1;
                break;
            default:
                break;
        }
        // Only the trending page (fromType 1) sends a source, and only it posts FeedItemEvent
        // on success.
        String source = fromType == 1 ? "trending" : "";
        ViewCountManager.INSTANCE.updateCountWithTab(feedItem.id, action, value, source, new BaseResultHandler<UpdateCountBean>() {
            @Override
            public void onSuccess(UpdateCountBean bean) {
                // On success, a like also logs success and calls trackLike a second time, and a
                // share is recorded with the item and fromType.
                if (bean != null && bean.getVideo() != null && !TextUtils.isEmpty(bean.getVideo().id) && fromType == 1) {
                    new FeedItemEvent(bean.getVideo()).onEvent();
                }
                if (TextUtils.equals(action, "like") && value == 1) {
                    WelvilorAnalyticsLogger.INSTANCE.logLikeSucceed(feedItem, fromType, position, getFromStack());
                    AnalyticsTracker.getInstance().trackLike(fromType, feedItem);
                } else if (TextUtils.equals(action, "share")) {
                    AppsFlyerTracker.recordShare(feedItem, fromType);
                }
            }
        });
    }

    /**
     * Needs the fragment to be added, marked visible and resumed. The log also prints the
     * saved-state and removing flags for debugging.
     */
    private boolean isVisibleResumed() {
        boolean visible = isAdded() && getUserVisibleHint() && isResumed();
        log("isFragmentVisibleResumed=" + isAdded() + "\t" + getUserVisibleHint() + "\t" + isResumed()
                + "\t" + isStateSaved() + "\t" + isRemoving());
        return visible;
    }

    /**
     * Shows a no-internet toast and returns false when there is no connection.
     */
    private boolean checkNetwork() {
        if (!ConnectivityUtils.isConnected(context)) {
            Toast.makeText(context.getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Hashtags and mentions need an id and open their pages. A duet opens a single-item detail
     * with fromType 13 and notification reply set, unless the item's publisher is blocked
     * (non-zero), which shows the deleted-video toast.
     */
    @Override
    public void bind(View v, ClickableColorSpan span, UploadSpecificBean bean) {
        if (!ScreenUtils2.isActivityAlive(getActivity())) return;
        if (bean == null || TextUtils.isEmpty(bean.type)) return;
        switch (bean.type) {
            case "hashTag":
                if (TextUtils.isEmpty(bean.id)) break;

                WelvilorAnalyticsLogger.INSTANCE.logHashTagClicked(bean.id, 0);
                HashtagActivity.Companion.start(requireActivity(), bean.id, getFromStack());

                AnalyticsTracker.getInstance().trackHashtagClicked(fromType, bean.name);
                break;
            case "mention":
                if (TextUtils.isEmpty(bean.id)) break;

                WelvilorAnalyticsLogger.INSTANCE.logMentionClicked(fromType, getFromStack());
                PublisherActivity.Companion.start(requireActivity(), bean.id, null, null, getFromStack());
                break;
            case "duet":
                if (feedItem != null && feedItem.publisher != null && feedItem.publisher.blocked != 0) {
                    ToastUtils.showToast(R.string.message_video_deleted);
                    return;
                }
                DetailParams.Builder builder = DetailParams.newBuilder();
                builder.setId(bean.id);
                builder.setNotificationCId("");
                builder.setSingle(true);
                builder.setNotificationReply(true);
                builder.setFromType(13);
                DetailParams detailParams = builder.build();
                DetailActivity.startWithFeed(getActivity(), null, detailParams, 0, getFromStack());
                break;
        }
    }

}
