/*
 * Prefetches the start of short videos into an ExoPlayer SimpleCache on disk, shared by the whole
 * process as one instance and capped at 100 MB with least-recently-used eviction. preloadNearby
 * picks video items after the current feed index and passes their URLs to cacheVideo, which runs
 * each download on the IO executor and de-duplicates it through pendingTasks. getCache hands out
 * the same cache so playback can read it. setPlayPosition records the current index and broadcasts
 * changes through PlayPositionNotifier, and preloadCover warms Glide's image cache.
 */
package com.mx.welvilor.preload;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ThreadPools;

import com.next.innovation.takatak.lite.R;
import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoCacheManager {
    private static final String TAG = "e";
    private Context appContext;
    private SimpleCache cache;

    /**
     * A concurrent queue, because URLs are added on the caller's thread and removed from IO-thread
     * callbacks. contains on it is a linear scan.
     */
    private Queue<String> pendingTasks = new ConcurrentLinkedQueue<>();
    private int playPosition = -1;

    /**
     * volatile together with the double-checked lock in getInstance ensures only one SimpleCache
     * is built. ExoPlayer rejects a second SimpleCache on the same folder.
     */
    private static volatile VideoCacheManager instance;

    /**
     * Only the first caller's context is used, and only as its application context, so the
     * singleton does not hold an activity.
     */
    private VideoCacheManager(Context context) {
        appContext = context.getApplicationContext();
        DatabaseProvider databaseProvider = new ExoDatabaseProvider(appContext);
        // 100 * 1024 * 1024 = 104,857,600 bytes, after which least-recently-used data is evicted.
        CacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);
        cache = new SimpleCache(getCacheDirectory(appContext), cacheEvictor,
                databaseProvider);
    }

    public static VideoCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A URL stays in pendingTasks until the progress callback reports the full range or an
     * exception occurs. While it is there, repeat calls return early.
     */
    public void cacheVideo(String videoUrl) {
        if (pendingTasks.contains(videoUrl)) {
            Logger.debug(TAG, String.format("cache task[%s] exists", videoUrl));
            return;
        }
        pendingTasks.add(videoUrl);
        ThreadPools.getIoExecutor().execute(() -> {
            try {
                //check exists
                DataSpec dataSpec = new DataSpec(Uri.parse(videoUrl), 0, 256 * 1024, null);
                CacheKeyFactory cacheKeyFactory = CacheKeyFactory.DEFAULT;
                DataSource upstream = new DefaultDataSourceFactory(
                        BaseApp.getAppContext(),
                        Util.getUserAgent(appContext,
                                BaseApp.getAppContext().getResources().getString(R.string.app_main_name))
                ).createDataSource();

                // Asks how many bytes of that range are already cached under the key built from
                // the URL. Any cached byte counts as done, so a prefix with only 10 KB cached is
                // not topped up.
                Pair<Long, Long> cachePair = Pair.create(dataSpec.length, cache.getCachedBytes(cacheKeyFactory.buildCacheKey(dataSpec), dataSpec.position, dataSpec.length));
                if (cachePair != null) {
                    long cachedBytes = cachePair.second;
                    if (cachedBytes > 0) {
                        return;
                    }
                }
                // CacheWriter reads through CacheDataSource, which stores what it fetches into the
                // cache. cache() blocks this IO thread until the range is written.
                new CacheWriter(new CacheDataSource(cache, upstream), dataSpec,
                        null, (requestLength, bytesCached, newBytesCached) -> {
                            // Once bytesCached reaches the requested 262,144 bytes, the URL is
                            // dropped so it can be queued again later.
                            if (bytesCached >= requestLength) {
                                Logger.debug(TAG, String.format("cache task[%s] complete", videoUrl));
                                pendingTasks.remove(videoUrl);
                            }
                        }).cache();
            } catch (Exception e) {
                pendingTasks.remove(videoUrl);
            }
        });
    }

    /**
     * Prefers the external cache directory and falls back to internal storage when that is null,
     * then uses a video_cache subfolder, creating it if missing.
     */
    public static File getCacheDirectory(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        cacheDir = new File(cacheDir, "video_cache");

        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    public SimpleCache getCache() {
        return cache;
    }

    /**
     * Looks at up to five items after position and queues only FeedItems of type "r_shortv".
     * Example: position 3 in a list of 20 checks indices 4 to 8, while position 18 checks only
     * index 19.
     */
    public void preloadNearby(int position, List<?> data) {
        if (data == null || data.isEmpty() || position < 0 || position >= data.size()) {
            return;
        }
        int end = Math.min(position + 6, data.size());
        for (int i = position + 1; i < end; i++) {
            Object obj = data.get(i);
            if (!(obj instanceof FeedItem)) {
                continue;
            }
            FeedItem feedItem = (FeedItem) obj;
            if ("r_shortv".equals(feedItem.type)) {//only cache video
                cacheVideo(feedItem.getAppropriatePlayInfo().url);
            }
        }
    }

    /**
     * Sets the index to -1 without notifying, so the next setPlayPosition broadcasts even if it
     * repeats the earlier index.
     */
    public void resetPosition() {
        playPosition = -1;
    }

    /**
     * Loads the image into Glide's caches without showing it, so a later display can come from the
     * cache.
     */
    public void preloadCover(String url) {
        Glide.with(BaseApp.getAppContext()).load(url).preload();
    }

    /**
     * Broadcasts only on change, so calling repeatedly with the same index posts once.
     */
    public void setPlayPosition(int playPosition) {
        if (this.playPosition != playPosition) {
            this.playPosition = playPosition;
            PlayPositionNotifier.dispatchPosition(playPosition);
        }

    }
}
