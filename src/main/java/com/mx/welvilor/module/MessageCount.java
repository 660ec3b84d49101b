/*
 * Holds the follow and like counts, mapped from JSON by Gson and sent through a Parcel as two
 * ints.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageCount implements Parcelable {
    @SerializedName("follow_count")
    public int followCount;//关注
    @SerializedName("like_count")
    public int likeCount;//点赞

    public MessageCount() {
    }

    /**
     * followCount is written first and likeCount second. The constructor must read them in that
     * order or the counts swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.followCount);
        dest.writeInt(this.likeCount);
    }

    /**
     * Reads the two ints back in the order they were written.
     */
    protected MessageCount(Parcel in) {
        this.followCount = in.readInt();
        this.likeCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageCount> CREATOR = new Creator<MessageCount>() {
        @Override
        public MessageCount createFromParcel(Parcel source) {
            return new MessageCount(source);
        }

        @Override
        public MessageCount[] newArray(int size) {
            return new MessageCount[size];
        }
    };
}
