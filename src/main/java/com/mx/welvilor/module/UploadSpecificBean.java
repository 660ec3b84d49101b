/*
 * Parcelable holder of an id, a name, a type string and an optional SpecificRange, so one upload
 * choice can pass between Android components in a Bundle or Intent.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadSpecificBean implements Parcelable {
    public String id;
    public String name;
    public String type;
    public SpecificRange range;

    public UploadSpecificBean(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }


    public SpecificRange getRange() {
        return range;
    }

    public void setRange(SpecificRange range) {
        this.range = range;
    }


    /**
     * Parcels are positional. The write order here must match the read order in the Parcel
     * constructor exactly, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeParcelable(this.range, flags);
    }

    protected UploadSpecificBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        // SpecificRange's class loader is needed to rebuild the nested Parcelable. A null range
        // written by writeParcelable reads back as null.
        this.range = in.readParcelable(SpecificRange.class.getClassLoader());
    }

    public static final Parcelable.Creator<UploadSpecificBean> CREATOR = new Parcelable.Creator<UploadSpecificBean>() {
        @Override
        public UploadSpecificBean createFromParcel(Parcel source) {
            return new UploadSpecificBean(source);
        }

        @Override
        public UploadSpecificBean[] newArray(int size) {
            return new UploadSpecificBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
