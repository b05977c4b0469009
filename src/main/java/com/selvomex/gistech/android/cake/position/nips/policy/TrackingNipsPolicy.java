package com.selvomex.gistech.android.cake.position.nips.policy;

import android.util.Log;

import com.selvomex.gistech.android.cake.position.event.NipsEvent;

import java.util.List;

/**
 * Tracking mode nips estimation
 * @see NipsPolicy
 * 
 */
public class TrackingNipsPolicy implements NipsPolicy {

	private static final String TAG = "TrackingNipsPolicy";

	/**
	 * Long.MIN_VALUE marks that no walk baseline has been taken yet.
	 */
	private static final long LONG_INIT_VALUE = Long.MIN_VALUE;
	private static final int INT_INIT_VALUE = -1;
	
	/** walk count when have stopped */
	private static final int COUNT_WALK_STOP = 1;

	private int countWalk = 0;
	private long timeStampLastWalk = 0;
	
	/** to decide tracking mode */
	private long beforeTimeStampLastWalk = LONG_INIT_VALUE;
	private int beforeCountWalk = INT_INIT_VALUE;
	
	Policy2 testPolicy = null; 

	public TrackingNipsPolicy() {
		testPolicy = new Policy2();
	}

	@Override
	public int getCountWalk() {
		return countWalk;
	}

	@Override
	public void addCountWalk(int cnt) {
		countWalk = countWalk + cnt;
	}

	@Override
	public long getTimeStampLastWalk() {
		return timeStampLastWalk;
	}

	@Override
	public void setTimeStampLastWalk(long timestamp) {
		timeStampLastWalk = timestamp;
	}

	@Override
	public NipsEvent apply(List<NipsEvent> event) {
		NipsEvent result = null;
		
		boolean USE_NEW_POLICY = true;
		if (USE_NEW_POLICY) {
			// Tracking returns the first event as is. Policy2's tracking path is not used here, so
			// only stop mode feeds Policy2's history.
			if (isTracking()) {
				if (event.size() <= 0) {
					Log.e(TAG, "Polciy(Tracking),0,0,nips event result size is 0");
				} else {
					result = event.get(0);
				}
			} else {
				// Policy2 keeps history across calls and returns null for null or empty input.
				result = testPolicy.getStopNipsPoint(event);
				if (result != null) {
					Log.i(TAG, "Policy(Stop)," + result.point_x + "," + result.point_y);
				}
			}
		} else {
			Log.i(TAG, ">> Original Nips Mode(no policy)");
			
			if (event != null && COUNT_WALK_STOP <= event.size()) {

				Log.i(TAG, "Policy(None)," + event.get(0).point_x + ","  + event.get(0).point_y 
						+ "," + event.get(0).accuracy);
				
				result = event.get(0);
			} else {
				Log.i(TAG, "Policy(None),0,0,Nips size is null or 0");
			}
		}
		
		 return result;
	}

	/**
	 * Compare between before time stamp for tracking or stop mode <br/>
	 * please see the comment below for detail
	 * 
	 * @return true if walking has been counted since the last check
	 */
	private boolean isTracking() {
		// The first call only records a baseline and reports stopped, so the first apply goes to
		// stop mode. Each later call moves the baseline forward, so it measures steps counted
		// since the previous call: one or more means walking.
		boolean result = false;
		/**
		 * if there is no data before time stamp, set init data
		 */
		if (LONG_INIT_VALUE == beforeTimeStampLastWalk) {
			beforeTimeStampLastWalk = getTimeStampLastWalk();
			beforeCountWalk = getCountWalk();
		} else {
			int countWalkSub = countWalk - beforeCountWalk;
			long timeDiff = timeStampLastWalk - beforeTimeStampLastWalk;
			beforeCountWalk = getCountWalk();
			beforeTimeStampLastWalk = getTimeStampLastWalk();

			/**
			 * if the countWalk is same as before, the walking is stopped
			 */
			if (COUNT_WALK_STOP <= countWalkSub)
				result = true;
		}

		return result;
	}
}
