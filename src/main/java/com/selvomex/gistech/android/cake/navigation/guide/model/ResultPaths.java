/*
 * Describes one drawn route line as a Parcelable: its style mode, width, colour and an ordered
 * DPoint list. A new instance starts as a "normal" line of width 0 and colour "000000". Mode,
 * width, colour and points are written and read in that same order.
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvomex.gistech.android.cake.navigation.model.DPoint;

import java.util.ArrayList;

public class ResultPaths implements Parcelable {
    private static final String MODE = "normal";
    public String mode;       	//ocean:점선(해안 등), normal:실선 path
    private static final int WIDTH = 0;
    public int width;			//라인두께(0이면 기본 두께 사용)
    private static final String COLOR = "000000";
    public String color;		//라인색(null이면 기본색 사용)

    public ArrayList<DPoint> path;

    public ResultPaths() {
        mode = MODE;
        width = WIDTH;
        color = COLOR;
        path = new ArrayList<>();
    }

    private ResultPaths(Parcel in) {
        mode = in.readString();
        width = in.readInt();
        color = in.readString();
        path = new ArrayList<>();
        // The points come back in their written order into a fresh list, so a rebuilt instance
        // never shares its list with its source.
        in.readList(path, ResultPaths.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode);
        dest.writeInt(width);
        dest.writeString(color);
        dest.writeList(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultPaths> CREATOR = new Creator<ResultPaths>() {
        @Override
        public ResultPaths createFromParcel(Parcel in) {
            return new ResultPaths(in);
        }

        @Override
        public ResultPaths[] newArray(int size) {
            return new ResultPaths[size];
        }
    };
}
