/*
 * Builds and drives ExoPlayer playback for the video player layer: createPlayer hands out an
 * ExoPlayerController, and prepare or initPlayer then builds a bandwidth meter, a data source
 * factory (cache-backed for network URLs), a track selector, renderers and the player, and starts
 * it on a media source chosen from the URL. setPlayInfo swaps the source on the player already
 * built, so it needs an earlier prepare or initPlayer. Player analytics callbacks go first to
 * protected hooks that subclasses override, then to every registered PlayerEventListener. The
 * static cookie manager is shared by all controllers and installed as the process default on each
 * initPlayer.
 */
package com.mx.welvilor.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.PlayInfo;
import com.mx.welvilor.preload.VideoCacheManager;
import com.next.innovation.takatak.lite.R;
import app.log.AppLogger;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerFactory implements VideoPlayer.PlayerFactory {

    /**
     * One instance for the whole process; initPlayer installs it as the default CookieHandler, so
     * cookies set during one playback are sent again on later network loads.
     */
    public static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps a cookie only when its domain matches the host that sent
        // it.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public VideoPlayer.PlayerWrapper createPlayer(Context context, BasePlayer.Output output, PlayInfo playInfo) {
        // Each call gives a new, independent controller; playInfo is not used here, and media is
        // loaded only when prepare is called.
        return new ExoPlayerController(context, output);
    }

    /**
     * Wraps one SimpleExoPlayer at a time and acts as its AnalyticsListener, fanning events out to
     * the listeners list; empty protected methods are extension points for subclasses.
     */
    public static class ExoPlayerController implements VideoPlayer.PlayerWrapper, AnalyticsListener {
        protected SimpleExoPlayer player;
        private FrameLayout rootLayout;
        private MediaSource mediaSource;
        protected DefaultTrackSelector trackSelector;
        private DefaultTrackSelector.Parameters trackSelectorParameters;
        private DefaultBandwidthMeter bandwidthMeter;
        private DataSource.Factory dataSourceFactory;
        private Context context;
        private List<VideoPlayer.PlayerEventListener> listeners = new ArrayList<>();

        private boolean isNetworkUrl;
        private Handler mainHandler;
        private boolean hidePending;
        /**
         * Tears down only the views and keeps the player; it does nothing while hidePending is
         * true.
         */
        private Runnable hideRunnable = () -> {
            if (!hidePending) {
                releaseViews(); // 只释放视图，保留播放器
            }
        };
        private ViewGroup videoContainer;
        private ViewGroup surfaceContainer;
        private boolean looping = true;

        /**
         * output is not kept; the main-looper handler makes bandwidth samples and hideRunnable run
         * on the UI thread.
         */
        public ExoPlayerController(Context context, BasePlayer.Output output) {
            this.context = context;
            mainHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Safe to call repeatedly, since every step checks for null first; it also cancels any
         * queued hideRunnable so a late post cannot run on cleared views.
         */
        private void releaseViews() {
            if (surfaceContainer != null) {
                surfaceContainer.removeAllViews();
                surfaceContainer = null;
            }

            if (rootLayout != null && videoContainer != null) {
                rootLayout.removeView(videoContainer);
            }

            // videoContainer is set to null only when it still had a parent at this point, so a
            // container already detached above stays referenced.
            if (videoContainer != null) {
                ViewGroup parent = (ViewGroup) videoContainer.getParent();
                if (parent != null) {
                    parent.removeView(videoContainer);
                    videoContainer = null;
                }
            }

            mainHandler.removeCallbacks(hideRunnable);
        }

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
        public DefaultTrackSelector getTrackSelector() {
            return trackSelector;
        }


        @Override
        public SimpleExoPlayer getExoPlayer() {
            return player;
        }

        public List<VideoPlayer.PlayerEventListener> getListeners() {
            return listeners;
        }


        /**
         * Clears subclass state first. Playback always starts with playWhenReady true and position
         * 0; decoderType only selects the renderer setup.
         */
        @Override
        public void prepare(PlayInfo playInfo, int decoderType) {
            resetState();
            initPlayer(playInfo, true, 0, decoderType);
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            // The flag is not passed to the player; it only decides whether the next initPlayer
            // wraps the source in a LoopingMediaSource.
            looping = playWhenReady;
        }

        @Override
        public void release() {
            // The subclass hook runs before anything is torn down, so it still sees a live player
            // and views.
            onBeforeRelease();
            releaseViews();
            if (player != null) {
                // Detaching the listener before release stops player callbacks reaching listeners
                // that are about to be cleared.
                player.removeAnalyticsListener(this);
                player.release();
                player = null;
            }
            clearPlaybackState();
            // Listeners are told after the player is gone and are then dropped, so each gets
            // onPlayerReleased once per release; after this, setPlayInfo needs a new prepare
            // first.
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


        @Override
        public void setPlayInfo(PlayInfo playInfo) {
            // The data source factory is rebuilt only when the URL switches between network and
            // local. For example, going from a file path to an http URL swaps in the cache-backed
            // factory, reusing the bandwidth meter from the last initPlayer.
            boolean networkUrl = URLUtil.isNetworkUrl(playInfo.url);
            if (isNetworkUrl != networkUrl) {
                isNetworkUrl = networkUrl;
                dataSourceFactory = createDataSourceFactory(networkUrl, bandwidthMeter);
            }
            Uri uri = Uri.parse(playInfo.url);
            // A null extension makes the content type come from the URI alone.
            MediaSource source = createMediaSource(uri, null, DrmSessionManager.getDummyDrmSessionManager());
            // This path always loops, whatever setPlayWhenReady stored; resetPosition is true and
            // resetState false.
            player.prepare(new LoopingMediaSource(source), true, false);
        }


        /**
         * 准备播放器
         *
         * @param playWhenReady 是否自动播放
         */
        public void initPlayer(PlayInfo playInfo, boolean playWhenReady, long position, int decoderType) {
            AppLogger.logWarning("initPlayer: %s", playInfo.url);
            // Installed on every call because other code may have replaced the default handler
            // since the last one.
            CookieHandler currentHandler = CookieHandler.getDefault();
            if (currentHandler != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }
            isNetworkUrl = URLUtil.isNetworkUrl(playInfo.url);
            // A fresh meter per initPlayer, so bandwidth estimates start over with each prepared
            // item; samples are reported through mainHandler.
            bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
            bandwidthMeter.addEventListener(mainHandler, new BandwidthSampleListener());
            dataSourceFactory = createDataSourceFactory(isNetworkUrl, bandwidthMeter);

            DrmSessionManager drmSessionManager = DrmSessionManager.getDummyDrmSessionManager();
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultRenderersFactory renderersFactory;
            // A non-zero decoderType adds one extra renderer setting that the zero case does not
            // get.
            if (decoderType != 0) {
                renderersFactory = new DefaultRenderersFactory(context);
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
                renderersFactory.setEnableDecoderFallback(true);
            } else {
                renderersFactory = new DefaultRenderersFactory(context);
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            }
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

            // Parameters are built once and reused, so they carry over across repeated initPlayer
            // calls on one controller.
            if (trackSelectorParameters == null) {
                trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            }
            trackSelector.setParameters(trackSelectorParameters);

            // The previous player is detached and released before a new one is built, so this
            // controller never holds two live players.
            if (player != null) {
                player.removeAnalyticsListener(this);
                player.release();
            }
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, renderersFactory);
            builder.setTrackSelector(trackSelector);
            // Buffering policy comes from BufferLoadControl rather than the library default.
            BufferLoadControl loadControl = new BufferLoadControl();
            builder.setLoadControl(loadControl);
            player = builder.build();
            player.addAnalyticsListener(this);
            player.setPlayWhenReady(playWhenReady);
            Uri[] uris;
            String[] extensions;
            {
                Uri uri = Uri.parse(playInfo.url);
                uris = new Uri[]{uri};
                String extension = "";
                extensions = new String[]{extension};
            }
            // The array has length one here, so only mediaSources[0] is ever used below.
            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = createMediaSource(uris[i], extensions[i], drmSessionManager);
            }
            // looping is whatever setPlayWhenReady last stored, so a call made after this line
            // only affects the next initPlayer.
            mediaSource = looping ? new LoopingMediaSource(mediaSources[0]) : mediaSources[0];

            // Subclasses see the URL after the source is built and before prepare starts loading.
            onSourceUrlSet(playInfo.url);
            if (playWhenReady) {
                player.setPlayWhenReady(true);
            } else {
                player.setPlayWhenReady(false);
            }
            final long t = System.currentTimeMillis();
            // Loading starts here; playback begins once ready if playWhenReady was true.
            player.prepare(mediaSource, true, false);
        }

        protected void onSourceUrlSet(String url) {

        }


        public DataSource.Factory createDataSourceFactory(boolean isNetworkUrl, DefaultBandwidthMeter bandwidthMeter) {
            // Network URLs read through the shared disk cache, while other URIs (files, content,
            // assets) go straight through DefaultDataSourceFactory, which still wraps the HTTP
            // factory for any http scheme it meets.
            if (isNetworkUrl) {
                return createCacheDataSourceFactory(new DefaultDataSourceFactory(context.getApplicationContext(), bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter)));
            } else {
                return new DefaultDataSourceFactory(context.getApplicationContext(), bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
            }
        }

        private CacheDataSourceFactory createCacheDataSourceFactory(DefaultDataSourceFactory upstreamFactory) {
            // The cache comes from the app-wide VideoCacheManager, so playback and preloading
            // share stored data.
            SimpleCache cache = VideoCacheManager.getInstance(BaseApp.getAppContext()).getCache();
            // Cache writes are split into files of 10 * 1024 * 1024 = 10485760 bytes; flags 3
            // combine FLAG_BLOCK_ON_CACHE (1) and FLAG_IGNORE_CACHE_ON_ERROR (2), so reads wait on
            // a locked cache span and fall back to the network after a cache error. With
            // CacheKeyFactory.DEFAULT the key is the request's custom cache key, or its URI when
            // none is set.
            return new CacheDataSourceFactory(cache, upstreamFactory, new FileDataSource.Factory(),
                    new CacheDataSinkFactory(cache, 10 * 1024 * 1024), 3, null,
                    CacheKeyFactory.DEFAULT);
        }

        private HttpDataSource.Factory createHttpDataSourceFactory(TransferListener bandwidthMeter) {
            // The user agent is the app name string passed through Util.getUserAgent, which adds
            // the app version, Android release and ExoPlayer library version; the meter is passed
            // as transfer listener so HTTP reads feed its estimate.
            return new DefaultHttpDataSourceFactory(Util.getUserAgent(BaseApp.getAppContext(), BaseApp.getAppContext().getString(R.string.app_main_name)), bandwidthMeter);
        }

        /**
         * The type is resolved from the URI and overrideExtension. Only DASH, HLS and other are handled;
         * any other type throws IllegalStateException out of initPlayer or setPlayInfo. Every
         * factory uses the dataSourceFactory field as it stands at call time.
         */
        private MediaSource createMediaSource(Uri uri, String overrideExtension, DrmSessionManager drmSessionManager) {
            // Types are inferred from the path, for example ".mpd" gives DASH, ".m3u8" gives HLS
            // and ".mp4" gives OTHER; an ".ism" path gives SmoothStreaming and lands in the
            // default branch.
            int type = Util.inferContentType(uri, overrideExtension);
            switch (type) {
                case C.TYPE_DASH:
                    DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(dataSourceFactory);
                    dashFactory.setDrmSessionManager(drmSessionManager);
                    // The filtering parser wraps the standard DASH parser with the keys from
                    // getStreamKeys.
                    dashFactory.setManifestParser(new FilteringManifestParser<>(new DashManifestParser(),
                            getStreamKeys(uri)));
                    return dashFactory.createMediaSource(uri);
                case C.TYPE_HLS:
                    HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
                    hlsFactory.setDrmSessionManager(drmSessionManager);
                    hlsFactory.setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory());
                    return hlsFactory.createMediaSource(uri);
                case C.TYPE_OTHER: // progressive
                    ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                    progressiveFactory.setDrmSessionManager(drmSessionManager);
                    return progressiveFactory.createMediaSource(uri);
                default:
                    throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        /**
         * An empty list leaves DASH manifests unfiltered, so every representation stays
         * selectable.
         */
        private List<StreamKey> getStreamKeys(Uri uri) {
            return Collections.emptyList();
        }

        protected void onStateChanged(boolean playWhenReady, int state) {

        }

        protected void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
            // The subclass hook sees each state change before any registered listener.
            onStateChanged(playWhenReady, playbackState);
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
            }
        }

        @Override
        public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
            // Calls the one-argument protected overload, not this method, so there is no
            // recursion.
            onPlayerError(error);
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.onPlayerError(eventTime, error);
            }
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object surface, long renderTimeMs) {
            // onSurfaceReady is keyed to the first rendered frame, not to surface creation.
            onSurfaceReady();
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.onRenderedFirstFrame(eventTime, surface, renderTimeMs);
            }
        }

        @Override
        public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Track changes reach only the subclass hook; registered listeners are not told.
            onTracksChanged(trackGroups, trackSelections);
        }

        protected void onPlayerError(ExoPlaybackException error) {

        }

        protected void onSurfaceReady() {

        }

        @Override
        public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Size changes go only to listeners, with no subclass hook first.
            for (VideoPlayer.PlayerEventListener playerEventListener : getListeners()) {
                playerEventListener.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }

        @Override
        public void seekTo(long position) {
        }

        /**
         * Bridges BandwidthMeter samples into the controller's overridable hook; it is registered
         * in initPlayer with mainHandler, so it runs on the main thread.
         */
        private class BandwidthSampleListener implements BandwidthMeter.EventListener {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrate) {
                ExoPlayerController.this.onBandwidthSample(elapsedMs, bytesTransferred, bitrate);
            }
        }

        /**
         * elapsedMs is the sample window, bytesTransferred the bytes moved in it, and
         * bitrateEstimate the meter's running estimate in bits per second.
         */
        protected void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {

        }

        @Override
        public void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int repeatMode) {

        }
    }
}
