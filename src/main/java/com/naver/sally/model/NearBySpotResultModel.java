/*
 * Holds a list of nearby spots, each with an id, a name and x/y coordinates. The list starts empty
 * as a Vector, whose methods are synchronized.
 */
package com.naver.sally.model;

import java.util.List;
import java.util.Vector;

public class NearBySpotResultModel {

    public List<NearBySpotModel> nearSpotList;

    public NearBySpotResultModel() {
        super();
        this.nearSpotList = new Vector<NearBySpotResultModel.NearBySpotModel>();
    }

    public static class NearBySpotModel {
        public String id;
        public double x;
        public double y;
        public String name;
    }
}
