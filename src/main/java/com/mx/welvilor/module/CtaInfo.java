/*
 * Describes a call-to-action: its text, url, url type and color, plus an optional H5Game. Gson
 * reads it from JSON, and Android sends it through Parcels.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CtaInfo implements Parcelable {
    public String text;

    public String url;

    /**
     * Bound to the JSON keys url_type and, below, game_info.
     */
    @SerializedName("url_type")
    public String urlType;

    public String color;

    @SerializedName("game_info")
    public H5Game game;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads these fields in this exact order. If a field is added or reordered
        // on one side only, the values after it get shifted.
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.urlType);
        dest.writeString(this.color);
        dest.writeParcelable(this.game, flags);
    }

    public CtaInfo() {
    }

    protected CtaInfo(Parcel in) {
        this.text = in.readString();
        this.url = in.readString();
        this.urlType = in.readString();
        this.color = in.readString();
        // This needs H5Game's class loader so the nested Parcelable can be rebuilt. It gives null
        // when null was written.
        this.game = in.readParcelable(H5Game.class.getClassLoader());
    }

    public static final Creator<CtaInfo> CREATOR = new Creator<CtaInfo>() {
        @Override
        public CtaInfo createFromParcel(Parcel source) {
            return new CtaInfo(source);
        }

        @Override
        public CtaInfo[] newArray(int size) {
            return new CtaInfo[size];
        }
    };
}
