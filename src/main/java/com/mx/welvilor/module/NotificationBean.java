/*
 * Carries a notification's image URL, title, message text and target Uri through a Parcel. Its
 * only declared constructor is the protected Parcel one, so instances come from CREATOR or from
 * subclasses.
 */
package com.mx.welvilor.module;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class NotificationBean implements Parcelable {

    public String imageUrl;
    public String title;
    public String message;
    public Uri uri;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeString(this.message);
        // The Uri goes in as a nested Parcelable, so the reader must pass a class loader able to
        // load Uri, as the constructor does.
        dest.writeParcelable(this.uri, flags);
    }

    protected NotificationBean(Parcel in) {
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.message = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Parcelable.Creator<NotificationBean> CREATOR = new Parcelable.Creator<NotificationBean>() {
        @Override
        public NotificationBean createFromParcel(Parcel source) {
            return new NotificationBean(source);
        }

        @Override
        public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };
}
