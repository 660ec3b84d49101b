package com.mx.welvilor.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.a0;
import com.google.android.exoplayer2.drm.l;
import com.google.android.exoplayer2.source.b0;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.j0;
import com.google.android.exoplayer2.source.w;
import com.google.android.exoplayer2.source.y;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.s;
import com.google.android.exoplayer2.upstream.k;
import com.google.android.exoplayer2.upstream.o;
import com.google.android.exoplayer2.upstream.q;
import com.google.android.exoplayer2.util.k0;
import com.google.android.exoplayer2.z0;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.PlayInfo;
import com.mx.welvilor.preload.VideoCacheManager;
import app.res.StringRes;
import app.log.AppLogger;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerFactory implements VideoPlayer.PlayerFactory {

    /**
     * One cookie store shared by all controllers. Under ACCEPT_ORIGINAL_SERVER, a cookie is
     * accepted only if its domain matches the host that sent it.
     */
    public static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public VideoPlayer.PlayerWrapper createPlayer(Context context, BasePlayer.Output output, PlayInfo playInfo) {
        return new ExoPlayerController(context, output);
    }

    public static class ExoPlayerController implements VideoPlayer.PlayerWrapper, com.google.android.exoplayer2.c1.c_2 {
        protected z0 player;
        private FrameLayout rootLayout;
        private y mediaSource;
        protected com.google.android.exoplayer2.h1.g trackSelector;
        private com.google.android.exoplayer2.h1.g.d_2 trackSelectorParameters;
        private o bandwidthMeter;
        private k.a dataSourceFactory;
        private Context context;
        private List<VideoPlayer.PlayerEventListener> listeners = new ArrayList<>();

        private boolean isNetworkUrl;
        /**
         * Bound to the main looper, so hideRunnable always runs on the UI thread.
         */
        private Handler mainHandler;
        private boolean hidePending;
        /**
         * Releases only the views, and skips even that while hidePending is set.
         */
        private Runnable hideRunnable = () -> {
            if (!hidePending) {
                releaseViews(); // 只释放视图，保留播放器
            }
        };
        private ViewGroup videoContainer;
        private ViewGroup surfaceContainer;
        private boolean useClipping = true;

        public ExoPlayerController(Context context, BasePlayer.Output output) {
            this.context = context;
            mainHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Each step is null-checked, so repeated calls are harmless. The last step cancels any
         * pending hideRunnable so it cannot run after teardown.
         */
        private void releaseViews() {
            if (surfaceContainer != null) {
                surfaceContainer.removeAllViews();
                surfaceContainer = null;
            }

            if (rootLayout != null && videoContainer != null) {
                rootLayout.removeView(videoContainer);
            }

            if (videoContainer != null) {
                ViewGroup parent = (ViewGroup) videoContainer.getParent();
                if (parent != null) {
                    parent.removeView(videoContainer);
                    videoContainer = null;
                }
            }

            mainHandler.removeCallbacks(hideRunnable);
        }

        /**
         * prepareSurface runs first. rootLayout must be non-null whenever videoContainer is set,
         * or addView throws.
         */
        @Override
        public void setPlaybackOptions(BasePlayer.Output output) {
            prepareSurface();
            if (videoContainer != null) {
                rootLayout.addView(videoContainer);
            }
        }

        private void prepareSurface() {
        }

        @Override
        public com.google.android.exoplayer2.h1.g getTrackSelector() {
            return trackSelector;
        }


        @Override
        public z0 getExoPlayer() {
            return player;
        }

        /**
         * Returns the live list rather than a copy, so changes made by callers affect dispatch
         * directly.
         */
        public List<VideoPlayer.PlayerEventListener> getListeners() {
            return listeners;
        }


        /**
         * Clears subclass state first. Playback always starts with playWhenReady true and position
         * 0; preparePos only selects the renderer setup.
         */
        @Override
        public void prepare(PlayInfo playInfo, int preparePos) {
            resetState();
            initPlayer(playInfo, true, 0, preparePos);
        }

        /**
         * Only stores the flag that initPlayer uses to decide how mediaSource is wrapped.
         */
        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            useClipping = playWhenReady;
        }

        /**
         * Runs the subclass hook first, then tears down the views. player is nulled so that a
         * second release skips that block. Listeners are told after the player is gone and are
         * then cleared, so each one is notified once.
         */
        @Override
        public void release() {
            onBeforeRelease();
            releaseViews();
            if (player != null) {
                player.b(this);
                player.f();
                player = null;
            }
            clearPlaybackState();
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.onPlayerReleased(this);
            }
            listeners.clear();
        }


        private void clearPlaybackState() {

        }

        protected void resetState() {
        }

        protected void onBeforeRelease() {

        }


        /**
         * Rebuilds dataSourceFactory only when the URL switches between network and local. It must
         * be assigned before createMediaSource, which reads the field. Requires that initPlayer
         * has already created player.
         */
        @Override
        public void setPlayInfo(PlayInfo playInfo) {
            boolean networkUrl = URLUtil.isNetworkUrl(playInfo.url);
            if (isNetworkUrl != networkUrl) {
                isNetworkUrl = networkUrl;
                dataSourceFactory = createDataSourceFactory(networkUrl, bandwidthMeter);
            }
            Uri uri = Uri.parse(playInfo.url);
            y source = createMediaSource(uri, null, com.google.android.exoplayer2.drm.k.a());
            player.a(new w(source), true, false);
        }


        /**
         * 准备播放器
         *
         * @param playWhenReady 是否自动播放
         */
        public void initPlayer(PlayInfo playInfo, boolean playWhenReady, long position, int preparePos) {
            AppLogger.logWarning("initPlayer: %s", playInfo.url);
            CookieHandler currentHandler = CookieHandler.getDefault();
            if (currentHandler != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }
            isNetworkUrl = URLUtil.isNetworkUrl(playInfo.url);
            dataSourceFactory = createDataSourceFactory(isNetworkUrl, bandwidthMeter);
            bandwidthMeter = new o.b_2(context).a();
            bandwidthMeter.a(mainHandler, new BandwidthSampleListener());

            l drmSessionManager = com.google.android.exoplayer2.drm.k.a();
            com.google.android.exoplayer2.h1.f.d_2 adaptiveTrackSelectionFactory = new com.google.android.exoplayer2.h1.f.d_2();
            a0 renderersFactory;
            // A non-zero preparePos adds one extra renderer setting that the zero case does not
            // get.
            if (preparePos != 0) {
                renderersFactory = new a0(context);
                renderersFactory.a(2);
                renderersFactory.a(true);
            } else {
                renderersFactory = new a0(context);
                renderersFactory.a(2);
            }
            trackSelector = new com.google.android.exoplayer2.h1.g(adaptiveTrackSelectionFactory);

            // Parameters are built once per controller and then reused, so the same settings carry
            // over to every later initPlayer call.
            if (trackSelectorParameters == null) {
                trackSelectorParameters = new com.google.android.exoplayer2.h1.g.e_2().a();
            }
            trackSelector.a(trackSelectorParameters);

            z0.b_2 builder = new z0.b_2(context, renderersFactory);
            builder.a(trackSelector);
            BufferLoadControl loadControl = new BufferLoadControl();
            builder.a(loadControl);
            player = builder.a();
            player.a(this);
            player.b(playWhenReady);
            Uri[] uris;
            String[] extensions;
            {
                Uri uri = Uri.parse(playInfo.url);
                uris = new Uri[]{uri};
                String extension = "";
                extensions = new String[]{extension};
            }
            y[] mediaSources = new y[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = createMediaSource(uris[i], extensions[i], drmSessionManager);
            }
            // useClipping is whatever setPlayWhenReady last stored, so a call made after this line
            // only affects the next initPlayer.
            mediaSource = useClipping ? new w(mediaSources[0]) : mediaSources[0];

            onSourceUrlSet(playInfo.url);
            if (playWhenReady) {
                player.b(true);
            } else {
                player.b(false);
            }
            final long t = System.currentTimeMillis();
            player.a(mediaSource, true, false);
        }

        protected void onSourceUrlSet(String url) {

        }


        /**
         * Network URLs get a cache layer over the same upstream factory that local URIs use
         * directly.
         */
        public k.a createDataSourceFactory(boolean isNetworkUrl, o bandwidthMeter) {
            if (isNetworkUrl) {
                return createCacheDataSourceFactory(new q(context.getApplicationContext(), bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter)));
            } else {
                return new q(context.getApplicationContext(), bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
            }
        }

        /**
         * All network playback shares the cache held by the VideoCacheManager singleton. 10 * 1024
         * * 1024 is 10,485,760 bytes.
         */
        private com.google.android.exoplayer2.upstream.cache.e_2 createCacheDataSourceFactory(q upstreamFactory) {
            s cache = VideoCacheManager.getInstance(BaseApp.getAppContext()).getCache();
            return new com.google.android.exoplayer2.upstream.cache.e_2(cache, upstreamFactory, new FileDataSource.a(),
                    new com.google.android.exoplayer2.upstream.cache.c_2(cache, 10 * 1024 * 1024), 3, null,
                    com.google.android.exoplayer2.upstream.cache.k.a);
        }

        private HttpDataSource.b_2 createHttpDataSourceFactory(com.google.android.exoplayer2.upstream.a0 bandwidthMeter) {
            return new com.google.android.exoplayer2.upstream.s(k0.a(BaseApp.getAppContext(), BaseApp.getAppContext().getString(StringRes.app_main_name)), bandwidthMeter);
        }

        /**
         * The type is resolved from the URI and overrideExtension. Only 0, 2 and 3 are handled;
         * any other type throws IllegalStateException out of initPlayer or setPlayInfo. Every
         * factory uses the dataSourceFactory field as it stands at call time.
         */
        private y createMediaSource(Uri uri, String overrideExtension, l<?> drmSessionManager) {
            int type = k0.a(uri, overrideExtension);
            switch (type) {
                case 0: // DASH
                    DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(dataSourceFactory);
                    dashFactory.a(drmSessionManager);
                    dashFactory.a(new com.google.android.exoplayer2.offline.b_2(new com.google.android.exoplayer2.source.dash.j.c_2(),
                            getStreamKeys(uri)));
                    return dashFactory.a(uri);
                case 2: // HLS
                    HlsMediaSource.Factory factory1 = new HlsMediaSource.Factory(dataSourceFactory);
                    factory1.a(drmSessionManager);
                    factory1.a(new com.google.android.exoplayer2.source.hls.playlist.b_2());
                    return factory1.a(uri);
                case 3: // progressive
                    b0.a factory2 = new b0.a(dataSourceFactory);
                    factory2.a(drmSessionManager);
                    return factory2.a(uri);
                default:
                    throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        private List<com.google.android.exoplayer2.offline.c_2> getStreamKeys(Uri uri) {
            return Collections.emptyList();
        }

        protected void onStateChanged(boolean playWhenReady, int state) {

        }

        protected void onTracksChanged(j0 trackGroups, com.google.android.exoplayer2.h1.k trackSelections) {
        }

        /**
         * Each callback runs the subclass hook before the listeners. The list is a plain ArrayList
         * walked with for-each, so a listener that adds or removes listeners during dispatch
         * throws ConcurrentModificationException.
         */
        @Override
        public void a(com.google.android.exoplayer2.c1.c_2.a eventTime, boolean playWhenReady, int playbackState) {
            onStateChanged(playWhenReady, playbackState);
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.a(eventTime, playWhenReady, playbackState);
            }
        }

        @Override
        public void a(com.google.android.exoplayer2.c1.c_2.a eventTime, ExoPlaybackException error) {
            onPlayerError(error);
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.a(eventTime, error);
            }
        }

        @Override
        public void a(com.google.android.exoplayer2.c1.c_2.a eventTime, Surface surface) {
            onSurfaceReady();
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.a(eventTime, surface);
            }
        }

        /**
         * Track changes reach only the subclass hook, never the listeners.
         */
        @Override
        public void a(com.google.android.exoplayer2.c1.c_2.a eventTime, j0 trackGroups, com.google.android.exoplayer2.h1.k trackSelections) {
            onTracksChanged(trackGroups, trackSelections);
        }

        protected void onPlayerError(ExoPlaybackException error) {

        }

        protected void onSurfaceReady() {

        }

        /**
         * Video size changes go only to the listeners, with no subclass hook.
         */
        @Override
        public void a(com.google.android.exoplayer2.c1.c_2.a eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.a(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }

        @Override
        public void seekTo(long position) {
        }

        /**
         * Forwards each bandwidth sample to the overridable onBandwidthSample hook.
         */
        private class BandwidthSampleListener implements com.google.android.exoplayer2.upstream.f.a {
            @Override
            public void a(int elapsedMs, long bytesTransferred, long bitrate) {
                onBandwidthSample(elapsedMs, bytesTransferred, bitrate);
            }
        }

        protected void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {

        }

        @Override
        public void a(com.google.android.exoplayer2.c1.c_2.a eventTime, int repeatMode) {

        }
    }
}
