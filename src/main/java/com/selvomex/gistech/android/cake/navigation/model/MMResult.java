/*
 * Tracks the live guidance state for one route: map position, floor orders, the route entry and
 * link being followed, and counters for NIPS events and walking. The RouteController constructor
 * seeds this state from the route's first path entry and the request's start point, then reads
 * that link to set the ground flag. setPosition moves the position only when it lies inside the
 * loaded clx box. doGuideEnd combines doEndGuide, nipsPosition and intoGround. setDoNotEndGuide
 * compares against status, so it must run before status is replaced.
 */
package com.selvomex.gistech.android.cake.navigation.model;

import com.selvomex.gistech.android.cake.navigation.Coord;
import com.selvomex.gistech.android.cake.navigation.RouteController;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorData;
import com.selvomex.gistech.android.cake.navigation.guide.RouteGuide;
import com.selvomex.gistech.android.cake.navigation.model.type.NipsRouteType;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Clx;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.RouteResult;

public class MMResult {
	public NipsRouteType status = NipsRouteType.NIPS_ROUTE_GO_START;  //nips 경로 상태
	public int x = 0; //경로탐색 X좌표
	public int y = 0; //경로탐색 Y좌표
	public int clxIdIndex = 0; //clx_id 인덱스 번호
	public String floor = ""; //층정보
	public int bzOrder = 0;
	public int cZOrder = 0; //층정보
	public int gZOrder = 0; //층정보
	public int floorIndex = 0;
	public int accuracy = 0;
	public int linkAngle = 0;
	public int linkIndex = 0;
	public int linkIndexRouteNum = 0;
	public int routeFloorIndex = 0; //건물층 정보
	public NipsEvent prevNipsEvent = null;
	public NipsEvent prevUsedNipsEvent = null;
	public int prevUsedNipsWalkingCount = 0;
	public int prevQstate = 1;
	public int walkCount = 0;
	public boolean pauseWalk = false;
	public int walkCountInMovement = 0;
	private boolean doEndGuide = true;
	public int nipsTime = 0;
	public int nipsRepeatCount = 0;
	public int nipsRecieveCount = 0;
	public int nipsRecieveCountAll = 0;

	private boolean nipsPosition = false;
	private boolean intoGround = false;

	public int qState = 0;
	public int notNipsRepeatCount = 0;
	public NipsRouteType prevStatus = NipsRouteType.NIPS_ROUTE_GO_START;
	public RouteResult.RouteRecommend route; //경로탐색 결과
	public RouteFloorData routeFloorData;
	public RouteGuide routeGuide;
	public Clx clx;

	public MMResult(){}

	/**
	 * Every later step indexes route.getPath(), so the route must have at least one path entry.
	 */
	public MMResult(RouteController mj){
		Route em = Route.getInstance();
		this.route = mj.getRouteRecommend();
		this.routeFloorData = mj.getRouteFloorData();
		this.routeGuide = mj.getRouteGuide();

		// 출발점의 floor 정보(건물 clxid) 셋팅 
		this.clxIdIndex = this.route.getPath().get(0).getB();
		// Both setPosition's box check and the floor label below depend on this clx.
		this.clx = em.readClxCache(this.clxIdIndex);
		RouteResult.PathResult result = mj.getRouteResult().getResult();
		// The int casts below drop any fraction of the converted start point.
		DPoint ptStart = Coord.Goog2Map(result.getStartRequestX(), result.getStartRequestY());
		this.x = (int) ptStart.x;
		this.y = (int) ptStart.y;
		linkIndexRouteNum = 0; 
		this.linkIndex = this.route.getPath().get(this.linkIndexRouteNum).getL();
		this.linkAngle = 0;

		// node 정보(층) 셋팅
		Node node = Node.parse(em.readNode(this.clxIdIndex, this.route.getPath().get(0).getN()));
		this.bzOrder = node.getBzOrder();
		this.floorIndex = node.getFloorIndex();
		this.cZOrder = node.getCzOrder();
		this.gZOrder = node.getgZOrder();
		this.floor = clx.floorIndexToFullFloor(floorIndex);

		this.nipsRecieveCount = 0;
		this.nipsRecieveCountAll = 0;

		this.status = NipsRouteType.NIPS_ROUTE_GO_START;
		this.walkCountInMovement = 0;
		resetExceptionState();
		this.nipsTime = 0;
		this.nipsRepeatCount = 0;
		resetWalkingCount();

		// indoor/outdoor 체크
		RouteResult.Path tPath = this.route.getPath().get(this.linkIndexRouteNum);
		// Reads the link for the same first path entry, so the ground flag matches where guidance
		// starts.
		byte[] p = em.readLink(tPath.getB(), tPath.getL());
		Link link = Link.parse(p);
		setGround(link.isGround());
		this.notNipsRepeatCount = 0;
	}
	
	/**
	 * Clears doEndGuide only on the move from DIFFERENT_FLOOR to IN; only resetExceptionState sets
	 * it back to true.
	 */
	public void setDoNotEndGuide(NipsRouteType newStatus){
		// 다른 층 상태에서 경로 위로 들어온 경우 안내를 종료하지 않는다.
		if(NipsRouteType.NIPS_ROUTE_DIFFERENT_FLOOR == this.status && 
				NipsRouteType.NIPS_ROUTE_IN == newStatus){
            this.doEndGuide = false;
		}
	}

	/**
	 * Counts whole 500 steps of nipsTime and multiplies by 180, e.g. 1200 gives 2 * 180 = 360, and
	 * anything below 500 gives 0; zero, negative or 20000 and above give Integer.MAX_VALUE.
	 */
	public int expectDistancePrevNips(){
		if(nipsTime > 0 && nipsTime < 20000){
			return (nipsTime / 500 ) * 3 * 60;
		}else{
			return Integer.MAX_VALUE;
		}
	}


	/**
	 * The box treats leftTop.y as the top and rightBottom.y as the bottom. When clx is null or any
	 * corner value is 0 or less, every position is accepted. A rejected call leaves everything
	 * unchanged, nipsPosition included.
	 */
	public void setPosition(int x, int y, int cZOrder, int gZOrder, boolean isNipsPosition){
		// 좌표 체크하여 clx 영역 안에 있는 경우만 셋팅한다.
		if( null != this.clx 
				&& this.clx.getLeftTop().x > 0 && this.clx.getLeftTop().y > 0
					&& this.clx.getRightBottom().x > 0 && this.clx.getRightBottom().y > 0
						&& (
								( x < this.clx.getLeftTop().x  ||  x > this.clx.getRightBottom().x  ) 
								||
								( y > this.clx.getLeftTop().y  ||  y < this.clx.getRightBottom().y  )
							)
			){
			return;
		}

		this.x = x;
		this.y = y;
		// adjust floor
		if(-1 != cZOrder){
			this.cZOrder = cZOrder;
		}
		if(-1 != gZOrder){
			this.gZOrder = gZOrder;
		}
		this.nipsPosition = isNipsPosition;
	}
	
	/**
	 * A NIPS position with intoGround false returns false even when doEndGuide is still true.
	 */
	public boolean doGuideEnd(){
		// nips position 이면서 ground 가 아닌 경우 endguide 를 실행하지 않는다.
		return (
				true == doEndGuide
				&& (
						true != nipsPosition 
						|| true == intoGround
						)
			);
	}

	public void resetWalkingCount(){
		walkCount = 0;
		walkCountInMovement = 0; 
	}
	
	public void resetExceptionState(){
		pauseWalk = false;
		doEndGuide = true;
	}
	
	public boolean isGround(){
		return this.intoGround;
	}
	
	public void setGround(boolean flag){
		this.intoGround = flag;
	}
}
