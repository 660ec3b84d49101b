/*
 * Parcelable holder for an avatar image url, which Gson reads from the "img_url" JSON key.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AvatarBean implements Parcelable {

    @SerializedName("img_url")
    public String imgUrl;

    /**
     * Rebuilds the bean from the single string that writeToParcel writes.
     */
    protected AvatarBean(Parcel in) {
        imgUrl = in.readString();
    }

    public static final Creator<AvatarBean> CREATOR = new Creator<AvatarBean>() {
        @Override
        public AvatarBean createFromParcel(Parcel in) {
            return new AvatarBean(in);
        }

        @Override
        public AvatarBean[] newArray(int size) {
            return new AvatarBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
    }
}
