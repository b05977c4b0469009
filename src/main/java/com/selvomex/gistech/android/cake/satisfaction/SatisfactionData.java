/*
 * Root of the counter tree: a list of per-area entries. Parceling writes only that list, and the
 * private constructor rebuilds each entry through SatisfactionClxData's CREATOR.
 */
package com.selvomex.gistech.android.cake.satisfaction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SatisfactionData implements Parcelable {

    /**
     * PositionSatisfaction.getData returns null instead of an instance whose list is empty.
     */
    public ArrayList<SatisfactionClxData> clxData = new ArrayList<SatisfactionClxData>();

    public SatisfactionData(){}

    private SatisfactionData(Parcel in) {

        clxData = new ArrayList<SatisfactionClxData>();

        in.readList(clxData,SatisfactionClxData.class.getClassLoader());


    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeList(clxData);
    }

    public static final Parcelable.Creator<SatisfactionData> CREATOR = new Parcelable.Creator<SatisfactionData>() {
        public SatisfactionData createFromParcel(Parcel in) {
            SatisfactionData info = new SatisfactionData(in);
            return info;
        }

        public SatisfactionData[] newArray(int size) {
            return new SatisfactionData[size];
        }
    };
}
