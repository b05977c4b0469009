/*
 * Tracks where the user is relative to a computed route, using two pluggable state objects: a NIPS
 * handler and a measure handler, both taken from getInstance singletons. Incoming NIPS position
 * fixes go through checkInRouteFromNips, which matches them to route links through
 * findCandidateNips and selectCandidateNips, filters them through isDiscardNips, and returns a
 * proposed NipsRouteType. setState then accepts or holds back that proposal against the previous
 * status and swaps both handlers to match whatever status results. moveNips and moveMeasure only
 * delegate to the current handlers, so start must run first to give them non-null states. Discard
 * and repeat counters are shared across calls and steer later filtering.
 */
package com.selvomex.gistech.android.cake.navigation.state;

import android.graphics.Point;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.Config;
import com.selvomex.gistech.android.cake.navigation.Coord;
import com.selvomex.gistech.android.cake.navigation.RouteController;
import com.selvomex.gistech.android.cake.navigation.RouteSupport;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorData;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorInfo;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.model.NipsResult;
import com.selvomex.gistech.android.cake.navigation.model.type.NipsRouteType;
import com.selvomex.gistech.android.cake.navigation.state.measure.MeasureImmovable;
import com.selvomex.gistech.android.cake.navigation.state.measure.MeasureWalkMovable;
import com.selvomex.gistech.android.cake.navigation.state.nips.NipsBreakAwayMovable;
import com.selvomex.gistech.android.cake.navigation.state.nips.NipsFloorMovable;
import com.selvomex.gistech.android.cake.navigation.state.nips.NipsImmovable;
import com.selvomex.gistech.android.cake.navigation.state.nips.NipsJumpMovable;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Clx;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.RouteResult;

import java.util.ArrayList;
import java.util.List;

import static com.selvomex.gistech.android.cake.navigation.model.type.NipsRouteType.*;

public class MapMatchingContext implements NipsMapMatching
                                          , MeasureMapMatching{
    /**
     * Limit used in two places. Once discardNipsCount exceeds MAX-1 (two consecutive discards),
     * checkInRouteFromNips sets pauseWalk. Once it exceeds MAX (three), isDiscardNips stops
     * discarding, so the fourth fix in a row is always accepted.
     */
    public static final int MAX_NIPS_DISCARD_COUNT = 2;
    private static final String TAG = "NAVI[Map-Matching]";
    /**
     * Current handler for NIPS fixes. It is replaced by setState through setNipsState, and
     * directly by moveNipskButGround.
     */
    private NipsMapMatching nipsState;
    /**
     * Current handler for measure events. setState replaces it through setMeasureState, and
     * moveMeasure forces it to MeasureImmovable on ground results.
     */
    private MeasureMapMatching measureState;

    /**
     * Count of consecutive discarded NIPS fixes. It is reset to 0 when a fix is accepted and
     * raised on each discard; many discard rules fire only while it is below 1, that is, right
     * after an accepted fix.
     */
    private int discardNipsCount = 0;
    private int holdingRouteOutCount = 0;
    /**
     * Shared Route singleton used as a cache for reading links, nodes and building data by index.
     */
    private Route network;

    /**
     * Both handlers stay null here, so start must be called before moveNips, or moveNips will
     * dereference a null state.
     */
    public MapMatchingContext(){
        discardNipsCount = 0;
        nipsState = null;
        measureState = null;

        network = Route.getInstance();
    }
    /**
     * Lets callers outside checkInRouteFromNips count a discarded fix, which feeds the same
     * thresholds as internal discards.
     */
    public void addDiscardNipsCount(){
        discardNipsCount++;
    }
    public int getDiscardNipsCount(){   return discardNipsCount;   }


    /**
     * Puts both handlers in their immovable starting state and clears the discard streak. This is
     * the required first call before routing events.
     */
    public void start(){
        nipsState = NipsImmovable.getInstance();
        measureState = MeasureImmovable.getInstance();
        discardNipsCount = 0;
    }
    /**
     * A ground (outdoor) result always switches measure handling to the immovable handler before
     * delegating, whatever status was set before.
     */
    public void moveMeasure(MMResult nMMResult, MeasureEvent event) {
        if( nMMResult.isGround() ){
            measureState = MeasureImmovable.getInstance();
        }
        measureState.moveMeasure(nMMResult, event);
    }
    /**
     * Passes the fix to whichever handler setState or moveNipskButGround chose last.
     */
    public void moveNips(MMResult nMMResult, NipsEvent event){
        nipsState.moveNips(nMMResult, event);
    }

    /**
     * Decides whether the proposed state replaces nMMResult.status. isSetState starts true, and
     * each case may clear it to keep the previous status. Afterwards, both handlers are re-chosen
     * from the resulting status, so they are refreshed even when the proposal is held back.
     */
    public void setState(MMResult nMMResult, NipsRouteType state, RouteController routeController, final NipsEvent nips){
        RouteFloorInfo routeFloorInfoCurrent = null;
        RouteFloorInfo routeFloorInfoNext = null;
        NipsRouteType prevState = nMMResult.status;

        boolean isSetState = true;

        // Any proposal other than OUT clears the route-out hold counter.
        if (NIPS_ROUTE_OUT != state) {
            holdingRouteOutCount = 0;
        }

        switch (state) {
            case NIPS_ROUTE_IN:
                nMMResult.setDoNotEndGuide(state);
                // Moving from a floor transition into IN on the same floor is checked against the
                // transit segment before it is accepted.
                if ( NIPS_ROUTE_ING_MOVEMENT == prevState && nMMResult.cZOrder == nips.cZOrder) {
                    int cZOrderCurrent, cZOrderNext;
                    int indexRouteFloorNext;
                    int startX, startY, endX, endY;

                    // Floor info for the current matched position, found by building, floor and
                    // route link index; its routeIndex.end is the last route path on this floor.
                    routeFloorInfoCurrent = nMMResult.routeFloorData.getFloorInfo(null, nMMResult.clxIdIndex, nMMResult.cZOrder, nMMResult.linkIndexRouteNum, 0, 0);

                    // The end of the current floor's last link is taken as the segment start: the
                    // last knot when dir is true, the first knot otherwise.
                    RouteResult.Path path = nMMResult.route.getPath().get(routeFloorInfoCurrent.routeIndex.end);
                    Link link = network.readLinkCache(path.getB(), path.getL());
                    boolean dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
                    if (true == dir) {
                        startX = link.getKnots()[link.getKnots().length - 1].x;
                    } else {
                        startX = link.getKnots()[0].x;
                    }
                    if (true == dir) {
                        startY = link.getKnots()[link.getKnots().length - 1].y;
                    } else {
                        startY = link.getKnots()[0].y;
                    }

                    cZOrderCurrent = nMMResult.cZOrder;
                    indexRouteFloorNext = nMMResult.routeFloorData.getNextFloorStringAll(routeFloorInfoCurrent.routeFloorIndex);
                    // getNextFloorStringAll returning 0 or less is treated as no next floor, so no
                    // hold applies.
                    if (indexRouteFloorNext > 0) {
                        routeFloorInfoNext = nMMResult.routeFloorData.getFloorData(indexRouteFloorNext);
                        // The next floor's first link supplies the segment end, taking the
                        // opposite knot choice to the start (the first knot when dir is true).
                        path = nMMResult.route.getPath().get(routeFloorInfoNext.routeIndex.start);
                        link = network.readLinkCache(path.getB(), path.getL());
                        dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
                        if (true == dir) {
                            endX = link.getKnots()[0].x;
                        } else {
                            endX = link.getKnots()[link.getKnots().length - 1].x;
                        }
                        if (true == dir) {
                            endY = link.getKnots()[0].y;
                        } else {
                            endY = link.getKnots()[link.getKnots().length - 1].y;
                        }
                        cZOrderNext = routeFloorInfoNext.cZOrder;
                        StringBuilder sb = new StringBuilder();
                        sb.append("[층 이동 중 이슈] 현재층: ").append(cZOrderCurrent).append(", 다음 층=").append(cZOrderNext);


                        DPoint ptResult = new DPoint();
                        // The fix is projected onto the straight line from the current floor's
                        // exit to the next floor's entry. If it lies within the allowed width of
                        // that line, the state stays as the transition, because the user is still
                        // between floors.
                        ptResult = Coord.Projection(startX, startY, endX, endY, nips.mapPoint_x, nips.mapPoint_y);
                        int distanceProjection = RouteSupport.distance((int) ptResult.x, (int) ptResult.y, nips.mapPoint_x, nips.mapPoint_y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                        if (distanceProjection < MMDistance.getAllowWidth(nMMResult.isGround(), 1)) {
                            isSetState = false;
                        }
                    }
                } else if ( NIPS_ROUTE_OUT == prevState ) {
                    // Coming back onto the route from OUT marks the route floor at the fix's
                    // building, floor and current link index as passed.
                    nMMResult.routeFloorData.setRouteFloorPassed(nips.clxId, nips.cZOrder, nMMResult.linkIndexRouteNum);
                } else if (NIPS_ROUTE_GO_START == prevState ){
                    RouteResult.Path path = nMMResult.route.getPath().get(nips.result.linkIndexRouteNum);
                    Link link = network.readLinkCache(path.getB(), path.getL());
                    if (!Config.useGuideNeverthelessOutDoor) {
                        if (link.isGround()) {
                        }
                    }
                }
                break;

            case NIPS_ROUTE_OUT:
                // While the user has not yet reached the start, an OUT proposal is ignored if the
                // fix lies within 1600 of the route start, measured by RouteSupport.distance with
                // the building's meter scale.
                if (NIPS_ROUTE_GO_START == prevState) {
                    routeController.getRouteResult();
                    int distanceStartPoint = RouteSupport.distance(nips.mapPoint_x, nips.mapPoint_y, nMMResult.route.getStart().getX(), nMMResult.route.getStart().getY(), nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                    if (distanceStartPoint < 1600) {
                        isSetState = false;
                    }
                } else if (NIPS_ROUTE_ING_MOVEMENT == prevState || NIPS_ROUTE_DIFFERENT_FLOOR == prevState) {
                    int cZOrderCurrent, cZOrderNext;
                    int indexRouteFloorNext;
                    int startX, startY, endX, endY;

                    // Same transit segment as in the IN case, built from the current floor's last
                    // link to the next floor's first link.
                    routeFloorInfoCurrent = nMMResult.routeFloorData.getFloorInfo(null, nMMResult.clxIdIndex, nMMResult.cZOrder, nMMResult.linkIndexRouteNum, 0, 0);

                    RouteResult.Path path = nMMResult.route.getPath().get(routeFloorInfoCurrent.routeIndex.end);
                    Link link = network.readLinkCache(path.getB(), path.getL());
                    boolean dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
                    if (true == dir) {
                        startX = link.getKnots()[link.getKnots().length - 1].x;
                    } else {
                        startX = link.getKnots()[0].x;
                    }
                    if (true == dir) {
                        startY = link.getKnots()[link.getKnots().length - 1].y;
                    } else {
                        startY = link.getKnots()[0].y;
                    }

                    cZOrderCurrent = nMMResult.cZOrder;
                    indexRouteFloorNext = nMMResult.routeFloorData.getNextFloorStringAll(routeFloorInfoCurrent.routeFloorIndex);
                    if (indexRouteFloorNext > 0) {
                        routeFloorInfoNext = nMMResult.routeFloorData.getFloorData(indexRouteFloorNext);
                        path = nMMResult.route.getPath().get(routeFloorInfoNext.routeIndex.start);
                        link = network.readLinkCache(path.getB(), path.getL());
                        dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
                        if (true == dir) {
                            endX = link.getKnots()[0].x;
                        } else {
                            endX = link.getKnots()[link.getKnots().length - 1].x;
                        }
                        if (true == dir) {
                            endY = link.getKnots()[0].y;
                        } else {
                            endY = link.getKnots()[link.getKnots().length - 1].y;
                        }
                        cZOrderNext = routeFloorInfoNext.cZOrder;
                        StringBuilder sb = new StringBuilder();
                        sb.append("[set젠장ㅋㅋ] 현재층: ").append(cZOrderCurrent).append(", 다음 층=").append(cZOrderNext);

                        // A fix on the current or next route floor can still belong to the
                        // transition, so OUT is held back if any test below matches. A fix on any
                        // other floor goes to the else branch.
                        if (nips.cZOrder == cZOrderCurrent || nips.cZOrder == cZOrderNext) {
                            if (nips.cZOrder == cZOrderCurrent) {
                                // During movement on the current floor, a fix within 1500 of the
                                // matched position is ignored when it has repeated at most once.
                                // The aim is not to leave the route over a small or one-off jump.
                                if (NIPS_ROUTE_ING_MOVEMENT == prevState) {
                                    int distanceMovePoint = RouteSupport.distance(nips.mapPoint_x, nips.mapPoint_y, nMMResult.x, nMMResult.y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                                    if (distanceMovePoint < 1500 && 1 >= nMMResult.nipsRepeatCount) {
                                        isSetState = false;
                                    }
                                }
                            }

                            if (true == isSetState) {
                                DPoint ptResult = new DPoint();
                                ptResult = Coord.Projection(startX, startY, endX, endY, nips.mapPoint_x, nips.mapPoint_y);
                                int distanceProjection = RouteSupport.distance((int) ptResult.x, (int) ptResult.y, nips.mapPoint_x, nips.mapPoint_y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                                // Steps taken since the transition began. For example, walkCount
                                // 40 with walkCountInMovement 30 gives 10, which is below 15, so a
                                // fix near the transit segment still holds the state.
                                int movementWalkingCount = nMMResult.walkCount - nMMResult.walkCountInMovement;
                                if (distanceProjection < MMDistance.getAllowWidth(nMMResult.isGround(), 1) && movementWalkingCount < 15) {
                                    isSetState = false;
                                }
                            }
                        } else {
                                // A fix on an unrelated floor forces OUT only if it is more than
                                // 1000 from the matched position and more than 15 steps have been
                                // taken. Otherwise, it is ignored.
                                int distanceMovePoint = RouteSupport.distance(nips.mapPoint_x, nips.mapPoint_y, nMMResult.x, nMMResult.y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                                if (distanceMovePoint <= 1000 || nMMResult.walkCount <= 15) {
                                    isSetState = false;
                                }
                        }
                    }
                }
                // holdingRouteOutCount is reset to 0 for non-OUT proposals and only incremented
                // while negative, which gates this hold.
                if( NIPS_ROUTE_GO_START != prevState ) {
                    if(true == isSetState){
                        if(holdingRouteOutCount < 0){
                            holdingRouteOutCount++;
                            isSetState = false;
                        }
                    }
                }
                break;
            case NIPS_ROUTE_DIFFERENT_FLOOR:
                // A floor change proposed while off route is checked against the entry point of
                // the fix's floor on the route.
                if ( NIPS_ROUTE_OUT == prevState ) {
                    routeFloorInfoCurrent = nMMResult.routeFloorData.getFloorInfo(nMMResult.route, nMMResult.clxIdIndex, nips.cZOrder, -1, 0, 0);
                    // The first route path on the fix's floor, found with the route object and
                    // link index -1, gives the floor entry: the first knot when dir is true.
                    RouteResult.Path path = nMMResult.route.getPath().get(routeFloorInfoCurrent.routeIndex.start);
                    Link link = network.readLinkCache(path.getB(), path.getL());
                    boolean dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
                    int startX, startY;
                    if (true == dir) {
                        startX = link.getKnots()[0].x;
                    } else {
                        startX = link.getKnots()[link.getKnots().length - 1].x;
                    }
                    if (true == dir) {
                        startY = link.getKnots()[0].y;
                    } else {
                        startY = link.getKnots()[link.getKnots().length - 1].y;
                    }
                    int distanceMovePoint = RouteSupport.distance(nips.mapPoint_x, nips.mapPoint_y, startX, startY, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());

                    // Candidate matching also sets nips.result, which is the nearest candidate, or
                    // the one chosen from several.
                    List<NipsResult> candidateNips = findCandidateNips(nMMResult, nips);
                    int candidateCount = candidateNips.size();
                    if (1 == candidateCount) {
                        nips.result = candidateNips.get(0);
                    } else if (1 < candidateCount) {
                        nips.result = selectCandidateNips(candidateNips, nMMResult, nips);
                    }

                    // A fix farther from the floor entry than the allowed width is accepted as a
                    // floor change only if it matched at least one link on that floor. Otherwise,
                    // the status stays OUT.
                    if (distanceMovePoint > MMDistance.getAllowWidth(nMMResult.isGround(), 1)) {
                        if (candidateNips.size() >= 1) {

                        } else {
                            isSetState = false;
                        }
                    }
                }
                break;

            case NIPS_ROUTE_ING_MOVEMENT:
                // Starting a floor transition is refused on the route's last floor, because there
                // is no next floor to move to.
                boolean isLastFloor = nMMResult.routeFloorData.isLastFloor(nMMResult.clxIdIndex, nMMResult.cZOrder, nMMResult.linkIndexRouteNum);
                if (isLastFloor) {
                    isSetState = false;
                }
                break;

        }
        // The status changes only when no rule above held it back; prevState stays in place
        // otherwise.
        if (true == isSetState) {
           nMMResult.status = state;
        }

        // Both handlers follow the final status, not the proposal, so a held proposal leaves
        // handlers consistent with the unchanged status.
        measureState = setMeasureState(nMMResult.status);
        nipsState = setNipsState(nMMResult.status);

        StringBuilder sb = new StringBuilder();
        sb.append("[setState] 상태: ").append(state.name()).append(", 변경 전=").append(prevState.name()).append(", 변경 후=").append(nMMResult.status.name());
        if (nips != null) {
            sb.append(", cZCur=").append(nMMResult.cZOrder).append(", cZOrder=").append(nips.cZOrder);
        }
    }
    /**
     * Only IN enables walking-driven measure movement. Every other status, including unknown ones,
     * uses the immovable measure handler.
     */
    private MeasureMapMatching setMeasureState(NipsRouteType state) {
        MeasureMapMatching measure = null;
        switch ( state )    {
            case NIPS_ROUTE_IN:
                measure = MeasureWalkMovable.getInstance();
                break;
            case NIPS_ROUTE_OUT:
                measure = MeasureImmovable.getInstance();
                break;
            case NIPS_ROUTE_DIFFERENT_FLOOR:
                measure = MeasureImmovable.getInstance();
                break;
            case NIPS_ROUTE_ING_MOVEMENT:
                measure = MeasureImmovable.getInstance();
                break;
            case NIPS_ROUTE_END:
                measure = MeasureImmovable.getInstance();
                break;
            case NIPS_ROUTE_GO_START:
                measure = MeasureImmovable.getInstance();
                break;
            default:
                measure = MeasureImmovable.getInstance();
                break;
        }
        return measure;
    }
    /**
     * Maps status to NIPS handler: IN jumps, OUT, END and GO_START break away, DIFFERENT_FLOOR
     * follows floors, and ING_MOVEMENT and any other status stay immovable.
     */
    private NipsMapMatching setNipsState(NipsRouteType state) {
        NipsMapMatching nips = null;
        switch (state)    {
            case NIPS_ROUTE_IN:
                nips = NipsJumpMovable.getInstance();
                break;
            case NIPS_ROUTE_OUT:
                nips = NipsBreakAwayMovable.getInstance();
                break;
            case NIPS_ROUTE_DIFFERENT_FLOOR:
                nips = NipsFloorMovable.getInstance();
                break;
            case NIPS_ROUTE_ING_MOVEMENT:
                nips = NipsImmovable.getInstance();
                break;
            case NIPS_ROUTE_END:
                nips = NipsBreakAwayMovable.getInstance();
                break;
            case NIPS_ROUTE_GO_START:
                nips = NipsBreakAwayMovable.getInstance();
                break;
            default:
                nips = NipsImmovable.getInstance();
                break;
        }
        return nips;
    }
    /**
     * Classifies one NIPS fix against the route and returns a proposed state without storing it in
     * status. It also fills area.result, updates the repeat and receive counters, the
     * previous-event fields, the discard streak and the satisfaction statistics, and may snap the
     * matched position to a floor end.
     */
    public NipsRouteType checkInRouteFromNips(MMResult nMMResult, NipsEvent area) {
        NipsRouteType state = nMMResult.status;
        NipsRouteType setState;

        RouteFloorData routeFloorData = nMMResult.routeFloorData;
        boolean isCandidate = false;

        // On the matched floor, the proposal is always IN. isCandidate records whether any route
        // link lies within allowed width, which decides later between keeping IN and forcing OUT.
        if (nMMResult.cZOrder == area.cZOrder) {
            List<NipsResult> candidateNips = findCandidateNips(nMMResult, area);
            int candidateCount = candidateNips.size();
            if (1 == candidateCount) {
                area.result = candidateNips.get(0);
                isCandidate = true;
            } else if (1 < candidateCount) {
                area.result = selectCandidateNips(candidateNips, nMMResult, area);
                isCandidate = true;
            }
            setState = NIPS_ROUTE_IN;
        } else {
            // A fix on a floor the route reaches later proposes DIFFERENT_FLOOR.
            boolean isForwardFloor = routeFloorData.isRouteInForwardFloor(nMMResult.clxIdIndex, area.cZOrder, nMMResult.cZOrder, nMMResult.linkIndexRouteNum);
            if (true == isForwardFloor) {
                setState = NIPS_ROUTE_DIFFERENT_FLOOR;
                isCandidate = true;
            } else if ( nMMResult.routeFloorData.getFloorInfo((RouteResult.RouteRecommend) null, nMMResult.clxIdIndex, nMMResult.cZOrder, nMMResult.linkIndexRouteNum, 0, 0) == null
                        && nMMResult.status.equals(NipsRouteType.NIPS_ROUTE_OUT)
                        && routeFloorData.isRouteFloor(area.clxId, area.cZOrder)){
                // This also applies when off route with no floor info for the current position, as
                // long as the fix's building and floor are on the route.
                setState = NIPS_ROUTE_DIFFERENT_FLOOR;
                isCandidate = true;
            } else if ( nMMResult.status.equals(NipsRouteType.NIPS_ROUTE_IN)) {

                // While on route, two consecutive fixes on other floors may show the user is
                // already climbing or descending toward the next route floor.
                if (nMMResult.prevNipsEvent != null) {
                    if (nMMResult.prevNipsEvent.cZOrder != area.cZOrder) {
                        if (nMMResult.cZOrder != nMMResult.prevNipsEvent.cZOrder) {
                            // 이전 NIPS 와 현재 NIPS 의 층이 현재 층과 다음 층 사이에 있으면 현재 층의 마지막 링크로 옮김

                            int indexLink;
                            int cZOrderIndicateNext;
                            Node node;
                            Route network = Route.getInstance();

                            RouteFloorInfo routeFloorInfoCurrent = nMMResult.routeFloorData.getFloorInfo(null, nMMResult.clxIdIndex, nMMResult.cZOrder, nMMResult.linkIndexRouteNum, 0, 0);
                            // Here the absence of a next floor is signalled by -1, unlike the
                            // greater-than-zero test used by setState.
                            int indexFloorString = nMMResult.routeFloorData.getNextFloorString(routeFloorInfoCurrent.routeFloorIndex);
                            if (indexFloorString != -1) {
                                RouteFloorInfo routeFloorInfoNext = nMMResult.routeFloorData.getFloorData(indexFloorString);
                                cZOrderIndicateNext = routeFloorInfoNext.cZOrder;

                                // Both the previous and the current fix floors must lie strictly
                                // between the current and next route floors, in travel order; see
                                // isBetweenFloors.
                                isCandidate = isBetweenFloors(nMMResult.cZOrder, cZOrderIndicateNext, nMMResult.prevNipsEvent.cZOrder, area.cZOrder);
                                if (isCandidate) {
                                    // The matched position jumps to the node at the end of the
                                    // current floor's guide range. walkCount is set to 16, just
                                    // past the 15-step thresholds used elsewhere, so step-count
                                    // gates do not block the transition.
                                    indexLink = routeFloorInfoCurrent.guideIndex.end;
                                    RouteResult.Path path = nMMResult.route.getPath().get(indexLink);
                                    node = network.readNodeCache(nMMResult.clxIdIndex, path.getN());

                                    nMMResult.x = node.getX();
                                    nMMResult.y = node.getY();
                                    nMMResult.linkIndexRouteNum = indexLink;
                                    nMMResult.walkCount = 16;
                                    nMMResult.linkAngle = RouteSupport.getLinkAngle(path);
                                    setState = NIPS_ROUTE_IN;
                                } else {
                                    setState = NIPS_ROUTE_OUT;
                                }
                            } else {
                                setState = NIPS_ROUTE_OUT;
                            }
                        } else {
                            setState = NIPS_ROUTE_OUT;
                        }
                    } else {
                        setState = NIPS_ROUTE_OUT;
                    }
                } else {
                    setState = NIPS_ROUTE_OUT;
                }
            } else {
                setState = NIPS_ROUTE_OUT;
            }
        }
        // Repeats count only exact matches of floor and raw point with the previous received fix.
        // Any difference resets the count to 0, and the first fix leaves it untouched.
        if (nMMResult.prevNipsEvent != null) {
            if (area.cZOrder == nMMResult.prevNipsEvent.cZOrder && area.point_x == nMMResult.prevNipsEvent.point_x && area.point_y == nMMResult.prevNipsEvent.point_y) {
                nMMResult.nipsRepeatCount++;
            } else {
                nMMResult.nipsRepeatCount = 0;
            }
        }

        // Floor-change proposals bypass the discard filter entirely.
        boolean isDiscardNips = isDiscardNips(nMMResult, area, isCandidate);
        if (NIPS_ROUTE_DIFFERENT_FLOOR == setState) {
            isDiscardNips = false;
        }
        // A discarded fix proposes the current status, so setState sees no change.
        if (isDiscardNips) {
            setState = nMMResult.status;
        } else {
            // An accepted fix that matched no route link is treated as leaving the route, and
            // route floor progress is reset.
            if (!isCandidate) {
                setState = NIPS_ROUTE_OUT;
                routeFloorData.resetToGo();
            }
        }

        if (nMMResult.prevNipsEvent != null) {
            if (false == isDiscardNips) {
                // Time since the previous received fix (which may have been a discarded one),
                // stored only when this fix is accepted. The long difference is truncated to int.
                nMMResult.nipsTime = (int) (area.timestamp - nMMResult.prevNipsEvent.timestamp);
            }
        }


        // prevNipsEvent records every fix, while prevUsedNipsEvent and its step count record only
        // accepted ones. The reachability and no-walking checks in isDiscardNips rely on this
        // split.
        nMMResult.nipsRecieveCount++;
        nMMResult.prevNipsEvent = area;
        if (!isDiscardNips) {
            nMMResult.prevUsedNipsEvent = area;
            nMMResult.prevUsedNipsWalkingCount = nMMResult.walkCount;
            discardNipsCount = 0;
            PositionSatisfaction.getInstance().addNavigationNipsResultCount(area.clxId);
        } else {
            PositionSatisfaction.getInstance().addNavigationDicardCount(area.clxId);
            discardNipsCount++;
        }

        // Two or more consecutive discards set pauseWalk. It is not cleared here when a later fix
        // is accepted.
        if (discardNipsCount > MAX_NIPS_DISCARD_COUNT - 1) {
            nMMResult.pauseWalk = true;
        }

        NaviLog.i(TAG, "[checkInRouteFromNips] nipsTime: " + nMMResult.nipsTime + ", event: " + area.timestamp + ", prevNipsEvent: " + nMMResult.prevNipsEvent.timestamp+ ", nipsRepeatCount: " + nMMResult.nipsRepeatCount);
        return setState;
    }




    /**
     * Handles a fix while the matched position is on ground. Only a fix on the current floor that
     * matches a route link changes the returned state to IN; otherwise, the current status is
     * returned unchanged. Status itself is never written here.
     */
    public NipsRouteType moveNipskButGround(MMResult nMMResult, NipsEvent nips) {
        NipsRouteType state = nMMResult.status;
        RouteFloorData routeFloorData = nMMResult.routeFloorData;

        // A fix on another floor is counted as received but cannot bring the user back onto the
        // route.
        if (nMMResult.cZOrder == nips.cZOrder) {
            List<NipsResult> candidateNips = findCandidateNips(nMMResult, nips);
            int candidateCount = candidateNips.size();

            if (1 == candidateCount) {
                nips.result = candidateNips.get(0);
                state = NIPS_ROUTE_IN;
            } else if (1 < candidateCount) {
                nips.result = selectCandidateNips(candidateNips, nMMResult, nips);
                state = NIPS_ROUTE_IN;
            }
        }

        // Unlike checkInRouteFromNips, there is no discard filter here; every fix is counted as
        // received.
        nMMResult.nipsRecieveCount++;
        nMMResult.prevNipsEvent = nips;
        if ( NIPS_ROUTE_IN == state) {
            nMMResult.prevUsedNipsEvent = nips;
            nMMResult.prevUsedNipsWalkingCount = nMMResult.walkCount;
            discardNipsCount = 0;

            // The NIPS handler switches to break-away directly, without going through setState, so
            // the measure handler is left as it was.
            nipsState = NipsBreakAwayMovable.getInstance();

            NaviLog.i("NAVI", "GROUND 실외지만 경로의 NIPS가 들어왔음 ");
        }

        return state;
    }

    /**
     * Decides whether a fix is implausible enough to ignore. Three conditions force acceptance
     * first, then a series of tests is applied, each skipped once an earlier test has discarded.
     * mmActive is the caller's isCandidate, meaning the fix matched a route link.
     */
    private boolean isDiscardNips(MMResult nMMResult, NipsEvent nips, boolean mmActive) {
        boolean isDiscard = false;
        // After three consecutive discards (count 3 exceeds 2), the fix is always accepted, so the
        // filter cannot lock out position updates.
        if (MAX_NIPS_DISCARD_COUNT < discardNipsCount) {
            isDiscard = false;
        } else if (NipsRouteType.NIPS_ROUTE_OUT == nMMResult.status) {
            isDiscard = false;
        } else if (1 < nMMResult.nipsRepeatCount) {
            isDiscard = false;
        } else {
            if (nMMResult.prevUsedNipsEvent != null) {
                NipsEvent prevNips = nMMResult.prevUsedNipsEvent;

                if (prevNips.clxId.compareTo(nips.clxId) == 0 && prevNips.cZOrder == nips.cZOrder) {
                    int nipsTime = (int) (nips.timestamp - prevNips.timestamp);

                    // Reachability applies only to fixes in the same building and floor as the
                    // last accepted fix, less than 20000 after it in timestamp units.
                    if (nipsTime > 0 && nipsTime < 20000) {

                        int distanceExcept = (nipsTime / 500 * 3 * 60); // 출발했던 점으로부터 현재는 해당지점으로 이동이 불가능
                        // Integer division comes first. For example, a gap of 1200 gives 1200/500
                        // = 2, then 2*3*60 = 360, so a fix farther than 360 from the matched
                        // position is discarded. Any gap below 500 gives 0, which discards any fix
                        // not exactly at the matched position.
                        int distanceCurrent = RouteSupport.distance(nMMResult.x, nMMResult.y, nips.mapPoint_x,nips.mapPoint_y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());

                        if (distanceExcept < distanceCurrent) {
                            isDiscard = true;
                            NaviLog.i(TAG, "isDiscardNips true 이동이 불가능한 위치");
                        }
                    }
                }
            }
            // A fix that matched no route link is discarded when qState equals 2 and it is on the
            // current building and floor.
            if (false == isDiscard && !mmActive && 2 == nMMResult.qState) {
                String clxIdCurrent = network.getClxId(nMMResult.clxIdIndex);
                if (clxIdCurrent.compareTo(nips.clxId) == 0 && nMMResult.cZOrder == nips.cZOrder) {
                    isDiscard = true;
                    NaviLog.i(TAG, "isDiscardNips true Bad 지역");
                }
            }
            if (false == isDiscard) {
                int escapeDistance = RouteSupport.distance(nips.mapPoint_x, nips.mapPoint_y, nMMResult.x, nMMResult.y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                // A same-floor fix farther than the allowed discard distance is dropped, but only
                // right after an accepted fix; a second far fix in a row passes this test.
                if (MMDistance.getAllowDiscard() < escapeDistance) {
                    if (nMMResult.cZOrder == nips.cZOrder && discardNipsCount < 1) {
                        isDiscard = true;
                        NaviLog.i(TAG, "isDiscardNips true 주변에 있음");
                    }
                }
            }
            // Right after an accepted fix, an unmatched fix is discarded if fewer than 15 steps
            // have been walked and at least two fixes have already been received. If this compound
            // test fails, the else branch runs further checks, each guarded by isDiscard.
            if (false == isDiscard && !mmActive && 1 < nMMResult.nipsRecieveCount && nMMResult.walkCount < 15 && discardNipsCount < 1) {
                isDiscard = true;
                NaviLog.i(TAG, "isDiscardNips true 층 이동 후 아직 많이 걷지 않음");
            } else {
                // A fix from another building or floor is dropped here, but only when the compound
                // test above did not hold.
                if (false == isDiscard) {
                    String clxIdCurrent = network.getClxId(nMMResult.clxIdIndex);
                    if (clxIdCurrent.compareTo(nips.clxId) != 0 || nMMResult.cZOrder != nips.cZOrder) {
                        isDiscard = true;
                        NaviLog.i(TAG, "isDiscardNips true 다른 건물 혹은 다른 층");
                    }
                }
                // After more than five fixes, distance is measured along the route rather than
                // straight, so a fix near the route but far ahead in route order can be rejected.
                if (false == isDiscard && 5 < nMMResult.nipsRecieveCount && discardNipsCount < 1) {
                    int distanceToNipsPoint;
                    String clxIdCurrent = network.getClxId(nMMResult.clxIdIndex);
                    if (clxIdCurrent.compareTo(nips.clxId) == 0 && nMMResult.cZOrder == nips.cZOrder) {
                        // When the fix matched the same route link as the current position, the
                        // straight distance between them is used.
                        if (nMMResult.linkIndexRouteNum == nips.result.linkIndexRouteNum) {
                            distanceToNipsPoint = RouteSupport.distance(nips.mapPoint_x, nips.mapPoint_y, nMMResult.x, nMMResult.y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                        } else {
                            // Otherwise, the distance is summed from three parts: the matched
                            // position to the end of its current link, the lengths of the links
                            // strictly between the two links, and the start of the fix's link to
                            // the fix point.
                            int sum = 0;
                            RouteResult.Path path = nMMResult.route.getPath().get(nMMResult.linkIndexRouteNum);
                            Link link = network.readLinkCache(path.getB(), path.getL());
                            boolean dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
                            int endX, endY;
                            if (true == dir) {
                                endX = link.getKnots()[link.getKnots().length - 1].x;
                            } else {
                                endX = link.getKnots()[0].x;
                            }
                            if (true == dir) {
                                endY = link.getKnots()[link.getKnots().length - 1].y;
                            } else {
                                endY = link.getKnots()[0].y;
                            }
                            sum += RouteSupport.distance(nMMResult.x, nMMResult.y, endX, endY, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());

                            sum += RouteSupport.sumLinkLength(nMMResult.route, nMMResult.linkIndexRouteNum + 1, nips.result.linkIndexRouteNum);

                            path = nMMResult.route.getPath().get(nips.result.linkIndexRouteNum);
                            link = network.readLinkCache(path.getB(), path.getL());
                            dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
                            int prevStartX,prevStartY;
                            if (true == dir) {
                                prevStartX = link.getKnots()[0].x;
                            } else {
                                prevStartX = link.getKnots()[link.getKnots().length - 1].x;
                            }
                            if (true == dir) {
                                prevStartY = link.getKnots()[0].y;
                            } else {
                                prevStartY = link.getKnots()[link.getKnots().length - 1].y;
                            }
                            sum += RouteSupport.distance(prevStartX, prevStartY, nips.mapPoint_x, nips.mapPoint_y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                            distanceToNipsPoint = sum;
                        }
                        // For example, 50 to the link end plus 300 of intervening links plus 40
                        // into the fix's link gives 390. The fix is discarded only if 390 exceeds
                        // the allowed discard distance.
                        if (MMDistance.getAllowDiscard() < distanceToNipsPoint) {
                            isDiscard = true;
                            NaviLog.i(TAG, "isDiscardNips true 경로상 거리로 먼 경우");
                        }
                    }
                }
                // If no steps were counted since the last accepted fix, yet a different point
                // arrives on the same floor after more than 15 steps in total, the fix is dropped
                // as movement without walking.
                if (false == isDiscard && nMMResult.walkCount == nMMResult.prevUsedNipsWalkingCount && 15 < nMMResult.walkCount) {
                    NipsEvent prevUsedNips = nMMResult.prevUsedNipsEvent;
                    if (prevUsedNips.clxId.compareTo(nips.clxId) == 0 && prevUsedNips.cZOrder == nips.cZOrder) {
                        if (prevUsedNips.mapPoint_x != nips.mapPoint_x || prevUsedNips.mapPoint_y != nips.mapPoint_y) {
                            isDiscard = true;
                            NaviLog.i(TAG, "isDiscardNips true 걷지 않음");
                        }
                    }
                }
                // GoStart 상태인데 거리가 멀면 버림
                if ( false == isDiscard && nMMResult.nipsRecieveCount < 2 && discardNipsCount < 1 && NIPS_ROUTE_GO_START == nMMResult.status) {
                    int distanceCurrentNips = RouteSupport.distance(nips.mapPoint_x, nips.mapPoint_y, nMMResult.x, nMMResult.y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                    // With at most one earlier fix received, a fix more than 1600 from the current
                    // position while in GO_START is dropped.
                    if( 1600 < distanceCurrentNips ){
                        isDiscard = true;
                        NaviLog.i(TAG, "isDiscardNips true 처음에 멀리있는 좌표가 들어옴");
                    }
                }
            }
        }
        return isDiscard;
    }

    /**
     * Collects every route link on the fix's floor whose straight chord passes within the allowed
     * width of the fix. Results are in ascending route index order, each with the projected point
     * and distance. The smallest distance over all checked links is written to
     * area.result.distance, even if there are no candidates, and it stays Integer.MAX_VALUE when
     * no floor info is found. area.result must already be non-null.
     */
    private List<NipsResult> findCandidateNips(MMResult nMMResult, NipsEvent area) {
        List<NipsResult> candidateNips = new ArrayList<NipsResult>();
        // Floor info is found from the fix's floor and point, with link index -1, rather than from
        // the current matched link.
        RouteFloorInfo routeFloorInfo = nMMResult.routeFloorData.getFloorInfo(nMMResult.route, nMMResult.clxIdIndex, area.cZOrder, -1, area.mapPoint_x, area.mapPoint_y);
        int minDistance = Integer.MAX_VALUE;
        if (routeFloorInfo != null) {
            int startRouteIndex, endRouteIndex;
            startRouteIndex = routeFloorInfo.guideIndex.start;
            // The scan runs inclusively from the guide start to the path end of that floor.
            endRouteIndex = routeFloorInfo.pathIndex.end;

            {
                for (int i = startRouteIndex; i < endRouteIndex + 1; i++) {
                    RouteResult.Path path = nMMResult.route.getPath().get(i);
                    Link link = network.readLinkCache(path.getB(), path.getL());

                    // Links that routeFloorData flags for this route index and length are skipped,
                    // and they also do not count toward the minimum distance.
                    if (true == nMMResult.routeFloorData.isDiscardLink(i, link.getLength())) {
                        continue;
                    }
                    Point[] points = link.getKnots();

                    DPoint ptResult = new DPoint();
                    // Only the first and last knots are used, so a bent link is tested against the
                    // straight line between its ends.
                    ptResult = Coord.Projection(points[0].x, points[0].y, points[points.length - 1].x, points[points.length - 1].y, area.mapPoint_x, area.mapPoint_y);

                    int distance = RouteSupport.distance(area.mapPoint_x, area.mapPoint_y, (int) ptResult.x, (int) ptResult.y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());
                    int allowWidth = MMDistance.getAllowWidth(nMMResult.isGround(), link.getWidth());
                    // The allowed width grows with the link's width and depends on whether the
                    // matched position is on ground.
                    if (distance <= allowWidth) {
                        NipsResult nipsResult = new NipsResult();
                        nipsResult.linkIndexRouteNum = i;
                        nipsResult.linkIndex = path.getL();
                        nipsResult.distance = distance;
                        nipsResult.resultX = (int) ptResult.x;
                        nipsResult.resultY = (int) ptResult.y;
                        candidateNips.add(nipsResult);

                    }
                    if (minDistance > distance) {
                        minDistance = distance;
                    }
                }

            }
        }
        area.result.distance = minDistance;

        return candidateNips;

    }

    /**
     * Chooses one candidate from two or more. The nearest one wins ties by earliest index. Its
     * neighbour in the list may be preferred, with the result snapped to a link node. Returns null
     * when no floor info is found or the nearest candidate lies past the floor's path end; the
     * caller stores that null in area.result.
     */
    private NipsResult selectCandidateNips(List<NipsResult> candidateNips, MMResult nMMResult, NipsEvent area) {
        int minDistance = Integer.MAX_VALUE;
        int minDistanceIndex = 0;
        int minNextIndex = -1;
        NipsResult result = null;
        int candidateCount = candidateNips.size();
        for (int i = 0; i < candidateCount; i++) {
            if (candidateNips.get(i).distance < minDistance) {
                minDistance = candidateNips.get(i).distance;
                minDistanceIndex = i;
            }
        }

        // This uses the same floor lookup as findCandidateNips, so pathIndex.end matches the range
        // scanned there.
        RouteFloorInfo routeFloorInfo = nMMResult.routeFloorData.getFloorInfo(nMMResult.route, nMMResult.clxIdIndex, area.cZOrder, -1, area.mapPoint_x, area.mapPoint_y);
        if (routeFloorInfo != null) {
            int endRouteIndex = routeFloorInfo.pathIndex.end;

            if (candidateNips.get(minDistanceIndex).linkIndexRouteNum <= endRouteIndex) {
                // minNextIndex is the first candidate sharing the route index of the candidate
                // after the nearest one. It stays -1 when the nearest candidate is the last in the
                // list.
                if (minDistanceIndex + 1 < candidateCount) {
                    for (int i = 0; i < candidateCount; i++) {
                        if (candidateNips.get(i).linkIndexRouteNum == candidateNips.get(minDistanceIndex + 1).linkIndexRouteNum) {
                            minNextIndex = i;
                            break;
                        }
                    }
                }
                if (minNextIndex > -1) {

                    int selectIndex = minDistanceIndex;

                    // If the fix repeats the previous one on the same floor with the same map
                    // point, the following candidate is chosen, so a stuck fix moves the user
                    // forward to the next link.
                    if (nMMResult.prevNipsEvent != null) {

                        if (nMMResult.prevNipsEvent.cZOrder == area.cZOrder) {
                            if (nMMResult.prevNipsEvent.mapPoint_x == area.mapPoint_x && nMMResult.prevNipsEvent.mapPoint_y == area.mapPoint_y) {
                                selectIndex = minNextIndex;
                            }
                        }

                    }

                    NipsResult candidateNip = candidateNips.get(selectIndex);
                    RouteResult.Path pathNext = nMMResult.route.getPath().get(candidateNip.linkIndexRouteNum);
                    Link linkNext = network.readLinkCache(pathNext.getB(), pathNext.getL());
                    boolean dir = RouteSupport.getDirection(pathNext.getN(), linkNext.getIdNodeStart(), linkNext.getIdNodeEnd());

                    int indexNode;
                    // The nearest candidate snaps to the node dir selects as its end (the end node
                    // when true). The following candidate snaps to the node dir selects as its
                    // start. The chosen candidate object is modified in place.
                    if (selectIndex == minDistanceIndex) {
                        if (dir == true) {
                            indexNode = linkNext.getIdNodeEnd();
                        } else {
                            indexNode = linkNext.getIdNodeStart();
                        }

                    } else {
                        if (dir == true) {
                            indexNode = linkNext.getIdNodeStart();
                        } else {
                            indexNode = linkNext.getIdNodeEnd();
                        }
                    }
                    Node node = network.readNodeCache(pathNext.getB(), indexNode);
                    candidateNip.resultX = node.getX();
                    candidateNip.resultY = node.getY();
                    result = candidateNip;

                } else {
                    // When the nearest candidate is last in the list, the widest link wins, unless
                    // the nearest link is as wide as the widest. For example, widths 3, 5 and
                    // nearest 3 pick the width-5 candidate. If all widths are 0, maxWidthIndex
                    // stays -1, but the equal widths select the nearest candidate.
                    int selectIndex = 0;
                    int maxWidth = 0;
                    int maxWidthIndex = -1;
                    int minDistanceWidth = 0;

                    for (int i = 0; i < candidateCount; i++) {
                        RouteResult.Path path = nMMResult.route.getPath().get(candidateNips.get(i).linkIndexRouteNum);
                        Link link = network.readLinkCache(path.getB(), path.getL());
                        if (maxWidth < link.getWidth()) {
                            maxWidth = link.getWidth();
                            maxWidthIndex = i;
                        }

                        if (i == minDistanceIndex) {
                            minDistanceWidth = link.getWidth();
                        }
                    }

                    if (maxWidth == minDistanceWidth) {
                        selectIndex = minDistanceIndex;
                    } else {
                        selectIndex = maxWidthIndex;
                    }

                    result = candidateNips.get(selectIndex);
                }
            }
        }

        return result;
    }

    /**
     * Tests whether a fix lies close to a non-ground link of its building and floor, with no
     * ground link near it. Returns false when the building index is not found.
     */
    public boolean intoInDoor(MMResult nMMResult, NipsEvent nips) {
        boolean intoIndoor = false;
        int min = Integer.MAX_VALUE;
        int minIndoor = Integer.MAX_VALUE;
        int minLink = 0;

        int cZOrder = nips.cZOrder;
        Clx clx;
        Link link;
        int indexClx = network.getClxIndex(nips.clxId);
        if (indexClx >= 0) {
            clx = network.readClxCache(indexClx);
            int count = clx.getLinkCount();
            for (int idx = 0; idx < count; idx++) {
                link = network.readLinkCache(indexClx, idx);
                // Only links on the fix's floor are measured, each by its straight chord.
                if (cZOrder == link.getCzOrder()) {
                    Point[] points = link.getKnots();
                    DPoint ptResult = new DPoint();
                    ptResult = Coord.Projection(points[0].x, points[0].y, points[points.length - 1].x, points[points.length - 1].y, nips.mapPoint_x, nips.mapPoint_y);
                    int distance = RouteSupport.distance(nips.mapPoint_x, nips.mapPoint_y, (int) ptResult.x, (int) ptResult.y, nMMResult.clx.getMeterX(), nMMResult.clx.getMeterY());

                    // minIndoor tracks the nearest ground link, and min with minLink track the
                    // nearest non-ground link.
                    if (true == link.isGround()) {
                        if (distance < minIndoor) {
                            minIndoor = distance;
                        }
                    } else {
                        if (distance < min) {
                            min = distance;
                            minLink = idx;
                        }
                    }
                    // Any ground link within 600 ends the scan with false, so the non-ground
                    // result is never used.
                    if (minIndoor < 600) {
                        intoIndoor = false;
                        break;
                    }
                }
            }

            // True only if some non-ground link was seen and the nearest one lies within its
            // allowed width.
            if ((minIndoor >= 600) && (min < Integer.MAX_VALUE)) {
                link = network.readLinkCache(indexClx, minLink);
                int allowWidth = MMDistance.getAllowWidth(nMMResult.isGround(), link.getWidth());
                if (min < allowWidth) {
                    if (!link.isGround()) {
                        intoIndoor = true;
                    }
                }
            }
        }

        return intoIndoor;

    }

    /**
     * True only when both fix floors lie strictly between the current and next route floors and
     * are ordered in the travel direction. For example, with current 5 and next 1, floors 4 then 2
     * give true, but 2 then 4 give false. Equal current and next floors always give false.
     */
    public boolean isBetweenFloors( int currCZOrder, int nextCZOrder, int firstCZOrder, int secondCZOrder ){
        boolean isBetween = false;
        if (currCZOrder > nextCZOrder) {
            if (currCZOrder > firstCZOrder && currCZOrder > secondCZOrder
                && nextCZOrder < firstCZOrder && nextCZOrder < secondCZOrder){
                if(firstCZOrder > secondCZOrder){
                    isBetween = true;
                }
            }
        } else if (currCZOrder < nextCZOrder){
            if (currCZOrder < firstCZOrder && currCZOrder < secondCZOrder
                    && nextCZOrder > firstCZOrder && nextCZOrder > secondCZOrder) {
                if(firstCZOrder < secondCZOrder){
                    isBetween = true;
                }
            }
        }
        return isBetween;
    }
}
