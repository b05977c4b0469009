/*
 * Holds the start and goal of a route search request: coordinates, clx id, name, relation id and c
 * z order for each end, plus language and saveLog. It implements Parcelable so it can be carried
 * in an Intent or Bundle; the private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. The RouteResult constructor rebuilds a request from an earlier search
 * result. checkGIds turns relation ids below 1 into -1.
 */
package com.selvomex.gistech.android.cake.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvomex.gistech.android.emmet.model.RouteResult;

public class RequestRoute implements Parcelable {

    // Description : 경로탐색시 요청값

    private double startX = 0.0f; // 출발지 좌표
    private double startY = 0.0f;
    private String startClxId; // 출발지 CLXID
    private String startName; // 출발지 이름
    private int startCZOrder;
    /**
     * -1 is the same unset value that checkGIds normalizes to.
     */
    private int startRelationId = -1;

    private double goalX = 0.0f; // 목적지 좌표
    private double goalY = 0.0f;
    private String goalClxId; // 목적지 CLXID
    private String goalName; // 목적지 이름
    private int goalCZOrder;
    private int goalRelationId = -1;

    private int language;

    private int saveLog = 0;

    public RequestRoute() {

    }

    /**
     * Must match writeToParcel field for field, including relation id before c z order on each
     * end. A mismatch would shift values into the wrong fields rather than fail loudly.
     */
    private RequestRoute(Parcel in) {
        startX = in.readDouble();
        startY = in.readDouble();
        startClxId = in.readString();
        startName = in.readString();
        startRelationId = in.readInt();
        startCZOrder = in.readInt();
        goalX = in.readDouble();
        goalY = in.readDouble();
        goalClxId = in.readString();
        goalName = in.readString();
        goalRelationId = in.readInt();
        goalCZOrder = in.readInt();
        language = in.readInt();
        saveLog = in.readInt();
    }

    /**
     * Android rebuilds instances and arrays through this field; Parcelable requires it to be
     * public static final and named CREATOR.
     */
    public static final Creator<RequestRoute> CREATOR = new Creator<RequestRoute>() {
        @Override
        public RequestRoute createFromParcel(Parcel in) {
            return new RequestRoute(in);
        }

        @Override
        public RequestRoute[] newArray(int size) {
            return new RequestRoute[size];
        }
    };

    /**
     * Writes in the same order the Parcel constructor reads. Adding a field means changing both
     * methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(startX);
        dest.writeDouble(startY);
        dest.writeString(startClxId);
        dest.writeString(startName);
        dest.writeInt(startRelationId);
        dest.writeInt(startCZOrder);
        dest.writeDouble(goalX);
        dest.writeDouble(goalY);
        dest.writeString(goalClxId);
        dest.writeString(goalName);
        dest.writeInt(goalRelationId);
        dest.writeInt(goalCZOrder);
        dest.writeInt(language);
        dest.writeInt(saveLog);
    }

    /**
     * Copies each start and goal value from the result's request data. It then sets language to 2
     * and saveLog to 1, whatever the original request held.
     */
    public RequestRoute(RouteResult ri) {
        // 기존 경로탐색 결과의 요청값으로 새 request 를 만든다.
        this.startX = ri.getResult().getStartRequestX();
        this.startY = ri.getResult().getStartRequestY();
        this.startCZOrder = ri.getResult().getStartCZOrder();
        this.startClxId = ri.getResult().getStartClxId();
        this.startName = ri.getResult().getStartString();
        this.startRelationId = ri.getResult().getStartGId();
        this.goalX = ri.getResult().getGoalRequestX();
        this.goalY =ri.getResult().getGoalRequestY();
        this.goalCZOrder = ri.getResult().getGoalCZOrder();
        this.goalClxId = ri.getResult().getGoalClxId();
        this.goalName = ri.getResult().getGoalString();
        this.goalRelationId = ri.getResult().getGoalGId();
        this.language = 2;
        this.saveLog = 1;
    }

    /**
     * 0 reports that no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public double getStartX() {
        return startX;
    }

    public double getStartY() {
        return startY;
    }

    public void setStart(double startX, double startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public String getStartClxId() {
        return startClxId;
    }

    public void setStartClxId(String startClxId) {
        this.startClxId = startClxId;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public int getStartCZOrder() {
        return startCZOrder;
    }

    public void setStartCZOrder(int startCZOrder) {
        this.startCZOrder = startCZOrder;
    }

    public int getStartRelationId() {
        return startRelationId;
    }

    public void setStartRelationId(int gId) {
        this.startRelationId = gId;
    }

    public double getGoalX() {
        return goalX;
    }

    public double getGoalY() {
        return goalY;
    }

    public void setGoal(double goalX, double goalY) {
        this.goalX = goalX;
        this.goalY = goalY;
    }

    public String getGoalClxId() {
        return goalClxId;
    }

    public void setGoalClxId(String goalClxId) {
        this.goalClxId = goalClxId;
    }

    public String getGoalName() {
        return goalName;
    }

    public void setGoalName(String goalName) {
        this.goalName = goalName;
    }

    public int getGoalCZOrder() {
        return goalCZOrder;
    }

    public void setGoalCZOrder(int goalCZOrder) {
        this.goalCZOrder = goalCZOrder;
    }

    public int getGoalRelationId() {
        return goalRelationId;
    }

    public void setGoalRelationId(int gId) {
        this.goalRelationId = gId;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return this.language;
    }

    public int getSaveLog() {
        return saveLog;
    }

    public void setSaveLog(int saveLog) {
        this.saveLog = saveLog;
    }

    /**
     * Any id below 1 becomes -1, e.g. 0 or -5 becomes -1 while 3 stays 3.
     */
    public void checkGIds(){
        if(this.startRelationId < 1){
            this.startRelationId = -1;
        }
        if(this.goalRelationId < 1){
            this.goalRelationId = -1;
        }
    }
}
