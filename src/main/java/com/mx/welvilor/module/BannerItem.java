/*
 * Banner entry that adds a resource, a list of posters and click and impression tracker urls to
 * the BaseBean fields. getBannerCover picks one poster to display and caches it in posterInfo, and
 * that cached poster is also written to the Parcel.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mx.welvilor.utils.FeedMediaUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerItem extends BaseBean {
    public CommonResource resource;

    public List<PosterInfo> posterList;
    public List<String> clickTrackerUrls;
    public List<String> impressionTrackerUrls;
    /**
     * Cached poster chosen by getBannerCover. It is kept across Parcel round trips, so a restored
     * item does not need to pick its poster again.
     */
    private PosterInfo posterInfo;

    /**
     * Reuses the cached poster only if it has a non-empty url and a positive width and height.
     * Otherwise it asks FeedMediaUtils for a default from posterList. For example, a cached poster
     * with width 0 triggers a new choice. An empty url is returned as "".
     */
    public String getBannerCover() {
        if (posterInfo == null || TextUtils.isEmpty(posterInfo.url) || posterInfo.width <= 0 || posterInfo.height <= 0) {
            posterInfo = FeedMediaUtils.getDefaultPoster(posterList);
        }
        return TextUtils.isEmpty(posterInfo.url) ? "" : posterInfo.url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first, so BannerItem(Parcel) must call super(in) before
        // reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.resource, flags);
        dest.writeTypedList(this.posterList);
        dest.writeParcelable(this.posterInfo, flags);
        dest.writeStringList(this.clickTrackerUrls);
        dest.writeStringList(this.impressionTrackerUrls);
    }

    public BannerItem() {
    }

    protected BannerItem(Parcel in) {
        super(in);
        this.resource = in.readParcelable(CommonResource.class.getClassLoader());
        this.posterList = in.createTypedArrayList(PosterInfo.CREATOR);
        this.posterInfo = in.readParcelable(PosterInfo.class.getClassLoader());
        // readStringList fills an existing list, so each list is created empty before it is read.
        this.clickTrackerUrls = new ArrayList<>();
        in.readStringList(this.clickTrackerUrls);
        this.impressionTrackerUrls = new ArrayList<>();
        in.readStringList(this.impressionTrackerUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BannerItem> CREATOR = new Parcelable.Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel source) {
            return new BannerItem(source);
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };
}
