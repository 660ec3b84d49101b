/*
 * Carries the arguments of one detail-screen load: list position, source type, id, paging cursor,
 * query data, publisher, search words, notification and card data, two flags and a user location.
 * Instances are made only through the nested Builder, whose values the private constructor copies.
 * The same fourteen fields can be written to a Parcel and read back by the Parcel constructor
 * through CREATOR. The Builder starts the three int fields at UN_SET and the notification id and
 * card type at empty strings, so a caller can tell which values were never set.
 */
package com.mx.welvilor.detail;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import com.mx.welvilor.module.UserLocation;

@Keep
public class DetailParams implements Parcelable {

    private int position;
    private int fromType;
    private String id;

    private String next;

    private String queryId;
    private String queryFrom;

    private String publisher;

    private String searchWords;

    private String notificationCId;
    private String cardType;
    private int posInCard;
    private boolean single;
    private boolean notificationReply;

    private UserLocation location;

    /**
     * Marker for an int field the Builder never set; DetailViewModel turns an unset fromType into
     * 0.
     */
    public static final int UN_SET = -1;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCardType() {
        return cardType;
    }

    public int getFromType() {
        return fromType;
    }

    public String getId() {
        return id;
    }

    public UserLocation getLocation() {
        return location;
    }

    public String getNext() {
        return next;
    }

    public String getNotificationCId() {
        return notificationCId;
    }

    public int getPosInCard() {
        return posInCard;
    }

    public int getPosition() {
        return position;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getQueryFrom() {
        return queryFrom;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getSearchWords() {
        return searchWords;
    }



    public boolean isNotificationReply() {
        return notificationReply;
    }

    public boolean isSingle() {
        return single;
    }

    /**
     * Returns 0 because nothing special such as a file descriptor is written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format. The Parcel constructor reads the fields
        // in exactly this sequence, so adding, removing or reordering a field on only one side
        // shifts every later value. Booleans travel as a single byte, 1 or 0.
        dest.writeInt(this.position);
        dest.writeInt(this.fromType);
        dest.writeString(this.id);
        dest.writeString(this.next);
        dest.writeString(this.queryId);
        dest.writeString(this.queryFrom);
        dest.writeString(this.publisher);
        dest.writeString(this.searchWords);
        dest.writeString(this.notificationCId);
        dest.writeString(this.cardType);
        dest.writeInt(this.posInCard);
        dest.writeByte(this.single ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notificationReply ? (byte) 1 : (byte) 0);
        // The location is written as a nested Parcelable with the same flags; a null location is
        // written as null and read back as null.
        dest.writeParcelable(this.location, flags);
    }

    /**
     * Copies every Builder field, so any field added to the class has to be copied here, written
     * in writeToParcel and read in the Parcel constructor.
     */
    private DetailParams(Builder builder) {
        this.position = builder.position;
        this.fromType = builder.fromType;
        this.id = builder.id;
        this.next = builder.next;
        this.queryId = builder.queryId;
        this.queryFrom = builder.queryFrom;
        this.publisher = builder.publisher;
        this.searchWords = builder.searchWords;
        this.notificationCId = builder.notificationCId;
        this.cardType = builder.cardType;
        this.posInCard = builder.posInCard;
        this.single = builder.single;
        this.notificationReply = builder.notificationReply;
        this.location = builder.location;
    }

    protected DetailParams(Parcel in) {
        this.position = in.readInt();
        this.fromType = in.readInt();
        this.id = in.readString();
        this.next = in.readString();
        this.queryId = in.readString();
        this.queryFrom = in.readString();
        this.publisher = in.readString();
        this.searchWords = in.readString();
        this.notificationCId = in.readString();
        this.cardType = in.readString();
        this.posInCard = in.readInt();
        // Any nonzero byte is read as true, matching the 1 written for true.
        this.single = in.readByte() != 0;
        this.notificationReply = in.readByte() != 0;
        // The UserLocation class loader is passed so readParcelable can find and build the nested
        // type.
        this.location = in.readParcelable(UserLocation.class.getClassLoader());
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel, and arrays of them, after they
     * cross a parcel boundary.
     */
    public static final Parcelable.Creator<DetailParams> CREATOR = new Parcelable.Creator<DetailParams>() {
        @Override
        public DetailParams createFromParcel(Parcel source) {
            return new DetailParams(source);
        }

        @Override
        public DetailParams[] newArray(int size) {
            return new DetailParams[size];
        }
    };

    /**
     * Each setter stores one value and returns the same builder for chaining. Calling build twice
     * gives two instances with the same values that refer to the same location object.
     */
    public static final class Builder {
        private int position = UN_SET;
        private int fromType = UN_SET;
        private String id;
        private String next;
        private String queryId;
        private String queryFrom;
        private String publisher;
        private String searchWords;
        /**
         * These two default to empty strings rather than null, so TextUtils.isEmpty on the card
         * type in DetailViewModel stays true until setCardType is called with text.
         */
        private String notificationCId = "";
        private String cardType = "";
        private int posInCard = UN_SET;
        private boolean notificationReply;
        private boolean single;
        private UserLocation location;

        private Builder() {
        }

        public Builder setFromType(int val) {
            fromType = val;
            return this;
        }

        public Builder setId(String val) {
            id = val;
            return this;
        }

        public Builder setPosition(int val) {
            position = val;
            return this;
        }

        public Builder setNotificationCId(String val) {
            notificationCId = val;
            return this;
        }

        public Builder setPublisher(String val) {
            publisher = val;
            return this;
        }

        public Builder setQueryFrom(String val) {
            queryFrom = val;
            return this;
        }

        public Builder setQueryId(String val) {
            queryId = val;
            return this;
        }

        public Builder setSearchWords(String val) {
            searchWords = val;
            return this;
        }

        public Builder setCardType(String val) {
            cardType = val;
            return this;
        }

        public Builder setPosInCard(int val) {
            posInCard = val;
            return this;
        }

        public Builder setNext(String next) {
            this.next = next;
            return this;
        }

        public Builder setNotificationReply(boolean notificationReply) {
            this.notificationReply = notificationReply;
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder setLocation(UserLocation location) {
            this.location = location;
            return this;
        }

        public DetailParams build() {
            return new DetailParams(this);
        }
    }
}
