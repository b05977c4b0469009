/*
 * Off-route state for positioning events. The matched position jumps straight to the raw event
 * point and floors without snapping to any route link. The to-go state in the floor data is reset
 * first.
 */
package com.selvomex.gistech.android.cake.navigation.state.nips;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorData;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.state.NipsMapMatching;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;

/**
 * Map Matching Class for nips data - route breakaway
 */
public class NipsBreakAwayMovable implements NipsMapMatching {
	private static NipsBreakAwayMovable instance = null; 
	private static final String TAG = "NAVI[Map-Matching:Nips]";

	/**
	 * singleton
	 * @return - instance
	 */
	public static NipsBreakAwayMovable getInstance() {
		if (instance == null) { 
			instance = new NipsBreakAwayMovable();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private NipsBreakAwayMovable() {
	}

	/**
	 * Map Matching Algorithm
	 */
	@Override
	public void moveNips(MMResult mmResult, NipsEvent event) {
		RouteFloorData routeFloorData = mmResult.routeFloorData;
		// Resets the to-go state held in the shared floor data before the position is replaced.
		routeFloorData.resetToGo();
		// Raw event coordinates are used as they are, and the route link index fields are left
		// unchanged.
		mmResult.setPosition(event.mapPoint_x, event.mapPoint_y, event.cZOrder, event.gZOrder, true);
		// The angle is set to 0 because no link is matched to give a heading.
		mmResult.linkAngle = 0;

		NaviLog.i(TAG, "[NipsBreakAwayMovable.moveNips]경로이탈 : 층="+mmResult.floor+", 좌표=("+mmResult.x+","+mmResult.y+"), 각도(degree)="+mmResult.linkAngle);
	}
}
