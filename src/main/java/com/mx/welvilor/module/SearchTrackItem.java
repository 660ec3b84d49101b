/*
 * Holds one search tracking record of five strings: id, attach, type, and the attach and id of its
 * section. It passes through a Parcel, and SearchUsersBean and SearchVideosBean read lists of
 * these from the JSON key search_list.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchTrackItem implements Parcelable {

    public String id;
    public String attach;
    public String type;
    public String section_attach;
    public String section_id;

    /**
     * Reads the five strings in writeToParcel's order, and this Parcel constructor is the only one
     * declared.
     */
    protected SearchTrackItem(Parcel in) {
        this.id = in.readString();
        this.attach = in.readString();
        this.type = in.readString();
        this.section_attach = in.readString();
        this.section_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.attach);
        dest.writeString(this.type);
        dest.writeString(this.section_attach);
        dest.writeString(this.section_id);
    }

    public static final Creator<SearchTrackItem> CREATOR = new Creator<SearchTrackItem>() {
        @Override
        public SearchTrackItem createFromParcel(Parcel source) {
            return new SearchTrackItem(source);
        }

        @Override
        public SearchTrackItem[] newArray(int size) {
            return new SearchTrackItem[size];
        }
    };
}
