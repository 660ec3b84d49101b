package com.mx.welvilor.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {

    /**
     * Deep copy through a parcel: the item is written and read back with its own CREATOR.
     */
    public static Parcelable copy(Parcelable item) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(item, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(item.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
