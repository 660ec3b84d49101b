/*
 * Holds a user's id, display name and avatar, read from the JSON keys uid, uid_name and
 * uid_avatar. It can travel both through an Android Parcel and through Java serialization, and the
 * Parcel constructor reads the three strings back in the order writeToParcel writes them.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageExtraUser implements Parcelable, Serializable {

    public String uid;

    @SerializedName("uid_name")
    public String name;

    @SerializedName("uid_avatar")
    public String avatar;

    public MessageExtraUser() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
    }

    /**
     * Reads uid, name and avatar in exactly the order writeToParcel writes them, so a new field
     * must be added at the same position in both.
     */
    protected MessageExtraUser(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
    }

    public static final Creator<MessageExtraUser> CREATOR = new Creator<MessageExtraUser>() {
        @Override
        public MessageExtraUser createFromParcel(Parcel source) {
            return new MessageExtraUser(source);
        }

        @Override
        public MessageExtraUser[] newArray(int size) {
            return new MessageExtraUser[size];
        }
    };
}
