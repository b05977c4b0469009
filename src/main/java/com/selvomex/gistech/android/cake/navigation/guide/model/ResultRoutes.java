/*
 * Wraps a single ResultRoute so it can travel as an element of ResultGuide's guide list. The route
 * is written with writeParcelable, which records its class so that readParcelable can rebuild it
 * using this class's loader.
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultRoutes implements Parcelable{
    public ResultRoute route;			//길안내 데이터

    public ResultRoutes() {
        route = new ResultRoute();
    }

    private ResultRoutes(Parcel in) {
        route = in.readParcelable(ResultRoutes.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(route, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultRoutes> CREATOR = new Creator<ResultRoutes>() {
        @Override
        public ResultRoutes createFromParcel(Parcel in) {
            return new ResultRoutes(in);
        }

        @Override
        public ResultRoutes[] newArray(int size) {
            return new ResultRoutes[size];
        }
    };
}
