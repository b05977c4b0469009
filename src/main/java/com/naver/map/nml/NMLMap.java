/*
 * Map model holding the camera state (centre, level, heading, tilt, field of view and their
 * limits), a surface of layers, and the indoor selection of complex group, zone and floors. Most
 * setters fire an NML change, and the camera, zone, floor, z-order and complex-group setters also
 * raise a map-change event whose bits say what changed. Map-change bits collect in a pending mask
 * and are sent as one event whenever firing is enabled, so changes made while firing is suspended
 * arrive together once it is turned back on. Current zone and floor may be null, while the recent
 * ones keep the last selection inside the loaded complex group.
 */
package com.naver.map.nml;

import com.naver.map.model.ComplexData;
import com.naver.map.model.ComplexGroupData;
import com.naver.map.model.Floor;
import com.naver.map.model.LocationInfo;
import com.naver.map.model.Zone;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.layer.NMLLayer;
import com.naver.maroon.nml.util.NMLVisitor;
import com.naver.maroon.referencing.CRSHelper;
import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.List;

public class NMLMap extends NMLObject implements NMLChangeListener {
    private static final long serialVersionUID = -3929979036340255729L;

    private double fMinLevel = 0;

    private double fMaxLevel = 22;

    private Envelope fBoundingBox = CRSHelper.MERCATOR_BBOX;

    /**
     * x, y and z; setCenter always stores three values.
     */
    private double fCenter[] = { 0, 0, 0 };

    private double fHeading = 0;

    private double fLevel = 0;

    private double fTilt = 0;
    
    private double fFOV = 45;
    
    private double fMaxTilt = 85;
    
    private double fMinTilt = 0;
    
    private float fMinFadingValue = 0;
    
    private transient int fGroupZOrder = 0;
    
    /**
     * Map-change bits raised but not yet delivered.
     */
    private transient int fMapChangeEventMask = 0;
    
    private transient List<MapChangeListener> fMapChangeListeners;
    
    @NMLSpec(updateListener = true)
    private NMLSurface fSurface;

    private int fBGColor;

    private transient Floor fCurrentFloor;

    private transient List<Floor> fCurrentFloors;

    /**
     * The recent floor, complex and zone are not cleared by a null current selection, only by
     * unloading the complex group.
     */
    private transient Floor fRecentFloor;

    private transient ComplexGroupData fCurrentComplexGroupData;

    private transient ComplexData fRecentComplex;

    private transient Zone fCurrentZone;

    private transient Zone fRecentZone;

    private transient String fComplexGroupId;

    private boolean fDrawOutline;

    public NMLMap() {
    }

    public void setBGColor(int bgColor) {
	fBGColor = bgColor;
	fireNMLChange();
    }

    public int getBGColor() {
	return fBGColor;
    }

    public void setSurface(NMLSurface nmlSurface) {
	fSurface = nmlSurface;
	// Registering routes the surface's changes through nmlChanged into this map's own NML change;
	// the surface must be non-null.
	fSurface.addNMLChangeListener(this);
	
	fireNMLChange();
    }

    public NMLSurface getSurface() {
	return fSurface;
    }

    public void setMinLevel(double level) {
	fMinLevel = level;
	fireNMLChange();
    }

    public void setMaxLevel(double level) {
	fMaxLevel = level;
	fireNMLChange();
    }

    public void setBoundingBox(Envelope boundingBox) {
	fBoundingBox = boundingBox;
	fireNMLChange();
    }

    public void setCenter(double[] center, boolean userAction) {
	// Copies into a new three-element array with z defaulting to 0, so later edits to the caller's
	// array do not reach the map; center needs at least two entries.
	fCenter = new double[] { center[0], center[1],
		center.length > 2 ? center[2] : 0 };
	fireNMLChange();
	
	if (userAction) {
	    fireMapChange(MapChangeEvent.CENTER_CHANGED | MapChangeEvent.USER_ACTION);
	} else {
	    fireMapChange(MapChangeEvent.CENTER_CHANGED);
	}
    }

    public void setHeading(double heading, boolean userAction) {
	fHeading = heading;
	fireNMLChange();
	
	if (userAction) {
	    fireMapChange(MapChangeEvent.HEADING_CHANGED | MapChangeEvent.USER_ACTION);
	} else {
	    fireMapChange(MapChangeEvent.HEADING_CHANGED);
	}
    }

    public void setTilt(double tilt, boolean userAction) {
	fTilt = tilt;
	fireNMLChange();
	
	if (userAction) {
	    fireMapChange(MapChangeEvent.TILT_CHANGED | MapChangeEvent.USER_ACTION);
	} else {
	    fireMapChange(MapChangeEvent.TILT_CHANGED);
	}
    }

    public Envelope getBoundingBox() {
	return fBoundingBox;
    }

    public double getMinLevel() {
	return fMinLevel;
    }

    public double getMaxLevel() {
	return fMaxLevel;
    }

    public void setLevel(double level, boolean userAction) {
	fLevel = level;
	fireNMLChange();
	
	if (userAction) {
	    fireMapChange(MapChangeEvent.LEVEL_CHANGED | MapChangeEvent.USER_ACTION);
	} else {
	    fireMapChange(MapChangeEvent.LEVEL_CHANGED);
	}
    }
    
    public int getGroupZOrder() {
	return fGroupZOrder;
    }

    public double[] getCenter() {
	// The clone keeps callers from changing the stored centre.
	return fCenter.clone();
    }

    public double getHeading() {
	return fHeading;
    }

    public double getTilt() {
	return fTilt;
    }

    public double getLevel() {
	return fLevel;
    }

    public ComplexGroupData getCurrentGroupData() {
	return fCurrentComplexGroupData;
    }

    public void setCurrentGroupData(ComplexGroupData groupData,
	    NMLComplexGroup nmlComplexGroup, LocationInfo li) {
	// Unloading clears the current and recent selections alike.
	if (groupData == null) {
	    setComplexGroupId(null);
	    
	    fCurrentComplexGroupData = null;
	    fCurrentFloor = null;
	    fCurrentZone = null;

	    fCurrentFloors = null;

	    fRecentComplex = null;
	    fRecentFloor = null;
	    fRecentZone = null;
	    
	    fireMapChange(MapChangeEvent.COMPLEX_GROUP_CHANGED);
	} else {
	    setComplexGroupId(groupData.getId());
	    if (fSurface != null) {
		// replace existing complex group layers, keeping the first one's position
		fSurface.setFireEvent(false);
		int i = 0;
		int index = -1;
		List<NMLLayer> removeList = new ArrayList<NMLLayer>();
		for (NMLLayer layer : fSurface.getLayers()) {
		    if (layer instanceof NMLComplexGroup) {
			if (index == -1) {
			    index = i;
			}

			removeList.add(layer);
		    }
		    i++;
		}

		for (NMLLayer layer : removeList) {
		    fSurface.remove(layer);
		}

		// Example: layers [A, G1, B, G2] give index 1, both groups are removed and the new group
		// goes in at 1, leaving [A, new, B]; with no group layer it goes first.
		if (index != -1) {
		    fSurface.add(index, nmlComplexGroup);
		} else {
		    fSurface.add(0, nmlComplexGroup);
		}
		fSurface.setFireEvent(true);
	    }

	    // Set before the zone and floor setters below, because setCurrentZone and setCurrentFloor
	    // record recent values only while group data is loaded.
	    fCurrentComplexGroupData = groupData;
	    Envelope bbox = groupData.getBoundingBox();
	    setBoundingBox(bbox);
	    setBGColor(nmlComplexGroup.getBGColor());

	    // The zone, floors and floor setters each send their own map-change event, when firing is
	    // enabled, before the complex group event at the end.
	    if (li != null) {
		setCurrentZone(li.getZone());
		setCurrentFloors(li.getFloors());
		setCurrentFloor(li.getFloor());
	    } else {
		// Without location info, the default complex, its default zone and that zone's first floor
		// become the recent selection; the default zone must have at least one floor.
		fRecentComplex = groupData.getDefaultComplex();
		fRecentZone = fRecentComplex.getDefaultZone();
		fRecentFloor = fRecentZone.getFloors().get(0);

		setCurrentZone(null);
		setCurrentFloors(null);
		setCurrentFloor(null);
	    }
	    
	    fireMapChange(MapChangeEvent.COMPLEX_GROUP_CHANGED);
	}
    }

    @Override
    public void nmlChanged(NMLObject object) {
	fireNMLChange();
    }

    @Override
    public void accept(NMLVisitor visitor) {
	visitor.visit(this);
	if (fSurface != null) {
	    fSurface.accept(visitor);
	}
    }

    public double getMaxTilt() {
        return fMaxTilt;
    }

    public double getMinTilt() {
        return fMinTilt;
    }
    
    public double getFOV() {
	return fFOV;
    }
    
    public void setFOV(double fOV) {
	fFOV = fOV;
	fireNMLChange();
    }

    public void setMaxTilt(double maxTilt) {
	fMaxTilt = maxTilt;
	fireNMLChange();
    }

    public void setMinTilt(double minTilt) {
        fMinTilt = minTilt;
        fireNMLChange();
    }
    
    public void setMinFadingValue(float minFadingValue) {
	fMinFadingValue = minFadingValue;
	fireNMLChange();
    }
    
    public float getMinFadingValue() {
	return fMinFadingValue;
    }
    
    public void setDrawOutline(boolean drawOutline) {
	fDrawOutline = drawOutline;
	fireNMLChange();
    }
    
    public boolean isDrawOutline() {
	return fDrawOutline;
    }
    
    public void addMapChangeListener(MapChangeListener mapChangeListener) {
	// The list is created on the first registration; removal with no list does nothing.
	if (fMapChangeListeners == null) {
            fMapChangeListeners = new ArrayList<MapChangeListener>();
        }
	fMapChangeListeners.add(mapChangeListener);
    }
    
    public void removeMapChangeListener(MapChangeListener mapChangeListener) {
	if(fMapChangeListeners != null) {
	    fMapChangeListeners.remove(mapChangeListener);
	}
    }
    
    @Override
    public void setFireEvent(boolean fireEvent) {
        super.setFireEvent(fireEvent);
        
        // Re-enabling delivers the bits that piled up while firing was off as a single event.
        if (fireEvent && fMapChangeEventMask != 0) {
            fireMapChange();
        }
    }
    
    private void fireMapChange() {
        MapChangeEvent mce = new MapChangeEvent(this, fMapChangeEventMask);
        // The mask is reset before dispatch, so bits raised by listeners start a new event rather
        // than joining this one.
        fMapChangeEventMask = 0;

        if (fMapChangeListeners != null) {
            for (MapChangeListener l : fMapChangeListeners) {
                // Checked before each call, so a listener that consumes the event stops those
                // registered after it.
                if (mce.isConsumed()) {
                        break;
                }
                l.onMapChanged(mce);
            }
        }        
    }
    
    private void fireMapChange(int eventType) {
	// accumulate events while firing is suspended
	fMapChangeEventMask |= eventType;
	
	if (isFireEvent()) {
	    fireMapChange();
	}
    }

    public void setGroupZOrder(int groupZOrder) {
	// Changes only the z order; the current floor stays as it is.
	fGroupZOrder = groupZOrder;
	
	fireNMLChange();
	fireMapChange(MapChangeEvent.ZORDER_CHANGED);
    }
    
    public Zone getCurrentZone() {
	return fCurrentZone;
    }

    public Zone getRecentZone() {
	return fRecentZone;
    }

    public Floor getRecentFloor() {
	return fRecentFloor;
    }

    public void setCurrentZone(Zone zone) {
	fCurrentZone = zone;

	// Recent zone and complex update only while group data is loaded, and the complex only if the
	// group knows the zone's complex id; ZONE_CHANGED fires even when the zone is unchanged.
	if (zone != null && fCurrentComplexGroupData != null) {
	    fRecentZone = zone;

	    ComplexData cd = fCurrentComplexGroupData.getComplex(zone
		    .getComplexId());
	    if (cd != null) {
		fRecentComplex = cd;
	    }
	}

	fireNMLChange();
	fireMapChange(MapChangeEvent.ZONE_CHANGED);
    }

    public List<Floor> getCurrentFloors() {
	return fCurrentFloors;
    }

    public void setCurrentFloors(List<Floor> currentFloors) {
	fCurrentFloors = currentFloors;
	
	fireNMLChange();
	fireMapChange(MapChangeEvent.FLOOR_CHANGED);
    }

    public Floor getCurrentFloor() {
	return fCurrentFloor;
    }

    public void setCurrentFloor(Floor floor) {
	// A null floor always passes and fires again; a non-null floor equal to the current one does
	// nothing.
	if (floor == null || !floor.equals(fCurrentFloor)) {
	    fCurrentFloor = floor;
	    int zOrderMask = 0;
	    
	    if (floor != null) {
		if (fCurrentComplexGroupData != null) {
		    fRecentFloor = floor;
		}
		
		// ZORDER_CHANGED is added only on a real z change: moving from z 1 to a floor on z 3 gives
		// mask 0x20 | 0x100 = 0x120, while z 3 to z 3 gives 0x20 alone.
		if (fGroupZOrder != floor.getGroupZOrder()) {
		    zOrderMask |= MapChangeEvent.ZORDER_CHANGED;
		}
		
		fGroupZOrder = floor.getGroupZOrder();
	    }

	    fireNMLChange();
	    fireMapChange(zOrderMask | MapChangeEvent.FLOOR_CHANGED);
	}
    }

    public ComplexData getRecentComplex() {
	return fRecentComplex;
    }
    
    public String getComplexGroupId() {
	return fComplexGroupId;
    }

    public void setComplexGroupId(String complexGroupId) {
        // Plain assignment that fires neither an NML change nor a map-change event.
        fComplexGroupId = complexGroupId;
    }
}
