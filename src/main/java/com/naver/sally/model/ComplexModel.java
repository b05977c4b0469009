/*
 * Describes a complex as a Parcelable tree: complex, then zones, then floors, then traffic
 * facilities, common facilities and POIs. Each level writes its fields to a Parcel and reads them
 * back in the same order. Nested lists go through writeList and readList, which write each
 * element's class name before its data and rebuild it through that class's CREATOR; this is why
 * every read passes the element class's loader. Reading fills the list objects made by the field
 * initializers, while the value constructors replace those lists with the caller's own. The
 * ComplexNode constructor sets only the id and the name.
 */
package com.naver.sally.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.map.model.ComplexNode;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;

import java.util.List;
import java.util.Vector;

public class ComplexModel implements Parcelable {
    /**
     * The empty Vector is what readList fills when reading; the full constructor replaces it with
     * the list passed in.
     */
    public List<ZoneModel> fZoneModels = new Vector<ZoneModel>();
    public String fComplexId;
    public String fName;
    /**
     * Written with writeDoubleArray and read back with createDoubleArray, so an array of any
     * length, or null, round-trips here, unlike the three-value locations of the nested models.
     */
    public double[] fLocation;
    public String fLogoUrl;
    public String[] fAddresses;
    public String[] fTelephones;
    public String[] fBusinessHours;
    public String[] fHomePages;
    public String[] fThumbnailUrls;

    public static class ZoneModel implements Parcelable {
        public String fZoneId;
        public String fName;
        public double[] fLocation;
        public List<FloorModel> fFloorModels = new Vector<FloorModel>();

        /**
         * Keeps the given floor list itself, not a copy.
         */
        public ZoneModel(String zoneId, String name, double[] location, List<FloorModel> floorModels) {
            fZoneId = zoneId;
            fName = name;
            fLocation = location;
            fFloorModels = floorModels;
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel reads are positional, so this write order must match the Parcel constructor
            // exactly; swapping two writes shifts every later read.
            dest.writeString(fZoneId);
            dest.writeString(fName);
            dest.writeDoubleArray(fLocation);
            // Each FloorModel is written as its class name followed by its own writeToParcel
            // output.
            dest.writeList(fFloorModels);
        }

        public ZoneModel(Parcel in) {
            fZoneId = in.readString();
            fName = in.readString();

            // readDoubleArray needs the target length to equal the written length, so fLocation
            // must hold exactly three values when written or reading throws. The same applies to
            // every floor, facility and POI location below.
            fLocation = new double[3];
            in.readDoubleArray(fLocation);

            // Appends to the empty Vector from the field initializer; the class loader lets
            // FloorModel's CREATOR be found.
            in.readList(fFloorModels, FloorModel.class.getClassLoader());
        }

        /**
         * Looked up by this exact field name whenever a ZoneModel is read back from a Parcel,
         * including through readList.
         */
        public static final Parcelable.Creator<ZoneModel> CREATOR = new Parcelable.Creator<ZoneModel>() {
            public ZoneModel createFromParcel(Parcel in) {
                return new ZoneModel(in);
            }

            public ZoneModel[] newArray(int size) {
                return new ZoneModel[size];
            }
        };
    }

    public static class FloorModel implements Parcelable {
        public String fName;
        public String fFullName;
        public double[] fLocation;
        public int fFloor;
        public List<TrafficFacilityModel> fTrafficFacilityModels = new Vector<TrafficFacilityModel>();
        public List<CommonFacilityModel> fCommonFacilityModels = new Vector<CommonFacilityModel>();
        public List<PoiModel> fPoiModels = new Vector<PoiModel>();

        /**
         * Parameter order differs from field order: floor comes before location here.
         */
        public FloorModel(String name, String fullName, int floor, double[] location,
                          List<TrafficFacilityModel> trafficFacilityModels,
                          List<CommonFacilityModel> commonFacilityModels,
                          List<PoiModel> poiModels) {
            fName = name;
            fFullName = fullName;
            fFloor = floor;
            fLocation = location;
            fTrafficFacilityModels = trafficFacilityModels;
            fCommonFacilityModels = commonFacilityModels;
            fPoiModels = poiModels;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fName);
            dest.writeString(fFullName);
            dest.writeDoubleArray(fLocation);
            // The int floor sits between the location and the lists, and the Parcel constructor
            // reads it at the same position.
            dest.writeInt(fFloor);
            dest.writeList(fTrafficFacilityModels);
            dest.writeList(fCommonFacilityModels);
            dest.writeList(fPoiModels);
        }

        public FloorModel(Parcel in) {
            fName = in.readString();
            fFullName = in.readString();

            fLocation = new double[3];
            in.readDoubleArray(fLocation);

            fFloor = in.readInt();

            // Read in the order traffic, common, POI, matching writeToParcel; each call fills the
            // empty Vector set by its field initializer.
            in.readList(fTrafficFacilityModels, TrafficFacilityModel.class.getClassLoader());
            in.readList(fCommonFacilityModels, CommonFacilityModel.class.getClassLoader());
            in.readList(fPoiModels, PoiModel.class.getClassLoader());
        }

        public static final Parcelable.Creator<FloorModel> CREATOR = new Parcelable.Creator<FloorModel>() {
            public FloorModel createFromParcel(Parcel in) {
                return new FloorModel(in);
            }

            public FloorModel[] newArray(int size) {
                return new FloorModel[size];
            }
        };
    }

    /**
     * The traffic, common-facility and POI models share one layout of name, type and location and
     * the same parcel code; only the class differs, and that decides which CREATOR rebuilds each
     * element of a floor's list.
     */
    public static class TrafficFacilityModel implements Parcelable {
        public String fName;
        public int fType;
        public double[] fLocation;

        public TrafficFacilityModel(String name, int type, double[] location) {
            fName = name;
            fType = type;
            fLocation = location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as name, type, location; the reading constructor follows this order.
            dest.writeString(fName);
            dest.writeInt(fType);
            dest.writeDoubleArray(fLocation);
        }

        public TrafficFacilityModel(Parcel in) {
            fName = in.readString();
            fType = in.readInt();

            fLocation = new double[3];
            in.readDoubleArray(fLocation);
        }

        public static final Parcelable.Creator<TrafficFacilityModel> CREATOR = new Parcelable.Creator<TrafficFacilityModel>() {
            public TrafficFacilityModel createFromParcel(Parcel in) {
                return new TrafficFacilityModel(in);
            }

            public TrafficFacilityModel[] newArray(int size) {
                return new TrafficFacilityModel[size];
            }
        };
    }

    public static class CommonFacilityModel implements Parcelable {
        public String fName;
        public int fType;
        public double[] fLocation;

        public CommonFacilityModel(String name, int type, double[] location) {
            fName = name;
            fType = type;
            fLocation = location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fName);
            dest.writeInt(fType);
            dest.writeDoubleArray(fLocation);
        }

        public CommonFacilityModel(Parcel in) {
            fName = in.readString();
            fType = in.readInt();

            fLocation = new double[3];
            in.readDoubleArray(fLocation);
        }

        public static final Parcelable.Creator<CommonFacilityModel> CREATOR = new Parcelable.Creator<CommonFacilityModel>() {
            public CommonFacilityModel createFromParcel(Parcel in) {
                return new CommonFacilityModel(in);
            }

            public CommonFacilityModel[] newArray(int size) {
                return new CommonFacilityModel[size];
            }
        };
    }

    public static class PoiModel implements Parcelable {
        public String fName;
        public int fType;
        public double[] fLocation;

        public PoiModel(String name, int type, double[] location) {
            fName = name;
            fType = type;
            fLocation = location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fName);
            dest.writeInt(fType);
            dest.writeDoubleArray(fLocation);
        }

        public PoiModel(Parcel in) {
            fName = in.readString();
            fType = in.readInt();

            fLocation = new double[3];
            in.readDoubleArray(fLocation);
        }

        /**
         * Creator is the same Parcelable.Creator type, reached through the inherited member name.
         */
        public static final Creator<PoiModel> CREATOR = new Creator<PoiModel>() {
            public PoiModel createFromParcel(Parcel in) {
                return new PoiModel(in);
            }

            public PoiModel[] newArray(int size) {
                return new PoiModel[size];
            }
        };
    }

    public ComplexModel(ComplexNode cn) {
        // Only the id and the name are set here; fLocation, the string arrays and fLogoUrl stay
        // null and fZoneModels stays an empty Vector.
        ChunkDataManager cdm = ChunkDataManager.getInstance();

        Metadata metaData = cdm.getMetadata();
        fComplexId = cn.getId();
        // The name is looked up by complex id in the metadata held by the ChunkDataManager
        // singleton and converted with toString.
        fName = metaData.getName(fComplexId).toString();
    }

    /**
     * galleryUrl is stored as fLogoUrl and buildingModels as fZoneModels; every array and the list
     * are kept by reference.
     */
    public ComplexModel(String complexId, String name, double[] location,
                        String galleryUrl, String[] addresses,
                        String[] telephones, String[] businessHours, String[] homePages, String[] thumbnailUrls,
                        List<ZoneModel> buildingModels) {
        fComplexId = complexId;
        fName = name;
        fLocation = location;
        fLogoUrl = galleryUrl;
        fAddresses = addresses;
        fTelephones = telephones;
        fBusinessHours = businessHours;
        fHomePages = homePages;
        fThumbnailUrls = thumbnailUrls;
        fZoneModels = buildingModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fComplexId);
        dest.writeString(fName);
        dest.writeDoubleArray(fLocation);

        // Five string arrays follow in a fixed order; writeStringArray writes a length first, or
        // -1 for null.
        dest.writeString(fLogoUrl);
        dest.writeStringArray(fAddresses);
        dest.writeStringArray(fTelephones);
        dest.writeStringArray(fBusinessHours);
        dest.writeStringArray(fHomePages);
        dest.writeStringArray(fThumbnailUrls);

        // Zones are written last, so they are read after every scalar and array field, and each
        // zone then reads its own floors in turn.
        dest.writeList(fZoneModels);
    }

    public ComplexModel(Parcel in) {
        fComplexId = in.readString();
        fName = in.readString();

        // createDoubleArray takes the length from the parcel, so no fixed size is needed at this
        // level.
        fLocation = in.createDoubleArray();

        fLogoUrl = in.readString();

        // Arrays are created with the written length, and null arrays are read back as null.
        fAddresses = in.createStringArray();
        fTelephones = in.createStringArray();
        fBusinessHours = in.createStringArray();
        fHomePages = in.createStringArray();

        fThumbnailUrls = in.createStringArray();

        // Appends into the initial Vector; ZoneModel's class loader resolves its CREATOR.
        in.readList(fZoneModels, ZoneModel.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; readers find it by this exact field name.
     */
    public static final Parcelable.Creator<ComplexModel> CREATOR = new Parcelable.Creator<ComplexModel>() {
        public ComplexModel createFromParcel(Parcel in) {
            return new ComplexModel(in);
        }

        public ComplexModel[] newArray(int size) {
            return new ComplexModel[size];
        }
    };
}
