/*
 * Comment model with text, media parts, like state, author, and an optional reply target with
 * nested replies. It is filled by Gson or by its constructors and passed between components as a
 * Parcelable. Replies are themselves CommentItems, so writing and reading a Parcel recurses
 * through replyComments.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.mx.welvilor.adapter.BooleanTypeAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class CommentItem implements Parcelable {
    public String id;

    public String name;

    public String contentType;

    /**
     * Media parts attached to the comment; the constructors take this list in the parameter called
     * content.
     */
    public List<UploadSpecificBean> specificList;

    /**
     * Read through BooleanTypeAdapter instead of Gson's default boolean handling.
     */
    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean liked;

    public long likedCount;

    public String content;

    public long publishTime;

    public PublisherBean publisher;

    public long replyCount;

    /**
     * Id of the comment being replied to; it is set only by the longer constructor or by Gson.
     */
    public String reply_cid;

    public PublisherBean replyPublisher;

    /**
     * Nested replies, parceled recursively through CommentItem.CREATOR.
     */
    public List<CommentItem> replyComments;

    /**
     * Source-retained, so these type names exist only at compile time; contentType still holds a
     * plain string.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommentType {
        String TYPE_TEXT = "text";
    }

    public CommentItem() {
    }

    /**
     * The content parameter fills specificList and the value parameter fills the content text. The
     * reply fields and replyCount stay at their defaults.
     */
    public CommentItem(String id, String name, String contentType, List<UploadSpecificBean> content, boolean liked, long likedCount, String value, long publishTime, PublisherBean publisher) {
        this.id = id;
        this.name = name;
        this.contentType = contentType;
        this.specificList = content;
        this.liked = liked;
        this.likedCount = likedCount;
        this.content = value;
        this.publishTime = publishTime;
        this.publisher = publisher;
    }


    /**
     * Same as the shorter constructor, but it also sets the reply target id and its publisher.
     */
    public CommentItem(String id, String name, String contentType, List<UploadSpecificBean> content, boolean liked, long likedCount, String value, long publishTime, PublisherBean publisher, String reply_cid, PublisherBean replyPublisher) {
        this.id = id;
        this.name = name;
        this.contentType = contentType;
        this.specificList = content;
        this.liked = liked;
        this.likedCount = likedCount;
        this.content = value;
        this.publishTime = publishTime;
        this.publisher = publisher;
        this.reply_cid = reply_cid;
        this.replyPublisher = replyPublisher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order differs from the field declaration order, and CommentItem(Parcel) must read
     * in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.contentType);
        // The boolean is sent as one byte: 1 for liked, 0 for not.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeLong(this.likedCount);
        dest.writeString(this.content);
        dest.writeLong(this.publishTime);
        dest.writeParcelable(this.publisher, flags);
        dest.writeTypedList(this.specificList);
        dest.writeLong(this.replyCount);
        dest.writeString(this.reply_cid);
        dest.writeParcelable(this.replyPublisher, flags);
        dest.writeTypedList(this.replyComments);
    }

    /**
     * Mirrors writeToParcel step by step. Each nested CommentItem in replyComments is rebuilt by
     * calling this constructor again through CREATOR.
     */
    protected CommentItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.contentType = in.readString();
        this.liked = in.readByte() != 0;
        this.likedCount = in.readLong();
        this.content = in.readString();
        this.publishTime = in.readLong();
        this.publisher = in.readParcelable(PublisherBean.class.getClassLoader());
        this.specificList = in.createTypedArrayList(UploadSpecificBean.CREATOR);
        this.replyCount = in.readLong();
        this.reply_cid = in.readString();
        this.replyPublisher = in.readParcelable(PublisherBean.class.getClassLoader());
        this.replyComments = in.createTypedArrayList(CommentItem.CREATOR);
    }

    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel source) {
            return new CommentItem(source);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
}
