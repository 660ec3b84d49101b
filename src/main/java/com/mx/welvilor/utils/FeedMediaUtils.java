package com.mx.welvilor.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer2.ext.dav1d.Dav1dLibrary;
import com.mx.welvilor.module.DownInfo;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.PlayInfo;
import com.mx.welvilor.module.PosterInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Utils to get suitable feed media resources.
 */

public class FeedMediaUtils {

    /**
     * sCodecChecked makes the codec scan run at most once per process. sHevcSupported stays false
     * until that scan finds a hardware decoder with the HEVC Main profile.
     */
    private static boolean sCodecChecked;
    private static boolean sHevcSupported;

    /**
     * Pick play info according to conditions.
     *
     * @param feedItem feedItem
     * @param preferAV1 whether AV1 may be used
     * @return play info
     */
    public static PlayInfo pickPlayInfo(FeedItem feedItem, boolean preferAV1) {
        // A null item, a null list and an empty list all yield a PlayInfo with an empty URL, never
        // null.
        if (feedItem == null || feedItem.playList == null || feedItem.playList.isEmpty()) {
            return new PlayInfo("");
        }

        int h264Index = -1;
        int h265Index = -1;
        int av1Index = -1;
        // If a codec appears more than once, the last entry wins, because later indices overwrite
        // earlier ones. Null entries are skipped.
        for (int i = 0, size = feedItem.playList.size(); i < size; ++i) {
            PlayInfo play = feedItem.playList.get(i);
            if (play == null) {
                continue;
            }
            if ("h264".equalsIgnoreCase(play.codec)) {
                h264Index = i;
            } else if ("h265".equalsIgnoreCase(play.codec)) {
                h265Index = i;
            } else if ("av1".equalsIgnoreCase(play.codec)) {
                av1Index = i;
            }
        }

        PlayInfo playInfo = null;
        // AV1 is used only when it is supported and requested by the caller.
        if (-1 != av1Index && preferAV1 && Dav1dLibrary.isAvailable()) {
            // An AV1 entry with an empty URL does not end the search; selection falls through to
            // H265 and H264.
            PlayInfo pi = feedItem.playList.get(av1Index);
            if (pi != null && !TextUtils.isEmpty(pi.url)) {
                return pi;
            }
        }

        // Without an H265 entry the device codec scan is skipped and only H264 is considered.
        if (-1 == h265Index) {
            // H265 not found
            if (-1 != h264Index) {
                // H264 found
                playInfo = feedItem.playList.get(h264Index);
            }
            return playInfo != null && !TextUtils.isEmpty(playInfo.url) ? playInfo : new PlayInfo("");
        }

        // The scan runs lazily, only once an H265 entry exists.
        initCodecSupport();
        // When HEVC is supported the H265 entry is taken even if its URL is empty; that yields an
        // empty PlayInfo and H264 is not consulted.
        if (sHevcSupported) {
            // HEVC decoder supported
            playInfo = feedItem.playList.get(h265Index);
        } else {
            // HEVC decoder not supported
            if (-1 != h264Index) {
                // H264 found
                playInfo = feedItem.playList.get(h264Index);
            }
        }
        return playInfo != null && !TextUtils.isEmpty(playInfo.url) ? playInfo : new PlayInfo("");
    }

    /**
     * Get play info.
     *
     * @param feedItem feedItem
     * @return PlayInfo
     */
    public static PlayInfo getPlayInfo(FeedItem feedItem) {
        // AV1 is still chosen only when Dav1dLibrary.isAvailable() also returns true.
        return pickPlayInfo(feedItem, /* preferAV1 = */ true);
    }

    /**
     * Get H264 play info.
     *
     * @param feedItem feedItem
     * @return PlayInfo
     */
    public static PlayInfo getH264PlayInfo(FeedItem feedItem) {
        if (feedItem == null || feedItem.playList == null || feedItem.playList.isEmpty()) {
            return new PlayInfo("");
        }

        // Returns the first H264 entry even if its URL is empty, unlike pickPlayInfo.
        for (int i = 0, size = feedItem.playList.size(); i < size; ++i) {
            PlayInfo playInfo = feedItem.playList.get(i);
            if (playInfo != null && "h264".equalsIgnoreCase(playInfo.codec)) {
                return playInfo;
            }
        }

        return new PlayInfo("");
    }

    /**
     * Get small poster.
     *
     * @param feedItem feedItem
     * @return PosterInfo
     */
    public static PosterInfo getSmallPoster(FeedItem feedItem) {
        // Both bounds are a third of the screen height, giving a square target. For a 1920 px
        // screen that is 640 x 640, area 409600. Only the area is compared downstream.
        return getGifPoster(feedItem, ScreenUtils2.getScreenWidth() / 3,
                ScreenUtils2.getScreenWidth() / 3);
    }

    /**
     * Get thumbnail poster.
     *
     * @param feedItem feedItem
     * @return PosterInfo
     */
    public static PosterInfo getThumbPoster(FeedItem feedItem) {
        // Unlike getSmallPoster, this searches the "pubpage" posters rather than the gif list.
        return getPosterForSize(feedItem, ScreenUtils2.getScreenWidth() / 3,
                ScreenUtils2.getScreenWidth() / 3);
    }

    /**
     * Get screen size poster.
     *
     * @param feedItem feedItem
     * @return PosterInfo
     */
    public static PosterInfo getScreenPoster(FeedItem feedItem) {
        return getPosterBySize(feedItem, ScreenUtils2.getScreenWidth(), ScreenUtils2.getScreenHeight());
    }

    /**
     * Get full screen pubpage poster.
     *
     * @param feedItem feedItem
     * @return PosterInfo
     */
    public static PosterInfo getFullPoster(FeedItem feedItem) {
        return getPubPagePoster(feedItem, ScreenUtils2.getScreenWidth(), ScreenUtils2.getScreenHeight());
    }

    /**
     * With type "", only posters whose type is exactly "" are considered.
     */
    public static PosterInfo getPosterBySize(FeedItem feedItem, int maxHeight, int maxWidth) {
        if (feedItem == null || feedItem.posterList == null || feedItem.posterList.isEmpty()) {
            return new PosterInfo();
        }

        return findClosestPosterOfType(feedItem.posterList, maxHeight, maxWidth, "");
    }

    public static PosterInfo getPubPagePoster(FeedItem feedItem, int maxHeight, int maxWidth) {
        if (feedItem == null || feedItem.posterList == null || feedItem.posterList.isEmpty()) {
            return new PosterInfo();
        }

        return findClosestPosterOfType(feedItem.posterList, maxHeight, maxWidth, "pubpage");
    }

    /**
     * Get a pubpage poster closest to 98dp x 137dp.
     *
     * @param posterList posterList
     * @return PosterInfo
     */
    public static PosterInfo getPubPagePosterDefault(List<PosterInfo> posterList) {
        return findClosestPosterOfType(posterList, ScreenUtils2.dpToPx(98), ScreenUtils2.dpToPx(137),
                "pubpage");
    }

    /**
     * Get a pubpage poster closest to the given size.
     *
     * @param feedItem feedItem
     * @param maxHeight maxHeight
     * @param maxWidth maxWidth
     * @return PosterInfo
     */
    public static PosterInfo getPosterForSize(FeedItem feedItem, int maxHeight, int maxWidth) {
        if (feedItem == null || feedItem.posterList == null || feedItem.posterList.isEmpty()) {
            return new PosterInfo();
        }

        return findClosestPosterOfType(feedItem.posterList, maxHeight, maxWidth, "pubpage");
    }

    /**
     * Get a pubpage poster for half the screen in a 177:261 ratio.
     *
     * @param posterList posterList
     * @return PosterInfo
     */
    public static PosterInfo getPubPagePosterWide(List<PosterInfo> posterList) {
        // Width is half the height scaled by 261/177 in px. At density 3 and height 1920: 960 *
        // 783 / 531 = 1415. Multiplying before dividing keeps integer precision.
        return findClosestPosterOfType(posterList, ScreenUtils2.getScreenWidth() / 2,
                ScreenUtils2.getScreenWidth() / 2 * ScreenUtils2.dpToPx(261) / ScreenUtils2.dpToPx(177),
                "pubpage");
    }

    /**
     * Get a poster closest to 16dp x 16dp.
     *
     * @param posterInfoList posterInfoList
     * @return PosterInfo
     */
    public static PosterInfo getSquarePoster(List<PosterInfo> posterInfoList) {
        // At density 3 this targets 48 x 48, area 2304.
        return findClosestPoster(posterInfoList, ScreenUtils2.dpToPx(16), ScreenUtils2.dpToPx(16));
    }

    /**
     * Get H264 download info.
     *
     * @param feedItem feedItem
     * @return DownInfo
     */
    public static DownInfo getH264DownInfo(FeedItem feedItem) {
        if (feedItem == null || feedItem.downloadList == null || feedItem.downloadList.isEmpty()) {
            return new DownInfo();
        }

        // Returns the first H264 download entry, or an empty DownInfo when there is none.
        for (DownInfo downinfo : feedItem.downloadList) {
            if ("h264".equalsIgnoreCase(downinfo.codec)) {
                return downinfo;
            }
        }

        return new DownInfo();
    }

    /**
     * 获取一个gif PosterInfo
     *
     * @param feedItem feedItem
     * @param height   height
     * @param width    width
     * @return PosterInfo
     */
    public static PosterInfo getGifPoster(FeedItem feedItem, int height, int width) {
        if (feedItem == null || feedItem.gifPosterList == null || feedItem.gifPosterList.isEmpty()) {
            return new PosterInfo();
        }

        return findClosestPoster(feedItem.gifPosterList, height, width);
    }

    public static PosterInfo getDefaultPoster(List<PosterInfo> posterList) {
        return findClosestPoster(posterList, ScreenUtils2.getScreenWidth(), ScreenUtils2.dpToPx(194));
    }


    /**
     * With returnDefault, the fallback is the first entry in the list's current order. The
     * closest-poster searches sort the same lists in place, so that order can change.
     */
    public static PosterInfo findPosterByType(List<PosterInfo> posterList,
            @PosterInfo.PosterType String type, boolean returnDefault) {
        if (posterList == null || posterList.isEmpty() || TextUtils.isEmpty(type)) {
            return new PosterInfo();
        }

        for (PosterInfo posterInfo : posterList) {
            if (TextUtils.equals(posterInfo.type, type)) {
                return posterInfo;
            }
        }

        return returnDefault ? posterList.get(0) : new PosterInfo();
    }

    /**
     * Returns an exact-area match, else the smallest poster whose area is at least the target,
     * else the largest. With areas 100, 400, 900: target 300 gives 400, and target 1000 gives 900.
     */
    public static PosterInfo findClosestPoster(List<PosterInfo> posterList, int height, int width) {
        if (posterList == null || posterList.isEmpty()) {
            return new PosterInfo();
        }

        // A single poster is returned without any size check.
        if (posterList.size() == 1) {
            return posterList.get(0);
        }

        // Sorts the caller's list in place by ascending area.
        Collections.sort(posterList,
                (o1, o2) -> Long.compare(o1.width * o1.height, o2.width * o2.height));

        long targetArea = height * width;
        int index = 0;
        for (PosterInfo posterInfo : posterList) {
            long currentArea = posterInfo.width * posterInfo.height;
            if (currentArea == targetArea) {
                // Use exact match
                return posterInfo;
            }

            if (currentArea >= targetArea) {
                break;
            }
            index++;
        }

        // index reaches size only when every poster is smaller than the target.
        if (index >= posterList.size()) {
            return posterList.get(posterList.size() - 1);
        }
        return posterList.get(index);
    }

    /**
     * Returns an exact-area match of the type, else the last poster of that type smaller than the
     * target, else the smallest of that type. With pubpage areas 100, 400, 900 and target 500, it
     * returns 400. With no poster of the type, an empty PosterInfo. type must not be null. A
     * single-entry list is returned whatever its type.
     */
    public static PosterInfo findClosestPosterOfType(List<PosterInfo> posterList, int height, int width,
            String type) {
        if (posterList == null || posterList.isEmpty()) {
            return new PosterInfo();
        }

        if (posterList.size() == 1) {
            return posterList.get(0);
        }

        Collections.sort(posterList,
                (o1, o2) -> Long.compare(o1.width * o1.height, o2.width * o2.height));

        int index = -1;
        long targetArea = height * width;
        for (int i = 0; i < posterList.size(); i++) {
            PosterInfo posterInfo = posterList.get(i);
            if (posterInfo == null || !type.equals(posterInfo.type)) {
                continue;
            }

            long currentArea = posterInfo.width * posterInfo.height;
            if (currentArea == targetArea) {
                // Use exact match
                return posterInfo;
            }
            if (currentArea >= targetArea) {
                if (index == -1) {
                    // No smaller poster of the requested type; use the smallest larger one
                    index = i;
                }
                break;
            }
            // Remember the last smaller poster of the requested type
            index = i;
        }

        if (index == -1) {
            return new PosterInfo();
        }
        if (index >= posterList.size()) {
            return posterList.get(posterList.size() - 1);
        }
        return posterList.get(index);
    }

    /**
     * Detects hardware HEVC decoder support, only once.
     */
    private static void initCodecSupport() {
        if (sCodecChecked) {
            return;
        }
        // The flag is set before scanning, so a failed scan is never retried and HEVC then stays
        // unsupported.
        sCodecChecked = true;
        // MediaCodecList is only available from API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        try {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                // Only decoders count.
                if (codecInfo.isEncoder()) {
                    continue;
                }

                String name = codecInfo.getName();
                // These two decoders are skipped by exact name.
                if ("OMX.Nvidia.vc1.decode".equals(name) || "OMX.Nvidia.mjpeg.decoder".equals(name)) {
                    continue;
                }

                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.startsWith(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        if (!isHardwareCodec(name)) {
                            continue;
                        }
                        try {
                            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                            for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
                                if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                                    // Main
                                } else if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                                    // High
                                }
                            }
                        } catch (Exception e) {
                            // ignore exception from getCapabilitiesForType()
                        }
                    } else if (type.startsWith(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        // Software HEVC decoders do not count.
                        if (!isHardwareCodec(name)) {
                            continue;
                        }
                        // Per-type failures are caught so the rest of the codec list is still
                        // scanned.
                        try {
                            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                            for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
                                // Only the Main profile sets support; Main10 or MainStill alone
                                // leave it false.
                                if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain) {
                                    // Main
                                    sHevcSupported = true;
                                } else if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10) {
                                    // Main10
                                } else if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMainStill) {
                                    // MainStill
                                }
                            }
                        } catch (Exception e) {
                            // ignore exception from getCapabilitiesForType()
                        }
                    }
                }
            }
        } catch (Exception ignore) {
            // ignore any exception in check
        }
    }

    /**
     * Judges by name only. The name must start with "OMX.", must not start with "OMX.google.", and
     * must have no dot-separated field equal to "sw" or "swdec" in any case.
     * "OMX.google.hevc.decoder" gives false, as do names without the "OMX." prefix.
     */
    public static boolean isHardwareCodec(String codecName) {
        if (TextUtils.isEmpty(codecName)) {
            return false;
        }

        if (!codecName.startsWith("OMX.")) {
            return false;
        }

        if (codecName.startsWith("OMX.google.")) {
            return false;
        }

        String[] fields = codecName.split("\\.");
        for (String field: fields) {
            // Locale.ENGLISH keeps lowercasing independent of the device locale.
            String lower = field.toLowerCase(Locale.ENGLISH);
            if (lower.equals("sw")) {
                return false;
            }
            if (lower.equals("swdec")) {
                return false;
            }
        }

        return true;
    }
}
