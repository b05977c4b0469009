/*
 * Holds one filter entry: a local number with a result count and a distance that stays NaN until
 * set. Entries can cross a parcel and are ordered nearest first.
 */
package com.naver.sally.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.map.model.Node;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;

public class SearchFilterItem implements Parcelable, Comparable<SearchFilterItem> {
    private String fLocalNum;
    private int fCount;
    private double fDistance = Double.NaN;

    public SearchFilterItem() {
    }
    
    /**
     * Reads the distance, count and local number in the same order that writeToParcel writes them.
     */
    public SearchFilterItem(Parcel source) {
        fDistance = source.readDouble();
        fCount = source.readInt();
        fLocalNum = source.readString();
    }

    public double getDistance() {
        return fDistance;
    }

    public void setDistance(double distance) {
        fDistance = distance;
    }

    public int getCount() {
        return fCount;
    }
    
    public void setCount(int count) {
        fCount = count;
    }

    public void setLocalNum(String localNum) {
        fLocalNum = localNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(fDistance);
        dest.writeInt(fCount);
        dest.writeString(fLocalNum);
    }

    
    public static final Parcelable.Creator<SearchFilterItem> CREATOR = new Parcelable.Creator<SearchFilterItem>() {
        public SearchFilterItem createFromParcel(Parcel in) {
            return new SearchFilterItem(in);
        }

        public SearchFilterItem[] newArray(int size) {
            return new SearchFilterItem[size];
        }
    };

    /**
     * Orders entries by ascending distance, and Double.compare treats NaN as larger than any
     * number, so unmeasured entries come last. Equal distances, such as two NaN values, are
     * decided by the full names of the nodes found for each local number in the shared metadata.
     */
    @Override
    public int compareTo(SearchFilterItem another) {
        int comp = Double.compare(fDistance, another.fDistance);
        if (comp == 0) {
            final ChunkDataManager chunkDataManager = ChunkDataManager.getInstance();
            final Metadata metadata = chunkDataManager.getMetadata();
            
            final Node node1 = metadata.getNodeByLocalNum(fLocalNum);
            final Node node2 = metadata.getNodeByLocalNum(another.fLocalNum);
            
            comp = node1.getName().toFullNameString().compareTo(node2.getName().toFullNameString());
        }
        return comp;
    }

    public String getLocalNum() {
        return fLocalNum;
    }
    
}
