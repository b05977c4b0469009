/*
 * Holds an image URL with an optional bitmap and lets the model travel as a Parcelable. Only the
 * URL is written to the parcel, so a model rebuilt through CREATOR starts with a null bitmap until
 * something assigns one.
 */
package com.naver.sally.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class UrlImageModel implements Parcelable {
	public static final String TAG = UrlImageModel.class.getSimpleName();
	public String fUrlString;
	public Bitmap fBitmap;
	
	public UrlImageModel(String urlString) {
		this.fUrlString = urlString;
	}
	
	/**
	 * A second call does nothing, because the first call leaves fBitmap null.
	 */
	public void recycle() {
		if (fBitmap != null) {
			fBitmap.recycle();
			fBitmap = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fUrlString);
	}
	
    public static final Parcelable.Creator<UrlImageModel> CREATOR = new Parcelable.Creator<UrlImageModel>() {
    	@Override
		public UrlImageModel[] newArray(int size) {
			return new UrlImageModel[size];
		}

		@Override
		public UrlImageModel createFromParcel(Parcel source) {
			return new UrlImageModel(source);
		}
    };
    
    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public UrlImageModel(Parcel source) {
        fUrlString = source.readString();
    }
}
