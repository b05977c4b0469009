/*
 * Describes one guidance point on a route as a Parcelable: its position, angles, link and
 * route-link range, guide code and texts, an optional POI, and whether it is shown and with which
 * icon. setPoint converts integer map coordinates through Coord.Map2Goog into the double x and y,
 * and setPoiInfo copies a PoiInfo's id, text and position. Fields are written and read in one
 * fixed order, so both sides must change together.
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvomex.gistech.android.cake.navigation.Coord;
import com.selvomex.gistech.android.cake.navigation.guide.PoiInfo;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;

public class ResultIconPath implements Parcelable{
    public int type;

    public double x;			//좌표
    public double y;

    public int angle1;			//각도
    public int angle2;

    public int linkId;

    public int routeLinkIndexStart;		//해당 구간의 경로 링크중 시작/종료 인덱스
    public int routeLinkIndexGoal;

    public int distance;		//이전 좌표까지 거리
    public int nodeIndex;		//node 의 정점정보

    public int guideCode;		//안내코드
    public String codeText;		//안내 이름
    public String guideText;	//안내 최종

    public int poiGId;			//POI
    public double poiX;
    public double poiY;
    public String poiText;

    public int useGuide;		//가이드 유무
    public int iconNumber;		//가이드 시 아이콘 번호

    public ResultIconPath() {
        type = 0;
        x = 0;
        y = 0;
        angle1 = 0;
        angle2 = 0;
        linkId = 0;
        routeLinkIndexStart = 0;
        routeLinkIndexGoal = 0;
        distance = 0;
        nodeIndex = 0;

        guideCode = 0;
        codeText = "";
        guideText = "";

        poiGId = -1;
        poiX = 0;
        poiY = 0;
        poiText = "";

        // A new point is guided by default (useGuide 1), with icon number 0 and no POI (poiGId
        // -1).
        iconNumber = 0;
        useGuide = 1;
    }

    private ResultIconPath(Parcel in) {
        type = in.readInt();
        x = in.readDouble();
        y = in.readDouble();
        angle1 = in.readInt();
        angle2 = in.readInt();
        linkId = in.readInt();
        routeLinkIndexStart = in.readInt();
        routeLinkIndexGoal = in.readInt();
        distance = in.readInt();
        nodeIndex = in.readInt();

        guideCode = in.readInt();
        codeText = in.readString();
        guideText = in.readString();

        poiGId = in.readInt();
        poiX = in.readDouble();
        poiY = in.readDouble();
        poiText = in.readString();

        // useGuide comes before iconNumber here as it does in writeToParcel; swapping only one
        // side would exchange their values after a round trip.
        useGuide = in.readInt();
        iconNumber = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeInt(angle1);
        dest.writeInt(angle2);
        dest.writeInt(linkId);
        dest.writeInt(routeLinkIndexStart);
        dest.writeInt(routeLinkIndexGoal);
        dest.writeInt(distance);
        dest.writeInt(nodeIndex);

        dest.writeInt(guideCode);
        dest.writeString(codeText);
        dest.writeString(guideText);

        dest.writeInt(poiGId);
        dest.writeDouble(poiX);
        dest.writeDouble(poiY);
        dest.writeString(poiText);

        dest.writeInt(useGuide);
        dest.writeInt(iconNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultIconPath> CREATOR = new Creator<ResultIconPath>() {
        @Override
        public ResultIconPath createFromParcel(Parcel in) {
            return new ResultIconPath(in);
        }

        @Override
        public ResultIconPath[] newArray(int size) {
            return new ResultIconPath[size];
        }
    };

    /**
     * Overwrites all four POI fields at once from the given info.
     */
    public void setPoiInfo(PoiInfo info) {
        poiGId = info.getGid();
        poiText = info.text;
        poiX = info.x;
        poiY = info.y;
    }

    /**
     * Takes integer map coordinates and stores the converted doubles, so x and y hold the
     * coordinate system that Map2Goog returns, not the input one.
     */
    public void setPoint(int x, int y) {
        DPoint ptTemp = new DPoint();
        ptTemp = Coord.Map2Goog(x, y);

        this.x = ptTemp.x;
        this.y = ptTemp.y;
    }


}
