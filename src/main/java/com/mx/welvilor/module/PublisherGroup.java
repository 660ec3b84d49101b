/*
 * Holds a named group of users that can be parcelled along with every PublisherBean in it, and
 * SuggestMentionBean parcels lists of these groups.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PublisherGroup implements Parcelable {

    public String name;
    public List<PublisherBean> users;

    public PublisherGroup() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // A null list is written as null, and createTypedArrayList below reads it back as null.
        // Otherwise each user is written with its own writeToParcel.
        dest.writeTypedList(this.users);
    }

    protected PublisherGroup(Parcel in) {
        this.name = in.readString();
        this.users = in.createTypedArrayList(PublisherBean.CREATOR);
    }

    public static final Parcelable.Creator<PublisherGroup> CREATOR = new Parcelable.Creator<PublisherGroup>() {
        @Override
        public PublisherGroup createFromParcel(Parcel source) {
            return new PublisherGroup(source);
        }

        @Override
        public PublisherGroup[] newArray(int size) {
            return new PublisherGroup[size];
        }
    };
}
