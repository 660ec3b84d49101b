/*
 * Parcelable wrapper that adds a list of banner items after the BaseBean fields.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BannerList extends BaseBean {
    public List<BannerItem> resources;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The super call must come first, because BannerList(Parcel) reads the base fields before
        // the list.
        super.writeToParcel(dest, flags);

        dest.writeTypedList(this.resources);
    }

    public BannerList() {
    }

    protected BannerList(Parcel in) {
        super(in);
        // Rebuilds each item through BannerItem.CREATOR, which reads that item's base fields and
        // then its own.
        this.resources = in.createTypedArrayList(BannerItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerList> CREATOR = new Creator<BannerList>() {
        @Override
        public BannerList createFromParcel(Parcel source) {
            return new BannerList(source);
        }

        @Override
        public BannerList[] newArray(int size) {
            return new BannerList[size];
        }
    };
}
