/*
 * Stores a point with an id, x/y coordinates, text and one of three kinds (around, along, before),
 * and passes it between Android components as a Parcelable. A gId of -1 marks it as empty, and
 * both clear and isValid rely on that.
 */
package com.selvomex.gistech.android.cake.navigation.guide;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiInfo implements Parcelable {

	private int gId = -1;
	public double x = 0, y = 0;
	public String text = "";
	private int type = POI_AROUND;

	/**
	 * These are the kind codes stored in type: 0 is around, 1 is along and 2 is before. A new or
	 * cleared instance is around.
	 */
	private static int POI_AROUND = 0;
	private static int POI_ALONG = 1;
	private static int POI_BEFORE = 2;

	public PoiInfo() {

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
	 * the other misaligns every later field.
	 */
	private PoiInfo(Parcel in) {
		this.gId = in.readInt();
		this.x = in.readDouble();
		this.y = in.readDouble();
		this.text = in.readString();
		this.type = in.readInt();
	}

	public static final Parcelable.Creator<PoiInfo> CREATOR = new Parcelable.Creator<PoiInfo>() {

		@Override
		public PoiInfo createFromParcel(Parcel source) {
			return new PoiInfo(source);
		}

		@Override
		public PoiInfo[] newArray(int size) {
			return new PoiInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(gId);
		dest.writeDouble(x);
		dest.writeDouble(y);
		dest.writeString(text);
		dest.writeInt(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Resets only the id and the kind. x, y and text keep their old values, but isValid now
	 * returns false.
	 */
	public void clear() {
		gId = -1;
		setAround();
	}

	public void setPoiInfo(PoiInfo poiInfo) {
		gId = poiInfo.gId;
		x = poiInfo.x;
		y = poiInfo.y;
		text = poiInfo.text;
		type = poiInfo.type;
	}

	public void setGid(int gId) {
		this.gId = gId;
	}

	public int getGid() {
		return this.gId;
	}

	/**
	 * A gId of 0 already counts as valid; only negative ids are empty.
	 */
	public boolean isValid() {
		if (gId > -1) return true;
		return false;
	}

	public boolean isAround() {
		if (POI_AROUND == type) return true;
		return false;
	}

	public boolean isAlong() {
		if (POI_ALONG == type) return true;
		return false;
	}

	public boolean isBefore() {
		if (POI_BEFORE == type) return true;
		return false;
	}

	public void setAround() {
		type = POI_AROUND;
	}

	public void setAlong() {
		type = POI_ALONG;
	}

	public void setBefore() {
		type = POI_BEFORE;
	}
}
