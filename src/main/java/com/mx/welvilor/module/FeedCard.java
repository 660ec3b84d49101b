package com.mx.welvilor.module;

import android.os.Parcel;

import java.util.List;

/**
 * A discover card: a titled row of videos, e.g. of one hashtag. requestId is set by the client
 * to the id of the response the card came in.
 */
public class FeedCard extends BaseBean {
    public String subtitle;
    public long total;
    public CardAttach attach;
    public List<FeedItem> feeds;
    public String requestId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.subtitle);
        dest.writeLong(this.total);
        dest.writeParcelable(this.attach, flags);
        dest.writeTypedList(this.feeds);
        dest.writeString(this.requestId);
    }

    public FeedCard() {
    }

    protected FeedCard(Parcel in) {
        super(in);
        this.subtitle = in.readString();
        this.total = in.readLong();
        this.attach = in.readParcelable(CardAttach.class.getClassLoader());
        this.feeds = in.createTypedArrayList(FeedItem.CREATOR);
        this.requestId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedCard> CREATOR = new Creator<FeedCard>() {
        @Override
        public FeedCard createFromParcel(Parcel source) {
            return new FeedCard(source);
        }

        @Override
        public FeedCard[] newArray(int size) {
            return new FeedCard[size];
        }
    };
}
