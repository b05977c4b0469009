/*
 * Contract for choosing one NipsEvent from the extracted candidates while holding a walk count and
 * a last-walk time.
 */
package com.selvomex.gistech.android.cake.position.nips.policy;

import com.selvomex.gistech.android.cake.position.event.NipsEvent;

import java.util.List;

public interface NipsPolicy {
    
    public static enum EnumNipsPolicy {
        NAVIGATION, TRACKING;
        
        /**
         * Maps 1 to TRACKING and any other value to NAVIGATION.
         */
        public static EnumNipsPolicy valueOf(int e) {
            switch (e) {
                case 1:
                    return TRACKING;
            }
            return NAVIGATION;
        }
    }
    
    public int getCountWalk();
    public void addCountWalk(int countWalk);
    
    public long getTimeStampLastWalk();
    public void setTimeStampLastWalk(long timeStampLastWalk);
    
    public NipsEvent apply(List<NipsEvent> extractedNipsEvents);
}
