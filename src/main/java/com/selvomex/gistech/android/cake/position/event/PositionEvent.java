/*
 * Parcelable, cloneable state for one position update with route guidance: current point and
 * floor, next guide point, goal, floor-move info and nearby POI. The setResultIconPath overloads
 * copy guidance from route model objects onto an event. writeToParcel, the Parcel constructor and
 * clone must each cover the same fields, with writer and reader kept in one order.
 */
package com.selvomex.gistech.android.cake.position.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvomex.gistech.android.cake.navigation.guide.model.ResultIconPath;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultRoute;

public class PositionEvent implements Parcelable, Cloneable {

    public double currentX = 0.0;
    public double currentY = 0.0;
    public int linkAngle = 0;
    public String clxId = "";
    public int cZOrder = 0;
    public int gZOrder = 0;
    public String floor = "";
    public String zoneId = "";
    public int qstate;

    /**
     * 경로안내 정보
     */
    public int guideCode = 0; // 안내 코드
    public int guideDistance = 0;
    public int guideGoalDistance = 0; // 목적지까지의거리
    public String guideText = ""; // 경로안내 텍스트
    public String goalText = ""; // 목적지
    public double guideX = 0.0;
    public double guideY = 0.0;
    public int guideIndex = 0;

    public int guidePathIndex = 0;

    // 층이동
    public int type = 0;
    public int nextMoveFloorCount = 0; // 1: 1층 이동, -1: -1층 이동, 2:2층이동
    public String movingText = ""; // 다음 이동 텍스트
    public String nextMoveFoor = "";


    // 현재 유저와 가까운 층 안내 지점
    public int poiGId = -1; // 안내하고자 하는 층의 global 안내 지점 id
    public double poiX = 0.0;
    public double poiY = 0.0;
    public String poiText = ""; // 안내하고자 하는 층의 안내 지점의 텍스트


    /**
     * Plain int flag, 0 by default; the code here never gives it any other value.
     */
    public int isOutdoor = 0;

    /**
     * Repeats the field initializers, so every new event starts at zero, empty strings and poiGId
     * -1.
     */
    public PositionEvent() {
        currentX = 0.0;
        currentY = 0.0;
        linkAngle = 0;
        clxId = "";
        cZOrder = 0;
        gZOrder = 0;
        floor = "";
        zoneId = "";
        guideCode = 0; // 안내 코드
        guideDistance = 0;
        guideGoalDistance = 0; // 목적지까지의거리
        guideText = ""; // 경로안내 텍스트
        goalText = ""; // 목적지

        guideX = 0.0;
        guideY = 0.0;

        guideIndex = 0;
        guidePathIndex = 0;

        type = 0;
        nextMoveFloorCount = 0;
        movingText = "";
        nextMoveFoor = "";

        poiGId = -1;
        // Float literal 0.f widens to 0.0, the same value as the initializer.
        poiX = 0.f;
        poiY = 0.f;
        poiText = "";


        isOutdoor = 0;
    }

    /**
     * super.clone already copies every field, and these assignments copy the same values again.
     * String fields are shared between copies, which is harmless because strings are immutable.
     * Returns Object, so callers must cast.
     */
    public Object clone() throws CloneNotSupportedException {
        PositionEvent p = (PositionEvent) super.clone();
        p.currentX = this.currentX;
        p.currentY = this.currentY;
        p.linkAngle = this.linkAngle;
        p.clxId = this.clxId;
        p.cZOrder = this.cZOrder;
        p.gZOrder = this.gZOrder;
        p.floor = this.floor;
        p.zoneId = this.zoneId;
        p.guideCode = this.guideCode;
        p.guideDistance = this.guideDistance;
        p.guideGoalDistance = this.guideGoalDistance;
        p.guideText = this.guideText;
        p.goalText = this.goalText;
        p.guideX = this.guideX;
        p.guideY = this.guideY;
        p.guideIndex = this.guideIndex;

        p.guidePathIndex = this.guidePathIndex;
        p.type = this.type;
        p.nextMoveFloorCount = this.nextMoveFloorCount;
        p.movingText = this.movingText;
        p.nextMoveFoor = this.nextMoveFoor;
        p.poiGId = this.poiGId;
        p.poiX = this.poiX;
        p.poiY = this.poiY;
        p.poiText = this.poiText;
        p.qstate = this.qstate;
        p.isOutdoor = this.isOutdoor;

        return p;
    }

    /**
     * The read order differs from the declaration order (qstate comes near the end), and it must
     * stay identical to writeToParcel.
     */
    private PositionEvent(Parcel in) {
        currentX = in.readDouble();
        currentY = in.readDouble();
        linkAngle = in.readInt();
        clxId = in.readString();
        cZOrder = in.readInt();
        gZOrder = in.readInt();
        floor = in.readString();
        zoneId = in.readString();

        guideCode = in.readInt();
        guideDistance = in.readInt();
        guideGoalDistance = in.readInt();
        guideText = in.readString();
        goalText = in.readString();
        guideX = in.readDouble();
        guideY = in.readDouble();
        guideIndex = in.readInt();

        guidePathIndex = in.readInt();

        type = in.readInt();
        nextMoveFloorCount = in.readInt();
        movingText = in.readString();
        nextMoveFoor = in.readString();

        poiGId = in.readInt();
        poiX = in.readDouble();
        poiY = in.readDouble();
        poiText = in.readString();

        qstate = in.readInt();

        isOutdoor = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Add any new field both here and in the Parcel constructor at the same position, or every
     * later field will be read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(currentX);
        dest.writeDouble(currentY);
        dest.writeInt(linkAngle);
        dest.writeString(clxId);
        dest.writeInt(cZOrder);
        dest.writeInt(gZOrder);
        dest.writeString(floor);
        dest.writeString(zoneId);

        dest.writeInt(guideCode);
        dest.writeInt(guideDistance);
        dest.writeInt(guideGoalDistance);
        dest.writeString(guideText);
        dest.writeString(goalText);
        dest.writeDouble(guideX);
        dest.writeDouble(guideY);
        dest.writeInt(guideIndex);
        dest.writeInt(guidePathIndex);

        dest.writeInt(type);
        dest.writeInt(nextMoveFloorCount);
        dest.writeString(movingText);
        dest.writeString(nextMoveFoor);

        dest.writeInt(poiGId);
        dest.writeDouble(poiX);
        dest.writeDouble(poiY);
        dest.writeString(poiText);

        dest.writeInt(qstate);

        dest.writeInt(isOutdoor);
    }

    public static final Parcelable.Creator<PositionEvent> CREATOR = new Parcelable.Creator<PositionEvent>() {
        @Override
        public PositionEvent createFromParcel(Parcel in) {
            return new PositionEvent(in);
        }

        @Override
        public PositionEvent[] newArray(int size) {
            return new PositionEvent[size];
        }
    };


    /**
     * Output begins with a leading comma. It omits cZOrder, gZOrder, zoneId, nextMoveFoor and
     * isOutdoor.
     */
    public String toString() {
        return "," + "CurrentX:" + currentX + "," + "CurrentY:" + currentY + "," + "LinkAngle:" + linkAngle + "," + "ClxBuildingId:" + clxId + "," + "Floor:" + floor + "," + "GuideCode:" + guideCode + "," + "GuideDistance:" + guideDistance + "," + "GuideGoalDistance:" + guideGoalDistance + "," + "GuideText:" + guideText + "," + "GoalText:" + goalText + "," + "GuideX:" + guideX + "," + "GuideY:" + guideY + "," + "GuideIndex:" + guideIndex + "," + "GuidePathIndex:" + guidePathIndex
                + "," + "TYPE:" + type
                + "," + "NextMoveFloorCount:" + nextMoveFloorCount
                + ", moveText:" + movingText
                + ", poiGId:" + poiGId
                + ", poiX:" + poiX
                + ", poiY:" + poiY
                + ", poiText:" + poiText
                + ", qstate :" + qstate;
    }

    /**
     * Copies the next guide point, its type and the POI fields from the icon path. It leaves the
     * current position, distances and goal fields untouched.
     */
    public void setResultIconPath(final ResultIconPath resultIconPath) {
        this.guideText = resultIconPath.guideText;
        this.guideX = resultIconPath.x;
        this.guideY = resultIconPath.y;
        this.type = resultIconPath.type;
        this.poiGId = resultIconPath.poiGId;
        this.poiX = resultIconPath.poiX;
        this.poiY = resultIconPath.poiY;
        this.poiText = resultIconPath.poiText;
    }

    /**
     * Despite its name, this overload takes a route and sets only the goal text and the floor-move
     * fields, leaving the guide point and POI untouched.
     */
    public void setResultIconPath(final ResultRoute resultRoute) {
        this.goalText = resultRoute.text;
        this.nextMoveFloorCount = resultRoute.moveFloorCount; // 1: 1층 이동, -1: -1층 이동, 2:2층이동
        this.movingText = resultRoute.movingText; // 다음 이동 텍스트
        this.nextMoveFoor = resultRoute.movingFloor; // 이동할 층 번호
    }
}
