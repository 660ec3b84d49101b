/*
 * A media entry with a name, path, Uri, thumbnail, duration text, type, size and date added, plus
 * a selection flag for the UI. It goes through a Parcel in a fixed field order.
 */
package com.mx.welvilor.module;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo implements Parcelable {
    public String name;
    public String path;
    public Uri uri;
    public String thumbnail;
    public String duration;
    public boolean isSelected = false;
    public String type;
    public long size;
    public long date_added;

    public MediaInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * type is written last, after size and date_added, and the constructor reads it last too.
     * isSelected is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        // Uri is Parcelable itself, and Uri's class loader is passed back on read.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.thumbnail);
        dest.writeString(this.duration);
        dest.writeLong(this.size);
        dest.writeLong(this.date_added);
        dest.writeString(this.type);
    }

    /**
     * Field initializers run here too, so isSelected starts as false in a copy rebuilt from a
     * Parcel.
     */
    protected MediaInfo(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.thumbnail = in.readString();
        this.duration = in.readString();
        this.size = in.readLong();
        this.date_added = in.readLong();
        this.type = in.readString();
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
