/*
 * Holds one floor's entry of the guidance as a Parcelable. It contains identifiers and names of
 * the section, building and zone, distance and time, floor-change texts and type, the range of
 * route link indexes covered, start and goal coordinates on the floor, and lists of drawn paths,
 * icons and added floor indexes. The parcel constructor reads every field in exactly the order
 * writeToParcel writes it, including the three lists and the trailing iconCount, so any added
 * field must go into both methods at the same position.
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResultRoute implements Parcelable{
    public String clxId;
    public String clxName;
    public int cZOrder;
    public int gZOrder;
    public String floor;
    public String bdgName;
    public String zoneId;
    public String zoneName;
    public int distance;
    public int time;
    public int timeMinutes;
    public String text;
    public String moveText;
    public int moveFloorCount;

    public String movingText;
    public String movingFloor;
    public String goToFloor;
    public int moveType;

    /**
     * Start and goal positions in the route's link list for this section; both are 0 until filled.
     */
    public int routeLinkIndexStart;
    public int routeLinkIndexGoal;

    public double floorStartX;
    public double floorStartY;
    public double floorGoalX;
    public double floorGoalY;

    public int requestStart;
    public int requestGoal;
    public int escalatorPassFloor;
    public int floorQuality;

    public ArrayList<ResultPaths> paths;
    public ArrayList<ResultIcons> icons;
    public ArrayList<Integer> addFloorIndex;
    /**
     * Set independently of icons; nothing here keeps it equal to icons.size().
     */
    public int iconCount;

    public ResultRoute() {
        clxId = "";
        clxName = "";
        cZOrder = 0;
        gZOrder = 0;
        floor = "";
        bdgName = "";
        zoneId = "";
        zoneName = "";
        distance = 0;
        time = 0;
        timeMinutes = 0;
        text = "";
        moveText = "";
        moveFloorCount = 0;

        movingText ="";
        movingFloor ="";
        goToFloor ="";
        moveType = 0;

        routeLinkIndexStart = 0;
        routeLinkIndexGoal = 0;

        floorStartX = 0;
        floorStartY = 0;
        floorGoalX = 0;
        floorGoalY = 0;

        requestStart = 0;
        requestGoal = 0;
        escalatorPassFloor = 0;
        floorQuality = 0;

        // The lists start empty, so callers can add to them without a null check.
        paths = new ArrayList<ResultPaths>();
        icons = new ArrayList<ResultIcons>();
        addFloorIndex = new ArrayList<Integer>();
        iconCount = 0;
    }
    /**
     * Private and called only from CREATOR, so parcel data is turned back into an instance through
     * createFromParcel.
     */
    private ResultRoute(Parcel in) {
        clxId = in.readString();
        clxName = in.readString();
        cZOrder = in.readInt();
        gZOrder = in.readInt();
        floor = in.readString();
        bdgName = in.readString();
        zoneId = in.readString();
        zoneName = in.readString();
        distance = in.readInt();
        time = in.readInt();
        timeMinutes = in.readInt();
        text = in.readString();
        moveText = in.readString();
        moveFloorCount = in.readInt();

        movingText = in.readString();
        movingFloor = in.readString();
        goToFloor = in.readString();
        moveType = in.readInt();

        routeLinkIndexStart = in.readInt();
        routeLinkIndexGoal = in.readInt();

        floorStartX = in.readDouble();
        floorStartY = in.readDouble();
        floorGoalX = in.readDouble();
        floorGoalY = in.readDouble();

        requestStart = in.readInt();
        requestGoal = in.readInt();
        escalatorPassFloor = in.readInt();
        floorQuality = in.readInt();

        paths = new ArrayList<ResultPaths>();
        // Each list is read into a new ArrayList with this class's loader, which resolves the
        // ResultPaths and ResultIcons element classes.
        in.readList(paths, ResultRoute.class.getClassLoader());
        icons = new ArrayList<ResultIcons>();
        in.readList(icons, ResultRoute.class.getClassLoader());
        addFloorIndex = new ArrayList<Integer>();
        in.readList(addFloorIndex, ResultRoute.class.getClassLoader());

        // iconCount is last in both directions; reading it any earlier would take bytes from the
        // list data.
        iconCount = in.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clxId);
        dest.writeString(clxName);
        dest.writeInt(cZOrder);
        dest.writeInt(gZOrder);
        dest.writeString(floor);
        dest.writeString(bdgName);
        dest.writeString(zoneId);
        dest.writeString(zoneName);
        dest.writeInt(distance);
        dest.writeInt(time);
        dest.writeInt(timeMinutes);
        dest.writeString(text);
        dest.writeString(moveText);
        dest.writeInt(moveFloorCount);

        dest.writeString(movingText);
        dest.writeString(movingFloor);
        dest.writeString(goToFloor);
        dest.writeInt(moveType);

        dest.writeInt(routeLinkIndexStart);
        dest.writeInt(routeLinkIndexGoal);

        dest.writeDouble(floorStartX);
        dest.writeDouble(floorStartY);
        dest.writeDouble(floorGoalX);
        dest.writeDouble(floorGoalY);

        dest.writeInt(requestStart);
        dest.writeInt(requestGoal);
        dest.writeInt(escalatorPassFloor);
        dest.writeInt(floorQuality);

        dest.writeList(paths);
        dest.writeList(icons);
        dest.writeList(addFloorIndex);

        dest.writeInt(iconCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultRoute> CREATOR = new Creator<ResultRoute>() {
        @Override
        public ResultRoute createFromParcel(Parcel in) {
            return new ResultRoute(in);
        }

        @Override
        public ResultRoute[] newArray(int size) {
            return new ResultRoute[size];
        }
    };
}
