/*
 * A local status media file, identified by type, id, thumbnail, name, path, MIME type, times and a
 * downloaded flag, plus a UI checked flag. equals and hashCode compare the same fields and both
 * leave out lastModified, so they agree. clone gives a shallow copy. The Parcel methods send the
 * enum by name and keep one field order for writing and reading.
 */
package com.mx.welvilor.module;

import android.os.Parcel;

public class LocalStatusItem implements LocalItem, Cloneable {
    public TitleStatusType type;
    public String id;
    public String thumbnail;
    public String fileName;
    /**
     * Defaults to the empty string. The path constructor can still set it to null, and equals and
     * hashCode handle that case.
     */
    public String filePath = "";
    public String mimeType;
    public long lastModified;
    public long duration;
    public boolean isDownloaded = false;//本地路径下的文件
    /**
     * Counts in equals and hashCode, so checking or unchecking an item changes its equality and
     * its hash. A set or map keyed by the item will not find it again afterwards.
     */
    public boolean isChecked = false;

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * The class implements Cloneable, so super.clone copies every field shallowly. The catch
     * branch, which would leave obj null, is not reached.
     */
    @Override
    public Object clone() {
        LocalStatusItem obj = null;
        try {
            obj = (LocalStatusItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Needs the exact same class, so a subclass instance never equals this one. It compares type,
     * id, thumbnail, fileName, mimeType, duration, both flags and filePath, with null equal to
     * null. lastModified is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || LocalStatusItem.class != o.getClass()) return false;
        LocalStatusItem item = (LocalStatusItem) o;
        if (type != null ? !type.equals(item.type) : item.type != null) return false;
        if (id != null ? !id.equals(item.id) : item.id != null) return false;
        if (thumbnail != null ? !thumbnail.equals(item.thumbnail) : item.thumbnail != null)
            return false;
        if (fileName != null ? !fileName.equals(item.fileName) : item.fileName != null)
            return false;
        if (mimeType != null ? !mimeType.equals(item.mimeType) : item.mimeType != null)
            return false;
        if(duration != item.duration) return false;
        if(isDownloaded != item.isDownloaded) return false;
        if(isChecked != item.isChecked) return false;
        return filePath != null ? filePath.equals(item.filePath) : item.filePath == null;
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier. The long duration is folded
     * into an int by XORing its high and low halves.
     */
    @Override
    public int hashCode() {
        int result;
        result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (isDownloaded ? 1 : 0);
        result = 31 * result + (isChecked ? 1 : 0);
        return result;
    }

    @Override
    public boolean inDownloadDir() {
        return isDownloaded;
    }

    public TitleStatusType getType() {
        return type;
    }

    public void setType(TitleStatusType type) {
        this.type = type;
    }

    /**
     * Leaves filePath as "" and the other strings null.
     */
    public LocalStatusItem(TitleStatusType type) {
        this.type = type;
    }

    /**
     * Leaves type null, which writeToParcel sends as a null string.
     */
    public LocalStatusItem(String filePath, String mimeType) {
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is sent by its name and rebuilt with valueOf on read; a null type, as the path
        // and mime type constructor leaves it, is sent as null.
        dest.writeString(this.type == null ? null : this.type.name());
        dest.writeString(this.id);
        dest.writeString(this.thumbnail);
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeString(this.mimeType);
        dest.writeLong(this.lastModified);
        dest.writeLong(this.duration);
        dest.writeByte(this.isDownloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back the enum name first, then the other fields in write order.
     */
    protected LocalStatusItem(Parcel in) {
        String typeName = in.readString();
        // valueOf throws IllegalArgumentException if the name is not a TitleStatusType constant,
        // for example after a constant is renamed.
        this.type = typeName == null ? null : TitleStatusType.valueOf(typeName);
        this.id = in.readString();
        this.thumbnail = in.readString();
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.mimeType = in.readString();
        this.lastModified = in.readLong();
        this.duration = in.readLong();
        this.isDownloaded = in.readByte() != 0;
        this.isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalStatusItem> CREATOR = new Creator<LocalStatusItem>() {
        @Override
        public LocalStatusItem createFromParcel(Parcel source) {
            return new LocalStatusItem(source);
        }

        @Override
        public LocalStatusItem[] newArray(int size) {
            return new LocalStatusItem[size];
        }
    };
}
