/*
 * Common Parcelable base for typed content items: a type, an id and a name. getStringType maps the
 * raw type code to a display label, caches it in stringType, and that label is parceled as well.
 * Subclasses write these four strings first, then append their own fields.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BaseBean implements Parcelable {
    public String type;
    public String id;
    public String name;

    /**
     * Last label computed by getStringType, or the one restored from a Parcel.
     */
    private String stringType;

    /**
     * An empty type returns "" and leaves the field untouched. For example, "c_hashtag" and
     * "r_hashtag" both give "Hashtag". A type matching no case leaves stringType as it was, so the
     * method returns the earlier label, or null on a fresh bean.
     */
    public String getStringType() {
        if (TextUtils.isEmpty(type)) {
            return "";
        }

        switch (type) {
            case DataType.R_HASH_TAG:
            case DataType.C_HASH_TAG:
                stringType = "Hashtag";
                break;
            case DataType.R_LINK:
                stringType = "Link";
                break;
            case DataType.R_AUDIO:
                stringType = "Audio";
                break;
            case DataType.R_PUBLISHER:
                stringType = "Publisher";
                break;
            case DataType.R_SHORTV:
                stringType = "Video";
                break;
            case DataType.R_H5_PAGE:
                stringType = "WebView";
                break;
        }
        return stringType;
    }

    public BaseBean() {
    }

    /**
     * Raw type codes that getStringType recognises, grouped as string constants on an annotation
     * type.
     */
    public @interface DataType {
        String C_HASH_TAG = "c_hashtag";
        String R_HASH_TAG = "r_hashtag";
        String R_LINK = "r_link";
        String R_AUDIO = "r_audio";
        String R_PUBLISHER = "r_publisher";
        String R_SHORTV = "r_shortv";
        String R_H5_PAGE = "r_h5page";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.id);
        dest.writeString(this.name);
        // The cached label is parceled too, so a restored bean keeps it even before getStringType
        // runs.
        dest.writeString(this.stringType);
    }

    protected BaseBean(Parcel in) {
        this.type = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.stringType = in.readString();
    }

    public static final Parcelable.Creator<BaseBean> CREATOR = new Parcelable.Creator<BaseBean>() {
        @Override
        public BaseBean createFromParcel(Parcel source) {
            return new BaseBean(source);
        }

        @Override
        public BaseBean[] newArray(int size) {
            return new BaseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
