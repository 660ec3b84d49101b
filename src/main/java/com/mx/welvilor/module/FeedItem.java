/*
 * Models one feed entry, mostly a short video, as Gson fills it from JSON and as it is passed
 * between Android components as a Parcelable. The media getters pick a play source or poster
 * through FeedMediaUtils the first time they are called and cache that pick in private fields.
 * writeToParcel also writes those caches, so a restored copy reuses them. equals and hashCode use
 * a key built once from the inherited type, id and name plus ownerId. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.adapter.BooleanTypeAdapter;
import com.mx.welvilor.utils.FeedMediaUtils;
import com.mx.welvilor.utils.ScreenUtils2;

import java.util.List;

public class FeedItem extends BaseBean {

    /**
     * Rebuilds items through the protected Parcel constructor, which starts with super(in) so
     * BaseBean reads its own part first.
     */
    public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    public static final int STATUS_REVIEWING = 0;

    public static final int STATUS_REVIEW_PASSED = 1;

    //审核不通过
    public static final int STATUS_REVIEW_NOT_PASSED = 2;

    //申诉中
    public static final int STATUS_APPEALING = 3;
    //申诉失败
    public static final int STATUS_APPEAL_FAILED = 4;

    /**
     * Compared with the inherited type field; TYPE_SHORTV, together with FORMAT_MP4, decides both
     * isSupportFormat and getStringType.
     */
    public static final String TYPE_SHORTV = "r_shortv";
    public static final String TYPE_AD = "r_ad";
    public static final String TYPE_POST_INFO_PUBPAGE = "pubpage";
    public static final String TYPE_POST_INFO_HEAD_IMAGE = "";

    public static final String FORMAT_MP4 = "mp4";

    public static final String CTA_TYPE_BROWSER = "0";
    public static final String CTA_TYPE_GAME = "1";

    public String desc;
    public String format;
    public int duration;
    public String language;
    public String status;

    public int allowReuseAudio;
    public int allowDuet;

    public String duetVideoId;//用于跟拍关联
    public List<UploadSpecificBean> specificList;


    /**
     * Read through BooleanTypeAdapter instead of Gson's default boolean handling; written to the
     * Parcel as one byte, 1 for true.
     */
    @JsonAdapter(BooleanTypeAdapter.class)
    @SerializedName(value = "islike")
    public boolean liked;//是否点赞过
    @SerializedName(value = "owner_id")
    public String ownerId;
    @SerializedName(value = "owner_name")
    public String ownerName;
    @SerializedName(value = "owner_avatar")
    public String ownerAvatar;

    @SerializedName(value = "view_count")
    public long viewCount;//播放次数
    @SerializedName(value = "like_count")
    public long likeCount;
    @SerializedName(value = "wshare_count")
    public long wShareCount;
    @SerializedName(value = "comment_count")
    public long commentCount;
    @SerializedName(value = "down_count")
    public long downloadCount;
    @SerializedName(value = "verify_status")
    public int verifyStatus;
    public int viewPrivacy;
    public String debugInfo;
    public String attachContent;
    @SerializedName("cta_info")
    public CtaInfo ctaInfo;

    public PublisherBean publisher;
    public AudioBean audio;

    public List<PlayInfo> playList;
    public List<DownInfo> downloadList;
    public List<PosterInfo> posterList;
    public List<PosterInfo> gifPosterList;

    public RedirectBean redirect;
    public BadgesLabelBean badgesLabel;

    /**
     * Built on first use by getUniqueId and carried through the Parcel, so once set it stays fixed
     * even if type, id, name or ownerId change later.
     */
    private String uniqueId;
    public String requestId;
    public String notificationCid;
    public boolean notificationReply;

    /**
     * Per-item caches of picked media, each filled by its own getter and refilled only when the
     * cached entry has no url, or for posters a width or height that is not positive.
     */
    private PlayInfo appropriatePlayInfo;
    private PosterInfo largePosterInfo, largePubPagePosterInfo, smallPosterInfo, smallDynamicPosterInfo, cardFeedPosterInfo;
    private PosterInfo cardFeedDynamicPosterInfo, nearbyFeedPosterInfo, nearbyFeedDynamicPosterInfo, iconPosterInfo;

    public String queryId;
    /**
     * Raw distance text from the JSON key "distance"; getLocationDistance replaces it with its
     * formatted form.
     */
    @SerializedName("distance")
    private String locationDistance;
    public long uploadTime;
    public int pin;

    public FeedItem() {
    }

    /**
     * True only when status is exactly "0"; a null, empty or any other status counts as available.
     */
    public boolean isUnAvailable() {
        return !TextUtils.isEmpty(status) && TextUtils.equals(status, "0");
    }


    /**
     * Re-picks when the cache is empty or has no url. The cache is shared with
     * getAppropriatePlayInfoWithoutAV1, so whichever method fills it first decides what this
     * method returns.
     */
    public PlayInfo getAppropriatePlayInfo() {
        if (appropriatePlayInfo == null || TextUtils.isEmpty(appropriatePlayInfo.url)) {
            appropriatePlayInfo = FeedMediaUtils.getPlayInfo(this);
        }
        return appropriatePlayInfo;
    }

    /**
     * Uses the same cache field as getAppropriatePlayInfo. A value already cached with a url is
     * left in place, and a fresh pick with AV1 excluded is returned.
     */
    public PlayInfo getAppropriatePlayInfoWithoutAV1() {
        if (appropriatePlayInfo == null || TextUtils.isEmpty(appropriatePlayInfo.url)) {
            appropriatePlayInfo = FeedMediaUtils.pickPlayInfo(this, false);
            return appropriatePlayInfo;
        }
        return FeedMediaUtils.pickPlayInfo(this, false);
    }

    /**
     * Picks the screen-sized poster via getScreenPoster. Each poster getter from here to getIcon
     * reuses its cached entry only if it has a url and a positive width and height, and returns ""
     * when the picked url is empty.
     */
    public String getLargeThumbnail() {
        if (largePosterInfo == null || TextUtils.isEmpty(largePosterInfo.url) || largePosterInfo.width <=0 || largePosterInfo.height <=0) {
            largePosterInfo = FeedMediaUtils.getScreenPoster(this);
        }
        return !TextUtils.isEmpty(largePosterInfo.url) ? largePosterInfo.url : "";
    }

    /**
     * Same caching rule, but picks via getFullPoster and keeps the result in its own cache,
     * separate from the large poster.
     */
    public String getLargePubPageThumbnail() {
        if (largePubPagePosterInfo == null || TextUtils.isEmpty(largePubPagePosterInfo.url) || largePubPagePosterInfo.width <=0 || largePubPagePosterInfo.height <=0) {
            largePubPagePosterInfo = FeedMediaUtils.getFullPoster(this);
        }
        return !TextUtils.isEmpty(largePubPagePosterInfo.url) ? largePubPagePosterInfo.url : "";
    }

    /**
     * Picks via getThumbPoster; getSmallDynamicThumbnail below picks via getSmallPoster into a
     * separate cache.
     */
    public String getSmallThumbnail() {
        if (smallPosterInfo == null || TextUtils.isEmpty(smallPosterInfo.url) || smallPosterInfo.width <=0 || smallPosterInfo.height <=0) {
            smallPosterInfo = FeedMediaUtils.getThumbPoster(this);
        }
        return !TextUtils.isEmpty(smallPosterInfo.url) ? smallPosterInfo.url : "";
    }

    public String getSmallDynamicThumbnail() {
        if (smallDynamicPosterInfo == null || TextUtils.isEmpty(smallDynamicPosterInfo.url) || smallDynamicPosterInfo.width <=0 || smallDynamicPosterInfo.height <=0) {
            smallDynamicPosterInfo = FeedMediaUtils.getSmallPoster(this);
        }
        return !TextUtils.isEmpty(smallDynamicPosterInfo.url) ? smallDynamicPosterInfo.url : "";
    }

    /**
     * Works from posterList alone rather than the whole item and takes FeedMediaUtils' default
     * pub-page pick; getFeedDynamicCover applies the same pick to gifPosterList.
     */
    public String getFeedCover() {
        if (cardFeedPosterInfo == null || TextUtils.isEmpty(cardFeedPosterInfo.url) || cardFeedPosterInfo.width <=0 || cardFeedPosterInfo.height <=0) {
            cardFeedPosterInfo = FeedMediaUtils.getPubPagePosterDefault(posterList);
        }
        return !TextUtils.isEmpty(cardFeedPosterInfo.url) ? cardFeedPosterInfo.url : "";
    }

    public String getFeedDynamicCover() {
        if (cardFeedDynamicPosterInfo == null || TextUtils.isEmpty(cardFeedDynamicPosterInfo.url) || cardFeedDynamicPosterInfo.width <=0 || cardFeedDynamicPosterInfo.height <=0) {
            cardFeedDynamicPosterInfo = FeedMediaUtils.getPubPagePosterDefault(gifPosterList);
        }
        return !TextUtils.isEmpty(cardFeedDynamicPosterInfo.url) ? cardFeedDynamicPosterInfo.url : "";
    }

    /**
     * Like getFeedCover but takes the wide pub-page pick; the dynamic variant below reads
     * gifPosterList instead.
     */
    public String getNearByThumbnail() {
        if (nearbyFeedPosterInfo == null || TextUtils.isEmpty(nearbyFeedPosterInfo.url) || nearbyFeedPosterInfo.width <=0 || nearbyFeedPosterInfo.height <=0) {
            nearbyFeedPosterInfo = FeedMediaUtils.getPubPagePosterWide(posterList);
        }
        return !TextUtils.isEmpty(nearbyFeedPosterInfo.url) ? nearbyFeedPosterInfo.url : "";
    }

    public String getNearByDynamicThumbnail() {
        if (nearbyFeedDynamicPosterInfo == null || TextUtils.isEmpty(nearbyFeedDynamicPosterInfo.url) || nearbyFeedDynamicPosterInfo.width <=0 || nearbyFeedDynamicPosterInfo.height <=0) {
            nearbyFeedDynamicPosterInfo = FeedMediaUtils.getPubPagePosterWide(gifPosterList);
        }
        return !TextUtils.isEmpty(nearbyFeedDynamicPosterInfo.url) ? nearbyFeedDynamicPosterInfo.url : "";
    }

    /**
     * Returns "" at once when there is no redirect and leaves iconPosterInfo untouched; otherwise
     * it picks a square poster from the redirect's own posterList.
     */
    public String getIcon() {
        if (redirect == null) {
            return "";
        }
        if (iconPosterInfo == null || TextUtils.isEmpty(iconPosterInfo.url) || iconPosterInfo.width <=0 || iconPosterInfo.height <=0) {
            iconPosterInfo = FeedMediaUtils.getSquarePoster(redirect.posterList);
        }
        return !TextUtils.isEmpty(iconPosterInfo.url) ? iconPosterInfo.url : "";
    }


    /**
     * Joins the inherited type, id and name with ownerId, separated by colons, and Java string
     * concatenation writes a null part as "null". Example: type "r_shortv", id "42", name null and
     * ownerId "7" give "r_shortv:42:null:7".
     */
    private String getUniqueId() {
        if (uniqueId == null) {
            uniqueId = type + ":" + id + ":" + name + ":" + ownerId;
        }
        return uniqueId;
    }

    public boolean canVideoZoom() {
        // Reads the cached play source, so its width and height come from whatever
        // getAppropriatePlayInfo picked first.
        PlayInfo playInfo = getAppropriatePlayInfo();
        // Only portrait videos of known size qualify; square, landscape or zero-sized sources
        // return false without reading the screen.
        if (playInfo.width > 0 && playInfo.height > 0 && playInfo.height > playInfo.width) {
            int screenWidth = ScreenUtils2.getScreenWidth();
            int screenHeight = ScreenUtils2.getScreenHeight();
            if (!ScreenUtils2.isHighResolutionDevice()) {
                // On non-high-resolution devices the status bar height is deducted, with 24dp
                // as the value passed in.
                screenHeight -= ScreenUtils2.getStatusBarHeight(BaseApp.getAppContext(), ScreenUtils2.dpToPx(48 / 2.0f));
            }
            // A further 56dp is taken off the height on every device not reported as low
            // resolution.
            if (!ScreenUtils2.isLowResolutionDevice()) {
                screenHeight -= ScreenUtils2.dpToPx(56.0f);
            }
            // Worked example: a 1080 by 2340 screen with no deductions gives screenRatio 0.4615. A
            // 720 by 1280 video gives videoRatio 0.5625, which is above it by more than 0.06, so
            // the result is false.
            float screenRatio = screenWidth * 1.0f / screenHeight;
            float videoRatio = playInfo.width * 1.0f / playInfo.height;
            // True when the video is narrower than the screen, or wider by less than 0.06. With
            // screenRatio 0.4615, a 1080 by 2160 video (ratio 0.5) differs by 0.0385 and returns
            // true.
            return videoRatio < screenRatio || (videoRatio - screenRatio) < 0.06;
        }
        return false;
    }

    /**
     * Uses the same test as getStringType: the short-video type or the mp4 format, and either one
     * alone is enough.
     */
    public boolean isSupportFormat() {
        return TextUtils.equals(type, TYPE_SHORTV) ||
                TextUtils.equals(format, FORMAT_MP4);
    }

    @Override
    public String getStringType() {
        // Items that are not video report an empty type string.
        if (TextUtils.equals(type, TYPE_SHORTV) ||
                TextUtils.equals(format, FORMAT_MP4)) {
            return "Video";
        }
        return "";
    }

    @Override
    public int hashCode() {
        // Hashes the cached unique key, so the hash agrees with equals.
        return getUniqueId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // FeedItem; after that it compares the unique keys.
        return obj != null && getClass() == obj.getClass() && TextUtils.equals(getUniqueId(), ((FeedItem) obj).getUniqueId());
    }

    /**
     * Returns "0" only when the text is missing. A value that fails to parse leaves distance at 0.
     * Parsed values in (0, 0.1] become "0.1", so "0.05" gives "0.1". Other values go through
     * ScreenUtils2.formatDecimal, and a formatted result of "0" is also raised to "0.1".
     */
    public String getLocationDistance() {
        if (TextUtils.isEmpty(locationDistance)) {
            return "0";
        }
        double distance = 0;
        try {
            distance = Double.parseDouble(locationDistance);
        } catch (Exception ignore) {
        }
        if (distance <= 0.1 && distance > 0) {
            return "0.1";
        }
        // Overwrites the stored text with the formatted value, so a later call parses the
        // formatted form instead of the original.
        locationDistance = ScreenUtils2.formatDecimal(distance);
        if ("0".equals(locationDistance)) {
            return "0.1";
        }
        return locationDistance;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean writes its fields first, matching the super(in) call that starts the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.desc);
        dest.writeString(this.format);
        dest.writeInt(this.duration);
        dest.writeString(this.language);
        dest.writeString(this.status);
        dest.writeInt(this.allowReuseAudio);
        dest.writeInt(this.allowDuet);
        dest.writeString(this.duetVideoId);
        // A list written with writeTypedList comes back through createTypedArrayList with its
        // element type's CREATOR, and a null list stays null.
        dest.writeTypedList(this.specificList);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.ownerId);
        dest.writeString(this.ownerName);
        dest.writeString(this.ownerAvatar);
        dest.writeLong(this.viewCount);
        dest.writeLong(this.likeCount);
        dest.writeLong(this.wShareCount);
        dest.writeLong(this.commentCount);
        dest.writeLong(this.downloadCount);
        dest.writeInt(this.verifyStatus);
        dest.writeInt(this.viewPrivacy);
        dest.writeString(this.debugInfo);
        dest.writeString(this.attachContent);
        dest.writeParcelable(this.ctaInfo, flags);
        dest.writeParcelable(this.publisher, flags);
        dest.writeParcelable(this.audio, flags);
        dest.writeTypedList(this.playList);
        dest.writeTypedList(this.downloadList);
        dest.writeTypedList(this.posterList);
        dest.writeTypedList(this.gifPosterList);
        dest.writeParcelable(this.redirect, flags);
        dest.writeParcelable(this.badgesLabel, flags);
        // The identity key and the media caches are written too, so a restored item keeps its
        // identity and skips picking its media again.
        dest.writeString(this.uniqueId);
        dest.writeString(this.requestId);
        dest.writeString(this.notificationCid);
        dest.writeByte(this.notificationReply ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.appropriatePlayInfo, flags);
        dest.writeParcelable(this.largePosterInfo, flags);
        dest.writeParcelable(this.largePubPagePosterInfo, flags);
        dest.writeParcelable(this.smallPosterInfo, flags);
        dest.writeParcelable(this.smallDynamicPosterInfo, flags);
        dest.writeParcelable(this.cardFeedPosterInfo, flags);
        dest.writeParcelable(this.cardFeedDynamicPosterInfo, flags);
        dest.writeParcelable(this.nearbyFeedPosterInfo, flags);
        dest.writeParcelable(this.nearbyFeedDynamicPosterInfo, flags);
        dest.writeParcelable(this.iconPosterInfo, flags);
        dest.writeString(this.queryId);
        dest.writeString(this.locationDistance);
        dest.writeLong(this.uploadTime);
        dest.writeInt(this.pin);
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it; adding, removing or reordering
     * a field on one side only shifts every later read.
     */
    protected FeedItem(Parcel in) {
        super(in);
        this.desc = in.readString();
        this.format = in.readString();
        this.duration = in.readInt();
        this.language = in.readString();
        this.status = in.readString();
        this.allowReuseAudio = in.readInt();
        this.allowDuet = in.readInt();
        this.duetVideoId = in.readString();
        this.specificList = in.createTypedArrayList(UploadSpecificBean.CREATOR);
        this.liked = in.readByte() != 0;
        this.ownerId = in.readString();
        this.ownerName = in.readString();
        this.ownerAvatar = in.readString();
        this.viewCount = in.readLong();
        this.likeCount = in.readLong();
        this.wShareCount = in.readLong();
        this.commentCount = in.readLong();
        this.downloadCount = in.readLong();
        this.verifyStatus = in.readInt();
        this.viewPrivacy = in.readInt();
        this.debugInfo = in.readString();
        this.attachContent = in.readString();
        // Nested Parcelables are read with their own class's loader so the framework can create
        // them.
        this.ctaInfo = in.readParcelable(CtaInfo.class.getClassLoader());
        this.publisher = in.readParcelable(PublisherBean.class.getClassLoader());
        this.audio = in.readParcelable(AudioBean.class.getClassLoader());
        this.playList = in.createTypedArrayList(PlayInfo.CREATOR);
        this.downloadList = in.createTypedArrayList(DownInfo.CREATOR);
        this.posterList = in.createTypedArrayList(PosterInfo.CREATOR);
        this.gifPosterList = in.createTypedArrayList(PosterInfo.CREATOR);
        this.redirect = in.readParcelable(RedirectBean.class.getClassLoader());
        this.badgesLabel = in.readParcelable(BadgesLabelBean.class.getClassLoader());
        this.uniqueId = in.readString();
        this.requestId = in.readString();
        this.notificationCid = in.readString();
        this.notificationReply = in.readByte() != 0;
        this.appropriatePlayInfo = in.readParcelable(PlayInfo.class.getClassLoader());
        this.largePosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.largePubPagePosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.smallPosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.smallDynamicPosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.cardFeedPosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.cardFeedDynamicPosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.nearbyFeedPosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.nearbyFeedDynamicPosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.iconPosterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        this.queryId = in.readString();
        this.locationDistance = in.readString();
        this.uploadTime = in.readLong();
        this.pin = in.readInt();
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
