/*
 * Parcelable positioning result: a chosen point with its floor orders, accuracy and state, plus
 * parallel candidate arrays of length candidate_size. Events are built empty with a given qstate,
 * copied from another event as a single candidate, or rebuilt from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor share one fixed field order. result is never sent, so a
 * received event gets a new NipsResult. isNextFloorMoving checks two floor orders against the
 * candidate list.
 */
package com.selvomex.gistech.android.cake.position.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvomex.gistech.android.cake.navigation.model.NipsResult;

import java.util.List;

public class NipsEvent implements Parcelable {

    /**
     * Inner, non-static holder for a list of events; creating one needs an enclosing NipsEvent
     * instance.
     */
    public class NipsPoints {
        public List<NipsEvent> point;
    }


    public double point_x;
    public double point_y;
    public int mapPoint_x;
    public int mapPoint_y;
    public int accuracy;
    public int cZOrder;
    public int gZOrder;
    public long timestamp;
    public double score;
    public int policyAccuracy;
    public int key_index;
    public int qstate;

    public String clxId;
    public String zoneId;
    public int candidate_size;
    public int[] candidate_cZOrder;
    public double[] candidate_point_x;
    public double[] candidate_point_y;
    public String[] candidate_clxIds;
    public int[] candidate_qstates;
    public boolean isServer;


    public NipsResult result = new NipsResult();

    /**
     * Returns true only when the two orders differ and both appear among the candidates. With
     * candidate_cZOrder {1, 2}: (1, 2) gives true, (1, 1) gives false because the orders are
     * equal, and (1, 3) gives false because 3 is not a candidate.
     */
    public boolean isNextFloorMoving(int currntCzOrder_o, int changedCzOrder_o) {
        if ((currntCzOrder_o != changedCzOrder_o) == true) {
            if ((isExitFloor(currntCzOrder_o) == true) && (isExitFloor(changedCzOrder_o) == true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans only the first candidate_size entries of candidate_cZOrder, so candidate_size must not
     * exceed that array's length. With size 0 the loop never runs and the result is false.
     */
    private boolean isExitFloor(int cZOrder_o) {
        boolean isOK = false;
        for (int i = 0; i < candidate_size; i++) {
            if (candidate_cZOrder[i] == cZOrder_o) {
                isOK = true;
                break;
            }
        }
        return isOK;
    }

    /**
     * Leaves every field at its Java default, including null candidate arrays, except result,
     * which comes from its initializer.
     */
    public NipsEvent() {
    }

    /**
     * Builds an event with zeroed numbers, empty strings and empty candidate arrays, so
     * isNextFloorMoving on it always returns false.
     */
    public NipsEvent(int qstate_o) {
        point_x = 0;
        point_y = 0;
        mapPoint_x = 0;
        mapPoint_y = 0;
        accuracy = 0;
        cZOrder = 0;
        gZOrder = 0;
        timestamp = 0;
        score = 0.0;
        policyAccuracy = 0;
        key_index = 0;
        qstate = qstate_o;
        clxId = "";
        zoneId = "";

        candidate_size = 0;
        candidate_cZOrder = new int[0];
        candidate_point_x = new double[0];
        candidate_point_y = new double[0];
        candidate_clxIds = new String[0];
        candidate_qstates = new int[0];


        isServer = false;
    }

    /**
     * Copies position, floor, time, key and state from valueData and makes its own point the only
     * candidate (candidate_size 1). mapPoint, score and policyAccuracy are reset to 0, isServer is
     * false, and result is a new NipsResult rather than valueData's.
     */
    public NipsEvent(boolean isOnlyGPS, final NipsEvent valueData) {
        point_x = valueData.point_x;
        point_y = valueData.point_y;
        mapPoint_x = 0;
        mapPoint_y = 0;
        accuracy = valueData.accuracy;
        cZOrder = valueData.cZOrder;
        gZOrder = valueData.gZOrder;
        timestamp = valueData.timestamp;

        score = 0;
        policyAccuracy = 0;
        key_index = valueData.key_index;
        qstate = valueData.qstate;

        clxId = valueData.clxId;
        zoneId = valueData.zoneId;


        candidate_size = 1;

        candidate_cZOrder = new int[1];
        candidate_cZOrder[0] = valueData.cZOrder;
        candidate_point_x = new double[1];
        candidate_point_x[0] = valueData.point_x;
        candidate_point_y = new double[1];
        candidate_point_y[0] = valueData.point_y;
        candidate_clxIds = new String[1];
        candidate_clxIds[0] = valueData.clxId;
        candidate_qstates = new int[1];
        candidate_qstates[0] = valueData.qstate;

        isServer = false;
    }

    /**
     * Reads in exactly the order writeToParcel writes; note that key_index comes before
     * policyAccuracy in both.
     */
    private NipsEvent(Parcel in) {
        point_x = in.readDouble();
        point_y = in.readDouble();
        mapPoint_x = in.readInt();
        mapPoint_y = in.readInt();
        accuracy = in.readInt();
        cZOrder = in.readInt();
        gZOrder = in.readInt();
        timestamp = in.readLong();
        score = in.readDouble();
        key_index = in.readInt();
        policyAccuracy = in.readInt();
        clxId = in.readString();
        zoneId = in.readString();
        qstate = in.readInt();

        // The boolean travels as an int: 0 means false, and any other value means true.
        int inServer = in.readInt();
        if (inServer == 0) {
            isServer = false;
        } else {
            isServer = true;
        }

        // Each array is sized by the count read just before it, and Android's readXArray calls
        // throw on a length mismatch, so the sender's arrays must each be exactly candidate_size
        // long.
        candidate_size = in.readInt();
        candidate_point_x = new double[candidate_size];
        candidate_point_y = new double[candidate_size];
        candidate_cZOrder = new int[candidate_size];
        candidate_clxIds = new String[candidate_size];
        candidate_qstates = new int[candidate_size];

        in.readDoubleArray(candidate_point_x);
        in.readDoubleArray(candidate_point_y);
        in.readIntArray(candidate_cZOrder);
        in.readStringArray(candidate_clxIds);
        in.readIntArray(candidate_qstates);

        // result is not part of the Parcel data, so it is always fresh here.
        result = new NipsResult();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(point_x);
        dest.writeDouble(point_y);
        dest.writeInt(mapPoint_x);
        dest.writeInt(mapPoint_y);
        dest.writeInt(accuracy);
        dest.writeInt(cZOrder);
        dest.writeInt(gZOrder);
        dest.writeLong(timestamp);
        dest.writeDouble(score);
        dest.writeInt(key_index);
        dest.writeInt(policyAccuracy);
        dest.writeString(clxId);
        dest.writeString(zoneId);
        dest.writeInt(qstate);

        if (true == isServer) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(candidate_size);

        dest.writeDoubleArray(candidate_point_x);
        dest.writeDoubleArray(candidate_point_y);
        dest.writeIntArray(candidate_cZOrder);
        dest.writeStringArray(candidate_clxIds);
        dest.writeIntArray(candidate_qstates);
    }

    public static final Parcelable.Creator<NipsEvent> CREATOR = new Parcelable.Creator<NipsEvent>() {
        @Override
        public NipsEvent[] newArray(int size) {
            return new NipsEvent[size];
        }

        @Override
        public NipsEvent createFromParcel(Parcel in) {
            return new NipsEvent(in);
        }
    };
}
