/*
 * Holds a place as latitude and longitude doubles plus address text. A coordinate of exactly 0
 * means unknown, and the DEFAULT_POS address marks the placeholder written by setDefault. The
 * string getters turn unknown values into "". The class is Parcelable and marked @Keep so code
 * shrinking leaves it intact.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class UserLocation implements Parcelable {
    public static final String DEFAULT_POS = "current position";
    private double latitude;
    private double longitude;
    public String address;
    public String subAddress;
    /**
     * An int used as a flag. New instances start at 1, resetCity stores 1 or 0 from its boolean,
     * and setDefault stores 0.
     */
    public int defaultCity = 1;

    public UserLocation() {

    }

    public boolean cityEquals(String location) {
        if (location == null || address == null) {
            return false;
        }
        return location.equals(address);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * If either value is exactly 0 the location counts as unset, so a real point on the equator or
     * the prime meridian also yields "". Example: 12.5 and 77.6 give "12.5,77.6".
     */
    public String coordinate() {
        if (latitude == 0 || longitude == 0) {
            return "";
        }
        return latitude + "," + longitude;
    }

    public String getLatitude() {
        if (latitude == 0) {
            return "";
        }
        return latitude + "";
    }

    public String getLongitude() {
        if (longitude == 0) {
            return "";
        }
        return longitude + "";
    }

    /**
     * This method changes the address field itself: a placeholder or null address becomes "".
     * Later toString or parcel writes therefore see "".
     */
    public String realAddress() {
        if (DEFAULT_POS.equals(address) || null == address) {
            address = "";
        }
        return address;
    }

    public void resetCity(String address, String latitude, String longitude, boolean defaultCity) {

        this.address = address;
        // Any parse failure, including a null string, zeroes both coordinates even if latitude
        // parsed. For example, "12.5" with "abc" leaves 0,0.
        try {
            this.latitude = Double.parseDouble(latitude);
            this.longitude = Double.parseDouble(longitude);
        } catch (Exception e) {
            this.latitude = 0;
            this.longitude = 0;
        }
        this.defaultCity = defaultCity ? 1 : 0;
    }

    public void setDefault() {
        address = DEFAULT_POS;
        defaultCity = 0;
    }

    @Override
    public String toString() {
        return "location{ coordinate =" + coordinate() + ", address='" + address + '\'' + ", defaultCity='" + defaultCity + '\'' + '}';
    }


    /**
     * Writes four values in the same order the Parcel constructor reads them. subAddress is not
     * written, so it comes back null after a parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
        dest.writeInt(this.defaultCity);
    }

    protected UserLocation(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        this.defaultCity = in.readInt();
    }

    public static final Parcelable.Creator<UserLocation> CREATOR = new Parcelable.Creator<UserLocation>() {
        @Override
        public UserLocation createFromParcel(Parcel source) {
            return new UserLocation(source);
        }

        @Override
        public UserLocation[] newArray(int size) {
            return new UserLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
