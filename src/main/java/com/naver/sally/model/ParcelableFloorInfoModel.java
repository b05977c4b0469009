/*
 * Wraps a FloorInfo and each of its FloorDesc entries as Parcelables so that floor data can travel
 * in a Parcel. When writing, writeToParcel converts every FloorDesc into a ParcelableFloorDesc
 * before writing the list. When reading, the Parcel constructor reads that list back as
 * ParcelableFloorDesc objects. Both classes read their fields in the same order they write them.
 */
package com.naver.sally.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelableFloorInfoModel extends FloorGuidesModel.FloorGuide.FloorInfo implements Parcelable {

    public ParcelableFloorInfoModel(FloorGuidesModel.FloorGuide.FloorInfo floorInfo) {
        super(floorInfo);
    }

    public ParcelableFloorInfoModel(Parcel in) {
        this.z_order = in.readInt();
        this.floor = in.readString();
        // readList appends into the list already held by floor_descs, so that field must be
        // non-null at this point. The class loader lets the elements come back as
        // ParcelableFloorDesc.
        in.readList(this.floor_descs, ParcelableFloorDesc.class.getClassLoader());
        this.category_codes = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.z_order);
        dest.writeString(this.floor);
        // writeList handles only types that Parcel knows how to write, so each plain FloorDesc is
        // first wrapped in a ParcelableFloorDesc.
        List<ParcelableFloorDesc> floorDescs = new ArrayList<ParcelableFloorDesc>();
        for (FloorDesc originFloorDesc : this.floor_descs) {
            floorDescs.add(new ParcelableFloorDesc(originFloorDesc));
        }
        dest.writeList(floorDescs);
        dest.writeString(this.category_codes);
    }

    public static final Parcelable.Creator<ParcelableFloorInfoModel> CREATOR = new Creator<ParcelableFloorInfoModel>() {

        public ParcelableFloorInfoModel createFromParcel(Parcel source) {
            return new ParcelableFloorInfoModel(source);
        }

        public ParcelableFloorInfoModel[] newArray(int size) {
            return new ParcelableFloorInfoModel[size];
        }
    };

    public static class ParcelableFloorDesc extends FloorGuidesModel.FloorGuide.FloorInfo.FloorDesc implements Parcelable {

        public ParcelableFloorDesc(FloorDesc floorDesc) {
            super(floorDesc);
        }

        /**
         * The order lang, display_name, full_name, floor_name must match writeToParcel below, or
         * the fields come back swapped.
         */
        public ParcelableFloorDesc(Parcel in) {
            this.lang = in.readString();
            this.display_name = in.readString();
            this.full_name = in.readString();
            this.floor_name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.lang);
            dest.writeString(this.display_name);
            dest.writeString(this.full_name);
            dest.writeString(this.floor_name);
        }

        public static final Parcelable.Creator<ParcelableFloorDesc> CREATOR = new Creator<ParcelableFloorDesc>() {

            public ParcelableFloorDesc createFromParcel(Parcel source) {
                return new ParcelableFloorDesc(source);
            }

            public ParcelableFloorDesc[] newArray(int size) {
                return new ParcelableFloorDesc[size];
            }
        };
    }
}
