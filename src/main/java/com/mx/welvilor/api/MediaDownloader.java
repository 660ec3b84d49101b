/*
 * Downloads media URLs to files over OkHttp, naming each file from its URL so findCachedFile can
 * locate it later. download registers the URL in pendingDownloads, so a second request for a URL
 * already in flight is dropped. It streams the body into a hidden temp file, reports whole-percent
 * progress, then renames the temp file to the final name. Callbacks are posted to the main thread
 * with the Call as token, which lets cancel drop them along with the call and temp file. Success
 * also broadcasts a media-scan intent for the saved file.
 */
package com.mx.welvilor.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.Md5Utils;
import com.mx.welvilor.utils.StorageUtils;
import com.mx.welvilor.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MediaDownloader {

    private static final String TAG = "m";
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static MediaDownloader instance;

    private Handler handler;
    /**
     * Keyed by URL. Each entry holds the target directory and the Call, so cancel can stop the
     * call and find its temp file.
     */
    private ConcurrentHashMap<String, Pair<File, Call>> pendingDownloads;

    private MediaDownloader() {
        handler = new Handler(Looper.getMainLooper());
        pendingDownloads = new ConcurrentHashMap<>();
    }

    static String getTag() {
        return TAG;
    }

    public static MediaDownloader getInstance() {
        if (instance == null) {
            synchronized (MediaDownloader.class) {
                if (instance == null) {
                    instance = new MediaDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * The suffix comes from the last dot of the last path segment; a dot at index 0 is ignored.
     * The base is the first 32-character hex path segment, otherwise the MD5 of the whole URL. For
     * example, ".../0123456789abcdef0123456789abcdef/clip.mp4" gives
     * "AppMedia_0123456789abcdef0123456789abcdef.mp4".
     */
    private String buildCacheFileName(String url) {
        Uri mediaUri = Uri.parse(url);
        String lastSegment = mediaUri.getLastPathSegment();
        String suffix = "";

        if (lastSegment != null) {
            int lastDotPos = lastSegment.lastIndexOf(".");
            if (lastDotPos > 0) {
                suffix = lastSegment.substring(lastDotPos);
            }
        }

        String fileNameBase = "";
        // A single matcher is reset for each segment instead of being built per segment.
        Matcher md5Matcher =Pattern.compile("^([a-fA-F0-9]{32})$").matcher("");
        for (String pathSegment : mediaUri.getPathSegments()) {
            // The length test skips most segments before the regex runs.
            if (pathSegment.length() != 32) {
                continue;
            }
            if (md5Matcher.reset(pathSegment).matches()) {
                fileNameBase = pathSegment;
                break;
            }
        }

        if (TextUtils.isEmpty(fileNameBase)) {
            fileNameBase = Md5Utils.md5(url);
        }

        return "AppMedia_" + fileNameBase + suffix;
    }

    private void scanMediaFile(String path) {
        // Broadcasts the file itself.
        Uri imageUri = Uri.fromFile(new File(path));
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
        BaseApp.getAppContext().sendBroadcast(scanFileIntent);
    }

    public File findCachedFile(String url, File directory) {
        String cacheFileName = buildCacheFileName(url);
        File cacheFile = new File(directory, cacheFileName);
        return cacheFile.exists() && cacheFile.isFile() ?  cacheFile : null;
    }

    /**
     * Uses the same suffix rule as buildCacheFileName, matched case-insensitively. An empty URL or
     * an unlisted suffix goes to the default directory.
     */
    public static File getDirectoryForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return StorageUtils.DownloadDirectory.getDefaultDirectory();
        }
        Uri mediaUri = Uri.parse(url);
        String suffix = "";
        String lastSegment = mediaUri.getLastPathSegment();
        if (lastSegment != null) {
            int lastDotPos = lastSegment.lastIndexOf(".");
            if (lastDotPos > 0) {
                suffix = lastSegment.substring(lastDotPos);
            }
        }

        if (".mp4".equalsIgnoreCase(suffix)) {
            return StorageUtils.DownloadDirectory.getVideoDirectory();
        } else if (".gif".equalsIgnoreCase(suffix)) {
            return StorageUtils.DownloadDirectory.getGifDirectory();
        } else if (".png".equalsIgnoreCase(suffix) || ".jpg".equalsIgnoreCase(suffix) || ".jpeg".equalsIgnoreCase(suffix) || ".webp".equalsIgnoreCase(suffix)) {
            return StorageUtils.DownloadDirectory.getImageDirectory();
        }

        return StorageUtils.DownloadDirectory.getDefaultDirectory();
    }

    public void download(String url, File storage, DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        Call downloadCall = HttpClient.getPlainClient().newCall(request);
        // If the URL is already pending, the new call is never enqueued and this caller's callback
        // is never invoked.
        if (pendingDownloads.putIfAbsent(url, Pair.create(storage, downloadCall)) != null) {
            return;
        }

        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(getTag(), e.getMessage());
                // A cancelled call stays silent, because cancel has already removed its entry.
                if (!call.isCanceled()) {
                    notifyFailure(url, call, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                FileOutputStream out = null;
                InputStream in = null;
                try {
                    String fileName = buildCacheFileName(url);
                    File cache = new File(storage, fileName);
                    // Partial data lives under a dot-prefixed temp name, so findCachedFile never
                    // sees an incomplete file under the final name.
                    File temp = new File(storage, String.format(".%s.tmp", fileName));
                    ResponseBody responseBody = response.body();
                    in = responseBody.byteStream();
                    // A non-2xx status ends as a failure before any file is opened.
                    if (!response.isSuccessful()) {
                        notifyFailure(url, call, callback);
                        return;
                    }
                    out = new FileOutputStream(temp);
                    long total = responseBody.contentLength();
                    long downloaded = 0;
                    int len;
                    int progress = 0;
                    byte[] buffer = new byte[1024 * 4];
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        downloaded += len;
                        // contentLength is -1 when unknown, which skips progress reports. For
                        // example, 4096 of 10000 bytes gives 40.96, reported as 40. A report is
                        // posted only when the integer changes, so there are at most about 100 per
                        // download.
                        if (total > 0) {
                            float rate = downloaded * 1.0f / total * 100;
                            int current = (int)rate;
                            if (progress != current) {
                                progress = current;
                                notifyProgress(progress, call, callback);
                            }
                        }
                    }

                    out.flush();
                    // A failed rename reports failure and leaves the temp file in place.
                    if (temp.renameTo(cache)) {
                        notifySuccess(url, cache.getAbsolutePath(), call, callback);
                    } else {
                        notifyFailure(url, call, callback);
                    }
                } catch (Throwable throwable) {
                    Logger.error(getTag(), throwable.getMessage());
                    if (!call.isCanceled()) {
                        notifyFailure(url, call, callback);
                    }
                } finally {
                    // Closes both streams on every path, including the early return for a bad
                    // status.
                    StreamUtils.closeQuietly(in, out);
                }
            }
        });
    }

    /**
     * Removing the entry first means the failure from the cancelled call is not reported. The
     * queued main-thread posts are dropped and any partial temp file is deleted.
     */
    public void cancel(String url) {
        Pair<File, Call> callPair = pendingDownloads.remove(url);
        if (callPair == null) {
            return;
        }
        File storage = callPair.first;
        Call downloadCall = callPair.second;
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        // Drops the pending posts of this download alone; each is posted with its call as the token.
        handler.removeCallbacksAndMessages(downloadCall);
        String fileName = buildCacheFileName(url);
        File temp = new File(storage, String.format(".%s.tmp", fileName));
        if (temp.exists()) {
            temp.delete();
        }
    }

    /**
     * Clearing the entry lets the same URL be downloaded again. The media scan is sent from the
     * OkHttp callback thread.
     */
    private void notifySuccess(String url, String filePath, Call call, DownloadCallback downloadCallback) {
        pendingDownloads.remove(url);

        if (downloadCallback != null) {
            // An uptime of now makes the post run as soon as possible. The call token lets cancel
            // remove it with removeCallbacksAndMessages(call).
            handler.postAtTime(() -> downloadCallback.onSuccess(filePath), call, SystemClock.uptimeMillis());
        }

        scanMediaFile(filePath);
    }

    private void notifyFailure(String url, Call call, DownloadCallback downloadCallback) {
        pendingDownloads.remove(url);
        if (downloadCallback != null) {
            handler.postAtTime(downloadCallback::onFailure, call, SystemClock.uptimeMillis());
        }
    }

    /**
     * Unlike success and failure, progress leaves the pending entry in place.
     */
    private void notifyProgress(int progress, Call call, DownloadCallback downloadCallback) {
        if (downloadCallback != null) {
            handler.postAtTime(() -> downloadCallback.onProgress(progress), call, SystemClock.uptimeMillis());
        }
    }

    public interface DownloadCallback {
        void onSuccess(String filePath);
        void onFailure();
        void onProgress(int percentage);
    }
}
