/*
 * Audio track model that Gson fills from JSON and that Android passes between components as a
 * Parcelable. Identity, through equals and hashCode, rests on id alone, while sameAs compares only
 * the favourite value. Two beans for the same track can therefore be equal and still differ in
 * content, which lets a list spot a changed favourite state. Favourite is held as an int, 1 for
 * favourite and -1 for not, and setFavourite, nextFavourite and favourite() all read or write it
 * in that form.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mx.welvilor.utils.ContentComparable;

public class AudioBean implements Parcelable, ContentComparable {
    private static final int INT_FAVOURITE = 1;
    private static final int INT_UN_FAVOURITE = -1;

    public String type;
    public String id;
    public String name;
    public String img;
    public String url;
    public String artist;
    public String duration;

    /**
     * Starts as not-favourite, so a JSON object without "is_favourite" reads as -1.
     */
    @SerializedName("is_favourite")
    public int favourite = INT_UN_FAVOURITE;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added to one method
     * must be added at the same position in the other.
     */
    protected AudioBean(Parcel in) {
        type = in.readString();
        id = in.readString();
        name = in.readString();
        img = in.readString();
        url = in.readString();
        artist = in.readString();
        duration = in.readString();
        favourite = in.readInt();
    }

    public AudioBean(AudioBean oldBean) {
        this.type = oldBean.type;
        this.id = oldBean.id;
        this.name = oldBean.name;
        this.img = oldBean.img;
        this.url = oldBean.url;
        this.artist = oldBean.artist;
        this.duration = oldBean.duration;
        this.favourite = oldBean.favourite;
    }

    public AudioBean() {
    }

    public void setFavourite(boolean isFavourite) {
        this.favourite = isFavourite ? INT_FAVOURITE : INT_UN_FAVOURITE;
    }

    /**
     * Only the value 1 counts as favourite; -1 or any other value Gson may have stored gives
     * false.
     */
    public boolean favourite() {
        return this.favourite == INT_FAVOURITE;
    }

    /**
     * 1 + ~x is the two's-complement negation of x, so the value flips sign without being stored.
     * For example, ~1 is -2, and -2 + 1 gives -1; likewise ~(-1) is 0, and 0 + 1 gives 1. A value
     * of 0 would map to 0.
     */
    public int peekNextFavourite() {
        return 1 + ~this.favourite;
    }

    public void nextFavourite() {
        this.favourite = peekNextFavourite();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only id, and two null ids count as equal, which matches hashCode returning
        // 0 for a null id.
        if (obj instanceof AudioBean) {
            String otherId = ((AudioBean) obj).id;
            return otherId != null ? otherId.equals(this.id) : this.id == null;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.id != null ? this.id.hashCode() : 0;
    }

    @Override
    public boolean sameAs(Object other) {
        if (other instanceof AudioBean) {
            return ((AudioBean) other).favourite == this.favourite;
        }

        return false;
    }

    public static final Creator<AudioBean> CREATOR = new Creator<AudioBean>() {
        @Override
        public AudioBean createFromParcel(Parcel in) {
            return new AudioBean(in);
        }

        @Override
        public AudioBean[] newArray(int size) {
            return new AudioBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(img);
        dest.writeString(url);
        dest.writeString(artist);
        dest.writeString(duration);
        dest.writeInt(favourite);
    }
}
