/*
 * Holds the user identity, invite code and a first-launch flag for an invite. It converts to and
 * from JSON through Gson and to and from a Parcel. copy gives a field-by-field duplicate, and
 * onEvent registers the instance with EventBusRegistry.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.EventReceiver;

public class InviteInfo implements Parcelable, EventReceiver {
    public String userId;
    public String userName;
    public String userAvatar;

    public String inviteCode;
    public boolean firstLaunch;

    /**
     * A parse exception is caught and turned into null, so the caller gets null for malformed
     * JSON.
     */
    public static InviteInfo fromJson(String json) {
        try {
            return new Gson().fromJson(json, InviteInfo.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Copies all five fields into a new instance. The strings are immutable and the flag is a
     * primitive, so nothing is shared that can change.
     */
    public InviteInfo copy() {
        InviteInfo inviteInfo = new InviteInfo();
        inviteInfo.userId = this.userId;
        inviteInfo.userName = this.userName;
        inviteInfo.userAvatar = this.userAvatar;

        inviteInfo.inviteCode = this.inviteCode;
        inviteInfo.firstLaunch = this.firstLaunch;
        return inviteInfo;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public InviteInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userAvatar);
        dest.writeString(this.inviteCode);
        // The boolean is written as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.firstLaunch ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, ending with the first-launch byte.
     */
    protected InviteInfo(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.userAvatar = in.readString();
        this.inviteCode = in.readString();
        this.firstLaunch = in.readByte() != 0;
    }

    public static final Creator<InviteInfo> CREATOR = new Creator<InviteInfo>() {
        @Override
        public InviteInfo createFromParcel(Parcel source) {
            return new InviteInfo(source);
        }

        @Override
        public InviteInfo[] newArray(int size) {
            return new InviteInfo[size];
        }
    };

    @Override
    public void onEvent() {
        EventBusRegistry.register(this);
    }
}
