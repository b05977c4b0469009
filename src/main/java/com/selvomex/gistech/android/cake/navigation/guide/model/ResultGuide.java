/*
 * Carries the full guidance result between Android components as a Parcelable: start and goal
 * section details, totals, an optional POI and a list of per-floor ResultRoutes. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so adding or moving
 * a field means changing both. getFloorJson serialises one floor's entry with Gson.
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ResultGuide implements Parcelable{
    public String startClxId;					//출발구간 정보
    public String startFloor;
    public String startString;
    public int startCZOrder;

    public String goalClxId;					//도착구간 정보
    public String goalFloor;
    public String goalString;
    public int goalCZOrder;

    public int totalDistance;
    public int totalTime;
    public int totalTimeMinutes;
    public int totalMoveFloorCount;				//계단, 엘리베이터, 에스컬레이터 이용회수

    /**
     * Bounds getFloorJson, but it is set separately from guide, so nothing here keeps it equal to
     * guide.size().
     */
    public int guideFloorCount;
    public String startGuideString;

    public int poiGId;							//위치 정보
    public double poiX;
    public double poiY;
    public String poiText;

    public ArrayList<ResultRoutes> guide;

    public ResultGuide() {
        startClxId = "";
        startFloor = "";
        startString = "";
        startCZOrder = 0;

        goalClxId = "";
        goalFloor = "";
        goalString = "";
        goalCZOrder = 0;

        totalDistance = 0;
        totalTime = 0;
        totalTimeMinutes = 0;
        totalMoveFloorCount = 0;

        guideFloorCount = 0;
        startGuideString = "";

        // Starts at -1 until a POI is recorded, the same starting value that ResultIconPath uses.
        poiGId = -1;
        poiX = 0;
        poiY = 0;
        poiText = "";

        guide = new ArrayList<>();
    }

    private ResultGuide(Parcel in) {
        startClxId = in.readString();
        startFloor = in.readString();
        startString = in.readString();
        startCZOrder = in.readInt();

        goalClxId = in.readString();
        goalFloor = in.readString();
        goalString = in.readString();
        goalCZOrder = in.readInt();

        totalDistance = in.readInt();
        totalTime = in.readInt();
        totalTimeMinutes = in.readInt();
        totalMoveFloorCount = in.readInt();

        guideFloorCount = in.readInt();
        startGuideString = in.readString();

        poiGId = in.readInt();
        poiX = in.readDouble();
        poiY = in.readDouble();
        poiText = in.readString();
        guide = new ArrayList<ResultRoutes>();
        // Each element was written as a Parcelable ResultRoutes, and this class's loader is used
        // to resolve its class while the list is rebuilt.
        in.readList(guide, ResultGuide.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startClxId);
        dest.writeString(startFloor);
        dest.writeString(startString);
        dest.writeInt(startCZOrder);

        dest.writeString(goalClxId);
        dest.writeString(goalFloor);
        dest.writeString(goalString);
        dest.writeInt(goalCZOrder);

        dest.writeInt(totalDistance);
        dest.writeInt(totalTime);
        dest.writeInt(totalTimeMinutes);
        dest.writeInt(totalMoveFloorCount);

        dest.writeInt(guideFloorCount);
        dest.writeString(startGuideString);

        dest.writeInt(poiGId);
        dest.writeDouble(poiX);
        dest.writeDouble(poiY);
        dest.writeString(poiText);
        dest.writeList(guide);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultGuide> CREATOR = new Creator<ResultGuide>() {
        @Override
        public ResultGuide createFromParcel(Parcel in) {
            return new ResultGuide(in);
        }

        @Override
        public ResultGuide[] newArray(int size) {
            return new ResultGuide[size];
        }
    };

    /**
     * Returns an empty string when floor is past guideFloorCount - 1 (for example floor 3 with a
     * count of 3); otherwise it returns the indexed ResultRoutes as JSON. A negative floor passes
     * the check, and guide.get then throws IndexOutOfBoundsException.
     */
    public String getFloorJson(int floor) {
        if (floor > guideFloorCount - 1) {
            return "";
        } else {
            Gson gson = new Gson();
            return gson.toJson(guide.get(floor));
        }
    }
}
