/*
 * Holds search suggestions read from the JSON key items. Each suggestion is an attach string plus
 * a text string and can be parcelled on its own.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchSuggestBean extends BaseSearchBean {

    @SerializedName("items")
    public ArrayList<SearchSuggestItem> suggestItems;

    /**
     * Static, so items exist apart from any SearchSuggestBean, and its only declared constructor
     * takes a Parcel.
     */
    public static class SearchSuggestItem implements Parcelable {
        public String attach;
        public String text;

        /**
         * Reads attach and then text, the order in which writeToParcel writes them.
         */
        protected SearchSuggestItem(Parcel in) {
            this.attach = in.readString();
            this.text = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.attach);
            dest.writeString(this.text);
        }

        public static final Creator<SearchSuggestItem> CREATOR = new Creator<SearchSuggestItem>() {
            @Override
            public SearchSuggestItem createFromParcel(Parcel source) {
                return new SearchSuggestItem(source);
            }

            @Override
            public SearchSuggestItem[] newArray(int size) {
                return new SearchSuggestItem[size];
            }
        };
    }
}
