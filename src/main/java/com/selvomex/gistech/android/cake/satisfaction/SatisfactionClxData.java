/*
 * Holds the counters for one area id plus its per-floor entries, and flattens them into an Android
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them: one
 * string, three ints, two longs, thirteen ints, then the floor list. Any added field must go in
 * the same position on both sides, or every later value is read from the wrong place.
 */
package com.selvomex.gistech.android.cake.satisfaction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SatisfactionClxData implements Parcelable {
    public String clxId = "";

    public int nipsRequestCount = 0;
    public int nipsResultFailCount = 0;
    public int nipsResultSucCount = 0;

    /**
     * These are longs because they sum apCount over many results rather than count events.
     */
    public long nipsApCountSuc = 0;
    public long nipsApCountFail = 0;

    public int nipsRouteResultDiscardCount = 0;
    public int nipsRouteRequestCount = 0;
    public int nipsRouteResultSucCount = 0;

    public int routeReqestCount = 0;
    public int routeResultSucCount = 0;
    public int routeStartGuideCount = 0;
    public int routeReachGoalCount = 0;

    public int routeBreakAwayCount = 0;
    public int routeRecommend1Count = 0;
    public int routeRecommend2Count = 0;
    public int routeElevatorCount = 0;
    public int routeEscalatorCount = 0;
    public int routeStairCount = 0;

    /**
     * When this list is filled through PositionSatisfaction, it has at most one entry per cZOrder.
     */
    public ArrayList<SatisfactionFloorData> floorData = new ArrayList<SatisfactionFloorData>();

    public SatisfactionClxData() {}

    private SatisfactionClxData(Parcel in) {

        clxId = in.readString();
        nipsRequestCount = in.readInt();
        nipsResultFailCount = in.readInt();
        nipsResultSucCount = in.readInt();
        nipsApCountSuc = in.readLong();
        nipsApCountFail = in.readLong();
        nipsRouteResultDiscardCount= in.readInt();
        nipsRouteRequestCount= in.readInt();
        nipsRouteResultSucCount= in.readInt();
        routeReqestCount= in.readInt();
        routeResultSucCount= in.readInt();
        routeStartGuideCount = in.readInt();
        routeReachGoalCount = in.readInt();
        routeBreakAwayCount = in.readInt();
        routeRecommend1Count = in.readInt();
        routeRecommend2Count = in.readInt();
        routeElevatorCount = in.readInt();
        routeEscalatorCount = in.readInt();
        routeStairCount = in.readInt();

        floorData = new ArrayList<SatisfactionFloorData>();

        // readList rebuilds each element as a SatisfactionFloorData through its CREATOR. It uses
        // that class's loader to resolve the class name that writeList stored.
        in.readList(floorData,SatisfactionFloorData.class.getClassLoader());



    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clxId);
        dest.writeInt(nipsRequestCount);
        dest.writeInt(nipsResultFailCount);
        dest.writeInt(nipsResultSucCount);
        dest.writeLong(nipsApCountSuc);
        dest.writeLong(nipsApCountFail);
        dest.writeInt(nipsRouteResultDiscardCount);
        dest.writeInt(nipsRouteRequestCount);
        dest.writeInt(nipsRouteResultSucCount);

        dest.writeInt(routeReqestCount);
        dest.writeInt(routeResultSucCount);
        dest.writeInt(routeStartGuideCount);
        dest.writeInt(routeReachGoalCount);
        dest.writeInt(routeBreakAwayCount);
        dest.writeInt(routeRecommend1Count);
        dest.writeInt(routeRecommend2Count);
        dest.writeInt(routeElevatorCount);
        dest.writeInt(routeEscalatorCount);
        dest.writeInt(routeStairCount);

        // writeList records each element's class along with its fields, which is why the reader
        // has to supply a class loader.
        dest.writeList(floorData);



    }

    /**
     * Parcelable requires this CREATOR so that readList and readParcelable can rebuild instances.
     */
    public static final Parcelable.Creator<SatisfactionClxData> CREATOR = new Parcelable.Creator<SatisfactionClxData>() {
        public SatisfactionClxData createFromParcel(Parcel in) {
            SatisfactionClxData info = new SatisfactionClxData(in);
            return info;
        }

        public SatisfactionClxData[] newArray(int size) {
            return new SatisfactionClxData[size];
        }
    };

}
