/*
 * Models a resource that adds a single link string to BaseBean and can be passed through an
 * Android Parcel. The write and read paths run in the same order: first the superclass state, then
 * link.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CommonResource extends BaseBean implements Serializable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass data must be written first, because the Parcel constructor calls
		// super(in) before it reads link.
		super.writeToParcel(dest, flags);
		dest.writeString(this.link);
	}

	public static final Parcelable.Creator<CommonResource> CREATOR = new Parcelable.Creator<CommonResource>() {
		@Override
		public CommonResource createFromParcel(Parcel source) {
			return new CommonResource(source);
		}

		@Override
		public CommonResource[] newArray(int size) {
			return new CommonResource[size];
		}
	};

	public String link;

	protected CommonResource(Parcel in) {
		super(in);
		this.link = in.readString();
	}

	public CommonResource() {

	}
}
