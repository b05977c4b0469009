/*
 * Navigation policy that returns the first extracted event, or null for a null or empty list, and
 * keeps a walk counter and a last-walk timestamp for callers.
 */
package com.selvomex.gistech.android.cake.position.nips.policy;

import com.selvomex.gistech.android.cake.position.event.NipsEvent;

import java.util.List;

public class NaviNipsPolicy implements NipsPolicy {
    
    private int countWalk = 0;
    private long timeStampLastWalk = 0;
    
    public NaviNipsPolicy() {
        
    }
    
    @Override
    public int getCountWalk() {return countWalk;}
    /**
     * Adds the argument to the running total rather than replacing it.
     */
    @Override
    public void addCountWalk(int countWalk_) {countWalk += countWalk_;}
    
    @Override
    public long getTimeStampLastWalk() {return timeStampLastWalk;}
    @Override
    public void setTimeStampLastWalk(long timeStampLastWalk_) {timeStampLastWalk = timeStampLastWalk_;}
    
    @Override
    public NipsEvent apply(List<NipsEvent> extractedNipsEvents) {
    	NipsEvent finalNips = null;
    	if(extractedNipsEvents != null && 1 <= extractedNipsEvents.size())
    		finalNips = extractedNipsEvents.get(0);
        return finalNips;
    }
}
