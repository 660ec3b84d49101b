/*
 * Badge model with a name, an icon and a background colour. It is built from a JSON string through
 * fromJson or restored from a Parcel, and isValid decides whether it has enough data to be shown.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class BadgeBean implements Parcelable {
    public String id;
    public String name;
    public String icon;

    @SerializedName("background_color")
    public String backgroundColor;

    /**
     * Reads id, name, icon and backgroundColor in the same order that writeToParcel writes them.
     */
    public BadgeBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.backgroundColor = in.readString();
    }

    public static final Creator<BadgeBean> CREATOR = new Creator<BadgeBean>() {
        @Override
        public BadgeBean createFromParcel(Parcel in) {
            return new BadgeBean(in);
        }

        @Override
        public BadgeBean[] newArray(int size) {
            return new BadgeBean[size];
        }
    };

    /**
     * Any exception Gson throws while parsing is swallowed, and the caller gets null instead.
     * Callers must therefore null-check the result before calling isValid.
     */
    public static BadgeBean fromJson(String json) {
        try {
            return new Gson().fromJson(json, BadgeBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requires name, icon and backgroundColor to be non-empty; id is not checked, so a badge with
     * no id can still pass.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (TextUtils.isEmpty(icon)) {
            return false;
        }

        if (TextUtils.isEmpty(backgroundColor)) {
            return false;
        }

        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.backgroundColor);
    }
}
