/*
 * Value object naming one navigation source by id, source and type, any of which may be null.
 * Equality and hash both use a single key joined from the three fields. writeToParcel and the
 * Parcel constructor write and read the fields in the same order, so FromStack can pack a list of
 * them.
 */
package com.mx.welvilor.fromstack;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class From {

    private String id;// key
    private String source;// name
    private String type;// parent group

    private From() {

    }

    public static From create(String source) {
        From from = new From();
        from.source = source;
        return from;
    }

    public static From create(String id, String source, String type) {
        From from = new From();
        from.id = id;
        from.source = source;
        from.type = type;
        return from;
    }

    private String getUniqueId() {
        // A null field appends as "null", so create("me") gives "null:me:null".
        return new StringBuilder().append(id).append(":").append(source).append(":").append(type).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || From.class != o.getClass()) return false;
        From statFrom = (From) o;
        return TextUtils.equals(getUniqueId(), statFrom.getUniqueId());
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    /**
     * Changing a field changes hashCode, so a From must not be mutated while held in a hash-based
     * collection.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(source);
        dest.writeString(type);
    }

    /**
     * Reads in the order writeToParcel writes: id, source, type.
     */
    protected From(Parcel in) {
        id = in.readString();
        source = in.readString();
        type = in.readString();
    }
}
