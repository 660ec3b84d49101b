/*
 * Describes a redirect target: BaseBean data followed by an event id, a nested CommonResource,
 * poster images and click-tracking URLs, all carried through a Parcel. PublisherBean holds one of
 * these as its event.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 类似Activity重定向的跳转对象
 */

public class RedirectBean extends BaseBean {

    public String eventId;                  //事件ID
    public CommonResource resource;
    public List<PosterInfo> posterList;         //图片
    public List<String> clickTrackerUrls;   //点击打点

    public RedirectBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.eventId);
        dest.writeParcelable(this.resource, flags);
        // Posters go as a typed list and the URLs as a string list, and the constructor reads them
        // back in this same order.
        dest.writeTypedList(this.posterList);
        dest.writeStringList(this.clickTrackerUrls);
    }

    protected RedirectBean(Parcel in) {
        super(in);
        this.eventId = in.readString();
        this.resource = in.readParcelable(CommonResource.class.getClassLoader());
        this.posterList = in.createTypedArrayList(PosterInfo.CREATOR);
        // readStringList fills a list that already exists, so an empty ArrayList is created first.
        // A list written as null therefore comes back empty, not null.
        this.clickTrackerUrls = new ArrayList<>();
        in.readStringList(this.clickTrackerUrls);
    }

    public static final Parcelable.Creator<RedirectBean> CREATOR = new Parcelable.Creator<RedirectBean>() {
        @Override
        public RedirectBean createFromParcel(Parcel source) {
            return new RedirectBean(source);
        }

        @Override
        public RedirectBean[] newArray(int size) {
            return new RedirectBean[size];
        }
    };
}
