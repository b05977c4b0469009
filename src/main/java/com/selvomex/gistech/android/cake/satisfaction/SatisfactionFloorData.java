/*
 * Per-floor counters for one area entry, keyed by cZOrder. They are parceled as three ints in
 * field order, and the private constructor reads them back in that same order.
 */
package com.selvomex.gistech.android.cake.satisfaction;

import android.os.Parcel;
import android.os.Parcelable;

public class SatisfactionFloorData implements Parcelable {

    /**
     * Key compared by getCZOrderIndex. sucCount grows only on successful results, and
     * routeBreakAwayCount on each break-away for this floor.
     */
    public int cZOrder = 0;
    public int sucCount = 0;
    public int routeBreakAwayCount = 0;


    public SatisfactionFloorData() {}
    private SatisfactionFloorData(Parcel in) {
        cZOrder = in.readInt();
        sucCount = in.readInt();
        routeBreakAwayCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cZOrder);
        dest.writeInt(sucCount);
        dest.writeInt(routeBreakAwayCount);
    }

    /**
     * Used by the parent's readList to rebuild each floor entry from the Parcel.
     */
    public static final Parcelable.Creator<SatisfactionFloorData> CREATOR = new Parcelable.Creator<SatisfactionFloorData>() {
        public SatisfactionFloorData createFromParcel(Parcel in) {
            SatisfactionFloorData info = new SatisfactionFloorData(in);
            return info;
        }

        public SatisfactionFloorData[] newArray(int size) {
            return new SatisfactionFloorData[size];
        }
    };
}
