/*
 * Wraps a list of suggested hashtags so the whole list can pass through a Parcel as one object.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SuggestTagList implements Parcelable {

    public List<SuggestHashTag> tags;

    public SuggestTagList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each tag is written by SuggestHashTag.writeToParcel and rebuilt by its CREATOR in the
        // constructor, and a null list stays null.
        dest.writeTypedList(this.tags);
    }

    protected SuggestTagList(Parcel in) {
        this.tags = in.createTypedArrayList(SuggestHashTag.CREATOR);
    }

    public static final Parcelable.Creator<SuggestTagList> CREATOR = new Parcelable.Creator<SuggestTagList>() {
        @Override
        public SuggestTagList createFromParcel(Parcel source) {
            return new SuggestTagList(source);
        }

        @Override
        public SuggestTagList[] newArray(int size) {
            return new SuggestTagList[size];
        }
    };
}
