/*
 * Result of a follow request: an int follow flag and a toast message. writeToParcel writes
 * isFollow and then toastMsg, and the Parcel constructor reads them back in that same order, so
 * the two must change together.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 关注返回实体
 */
public class FollowResult implements Parcelable {

    public int isFollow;
    public String toastMsg;//Toast提示


    public FollowResult() {
    }

    protected FollowResult(Parcel in) {
        isFollow = in.readInt();
        toastMsg = in.readString();
    }

    public static final Creator<FollowResult> CREATOR = new Creator<FollowResult>() {
        @Override
        public FollowResult createFromParcel(Parcel in) {
            return new FollowResult(in);
        }

        @Override
        public FollowResult[] newArray(int size) {
            return new FollowResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isFollow);
        dest.writeString(toastMsg);
    }
}
