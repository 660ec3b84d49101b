/*
 * Describes one media item, a video or an image, by type, content URL, thumbnail URL and local
 * path. It serves as a LocalItem whose file path is the local path. Its four strings go through a
 * Parcel in a fixed order that the Parcel constructor mirrors.
 */
package com.mx.welvilor.module;

import android.os.Parcel;

public class InsItem implements LocalItem {
    public static final String VIDEO = "GraphVideo";
    public static final String IMAGE = "GraphImage";

    public String type;//视频类型是 “GraphVideo”； 图片类型是 “GraphImage”
    public String contentUrl;
    public String thumbnailUrl;
    public String localPath;

    /**
     * Returns true for every item, whatever localPath holds.
     */
    @Override
    public boolean inDownloadDir() {
        return true;
    }

    @Override
    public String getFilePath() {
        return localPath;
    }

    public InsItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.contentUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.localPath);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them: type, content URL, thumbnail
     * URL, local path.
     */
    protected InsItem(Parcel in) {
        this.type = in.readString();
        this.contentUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.localPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InsItem> CREATOR = new Creator<InsItem>() {
        @Override
        public InsItem createFromParcel(Parcel source) {
            return new InsItem(source);
        }

        @Override
        public InsItem[] newArray(int size) {
            return new InsItem[size];
        }
    };
}
