/*
 * Extends a FeedItem with a list position, a view type, a flag and an ad renderer, and carries the
 * first three through Parcel after the parent's fields. The ad renderer is kept in memory only and
 * is never written to the parcel, so an item rebuilt by CREATOR has no renderer.
 */
package com.mx.welvilor.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mx.welvilor.module.FeedItem;
import com.torvitec.monetize.v2.placement.ViewAdRenderer;

public class FeedItemExtra extends FeedItem {

    private transient ViewAdRenderer adRenderer;
    private int position;
    /**
     * transient only affects Java serialization; type is still written to and read from the parcel
     * below.
     */
    private transient int type = 0;
    private boolean flagged;

    public FeedItemExtra() {
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ViewAdRenderer getAd() {
        return adRenderer;
    }

    public void setAd(ViewAdRenderer adRenderer) {
        this.adRenderer = adRenderer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(position);
        dest.writeInt(type);
        dest.writeByte(flagged ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {

        @Override
        public FeedItem createFromParcel(final Parcel source) {
            return new FeedItemExtra(source);
        }

        @Override
        public FeedItem[] newArray(final int size) {
            return new FeedItem[size];
        }
    };

    public FeedItemExtra(final Parcel source) {
        super(source);
        position = source.readInt();
        type = source.readInt();
        flagged = source.readByte() != 0;
    }
}
