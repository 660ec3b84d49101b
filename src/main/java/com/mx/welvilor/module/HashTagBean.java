/*
 * Holds a hashtag's data: description, sponsored flag, poster list, total, publisher, redirect and
 * impression tracker URLs, sent through an Android Parcel after the fields of BaseBean. The Parcel
 * is read back by position, so writeToParcel and the Parcel constructor must list the fields in
 * the same order. CREATOR hands unparcelling to that constructor.
 */
package com.mx.welvilor.module;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class HashTagBean extends BaseBean {
    public String description;
    public int isSponsored;
    public List<PosterInfo> posterList;
    public long total;

    public PublisherBean publisher;
    public RedirectBean redirect;
    public List<String> impressionTrackerUrls;

    public HashTagBean() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseBean fields go first, and the Parcel constructor reads them first through
        // super(in), so the two stay aligned.
        super.writeToParcel(dest, flags);
        dest.writeString(this.description);
        dest.writeInt(this.isSponsored);
        dest.writeTypedList(posterList);
        dest.writeLong(this.total);
        dest.writeParcelable(this.publisher, flags);
        dest.writeParcelable(this.redirect, flags);
        dest.writeStringList(this.impressionTrackerUrls);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. Adding a field means adding it
     * at the same spot in both methods.
     */
    protected HashTagBean(Parcel in) {
        super(in);
        this.description = in.readString();
        this.isSponsored = in.readInt();
        this.posterList = in.createTypedArrayList(PosterInfo.CREATOR);
        this.total = in.readLong();
        this.publisher = in.readParcelable(PublisherBean.class.getClassLoader());
        this.redirect = in.readParcelable(RedirectBean.class.getClassLoader());
        // readStringList fills a list it is given rather than returning one, so an empty list is
        // made first.
        this.impressionTrackerUrls = new ArrayList<>();
        in.readStringList(this.impressionTrackerUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<HashTagBean> CREATOR = new Creator<HashTagBean>() {
        @Override
        public HashTagBean createFromParcel(Parcel source) {
            return new HashTagBean(source);
        }

        @Override
        public HashTagBean[] newArray(int size) {
            return new HashTagBean[size];
        }
    };
}
