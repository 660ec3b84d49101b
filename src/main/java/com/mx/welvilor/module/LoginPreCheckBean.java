/*
 * Result of a login pre-check, mapped by Gson from new_user, token and type. It goes through a
 * Parcel with the boolean as an int, and its only constructor reads from a Parcel.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoginPreCheckBean implements Parcelable{
    @SerializedName("new_user")
    public boolean newUser;
    @SerializedName("token")
    public String token;
    @SerializedName("type")
    public String type;

    /**
     * Reads the fields in write order. Only an int of 1 becomes true, and any other value is
     * false.
     */
    public LoginPreCheckBean(Parcel source) {
        this.newUser = source.readInt() == 1? true: false;
        this.token = source.readString();
        this.type = source.readString();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as 1 or 0 so the constructor can compare it with 1.
        dest.writeInt(this.newUser ? 1 : 0);
        dest.writeString(this.token);
        dest.writeString(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginPreCheckBean> CREATOR = new Creator<LoginPreCheckBean>() {
        @Override
        public LoginPreCheckBean createFromParcel(Parcel source) {
            return new LoginPreCheckBean(source);
        }

        @Override
        public LoginPreCheckBean[] newArray(int size) {
            return new LoginPreCheckBean[size];
        }
    };
}
