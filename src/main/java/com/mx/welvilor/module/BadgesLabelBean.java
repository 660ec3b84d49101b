/*
 * Parcelable text label with a colour string, both sent as strings in the order text, then color.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

public class BadgesLabelBean implements Parcelable {
    public String text;
    public String color;

    public BadgesLabelBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.color);
    }

    /**
     * Mirrors writeToParcel, reading text first and color second.
     */
    protected BadgesLabelBean(Parcel in) {
        this.text = in.readString();
        this.color = in.readString();
    }

    public static final Creator<BadgesLabelBean> CREATOR = new Creator<BadgesLabelBean>() {
        @Override
        public BadgesLabelBean createFromParcel(Parcel source) {
            return new BadgesLabelBean(source);
        }

        @Override
        public BadgesLabelBean[] newArray(int size) {
            return new BadgesLabelBean[size];
        }
    };
}
