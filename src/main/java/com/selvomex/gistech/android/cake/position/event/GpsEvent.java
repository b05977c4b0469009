/*
 * Parcelable event that carries no data. writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so every instance rebuilt through CREATOR is empty.
 */
package com.selvomex.gistech.android.cake.position.event;

import android.os.Parcel;
import android.os.Parcelable;

public class GpsEvent implements Parcelable {

	private GpsEvent(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Parcelable.Creator<GpsEvent> CREATOR = new Creator<GpsEvent>() {
		@Override
		public GpsEvent[] newArray(int size) {
			return new GpsEvent[size];
		}

		@Override
		public GpsEvent createFromParcel(Parcel in) {
			return new GpsEvent(in);
		}
	};

}
