/*
 * Drives map matching during route guidance. A lazily created singleton holds one
 * MapMatchingContext and an MMResult, and feeds them step counts from sensor events and positions
 * from NIPS events. setRouteController must be called before start, because start and stop use the
 * controller directly and the move methods return early while it is unset. After updates,
 * setPositionEvent asks the RouteController for guidance and fills a PositionEvent from the
 * MMResult or from the last NIPS event; moveFirstPosition and moveBadPosition then log it and
 * broadcast it. setNextFloorFirstPosition places the matched position on the first guided link of
 * the next floor of the route.
 */
package com.selvomex.gistech.android.cake.navigation;

import android.content.Context;
import android.graphics.Point;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.log.domain.PositionLog;
import com.selvomex.gistech.android.cake.log.util.Sand;
import com.selvomex.gistech.android.cake.navigation.guide.GuideCode;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorData;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorInfo;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.model.type.NipsRouteType;
import com.selvomex.gistech.android.cake.navigation.state.MapMatchingContext;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.event.PositionEvent;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.RouteResult;

public class NavigationController {

    /**
     * Created by the first getInstance call; later calls return this instance and ignore their
     * Context argument.
     */
    private static NavigationController instance = null;

    private Context context;
    private MapMatchingContext mapmatchingContext;

    /**
     * Set only by start and cleared by stop; while it is true, start does nothing, so a repeated
     * start cannot reset guidance in the middle of a run.
     */
    private boolean isRunning = false; // 멤버 내부에서 운영

    /**
     * Matching state shared with the map-matching context and the route guide. It is null until
     * start first runs, which setPositionEvent and the move methods depend on, and it is replaced
     * by a new instance on every start and stop.
     */
    private MMResult mmResult;

    private RouteController routeController;

    /**
     * Guide code of the last valid position event; setPositionEvent compares against it so
     * walkCountInMovement is captured only on the first event of a moving stretch.
     */
    private int prevGuideCode = 0;

    public static NavigationController getInstance(Context context) {
        if (instance == null) {
            instance = new NavigationController(context);
        }

        return instance;
    }

    private NavigationController(Context context) {
        this.context = context;
        this.mapmatchingContext = new MapMatchingContext();
    }

    public void setRouteController(RouteController routeController) {
        this.routeController = routeController;
    }

    public void addDiscardNipsCount() {
        mapmatchingContext.addDiscardNipsCount();
    }

    public int getDiscardNipsCount() {
        return mapmatchingContext.getDiscardNipsCount();
    }

    public MMResult getMMResult() {
        return mmResult;
    }

    // only for check run state
    public boolean isRunning() {
        return this.isRunning;
    }

    /**
     * mapmatchingContext is assigned in the constructor, so in practice this reports whether
     * setRouteController has supplied a non-null controller.
     */
    private boolean isValid() {
        if (null == routeController || null == mapmatchingContext)
            return false;

        return true;
    }

    /**
     * Starts logging with the controller's Kr result and guide result, then resets the guide,
     * builds a new MMResult from the controller and starts the matching context; routeController
     * is read before any check, so it must already be set.
     */
    public void start() {
        if (!isRunning) {
            Sand.startLogging(this.routeController.isLogSave(),
                    this.routeController.getRouteResultKr(),
                    this.routeController.getRouteGuide().getResultGuide());

            routeController.resetGuide();

            mmResult = new MMResult(routeController);

            mapmatchingContext.start();

            this.isRunning = true;
        }
    }

    /**
     * Unlike start, this has no isRunning check: each call resets the guide, replaces mmResult and
     * ends logging.
     */
    public void stop() {
        this.isRunning = false;

        routeController.resetGuide();

        mmResult = new MMResult(routeController);

        Sand.endLogging();
    }

    public void moveFromSensor(MeasureEvent event) {
        if (!isValid())
            return;

        // The step count is added before moveMeasure so the context sees the updated total.
        mmResult.walkCount += event.walk;

        mapmatchingContext.moveMeasure(mmResult, event);

        NaviLog.i("NAVI","Check: " + mmResult.walkCount);
    }

    public void moveFromNips(NipsEvent event) {
        if (!isValid())
            return;

        // setPositionEvent returns null until this counter reaches 1, so nothing is broadcast
        // before the first NIPS event arrives.
        mmResult.nipsRecieveCountAll++;
        // Kept for setPositionEvent, which copies it into the event when it is at least 2.
        mmResult.prevQstate = event.qstate;

        if ( 3 < event.qstate ) { // 옥외일 때

            // Outdoor events are counted only while moving along the route, and only when the
            // first link of the next floor segment lies on the ground; other moving events leave
            // the count unchanged.
            if(mmResult.status.equals(NipsRouteType.NIPS_ROUTE_ING_MOVEMENT)){
                Route network = Route.getInstance();
                RouteFloorInfo currentFloorInfo = mmResult.routeFloorData.getFloorInfo(null, mmResult.clxIdIndex, mmResult.cZOrder,mmResult.linkIndexRouteNum,0,0);
                int nextFloorIndex = mmResult.routeFloorData.getNextFloorStringAll(currentFloorInfo.routeFloorIndex);

                // A next index of 0 or less skips the ground check.
                if(nextFloorIndex > 0){
                    RouteFloorInfo nextFloorInfo =  mmResult.routeFloorData.getFloorData(nextFloorIndex);
                    RouteResult.Path pathInfo = mmResult.route.getPath().get(nextFloorInfo.routeIndex.start);
                    Link linkTmp = network.readLinkCache(pathInfo.getB(), pathInfo.getL());
                    if (linkTmp.isGround()) {
                        mmResult.notNipsRepeatCount += 1;
                    }
                }
            }else{ // 이동중이 아닐 때
                mmResult.notNipsRepeatCount = 0;
            }

            // Example: three outdoor events in a row while moving, each seeing a ground link
            // ahead, give counts 1, 2, 3; at 3 the test passes, the state is forced to
            // NIPS_ROUTE_DIFFERENT_FLOOR, the event is applied and the count returns to 0. An
            // indoor event or a non-moving outdoor event in between resets the count.
            if ( 2 < mmResult.notNipsRepeatCount ) {
                this.mapmatchingContext.setState(mmResult, NipsRouteType.NIPS_ROUTE_DIFFERENT_FLOOR, routeController, event);
                this.mapmatchingContext.moveNips(mmResult, event);

                mmResult.notNipsRepeatCount = 0;

                //[Mapmatching] NIPS : CZOrder=-200, 좌표(Nips)=(997,356), 좌표(Proj)=(902,198)
                int nowZorder = event.cZOrder;
                int nowMapX = event.mapPoint_x;
                int nowMapY = event.mapPoint_y;
                int nowProjX =  event.result.resultX;
                int nowProjY =  event.result.resultY;
                int nowWalkCount =  mmResult.walkCount;

                NaviLog.i("NAVI[NIPS]", "[NavigationController.moveFromNips] NIPS : CZOrder=" + nowZorder +
                        ", 좌표(Nips)=(" + nowMapX + "," + nowMapY + "), " +
                        "좌표(Proj)=(" + nowProjX + "," + nowProjY + "), " +
                        "누적워크=" + nowWalkCount + "실내 이동수단으로 실외진입하는 경우 강제 층이동");
            }
            mmResult.pauseWalk = true;
        } else {
            // An indoor event breaks the run of outdoor events, so a forced floor change needs
            // three new ones.
            mmResult.notNipsRepeatCount = 0;

            // State 가 Zorder가 다를 때 아마도 바뀌었을 것이라 생각 되어서 첫번째 Nips에서 walkCount를 해야함 하지만 진행하던 중 운동장에서 다시 만나게 되면 고치는 루틴 필요
            if ( mmResult.prevNipsEvent != null ) {
                if ( mmResult.prevNipsEvent.cZOrder != event.cZOrder ) {
                    mmResult.resetWalkingCount();
                }
            }

            mmResult.resetExceptionState(); // for check NIPS pulling

            // Route Guide Start와 Route Break Away Satisfication
            if (NipsRouteType.NIPS_ROUTE_GO_START == mmResult.prevStatus && NipsRouteType.NIPS_ROUTE_GO_START == mmResult.status && event.clxId.length() > 0) {
                PositionSatisfaction.getInstance().addRouteGuideStart(event.clxId, this.routeController.getCurrentRouteType());
            }

            if (NipsRouteType.NIPS_ROUTE_OUT != mmResult.prevStatus && NipsRouteType.NIPS_ROUTE_OUT == mmResult.status && event.clxId.length() > 0) {
                PositionSatisfaction.getInstance().addRouteBreakAway(event.clxId, mmResult.cZOrder);
            }

            // Saved before checkInRouteFromNips and setState change status, so the next indoor
            // event can compare the old and new values.
            mmResult.prevStatus = mmResult.status;

            // The route type is classified from this event and applied as the new state; only then
            // is the event moved through that state.
            NipsRouteType nipsRouteType = mapmatchingContext.checkInRouteFromNips(mmResult, event);
            mapmatchingContext.setState(mmResult, nipsRouteType, routeController, event);

            mapmatchingContext.moveNips(mmResult, event);

            //[Mapmatching] NIPS : CZOrder=-200, 좌표(Nips)=(997,356), 좌표(Proj)=(902,198)
            int nowZorder = event.cZOrder;
            int nowMapX = event.mapPoint_x;
            int nowMapY = event.mapPoint_y;
            int nowProjX =  event.result.resultX;
            int nowProjY =  event.result.resultY;
            int nowWalkCount =  mmResult.walkCount;
            NaviLog.i("NAVI[NIPS]", "[NavigationController.moveFromNips] NIPS : CZOrder=" + nowZorder + ", 좌표(Nips)=(" + nowMapX + "," + nowMapY + "), 좌표(Proj)=(" + nowProjX + "," + nowProjY + "), 누적워크=" + nowWalkCount);
        }
    }

    /**
     * Nothing is logged or broadcast when setPositionEvent returns null, that is before any NIPS
     * event has been counted or when the guide reports the position as not valid.
     */
    public void moveFirstPosition() {
        PositionEvent event = setPositionEvent();

        if (null != event) {
            Sand.castle(new PositionLog(event, System.currentTimeMillis()));

            PositioningrNotifier.sendBroadcastPositionEvent(context, event);
        }

    }

    /**
     * The event is logged before its qstate is replaced with the incoming NIPS event's qstate,
     * then broadcast with that value.
     */
    public void moveBadPosition(NipsEvent nipsEvent) {
        NaviLog.i("NAVI", "moveBadPosition");

        PositionEvent event = setPositionEvent();

        if (null != event) {
            Sand.castle(new PositionLog(event, System.currentTimeMillis()));

            event.qstate = nipsEvent.qstate;

            PositioningrNotifier.sendBroadcastPositionEvent(context, event);
        }

    }

    /**
     * Builds the position to report from mmResult and the route guide, and also updates matching
     * state: moving guide codes mark floor segments passed and set NIPS_ROUTE_ING_MOVEMENT, while
     * codes 99 and 0 set NIPS_ROUTE_END. Returns null when no NIPS event has been counted or
     * getGuideInfo returns false.
     */
    public PositionEvent setPositionEvent() {
        PositionEvent event = new PositionEvent();

        if (mmResult.nipsRecieveCountAll < 1) { // 최초 나타난 이후 1번 이상
            return null;
        }

        boolean isValidate = routeController.getGuideInfo(mmResult, event);

        if ( true == isValidate ) {

            if ( GuideCode.isMovingStatus(event.guideCode) ) {
                routeController.getRouteFloorData().setRouteFloorPassed(event.guidePathIndex);
                this.mapmatchingContext.setState(mmResult, NipsRouteType.NIPS_ROUTE_ING_MOVEMENT ,null, null);

                if ( !GuideCode.isMovingStatus(prevGuideCode) ) { // 이전 이동하지 않았기 때문에 현재 시점을 기록
                    mmResult.walkCountInMovement = mmResult.walkCount;
                }
            } else if (event.guideCode == 99) {
                this.mapmatchingContext.setState(mmResult, NipsRouteType.NIPS_ROUTE_END, null, null);
            } else if (event.guideCode == 0) {
                this.mapmatchingContext.setState(mmResult, NipsRouteType.NIPS_ROUTE_END, null, null);
            }

            // While moving, the reported point is the last node of the current floor segment (the
            // path at its routeIndex.end) with that path's link angle; otherwise it is the matched
            // position and angle. Both are converted with Coord.Map2Goog.
            if ( GuideCode.isMovingStatus(event.guideCode) ) {
                Route network = Route.getInstance();

                RouteFloorInfo cFloorInfo = mmResult.routeFloorData.getFloorInfo(null, mmResult.clxIdIndex, mmResult.cZOrder,mmResult.linkIndexRouteNum,0,0);

                int linkIndexRouteNum = cFloorInfo.routeIndex.end;
                RouteResult.Path path                   = mmResult.route.getPath().get(linkIndexRouteNum);
                Node node = network.readNodeCache(mmResult.clxIdIndex, path.getN());               // 마지막 노드

                // 도착지 좌표계산
                DPoint ptLast = Coord.Map2Goog(node.getX(), node.getY());
                event.currentX = ptLast.x;
                event.currentY = ptLast.y;
                event.linkAngle = RouteSupport.getLinkAngle(path);
            } else {
                DPoint cPoint = Coord.Map2Goog(mmResult.x, mmResult.y);
                event.currentX = cPoint.x;
                event.currentY = cPoint.y;
                event.linkAngle = mmResult.linkAngle;
            }



            event.clxId     = Route.getInstance().getClxId(mmResult.clxIdIndex);
            event.cZOrder   = mmResult.cZOrder;
            event.gZOrder   = mmResult.gZOrder;
            event.floor     = "";


            // For guide codes other than 0, 92 and 93 the zone comes from the link at the current
            // route index; for those three, clxId, floor orders and zone are taken from the last
            // NIPS event when it has a clxId, overriding the values set just above.
            if ( 0 != event.guideCode && 92 != event.guideCode && 93 != event.guideCode ) {
                Route network = Route.getInstance();

                RouteResult.Path path  = mmResult.route.getPath().get(mmResult.linkIndexRouteNum);
                Link link = Link.parse(network.readLink(path.getB(), path.getL()));

                event.zoneId    = link.getZoneId(event.clxId);
            } else { // 이전 NIPS 이벤트 값 사용
                if (mmResult.prevNipsEvent != null && mmResult.prevNipsEvent.clxId != null) {
                    event.clxId = mmResult.prevNipsEvent.clxId;
                    event.cZOrder = mmResult.prevNipsEvent.cZOrder;
                    event.gZOrder = mmResult.prevNipsEvent.gZOrder;
                    event.zoneId = mmResult.prevNipsEvent.zoneId;
                }

            }

            // Lower qualities leave qstate as the event already holds it.
            if ( 2 <= mmResult.prevQstate ) { // NIPS 신뢰도 있는 안내를 위해서
                event.qstate = mmResult.prevQstate;
            }

            if ( mmResult.isGround() ) {
                event.isOutdoor = 1;
            } else {
                event.isOutdoor = 0;
            }

            NaviLog.i("NAVI[PositionEvent]", "[NavigationController.setPositionEvent] 위치이벤트 : ClxId=" + event.clxId + ", 층=" + event.floor +
                    ", ZOrder=" + event.cZOrder + ", 좌표=(" + event.currentX + "," + event.currentY +
                    ", 안내=(" + event.guideCode + " " + event.guideText + "), 링크인덱스(전체경로)=" + mmResult.linkIndexRouteNum
                    + ", NIPS품질=" + event.qstate + ", 층 도착 거리=" + event.guideGoalDistance + ")");

            // Updated only for valid events, so a null result does not affect the
            // moving-transition check.
            prevGuideCode = event.guideCode; // 이걸로 동일 value 일 때 true 세팅을 위해서
        } else {
            event = null;
        }

        return event;
    }

    /**
     * Moves the matched position to the start of the next floor. getNextFloor gives the floor
     * order after the current route index; when it equals the current one, nothing changes.
     * Otherwise the floor info searched from the next route index gives the first guided path,
     * whose link and node set the building index, position, floor orders, route and link indexes
     * and angle. Nothing changes when no floor info is found.
     */
    public void setNextFloorFirstPosition() {
        Route network = Route.getInstance();

        RouteResult.RouteRecommend routeRecommend = mmResult.route;
        RouteFloorData routeFloorData = mmResult.routeFloorData;

        int clxIndex = network.getClxIndex(mmResult.clx.getClxId());

        int nextCZrder = routeFloorData.getNextFloor(clxIndex, mmResult.cZOrder, mmResult.linkIndexRouteNum);

        if(nextCZrder != mmResult.cZOrder){
            RouteFloorInfo routeFlooInfo = routeFloorData.getFloorInfo(routeRecommend, clxIndex, nextCZrder, mmResult.linkIndexRouteNum+1, -1,-1);
            if(null != routeFlooInfo){
                int linkIndexRouteNum = routeFlooInfo.guideIndex.start;
                RouteResult.Path path                   = routeRecommend.getPath().get(linkIndexRouteNum);
                Link link = network.readLinkCache(path.getB(), path.getL());
                Node node = network.readNodeCache(clxIndex, path.getN());

                int gzOrder = node.getgZOrder();
                Point[] knots = link.getKnots();
                // dir picks which end of the link to stand on: the first knot when true, the last
                // knot otherwise.
                boolean dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
                // 초기 위치 이동시키되 안내는 다음층 도착만큼 남은 거리를 유지해야 함
                mmResult.clxIdIndex = path.getB();
                mmResult.setPosition(      (true == dir) ? knots[0].x                 : knots[knots.length-1].x,
                                    (true == dir) ? knots[0].y                 : knots[knots.length-1].y,
                                    nextCZrder,
                                    gzOrder,
                                    true);
                mmResult.linkIndexRouteNum = routeFlooInfo.guideIndex.start;
                mmResult.linkIndex = path.getL();
                mmResult.linkAngle = RouteSupport.getLinkAngle( routeRecommend.getPath().get(mmResult.linkIndexRouteNum) );
            }
        }

    }


}
