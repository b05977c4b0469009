/*
 * Groups a list of ResultIconPath points as a Parcelable. Only the point list is written to the
 * parcel and mode is not, so an instance rebuilt by CREATOR has a null mode while a new one starts
 * as "defined".
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResultIcons implements Parcelable {
    public ArrayList<ResultIconPath> points;	//아이콘(경로포인트)

    private static final String MODE = "defined";
    String mode;				//라인구성 방법(미정의:"undefined", 사용자 정의:"defined")

    public ResultIcons() {
        mode = MODE;
        points = new ArrayList<ResultIconPath>();
    }

    private ResultIcons(Parcel in) {
        points = new ArrayList<ResultIconPath>();
        // The elements are rebuilt with this class's loader, in the order they were written.
        in.readList(points, ResultIcons.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultIcons> CREATOR = new Creator<ResultIcons>() {
        @Override
        public ResultIcons createFromParcel(Parcel in) {
            return new ResultIcons(in);
        }

        @Override
        public ResultIcons[] newArray(int size) {
            return new ResultIcons[size];
        }
    };
}
