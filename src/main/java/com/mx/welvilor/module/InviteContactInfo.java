/*
 * Holds one contact's invite details: user identity, invite code and status, a letter and a
 * verified flag. It moves between JSON through Gson (fromJson, toJson) and between processes
 * through a Parcel. Both flag getters treat only the value 1 as true. onEvent registers the
 * instance with EventBusRegistry.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.mx.welvilor.command.EventBusRegistry;
import com.mx.welvilor.command.EventReceiver;

public class InviteContactInfo implements Parcelable, EventReceiver {
    public String userId;
    public String userName;
    public String userAvatar;

    public String inviteCode;
    public int inviteStatus;

    public String letter;
    public int verified;

    /**
     * Any exception Gson throws while parsing is swallowed and null is returned, so callers must
     * check for null.
     */
    public static InviteContactInfo fromJson(String json) {
        try {
            return new Gson().fromJson(json, InviteContactInfo.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Copies all seven fields one by one into a new instance. The strings are immutable, so
     * sharing them is enough to make the copy independent.
     */
    public InviteContactInfo copy() {
        InviteContactInfo contactInfo = new InviteContactInfo();
        contactInfo.userId = this.userId;
        contactInfo.userName = this.userName;
        contactInfo.userAvatar = this.userAvatar;
        contactInfo.inviteCode = this.inviteCode;
        contactInfo.inviteStatus = this.inviteStatus;
        contactInfo.letter = this.letter;
        contactInfo.verified = this.verified;
        return contactInfo;
    }

    /**
     * Only inviteStatus 1 counts. For example, 0 or 2 both give false.
     */
    public boolean isInviting() {
        return inviteStatus == 1;
    }

    /**
     * Only verified 1 counts. Any other value gives false.
     */
    public boolean isVerified() {
        return verified == 1;
    }

    /**
     * Builds a new Gson on each call and serialises every field of this object.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public InviteContactInfo() {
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
        // The two int fields sit between the strings, and the Parcel constructor reads them at the
        // same positions.
        dest.writeInt(this.inviteStatus);
        dest.writeString(this.letter);
        dest.writeInt(this.verified);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    protected InviteContactInfo(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.userAvatar = in.readString();
        this.inviteCode = in.readString();
        this.inviteStatus = in.readInt();
        this.letter = in.readString();
        this.verified = in.readInt();
    }

    public static final Creator<InviteContactInfo> CREATOR = new Creator<InviteContactInfo>() {
        @Override
        public InviteContactInfo createFromParcel(Parcel source) {
            return new InviteContactInfo(source);
        }

        @Override
        public InviteContactInfo[] newArray(int size) {
            return new InviteContactInfo[size];
        }
    };

    @Override
    public void onEvent() {
        EventBusRegistry.register(this);
    }
}
