/*
 * Walking state for measure data. It advances the matched position along the recommended route by
 * 60 per reported step, following links from the current one to the last link of the current floor
 * section. Links that the floor data marks as discarded are skipped, and a paused walk leaves the
 * position as it is. The new position, link indexes and link angle are written back into the
 * shared MMResult.
 */
package com.selvomex.gistech.android.cake.navigation.state.measure;

import android.graphics.Point;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.RouteSupport;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorData;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorInfo;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.state.MeasureMapMatching;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.RouteResult;
import com.selvomex.gistech.android.emmet.model.type.NodeType;

/**
 * Map Matching Class for Walking measure data 
 */
public class MeasureWalkMovable implements MeasureMapMatching {
	private static MeasureWalkMovable instance = null; 
	/**
	 * Route network used to read each route link's knots, length and node ids.
	 */
	private Route network = Route.getInstance();

	private static final String TAG = "NAVI[Map-Matching:Measure]";

	/**
	 * singleton
	 * @return - MeasureWalkMovable instance
	 */
	public static MeasureWalkMovable getInstance() {
		if (instance == null) { 
			instance = new MeasureWalkMovable();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private MeasureWalkMovable() {
	}

	/**
	 * Map Matching Algorithm
	 */
	@Override
	public void moveMeasure(MMResult mmResult, MeasureEvent event) {
		// Distance to advance on this call; it stays 0 when no step was reported, and the final
		// log then shows 0.
		int move = 0;
		if(event.walk > 0) {
			/* link count of a floor section that starts and ends on escalator nodes */
			RouteFloorData routeFloorData = mmResult.routeFloorData;
			RouteFloorInfo routeFloorInfo = routeFloorData.getFloorInfo(null, mmResult.clxIdIndex, mmResult.cZOrder, mmResult.linkIndexRouteNum, 0, 0);
			int linkRouteCount = 0;
			if(routeFloorInfo.routeNode.start == NodeType.kInEscalatorNode && routeFloorInfo.routeNode.end == NodeType.kInEscalatorNode) {
				linkRouteCount = routeFloorInfo.guideIndex.end - routeFloorInfo.guideIndex.start; 
			}
		}

		// A paused walk keeps its position, and no movement is computed even when steps were
		// reported.
		if(true == mmResult.pauseWalk) {
			NaviLog.i(TAG, "[MeasureWalkMovable.moveMeasure] 센서이동 : 층="+mmResult.floor+", 좌표=("+mmResult.x+","+mmResult.y+"), 뒤로 점프하지말고 잠깐 멈추자");
		} else {
			// Zero or negative step counts skip movement but still reach the log below.
			if(event.walk > 0) {
				RouteResult.RouteRecommend route = mmResult.route;
				RouteFloorData routeFloorData = mmResult.routeFloorData;
				// The floor section is found from the current route link index, so its
				// guideIndex.end limits how far this call can move.
				RouteFloorInfo routeFloorInfo = routeFloorData.getFloorInfo(null, mmResult.clxIdIndex, mmResult.cZOrder, mmResult.linkIndexRouteNum, 0, 0);
				// Example: walk 3 gives move 180.
				move = 60 * event.walk;

				/* sx/sy hold the link end point, ex/ey the link start point in route direction */
				int sx = 0, sy = 0, ex = 0, ey = 0;
				// Distance still to travel, reduced by each link that is passed completely.
				int moveDistanceTmp = move;
				for(int dl = mmResult.linkIndexRouteNum; dl <= routeFloorInfo.guideIndex.end; dl++) {
					RouteResult.Path path = route.getPath().get(dl);
					Link link = this.network.readLinkCache(path.getB(), path.getL());
					// Discarded links add nothing to the distance and are never chosen as the new
					// position.
					if(true == routeFloorData.isDiscardLink(dl, link.getLength())) {
						continue;
					}
					Point points[] = link.getKnots();
					// The endpoint order depends on which way the path node runs relative to the
					// link's start and end node ids.
					if(RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd())) {
						sx = points[points.length-1].x;
						sy = points[points.length-1].y;
						ex = points[0].x;
						ey = points[0].y;
					} else {
						sx = points[0].x;
						sy = points[0].y;
						ex = points[points.length-1].x;
						ey = points[points.length-1].y;
					}
					int linkLength = 0;
					// On the current link, only the part left between the matched point and the
					// link end counts; later links count at full length.
					if(dl == mmResult.linkIndexRouteNum) {
						linkLength = RouteSupport.distance(mmResult.x, mmResult.y, sx, sy, mmResult.clx.getMeterX(), mmResult.clx.getMeterY());
					} else {
						linkLength = link.getLength();
					}
					// The target falls inside this link. The code steps back from the end point by
					// the leftover (linkLength - moveDistanceTmp), taken as a fraction of the full
					// link length along the end-to-start vector. Example: a leftover of 20 on a
					// link of length 200 places the point one tenth of the way from the end toward
					// the start.
					if(linkLength > moveDistanceTmp) {
						double mx = sx - ex;
						double my = sy - ey;
						mx = (linkLength - moveDistanceTmp) * mx / link.getLength();
						my = (linkLength - moveDistanceTmp) * my / link.getLength();
						mmResult.setPosition(sx - (int)mx, sy - (int)my, -1, -1, false);
						// The link index and angle change only when the walk has crossed onto a
						// later link.
						if(mmResult.linkIndexRouteNum != dl) {
							mmResult.linkIndexRouteNum = dl;
							mmResult.linkIndex = path.getL();
							mmResult.linkAngle = RouteSupport.getAngle(ex, ey, sx, sy); 
						}
						break;
					}
					// Example: move 180 with 100 left on the current link carries 80 into the next
					// link.
					moveDistanceTmp -= linkLength;
					// The section ran out before the distance was used up, so the position stops
					// at the end point of the section's last link. If that last link is discarded,
					// this step is skipped and the position stays where it was.
					if(dl==routeFloorInfo.guideIndex.end) {
						mmResult.setPosition(sx, sy, -1, -1, false);
						if(mmResult.linkIndexRouteNum != dl) {
							mmResult.linkIndexRouteNum = dl;
							mmResult.linkIndex = path.getL();
							mmResult.linkAngle = RouteSupport.getAngle(ex, ey, sx, sy); 
						}
					}
				}

			}
			NaviLog.i(TAG, "[MeasureWalkMovable.moveMeasure]센서이동 : 층="+mmResult.floor+", 좌표=("+mmResult.x+","+mmResult.y+"), 각도(degree)="+mmResult.linkAngle+", 이동거리(cm)="+move);
		}
	}
}
