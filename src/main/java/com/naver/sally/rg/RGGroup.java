/*
 * Collects one guidance route: every floor in order, a filtered list of guide floors, all point
 * infos with a filtered sliding-guide subset, complexes looked up by id, and route-wide totals and
 * texts. The subsets are decided at add time. addFloor and addPointInfo each append to the full
 * list and also to the subset when the item qualifies.
 */
package com.naver.sally.rg;

import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RGGroup {
    private final Map<String, RGComplex> fComplexes = new HashMap<String, RGComplex>();
    private final List<RGFloor> fFloors = new ArrayList<RGFloor>();
    private final List<RGFloor> fGuideFloors = new ArrayList<RGFloor>();
    private final List<RGPointInfo> fPointInfos = new ArrayList<RGPointInfo>();

    private int fNumMoveFloors;
    private int fTotalDistance;
    private int fTotalTime;
    private int fNumGuideFloors;
    private String fStartGuideText;
    private String fGroupId;
    private List<RGPointInfo> fSlidingGuidePointInfos = new ArrayList<RGPointInfo>();
    private RouteType fRouteType;

    public RGGroup() {
    }
    
    public int getNumMoveFloors() {
        return fNumMoveFloors;
    }
    
    public void setNumMoveFloors(int numMoveFloors) {
        fNumMoveFloors = numMoveFloors;
    }
    
    public int getTotalDistance() {
        return fTotalDistance;
    }
    
    public void setTotalDistance(int totalDistance) {
        fTotalDistance = totalDistance;
    }
    
    public int getTotalTime() {
        return fTotalTime;
    }
    
    public void setTotalTime(int totalTime) {
        fTotalTime = totalTime;
    }

    /**
     * Creates and caches an RGComplex the first time an id is asked for, so later calls with the
     * same id return that same instance; null is an allowed HashMap key and is cached the same
     * way.
     */
    public RGComplex getComplex(String complexId) {
        RGComplex complex = fComplexes.get(complexId);
        
        if (complex == null) {
            complex = new RGComplex(complexId);
            fComplexes.put(complexId, complex);
        }
        
        return complex;
    }
    
    /**
     * Stored as given; it is not derived from the size of the guide-floor list.
     */
    public void setNumGuideFloors(int numGuideFloors) {
        fNumGuideFloors = numGuideFloors;
    }
    
    public int getNumGuideFloors() {
        return fNumGuideFloors;
    }
    
    public void setStartGuideText(String startGuideText) {
        fStartGuideText = startGuideText;
    }
    
    public String getStartGuideText() {
        return fStartGuideText;
    }
    
    /**
     * Floors whose escalator flag is set go only into the full list. Example: adding A, B
     * (escalator), C gives floors [A, B, C] and guide floors [A, C], so getGuideFloor(1) is C
     * while getFloor(1) is B.
     */
    public void addFloor(RGFloor floor) {
        fFloors.add(floor);
        
        if (!floor.isEscalatorPassingFloor())
            fGuideFloors.add(floor);
    }
    
    public void addPointInfo(RGPointInfo pointInfo) {
        fPointInfos.add(pointInfo);
        
        if(pointInfo.isSlidingGuide()) 
            fSlidingGuidePointInfos.add(pointInfo);
    }
    
    public List<RGFloor> getGuideFloors() {
        return fGuideFloors;
    }
    
    public RGFloor getGuideFloor(int index) {
        return fGuideFloors.get(index);
    }
    
    public List<RGFloor> getFloors() {
        return fFloors;
    }
    
    RGFloor getFloor(int index) {
        return fFloors.get(index);
    }
    
    public List<RGPointInfo> getPointInfos() {
        return fPointInfos;
    }

    public void setGroupId(String groupId) {
        fGroupId = groupId;
    }
    
    public String getGroupId() {
        return fGroupId;
    }
    
    public int getSlidingGuideCount() {
        return fSlidingGuidePointInfos.size();
    }
    
    public RGPointInfo getPointInfo(int index) {
        return fPointInfos.get(index);
    }
    
    public RGPointInfo getSlidingGuidePointInfo(int index) {
        return fSlidingGuidePointInfos.get(index);
    }
    
    public void setRouteType(RouteType routeType) {
        fRouteType = routeType;
    }
    
    public RouteType getRouteType() {
        return fRouteType;
    }
}
