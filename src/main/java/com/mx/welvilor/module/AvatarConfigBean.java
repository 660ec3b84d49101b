/*
 * Avatar upload settings parsed from JSON: the current image url, a user id and the url to upload
 * to. They are passed between components as a Parcelable.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AvatarConfigBean implements Parcelable {

    @SerializedName("img_url")
    public String imageUrl;

    /**
     * Filled from the "md5_uid" JSON key, while the Java name stays uId.
     */
    @SerializedName("md5_uid")
    public String uId;

    /**
     * The plain "url" JSON key is mapped here, not to imageUrl.
     */
    @SerializedName("url")
    public String uploadUrl;

    public AvatarConfigBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeString(this.uId);
        dest.writeString(this.uploadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read the three strings in the order writeToParcel writes them: imageUrl, uId,
     * uploadUrl.
     */
    protected AvatarConfigBean(Parcel in) {
        this.imageUrl = in.readString();
        this.uId = in.readString();
        this.uploadUrl = in.readString();
    }

    public static final Creator<AvatarConfigBean> CREATOR = new Creator<AvatarConfigBean>() {
        @Override
        public AvatarConfigBean createFromParcel(Parcel source) {
            return new AvatarConfigBean(source);
        }

        @Override
        public AvatarConfigBean[] newArray(int size) {
            return new AvatarConfigBean[size];
        }
    };
}
