/*
 * Holds the route-guidance data for one floor of a route. Its identity is fixed at construction:
 * owning group, position index, complex and zone ids, zone name, complex z-order and floor name.
 * Setters fill in the rest afterwards: distance, time, bounding box, guide and Otis text, start
 * and goal points, a rendered bitmap and a JSON string. The line and point lists are returned by
 * reference, so callers can add to them directly. RGGroup.addFloor reads the escalator-passing
 * flag when the floor is added, so that flag must be set before the floor is handed to its group.
 */
package com.naver.sally.rg;

import android.graphics.Bitmap;

import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.List;

public class RGFloor {
    // internal fields
    private final String fZoneId;
    private final String fZoneName;
    private final int fComplexZOrder;
    private final String fName;
    private final String fComplexId;
    private RGGroup fGroup;
    
    /**
     * Starts as an empty JTS Envelope rather than null, so getBoundingBox is usable before
     * setBoundingBox runs; setBoundingBox stores the caller's instance itself, not a copy.
     */
    private Envelope fBoundingBox = new Envelope();
    private int fDistance;
    private int fTime;
    /**
     * Read by RGGroup.addFloor: true keeps this floor out of the group's guide-floor list, and
     * changing it after the floor has been added does not move the floor.
     */
    private boolean fEscalatorPassingFloor;
    /**
     * Both lists start empty; the add methods append to whichever list is current, including one
     * swapped in by setLineInfos or setPointInfos.
     */
    private List<RGLineInfo> fLineInfos = new ArrayList<RGLineInfo>();
    private List<RGPointInfo> fPointInfos = new ArrayList<RGPointInfo>();
    
    private String fGuideText;
    private double[] fStartPoint;
    private double[] fGoalPoint;
    private String fOtisText;
    private String fGroupId;
    private int fGuideIndex;

    private Bitmap fBitmap;
    private RGBuilder.OtisIconType fOtisIconType;
    private String fJson;
    private final int fIndex;

    public RGFloor(RGGroup group, int index, String groupId, String complexId, String fromZoneId, String fromZoneName, int complexZOrder, String name) {
        fGroup = group;
        fIndex = index;
        fGroupId = groupId;
        fComplexId = complexId;
        fZoneId = fromZoneId;
        fZoneName = fromZoneName;
        fComplexZOrder = complexZOrder;
        fName = name;
    }

    public String getZoneId() {
        return fZoneId;
    }
    
    public String getZoneName() {
        return fZoneName;
    }
    
    public int getComplexZOrder() {
        return fComplexZOrder;
    }
    
    public String getName() {
        return fName;
    }

    public int getDistance() {
        return fDistance;
    }
    
    public void setDistance(int distance) {
        fDistance = distance;
    }
    
    public int getTime() {
        return fTime;
    }
    
    public void setTime(int time) {
        fTime = time;
    }
    
    public boolean isEscalatorPassingFloor() {
        return fEscalatorPassingFloor;
    }
    
    public void setEscalatorPassingFloor(boolean escalatorPassingFloor) {
        fEscalatorPassingFloor = escalatorPassingFloor;
    }
    
    public Envelope getBoundingBox() {
        return fBoundingBox;
    }
    
    public void setBoundingBox(Envelope boundingBox) {
        fBoundingBox = boundingBox;
    }
    
    public List<RGLineInfo> getLineInfos() {
        return fLineInfos;
    }
    
    public void addLineInfos(RGLineInfo lineInfo) {
        fLineInfos.add(lineInfo);
    }
        
    public List<RGPointInfo> getPointInfos() {
        return fPointInfos;
    }
    
    public void addPointInfos(RGPointInfo pointInfo) {
        fPointInfos.add(pointInfo);
    }
    
    public void setGuideText(String guideText) {
        fGuideText = guideText;
    }
    
    public void setStartPoint(double[] startPoint) {
        fStartPoint = startPoint;
    }
    
    public void setGoalPoint(double[] goalPoint) {
        fGoalPoint = goalPoint;
    }
    
    /**
     * Writes the same field as setOtisText, so whichever of the two runs last wins.
     */
    public void setOtisGuide(String otisGuide) {
        fOtisText = otisGuide;
    }
    
    public String getGuideText() {
        return fGuideText;
    }
    
    public RGBuilder.OtisIconType getOtisIconType() {
        return fOtisIconType;
    }
    
    public void setOtisIconType(RGBuilder.OtisIconType iconType) {
        fOtisIconType = iconType;
    }
    
    public String getOtisText() {
        return fOtisText;
    }
    
    public void setOtisText(String otisText) {
        fOtisText = otisText;
    }

    public double[] getStartPoint() {
        return fStartPoint;
    }
    
    public double[] getGoalPoint() {
        return fGoalPoint;
    }
    
    public void setLineInfos(List<RGLineInfo> lineInfos) {
        fLineInfos = lineInfos;
    }
    
    public void setPointInfos(List<RGPointInfo> pointInfos) {
        fPointInfos = pointInfos;
    }
    
    public Bitmap getBitmap() {
        return fBitmap;
    }
    
    public void setBitmap(Bitmap bitmap) {
        fBitmap = bitmap;
    }
    
    public String getComplexId() {
        return fComplexId;
    }
    
    public void setJson(String json) {
        fJson = json;
    }
    
    public String getJson() {
        return fJson;
    }
    
    public int getIndex() {
        return fIndex;
    }

    public String getGroupId() {
        return fGroupId;
    }

    public void setGroupId(String groupId) {
        fGroupId = groupId;
    }
    
    /**
     * The index is into the point list; any index outside 0 to getPointInfoSize() - 1 throws
     * IndexOutOfBoundsException.
     */
    public RGPointInfo getPointInfo(int index) {
        return fPointInfos.get(index);
    }

    /**
     * Uses List.indexOf, so matching is by equals and the result is -1 when the point is not in
     * this floor's list.
     */
    public int getIndexOf(RGPointInfo pointInfo) {
        return fPointInfos.indexOf(pointInfo);
    }

    public int getPointInfoSize() {
        return fPointInfos.size();
    }
    
    public RGGroup getGroup() {
        return fGroup;
    }
    
    public int getGuideIndex() {
        return fGuideIndex;
    }
    
    public void setGuideIndex(int guideIndex) {
        fGuideIndex = guideIndex;
    }
}
