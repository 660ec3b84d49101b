/*
 * Holds one page of mention suggestions: a next value, a query id and groups of users. When
 * parcelled, each group and its users nest in turn through PublisherGroup and PublisherBean.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SuggestMentionBean implements Parcelable {

    public String next;

    public String queryId;
    public List<PublisherGroup> group;

    public SuggestMentionBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.next);
        dest.writeString(this.queryId);
        // A null group list is written as null and comes back as null from createTypedArrayList in
        // the constructor.
        dest.writeTypedList(this.group);
    }

    protected SuggestMentionBean(Parcel in) {
        this.next = in.readString();
        this.queryId = in.readString();
        this.group = in.createTypedArrayList(PublisherGroup.CREATOR);
    }

    public static final Parcelable.Creator<SuggestMentionBean> CREATOR = new Parcelable.Creator<SuggestMentionBean>() {
        @Override
        public SuggestMentionBean createFromParcel(Parcel source) {
            return new SuggestMentionBean(source);
        }

        @Override
        public SuggestMentionBean[] newArray(int size) {
            return new SuggestMentionBean[size];
        }
    };
}
