/*
 * Floor-change state for positioning events. It finds the route's floor section for the event's
 * building, floor and point. Then, depending on the previous status, it snaps the position to the
 * first link of that section, uses the event's own snapped result, or takes the raw point. Nothing
 * changes and nothing is logged when no section matches. When snapping, the building index, route
 * link index, link index and angle are updated together.
 */
package com.selvomex.gistech.android.cake.navigation.state.nips;

import android.graphics.Point;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.RouteSupport;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorData;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorInfo;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.model.type.NipsRouteType;
import com.selvomex.gistech.android.cake.navigation.state.MMDistance;
import com.selvomex.gistech.android.cake.navigation.state.NipsMapMatching;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.RouteResult;

/**
 * Map Matching Class for floor change
 */
public class NipsFloorMovable implements NipsMapMatching {
	private static NipsFloorMovable instance = null; 
	private Route network = Route.getInstance();
	private static final String TAG = "NAVI[Map-Matching:Nips]"; 
	
	/**
	 * singleton
	 * @return - instance
	 */
	public static NipsFloorMovable getInstance() {
		if (instance == null) { 
			instance = new NipsFloorMovable();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private NipsFloorMovable() {
	}

	/**
	 * Map Matching Algorithm
	 */
	@Override
	public void moveNips(MMResult mmResult, NipsEvent event) {
		RouteResult.RouteRecommend route = mmResult.route;
		RouteFloorData routeFloorData = mmResult.routeFloorData;
		// The event's building id is converted to the index form that is stored in clxIdIndex.
		int clxIndex = this.network.getClxIndex(event.clxId);
		// Passes -1 in the route-link slot, where the measure states pass the current link index;
		// the event point is supplied instead.
		RouteFloorInfo routeFloorInfo = routeFloorData.getFloorInfo(route, clxIndex, event.cZOrder, -1, event.mapPoint_x, event.mapPoint_y);
		if(routeFloorInfo != null) {
			// Coming back from off-route: the section start is used only when the event point is
			// close enough to it.
			if(NipsRouteType.NIPS_ROUTE_OUT == mmResult.prevStatus) {
				RouteResult.Path path = mmResult.route.getPath().get(routeFloorInfo.guideIndex.start);
				Link link = this.network.readLinkCache(path.getB(), path.getL());
				boolean linkDirection = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
				int lSx = 0; 
				int lSy = 0; 
				// The section's start knot in route direction is the first knot when the direction
				// is true, and the last knot otherwise.
				if(true == linkDirection) {
					lSx = link.getKnots()[0].x; 
					lSy = link.getKnots()[0].y; 
				} else {
					lSx = link.getKnots()[link.getKnots().length-1].x; 
					lSy = link.getKnots()[link.getKnots().length-1].y; 
				}
				int distMovePoint = RouteSupport.distance(event.mapPoint_x, event.mapPoint_y, lSx, lSy, mmResult.clx.getMeterX(), mmResult.clx.getMeterY());
				// A width of 1 always falls back to the minimum, so the limit is 500, or 750 on
				// the ground.
				if(distMovePoint <= MMDistance.getAllowWidth(mmResult.isGround(), 1)) {
					Point knots[] = link.getKnots();
					// The building index is taken from the path so that later lookups use the
					// section's building.
					mmResult.clxIdIndex = path.getB();
					mmResult.setPosition(true == linkDirection ? knots[0].x : knots[knots.length-1].x , true == linkDirection ? knots[0].y : knots[knots.length-1].y, event.cZOrder, event.gZOrder, true);
					mmResult.linkIndexRouteNum = routeFloorInfo.guideIndex.start;
					mmResult.linkIndex = path.getL();
					mmResult.linkAngle = RouteSupport.getLinkAngle(route.getPath().get(mmResult.linkIndexRouteNum)); 
				} else {
					// When the point is too far from the section start and the event has no
					// snapped result, the method returns with the result unchanged and nothing
					// logged.
					if(event.result == null) {
						return;
					}
					// The event's own result supplies both the point and the route link index, and
					// clxIdIndex stays as it was.
					mmResult.setPosition(event.result.resultX, event.result.resultY, event.cZOrder, event.gZOrder, true);
					mmResult.linkIndexRouteNum = event.result.linkIndexRouteNum;
					mmResult.linkIndex = event.result.linkIndex;
					// The angle comes from the route path at the adopted index, so that index must
					// be valid for route.getPath().
					mmResult.linkAngle = RouteSupport.getLinkAngle(route.getPath().get(mmResult.linkIndexRouteNum)); 
				}
			} else if((NipsRouteType.NIPS_ROUTE_ING_MOVEMENT != mmResult.prevStatus) && (NipsRouteType.NIPS_ROUTE_IN != mmResult.prevStatus)) {
				if(NipsRouteType.NIPS_ROUTE_DIFFERENT_FLOOR == mmResult.prevStatus) {
					// Snaps only when the section is marked to go; otherwise the position stays,
					// but the log still runs.
					if(true == routeFloorInfo.toGo) {
						RouteResult.Path path = route.getPath().get(routeFloorInfo.guideIndex.start);
						Link link = this.network.readLinkCache(path.getB(), path.getL());
						Point knots[] = link.getKnots();
						boolean linkDirection = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
						mmResult.clxIdIndex = path.getB();
						// Same snap to the section start as in the branch below; the three copies
						// of this snap have to change together.
						mmResult.setPosition(true == linkDirection ? knots[0].x : knots[knots.length-1].x , true == linkDirection ? knots[0].y : knots[knots.length-1].y, event.cZOrder, event.gZOrder, true);
						mmResult.linkIndexRouteNum = routeFloorInfo.guideIndex.start;
						mmResult.linkIndex = path.getL();
						mmResult.linkAngle = RouteSupport.getLinkAngle(route.getPath().get(mmResult.linkIndexRouteNum)); 
					}
				} else {
					// Any other previous status takes the raw event point with angle 0.
					mmResult.setPosition(event.mapPoint_x, event.mapPoint_y, event.cZOrder, event.gZOrder, true);
					mmResult.linkAngle = 0;
				}
			} else {
				// In or in-movement: always snaps to the section start, with no distance check.
				RouteResult.Path path = route.getPath().get(routeFloorInfo.guideIndex.start);
				Link link = this.network.readLinkCache(path.getB(), path.getL());
				Point knots[] = link.getKnots();
				boolean linkDirection = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
				mmResult.clxIdIndex = path.getB();
				mmResult.setPosition(true == linkDirection ? knots[0].x : knots[knots.length-1].x , true == linkDirection ? knots[0].y : knots[knots.length-1].y, event.cZOrder, event.gZOrder, true);
				mmResult.linkIndexRouteNum = routeFloorInfo.guideIndex.start;
				mmResult.linkIndex = path.getL();
				mmResult.linkAngle = RouteSupport.getLinkAngle(route.getPath().get(mmResult.linkIndexRouteNum)); 
			}
			// Logs the stored floor next to the event's floor.
			NaviLog.i(TAG, "[NipsFloorMovable.moveNips]층 이동 : 층="+mmResult.floor+">>"+event.cZOrder+", 좌표=("+mmResult.x+","+mmResult.y+"), 각도(degree)="+mmResult.linkAngle);
		}
	}
}
