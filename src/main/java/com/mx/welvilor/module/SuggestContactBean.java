/*
 * Extends PublisherBean with a suggestion type and content from the JSON keys suggest_type and
 * suggest_content. It parcels every PublisherBean field first through super and appends its own
 * two fields after them.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SuggestContactBean extends PublisherBean  {

    @SerializedName("suggest_type")
    public int suggestType;

    @SerializedName("suggest_content")
    public String suggestContent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor calls super(in) before it reads
        // suggestType and suggestContent. Swapping the order would misread every field.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.suggestType);
        dest.writeString(this.suggestContent);
    }

    protected SuggestContactBean(Parcel in) {
        super(in);
        this.suggestType = in.readInt();
        this.suggestContent = in.readString();
    }

    /**
     * This class needs its own CREATOR so that unparcelling builds a SuggestContactBean rather
     * than a PublisherBean without the two extra fields.
     */
    public static final Parcelable.Creator<SuggestContactBean> CREATOR = new Parcelable.Creator<SuggestContactBean>() {
        @Override
        public SuggestContactBean createFromParcel(Parcel source) {
            return new SuggestContactBean(source);
        }

        @Override
        public SuggestContactBean[] newArray(int size) {
            return new SuggestContactBean[size];
        }
    };
}
