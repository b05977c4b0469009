/*
 * Builds indoor route guidance for one group. It fills a RequestRoute, passes it to the navigation
 * engine held by the location manager, and turns the engine's guide result into an RGGroup of
 * floors, path lines and numbered guide points. Callers construct, then call findRoute, then call
 * getResult for each route type. Built groups are cached per type until the next findRoute.
 * reroute moves the start to the last known location and searches again.
 */
package com.naver.sally.rg;

import android.os.Handler;
import android.os.Looper;

import com.naver.sally.LineMapApplication;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.location.NIPSIsNotReady;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.model.SearchRouteModel;
import com.selvomex.gistech.android.cake.NaviCtl;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultGuide;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultIconPath;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultIcons;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultPaths;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultRoute;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.cake.navigation.model.RequestRoute;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;
import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RGBuilder {
	public enum OtisIconType {
		none,
		stair_up,
		stair_down,
		elevator_up,
		elevator_down,
		escalator_up,
		escalator_down
	}
	
	private final String fGroupId;
	private final RequestRoute fRequest;
    /**
     * Taken once from the location manager singleton; getResult changes this engine's selected
     * route kind before reading its result.
     */
    private final NaviCtl fNaviCtl = LineMapLocationManager.getInstance().getNaviCtl();
    private String fNBPFilePath;
	/**
	 * Cache of built groups per route type, emptied at the start of every findRoute.
	 */
	private Map<RouteType, RGGroup> fResults = new HashMap<RouteType, RGGroup>();
	private Handler fHandler = new Handler(Looper.getMainLooper());
	
	public RGBuilder(SearchRouteModel sr) {
		fGroupId = sr.fGroupId;
		fNBPFilePath = ChunkDataManager.getInstance().getNBPDir(this.fGroupId).getPath();

		LocalSearchModels.Message.Result.LocalSearchModel start = sr.fStartModel;
		LocalSearchModels.Message.Result.LocalSearchModel goal = sr.fGoalModel;
		RequestRoute rr = new RequestRoute();
		rr.setStart(start.mapX, start.mapY);
		// mapId is optional, but when present it must be a decimal integer string, or parseInt
		// throws NumberFormatException out of the constructor.
		if(start.mapId != null){
			rr.setStartRelationId(Integer.parseInt(start.mapId));
		}
		rr.setStartClxId(start.complexId);
		rr.setStartName(start.title);
		rr.setStartCZOrder(start.zOrder);
		if(goal.mapId != null){
			rr.setGoalRelationId(Integer.parseInt(goal.mapId));
		}
		rr.setGoal(goal.mapX, goal.mapY);
		rr.setGoalClxId(goal.complexId);
		rr.setGoalName(goal.title);
		rr.setGoalCZOrder(goal.zOrder);
		
		// Maps the system locale tag to the engine's language code; any other locale leaves the
		// request's language unset.
		String locale = LineMapApplication.systemLanguage;
		if ("ja-JP".equals(locale)) {
			rr.setLanguage(1);
		} else if ("ko-KR".equals(locale)) {
			rr.setLanguage(0);
		} else if ("zh-CN".equals(locale)) { // 중국어 간체
			rr.setLanguage(3);
		} else if ("zh-TW".equals(locale)) { // 중국어 번체
			rr.setLanguage(4);
		} else if ("en-US".equals(locale)) {
			rr.setLanguage(2);
		}
		fRequest = rr;
	}
	
	public RGBuilder(String id, RequestRoute rr) {
		fGroupId = id;
		fNBPFilePath = ChunkDataManager.getInstance().getNBPDir(id).getPath();
		fRequest = rr;
	}
	
	public void reroute(String startName) {
		if (fRequest != null) {
			LocationModel lm = LineMapLocationManager.getInstance().getLastLocation();
			double[] point = lm.getE3857Point();
			fRequest.setStart(point[0], point[1]);
			if (startName != null) {
				fRequest.setStartName(startName);
			}
			fRequest.setStartClxId(lm.fComplexId);
			// The start is now a location fix rather than a searched place, so the relation id is
			// reset to -1 and the complex id and z-order come from the fix.
			fRequest.setStartRelationId(-1);
			fRequest.setStartCZOrder(lm.fComplexZOrder);
			// Any failure, including NIPSIsNotReady, is ignored and the returned kinds are
			// dropped; callers read the new route through getResult.
			try {
				findRoute();
			} catch (Exception e) {
			}
		}
	}

	public List<RouteType> findRoute() throws NIPSIsNotReady {
		// The cache is cleared before the readiness check, so even a failing call discards
		// previously built groups.
		fResults.clear();
		LineMapLocationManager lm = LineMapLocationManager.getInstance();
		if (!lm.isNaviCtlReady()) {
			throw new NIPSIsNotReady();
		}
		// Stays null when requestRoute returns nonzero; success with no available kind yields an
		// empty list.
		List<RouteType> routeTypes = null;
        int ret = fNaviCtl.requestRoute(fNBPFilePath, fGroupId, fRequest);
        if (0 == ret) {
        	lm.logToGA();
            routeTypes = new ArrayList<RouteType>();
            if (fNaviCtl.existRouteKind(RouteType.RECOMMEND1)) {
            	routeTypes.add(RouteType.RECOMMEND1);
            }
            if (fNaviCtl.existRouteKind(RouteType.RECOMMEND2)) {
            	routeTypes.add(RouteType.RECOMMEND2);
            }
            if (fNaviCtl.existRouteKind(RouteType.ELEVATOR)) {
            	routeTypes.add(RouteType.ELEVATOR);
            }
            if (fNaviCtl.existRouteKind(RouteType.ESCALATOR)) {
            	routeTypes.add(RouteType.ESCALATOR);
            }
            if (fNaviCtl.existRouteKind(RouteType.STAIR)) {
            	routeTypes.add(RouteType.STAIR);
            }
        } 
        return routeTypes;
	}
	
	public RGGroup getResult(RouteType type) {
        RGGroup group = null;
        // An unavailable kind falls back to RECOMMEND1, and the group is then cached under
        // RECOMMEND1.
        if (!fNaviCtl.existRouteKind(type)) {
        	type = RouteType.RECOMMEND1;
        }
        fNaviCtl.setRouteKind(type);
        ResultGuide result = fNaviCtl.getGuideResult();
		// A result with zero distance or time, or with no guide sections, returns null and caches
		// nothing.
		if (result != null && 0 != result.totalDistance && 0 != result.totalTime &&
				result.guide != null && !result.guide.isEmpty()) {
			group = fResults.get(type);
			if (null == group) {
				group = createGroup(result, type);
				fResults.put(type, group);
			}
		}		
		return group;
	}
	
	/**
	 * Walks the guide sections in order, making one RGFloor per section with its path lines and
	 * guide points, adding it to both its complex and the group, then numbers the points floor by
	 * floor.
	 */
	private RGGroup createGroup(ResultGuide result, RouteType type) {
		RGGroup group = new RGGroup();
		group.setRouteType(type);
		group.setGroupId(fGroupId);
		group.setTotalDistance(result.totalDistance);
		group.setTotalTime(result.totalTimeMinutes);
		group.setNumMoveFloors(result.totalMoveFloorCount);
		group.setNumGuideFloors(result.guideFloorCount);
		group.setStartGuideText(result.startGuideString);
		// Counters that run across floors: pointIndex and slotIndex count every point in the
		// group, guideFloorIndex counts only floors that are not escalator-passing floors, and
		// slidingGuideIndex counts only points on those floors.
		int floorIndex = 0, pointIndex = 0, slotIndex = 0, guideFloorIndex = 0, slidingGuideIndex = 0;
		int size = result.guide.size();
		for (int i = 0; i < size; ++i) {
			ResultRoute route = result.guide.get(i).route;
			boolean isCurrentFloorUp = false;
			int numPassingFloors = 0;
			boolean isNextFloorPassingFloor = false;
			// Direction comes from comparing complex z-orders with the next section; the last
			// section counts as not going up.
			if (i+1 < size) {
				ResultRoute nextRoute = result.guide.get(i+1).route;
				if (nextRoute != null) {
					isCurrentFloorUp = (route.cZOrder < nextRoute.cZOrder);
				}
			}
			// Counts the run of following sections whose escalatorPassFloor is 0, stopping at the
			// first nonzero one. Example: values [1, 0, 0, 1] give numPassingFloors 2 and
			// isNextFloorPassingFloor true at i = 0.
			for (int j = i+1; j < size; ++j) {
				ResultRoute nextRoute = result.guide.get(j).route;
				if (nextRoute.escalatorPassFloor != 0) {
					break;
				} else {
					isNextFloorPassingFloor = true;
					++numPassingFloors;
				}
			}
			String zoneName = ChunkDataManager.getInstance().getMetadata().getZoneNode(route.zoneId).getName().toString();
			RGFloor floor = new RGFloor(group, floorIndex++, fGroupId, route.clxId, route.zoneId, zoneName, route.cZOrder, route.floor);
			floor.setGuideText(route.text);
			floor.setDistance(route.distance);
			floor.setTime(route.timeMinutes);
			floor.setStartPoint(new double[] {route.floorStartX, route.floorStartY});
			floor.setGoalPoint(new double[] {route.floorGoalX, route.floorGoalY});
			// escalatorPassFloor 0 marks a floor that is only passed on an escalator.
			floor.setEscalatorPassingFloor(0 == route.escalatorPassFloor);
			floor.setOtisIconType(getIconType(route.moveFloorCount, route.moveType));
			floor.setOtisGuide(route.moveText);
			floor.setJson(result.getFloorJson(i));
			// Passing floors get no guide index, so guide indexes stay consecutive over the other
			// floors.
			if (!floor.isEscalatorPassingFloor()) {
				floor.setGuideIndex(guideFloorIndex++);
			}
			// expandToInclude below grows this Envelope in place with each path's bounding box.
			Envelope env = floor.getBoundingBox();
			if (route.paths != null && !route.paths.isEmpty()) {
				for (ResultPaths paths: route.paths) {
					RGLineInfo lineInfo = new RGLineInfo();
					lineInfo.setMode(paths.mode);
					lineInfo.setLineWidth(paths.width);
					List<double[]> points = new ArrayList<double[]>();
					for (DPoint p: paths.path) {
						// z is fixed at 0; the floor's height is carried separately through
						// setZOrder.
						points.add(new double[] {p.x, p.y, 0});
					}
					lineInfo.setPoints(points);
					lineInfo.setZOrder(route.cZOrder);
					lineInfo.build();
					env.expandToInclude(lineInfo.getRoutePath().getBoundingBox());
					floor.addLineInfos(lineInfo);
				}
			}
			
			RGComplex complex = group.getComplex(route.clxId);
			int indexOnFloor = 0;
			if (route.icons != null && !route.icons.isEmpty()) {
				for (ResultIcons icons: route.icons) {
					int iconSize = icons.points.size();
					for (int j = 0; j < iconSize; ++j) {
						ResultIconPath icon = icons.points.get(j);
						// pointIndex is group-wide while indexOnFloor restarts at 0 for each
						// floor.
						RGPointInfo pointInfo = new RGPointInfo(pointIndex++, indexOnFloor++, floor);
						if (!floor.isEscalatorPassingFloor()) {
							pointInfo.setSlidingGuide(true);
							pointInfo.setSlidingGuideIndex(slidingGuideIndex++);
						}
						pointInfo.setNextFloorIsEscalatorPassingFloor(isNextFloorPassingFloor);
						pointInfo.setTurnGuideIndex(slotIndex++);
						pointInfo.setNumPassingFloors(numPassingFloors);
						pointInfo.setIconType(icon.type);
						pointInfo.setGID(icon.poiGId);
						pointInfo.setGuideCode(icon.guideCode);
						pointInfo.setText(icon.guideText);
						pointInfo.setAngle(icon.angle1);
						pointInfo.setZOrder(route.cZOrder);
						pointInfo.setPoint(new double[]{icon.x, icon.y, 0});
						// Flags the last point of each icon list, so a section with two icon lists
						// gets two end-of-floor points.
						pointInfo.setEndOfFloorGuide((j + 1) == iconSize);
						pointInfo.setUp(isCurrentFloorUp);
						floor.addPointInfos(pointInfo);
						group.addPointInfo(pointInfo);
					}
				}
			}
			complex.addFloor(floor);
			group.addFloor(floor);
		}
		
		// Numbering restarts at 1 whenever the floor changes and advances by whatever setNumber
		// returns. If it returns 1 for each point, three points on one floor become 1, 2 and 3,
		// and the next floor starts again at 1.
		int number = 1;
		RGFloor floor = null;
		for (RGPointInfo info: group.getPointInfos()) {
			if (floor != info.getFloor()) {
				floor = info.getFloor();
				number = 1;
			}
			number += info.setNumber(number);
		}
		return group;
	}

	/**
	 * A negative moveFloorCount gives the up icon and zero or positive gives the down icon; move
	 * types other than 4, 5, 6 and 9 give none. Example: (-2, 9) gives elevator_up.
	 */
	public static OtisIconType getIconType(int moveFloorCount, int moveType) {
		OtisIconType type = OtisIconType.none;
		switch (moveType) {
		case 6: // escalator
			if (moveFloorCount < 0) {
				type = OtisIconType.escalator_up;
			} else {
				type = OtisIconType.escalator_down;
			}
			break;
		case 5: // elevator
		case 9:
			if (moveFloorCount < 0) {
				type = OtisIconType.elevator_up;
			} else {
				type = OtisIconType.elevator_down;
			}
			break;
		case 4: // stair
			if (moveFloorCount < 0) {
				type = OtisIconType.stair_up;
			} else {
				type = OtisIconType.stair_down;
			}
			break;
		}
		return type;
	}
	
	public RequestRoute getRequest() {
		return fRequest;
	}
}
