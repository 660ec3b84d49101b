/*
 * Extra details of a message: video id and image, comment id, content, reply markers and the users
 * involved. It is filled by Gson, parcelled in a fixed order and Serializable. The two reply
 * checks compare level and isReply as strings.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageExtra implements Parcelable, Serializable {
    public String vid;
    @SerializedName("vid_img")
    public String image;

    public String cid;
    public String content;

    public String level;
    public String isReply;

    @SerializedName("user_count")
    public int userCount;

    @SerializedName("user_info")
    public List<MessageExtraUser> users;

    public MessageExtra() {
    }

    /**
     * True when level is "2" or isReply is "1". For example, level "1" with isReply "1" gives true
     * through the second test. Null values compare as unequal.
     */
    public boolean isReplyComment() {
        return TextUtils.equals(level, "2") || TextUtils.equals(isReply, "1");
    }

    /**
     * Checks only isReply, so a level "2" comment with isReply "0" returns false here but true
     * from isReplyComment.
     */
    public boolean showReplyInMessage() {
        return TextUtils.equals(isReply, "1");
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeString(this.image);
        dest.writeString(this.cid);
        dest.writeString(this.content);
        dest.writeString(this.level);
        dest.writeString(this.isReply);
        dest.writeInt(this.userCount);
        // The users list is written as a typed list. The constructor rebuilds it with
        // MessageExtraUser.CREATOR at the end of the read order.
        dest.writeTypedList(users);
    }

    /**
     * Reads the six strings, the count and then the user list, in write order.
     */
    protected MessageExtra(Parcel in) {
        this.vid = in.readString();
        this.image = in.readString();
        this.cid = in.readString();
        this.content = in.readString();
        this.level = in.readString();
        this.isReply = in.readString();
        this.userCount = in.readInt();
        this.users = in.createTypedArrayList(MessageExtraUser.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageExtra> CREATOR = new Creator<MessageExtra>() {
        @Override
        public MessageExtra createFromParcel(Parcel source) {
            return new MessageExtra(source);
        }

        @Override
        public MessageExtra[] newArray(int size) {
            return new MessageExtra[size];
        }
    };
}
