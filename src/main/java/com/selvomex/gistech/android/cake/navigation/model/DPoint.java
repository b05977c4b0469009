/*
 * Holds a mutable x/y pair of doubles and writes it into a Parcel as two consecutive doubles.
 * CREATOR rebuilds it through the private Parcel constructor.
 */
package com.selvomex.gistech.android.cake.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plain 2-D point in doubles. It travels inside ResultPaths and ResultIconPath across the AIDL
 * boundary, so it is Parcelable like its siblings.
 */
public class DPoint implements Parcelable {
	public double x;
	public double y;

	public DPoint() {
	}

	/**
	 * Reads x, then y, the order writeToParcel writes them.
	 */
	private DPoint(Parcel in) {
		x = in.readDouble();
		y = in.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor, or x and y swap on the receiving side.
		dest.writeDouble(x);
		dest.writeDouble(y);
	}

	public static final Parcelable.Creator<DPoint> CREATOR = new Parcelable.Creator<DPoint>() {
		@Override
		public DPoint createFromParcel(Parcel in) {
			return new DPoint(in);
		}

		@Override
		public DPoint[] newArray(int size) {
			return new DPoint[size];
		}
	};
}
