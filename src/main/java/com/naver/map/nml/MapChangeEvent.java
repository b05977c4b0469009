/*
 * One map change notification carrying a bitmask of what changed, plus a consumed flag that NMLMap
 * checks to stop passing the event on to later listeners.
 */
package com.naver.map.nml;

public class MapChangeEvent {
    public static final int LEVEL_CHANGED = 0x02;
    public static final int CENTER_CHANGED = 0x04;
    public static final int HEADING_CHANGED = 0x08;
    public static final int TILT_CHANGED = 0x10;
    public static final int FLOOR_CHANGED = 0x20;
    public static final int COMPLEX_GROUP_CHANGED = 0x40;
    public static final int ZONE_CHANGED = 0x80;
    public static final int ZORDER_CHANGED = 0x100;
    
    public static final int USER_ACTION = 0x200;
    
    private boolean fConsumed = false;
    
    private final NMLMap fMap;
    private final int fEventMask;

    public MapChangeEvent(NMLMap map, int eventMask) {
	fMap = map;
	fEventMask = eventMask;
    }
    
    /**
     * True only if every bit of mask is set: with mask 0x204 (centre, user action), hasEvent(0x04)
     * is true but hasEvent(0x24) is false.
     */
    public boolean hasEvent(int mask) {
	return (fEventMask & mask) == mask;
    }
    
    public void consume() {
	fConsumed = true;
    }
    
    public boolean isConsumed() {
	return fConsumed;
    }
    
    public NMLMap getMap() {
	return fMap;
    }
    
    public boolean isUserAction() {
	return (fEventMask & USER_ACTION) == USER_ACTION;
    }
}
