/*
 * A notification message with a type code, id, read status, send time, extra details, publisher,
 * display text and a deep link. It comes from JSON through Gson names, is parcelled in a fixed
 * order, and is also Serializable. Identity rests on msgId alone. sameAs adds publisher state and
 * read status so a list can tell whether an entry with the same id needs redrawing.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mx.welvilor.utils.ContentComparable;

import java.io.Serializable;

public class Message implements Parcelable, Serializable, ContentComparable {
    /**
     * The message type codes are strings, compared against the type field.
     */
    public static final String TYPE_LIKE = "17001";
    public static final String TYPE_DOWNLOAD = "17002";
    public static final String TYPE_FOLLOW = "17003";
    public static final String TYPE_COMMENT = "17004";
    public static final String TYPE_COMMENT_LIKE = "17005";
    public static final String TYPE_SYSTEM = "17006";
    public static final String TYPE_FOLLOW_REQUEST = "17007";
    public static final String TYPE_COMMENT_MENTION = "17008";
    public static final String TYPE_VIDEO_MENTION = "17009";

    public String type;

    @SerializedName("msgid")
    public String msgId;

    public int status;//0:未读 1：已读

    @SerializedName("time_send")
    public long timeSend;

    @SerializedName("individual")
    public MessageExtra extra;

    public PublisherBean publisher;

    public String title;
    public String desc;
    public String img;
    @SerializedName("deep_link")
    public CommonResource deepLink;

    public Message() {
    }

    /**
     * Two messages are equal when their msgId strings match. TextUtils.equals makes two null ids
     * equal too.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Message && TextUtils.equals(msgId, ((Message) other).msgId);
    }

    /**
     * Uses only msgId, to agree with equals. A null id gives 0.
     */
    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }

    /**
     * First requires equals, which also makes the cast safe. Then both publishers must be non-null
     * and match on verified, followState and fanState, and status must match. So two messages with
     * the same id but a null publisher are never the same.
     */
    @Override
    public boolean sameAs(Object other) {
        return equals(other) && (((Message) other).publisher != null && publisher != null
                && publisher.verified == ((Message) other).publisher.verified
                && publisher.followState == ((Message) other).publisher.followState
                && publisher.fanState == ((Message) other).publisher.fanState) && status == ((Message) other).status;
    }

    /**
     * True only for status 0. Any other value counts as read.
     */
    public boolean unread() {
        return status == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.msgId);
        dest.writeInt(this.status);
        dest.writeLong(this.timeSend);
        dest.writeParcelable(this.extra, flags);
        dest.writeParcelable(this.publisher, flags);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.img);
        dest.writeParcelable(this.deepLink, flags);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. The nested objects use their own
     * classes' loaders.
     */
    protected Message(Parcel in) {
        this.type = in.readString();
        this.msgId = in.readString();
        this.status = in.readInt();
        this.timeSend = in.readLong();
        this.extra = in.readParcelable(MessageExtra.class.getClassLoader());
        this.publisher = in.readParcelable(PublisherBean.class.getClassLoader());
        this.title = in.readString();
        this.desc = in.readString();
        this.img = in.readString();
        this.deepLink = in.readParcelable(CommonResource.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

}
