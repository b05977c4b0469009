/*
 * Groups search filter items under one town node and keeps two derived values: the total of their
 * counts and the shortest distance from a location to any of them. build recomputes both from the
 * current items and sorts the items, and compareTo orders groups by that distance, then by town
 * name. A group with no town node is the none-filter group. Parceling carries the town only by its
 * ID and looks the node up again in the shared metadata when reading.
 */
package com.naver.sally.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.map.gl.GLHelper;
import com.naver.map.model.Node;
import com.naver.map.model.TownNode;
import com.naver.maroon.util.GeometryHelper;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFilterGroup implements Parcelable, Comparable<SearchFilterGroup> {
    
    private TownNode fTownNode;
    
    private final List<SearchFilterItem> fItems = new ArrayList<SearchFilterItem>();
    private int fCount = 0;
    private double fDist = Double.NaN;

    public SearchFilterGroup() {
        
    }
    
    /**
     * Reads the town ID, items, count and distance in writeToParcel's order. A null ID leaves
     * fTownNode null, so the group stays a none-filter group.
     */
    public SearchFilterGroup(Parcel source) {
        String townId = source.readString();
        if (townId != null) {
            ChunkDataManager cdm = ChunkDataManager.getInstance();
            Metadata meta = cdm.getMetadata();
            fTownNode = meta.getTownNode(townId);
        }
        
        source.readList(fItems, SearchFilterItem.class.getClassLoader());
        fCount = source.readInt();
        fDist = source.readDouble();
    }

    public TownNode getTownNode() {
        return fTownNode;
    }
    
    public void setTownNode(TownNode townNode) {
        fTownNode = townNode;
    }

    public int getCount() {
        return fCount;
    }

    public List<SearchFilterItem> getItems() {
        return fItems;
    }

    /**
     * Keeps fCount as a running total; for example, items with counts 3 and 5 give 8.
     */
    public void addItem(SearchFilterItem item) {
        fItems.add(item);
        fCount += item.getCount();
    }
    
    public boolean isNoneFilterGroup() {
        return fTownNode == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fTownNode == null ? null : fTownNode.getId());
        dest.writeList(fItems);
        dest.writeInt(fCount);
        dest.writeDouble(fDist);
    }


    public static final Parcelable.Creator<SearchFilterGroup> CREATOR = new Parcelable.Creator<SearchFilterGroup>() {
        public SearchFilterGroup createFromParcel(Parcel in) {
            return new SearchFilterGroup(in);
        }

        public SearchFilterGroup[] newArray(int size) {
            return new SearchFilterGroup[size];
        }
    };
    
    /**
     * Sums the item counts. When the location is present and not a timeout instance, it also
     * measures each item's complex geometry against that point, stores the result on the item and
     * keeps the smallest distance in fDist. With no usable location the counts are still summed,
     * but fDist ends as NaN.
     */
    public void build(LocationModel location) {
        int count = 0;
        double dist = Double.NaN;
        
        Point p = null;
        if (location != null && !location.isTimeoutInstance()) {
            double[] gp = GLHelper.cartesianToGeodetic(location.getE3857Point(), null);
            p = GeometryHelper.createPoint(gp[0], gp[1]);
        }
        Metadata meta = ChunkDataManager.getInstance().getMetadata();
        
        for (SearchFilterItem item : fItems) {
            count += item.getCount();
            if (p == null) {
                continue;
            }
            
            final String localNum = item.getLocalNum();
            // Items without a local number, or whose complex has no geometry, keep their old
            // distance and do not affect the minimum.
            if (localNum == null) {
                continue;
            }
            
            Node node = meta.getNodeByLocalNum(localNum);
            Geometry geom = meta.getComplexNode(node.getComplexId()).getGeometry();
            if (geom == null) {
                continue;
            }

            final double d = GLHelper.getGeograpicDistance(geom, p, true);
            item.setDistance(d);
            
            // NaN means no distance has been taken yet; for example, distances 120.0 and then 45.5
            // leave 45.5.
            if (Double.isNaN(dist) || d < dist) {
                dist = d;
            }
        }
        
        fCount = count;
        fDist = dist;
        
        // Sorts the items with their own compareTo, nearest first.
        Collections.sort(fItems);
    }
    
    @Override
    public int compareTo(SearchFilterGroup another) {
        // Double.compare places NaN above every number, so groups without a distance sort after
        // measured ones. Ties, including two NaN distances, fall back to the town names.
        int comp = Double.compare(fDist, another.fDist);
        if (comp == 0) {
            comp = fTownNode.getName().toString().compareTo(another.fTownNode.getName().toString());
        }
        return comp;
    }
}
