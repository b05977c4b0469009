/*
 * Turns the selected recommended route of a RouteResult into floor-by-floor guidance, then answers
 * live guidance queries against it. makeFloorGuide walks each floor segment from RouteFloorData.
 * For each segment it builds styled polyline pieces and an ordered list of guide points (code,
 * text, distance, link range, POI hint), plus segment distance, time and floor-change data, all
 * collected into resultGuide. getGuideInfo is then called per position update with a map-matching
 * result: it finds the segment and the first guide point whose link range covers the matched link,
 * and fills the PositionEvent. The two share resultGuide, the ratioX/ratioY scale and the
 * isGuideEnd latch that resetGuide clears.
 */
package com.selvomex.gistech.android.cake.navigation.guide;

import android.content.Context;

import com.google.gson.Gson;
import com.selvomex.gistech.android.cake.R;
import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.Config;
import com.selvomex.gistech.android.cake.navigation.Coord;
import com.selvomex.gistech.android.cake.navigation.RouteSupport;
import com.selvomex.gistech.android.cake.navigation.guide.model.GuideIconType;
import com.selvomex.gistech.android.cake.navigation.guide.model.GuideMakeInfo;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultGuide;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultIconPath;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultIcons;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultPaths;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultRoute;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultRoutes;
import com.selvomex.gistech.android.cake.navigation.guide.model.StaticMapData;
import com.selvomex.gistech.android.cake.navigation.guide.string.GuideString;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.model.type.NipsRouteType;
import com.selvomex.gistech.android.cake.navigation.state.MMDistance;
import com.selvomex.gistech.android.cake.position.event.PositionEvent;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;
import com.selvomex.gistech.android.cake.util.FileUtils;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Clx;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.RouteResult;
import com.selvomex.gistech.android.emmet.model.type.NodeSubType;
import com.selvomex.gistech.android.emmet.model.type.NodeType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class RouteGuide {

	private static final String TAG = "NAVI[Route Guide]";
	/**
	 * Route singleton used for every link, node and Clx read in this class.
	 */
	private Route network; 	
	private Context context;
	
	/**
	 * Degree thresholds for makeTurn: a gap beyond 52 counts as a turn when fewer than four links
	 * meet, beyond 35 when four or more meet.
	 */
	private int	turnAllowAngle2 = 52;
	private int turnAllowAngle3 = 35;		
	
	/**
	 * Per-axis scale from the last Clx read (getMeterX/getMeterY), passed to
	 * RouteSupport.distance. makeFloorGuide overwrites them per segment and removeStartLink
	 * overwrites them too, so getRemainLinkDistance uses whichever Clx was read last.
	 */
	private double ratioX = 0;
	private double ratioY = 0;
	
	//목적지 안내 중복 처리
	private boolean isGuideEnd = false;
	
	/**
	 * Groups the indexes of guide segments that share one cZOrder; a cZOrder of -1 means no
	 * segment has been assigned yet.
	 */
	public class AddFloorInfo{
		public ArrayList<Integer> floorIndex = new ArrayList<Integer>();
		public int cZOrder = -1;
	}
	
	/**
	 * Style ids read by setResultPathStyle, which maps them to the drawing modes "normal", "dash"
	 * and "ground".
	 */
	private class RoutePathStyle{
		static public final int NORMAL = 0;
		static public final int DASH = 1;
		static public final int GROUND = 2;
	};
	
	private GuidePoi guidePoi;	
	private GuideTime guideTIme = new GuideTime();
	private GuideString guideString;
	/**
	 * Language id passed to getIdString for name lookups; stays 2 until setLanguage runs from
	 * makeFloorGuide.
	 */
	private int	guideLanguage = 2;
	
	/**
	 * Stores only the context and the Route instance and creates GuidePoi. guideString and the
	 * language are set later by makeFloorGuide through setLanguage, so text-building paths depend
	 * on makeFloorGuide having run first.
	 */
	public RouteGuide(Context con) {
		network = Route.getInstance();
		
		context = con;
		
		guidePoi = new GuidePoi(con, guideString);
		
	}
	
	/**
	 * Passes the language on to GuidePoi, keeps it for getIdName, and builds a fresh GuideString
	 * from the stored context.
	 */
	private void setLanguage(int language){
		guidePoi.setLanguage(language);
		guideLanguage = language;
		
		guideString = new GuideString(context);		
	}
	
	/**
	 * Replaced by a new instance on every makeFloorGuide call; getResultGuide hands out the live
	 * object, so callers see later rebuilds only if they fetch it again.
	 */
	private ResultGuide resultGuide = new ResultGuide();
	
	public ResultGuide getResultGuide(){
		return resultGuide;
	}

	/**
	 * Maps a node type to a guide code, with codes 4 to 7 for stair, elevator, escalator and door
	 * nodes. Any other type yields 0, which lets makeFloorGuide fall through to turn detection.
	 */
	private int makeAttrGuide(NodeType attr){
		
		int guide = 0;
		if( NodeType.kInStairNode == attr) guide = 4; 		//계단
		else if( NodeType.kInElevatorNode == attr) guide = 5;	//엘리베이터
		else if( NodeType.kInEscalatorNode == attr) guide = 6; //에스컬레이터 
		else if( NodeType.kDoor == attr) guide = 7;		// 문
		
		return guide;
	}


	
	/**
	 * Returns 0 while both links have the same ground flag. On a change it returns 22 when the
	 * next link is ground and 21 when it is not; for example, current false and next true gives
	 * 22.
	 */
	private int makeGroundGuide( boolean currentIsGround, boolean nextIsGround ){
		int guide = 0;
		
		if( currentIsGround != nextIsGround ){
			if(  true == nextIsGround ) guide = 22;
			else guide = 21;	
		}	
		return guide;
	}
	
	
	/**
	 * A connectCount of 1 means no branch at the node, so a bend there never becomes a guide.
	 * Example: a gap of 60 with 3 links exceeds 52 and goes to getTurnDirection (giving 3). A gap
	 * of 40 with 3 links gives 0, but with 4 links it exceeds 35 and gives 3.
	 */
	private int makeTurn( double linkAngleGap, int connectCount ){
		int guide = 0;
		if( 1 == connectCount ) return guide;
		
		//연결 링크가 4개 미만이면 52도, 이상이면 35도 초과일 때 회전으로 본다.
		if( connectCount < 4){ 
			if( linkAngleGap < -turnAllowAngle2 || 
					linkAngleGap > turnAllowAngle2 
					) guide = getTurnDirection((int)linkAngleGap);
		}
		else{
			if( linkAngleGap < -turnAllowAngle3 || 
					linkAngleGap > turnAllowAngle3 
					) guide = getTurnDirection((int)linkAngleGap);
		}				
		
		
		return guide;
		
	}
	
	//회전 방향 결정
	private int getTurnDirection( int linkAngleGap ){
		// Bins the signed gap: [-100,-80) gives 19, [80,100) gives 20, other positive gaps give 3
		// and the rest give 2. For example, -90 gives 19, -120 gives 2, 95 gives 20 and 60 gives
		// 3. Because the final else catches everything left, 0 is never returned.
		int guide = 0;
		if( -100 <= linkAngleGap && linkAngleGap < -80) guide = 19;
		else if( 80 <= linkAngleGap && linkAngleGap < 100) guide = 20;
		else if( linkAngleGap > 0 ) guide = 3;
		else guide = 2;

		return guide;
	}
	
	//안내 생성 json
	public boolean saveJson( String fileName ){		
	
		// Serializes the whole resultGuide with Gson, deletes any existing file of that name under
		// FileUtils.getSavePath(), then writes the JSON bytes there.
		Gson gson = new Gson();
		String json = gson.toJson(resultGuide);
	
		String path = FileUtils.getSavePath(); 
		InputStream is = new ByteArrayInputStream(json.getBytes());
	
		FileUtils.delete(path + fileName);
		FileUtils.saveToFile(is, path + fileName);		
		
		// The result only says whether the save path string is non-empty; it does not look at the
		// outcome of the delete or write.
		if( path.length() > 0 ) return true;
		else return false;
	} 
	
	/**
	 * guideFloorCount is set only by setStartGoalInfo at the end of makeFloorGuide, so this stays
	 * false until a guide has been built with at least one segment.
	 */
	public boolean isValidGuideData(){
		if( resultGuide.guideFloorCount >= 1) return true;
		else return false;
	}
	
	/**
	 * Picks the link's last knot when direction is true and its first knot otherwise. It then
	 * measures the straight distance from (mmX, mmY) to that knot with the current ratioX/ratioY;
	 * the same knot choice is repeated inline for y.
	 */
	protected int getRemainLinkDistance(int clxId, int linkId, boolean direction, int mmX, int mmY)
	{
		Link	link = network.readLinkCache(clxId, linkId);
		int endPointX = 0;
		if( true == direction ) endPointX = link.getKnots()[link.getKnots().length - 1].x;
		else endPointX = link.getKnots()[0].x;
		
		return RouteSupport.distance(mmX, mmY, endPointX, (true == direction) ? link.getKnots()[link.getKnots().length-1].y : link.getKnots()[0].y, ratioX, ratioY);
	}
	
	/**
	 * Dispatches on mmResult.status. GO_START yields a start guide, OUT yields a departure or
	 * ground code, and any other status looks up the current guide point. It returns false only
	 * when no guide is built or no floor segment matches the matched position.
	 */
	public boolean getGuideInfo( MMResult mmResult, PositionEvent positionEvent, RouteResult routeResult, RouteFloorData routeFloorData)
	{
		
		// Once the goal has been announced, isGuideEnd makes every later call report code 0
		// through setGuideEnd until resetGuide clears it.
		if( false == isValidGuideData()) return false;
		
		//목적지 안내 후 재안내 방지
		if( true == isGuideEnd ) return setGuideEnd(positionEvent);
		
		// Uses the same recommended route index that makeFloorGuide used, so routeResult must not
		// have switched routes in between.
		int routeIndex = routeResult.getCurrentIndex();
		RouteResult.RouteRecommend route = routeResult.getResult().getRoute().get(routeIndex);		
		
		if( NipsRouteType.NIPS_ROUTE_GO_START == mmResult.status ){
			
			// linkIndexRouteNum indexes the route's path list; the link is read fresh from the
			// network, not from the cache.
			RouteResult.Path path = route.getPath().get(mmResult.linkIndexRouteNum);
			Link curruntLink = Link.parse(network.readLink(path.getB(), path.getL()));		
						
			//외부 여부
			if(true == curruntLink.isGround() ){
				// On GO_START a ground link turns the global Config.useNipsInOutFilter off, but a
				// non-ground link leaves it as it was; the later branch sets it both ways.
				mmResult.setGround(true);
				Config.useNipsInOutFilter = false; 
			}
			
			return setGuideStart( positionEvent, mmResult);
		}	
		
		else if( NipsRouteType.NIPS_ROUTE_OUT == mmResult.status ) {		
			
			// With prevQstate 3 the result is code 94 (setGuideGround); otherwise it is code 92
			// (setGuideBreakaway).
			if( 3 == mmResult.prevQstate ){
				return setGuideGround( positionEvent);	
			}
			else{
				return setGuideBreakaway( positionEvent);
			}			
		}
		else{		
			// 0 is the fallback guide point when no point's link range covers the matched link.
			int find = 0;
			
			//current 안내 찾기 
			RouteFloorInfo floorInfo = routeFloorData.getFloorInfo( null, mmResult.clxIdIndex, mmResult.cZOrder, mmResult.linkIndexRouteNum, 0, 0);
			
			if( null != floorInfo){
				
				int currentFloorIndex = floorInfo.routeFloorIndex; 
				// These two fields are set provisionally and overwritten below with the final
				// values.
				positionEvent.guidePathIndex = currentFloorIndex;
				positionEvent.guideIndex = find;
				
				int guideFloorCount = resultGuide.guideFloorCount; 
				//남은 링크 거리 측정
				RouteResult.Path	path = route.getPath().get(mmResult.linkIndexRouteNum);
				Link	link = Link.parse(network.readLink(path.getB(), path.getL()));
				boolean direction = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
				int distance = this.getRemainLinkDistance(path.getB(), path.getL(), direction, mmResult.x, mmResult.y);				
				
				//외부 여부
				if(true == link.isGround() ){
					// Here the ground flag and the global filter are set both ways on every
					// update, unlike the GO_START branch.
					mmResult.setGround(true);
					Config.useNipsInOutFilter = false;
				}
				else{
					mmResult.setGround(false);
					Config.useNipsInOutFilter = true;
				}
				
				//다음 안내 찾기
				ResultRoute findRoute = resultGuide.guide.get(currentFloorIndex).route;
				
				// Each segment holds exactly one ResultIcons (added in makeFloorGuide), so
				// icons.get(0) is its whole point list.
				int guidePoint= findRoute.icons.get(0).points.size(); 
				for (int a = 0; a < guidePoint; ++a) {
					
					//첫 층의 첫 안내, 마지막 층의 마지막 안내는 제외
					if( 0 == currentFloorIndex ){
						if( 0 == a) continue;
					}
					// The first point of the first segment is the route start marker and the last
					// point of the last segment is the goal request marker; both are skipped.
					if( (guideFloorCount-1) == currentFloorIndex){
						if( (guidePoint-1) == a) continue;
					}
										
				    ResultIconPath total = findRoute.icons.get(0).points.get(a);
				    // Points with useGuide 0 (start and floor markers) never match. Among the
				    // rest, the first whose range [routeLinkIndexStart, routeLinkIndexGoal]
				    // contains the matched link wins.
				    if( 0 != total.useGuide)
				    {
				    	if( total.routeLinkIndexStart <= mmResult.linkIndexRouteNum && mmResult.linkIndexRouteNum <= total.routeLinkIndexGoal)
				    	{
				    		find = a;
				    		break;
				    	}
				    }
				}
				
				findRoute = resultGuide.guide.get(currentFloorIndex).route;
				// The remaining distance then adds the lengths of links after the current one up
				// to the guide's goal link, both inclusive. Example: current link 4 and
				// routeLinkIndexGoal 6 give the rest of link 4 plus the lengths of links 5 and 6.
				// A goal at or before the current link adds 0.
				ResultIconPath icon = findRoute.icons.get(0).points.get(find);
				
				//조회된 안내 까지 남은 거리
				distance += this.sumLinkLength(route, mmResult.linkIndexRouteNum+1, icon.routeLinkIndexGoal);				
								
				//목적지 링크에서는 목적지 이후의 남은 거리를 뺀다.
				if( 91 == icon.guideCode )
				{
					// Only when the segment's guide range ends at the route's end: the distance
					// from the goal to the far end of the goal link is subtracted, so the distance
					// stops at the goal rather than at the link end.
					if( floorInfo.routeIndex.end == floorInfo.guideIndex.end )
					{
						RouteResult.Path	pathLast = route.getPath().get( icon.routeLinkIndexGoal );
						Link	linkLast = Link.parse(network.readLink(pathLast.getB(), pathLast.getL()));
						boolean dirLast = RouteSupport.getDirection(pathLast.getN(), linkLast.getIdNodeStart(), linkLast.getIdNodeEnd());
						
						int distanceLast = this.getRemainLinkDistance(pathLast.getB(), pathLast.getL(), dirLast, route.getGoal().getX(), route.getGoal().getY());
						distance -= distanceLast;
					}
				}
								
				//목적지 안내
				int guideCode = icon.guideCode;				
				
				// Arrival is tested only on a destination point (91) when mmResult.doGuideEnd()
				// allows it. A positive checkGuideEnd switches the code to 99 with distance 0 and
				// latches isGuideEnd.
				if( 91 == guideCode && mmResult.doGuideEnd()){
					
					boolean isForeignGoal = checkGuideEnd( route, mmResult.linkIndexRouteNum, distance, floorInfo.guideIndex.end, mmResult.isGround());
					if( isForeignGoal){
						
						guideCode = 99;
						distance = 0;
						
						//목적지 도착 완료 메시지 전송
						if( false == isGuideEnd &&	null != mmResult.prevNipsEvent) PositionSatisfaction.getInstance().addRouteGuideGoal(mmResult.prevNipsEvent.clxId);
						// The satisfaction report is sent only on the first arrival and only when
						// a previous event exists, since its clxId is needed.
						isGuideEnd = true;
					}
				}		
		
				//층이동 표시
				if(GuideCode.isMoveFloorGuideCode(guideCode)){
					// Switching to the moving code happens after at least 15 walk counts, or on an
					// escalator pass floor (escalatorPassFloor 0), or while the status is
					// NIPS_ROUTE_ING_MOVEMENT.
					if( mmResult.walkCount >= 15 || 
							1 != findRoute.escalatorPassFloor ||
						mmResult.status.equals(NipsRouteType.NIPS_ROUTE_ING_MOVEMENT)
							){
						if(GuideCode.isMoveFloorGuideCodeElevator(guideCode)){			
							// Elevator codes switch only once the distance has reached 0 or below;
							// other floor moves switch within 100 cm.
							if( distance <= 0 ){
								int up_down_to_code = GuideCode.getUpDownCode( guideCode, findRoute.moveFloorCount);
								guideCode = GuideCode.getMovingCode(up_down_to_code);								
								distance = 0;
							}
						}
						else{
							if( distance <= 100 ){
								int up_down_to_code = GuideCode.getUpDownCode( guideCode, findRoute.moveFloorCount);
								guideCode = GuideCode.getMovingCode(up_down_to_code);
								distance = 0;
							}
						}
					}
				}	
				
				//현재 위치 앞뒤 5m 이내에 Q상태 불량 링크가 있다면 열악구간으로 처리
				boolean currnetQstate = checkQStateBad( mmResult, route, floorInfo );
			
				// guideGoalDistance adds the links after the guide's goal link up to the segment's
				// last guide link. Example: distance 800 and following links of 300 and 400 give
				// 1500.
				positionEvent.guideCode = guideCode;
				positionEvent.guidePathIndex = currentFloorIndex;
				positionEvent.guideIndex = find;
				positionEvent.guideDistance = distance;
				positionEvent.guideGoalDistance = distance + sumLinkLength(route, icon.routeLinkIndexGoal+1, floorInfo.guideIndex.end ) ;
				
				// Both overloads are called so the event receives the guide point and the
				// segment's route data.
				positionEvent.setResultIconPath( icon );
				positionEvent.setResultIconPath( findRoute );
				
				// A prevQstate of 3 is carried over unchanged; otherwise the event gets 2 when a
				// poor-quality link is near and 0 when none is, and mmResult keeps the same value.
				if( 3 == mmResult.prevQstate) {
					positionEvent.qstate = 3;
				}
				else {
					positionEvent.qstate = ( true == currnetQstate) ? 2 : 0;
				}
				
				mmResult.qState = positionEvent.qstate;
				
				NaviLog.i(TAG, "[getGuideInfo] Result: Code = " + positionEvent.guideCode + " " + positionEvent.guideText + ", Distance(cm)="+ positionEvent.guideDistance + ", 좌표 = (" + positionEvent.guideX + "," + positionEvent.guideY + ", poi = (" + positionEvent.poiGId + "," + positionEvent.poiText+")" );				
				return true;
			}		
		}		
		
		// Reached when the status is neither start nor out and no segment matches the position.
		return false;
	}
	
	//현재 위치 앞뒤 5m 이내에 Q상태 불량 링크가 있다면 열악구간으로 처리
	public boolean checkQStateBad( MMResult mmResult, RouteResult.RouteRecommend route, RouteFloorInfo floorInfo ){
		
		int lastIndex = floorInfo.guideIndex.end;
		
		boolean currnetQstate = false;
		int distance = 0;
		
		RouteResult.Path path = route.getPath().get(mmResult.linkIndexRouteNum);
		Link curretnLink = Link.parse(network.readLink(path.getB(), path.getL()));			
		int current_qstate = curretnLink.getQState();
		
		if( 2 == current_qstate) {
			currnetQstate = true;
		}
		else{
			
			//이전 검색
			for( int a = mmResult.linkIndexRouteNum - 1; a >= floorInfo.guideIndex.start; --a){		
				
				RouteResult.Path	pathBack = route.getPath().get(a);
				Link	linkBack = Link.parse(network.readLink(pathBack.getB(), pathBack.getL()));
				
				if( 2 == linkBack.getQState() ) {
					currnetQstate = true;
					break;
				}
				
				if( 500 <  linkBack.getLength()) break;
				
				distance  += linkBack.getLength();
				if( 500 < distance ) break;
			}				
			
			if( false == currnetQstate )
			{
				//이후 검색
				for( int a = mmResult.linkIndexRouteNum + 1; a <= lastIndex; ++a){		
					
					RouteResult.Path	pathFor = route.getPath().get(a);
					Link	linkFor = Link.parse(network.readLink(pathFor.getB(), pathFor.getL()));
					
					if( 2 == linkFor.getQState() ) {
						currnetQstate = true;						
						break;
					}
					
					if( 500 < linkFor.getLength()) break;
					
					distance  += linkFor.getLength();
					if( 500 < distance ) break;
				}			
			}
		}				
		
		return currnetQstate;
	}
	
	/**
	 * Code 0 tells the caller there is no guide once the destination has been announced.
	 */
	private boolean setGuideEnd(PositionEvent positionEvent){
		positionEvent.guideCode = 0;
		NaviLog.i(TAG, "[setGuideEnd] 목적지 도착 후 안내 없음");
		return true;
	}
	
	/**
	 * Code 90 applies when the user is on the first segment's cZOrder. It becomes 93 if the
	 * previous event names a non-empty clxId different from the current clx, and 93 also applies
	 * when the cZOrder differs. The start text and POI come from resultGuide; an empty start
	 * string falls back to the navi_mv_tostart resource.
	 */
	private boolean setGuideStart(PositionEvent positionEvent, MMResult mmResult)
	{	
		RouteFloorInfo floorInfo = mmResult.routeFloorData.getFloorData(0);		
		if( mmResult.cZOrder == floorInfo.cZOrder){ positionEvent.guideCode = 90; 
			
			if( null != mmResult.prevNipsEvent) {
				if( mmResult.prevNipsEvent.clxId.length() > 0 ){
					if( 0 != mmResult.prevNipsEvent.clxId.compareTo(mmResult.clx.getClxId()) ) positionEvent.guideCode = 93;	
				}
			}
		}
		else{
			positionEvent.guideCode = 93;	
		}
		
		positionEvent.guideText = resultGuide.startGuideString;
		positionEvent.poiGId = resultGuide.poiGId;
		positionEvent.poiX = resultGuide.poiX;
		positionEvent.poiY = resultGuide.poiY;
		positionEvent.poiText = resultGuide.poiText;
		
		if( resultGuide.startGuideString.length() == 0)  positionEvent.guideText = guideString.getResourceString(R.string.navi_mv_tostart);
		
		NaviLog.i(TAG, "[setGuideStart] 출발지 시작(NipsRouteType.NIPS_ROUTE_GO_START)");
		return true;
	}
	
	/**
	 * Code 92 is reported for NIPS_ROUTE_OUT when prevQstate is not 3.
	 */
	private boolean setGuideBreakaway(PositionEvent positionEvent){
		positionEvent.guideCode = 92;
		
		NaviLog.i(TAG, "[setGuideBreakaway] 경로이탈(NipsRouteType.NIPS_ROUTE_OUT)");
		return true;
	}
	
	private boolean setGuideChangeFloor(PositionEvent positionEvent, MMResult mmResult){		
		
		RouteFloorInfo floorInfo = mmResult.routeFloorData.getFloorInfo( null, mmResult.clxIdIndex, mmResult.cZOrder, mmResult.linkIndexRouteNum, 0, 0);
	
		if( null != floorInfo){
			ResultRoute route = resultGuide.guide.get(floorInfo.routeFloorIndex).route;
			
			if(GuideCode.isMoveFloorGuideCode( route.moveType)){
				
				int up_down_to_code = GuideCode.getUpDownCode( route.moveType, route.moveFloorCount);
				positionEvent.guideCode = GuideCode.getMovingCode(up_down_to_code);
				positionEvent.nextMoveFloorCount = route.moveFloorCount;
			}
		}
		
		
		NaviLog.i(TAG, "[setGuideChangeFloor] 강제 층 이동(NipsRouteType.NIPS_ROUTE_DIFFERENT_FLOOR_MAYBE)");
		return true;
	}
	
	/**
	 * Code 94 is reported for NIPS_ROUTE_OUT when prevQstate is 3.
	 */
	private boolean setGuideGround(PositionEvent positionEvent){
		positionEvent.guideCode = 94;
		NaviLog.i(TAG, "[setGuideBreakaway] 실외로 이동");
		return true;
	}
	
	/**
	 * Builds resultGuide for the route selected by routeResult.getCurrentIndex(). For each floor
	 * segment it produces path pieces, guide points, distance, quality, time and floor-change
	 * text, then fills in totals and start/goal info. It returns false when there are no segments,
	 * and true after setting the start and goal floor labels on routeResult.
	 */
	public boolean makeFloorGuide(RouteFloorData routeFloorData, RouteResult routeResult)
	{
		// This must come first because it creates the guideString that every text call below uses.
		setLanguage(routeResult.getResult().getLanguage()); //언어 설정
		
		//출발 직후 짧은 회전 링크 제외
		removeStartLink(routeFloorData, routeResult);
		
		int floorDataCount = routeFloorData.getCount();
		int routeIndex = routeResult.getCurrentIndex();
		RouteResult.RouteRecommend route = routeResult.getResult().getRoute().get(routeIndex);
		
		// Replacing the guide first keeps isValidGuideData false for the new data until
		// setStartGoalInfo sets guideFloorCount.
		resultGuide = null;
		resultGuide = new ResultGuide();
				
		//총 거리 관련
		int totalDistance = 0;		
		int totalTime = 0, totalTimeMinutes = 0;	
		
		//층별 경로, 안내를 만들어 낸다.
		for (int a = 0; a < floorDataCount; ++a) {
						
			ResultRoutes totalRoute = new ResultRoutes(); 
			RouteFloorInfo floorData = routeFloorData.getFloorData(a);
		
			//경로 만들기
			makeFloorPath( route, floorData, totalRoute, routeResult, a, floorDataCount);			
		
			//floor Data 처리			
			RouteResult.Path path = route.getPath().get( floorData.pathIndex.start);
		
			//에스컬레이터 통과 층이면 0, 아니면 1
			totalRoute.route.escalatorPassFloor = (floorData.isEscalatorPassFloor()) ? 0 : 1;
			
			//출발, 도착 안내 위한 flag
			totalRoute.route.requestStart = (a == 0) ? 1 : 0;
			// requestStart and requestGoal mark the first and last segments by position in the
			// loop.
			totalRoute.route.requestGoal = ((floorDataCount - 1) == a) ? 1 : 0;
		
			int distanceToNext = 0;	
						
			int floorDistance = 0;							//해당 층 거리
			int guideCompareDistance = 0;					//직진 거리 비교
			
			int inQstate_distance = 0;						//열악구간 거리  
			
			PoiInfo guidePoiFloor = new PoiInfo();			//Point Of Interest (표시 할 지형지물) 정보
			
			// current begins at the segment's first guide link; next begins at
			// guideLinkFirstIndex, which differs only for single-link segments.
			GuideMakeInfo current = new GuideMakeInfo(route, network, floorData.guideIndex.start);
			
			// The scale is taken from the Clx of the segment's first path entry and is used for
			// every distance on this segment.
			Clx clx = network.readClxCache(path.getB());
			ratioX = clx.getMeterX();
			ratioY = clx.getMeterY();
		
			int guideLinkFirstIndex = floorData.guideIndex.start;				//층 시작 첫번째 큰 링크 인덱스
			
			//층 변경 링크 처리
			if( floorData.guideIndex.start == floorData.guideIndex.end){
				// A segment whose guide range is one link (start == end) and that has more route
				// links after it starts next one link later. Example: guideIndex 7..7 with
				// routeIndex.end 9 puts next at 8.
				if( floorData.guideIndex.end < floorData.routeIndex.end){
					guideLinkFirstIndex = floorData.guideIndex.end + 1;
				}
			}
			
			GuideMakeInfo next = new GuideMakeInfo(route, network, guideLinkFirstIndex);						
			
			// This value is replaced on the first loop pass; it only matters when the loop does
			// not run.
			distanceToNext = current.link.getLength();
		
			int guideCode = 0;
		
			ResultIcons routeIconTotal = new ResultIcons();
		
			// cZOrder and gZOrder come from current's start node, while the displayed floor comes
			// from its end node's floor index.
			totalRoute.route.cZOrder = current.sNode.getCzOrder();
			totalRoute.route.gZOrder = current.sNode.getgZOrder();
			totalRoute.route.floor = clx.floorIndexToDisplayFloor(current.eNode.getFloorIndex());
			
			//출발안내 처리
			if(true == routeFloorData.isFirstFloor(a) ){ 
				// The first segment starts with the route-start marker and the others with a
				// floor-start marker. The point list therefore holds one entry before any guide,
				// which is why the later size-1 checks mean "no guide yet".
				addRouteStartPoint(floorData, route, routeResult, routeIconTotal);
			}
			else addFloorStartPoint( floorData, route, routeIconTotal);
		
			// First link covered by the next guide point; it moves to b+1 after each emitted point
			// or to the index makeStraightPoint returns.
			int startLinkIndex = floorData.guideIndex.start;
			
			for (int b = floorData.guideIndex.start; b < floorData.guideIndex.end; ++b) {
		
				// Each link normally counts its full length.
				distanceToNext = current.link.getLength();
			
				//첫번째 링크는 출발지부터, 마지막 링크는 목적지까지의 거리로 보정
				if( true == routeFloorData.isFirstFloor(a) && b == floorData.guideIndex.start  && floorData.routeIndex.start == floorData.guideIndex.start){
					// On the first segment, when guidance begins at the route's first link, that
					// link counts only from the route start to the link end.
					distanceToNext = RouteSupport.distance(route.getStart().getX(), route.getStart().getY(), current.endX, current.endY, ratioX, ratioY);
				}
				else if( true == routeFloorData.isLastFloor(a) && b == (floorData.guideIndex.end) && floorData.routeIndex.end == floorData.guideIndex.end ){
					
					distanceToNext = RouteSupport.distance(current.startX, current.startY, route.getGoal().getX(), route.getGoal().getY(), ratioX, ratioY);
				}				
			
								
				// floorDistance accumulates over the whole segment, while guideCompareDistance is
				// the stretch since the last emitted guide point.
				floorDistance += distanceToNext; 
				guideCompareDistance += distanceToNext;
			
				//qstate를 만들기 위해서
				if( 2 == current.link.getQState()) inQstate_distance += distanceToNext; 
			
				// next is moved one link ahead so the turn is measured between link b and link
				// b+1.
				next.setData(b+1);
			
				int turnAngle = Coord.dirAngle(current.linkAngle, next.linkAngle);				
			
				// The node type is taken at the node current reaches, which is the end node when
				// current.dir is true and the start node otherwise.
				NodeType attr = (true == current.dir) ? current.eNode.getType() : current.sNode.getType();
			
				//내외부 여부
				guideCode = makeGroundGuide( current.link.isGround(), next.link.isGround());
				
				//계단, 엘리베이터, 에스컬레이터, 문 속성
				if( 0 == guideCode) guideCode = makeAttrGuide(attr);
			
				//각도 안내
				if( 0 == guideCode) guideCode = makeTurn( turnAngle, current.connectLinkCount);
		
				// The guide code is chosen by priority: a ground change first, then a
				// stair/elevator/escalator/door node, then a turn. Codes 0 and 1 emit nothing
				// here.
				if( guideCode > 1 ){
				
					//직진성 우선 모드					
					int straightIndex = isStraigtButCurve( guideCode, current.link.getWidth(), route, b, floorData.guideIndex.end);
					if( straightIndex > -1){
					
						//다음 , 다다음 링크 직진성 검증
						b++;  
						routeFloorData.addDiscardLink(b);
						next.setData( b+1);				
					}
					else{
						
						// On a non-escalator-pass segment with only its start marker so far, a
						// floor-first point with a straight POI is inserted before the first real
						// guide.
						if( 1 == routeIconTotal.points.size() && 1 == totalRoute.route.escalatorPassFloor){
							
							//첫번째 안내 일때, 안내가 있을경우 시작 포인트 표출안내 생성
							PoiInfo	poiInfo = new PoiInfo();
							
							RouteResult.Path path1 = route.getPath().get(floorData.guideIndex.start);
							Link link1 = Link.parse(network.readLink(path1.getB(), path1.getL()));										
							
							// The POI search starts at the segment's first guide link; the 100 and
							// 2000 bounds are in the same units as the link lengths.
							guidePoi.getStraightPoi( 100, 2000, floorData.guideIndex.start, b, link1.getLength(), -1, route, poiInfo );
							
							//안내점 생성
							if( a == 0 && floorData.routeIndex.start == floorData.guideIndex.start){ 
								// Passing routeResult places the point at the route start; passing
								// null places it at the link's start node, with a stair offset.
								addFloor1stPoint( route, path1, routeResult, poiInfo, routeIconTotal);
							}
							else{
								addFloor1stPoint( route, path1, null, poiInfo, routeIconTotal);
							}							
						}							
						
						//직진 비교 해서 안내 만들기
						int midLength = makeStraightPoint( route, routeResult, guideCompareDistance, startLinkIndex, b, routeIconTotal);
						// For stretches over 3000, intermediate straight points may be inserted; a
						// non-negative result moves startLinkIndex to the link of the last one.
						if( midLength > -1 ) startLinkIndex = midLength;
						
						//안내점 만들기
						ResultIconPath total = new ResultIconPath();
						
						//poi 컨디션 체크
						PoiInfo 	poiInfo = new  PoiInfo();
						// The POI is chosen over the links from startLinkIndex to b, using next's
						// angle.
						guidePoi.getGuidePoint(guideCode, startLinkIndex, b, next.linkAngle, routeResult, poiInfo);						
						
						String guideText = poiInfo.text;
						total.setPoiInfo( poiInfo );
					
						//계단 노드이면 안내 위치를 뒤로 이동
						NodeType	dAttr = (true == current.dir) ? current.eNode.getType() : current.sNode.getType();
						// At stair nodes current.moveBackward() shifts current's end point, which
						// the following setPoint uses as the guide position.
						if( NodeType.kInStairNode == dAttr ) current.moveBackward();						
					
						// The point's distance is the whole stretch since the previous guide
						// point.
						total.setPoint(current.endX, current.endY);
						total.distance = guideCompareDistance;
					
						total.guideCode = guideCode;
						
						// Floor-move codes are stored as 1 in the point, while the original code
						// still selects codeText and the guide text.
						if( GuideCode.isMoveFloorGuideCode(total.guideCode) ) {							
							total.guideCode = 1;							
						}
						
						total.linkId = path.getL();
						total.nodeIndex = path.getN();
						// This range is what getGuideInfo matches against the matched link index.
						total.routeLinkIndexStart = startLinkIndex;
						total.routeLinkIndexGoal = b;
					
						NaviLog.i("NAVI", "Code: "+ guideCode);
											
						// Turn codes and the remaining non-ground codes both use guideString.turn;
						// only ground codes use ground(), which also receives the node type.
						total.codeText = guideString.getCodeString(guideCode);
						
						if( GuideCode.isTurnGuide(guideCode)){							
							total.guideText = guideString.turn( guideCode, poiInfo);
						}
						else if( GuideCode.isGroundGuide(guideCode)){
							total.guideText = guideString.ground( guideCode, poiInfo, dAttr);
						}
						else{
							total.guideText = guideString.turn( guideCode, poiInfo);
						}							
					
						// The icon type follows the stored code, so floor-move points get the icon
						// of code 1.
						total.type = GuideIconType.guideCodeToIconType(total.guideCode);
					
						//이전 생성 각도, 시작 각도
					
						total.angle1 = current.linkAngle;
						total.angle2 = next.linkAngle;					
					
						// angle1 and angle2 hold the incoming and outgoing link angles at the
						// guide point.
						routeIconTotal.points.add(total);
				
						// The comparison distance and start link restart after the emitted point.
						guideCompareDistance = 0;
						startLinkIndex = b+1;
					}					
				}
			
				// current takes over next's link data for the following loop pass.
				current.setData(next);
			}
						
			
			//안내가 하나도 없으면 시작 포인트 표출안내와 직진 안내를 만든다.
			if( 1 == routeIconTotal.points.size() && 1 == totalRoute.route.escalatorPassFloor){
				
				// No guide was emitted on this segment, so a floor-first point is added, followed
				// by straight points across the whole guide range.
				PoiInfo	poiInfo = new PoiInfo();
				
				RouteResult.Path path1 = route.getPath().get(floorData.guideIndex.start);
				Link link1 = Link.parse(network.readLink(path1.getB(), path1.getL()));										
				
				// Same POI search as above, but over the segment's full guide range.
				guidePoi.getStraightPoi( 100, 2000, floorData.guideIndex.start, floorData.guideIndex.end, link1.getLength(), -1, route, poiInfo );
				
				///안내점 생성
				if( a == 0 && floorData.routeIndex.start == floorData.guideIndex.start){ 
					// Same start-or-node placement rule as for the first guide point.
					addFloor1stPoint( route, path1, routeResult, poiInfo, routeIconTotal);
				}
				else{
					addFloor1stPoint( route, path1, null, poiInfo, routeIconTotal);
				}							
				
				
				// startLinkIndex may move so that the destination or floor-change point covers
				// only the remaining links.
				int midLength = makeStraightPoint( route, routeResult, guideCompareDistance, startLinkIndex, floorData.guideIndex.end, routeIconTotal);
				if( midLength > -1 ) startLinkIndex = midLength;	
			}			
			
			//도착지 안내 만들기
			if(true == routeFloorData.isLastFloor(a)){
				
				// On the last segment a destination approach point (code 91) covers the links from
				// startLinkIndex to the segment end.
				addRouteEndStraightPoint( floorData, current, guideCompareDistance, startLinkIndex, routeResult, route, routeIconTotal);

			}
			else{				
				
				//다음 안내 만들기 - Multi-Floor
				int nextfloorIndex = routeFloorData.getNextFloorString(a); 				
				// A result of 0 or below means no following segment, and no floor-change points
				// are added.
				if( nextfloorIndex > 0){
										
					// nextfloorIndex is a segment index into routeFloorData.
					RouteFloorInfo nextFloorData = routeFloorData.getFloorData(nextfloorIndex);					
				
					//다음 층이동 코드 얻어내기
					RouteResult.Path pathMove = route.getPath().get(floorData.routeIndex.end); // 마지막 층 변경 링크
				
					//다음 층 이동 노드 얻기
					Link	linkNext = Link.parse(network.readLink(pathMove.getB(), pathMove.getL()));				
										
					// The node id at the far end of the segment's last route link is chosen by
					// travel direction and then read for its type.
					boolean dir = RouteSupport.getDirection(pathMove.getN(), linkNext.getIdNodeStart(), linkNext.getIdNodeEnd());
					int nodeIDNext = linkNext.getIdNodeEnd();					
					if( false == dir  ) nodeIDNext = linkNext.getIdNodeStart(); 
										
					
					// Crossing to another clxIndex gives code 18. Otherwise the node type decides
					// (4, 5, 9 or 6), and the last loop code is kept when the node is none of
					// these.
					if( nextFloorData.clxIndex != floorData.clxIndex) guideCode = 18;
					else guideCode = getGuideCodeFromMovementNode( pathMove.getB(), nodeIDNext, guideCode);
					
					//층 변경 안내 추가
					PoiInfo poiInfo = new PoiInfo();				
					
					// The POI is searched over the links from startLinkIndex to the segment's last
					// guide link.
					guidePoi.getGuidePoint(guideCode, startLinkIndex, floorData.guideIndex.end, next.linkAngle, routeResult, poiInfo);					
					
					// The POI is kept so the segment text from toGoFloorGuide can name it later.
					guidePoiFloor.setPoiInfo(poiInfo);
					
					// Two points close the segment: an approach point at the last guide link and a
					// marker at the change node.
					addFloorLastPoint( guideCode, guideCompareDistance, current, startLinkIndex, floorData, nextFloorData, poiInfo, routeIconTotal);
					
					// The floor count is derived from the segment's ending bzOrder and the next
					// segment's bzOrder.
					addFloorEndPoint( guideCode, nextFloorData.floor, RouteSupport.getFloorCount(floorData.bzOrderEnd, nextFloorData.bzOrder),  floorData, nextFloorData, route, routeIconTotal);
					
				}
			}	
		
			//소계 층 거리
			if( floorDistance < 100 ) floorDistance = 100; 					
					
			// One ResultIcons per segment, which getGuideInfo reads as icons.get(0).
			totalRoute.route.icons.add(routeIconTotal);
							
			//경로에 추가하기
			totalRoute.route.clxId = network.getClxId(path.getB());
			// Names are looked up through getIdName, whose id type depends on the id's length.
			totalRoute.route.clxName = getIdName(totalRoute.route.clxId);
		
			// The building name on the next line uses zoneId with its last two characters removed,
			// so zoneId needs at least two characters.
			totalRoute.route.zoneId = getZoneId(totalRoute.route.clxId, floorData.guideIndex.start, route);
			totalRoute.route.zoneName = getIdName(totalRoute.route.zoneId);
			
			//건물이름 추가
			totalRoute.route.bdgName = getIdName(totalRoute.route.zoneId.substring(0, totalRoute.route.zoneId.length() - 2));
			
			// The segment distance is stored in whole meters. floorDistance was clamped to 100
			// just above, so this is at least 1, and the poor-quality test below uses the clamped
			// value.
			totalRoute.route.distance = getCmToMeter(floorDistance);
			
			//층 거리의 반 이상이 열악구간이면 열악 층으로 처리한다.
			if( (floorDistance/2) < inQstate_distance ) totalRoute.route.floorQuality = 2;
			else totalRoute.route.floorQuality = 0;
			
			// Holds the last guide code of the segment; a floor-change segment overwrites it below
			// with its change code.
			totalRoute.route.moveType = guideCode;							//마지막에 사용한 코드값
			totalRoute.route.routeLinkIndexStart = floorData.guideIndex.start;
			totalRoute.route.routeLinkIndexGoal = floorData.guideIndex.end;
			
			
			//last 면 도착 안내
			if( a == (floorDataCount - 1)){
				
				// The goal request marker is appended after the approach point, so it becomes the
				// last point, the one getGuideInfo skips.
				addRouteEndPoint( floorData, route, routeResult, routeIconTotal);
				
				// The last segment has no move text or moving floor; its time uses no escalator
				// distance and no bzOrder change.
				totalRoute.route.text = guideString.goalName(routeResult.getResult().getGoalString());
				totalRoute.route.moveText = "";
				totalRoute.route.movingFloor = "";
			
				//시간 정보
				totalRoute.route.time = guideTIme.getEstimateTime( guideCode, floorDistance, 0, 0, 0);
				// Minutes are derived from the time just computed.
				totalRoute.route.timeMinutes = guideTIme.getTimeMinutes(totalRoute.route.time);				
			}	
			else{ 
								
				// Same next-segment lookup as above; segments without a valid next index keep
				// default move fields and time.
				int floorIndex = routeFloorData.getNextFloorString(a);				
				if( floorIndex > 0){
									
					RouteFloorInfo nextFloorData = routeFloorData.getFloorData(floorIndex);
					
					//층 이동 카운트
					totalRoute.route.moveFloorCount = RouteSupport.getFloorCount(floorData.bzOrderEnd, nextFloorData.bzOrder);
					
					//층 이동 표시
					totalRoute.route.text = guideString.toGoFloorGuide(guideCode, guidePoiFloor, nextFloorData.floor);
					
					totalRoute.route.moveFloorCount = RouteSupport.getFloorCount(floorData.bzOrderEnd, nextFloorData.bzOrder);
					
					// Floor-move codes get floor-count and target-floor text, while other codes
					// (such as 18) get the next clx's name.
					if(GuideCode.isMoveFloorGuideCode(guideCode)){
						totalRoute.route.moveText = guideString.floorCount( guideCode, totalRoute.route.moveFloorCount );
						totalRoute.route.goToFloor = guideString.toGofloor(nextFloorData.floor);
					}						
					else{
						totalRoute.route.moveText = guideString.floorName(guideCode, getIdName(network.getClxId(nextFloorData.clxIndex)));						
						totalRoute.route.goToFloor = guideString.toGofloor(getIdName(network.getClxId(nextFloorData.clxIndex)));
					}						
						
					// The moving text combines the floor count with the next segment's floor
					// label.
					totalRoute.route.movingText = guideString.makeMovingFloorText(totalRoute.route.moveFloorCount, nextFloorData.floor);					
					
					totalRoute.route.moveType = guideCode;	
					totalRoute.route.movingFloor = nextFloorData.floor;					
						
					//예상 시간은 다음 층 정보로 계산한다.
					nextFloorData = routeFloorData.getFloorData(floorData.routeFloorIndex + 1);
					// Time uses the segment at routeFloorIndex + 1. The escalator distance is
					// non-zero only for code 6 with different route indexes.
					totalRoute.route.time = guideTIme.getEstimateTime( guideCode, floorDistance, getEscalatorDistance(route, guideCode, floorData.routeIndex.end, nextFloorData.routeIndex.start ), floorData.bzOrderEnd, nextFloorData.bzOrder);
					totalRoute.route.timeMinutes = guideTIme.getTimeMinutes(totalRoute.route.time);												
				}
			}				

			//출발, 도착 좌표 - 출발, 도착 층이면 요청 값으로 적용하기
			setFloorStartGoalPoint( totalRoute, routeResult, a, floorDataCount);			
		
			// Each segment adds its own rounded meters, so totals can differ from rounding the
			// sum. Example: segments of 250 and 180 give 2 + 1 = 3, not 4.
			totalDistance += getCmToMeter(floorDistance);
		
			// totalTime and totalTimeMinutes are plain sums of the per-segment values.
			resultGuide.guide.add(totalRoute);					
			
			// Per-segment minutes are summed as they are, not recomputed from totalTime.
			totalTime += totalRoute.route.time;
			totalTimeMinutes += totalRoute.route.timeMinutes;
		}
		
		//시작, 도착 좌표 정보 셋팅
		setStartGoalInfo(routeResult, routeFloorData, route, totalDistance, totalTime, totalTimeMinutes);
		
		// Only with at least one segment are the start POI text and the floor labels set. POI
		// coordinates are copied only when the POI is valid.
		if( resultGuide.guide.size() > 0 ){
			
			//출발지로 가는 poi 정보 만들어내기
			PoiInfo poiInfo = new PoiInfo();
		
			// The POI is computed from the finished resultGuide, so it must come after
			// setStartGoalInfo.
			guidePoi.getToStartPoint( routeResult, routeFloorData, resultGuide, poiInfo);		
			
			resultGuide.startGuideString = guideString.makeStringStartGuide(poiInfo.text);
			
			resultGuide.poiGId = poiInfo.getGid();
			
			if( poiInfo.isValid())
			{
				resultGuide.poiX = poiInfo.x;
				resultGuide.poiY = poiInfo.y;
				resultGuide.poiText = poiInfo.text;
			}
			
			// The first and last segments' display floors become the result's start and goal
			// floors.
			routeResult.getResult().setStartFloor(resultGuide.guide.get(0).route.floor);
			routeResult.getResult().setGoalFloor(resultGuide.guide.get(resultGuide.guide.size() - 1).route.floor);
			
			return true;	
		}
		
		// Reached when routeFloorData has no segments.
		return false;		
	} 	
	
	private void makeAddFloorIndexAndIconNum(){
		
		//Total index 만들기		
		int guideFloorCount = resultGuide.guide.size();
		int totalIndex = 0;				
	
		ArrayList<AddFloorInfo> addFloorList = new ArrayList<AddFloorInfo>();
		AddFloorInfo addFloorInfo = new AddFloorInfo();
		
		//geometry 층 인덱스 만들기
		for(int a=0; a < guideFloorCount; ++a ){
			
			ResultRoutes routeFloorInfo = resultGuide.guide.get(a);
			
			if(0 == a ) addFloorInfo.cZOrder = routeFloorInfo.route.cZOrder;
			
			if( addFloorInfo.cZOrder == routeFloorInfo.route.cZOrder ){
				addFloorInfo.floorIndex.add(a);
			}
				
			if( addFloorInfo.cZOrder != routeFloorInfo.route.cZOrder ){
				
				addFloorList.add(addFloorInfo);
				addFloorInfo = new AddFloorInfo();
				addFloorInfo.cZOrder = routeFloorInfo.route.cZOrder;
			}
			
			//마지막 데이터인 경우 도 추가
			else if( a == (guideFloorCount-1) ){
				
				addFloorList.add(addFloorInfo);
				addFloorInfo = new AddFloorInfo();
				addFloorInfo.cZOrder = routeFloorInfo.route.cZOrder;
			}
		}
		
		//floor index, total index 만들기
		for(int a=0; a < guideFloorCount; ++a ){
			
			ResultRoutes routeFloorInfo = resultGuide.guide.get(a);			
			
			//해당 cZOrder 찾기
			for( int b=0; b < addFloorList.size(); ++b ){
				
				AddFloorInfo addFloorInfoReal = addFloorList.get(b);
				boolean findFilght = false;
				
				if( addFloorInfoReal.cZOrder == routeFloorInfo.route.cZOrder){
					
					for (int c = 0; c < addFloorInfoReal.floorIndex.size(); ++c) {
						if( addFloorInfoReal.floorIndex.get(c) == b ){
							findFilght = true;
							
						}
					}						
				}
				
				if( true == findFilght ){
					
					for (int c = 0; c < addFloorInfoReal.floorIndex.size(); ++c) {						
						routeFloorInfo.route.addFloorIndex.add(addFloorInfoReal.floorIndex.get(c));
					}						
					
					break;
				}
			}
			
			
			totalIndex = 0;
			for(int c = 0; c < routeFloorInfo.route.addFloorIndex.size(); ++c){
				
				if( routeFloorInfo.route.addFloorIndex.get(c) == a) break;
				totalIndex += routeFloorInfo.route.iconCount;
			}
			
			
			
			//guideInfo 에 넣기
			int iconSize = routeFloorInfo.route.icons.get(0).points.size(); 
			
			for( int v = 0; v < iconSize; ++v){
				
				int type = routeFloorInfo.route.icons.get(0).points.get(v).type;
				
				if( 0 == type){
					
					routeFloorInfo.route.icons.get(0).points.get(v).iconNumber = 0;
					
				}
				//첫번째와 마지막 계단, 에스컬, 엘리베이터 안내
				else if( 0 == v ){
					
					if( (4 == type) || (5 == type) || (6 == type) ){
						routeFloorInfo.route.icons.get(0).points.get(v).iconNumber = 0;
					}
					else{
						++totalIndex;
						routeFloorInfo.route.icons.get(0).points.get(v).iconNumber = totalIndex;
					}					
				}
				else if( (iconSize-1) == v ){
					
					if( (4 == type) || (5 == type) || (6 == type) ){
						routeFloorInfo.route.icons.get(0).points.get(v).iconNumber = 0;
					}
					else{
						++totalIndex;
						routeFloorInfo.route.icons.get(0).points.get(v).iconNumber = totalIndex;
					}
				}
				else{
					++totalIndex;
					routeFloorInfo.route.icons.get(0).points.get(v).iconNumber = totalIndex;
				}				
			}							
			
			routeFloorInfo.route.iconCount = totalIndex;
			
			
		}
		
	} 
	
	/**
	 * Builds the drawable polyline pieces for one segment. The first segment adds a DASH piece
	 * from the requested start through the links before guidance begins. The main range is split
	 * into NORMAL or GROUND pieces wherever the ground flag changes. The last segment adds a DASH
	 * piece from the guide end to the requested goal.
	 */
	private void makeFloorPath( RouteResult.RouteRecommend route, RouteFloorInfo floorData, ResultRoutes totalRoute, RouteResult routeResult, int floor, int floorDataCount){
		
		RouteResult.Path path = route.getPath().get( floorData.pathIndex.start);
		Node node = Node.parse(network.readNode(path.getB(), RouteSupport.getNodeIndexStart(path.getB(), path.getL(), path.getN())));
		ResultPaths total = new ResultPaths(); 
		
		int pathStartIndex = floorData.pathIndex.start;
		int pathEndIndex = floorData.pathIndex.end;
		
		// Only the first segment gets a leading dashed piece.
		if( 0 == floor ){
			
			setResultPathStyle( total, RoutePathStyle.DASH);
						
			//첫번째 영역
			if(0 == floorData.pathIndex.start){
				// When the segment starts at path 0, the route start coordinates are used;
				// otherwise the start node of the first path entry is used.
				addStartGoalPoint( true, totalRoute, routeResult, route.getStart().getX(), route.getStart().getY(), total);
			}
			else{
				addStartGoalPoint( true, totalRoute, routeResult, node.getX(), node.getY(), total);
			}
			
			
			for( int k = pathStartIndex; k < floorData.guideIndex.start; ++k) { 
				
				// Nodes of links before guideIndex.start, such as those skipped by
				// removeStartLink, are drawn in the dashed piece.
				RouteResult.Path	path1 = route.getPath().get(k);				
				node = Node.parse(network.readNode(path1.getB(), path1.getN()));				
				
				addResultPathPoint( total, node.getX(), node.getY());
			}

			// The main piece then starts where guidance starts.
			pathStartIndex = floorData.guideIndex.start;
			totalRoute.route.paths.add(total);			
		}
		
		//마지막
		if(floorDataCount-1 == floor ){ 
			// The last segment ends its main piece at the last guide link; the remaining links go
			// to the trailing dashed piece.
			pathEndIndex = floorData.guideIndex.end;
		}
		
		ResultPaths total1 = new ResultPaths();		
		setResultPathStyle( total1, RoutePathStyle.NORMAL);
	
		// A main piece starting at path 0 begins at the route start; otherwise it begins at that
		// entry's start node.
		if(0 == pathStartIndex){
			addResultPathPoint( total1, route.getStart().getX(), route.getStart().getY());
		}
		else{	
		
			RouteResult.Path	path1 = route.getPath().get(pathStartIndex);
			node = Node.parse(network.readNode(path1.getB(), RouteSupport.getNodeIndexStart(path1.getB(), path1.getL(), path1.getN())));
			addResultPathPoint( total1, node.getX(), node.getY());			
		}
		
		// Ground flag of the piece being built, taken from its first link.
		boolean isGrondCover = false;
		//Middle 
		for( int k = pathStartIndex; k < pathEndIndex; ++k) {
			
			// Each path entry contributes the node from its getN() to the current piece.
			RouteResult.Path	path1 = route.getPath().get(k);
			node = Node.parse(network.readNode(path1.getB(), path1.getN()));
			
			addResultPathPoint( total1, node.getX(), node.getY());

			Link link = Link.parse(network.readLink(path1.getB(), path1.getL()));			
			
			if( k == pathStartIndex){
				isGrondCover = link.isGround(); 
			}	
			
			//추가(삽입) 경로 지상인지 실내인지 확인 기존 지상인지 아닌지 비교
			if( isGrondCover != link.isGround()){
				// When the flag flips, the piece is closed with the style of the old flag and a
				// new one starts at the same node, so adjacent pieces join. Its style is set when
				// it is closed later.
				if( true == isGrondCover) setResultPathStyle( total1, RoutePathStyle.GROUND);
				else  setResultPathStyle( total1, RoutePathStyle.NORMAL);
				totalRoute.route.paths.add(total1);
				
				//새로 추가 하기
				total1 = new ResultPaths();				
				addResultPathPoint( total1, node.getX(), node.getY());				
				isGrondCover = link.isGround();
			}
		}
		
		if(floorDataCount-1 == floor ){
			
			// The last segment ends at the route goal only when the guide end equals the route
			// end; otherwise it ends at the guide end's node.
			if( floorData.routeIndex.end == pathEndIndex ){
				addResultPathPoint( total1, route.getGoal().getX(), route.getGoal().getY());
			}
			else{
				RouteResult.Path	path1 = route.getPath().get(pathEndIndex);
				node = Node.parse(network.readNode(path1.getB(), path1.getN()));
				
				addResultPathPoint( total1, node.getX(), node.getY());
			}			
		}	
		else{ 
			// Non-last segments end at the node of pathEndIndex, the segment's pathIndex.end.
			RouteResult.Path	path1 = route.getPath().get(pathEndIndex);
			node = Node.parse(network.readNode(path1.getB(), path1.getN()));
			
			addResultPathPoint( total1, node.getX(), node.getY());				
		}
		
		// The final piece is styled by the flag of its last run of links.
		if( true == isGrondCover) setResultPathStyle( total1, RoutePathStyle.GROUND);
		else  setResultPathStyle( total1, RoutePathStyle.NORMAL);
		totalRoute.route.paths.add(total1);		
		
		// The trailing piece ends with the network goal point followed by the requested goal
		// point.
		if(floorDataCount-1 == floor ){
			
			ResultPaths total2 = new ResultPaths();			
			setResultPathStyle( total2, RoutePathStyle.DASH);
						
			//Last area
			for( int k = pathEndIndex; k < floorData.pathIndex.end; ++k) {
				
				RouteResult.Path	path1 = route.getPath().get(k);		
				node = Node.parse(network.readNode(path1.getB(), path1.getN()));				
				
				addResultPathPoint( total2, node.getX(), node.getY());
			}			
			
			//마지막 위치 옆에 붙이기
			addStartGoalPoint( false, totalRoute, routeResult, route.getGoal().getX(), route.getGoal().getY(), total2);
			totalRoute.route.paths.add(total2);
		}
		
	}	
	

	
	/**
	 * Fills start data from the first path entry and goal data from the last: clx ids, full floor
	 * names, strings and cZOrders. It also sums floors moved and sets the totals. guideFloorCount
	 * is set here, which is what makes isValidGuideData true.
	 */
	private void setStartGoalInfo(RouteResult routeResult, RouteFloorData routeFloorData, RouteResult.RouteRecommend route, int distance, int time, int timeMinutes) {
		
		//복합화 정보 가져오기
		resultGuide.startClxId = routeResult.getResult().getStartClxId();
		RouteResult.Path path = route.getPath().get(0);
		Clx clx = network.readClxCache(path.getB());
		Node node = network.readNodeCache(path.getB(), path.getN());
		resultGuide.startFloor = clx.floorIndexToFullFloor(node.getFloorIndex());
		resultGuide.startString = routeResult.getResult().getStartString(); 
		resultGuide.startCZOrder = routeResult.getResult().getStartCZOrder();
		
		resultGuide.goalClxId = routeResult.getResult().getGoalClxId();
		// 복합화 정보 가져오기
		path = route.getPath().get(route.getPath().size() - 1);
		clx = network.readClxCache(path.getB());
		node = network.readNodeCache(path.getB(), path.getN());
		resultGuide.goalFloor = clx.floorIndexToFullFloor(node.getFloorIndex());
		resultGuide.goalString = routeResult.getResult().getGoalString();
		resultGuide.goalCZOrder = routeResult.getResult().getGoalCZOrder();
		
		resultGuide.totalMoveFloorCount = 0;
		// Every segment except the last adds its absolute moveFloorCount; escalator pass segments
		// (escalatorPassFloor 0) add nothing. Example: counts 2 and -1 on ordinary segments give
		// 3.
		for (int a = 0; a < resultGuide.guide.size()-1; ++a) {
			
			if( 0 != resultGuide.guide.get(a).route.escalatorPassFloor ){				
				resultGuide.totalMoveFloorCount += Math.abs(resultGuide.guide.get(a).route.moveFloorCount);
			}
		}
		
		resultGuide.guideFloorCount = resultGuide.guide.size();
		resultGuide.totalDistance = distance;
		resultGuide.totalTime = time;
		resultGuide.totalTimeMinutes = timeMinutes;
	}

	
	/**
	 * Sums link lengths from start to end inclusive. Example: start 3 and end 5 add links 3, 4 and
	 * 5. A start greater than end gives 0.
	 */
	private int sumLinkLength( RouteResult.RouteRecommend route, int start, int end){
		
		int sum = 0;
		
		for (int a = start; a < end+1; ++a) {
			
			RouteResult.Path path = route.getPath().get(a);			
			Link	link = Link.parse(network.readLink(path.getB(), path.getL()));			
			sum += link.getLength();
		}
	
		return sum;
	}
		
	
	/**
	 * Decides arrival from the remaining guide distance compared with
	 * MMDistance.getGuideFinish(ground). It applies on the segment's last guide link and on the
	 * link before it, and it is false on any other link.
	 */
	private boolean checkGuideEnd( RouteResult.RouteRecommend route, int index, int guideDistance, int endIndex, boolean ground){	
		
		if( index == endIndex ){
			
			//Foreign Goal
			if( guideDistance <= MMDistance.getGuideFinish(ground)){
				
				return true;
			}						
		}
		else if( index == (endIndex-1) ){
			
			//case : 1 - 분기1교차 / 2 - 직선, 커브
			RouteResult.Path path = route.getPath().get(index+1);
			// One link before the end, the next link's far node is examined: its end node when dir
			// is true, its start node otherwise.
			Link	link = Link.parse(network.readLink(path.getB(), path.getL()));
			Node	sNode = Node.parse(network.readNode(path.getB(), link.getIdNodeStart()));
			Node	eNode = Node.parse(network.readNode(path.getB(), link.getIdNodeEnd()));
			
			boolean dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
			int connectCount = eNode.getLinks().length; //링크 연결 갯수
			
			// When that node has a single link, the next link's length is removed before the test.
			// Example: guideDistance 700 and a next link of 600 leave 100 to compare. With more
			// links, the full 700 is compared.
			if( false == dir ) connectCount = sNode.getLinks().length;
			
			//다음 링크가 분기 1개인 경우 
			int remainLinkLength = guideDistance - link.getLength();
			
			//다음 링크를 안내 지점으로 본다.
			if( connectCount == 1 ){
				//Foreign Goal
				if( remainLinkLength <= MMDistance.getGuideFinish(ground)){
					
					return true;
				}
				
			}
			else if( guideDistance <= MMDistance.getGuideFinish(ground)){
				return true;
			}
			
		}		
		
		return false;
	}	
	
	/**
	 * Clears the arrival latch so getGuideInfo reports guidance again.
	 */
	public void resetGuide(){
		//목적지 안내 리셋
		isGuideEnd = false;
	}	
	
	//zone id를 찾기 위한 함수
	private String getZoneId( String clxId, int RouteIndex, RouteResult.RouteRecommend route){
		
		// The zone id comes from the link at RouteIndex, read for the given clx id.
		RouteResult.Path path = route.getPath().get(RouteIndex);
		Link link = Link.parse(network.readLink(path.getB(), path.getL()));		
		return link.getZoneId(clxId);
	}	
	
	private void setResultPathStyle( ResultPaths total, int type ){
					
		// GROUND uses the dash colour and width but its own mode string; unknown values fall back
		// to NORMAL.
		switch ( type )
		{
			case RoutePathStyle.NORMAL: 
				total.color = StaticMapData.normalRGB;
				total.width = StaticMapData.normalWidth;
				total.mode = "normal";
				break;
			case RoutePathStyle.DASH:
				total.color = StaticMapData.dashRGB;
				total.width = StaticMapData.dashWidth;
				total.mode = "dash";
				break;
			case RoutePathStyle.GROUND:
				total.color = StaticMapData.dashRGB;
				total.width = StaticMapData.dashWidth;
				total.mode = "ground";
				break;
			default:
				total.color = StaticMapData.normalRGB;
				total.width = StaticMapData.normalWidth;
				total.mode = "normal";
				break;			
		} 
		
		
	}
	
	/**
	 * Coordinates are converted with Coord.Map2Goog before being stored.
	 */
	private void addResultPathPoint( ResultPaths total, int x, int y ){
		DPoint ptPath = new DPoint();
		ptPath.x = x;
		ptPath.y = y;						
		ptPath = Coord.Map2Goog(ptPath.x, ptPath.y);
		total.path.add(ptPath);
		
	}
	
	/**
	 * The requested start or goal point is stored as given, without Coord.Map2Goog. The network
	 * point is placed after the request for a start and before it for a goal, so each piece runs
	 * outward in travel order.
	 */
	private void addStartGoalPoint(boolean start, ResultRoutes totalRoute, RouteResult routeResult, int x, int y, ResultPaths total){
		
		DPoint ptPath = new DPoint();
		
		if( true == start) {
			
			ptPath.x = routeResult.getResult().getStartRequestX();
			ptPath.y = routeResult.getResult().getStartRequestY();
			
			total.path.add(ptPath);
			addResultPathPoint(total, x, y);
		}
		else{
						
			addResultPathPoint(total, x, y);
			
			ptPath.x = routeResult.getResult().getGoalRequestX();
			ptPath.y = routeResult.getResult().getGoalRequestY();
			
			total.path.add(ptPath);
		}					
	}
	
	
	/**
	 * The first segment starts at the requested start; others start at the first point of their
	 * first path piece. The last segment ends at the requested goal; others end at the final point
	 * of their last piece. makeFloorPath always adds at least one piece.
	 */
	private void setFloorStartGoalPoint(ResultRoutes totalRoute, RouteResult routeResult, int floor, int floorCount){
		
		if(0 == floor ){
			totalRoute.route.floorStartX = routeResult.getResult().getStartRequestX();
			totalRoute.route.floorStartY = routeResult.getResult().getStartRequestY();
		}
		else{			
			totalRoute.route.floorStartX = totalRoute.route.paths.get(0).path.get(0).x;
			totalRoute.route.floorStartY = totalRoute.route.paths.get(0).path.get(0).y;
		}
		
		
		if( (floorCount-1) == floor  ){
			
			totalRoute.route.floorGoalX = routeResult.getResult().getGoalRequestX();
			totalRoute.route.floorGoalY = routeResult.getResult().getGoalRequestY();
		}
		else{
					
			int paths_index = totalRoute.route.paths.size() - 1; 
			int path_index = totalRoute.route.paths.get(paths_index).path.size() - 1;
			totalRoute.route.floorGoalX = totalRoute.route.paths.get(paths_index).path.get(path_index).x;
			totalRoute.route.floorGoalY = totalRoute.route.paths.get(paths_index).path.get(path_index).y;
		}		
	}

	/**
	 * Returns 4 for a stair node, 9 for an express elevator, 5 for other elevators and 6 for an
	 * escalator; any other node type returns the given code unchanged.
	 */
	private int getGuideCodeFromMovementNode(int DONG_ID, int NoID, int guide){
			
		Node	node = Node.parse(network.readNode(DONG_ID, NoID));
		NodeType attr = node.getType();
		
		int guideCode = guide;
		
		if( attr == NodeType.kInStairNode){
			guideCode = 4;	//계단
		}
		else if( attr == NodeType.kInElevatorNode )
		{
			//엘리베이터
			if( node.getTypeSub() == NodeSubType.ksExpress){
				guideCode = 9; //급행으로 통과
			}
			else{
				guideCode = 5;
			}
		}
		else if( attr == NodeType.kInEscalatorNode ){
			guideCode = 6; //에스컬레이터	
		}
		
		return guideCode;
	}
	
	//출발 직후 짧은 거리의 회전 링크를 안내 시작에서 제외한다
	private void removeStartLink(RouteFloorData routeFloorData, RouteResult routeResult)
	{
		
		// Nothing is done when there are no segments.
		if( routeFloorData.getCount() < 1) return;
		
		int pathIndex = routeResult.getCurrentIndex();
		RouteResult.RouteRecommend route = routeResult.getResult().getRoute().get(pathIndex);
		
		RouteFloorInfo floorData = routeFloorData.getFloorData(0);
		
		int guideDistance = 0;		//직진 거리 비교
		
		//첫번째 링크
		RouteResult.Path path = route.getPath().get(floorData.guideIndex.start);
		
		// The connection count of the node at getN() of the first guide path decides the turn
		// threshold for the first link.
		Node node = Node.parse(network.readNode(path.getB(), path.getN()));
		int nodeConnectCount = node.getLinks().length;
		
		int oldLinkAngle = RouteSupport.getLinkAngle(path);
		
		int distanceCompute = 0;
		
		Clx clx = network.readClxCache(path.getB());
		ratioX = clx.getMeterX();
		ratioY = clx.getMeterY();
		
		int removeStartIndex = floorData.guideIndex.start;
		int totalDistance = 0;
		int discardTotal = 0;
		
		//path 돈다
		for (int a =floorData.guideIndex.start; a < floorData.guideIndex.end; ++a) {
			
			Link	link = Link.parse(network.readLink(path.getB(), path.getL()));
			
			// Only when the guide starts at route index 0 is the first step measured from the
			// route start to the node; later links use their stored length.
			if( 0 == a ){
				distanceCompute = RouteSupport.distance(route.getStart().getX(), route.getStart().getY(), node.getX(), node.getY(), ratioX, ratioY);
			}
			else{
				distanceCompute = link.getLength();
			}
			
			guideDistance += distanceCompute;
			
			RouteResult.Path nextPath = route.getPath().get(a+1);
			int newLinkAngle = RouteSupport.getLinkAngle(nextPath);
			
			int turnAngle = Coord.dirAngle(oldLinkAngle, newLinkAngle);
			
			// The turn is measured between the current path entry and the next one.
			int guide = makeTurn(turnAngle, nodeConnectCount);
			
			// A turn reached within 500 of the previous turn (or of the start) moves the removal
			// point past it. Example: a turn after 300 makes guideIndex.start a+1. The distance
			// counter restarts at every turn.
			if( guide != 0 && 1 != guide ){
				if(guideDistance < 500 ){
					++discardTotal;
					removeStartIndex = a+1;
				}
				
				guideDistance = 0;
			}
			
			// The window slides one entry forward, so the next pass reads the next link and its
			// node.
			node = Node.parse(network.readNode(nextPath.getB(), nextPath.getN()));
			nodeConnectCount = node.getLinks().length; 
			path = nextPath;
			oldLinkAngle = newLinkAngle;
			

			//삭제처리
			totalDistance += distanceCompute;
			// The scan ends after 1000 of total distance or after two removals.
			if( totalDistance > 1000 ) break;
			if( 2 <= discardTotal ) break;
		}
		
		if( removeStartIndex != floorData.guideIndex.start){
			
			floorData.guideIndex.start = removeStartIndex;
		}
		
	}
	
	
	//직진성 처리가 필요한 link indx return
	private int isStraigtButCurve(int guideCode, int width, RouteResult.RouteRecommend route, int startIndex, int GoalIndex)
	{
		// Only turn codes are checked, and at least three links must remain (startIndex + 2 <
		// GoalIndex). When the link after the turn is shorter than 500 or narrower than width,
		// makeTurn is applied to the angle between it and the following link. If
		// GuideCode.isStraigtButCurve accepts the pair, startIndex + 2 is returned; otherwise the
		// result is -1.
		int midLinkIndex = -1;		
		
		if( true == GuideCode.isTurnGuide(guideCode)) {
			
			//분기 
			if( (startIndex + 2) < GoalIndex )
			{
				// The link after the turn (startIndex + 1) is the short jog being tested; its
				// angle follows travel direction via dir.
				RouteResult.Path path = route.getPath().get(startIndex+1);
			
				Link	link = Link.parse(network.readLink(path.getB(), path.getL()));		
				Node	sNode = Node.parse(network.readNode(path.getB(), link.getIdNodeStart()));
				Node	eNode = Node.parse(network.readNode(path.getB(), link.getIdNodeEnd()));			
								
				boolean dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
			
				int connectCount = eNode.getLinks().length; //링크 연결 갯수
			
				//link 각도
				int curreantLinkAngle = RouteSupport.getAngle(sNode.getX(), sNode.getY(), eNode.getX(), eNode.getY());				
				if( false == dir ) curreantLinkAngle = RouteSupport.getAngle(eNode.getX(), eNode.getY(), sNode.getX(), sNode.getY());				
				
				//다음 링크 각도 구하기
				RouteResult.Path nextPath = route.getPath().get(startIndex+2);
				
				Link	nextLink = Link.parse(network.readLink(nextPath.getB(), nextPath.getL()));		
				Node	nextSNode = Node.parse(network.readNode(nextPath.getB(), nextLink.getIdNodeStart()));
				Node	nextENode = Node.parse(network.readNode(nextPath.getB(), nextLink.getIdNodeEnd()));							
				
				boolean nextDir = RouteSupport.getDirection(nextPath.getN(), nextLink.getIdNodeStart(), nextLink.getIdNodeEnd());
				
				//다음(다음) 링크 각도
				int nextLinkAngle = RouteSupport.getAngle(nextSNode.getX(), nextSNode.getY(), nextENode.getX(), nextENode.getY());				
				if( false == nextDir ) nextLinkAngle = RouteSupport.getAngle(nextENode.getX(), nextENode.getY(), nextSNode.getX(), nextSNode.getY());
				
					
				//대상 링크가 5m,척도폭 보다 작아야한다.
				if( link.getLength() < 500 || width > link.getLength() ){
					
					//임시 안내 코드
					int guidecCodeCheck = 0;
					
					//다다음까지 유일 한경우
					if( 1 == connectCount ){

						// The connection count of the jog link's end node sets the turn threshold
						// in makeTurn.
						int turnAngle = Coord.dirAngle( curreantLinkAngle, nextLinkAngle);
						
						guidecCodeCheck = makeTurn(turnAngle, connectCount );						
					}						
					else{

						//다다음이 분기열악 구간
						int turnAngle = Coord.dirAngle( curreantLinkAngle, nextLinkAngle);
						
						guidecCodeCheck  = makeTurn( turnAngle, connectCount);						

					}
					
					
					//찾을때 까지는 좌/우/유턴 만 찾는다
					if( GuideCode.isStraigtButCurve(guideCode, guidecCodeCheck)){
						midLinkIndex = startIndex + 2;
					}
				}
			}
		}			
	
		return midLinkIndex;
	}
	
	
	/**
	 * Truncates to whole meters with a floor of 1. Example: 250 gives 2, while 50 and 0 give 1.
	 */
	public int getCmToMeter(int cm){
		
		int meter = cm/100;		
		if( meter < 1) meter = 1;
		return meter;		
	}
	
	/**
	 * Converts to centimeters with a floor of 100. Example: 3 gives 300, while 0 and negatives
	 * give 100.
	 */
	public int getMeterToCm(int meter){
		int cm = meter * 100;		
		if( cm < 100 ) cm = 100;
		return cm;		
	}
	
	/**
	 * Only code 6 with different route indexes measures the straight distance from the node at
	 * current to the start node of next, using that Clx's scale; everything else gives 0.
	 */
	private int getEscalatorDistance(RouteResult.RouteRecommend route,  int guideCode, int current, int next){
		
		int distance = 0;
		if( 6 == guideCode ){			
			
			if( current != next ){
				
				RouteResult.Path path = route.getPath().get(current);
				Node curruentNode = Node.parse(network.readNode(path.getB(), path.getN()));				
				
				Clx clx = network.readClxCache(path.getB());
				
				path = route.getPath().get(next);
				Node nextNode = Node.parse(network.readNode(path.getB(), RouteSupport.getNodeIndexStart(path.getB(), path.getL(), path.getN())));				
				
				distance = RouteSupport.distance(curruentNode.getX(), curruentNode.getY(), nextNode.getX(), nextNode.getY(), clx.getMeterX(), clx.getMeterY());				
			} 
		}
		
		return distance;
	} 
	
	private int makeStraightPoint2(RouteResult.RouteRecommend route, RouteResult routeResult, int guideCompareDistance, int startLinkIndex, int linkIndex, ResultIcons routeIconTotal  ){
		
		return -1;
	}
	
	/**
	 * Stretches over 3000 get straight points about every 2000. The links from startLinkIndex to
	 * linkIndex are walked inclusively, and a point is added when 2000 have built up, at least
	 * 3000 remain and the POI is valid. A new point sits at the far end of link c, and the
	 * returned index moves to c. The method returns -1 for stretches of 3000 or less.
	 */
	private int makeStraightPoint(RouteResult.RouteRecommend route, RouteResult routeResult, int guideCompareDistance, int startLinkIndex, int linkIndex, ResultIcons routeIconTotal  ){
		int guideLinkIndex = -1;
		
		if( guideCompareDistance > 3000 )
		{	
			int distance2 = 0;
			int midLinkIndex = -1;
			int guideDistance = 0;
			
			
			int guideCompareDistance2 = guideCompareDistance; 
			
			for (int c = startLinkIndex; c < linkIndex+1; ++c) {	
				
				RouteResult.Path path1 = route.getPath().get(c);
				Link	link1 = Link.parse(network.readLink(path1.getB(), path1.getL()));
					
				// midLinkIndex and guideDistance record the first link of the current 2000 window.
				if( 0 == distance2 ) {
					
					midLinkIndex = c; 
					guideDistance = link1.getLength();
				}
				
				distance2 += link1.getLength();
				guideCompareDistance2 -= link1.getLength();
				
				// Example: a 5000 stretch of 1000 links reaches 2000 after two links with 3000
				// left and adds a point. After four links only 1000 are left, so the loop breaks.
				if( distance2 >= 2000)
				{
					//남은 거리가 짧으면 직진 안내를 더 만들지 않는다
					if( guideCompareDistance2 < 3000){
						
						break;
					}
					
					PoiInfo	poiInfo = new PoiInfo();
					
					guidePoi.getStraightPoi(2000, distance2, midLinkIndex, c, guideDistance, guideLinkIndex, route, poiInfo );
					
					// An invalid POI leaves distance2 growing, so the next link tries again.
					if( true == poiInfo.isValid())
					{
						// The POI's gid is passed to the next getStraightPoi call in this loop.
						guideLinkIndex = poiInfo.getGid();
						
						//안내를 전경로에서 계산하는 링크의 끝들로 처리
						boolean dir = RouteSupport.getDirection(path1.getN(), link1.getIdNodeStart(), link1.getIdNodeEnd());
						// The point sits on the last knot when dir is true and on the first knot
						// otherwise.
						int xxx = (true == dir) ? link1.getKnots()[link1.getKnots().length-1].x : link1.getKnots()[0].x;					
						int yyy = (true == dir) ? link1.getKnots()[link1.getKnots().length-1].y : link1.getKnots()[0].y;	
						
						addStraightPoint(xxx, yyy, path1, distance2, 0, midLinkIndex, c, routeResult, routeIconTotal, poiInfo);
						
						//안내 계산 기준 직행 안내 link index 변경 처리
						startLinkIndex = c;
						
						// The window restarts after each added point.
						distance2 = 0;
						
					}					
				}				
			}			
		}
		else{
			startLinkIndex = -1;
		}
		
		// If no point was added on a long stretch, the start index comes back unchanged.
		return startLinkIndex;		
	}	
	
	/**
	 * Straight points use code 1, cover the links from midLinkIndex to guideIndex, and their text
	 * states the distance in whole meters.
	 */
	private void addStraightPoint(int x, int y, RouteResult.Path path, int distance, int compare, int midLinkIndex, int guideIndex, RouteResult routeResult, ResultIcons routeIconTotal, PoiInfo poiInfo){
		
		ResultIconPath total = new ResultIconPath();		
		
		total.setPoiInfo(poiInfo);

		total.setPoint(x, y);
		
		total.distance = distance;
		
		total.guideCode = 1;
		total.linkId = path.getL();
		total.nodeIndex = path.getN();
		total.routeLinkIndexStart = midLinkIndex;
		total.routeLinkIndexGoal = guideIndex;
		
		total.codeText = guideString.getCodeString(total.guideCode);
		total.guideText = guideString.straight( getCmToMeter(distance), poiInfo);					
		total.type = GuideIconType.guideCodeToIconType(total.guideCode);
		
		total.angle1 = RouteSupport.getLinkAngle(path);
		total.angle2 = total.angle1;
		
		routeIconTotal.points.add(total);			
	}
	
	
	
	private void addFloor1stPoint( RouteResult.RouteRecommend route, RouteResult.Path path, RouteResult routeResult, PoiInfo poiInfo, ResultIcons routeIconTotal ){
		
		ResultIconPath total = new ResultIconPath();
		
		// With routeResult the point goes at the route start. Without it, the point goes at the
		// path's start node, shifted off stair nodes.
		if(null == routeResult){ 
		
			//시작 좌표 계산					
			Node	node = Node.parse(network.readNode(path.getB(), RouteSupport.getNodeIndexStart(path.getB(), path.getL(), path.getN())));
			
			//계단의 경우 " 계단 오른쪽/왼쪽에 있습니다" 를 위해서 위치를 외부로 셋팅한다.
			if( NodeType.kInStairNode == node.getType()){
				//이전 경로의 링크를 얻는다
				Link linkStair = Link.parse(Route.getInstance().readLink(path.getB(), path.getL()));
				// The comparison node is the link's start node when its id equals path.getN(), and
				// its end node otherwise.
				Node nodeCompare = Node.parse(network.readNode(path.getB(), (linkStair.getIdNodeStart() == path.getN()) ? linkStair.getIdNodeStart() : linkStair.getIdNodeEnd()));
				
				//30cm 나감
				int addX = nodeCompare.getX() - node.getX();
				int addY = nodeCompare.getY() - node.getY();
				// The shift is 30 scaled by each axis delta over the link length. Example: dx 600
				// on a 600 link gives 30, and dx 300 gives 15.
				addX = (addX * 30) / linkStair.getLength();
				addY = (addY * 30) / linkStair.getLength(); 
				
				total.setPoint(node.getX() + addX, node.getY() + addY );
			}
			else{
				total.setPoint(node.getX(), node.getY() );
			}
		}
		else{
			total.setPoint( route.getStart().getX(), route.getStart().getY());
		}	
		
		// The point always uses code 1's text and icon and has useGuide 0, so getGuideInfo never
		// matches it.
		total.codeText = guideString.getCodeString(1);
		total.type = GuideIconType.guideCodeToIconType(1);
		
		total.angle1 = RouteSupport.getLinkAngle(path);
		total.angle2 = total.angle1;
		total.guideText = guideString.startFloor(poiInfo);					
		total.useGuide = 0;
		
		total.setPoiInfo(poiInfo); 		
		
		//안내 문구가 없으면 추가 하지 않기
		if( null != total.guideText) routeIconTotal.points.add(total);
	}
	
	private void addFloorStartPoint( RouteFloorInfo floor, RouteResult.RouteRecommend route, ResultIcons routeIconTotal ){ 
						
		ResultIconPath total = new ResultIconPath();		
		
		// Built at the segment's first route link, not its first guide link.
		RouteResult.Path path = route.getPath().get(floor.routeIndex.start);
			
		//시작 좌표 계산					
		Node	node = Node.parse(network.readNode(path.getB(), RouteSupport.getNodeIndexStart(path.getB(), path.getL(), path.getN()))); 
		
		//계단의 경우 " 계단 오른쪽/왼쪽에 있습니다" 를 위해서 위치를 외부로 셋팅한다.
		if( NodeType.kInStairNode == node.getType()){		
			
			//이전 경로의 링크를 얻는다
			Link linkStair = Link.parse(Route.getInstance().readLink(path.getB(), path.getL()));
			Node nodeCompare = Node.parse(network.readNode(path.getB(), (linkStair.getIdNodeStart() == path.getN()) ? linkStair.getIdNodeStart() : linkStair.getIdNodeEnd()));
			
			//30cm 나감
			int addX = nodeCompare.getX() - node.getX();
			int addY = nodeCompare.getY() - node.getY();
			// Same stair shift as in addFloor1stPoint: 30 scaled by axis delta over link length.
			addX = (addX * 30) / linkStair.getLength();
			addY = (addY * 30) / linkStair.getLength(); 
			
			total.setPoint(node.getX() + addX, node.getY() + addY );
		}
		else{
			total.setPoint(node.getX(), node.getY() );
		}
		
		// The code comes from the start node's type, or 0 when it is not a stair, elevator or
		// escalator.
		total.guideCode = getGuideCodeFromMovementNode( path.getB(), RouteSupport.getNodeIndexStart(path.getB(), path.getL(), path.getN()), 0 );
		total.codeText = guideString.getCodeString(total.guideCode);
		total.type = GuideIconType.guideCodeToIconType(total.guideCode);
		total.angle1 = RouteSupport.getLinkAngle(path);
		total.angle2 = total.angle1;
		total.guideText = guideString.getStartNode(node);					
		total.useGuide = 0;
		
		routeIconTotal.points.add(total);
		
	}
	
	
	private void addRouteEndStraightPoint( RouteFloorInfo floorData, GuideMakeInfo currentLink, int guideCompareDistance, int startLinkIndex, RouteResult routeResult, RouteResult.RouteRecommend route, ResultIcons routeIconTotal){
				
		ResultIconPath total = new ResultIconPath();
		
		// When guidance runs to the route end, the point goes at the goal unless
		// current.equalGuideAndGoal() holds, in which case current is moved backward and its end
		// is used.
		if(floorData.routeIndex.end == floorData.guideIndex.end){
			
			
			//Relocation Link - Goal 안내 node 앞으로 강제 이동
			if(!currentLink.equalGuideAndGoal()){ 				
				
				total.setPoint(route.getGoal().getX(), route.getGoal().getY());				
			}
			else{
				currentLink.moveBackward();
				total.setPoint(currentLink.endX, currentLink.endY);				
			}
		}
		else{
			// Otherwise, when the guide range ends before the route does, the point goes at
			// current's end.
			total.setPoint(currentLink.endX, currentLink.endY);
		}
		
		total.guideText = guideString.routeEnd(routeResult.getResult().getGoalString(),	getCmToMeter(guideCompareDistance));

		
		total.distance = guideCompareDistance;
		
		// Code 91 is what getGuideInfo treats as the destination point.
		total.guideCode = 91;
		
		total.linkId = currentLink.path.getL();
		total.nodeIndex = currentLink.path.getN();
		total.routeLinkIndexStart = startLinkIndex;
		total.routeLinkIndexGoal = floorData.guideIndex.end;
		
		total.codeText = guideString.getCodeString(total.guideCode);
		// The icon is that of code 1, while codeText comes from 91.
		total.type = GuideIconType.guideCodeToIconType(1);				
		
		total.angle1 = currentLink.linkAngle;
		total.angle2 = total.angle1;
		
		//목적지 안내 추가
		total.poiGId = routeResult.getResult().getGoalGId();
		// POI fields are filled only for a gid above -1, using the goal request point and the goal
		// string.
		if( -1 < total.poiGId ){
			total.poiX = routeResult.getResult().getGoalRequestX();
			total.poiY = routeResult.getResult().getGoalRequestY();
			total.poiText = routeResult.getResult().getGoalString();
		}
		
		routeIconTotal.points.add(total);
		
	}
	
	/**
	 * Marker at the requested goal with code 91, an icon from code 99 and useGuide 0; as the last
	 * point of the last segment it is skipped by getGuideInfo.
	 */
	private void addRouteEndPoint( RouteFloorInfo floorData, RouteResult.RouteRecommend route, RouteResult routeResult, ResultIcons routeIconTotal){
		
		ResultIconPath total1 = new ResultIconPath();
		total1.x = routeResult.getResult().getGoalRequestX();
		total1.y = routeResult.getResult().getGoalRequestY();
		
		total1.useGuide = 0;
		total1.guideCode = 91;
		total1.codeText = guideString.getCodeString(total1.guideCode);
		total1.guideText = guideString.routeRequestEnd(routeResult.getResult().getGoalString());
		total1.type = GuideIconType.guideCodeToIconType(99);
		
		RouteResult.Path path = route.getPath().get( floorData.routeIndex.end);				
		total1.angle1 = RouteSupport.getLinkAngle(path);
		total1.angle2 = total1.angle1;
		
		//요청 좌표를 조회한결과가 POI 맞다면 안내 추가 
		total1.poiGId = routeResult.getResult().getGoalGId();
		if( -1 < total1.poiGId  ){
			total1.poiX = routeResult.getResult().getGoalRequestX();
			total1.poiY = routeResult.getResult().getGoalRequestY();
			total1.poiText = routeResult.getResult().getGoalString();
		}
		
		routeIconTotal.points.add(total1);
	}
	
	/**
	 * Marker at the requested start with code 90's text and code 0's icon; guideCode keeps the
	 * ResultIconPath default.
	 */
	private void addRouteStartPoint(RouteFloorInfo floorData, RouteResult.RouteRecommend route, RouteResult routeResult, ResultIcons routeIconTotal)
	{		
		//start 관련 요청 좌표
		ResultIconPath total1 = new ResultIconPath();
		total1.x = routeResult.getResult().getStartRequestX();
		total1.y = routeResult.getResult().getStartRequestY();
		
		total1.codeText = guideString.getCodeString(90);
		total1.guideText = guideString.routeRequestStart(routeResult.getResult().getStartString());
		
		total1.type = GuideIconType.guideCodeToIconType(0);		
		
		RouteResult.Path path = route.getPath().get(floorData.routeIndex.start);			
		total1.angle1 = RouteSupport.getLinkAngle(path);		
		total1.angle2 = total1.angle1;
		
		total1.useGuide = 0;					
		routeIconTotal.points.add(total1);
	}
	
	
	
	/**
	 * The approach point before a floor or building change covers the links from routeIndex to the
	 * segment's last guide link. At a stair node it first moves current backward, which also
	 * changes current for any later use.
	 */
	private void addFloorLastPoint(int code, int guideCompareDistance, GuideMakeInfo current, int routeIndex, RouteFloorInfo floorData, RouteFloorInfo nextFloorData, PoiInfo poiInfo, ResultIcons routeIconTotal){
		
		ResultIconPath total = new ResultIconPath();
		
		total.setPoiInfo(poiInfo);
					
		//계단 노드이면 안내 위치를 뒤로 이동
		Node	nodeFloor = (true == current.dir) ? current.eNode : current.sNode;
		if( NodeType.kInStairNode == nodeFloor.getType() ) current.moveBackward();
		
		total.setPoint(current.endX, current.endY);
		
		
		if( GuideCode.isMoveFloorGuideCode(code) ){
			// Floor-move codes get moving text with the distance in meters; other codes get the
			// next clx's name.
			total.guideText = guideString.floorMoving(code, poiInfo, getCmToMeter(guideCompareDistance));			
		}
		else{			
			total.guideText = guideString.complexChangeGuide( code, getIdName(network.getClxId(nextFloorData.clxIndex)));
		}

		total.distance = guideCompareDistance;
		
		total.guideCode = code;
		
		//링크 마지막의 node에 대해서, 좌표 처리, 남은 거리 처리
		total.linkId = current.path.getL();
		total.nodeIndex = current.path.getN();
		total.routeLinkIndexStart = routeIndex;
		total.routeLinkIndexGoal = floorData.guideIndex.end;
		
		total.codeText = guideString.getCodeString(code);
		total.type = GuideIconType.guideCodeToIconType(1);
		
		total.angle1 = current.linkAngle;
		total.angle2 = total.angle1;		
		
		routeIconTotal.points.add(total);		
	}
	
	/**
	 * Marker at the node of the segment's last route link with distance 0 and useGuide 0. Its link
	 * range is the single last guide link.
	 */
	private void addFloorEndPoint(int code, String strFloor, int floorCount, RouteFloorInfo floorData, RouteFloorInfo nextFloorData,  RouteResult.RouteRecommend route,  ResultIcons routeIconTotal){
		
		ResultIconPath total2 = new ResultIconPath();
		
		RouteResult.Path path = route.getPath().get(floorData.routeIndex.end); // 마지막 층 변경 링크
		
		Node	node = Node.parse(network.readNode(path.getB(), path.getN()));
		total2.setPoint(node.getX(), node.getY());
		
		
		//계단, 에스컬, 엘리베이터
		if( GuideCode.isMoveFloorGuideCode(code)){
			
			// Floor-move codes describe the target floor and count; other codes name the next clx.
			total2.guideText = guideString.floorChange(code, strFloor, floorCount);
		}
		else{
			total2.guideText = guideString.buildingChange(code, getIdName(network.getClxId(nextFloorData.clxIndex)));
		}
		
		total2.distance = 0;
		
		total2.guideCode = code;
		total2.linkId = path.getL();
		total2.nodeIndex = path.getN();
		total2.routeLinkIndexStart = floorData.guideIndex.end;
		total2.routeLinkIndexGoal = floorData.guideIndex.end;
		
		total2.codeText = guideString.getCodeString(code);
		total2.type = GuideIconType.guideCodeToIconType(code);
		
		total2.angle1 = RouteSupport.getLinkAngle(path);
		total2.angle2 = total2.angle1;
		total2.useGuide = 0;
		
		routeIconTotal.points.add(total2);
	}	
		
	private String getIdName(String id)
	{
		int type = 0;
		
		// Picks the id type by length: 17 characters give 1, 19 give 2, and any other length gives
		// 0.
		if( 17 == id.length()){
			type = 1;
		} 
		else if( 19 == id.length() ){
			type = 2; 
		}
				
		return network.getIdString( type, id , guideLanguage);
	}
}
