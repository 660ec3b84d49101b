/*
 * A page of suggested contacts for a location, with a next marker and a title, sent through a
 * Parcel after BaseBean's fields. The list is written with writeList and read with readArrayList,
 * so each element travels with its own type information.
 */
package com.mx.welvilor.module;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LocationSuggestBean extends BaseBean {
    /**
     * The JSON key publishers fills this list.
     */
    @SerializedName("publishers")
    public ArrayList<SuggestContactBean> itemList;
    public String next;
    public String title;

    /**
     * The only constructor takes a Parcel. It reads BaseBean's part first, then the list, next and
     * title in write order.
     */
    protected LocationSuggestBean(Parcel in) {
        super(in);
        // The class loader lets the Parcel find SuggestContactBean when it rebuilds the elements
        // that writeList wrote.
        this.itemList = in.readArrayList(SuggestContactBean.class.getClassLoader());
        this.next = in.readString();
        this.title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before the subclass fields to match the order super(in) reads them.
        super.writeToParcel(dest, flags);
        dest.writeList(this.itemList);
        dest.writeString(this.next);
        dest.writeString(this.title);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationSuggestBean> CREATOR = new Creator<LocationSuggestBean>() {
        @Override
        public LocationSuggestBean createFromParcel(Parcel source) {
            return new LocationSuggestBean(source);
        }

        @Override
        public LocationSuggestBean[] newArray(int size) {
            return new LocationSuggestBean[size];
        }
    };
}
