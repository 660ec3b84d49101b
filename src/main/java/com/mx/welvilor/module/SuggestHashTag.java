/*
 * Describes a suggested hashtag by its tag text, view count and icon. It passes through a Parcel
 * and is collected by SuggestTagList.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

public class SuggestHashTag implements Parcelable {
    public String tag;
    public long viewCount;
    public String icon;

    public SuggestHashTag() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
        dest.writeLong(this.viewCount);
        dest.writeString(this.icon);
    }

    /**
     * viewCount is a long, so it must be read with readLong between the two strings, matching
     * writeToParcel.
     */
    protected SuggestHashTag(Parcel in) {
        this.tag = in.readString();
        this.viewCount = in.readLong();
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<SuggestHashTag> CREATOR = new Parcelable.Creator<SuggestHashTag>() {
        @Override
        public SuggestHashTag createFromParcel(Parcel source) {
            return new SuggestHashTag(source);
        }

        @Override
        public SuggestHashTag[] newArray(int size) {
            return new SuggestHashTag[size];
        }
    };
}
