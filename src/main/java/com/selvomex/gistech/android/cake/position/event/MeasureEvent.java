/*
 * Parcelable snapshot of one sensor reading: three float vectors, a walk count and a timestamp. It
 * is filled field by field through the public constructor and sent across a Parcel by
 * writeToParcel, then rebuilt through CREATOR, which calls the private Parcel constructor.
 */
package com.selvomex.gistech.android.cake.position.event;

import android.os.Parcel;
import android.os.Parcelable;

public class MeasureEvent implements Parcelable {
	public float[] accelerometer;
	public float[] gyroscope;
	public float[] magneticfield;
	public int walk;
	public long timestamp;

	/**
	 * Each array is allocated with length 3 before readFloatArray fills it, and Android's
	 * readFloatArray throws when the stored length differs, so every sent array must hold exactly
	 * three values.
	 */
	private MeasureEvent(Parcel in) {
		accelerometer = new float[3];
		gyroscope = new float[3];
		magneticfield = new float[3];

		in.readFloatArray(accelerometer);
		in.readFloatArray(gyroscope);
		in.readFloatArray(magneticfield);
		walk = in.readInt();
		timestamp = in.readLong();
	}
	
	public MeasureEvent(){
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloatArray(accelerometer);
		dest.writeFloatArray(gyroscope);
		dest.writeFloatArray(magneticfield);
		dest.writeInt(walk);
		dest.writeLong(timestamp);
	}

	public static final Parcelable.Creator<MeasureEvent> CREATOR = new Creator<MeasureEvent>() {
		@Override
		public MeasureEvent[] newArray(int size) {
			return new MeasureEvent[size];
		}

		@Override
		public MeasureEvent createFromParcel(Parcel in) {
			return new MeasureEvent(in);
		}
	};
}
