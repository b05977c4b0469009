/*
 * Holds one position fix with its complex, zone, floor order, accuracy, heading and time, and
 * passes it between components as a Parcelable. A fix can come from an Android Location, a
 * NipsEvent or a PositionEvent. Android fixes go through GLHelper.geodeticToCartesian, while the
 * two NIPS paths copy x and y straight from the event. isNipsLocation checks the ids against
 * ChunkDataManager metadata, and it gates the heading calculation and the floor and complex
 * comparisons. One shared TIME_OUT_INSTANCE, built from a fixed default point, marks a timeout and
 * is recognised by reference identity.
 */
package com.naver.sally.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.map.gl.GLHelper;
import com.naver.sally.data.ChunkDataManager;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.event.PositionEvent;

public class LocationModel implements Parcelable {
    public static final String TAG = LocationModel.class.getSimpleName();

    /**
     * Created once when the class loads. isTimeoutInstance compares references, so only this exact
     * object counts as the timeout, not a copy made from it.
     */
    public static final LocationModel TIME_OUT_INSTANCE = getDefaultLocationModel();

    public String fLocationProvider;
    public PositionEvent fPositionEvent;
    public String fComplexName;
    public String fComplexId;

    public String fZoneId;

    public int fComplexZOrder;

    /**
     * Slots 0 and 1 hold x and y. Only the Android and default paths set slot 2, always to 0, and
     * writeToParcel does not carry it.
     */
    public double[] fLocation = new double[3];

    /**
     * Starts at infinity, so a model whose constructor sets no accuracy, such as the PositionEvent
     * one, rates 2 if setQulityState is later run on it.
     */
    public float fAccuracy = Float.POSITIVE_INFINITY;

    /**
     * Ranges over 0, 1 or 2, and a higher value means a worse accuracy; see setQulityState.
     */
    public int fQulityState = 0;

    public long fTime;

    public float fHeading;

    public LocationModel() {
    }

    /**
     * location model은 미터기반 좌표계를 가지고 다닐것이다.
     */
    public LocationModel(Location location) {
        // Longitude goes in slot 0 and latitude in slot 1, the same order getDefaultLocationModel
        // passes to geodeticToCartesian.
        double[] loc = new double[3];
        loc[0] = location.getLongitude();
        loc[1] = location.getLatitude();
        loc[2] = 0;

        fAccuracy = location.getAccuracy();
        fHeading = location.getBearing();
        fTime = location.getTime();

        fLocation = GLHelper.geodeticToCartesian(loc, loc);
        fLocationProvider = location.getProvider();

        // Must run after fAccuracy is assigned, because the state is derived from it.
        setQulityState();
    }

    /**
     * 최신 LocationModel을 복제해서 생성하자.
     */
    public LocationModel(LocationModel lm) {
        fComplexId = lm.fComplexId;
        fAccuracy = lm.fAccuracy;
        fComplexName = lm.fComplexName;
        fComplexZOrder = lm.fComplexZOrder;
        fHeading = lm.fHeading;
        // Copies the array reference, so this model and lm share one coordinate array, and a write
        // through either one shows in both.
        fLocation = lm.fLocation;
        fLocationProvider = lm.fLocationProvider;
        fQulityState = lm.fQulityState;
        fTime = lm.fTime;
        fZoneId = lm.fZoneId;
        fPositionEvent = lm.fPositionEvent;
    }

    /**
     * NIPS의 결과로 바로 LocationModel 을 만들자.
     */
    public LocationModel(NipsEvent nips, LocationModel prevLoc) {
        fComplexId = nips.clxId;
        fZoneId = nips.zoneId;
        fLocation[0] = nips.point_x;
        fLocation[1] = nips.point_y;
        // Heading is derived only when the previous fix was itself a NIPS location; otherwise it
        // stays at 0.
        if (prevLoc != null && prevLoc.isNipsLocation()) {
            double dX = fLocation[0] - prevLoc.fLocation[0];
            double dY = fLocation[1] - prevLoc.fLocation[1];
            double heading = Math.atan2(dY, dX);
            // atan2 gives a counterclockwise angle from the +x axis, and 90 minus that angle gives
            // a clockwise angle from +y. For example, dX=-1, dY=0 gives 180, then -90, then 270
            // after the wrap below, and dX=0, dY=1 gives 0.
            heading = 90 - Math.toDegrees(heading);
            if (heading < 0) heading += 360.0;
            fHeading = (float)heading;
        }
        fComplexZOrder = nips.cZOrder;
        fAccuracy = nips.accuracy;
        fQulityState = nips.qstate;
        fTime = nips.timestamp;
        fLocationProvider = "NIPS";
    }

    /**
     * Heading comes from the event's link angle and the time is the current wall-clock time.
     * prevLoc is never read, and fAccuracy stays infinite.
     */
    public LocationModel(PositionEvent pe, LocationModel prevLoc) {
        fComplexId = pe.clxId;
        fZoneId = pe.zoneId;
        fLocation[0] = pe.currentX;
        fLocation[1] = pe.currentY;
        fComplexZOrder = pe.cZOrder;
        fQulityState = pe.qstate;
        fHeading = pe.linkAngle;
        fTime = System.currentTimeMillis();
        fLocationProvider = "NIPS";

        // Kept so that writeToParcel can carry the originating event along with the fix.
        fPositionEvent = pe;

    }

    /**
     * 응답이 timeout이 되었을때와 파라미터 없는 initialize를 위해서 만들어둠.
     */
    public static LocationModel getDefaultLocationModel() {
        LocationModel lm = new LocationModel();

        // Converts a fixed longitude/latitude pair with null as the output argument, then copies x
        // and y into the model's own array.
        double[] c = GLHelper.geodeticToCartesian(new double[]{139.700502, 35.659335, 0}, null);
        lm.fLocation[0] = c[0];
        lm.fLocation[1] = c[1];
        lm.fLocation[2] = 0;
        return lm;
    }

    /**
     * 복합 ID와 존 ID가 있고, 메타데이터에 등록된 복합이면 NIPS 위치로 본다.
     */
    public boolean isNipsLocation() {
        // Both ids must be non-blank after trimming before the metadata lookup runs.
        if (fComplexId != null && fComplexId.trim().length() > 0 &&
                fZoneId != null && fZoneId.trim().length() > 0) {
            ChunkDataManager cdm = ChunkDataManager.getInstance();
            // Returns false when no ChunkDataManager instance exists yet.
            if (cdm != null && cdm.getMetadata().getNode(fComplexId) != null) {
                return true;
            }
        }
        return false;
    }


    /**
     *
     * @return 현재 로케이션의 EPSG:3857 좌표를 리턴한다.
     */
    public double[] getE3857Point() {
        // Returns the live array rather than a copy, so a caller's writes change this model.
        return fLocation;
    }

    /**
     * accuracy로부터 qulity state를 구하자.
     */
    public void setQulityState() {
        // For example, accuracy 25 gives 1, while 40 or more, including infinity, gives 2, and
        // anything below 20 gives 0.
        if (fAccuracy >= 40) {
            fQulityState = 2;
        } else if (fAccuracy >= 20) {
            fQulityState = 1;
        } else {
            fQulityState = 0;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    private LocationModel(Parcel src) {
        fComplexName = src.readString();
        fComplexId = src.readString();
        fZoneId = src.readString();
        fLocation[0] = src.readDouble();
        fLocation[1] = src.readDouble();
        fComplexZOrder = src.readInt();
        fAccuracy = src.readFloat();
        fQulityState = src.readInt();
        fTime = src.readLong();
        fHeading = src.readFloat();
        fLocationProvider = src.readString();
        fPositionEvent = src.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fComplexName);
        dest.writeString(fComplexId);
        dest.writeString(fZoneId);
        dest.writeDouble(fLocation[0]);
        dest.writeDouble(fLocation[1]);
        dest.writeInt(fComplexZOrder);
        dest.writeFloat(fAccuracy);
        dest.writeInt(fQulityState);
        dest.writeLong(fTime);
        dest.writeFloat(fHeading);
        dest.writeString(fLocationProvider);
        // Written last, so the Parcel constructor reads it last, using this class's loader.
        dest.writeParcelable(fPositionEvent, PARCELABLE_WRITE_RETURN_VALUE);

    }

    public static final Parcelable.Creator<LocationModel> CREATOR = new Parcelable.Creator<LocationModel>() {
        public LocationModel createFromParcel(Parcel src) {
            return new LocationModel(src);
        }

        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };

    public void setProvider(String provider) {
        fLocationProvider = provider;
    }

    public String getProvider() {
        return fLocationProvider;
    }

    public boolean isTimeoutInstance() {
        return this == TIME_OUT_INSTANCE;
    }

    /**
     * 복합 ID와 z_order 가 모두 같은지 비교한다.
     */
    public boolean isInSameFloor(String clxId, int zOrder) {
        // isNipsLocation runs first and ensures fComplexId is non-null before equals is called.
        return isNipsLocation() && (fComplexId.equals(clxId) && fComplexZOrder==zOrder);
    }

    public boolean isInSameComplex(String clxId) {
        return isNipsLocation() && (fComplexId.equals(clxId));
    }

}
