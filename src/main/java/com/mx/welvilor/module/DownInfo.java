/*
 * Pairs a codec name with a url and sends both through a Parcel as two strings. writeToParcel
 * writes them in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

public class DownInfo implements Parcelable  {

    public String codec;
    public String url;

    public DownInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // codec must stay first, because DownInfo(Parcel) reads codec before url.
        dest.writeString(this.codec);
        dest.writeString(this.url);
    }

    protected DownInfo(Parcel in) {
        this.codec = in.readString();
        this.url = in.readString();
    }

    public static final Creator<DownInfo> CREATOR = new Creator<DownInfo>() {
        @Override
        public DownInfo createFromParcel(Parcel source) {
            return new DownInfo(source);
        }

        @Override
        public DownInfo[] newArray(int size) {
            return new DownInfo[size];
        }
    };
}
