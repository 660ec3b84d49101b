/*
 * Shows a progress screen while media is saved, then finishes with RESULT_OK and the saved
 * location. startDownload handles three sources in priority order. First is a "url" extra fetched
 * by MediaDownloader. Next is a list of status items from ParcelStash under
 * "DownloadActivityStatusItems", copied together to the video folder. Last is one local item, from
 * "localItem" or built from "tempFilePath" and "tempFileMimeType", copied to a folder picked by
 * its mime type. Every callback checks isActivityInvalid before touching views, and failures swap
 * the progress view for a retry layout whose callback resets progress and calls startDownload
 * again. A banner ad is loaded only for URL downloads; onDestroy releases it, cancels the URL
 * download and drops pending delayed results.
 */
package com.mx.welvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mx.welvilor.api.MediaDownloader;
import com.mx.welvilor.module.LocalStatusItem;
import com.mx.welvilor.preload.ParcelStash;
import com.mx.welvilor.utils.ConnectivityUtils;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.StatusSaver;
import com.mx.welvilor.utils.StorageUtils;
import com.mx.welvilor.view.ReloadLayout;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.panel.PanelNativePlacement;
import com.next.innovation.takatak.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class DownloadActivity extends BaseActivity implements MxAdManager.Releasable {
    private static final String TAG = DownloadActivity.class.getSimpleName();
    private String url;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView cancelButton;
    private View progressLayout;
    private ReloadLayout retryLayout;
    /**
     * -1 means no list position was passed, and the result then carries no "position" extra.
     */
    private int position = -1;
    private ArrayList<LocalStatusItem> statusItems;
    private LocalStatusItem localItem;
    private LinearLayout adContainer;
    /**
     * When empty, URL downloads use the directory MediaDownloader derives from the URL; otherwise
     * getDownloadDir maps this name to a folder.
     */
    private String dirType = null;
    private String tempFilePath = null;
    private String tempFileMimeType = null;

    /**
     * Created with the activity, so it runs on the main thread; it delays copy results by 500 ms
     * and is cleared in onDestroy.
     */
    private Handler handler = new Handler();

    private boolean isActivityInvalid() {
        if (isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return true;
        }
        return false;
    }

    private void startDownload() {
        // A non-empty url wins even when local items were also passed.
        if (!TextUtils.isEmpty(url)) {
            File dir;
            if (TextUtils.isEmpty(dirType)) {
                dir = MediaDownloader.getDirectoryForUrl(url);
            } else {
                dir = getDownloadDir();
            }
            MediaDownloader.getInstance().download(url, dir, new MediaDownloader.DownloadCallback() {
                @Override
                public void onSuccess(String file) {
                    if (!isActivityInvalid()) {
                        Intent it = new Intent();
                        // URL success returns "savePath", while both copy paths return
                        // "folderPath" and optionally "position", so callers must read the extra
                        // that matches the source.
                        it.putExtra("savePath", file);
                        setResult(Activity.RESULT_OK, it);
                        finish();
                    }
                }

                @SuppressLint("DefaultLocale")
                @Override
                public void onProgress(int progress) {
                    if (!isActivityInvalid()) {
                        progressBar.setProgress(progress);
                        // The value is shown as given: a progress of 42 displays "42%".
                        progressText.setText(progress + "%");
                    }
                }

                @Override
                public void onFailure() {
                    if (!isActivityInvalid()) {
                        progressLayout.setVisibility(View.GONE);
                        retryLayout.showDefaultError();
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Each slot matches the item at the same index. A null item, or one without a
            // filePath, leaves its slot null, and the array is passed to saveFiles as is.
            File[] files;
            if (statusItems != null) {
                int size = statusItems.size();
                files = new File[size];
                for (int i = 0; i < size; i++) {
                    if (statusItems.get(i) == null || statusItems.get(i).filePath == null) continue;
                    files[i] = new File(statusItems.get(i).filePath);
                }
                // Every status item goes to the video download folder, whatever its type.
                StatusSaver.getInstance().saveFiles(files, StorageUtils.downloadDirectory.video().getAbsolutePath(), new StatusSaver.FilesCopyCallback() {
                    @Override
                    public void onError(String error) {
                        Logger.debug(TAG, "onFileCopyFailed: " + error);
                        if (!isActivityInvalid()) {
                            progressLayout.setVisibility(View.GONE);
                            retryLayout.showDefaultError();
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        Logger.debug(TAG, "onFileCopying: " + String.valueOf(progress));
                        if (!isActivityInvalid()) {
                            progressBar.setProgress(progress);
                            progressText.setText(progress + "%");
                        }
                    }

                    @Override
                    public void onSuccess(String folderPath) {
                        Logger.debug(TAG, "onFileCopySuccess: " + folderPath);
                        if (!isActivityInvalid()) {
                            // The result is set 500 ms later; if onDestroy runs first, removing
                            // the handler's callbacks drops it.
                            handler.postDelayed(() -> {
                                Intent it = new Intent();
                                it.putExtra("folderPath", folderPath);
                                if (position != -1) {
                                    it.putExtra("position", position);
                                }
                                setResult(Activity.RESULT_OK, it);
                                finish();
                            }, 500);
                        }
                    }
                });
            } else {
                if (localItem != null) {
                    // Patterns are matched against "." plus the mime type field. A value such as
                    // "jpeg" becomes ".jpeg" and selects the image folder, and "mp4" becomes
                    // ".mp4" and selects the video folder.
                    Pattern videoRegrex = Pattern.compile(".*\\.mp4$");
                    Pattern imageRegrex = Pattern.compile(".*\\.(jpg|jpeg|png|webp)$");
                    Pattern gifRegrex = Pattern.compile(".*\\.gif$");
                    String downloadFolderPath = "";
                    if (videoRegrex.matcher(String.format(".%s", this.localItem.mimeType)).matches()) {
                        downloadFolderPath = StorageUtils.downloadDirectory.video().getAbsolutePath();
                    } else if (imageRegrex.matcher(String.format(".%s", this.localItem.mimeType)).matches()) {
                        downloadFolderPath = StorageUtils.downloadDirectory.image().getAbsolutePath();
                    } else if (gifRegrex.matcher(String.format(".%s", this.localItem.mimeType)).matches()) {
                        downloadFolderPath = StorageUtils.downloadDirectory.gif().getAbsolutePath();
                    }

                    // For any other type this returns without starting a copy or showing the retry
                    // layout, so the progress view stays up.
                    if (TextUtils.isEmpty(downloadFolderPath)) {
                        return;
                    }

                    File file = new File(this.localItem.filePath);
                    StatusSaver.getInstance().saveFile(file, downloadFolderPath, new StatusSaver.FileCopyCallback() {
                        @Override
                        public void onError(String error) {
                            Logger.debug(TAG, "onFileCopyFailed: " + error);
                            if (!isActivityInvalid()) {
                                progressLayout.setVisibility(View.GONE);
                                retryLayout.showDefaultError();
                                retryLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            Logger.debug(TAG, "onFileCopying: " + String.valueOf(progress));
                            if (!isActivityInvalid()) {
                                progressBar.setProgress(progress);
                                progressText.setText(progress + "%");
                            }
                        }

                        @Override
                        public void onSuccess(String folderPath) {
                            Logger.debug(TAG, "onFileCopySuccess: " + folderPath);
                            if (!isActivityInvalid()) {
                                handler.postDelayed(() -> {
                                    Intent it = new Intent();
                                    it.putExtra("folderPath", folderPath);
                                    if (position != -1) {
                                        it.putExtra("position", position);
                                    }
                                    setResult(Activity.RESULT_OK, it);
                                    finish();
                                }, 500);
                            }
                        }
                    });
                }
            }
        }
    }

    private File getDownloadDir() {
        // Only reached when dirType is non-empty, since a switch on a null String throws
        // NullPointerException.
        switch (dirType) {
            case "Video":
                return StorageUtils.downloadDirectory.video();
            case "Gif":
                return StorageUtils.downloadDirectory.gif();
            case "Image":
                return StorageUtils.downloadDirectory.image();
            case "Other":
                return StorageUtils.downloadDirectory.other();
            case "WhatsApp/Media/.Statuses":
                return StorageUtils.downloadDirectory.statuses();
            case "Create":
                return StorageUtils.downloadDirectory.create();
        }
        // Any name not listed falls back to the default download directory.
        return StorageUtils.downloadDirectory.defaultDir();
    }


    @Override
    public void finish() {
        super.finish();
        // Every finish, including the early ones in onCreate, closes with a fade-out instead of
        // the default transition.
        overridePendingTransition(0, R.anim.out_alpha);
    }

    private PanelNativePlacement getDownloadBannerAd() {
        // Returns null when the ad manager instance does not exist.
        MxAdManager adManager = MxAdManager.getInstance();
        if (adManager != null) {
            return adManager.getSingleNative("downloadBanner");
        }
        return null;
    }

    @Override
    public void release() {
        // Only logs; the activity is registered with the ad manager in loadBannerAd and removed in
        // releaseBannerAd.
        Logger.debug(TAG, "onAdConfigUpdate");
    }

    private AdListener<PanelNativePlacement> adListener;

    private void loadBannerAd() {
        // Ads are shown only for URL downloads; releaseBannerAd uses the same guard.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Built once and reused, so releaseBannerAd removes the same listener instance that was
        // added.
        if (adListener == null) {
            adListener = new AdListener<PanelNativePlacement>() {

                @Override
                public void onAdLoaded(@NonNull PanelNativePlacement ad, @NonNull Ad2 ad2) {
                    Logger.debug(TAG, "onAdLoaded");
                    // Clears any earlier ad view so a new load replaces it instead of stacking a
                    // second one.
                    adContainer.removeAllViews();

                    View view = ad.firstLoaded()
                            .createView(adContainer, true, R.layout.download_ad_view);
                    adContainer.addView(view);
                }

                @Override
                public void onAdOpened(@NonNull PanelNativePlacement ad, @NonNull Ad2 ad2) {
                    Logger.debug(TAG, "onAdOpened");
                }

                @Override
                public void onAdClosed(@NonNull PanelNativePlacement ad, @NonNull Ad2 ad2) {
                    Logger.debug(TAG, "onAdClosed");
                }

                @Override
                public void onAdClicked(@NonNull PanelNativePlacement ad, @NonNull Ad2 ad2) {
                    Logger.debug(TAG, "onAdClicked");
                }

                @Override
                public void onAdFailedToLoad(@NonNull PanelNativePlacement ad,
                                             @Nullable Ad2 ad2, int errorCode) {
                    Logger.debug(TAG, "onAdFailedToLoad");
                }

                @Override
                public void onAdConfigChanged(@NonNull PanelNativePlacement ad) {
                    Logger.debug(TAG, "onAdConfigChanged");
                }
            };
        }

        PanelNativePlacement ad = getDownloadBannerAd();
        // The listener is attached only when the ad SDK is initialized and the placement exists.
        // Registration as releasable below happens whenever a manager instance exists.
        if (MxAdManager.isInitialized() && ad != null) {
            ad.addListener(adListener);
        }

        MxAdManager adManager = MxAdManager.getInstance();
        if (adManager != null) {
            adManager.addReleasable(this);
        }
    }

    private void releaseBannerAd() {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        MxAdManager adManager = MxAdManager.getInstance();
        if (adManager != null) {
            adManager.removeReleasable(this);
        }

        PanelNativePlacement ad = getDownloadBannerAd();
        if (ad != null) {
            ad.removeListener(adListener);
            // Detaches the listener before releasing the loader, so a late load no longer writes
            // into adContainer.
            ad.releaseLoader();
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.dirType = intent.getStringExtra("dirType");
        this.position = intent.getIntExtra("position", -1);
        this.localItem = intent.getParcelableExtra("localItem");

        // The status list comes from the stash, not the intent; the caller must store it under
        // this key before starting.
        this.statusItems = ParcelStash.INSTANCE.take("DownloadActivityStatusItems");

        this.tempFilePath = intent.getStringExtra("tempFilePath");
        this.tempFileMimeType = intent.getStringExtra("tempFileMimeType");

        // Both temp extras must be non-empty, and then they replace any "localItem" extra.
        if (!TextUtils.isEmpty(tempFilePath) && !TextUtils.isEmpty(tempFileMimeType)) {
            localItem = new LocalStatusItem(tempFilePath, tempFileMimeType);
        }

        // With no url, no local item and no non-empty list there is nothing to save, so the screen
        // closes before its layout is inflated.
        if (TextUtils.isEmpty(url) && localItem == null && (statusItems == null || statusItems.size() == 0)) {
            finish();
            return;
        }

        // Only URL downloads need a network; local copies proceed offline.
        if (!ConnectivityUtils.isConnected(this) && !TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_download);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        retryLayout = findViewById(R.id.download_retry);
        retryLayout.setDesc(getString(R.string.fail_to_download_video));
        retryLayout.showDefaultError();
        progressLayout = findViewById(R.id.download_progress);
        progressBar = findViewById(R.id.download_progress_bar);
        progressText = findViewById(R.id.download_progress_text);
        cancelButton = findViewById(R.id.download_cancel_btn);
        adContainer = findViewById(R.id.ad_container);

        // Retry restores the initial visible state (progress 0, empty text, progress view shown,
        // retry hidden) before running startDownload again with the same source.
        retryLayout.setReloadCallback(() -> {
            progressBar.setProgress(0);
            progressText.setText(null);
            progressLayout.setVisibility(View.VISIBLE);
            retryLayout.showDefaultError();
            retryLayout.setVisibility(View.GONE);
            startDownload();
        });

        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> {
            // Cancel passes the current url, which is null for local copies.
            MediaDownloader.getInstance().cancel(url);
            finish();
        });
        loadBannerAd();
        startDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBannerAd();
        // The downloader outlives this screen, so a running URL download is cancelled here.
        if (!TextUtils.isEmpty(url)) {
            MediaDownloader.getInstance().cancel(url);
        }
        if (handler != null) {
            // A null token removes every pending callback and message, including the delayed 500
            // ms result.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed, so the screen is left only through cancel or a finished save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
