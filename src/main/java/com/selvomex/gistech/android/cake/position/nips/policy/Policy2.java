/*
 * Picks one NipsEvent from each list of candidate points and keeps state between calls.
 * getTrackingNipsPoint always passes the first candidate through and only logs how far it moved.
 * getStopNipsPoint filters the list: it holds the last answer when candidates disagree on floor,
 * restarts on a floor change, and otherwise prefers a new candidate whose coordinates also
 * appeared in the previous list. beforeEvent, beforeNips and bestNips are shared by both methods,
 * so whichever one first gets a non-empty list seeds them.
 */
package com.selvomex.gistech.android.cake.position.nips.policy;

import android.util.Log;

import com.selvomex.gistech.android.cake.position.event.NipsEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Policy2 {
	private static final String TAG = "Policy2";
	private static final boolean DEBUG = true;

	private boolean isTrackingMode = false;

	List<Double> disList = new ArrayList<Double>();
	List<NipsEvent> beforeEvent = null;
	NipsEvent beforeNips = null;
	NipsEvent bestNips = null;
	/**
	 * Count and summed length of tracking-mode moves, used only to log the average step length.
	 */
	int nipsHitCnt = 0;
	double nipsMovDis = 0;

	private static final double DEFAULT_GOOD_QUELITY = 60;
	private static final double DEFAULT_BAD_QUELITY = 60;
	
	private double goodQuality = Double.MAX_VALUE;
	private double badQuality = Double.MAX_VALUE;

	/**
	 * bestNips starts as a placeholder with the lowest positive score; the first non-empty list
	 * given to either method replaces it.
	 */
	public Policy2() {
		bestNips = new NipsEvent();
		bestNips.score = Double.MIN_VALUE;
		bestNips.policyAccuracy = Integer.MAX_VALUE;
	}

	public NipsEvent getTrackingNipsPoint(List<NipsEvent> newEvent) {
		if (isTrackingMode == false) {
			isTrackingMode = true;
		}

		NipsEvent result = null;

		// A null or empty list returns null and leaves all state untouched.
		if (newEvent == null || (newEvent != null && newEvent.size() == 0))
			return result;

		// (0)first case : first sensor event
		if (beforeEvent == null) {
			beforeEvent = newEvent;
			beforeNips = newEvent.get(0);
			bestNips = newEvent.get(0);
			result = bestNips;
			return result;
		}


		// (3)
		bestNips = newEvent.get(0);
		// A move counts only when the coordinates differ exactly. For example, (3,4) followed by
		// (3,4) adds nothing, while (0,0) followed by (3,4) adds one hit and a distance of 5.
		if (beforeNips.point_x != bestNips.point_x || beforeNips.point_y != bestNips.point_y) {
			nipsHitCnt++;
			nipsMovDis += getDistance(beforeNips, bestNips);
			if (DEBUG) {
				Log.i(TAG, "nips count : " + nipsHitCnt + ", nips distance : " + nipsMovDis
						+ ", avr distance : " + (nipsMovDis / nipsHitCnt));
			}
		}
		beforeNips = bestNips;

		if (DEBUG) {
			Log.i(TAG, "TRACKING ORIGINAL NIPS");
		}

		result = bestNips;

		return result;
	}



	public NipsEvent getStopNipsPoint(List<NipsEvent> newEvent) {
		if (isTrackingMode == true) {
			isTrackingMode = false;
		}

		NipsEvent result = null;

		if (newEvent == null || (newEvent != null && newEvent.size() == 0))
			return result;

		// (0)first case : first sensor event
		if (beforeEvent == null) {
			beforeEvent = newEvent;
			beforeNips = newEvent.get(0);
			bestNips = newEvent.get(0);
			result = bestNips;
			return result;
		}

		
		// (1)bad-case : 결과들의 층이 서로 다르면 이전 결과를 유지한다.
		if (isQualityBad(newEvent)) {
			printDistance(newEvent, "STOP BAD_CASE> ");
			return bestNips;
		}

		
		// (2)층 변경
		if (bestNips.cZOrder != newEvent.get(0).cZOrder) {
			floorChanged(newEvent);
			return bestNips;
		}

		
		// (3)trust case : 두개의 리스트에서 같은 좌표의 nips를 추출한다. (최신 이벤트를 우선한다.)
		NipsEvent curNips = null;
		// Among new candidates whose point equals some old one, the one with the highest
		// policyAccuracy is kept, and a tie goes to the higher score. On a full tie the earlier
		// candidate stays.
		for (NipsEvent old : beforeEvent) { 
			for (NipsEvent newNips : newEvent) {
				if (isSamePoint(newNips, old)) {
					if (curNips == null) {
						curNips = newNips;
					} else {
						if (curNips.policyAccuracy < newNips.policyAccuracy) {
							curNips = newNips;
						} else if (curNips.policyAccuracy == newNips.policyAccuracy) {
							if (curNips.score < newNips.score)
								curNips = newNips;
						}
					}
				}
			}
		}

		// With no coordinate overlap between the two lists, the first new candidate is used.
		if (curNips == null) {
			curNips = newEvent.get(0);
		}

		
		// (4)계산값이 포함되었으므로 최종결과와 이전결과중 선택한다.
		bestNips = curNips;
		// Both accuracies are overwritten with 10 on the shared event objects, so the test below
		// always comes down to score. The previous point is kept only when its score is strictly
		// higher.
		beforeNips.policyAccuracy = 10;
		bestNips.policyAccuracy = 10;

		if (beforeNips.policyAccuracy > bestNips.policyAccuracy) {
			bestNips = beforeNips;
		} else {
			if (beforeNips.policyAccuracy == bestNips.policyAccuracy) {
				if (beforeNips.score > bestNips.score) {
					bestNips = beforeNips;
				}
			}
		}

		// Advances the history so the next call matches against this list and this answer.
		beforeEvent = newEvent;
		beforeNips = bestNips;

		result = bestNips;

		return result;
	}

	private void floorChanged(List<NipsEvent> newEvent) {
		// 1. 리스트를 초기화 작업을 한다. 
		// 2. nips값을 초기화 한다. 
		beforeEvent = newEvent;
		bestNips = newEvent.get(0);
		beforeNips = bestNips;

		if (DEBUG) {
			printDistance(newEvent, "FLOOR_CHANGE> ");
		}
	}

	/**
	 * Splits the distances into two groups by one-dimensional two-means, seeded with the first two
	 * values, and repeats until both centroids stop changing. It then stores the smaller centroid
	 * in goodQuality and the larger in badQuality. A list of three or fewer values leaves both
	 * thresholds as they were, and the return value is 0 either way.
	 */
	private double getKMenasThreshold(List<Double> disList) {
		if (disList != null && disList.size() > 3) {
			List<Double> k1Group = new ArrayList<>();
			List<Double> k2Group = new ArrayList<>();

			// (1)init centroid value 
			double k1 = disList.get(0);
			double k2 = disList.get(1);

			k1Group.add(k1);
			k2Group.add(k2);

			// (2)repeat.1 : find groups 
			boolean flag = true;
			int groupIndex = 2;
			while (flag) {
				for (int i = groupIndex; i < disList.size(); i++) {
					double k1Dis = getDistance(disList.get(i), k1);
					double k2Dis = getDistance(disList.get(i), k2);

					if (k1Dis < k2Dis) {
						k1Group.add(disList.get(i));
					} else {
						k2Group.add(disList.get(i));
					}
				}

				// (3)repeat.2 : find centroid  
				double newK1 = getCentroid(k1Group);
				double newK2 = getCentroid(k2Group);
				if (k1 == newK1 && k2 == newK2) {
					flag = false;
				} else {
					k1 = newK1;
					k2 = newK2;
					k1Group.clear();
					k2Group.clear();
					groupIndex = 0;
				}
			}
			
			// find end.. set threshold
			List<Double> tmpList = new ArrayList<Double>(); 
			tmpList.add(k1);
			tmpList.add(k2);
			Collections.sort(tmpList);
			goodQuality = tmpList.get(0);
			badQuality = tmpList.get(1);
		}
		

		return 0;
	}

	
	
	private double getCentroid(List<Double> k1Group) {
		double sum = 0;
		for (double k : k1Group) {
			sum += k;
		}
		
		return Math.round( (sum / k1Group.size()) * 100) / 100;
	}

	private double getDistance(Double newDistance, double centroid) {
		return Math.abs(newDistance - centroid);
	}
	
	
	// *instance methods *//
	private boolean isQualityBad(List<NipsEvent> newEvent) {
		boolean result = false; 
		
		int floorTmp = newEvent.get(0).cZOrder;
		for (NipsEvent event : newEvent) {
			if (floorTmp != event.cZOrder) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the candidate nearest to bestNips, or null for an empty list; on equal distances the
	 * earlier candidate wins.
	 */
	private NipsEvent getClosePoint(List<NipsEvent> newEvent, NipsEvent bestNips) {
		double minDis = Double.MAX_VALUE;
		NipsEvent minNips = null;

		for (NipsEvent curNips : newEvent) {
			double curDis = getDistance(bestNips, curNips);

			if (curDis < minDis) {
				minDis = curDis;
				minNips = curNips;

			}
		}
		return minNips;
	}

	/**
	 * Returns the candidate that was nearest just before the last new minimum. For distances 5, 3,
	 * 4 it returns the one at 5, and it returns null when the first candidate is the nearest.
	 */
	private NipsEvent getSecondPoint(List<NipsEvent> newEvent, NipsEvent bestNips) {
		double minDis = Double.MAX_VALUE;
		NipsEvent minNips = null;
		NipsEvent secondNips = null;

		for (NipsEvent curNips : newEvent) {
			double curDis = getDistance(bestNips, curNips);

			if (curDis < minDis) {
				secondNips = minNips;
				minDis = curDis;
				minNips = curNips;
			}
		}
		return secondNips;
	}
	
	/**
	 * Logs each candidate's key_index with its distance to bestNips, then the sum of those
	 * distances.
	 */
	private void printDistance(List<NipsEvent> newEvent, String logHead) {
		double distanceSum = 0;
		for (NipsEvent nips : newEvent) {
			distanceSum += getDistance(bestNips, nips);
		}
		
		// print each nips with its distance, then the distance sum
		StringBuilder sb = new StringBuilder();
		sb.append(logHead);
		for (NipsEvent nips : newEvent) {
			sb.append(nips.key_index + ",").append(getDistance(bestNips, nips) + "/");
		}
		sb.append("" + distanceSum);
		Log.i("Policy2Nips", sb.toString());

	}

	/**
	 * Euclidean distance between the two events' x/y coordinates.
	 */
	private double getDistance(NipsEvent bestNips, NipsEvent secondNips) {
		double dis = Math.sqrt(Math.pow(Math.abs(bestNips.point_x - secondNips.point_x), 2) + Math.pow(Math.abs(bestNips.point_y - secondNips.point_y), 2));
		return Math.round(dis * 1000) / 1000;
	}

	private boolean isSamePoint(NipsEvent newNips, NipsEvent oldNips) {
		if (newNips.point_x == oldNips.point_x && newNips.point_y == oldNips.point_y) {
			return true;
		}
		return false;
	}
}
