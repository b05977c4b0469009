/*
 * Carries the local search response tree through Android Parcels. Each model class gets a
 * Parcelable subclass with two constructors: one takes over a plain instance through its copy
 * constructor, and one reads the fields back from a parcel. Writing runs top-down: the response
 * wraps its message, the message wraps its error and result, the result converts each item, and
 * each item wraps its route and business-hour info, all at the moment writeToParcel runs. Reading
 * mirrors that path through each CREATOR, so the rebuilt tree holds these Parcelable subclasses in
 * place of the plain models. The field order in every writeToParcel and its matching Parcel
 * constructor is the wire format, and changing one side without the other shifts every later read.
 */
package com.naver.sally.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps LocalSearchModels, and its message is the only field carried through a parcel.
 */
public class ParcelableLocalSearchModels extends LocalSearchModels implements Parcelable {

    /**
     * Rebuilds from a parcel written by writeToParcel below. The message comes back as a
     * ParcelableMessage, loaded with that class's loader so its CREATOR can be found.
     */
    public ParcelableLocalSearchModels(Parcel parcel) {
        this.message = parcel.readParcelable(ParcelableMessage.class.getClassLoader());
    }

    /**
     * Takes over the contents of an existing LocalSearchModels through the superclass copy
     * constructor so that they can be written to a parcel.
     */
    public ParcelableLocalSearchModels(LocalSearchModels source) {
        super(source);
    }

    /**
     * Returns 0 because none of the written content needs the file-descriptor flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The message is wrapped anew on every write, so the stored field can stay a plain Message
        // while the reading side gets a ParcelableMessage.
        parcel.writeParcelable(new ParcelableMessage(this.message), flags);
    }

    /**
     * Android rebuilds instances through this public static field, which must be named CREATOR.
     */
    public static final Parcelable.Creator<ParcelableLocalSearchModels> CREATOR = new Parcelable.Creator<ParcelableLocalSearchModels>() {
        @Override
        public ParcelableLocalSearchModels createFromParcel(Parcel parcel) {
            return new ParcelableLocalSearchModels(parcel);
        }

        @Override
        public ParcelableLocalSearchModels[] newArray(int size) {
            return new ParcelableLocalSearchModels[size];
        }
    };

    /**
     * Parcelable form of Message: three strings, then the nested error and result, with each
     * nested object wrapped on write.
     */
    public static class ParcelableMessage extends Message implements Parcelable {
        /**
         * Reads in exactly the order writeToParcel writes: type, service, version, error, result.
         */
        public ParcelableMessage(Parcel parcel) {
            this.type = parcel.readString();
            this.service = parcel.readString();
            this.version = parcel.readString();
            this.error = parcel.readParcelable(ParcelableError.class.getClassLoader());
            this.result = parcel.readParcelable(ParcelableResult.class.getClassLoader());
        }

        public ParcelableMessage(Message source) {
            super(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.type);
            parcel.writeString(this.service);
            parcel.writeString(this.version);
            // Error and result are converted here at write time, so callers never need to pre-wrap
            // them.
            parcel.writeParcelable(new ParcelableError(this.error), flags);
            parcel.writeParcelable(new ParcelableResult(this.result), flags);
        }

        public static final Parcelable.Creator<ParcelableMessage> CREATOR = new Parcelable.Creator<ParcelableMessage>() {
            @Override
            public ParcelableMessage createFromParcel(Parcel parcel) {
                return new ParcelableMessage(parcel);
            }

            @Override
            public ParcelableMessage[] newArray(int size) {
                return new ParcelableMessage[size];
            }
        };

        /**
         * Parcelable form of Error, carried as three strings.
         */
        public static class ParcelableError extends Error implements Parcelable {

            /**
             * Order must match writeToParcel below: code, message, displayMessage.
             */
            public ParcelableError(Parcel parcel) {
                this.code         = parcel.readString();
                this.message      = parcel.readString();
                this.displayMessage = parcel.readString();
            }

            public ParcelableError(Error source) {
                super(source);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                parcel.writeString(this.code);
                parcel.writeString(this.message);
                parcel.writeString(this.displayMessage);
            }

            public static final Parcelable.Creator<ParcelableError> CREATOR = new Parcelable.Creator<ParcelableError>() {
                @Override
                public ParcelableError createFromParcel(Parcel parcel) {
                    return new ParcelableError(parcel);
                }

                @Override
                public ParcelableError[] newArray(int size) {
                    return new ParcelableError[size];
                }
            };
        }

        /**
         * Parcelable form of Result: the query, four ints, then the item list.
         */
        public static class ParcelableResult extends Result implements Parcelable {
            /**
             * Reads the query, then total, start, itemCount and termCount as ints, then the items.
             * readList appends into the list it is given, so the items land after anything
             * itemList already holds.
             */
            public ParcelableResult(Parcel parcel) {
                this.query     = parcel.readString();
                this.total     = parcel.readInt();
                this.start     = parcel.readInt();
                this.itemCount = parcel.readInt();
                this.termCount = parcel.readInt();

                // Each element is rebuilt through ParcelableLocalSearchModel's CREATOR, which is
                // found through this class loader.
                parcel.readList(this.itemList, ParcelableLocalSearchModel.class.getClassLoader());
            }

            public ParcelableResult(Result source) {
                super(source);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                parcel.writeString(this.query);
                parcel.writeInt(this.total);
                parcel.writeInt(this.start);
                parcel.writeInt(this.itemCount);
                parcel.writeInt(this.termCount);

                // Each item is first converted with its getParcelable method so that writeList
                // writes every element as a Parcelable. The written list keeps the size and order
                // of itemList; for example, three items give a three-element list.
                List<ParcelableLocalSearchModel> localSeachModels = new ArrayList<ParcelableLocalSearchModel>();
                for(LocalSearchModel item : this.itemList) {
                    localSeachModels.add(item.getParcelable());
                }
                parcel.writeList(localSeachModels);
            }

            public static final Parcelable.Creator<ParcelableResult> CREATOR = new Parcelable.Creator<ParcelableResult>() {
                @Override
                public ParcelableResult createFromParcel(Parcel parcel) {
                    return new ParcelableResult(parcel);
                }

                @Override
                public ParcelableResult[] newArray(int size) {
                    return new ParcelableResult[size];
                }
            };

            /**
             * Parcelable form of one search hit: strings, map coordinates, boolean flags, a route,
             * business hours and a bitmap.
             */
            public static class ParcelableLocalSearchModel extends LocalSearchModel implements Parcelable {
                /**
                 * Reads each value in the same order that writeToParcel writes it. A single
                 * misplaced read would shift every field after it.
                 */
                public ParcelableLocalSearchModel(Parcel parcel) {
                            this.localNum                 = parcel.readString();
                            this.language                 = parcel.readString();
                            this.mapId                    = parcel.readString();
                            this.mapX                     = parcel.readDouble();
                            this.mapY                     = parcel.readDouble();
                            this.type                     = parcel.readString();
                            this.cityId                   = parcel.readString();
                            this.townId                   = parcel.readString();
                            this.groupId                  = parcel.readString();
                            this.complexId                = parcel.readString();
                            this.buildingId               = parcel.readString();
                            this.zoneId                   = parcel.readString();
                            this.zone                     = parcel.readString();
                            this.floor                    = parcel.readString();
                            // zOrder is the only int in the record, and it sits between floor and
                            // searchObjTitle on both sides.
                            this.zOrder                   = parcel.readInt();
                            this.searchObjTitle           = parcel.readString();
                            this.searchObjLocalNum        = parcel.readString();
                            this.categoryTitle            = parcel.readString();
                            this.categoryPath             = parcel.readString();
                            this.categoryId               = parcel.readString();
                            this.categoryKeyword          = parcel.readString();
                            this.categoryCodes            = parcel.readString();
                            this.title                    = parcel.readString();
                            this.displayTitle             = parcel.readString();
                            this.phone                    = parcel.readString();
                            // Booleans travel as one byte: a written 1 makes isPhone true, and any
                            // other value reads back as false.
                            this.isPhone                  = parcel.readByte() == 1;
                            this.bizhours                 = parcel.readString();
                            this.isBizhours               = parcel.readByte() == 1;
                            this.images                   = parcel.readString();
                            this.isExit                   = parcel.readByte() == 1;
                            this.subwayRouteCode          = parcel.readString();
                            this.subwayTitle              = parcel.readString();
                            this.exitDirection            = parcel.readString();
                            this.hasDetailInfo            = parcel.readByte() == 1;
                            // Route and bizhourInfo come back as ParcelableRoute and
                            // ParcelableBizHourInfo instances, each through its own CREATOR.
                            this.route                    = parcel.readParcelable(ParcelableRoute.class.getClassLoader());
                            this.distance                 = parcel.readDouble();
                            this.bizhourInfo              = parcel.readParcelable(ParcelableBizHourInfo.class.getClassLoader());
                            // The bitmap is read with Bitmap's own class loader because it was
                            // written as is, without a wrapper.
                            this.bitmap                   = parcel.readParcelable(Bitmap.class.getClassLoader());
                }

                /**
                 * Takes over a plain LocalSearchModel. RecentSearchModel builds one of these when
                 * it writes a search-result record.
                 */
                public ParcelableLocalSearchModel(LocalSearchModel source) {
                    super(source);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Write order here is the read order in the Parcel constructor, so a new field
                 * must be added at the same position on both sides.
                 */
                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                    parcel.writeString(this.localNum);
                    parcel.writeString(this.language);
                    parcel.writeString(this.mapId);
                    parcel.writeDouble(this.mapX);
                    parcel.writeDouble(this.mapY);
                    parcel.writeString(this.type);
                    parcel.writeString(this.cityId);
                    parcel.writeString(this.townId);
                    parcel.writeString(this.groupId );
                    parcel.writeString(this.complexId);
                    parcel.writeString(this.buildingId);
                    parcel.writeString(this.zoneId);
                    parcel.writeString(this.zone   );
                    parcel.writeString(this.floor   );
                    parcel.writeInt   (this.zOrder);
                    parcel.writeString(this.searchObjTitle   );
                    parcel.writeString(this.searchObjLocalNum   );
                    parcel.writeString(this.categoryTitle   );
                    parcel.writeString(this.categoryPath   );
                    parcel.writeString(this.categoryId   );
                    parcel.writeString(this.categoryKeyword   );
                    parcel.writeString(this.categoryCodes   );
                    parcel.writeString(this.title   );

                    parcel.writeString(this.displayTitle   );
                    parcel.writeString(this.phone   );
                    // Each boolean becomes byte 1 or 0, which the reader turns back by comparing
                    // against 1.
                    parcel.writeByte  (this.isPhone ? (byte)1 : 0);
                    parcel.writeString(this.bizhours   );
                    parcel.writeByte  (this.isBizhours ? (byte)1 : 0);
                    parcel.writeString(this.images   );
                    parcel.writeByte  (this.isExit ? (byte)1 : 0);
                    parcel.writeString(this.subwayRouteCode   );
                    parcel.writeString(this.subwayTitle   );
                    parcel.writeString(this.exitDirection   );
                    parcel.writeByte  (this.hasDetailInfo ? (byte)1 : 0);
                    // Route and business-hour info are wrapped at write time through their copy
                    // constructors, as the message does for error and result.
                    parcel.writeParcelable  (new ParcelableRoute(this.route), flags);
                    parcel.writeDouble(this.distance);

                    parcel.writeParcelable  (new ParcelableBizHourInfo(this.bizhourInfo), flags);
                    // The bitmap is passed through unchanged because Bitmap is itself Parcelable.
                    parcel.writeParcelable(this.bitmap, flags);
                }

                public static final Parcelable.Creator<ParcelableLocalSearchModel> CREATOR = new Parcelable.Creator<ParcelableLocalSearchModel>() {
                    @Override
                    public ParcelableLocalSearchModel createFromParcel(Parcel parcel) {
                        return new ParcelableLocalSearchModel(parcel);
                    }

                    @Override
                    public ParcelableLocalSearchModel[] newArray(int size) {
                        return new ParcelableLocalSearchModel[size];
                    }
                };

            } // class ParcelableLocalSearchModel

        } // class ParcelableResult

    } // class ParcelableMessage

    /**
     * Parcelable form of the business-hour info, whose only parceled content is its list of
     * business-hour entries.
     */
    public static class ParcelableBizHourInfo extends Message.Result.LocalSearchModel.BizHourInfo implements Parcelable {
        public ParcelableBizHourInfo(Parcel parcel) {
            // Appends the entries into bizhourList, each rebuilt through ParcelableBizHour's
            // CREATOR.
            parcel.readList(bizhourList, ParcelableBizHour.class.getClassLoader());
        }

        public ParcelableBizHourInfo(Message.Result.LocalSearchModel.BizHourInfo source) { super(source); }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Builds a wrapped copy of each entry, then writes that list.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            List<ParcelableBizHour> parcelableBizHours = new ArrayList<ParcelableBizHour>();

            // A null bizhourList is written as an empty list, so a reader sees zero entries.
            if(bizhourList != null) {
                for(BizHour bizHour : bizhourList) {
                    parcelableBizHours.add(new ParcelableBizHour(bizHour));
                }
            }
            parcel.writeList(parcelableBizHours);
        }

        public static final Parcelable.Creator<ParcelableBizHourInfo> CREATOR = new Parcelable.Creator<ParcelableBizHourInfo>() {
            @Override
            public ParcelableBizHourInfo createFromParcel(Parcel parcel) {
                return new ParcelableBizHourInfo(parcel);
            }

            @Override
            public ParcelableBizHourInfo[] newArray(int size) {
                return new ParcelableBizHourInfo[size];
            }
        };

        /**
         * Parcelable form of one business-hour entry: a type, open and close times, a closed flag
         * and a description.
         */
        public static class ParcelableBizHour extends BizHour implements Parcelable {

            /**
             * Order matches writeToParcel: type, openTime, closeTime, isClosed as one byte, then
             * desc.
             */
            public ParcelableBizHour(Parcel parcel) {
                this.type       = parcel.readString();
                this.openTime   = parcel.readString();
                this.closeTime  = parcel.readString();
                this.isClosed   = parcel.readByte() == 1;
                this.desc       = parcel.readString();
            }

            public ParcelableBizHour(BizHour source) {
                super(source);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                parcel.writeString(this.type      );
                parcel.writeString(this.openTime  );
                parcel.writeString(this.closeTime );
                parcel.writeByte  (this.isClosed ? (byte)1 : 0);
                parcel.writeString(this.desc      );
            }

            public static final Parcelable.Creator<ParcelableBizHour> CREATOR = new Parcelable.Creator<ParcelableBizHour>() {
                @Override
                public ParcelableBizHour createFromParcel(Parcel parcel) {
                    return new ParcelableBizHour(parcel);
                }

                @Override
                public ParcelableBizHour[] newArray(int size) {
                    return new ParcelableBizHour[size];
                }
            };
        }
    }


    /**
     * Parcelable form of a route, with time and distance both carried as strings.
     */
    public static class ParcelableRoute extends Message.Route implements Parcelable {
        /**
         * Reads time, then dist, the same order in which writeToParcel writes them.
         */
        public ParcelableRoute(Parcel parcel) {
            this.time       = parcel.readString();
            this.dist       = parcel.readString();
        }

        public ParcelableRoute(Message.Route source) { super(source); }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.time  );
            parcel.writeString(this.dist   );
        }

        public static final Parcelable.Creator<ParcelableRoute> CREATOR = new Parcelable.Creator<ParcelableRoute>() {
            @Override
            public ParcelableRoute createFromParcel(Parcel parcel) {
                return new ParcelableRoute(parcel);
            }

            @Override
            public ParcelableRoute[] newArray(int size) {
                return new ParcelableRoute[size];
            }
        };
    }
}
