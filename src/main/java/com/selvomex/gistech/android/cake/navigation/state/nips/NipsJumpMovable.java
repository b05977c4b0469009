/*
 * Decides whether a map-matched route position should jump to a NIPS estimate, and moves it there
 * if so. moveNips orders the two points by route link index. It then adds up the route distance
 * between them: the part of each point's own link it covers, plus the full lengths of the links in
 * between. That total is compared with MMDistance's forward or backward limit. Re-entering the
 * route forces a jump, while the ignoreFloorNear field, kept across calls on the shared instance,
 * can hold back one jump at a floor section end. A jump writes the NIPS coordinates and link
 * indices into the MMResult before the link angle is recomputed.
 */
package com.selvomex.gistech.android.cake.navigation.state.nips;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.RouteSupport;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorInfo;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.model.NipsResult;
import com.selvomex.gistech.android.cake.navigation.model.type.NipsRouteType;
import com.selvomex.gistech.android.cake.navigation.state.MMDistance;
import com.selvomex.gistech.android.cake.navigation.state.NipsMapMatching;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.RouteResult;

/**
 * Lazily created singleton; the route network is fetched once, when the object is built.
 */
public class NipsJumpMovable implements NipsMapMatching {
	
	private static final String TAG = "NAVI[Map-Matching:Nips]";
	
	private static NipsJumpMovable instance = null;
	
	private Route network = Route.getInstance();
	
	/**
	 * Set when a jump lands on a floor section end; it blocks that jump and is cleared on the next
	 * call.
	 */
	private boolean ignoreFloorNear = false;
	
	public static NipsJumpMovable getInstance() {
		if(instance  == null) {
			instance =  new NipsJumpMovable();
		}
		return instance;
    }
	
	private NipsJumpMovable() {
	}
	
	@Override
	public void moveNips(MMResult mmResult, NipsEvent event) {
		// 이전에 사용한 NIPS 이벤트와 시각이 다르면 처리하지 않는다.
		if(mmResult.prevUsedNipsEvent != null && mmResult.prevUsedNipsEvent.timestamp != event.timestamp) {
			// A null prevUsedNipsEvent lets any event through.
			return;
		}
		
		boolean jump = false;
		boolean jumpForwardFlag = true;

		RouteResult.RouteRecommend route = mmResult.route;
        NipsResult nipsResult = event.result;
        // After the swap below, minIndex always holds the larger route index and maxIndex the
        // smaller one.
        int minIndex = nipsResult.linkIndexRouteNum;
        int minX = nipsResult.resultX;
        int minY = nipsResult.resultY;
        int maxIndex = mmResult.linkIndexRouteNum;
        int maxX = mmResult.x;
        int maxY = mmResult.y;

        // NEXT 점과 PREV 점이 순방향인지 역방향인지 판단
        if(mmResult.linkIndexRouteNum > nipsResult.linkIndexRouteNum) {
            // For example, matched index 7 and NIPS index 4 give minIndex 7, maxIndex 4 and a
            // backward jump.
            jumpForwardFlag = false;
            minIndex = mmResult.linkIndexRouteNum;
            minX = mmResult.x;
            minY = mmResult.y;

            maxIndex = nipsResult.linkIndexRouteNum;
            maxX = nipsResult.resultX;
            maxY = nipsResult.resultY;
        }

        RouteResult.Path prevLink = route.getPath().get(minIndex);
		// Start node of the link at the larger index, found through
		// RouteSupport.getNodeIndexStart; only the multi-link branch measures from it.
		Node minNode = network.readNodeCache(prevLink.getB(), RouteSupport.getNodeIndexStart(prevLink.getB(), prevLink.getL(), prevLink.getN()));

        /* 링크간에 점프되는 거리와 중간링크 거리값을 합해서 계산 */
        int msrDistTotal = 0;
        // On one link the distance is the straight gap between the two points, and the direction
        // depends on which point is nearer the link's N node.
        if(minIndex == maxIndex) {
            // 현재 매칭점과 NIPS 점 사이의 거리
            int msrDistPrev = RouteSupport.distance(mmResult.x, mmResult.y,
                    nipsResult.resultX, nipsResult.resultY,
                    mmResult.clx.getMeterX(), mmResult.clx.getMeterY());

            // 다음 NIPS Point : 계측좌표에서 이전 매칭짐의 다음링크의 종료점과의 거리
            prevLink = route.getPath().get(maxIndex);
            minNode = network.readNodeCache(prevLink.getB(), prevLink.getN());
            int msrDistNext = RouteSupport.distance(nipsResult.resultX, nipsResult.resultY, minNode.getX(), minNode.getY(), mmResult.clx.getMeterX(), mmResult.clx.getMeterY());

            // 현재 Map Matching : 현재 매칭점에서 링크의 종료점과의 거리
            int distCurrent = RouteSupport.distance(mmResult.x, mmResult.y, minNode.getX(), minNode.getY(), mmResult.clx.getMeterX(), mmResult.clx.getMeterY());

            msrDistTotal = msrDistPrev;
            // For example, NIPS 25 m and the matched point 10 m from that node makes the jump
            // backward.
            if(msrDistNext > distCurrent) {
                jumpForwardFlag = false;
            }
        } else {
            // 앞쪽 점 : 투영된 링크의 시작점과의 거리
            int msrDistPrev = RouteSupport.distance(minNode.getX(), minNode.getY(), minX, minY, mmResult.clx.getMeterX(), mmResult.clx.getMeterY());

            // 뒤쪽 점 : 해당 링크의 종료점과의 거리
            prevLink = route.getPath().get(maxIndex);
            minNode = network.readNodeCache(prevLink.getB(), prevLink.getN());
            int msrDistNext = RouteSupport.distance(maxX, maxY, minNode.getX(), minNode.getY(), mmResult.clx.getMeterX(), mmResult.clx.getMeterY());

            // Distance from the far link's start node to its point, plus the near point's
            // remainder to its own link's N node.
            msrDistTotal = msrDistPrev + msrDistNext;
        }
        
		// 사이에 있는 링크들의 길이를 계산해서 넣어준다.
        int index = maxIndex+1;

        // With maxIndex 3 and minIndex 6 this adds links 4 and 5; adjacent or equal indices add
        // nothing.
        while(index < minIndex) {
            prevLink = route.getPath().get(index);
			Link link = network.readLinkCache(prevLink.getB(), prevLink.getL());
            msrDistTotal += link.getLength();

            index++;
        }

        if(jumpForwardFlag == true) {
            if(MMDistance.getNipsJumpForward(mmResult.isGround()) < msrDistTotal) {
                jump = true;
            }
        } else {
            if(MMDistance.getNipsJumpBackward() < msrDistTotal) {
                // The first over-limit backward estimate only pauses walking; a jump needs
                // nipsRepeatCount of at least 1.
                if (mmResult.nipsRepeatCount < 1) {
                    mmResult.pauseWalk = true;
                } else {
                    jump = true;
                }
            }
        }
        // Moving from outside to inside the route forces a jump whatever the distance.
        if(mmResult.prevStatus.equals(NipsRouteType.NIPS_ROUTE_OUT) && mmResult.status.equals(NipsRouteType.NIPS_ROUTE_IN)) {
            jump = true;
        }

        if (false == ignoreFloorNear) {
            // 현재 임시 층그래프값을 계산
            RouteFloorInfo currentRouteFloorInfo = mmResult.routeFloorData.getFloorInfo(null, mmResult.clxIdIndex, mmResult.cZOrder, mmResult.linkIndexRouteNum, 0, 0);

            if (currentRouteFloorInfo != null) {
                // Block a jump landing on the current floor section's end index, unless the
                // previous status was outside the route.
                if(true == jump && nipsResult.linkIndexRouteNum == currentRouteFloorInfo.routeIndex.end) {
                    if (mmResult.prevStatus.equals(NipsRouteType.NIPS_ROUTE_OUT)) {
                        ignoreFloorNear = false;
                    } else {
                        ignoreFloorNear = true;
                    }
                }
            }
        } else {
            // Clears the previous call's block, so this call's jump can apply.
            ignoreFloorNear = false;
        }

        if (true == jump && ignoreFloorNear == false) {
            // A zero X or Y means no usable point, so the jump is dropped and only the log shows
            // it.
            if(nipsResult.resultX != 0 && nipsResult.resultY != 0) {
                mmResult.setPosition(nipsResult.resultX, nipsResult.resultY, -1, -1, true);
                mmResult.linkIndexRouteNum = nipsResult.linkIndexRouteNum;
                mmResult.linkIndex = nipsResult.linkIndex;
            } else {
                jump = false;
            }
        }

        // 현재 링크의 방향각 계산
        prevLink = route.getPath().get(mmResult.linkIndexRouteNum);
        // Uses the index after any jump, so the angle matches the link the position now holds.
        mmResult.linkAngle = RouteSupport.getLinkAngle(prevLink);

            NaviLog.i(TAG, "[NipsJumpMovable.moveNips] 점프이동 : 층=" + mmResult.floor + ", 좌표=(" + mmResult.x + "," + mmResult.y + ")"
                    + ", 각도(degree)=" + mmResult.linkAngle + "), NIPS점프=" + jump
            );
	}


}
