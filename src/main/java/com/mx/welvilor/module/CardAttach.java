/*
 * Parcelable extra data for a card: an int sponsored marker and a list of posters.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CardAttach implements Parcelable {
    public int isSponsored;

    public List<PosterInfo> posterList;

    public CardAttach() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isSponsored);
        dest.writeTypedList(this.posterList);
    }

    /**
     * Reads the int first and the poster list second, matching writeToParcel; each poster is
     * rebuilt through PosterInfo.CREATOR.
     */
    protected CardAttach(Parcel in) {
        this.isSponsored = in.readInt();
        this.posterList = in.createTypedArrayList(PosterInfo.CREATOR);
    }

    public static final Parcelable.Creator<CardAttach> CREATOR = new Parcelable.Creator<CardAttach>() {
        @Override
        public CardAttach createFromParcel(Parcel source) {
            return new CardAttach(source);
        }

        @Override
        public CardAttach[] newArray(int size) {
            return new CardAttach[size];
        }
    };
}
