/*
 * Describes one playable stream by codec, URL and pixel width and height, and is passed between
 * components as a Parcelable.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayInfo implements Parcelable {

    public String codec;
    public String url;
    public int width;
    public int height;

    /**
     * url starts as an empty string rather than null, while codec stays null and both sizes stay
     * 0.
     */
    public PlayInfo() {
        url = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codec);
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Unlike the no-argument constructor, this one stores url exactly as given, so it may be null.
     */
    public PlayInfo(String url) {
        this.url = url;
    }

    /**
     * Must read in writeToParcel's order: two strings, then width, then height.
     */
    protected PlayInfo(Parcel in) {
        this.codec = in.readString();
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<PlayInfo> CREATOR = new Parcelable.Creator<PlayInfo>() {
        @Override
        public PlayInfo createFromParcel(Parcel source) {
            return new PlayInfo(source);
        }

        @Override
        public PlayInfo[] newArray(int size) {
            return new PlayInfo[size];
        }
    };
}
