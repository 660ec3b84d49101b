/*
 * Describes one poster image by URL, pixel width and height and a type string, and is Parcelable
 * so that other beans can parcel whole lists of posters. PosterType groups named string constants
 * for the type values.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

public class PosterInfo implements Parcelable {
    public String url;
    public int width;
    public int height;
    public String type;

    public PosterInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.type);
    }

    /**
     * Reads url, width, height and type in the order writeToParcel writes them, since any mismatch
     * would shift every later field.
     */
    protected PosterInfo(Parcel in) {
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.type = in.readString();
    }

    /**
     * This is the CREATOR that createTypedArrayList uses to rebuild posters, as RedirectBean does.
     */
    public static final Creator<PosterInfo> CREATOR = new Creator<PosterInfo>() {
        @Override
        public PosterInfo createFromParcel(Parcel source) {
            return new PosterInfo(source);
        }

        @Override
        public PosterInfo[] newArray(int size) {
            return new PosterInfo[size];
        }
    };

    /**
     * Poster types.
     */
    public @interface PosterType {
        /** poster type: label */
        String LABEL = "label";

        /** poster type: logo */
        String LOGO = "logo";

        /** poster type: music */
        String MUSIC = "music";

        /** poster type: background */
        String BACKGROUND = "background";

        /** poster type: hash tag */
        String HASHTAG = "hashtag";

        /** poster type: hash tag banner */
        String HASHTAG_BANNER = "hashtag_banner";

        /** poster type: discover banner */
        String DISCOVER_BANNER = "discover_banner";
    }
}
