/*
 * Chooses one NipsEvent per call from a list of candidates, using the list from the previous call
 * to favour positions that repeat. Tracking and stop selection share the previous list
 * (beforeEvent), the previous result (beforeNips) and the running best (bestNips). A stop call
 * always leaves tracking mode, and the next tracking call then discards the previous list. Among
 * candidates whose coordinates match any previous candidate, a lower accuracy value wins and a
 * higher score breaks ties.
 */
package com.selvomex.gistech.android.cake.position.nips.policy;

import android.util.Log;

import com.selvomex.gistech.android.cake.position.event.NipsEvent;

import java.util.List;

public class Policy1 {
	
	private static final String TAG = "Policy1";
	/**
	 * Cleared by every stop call, so the next tracking call starts over from the first candidate.
	 */
	private boolean isTrackingMode = false;
    
    List<NipsEvent> beforeEvent = null;
    NipsEvent beforeNips = null;
    NipsEvent bestNips = null;
    
    public Policy1() {
        System.out.println("Policy1 is created");
        
        // Starting placeholder whose accuracy any real candidate can beat; Double.MIN_VALUE is the
        // smallest positive double, not a negative one.
        bestNips = new NipsEvent();
        bestNips.score = Double.MIN_VALUE;
        bestNips.accuracy = Integer.MAX_VALUE;
    }
    
    public NipsEvent getTrackingNipsPoint(List<NipsEvent> nipsEventList) {
        Log.i(TAG, "START Position - Tracking");
        if(nipsEventList == null || nipsEventList.size() == 0) {return null;}
		if (!isTrackingMode) {
			beforeEvent = null;
			isTrackingMode = true;
		}
        // First call, or first tracking call after a stop call: there is nothing to match against,
        // so the first candidate is returned and the list is kept.
        if(beforeEvent == null) {
            Log.i(TAG, "Tracking Policy 1 : select first nips");
            
            beforeEvent = nipsEventList;
            beforeNips = nipsEventList.get(0);
            bestNips = nipsEventList.get(0);
            return nipsEventList.get(0);
        } else {
            //init
            bestNips = new NipsEvent();
            // The placeholder is rebuilt on each call, so when no candidate matches a previous
            // point the result is this event at 0,0 with accuracy Integer.MAX_VALUE, not null.
            // Example: previous points (1,1) and (2,2) with candidates (1,1) at accuracy 5 and
            // (3,3) at accuracy 1 give (1,1), because (3,3) has no match.
            bestNips.point_x = 0;
            bestNips.point_y = 0;
            bestNips.score = Double.MIN_VALUE;
            bestNips.accuracy = Integer.MAX_VALUE;
            
            Log.i(TAG, "Tracking Policy 2 : Scoring");
            // The loop variable hides the beforeNips field; a candidate that matches several
            // previous points is simply checked again.
            for(NipsEvent beforeNips : beforeEvent) {
                    //if same point
                for (NipsEvent tempNewNips : nipsEventList) {    
                    if (isSamePoint(tempNewNips, beforeNips)) {
                        if (bestNips.accuracy == Integer.MAX_VALUE || bestNips.accuracy > tempNewNips.accuracy) {
                            bestNips = tempNewNips;
                            continue;
                        } else if (bestNips.accuracy == tempNewNips.accuracy && bestNips.score < tempNewNips.score) {
                            bestNips = tempNewNips;
                        }
                    }
                }
            }
            beforeEvent = nipsEventList;
            beforeNips = bestNips;
            
            return bestNips;
        }
    }
    
	public NipsEvent getStopNipsPoint(List<NipsEvent> nipsEventList) {
		isTrackingMode = false;
		if (nipsEventList == null || nipsEventList.size() == 0) {
			return null;
		} else if (beforeEvent == null) {
			Log.i(TAG, "START Position - STOP");
			Log.i(TAG, "Policy 1 : select first nips");
			beforeEvent = nipsEventList;
			beforeNips = nipsEventList.get(0);
			Log.i(TAG, beforeNips.point_x + ", " + beforeNips.point_y + " : first nips");
			return nipsEventList.get(0);

		} else {
			Log.i(TAG, "START Position - STOP");
			Log.i(TAG, "Policy 2 : select best nips(duplicated nips & accuracy)");
			int loop = 0;
			// bestNips is not reset here, so matching candidates are compared with the best kept
			// from earlier calls.
			for (NipsEvent beforeNips : beforeEvent) {
				for (NipsEvent tempNewNips : nipsEventList) {
					// if same point
					if (isSamePoint(tempNewNips, beforeNips)) {
						if (bestNips.accuracy > tempNewNips.accuracy) {
							loop++;
							Log.i(TAG, "bestNips : " + bestNips.point_x + ", " + bestNips.point_y + "(" + bestNips.accuracy + ", " + bestNips.score + ")");
							Log.i(TAG, "A>> new Nips : " + tempNewNips.point_x + ", " + tempNewNips.point_y + "(" + tempNewNips.accuracy + ", " + bestNips.score + ")");
							bestNips = tempNewNips;
							continue;
						} else if (bestNips.accuracy == tempNewNips.accuracy) {
							if (bestNips.score < tempNewNips.score) {
								Log.i(TAG, "bestNips : " + bestNips.point_x + ", " + bestNips.point_y + "(" + bestNips.accuracy + ", " + bestNips.score + ")");
								Log.i(TAG, "S>> new Nips : " + tempNewNips.point_x + ", " + tempNewNips.point_y + "(" + tempNewNips.accuracy + ", " + bestNips.score + ")");
								bestNips = tempNewNips;
							}
						} else {
							// Less accurate matches are only logged.
							Log.i(TAG, "B>> bestNips : " + bestNips.point_x + ", " + bestNips.point_y + "(" + bestNips.accuracy + ", " + bestNips.score + ")");
							Log.i(TAG, "new Nips : " + tempNewNips.point_x + ", " + tempNewNips.point_y + "(" + tempNewNips.accuracy + ", " + tempNewNips.score + ")");
						}
					}
				}
			}

			// After the loop, beforeNips refers to the field again, the previous result. It is
			// kept when more accurate, or when equally accurate with a higher score. Example: a
			// previous result with accuracy 3 and score 0.8 beats a best with accuracy 3 and score
			// 0.5.
			Log.i(TAG, "Policy 3 : before NIPS VS best NIPS");
			if (beforeNips.accuracy < bestNips.accuracy) {
				bestNips = beforeNips;
				Log.i(TAG, ">> before Nips : " + beforeNips.point_x + ", " + beforeNips.point_y + "(" + beforeNips.accuracy + ")");
				Log.i(TAG, "best Nips   : " + bestNips.point_x + ", " + bestNips.point_y + "(" + bestNips.accuracy + ")");

			} else if (beforeNips.accuracy == bestNips.accuracy && beforeNips.score > bestNips.score) {
				bestNips = beforeNips;
				Log.i(TAG, ">> before Nips : " + beforeNips.point_x + ", " + beforeNips.point_y + "(" + beforeNips.accuracy + ")");
				Log.i(TAG, "best Nips   : " + bestNips.point_x + ", " + bestNips.point_y + "(" + bestNips.accuracy + ")");
			} else {
				Log.i(TAG, "before Nips : " + beforeNips.point_x + ", " + beforeNips.point_y + "(" + beforeNips.accuracy + ")");
				Log.i(TAG, ">> best Nips   : " + bestNips.point_x + ", " + bestNips.point_y + "(" + bestNips.accuracy + ")");
			}

			beforeEvent = nipsEventList;
			beforeNips = bestNips;

			Log.i(TAG, "END Position");
			return bestNips;
		}
	}  
    
    /**
     * Exact equality of both coordinates; no tolerance is applied.
     */
    private boolean isSamePoint(NipsEvent newNips, NipsEvent beforeNips) {
        return newNips.point_x == beforeNips.point_x && newNips.point_y == beforeNips.point_y;
    }
}
