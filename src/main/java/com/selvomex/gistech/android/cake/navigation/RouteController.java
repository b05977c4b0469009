/*
 * Requests a route from the shared Route engine, parses the JSON answer with Gson into a
 * RouteResult, and builds per-floor data and a guide for the chosen route kind. Call order
 * matters: requestRoute must succeed before existKind or setRouteKind, and setRouteKind must run
 * before getGuideInfo, resetGuide or getRouteFloorData have anything to work on, since the guide
 * and floor data stay null until then. When log saving is on, a second RouteResult parsed from the
 * same JSON is kept and given floors and POI names for logging.
 */
package com.selvomex.gistech.android.cake.navigation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.selvomex.gistech.android.cake.log.util.Sand;
import com.selvomex.gistech.android.cake.navigation.guide.RouteFloorData;
import com.selvomex.gistech.android.cake.navigation.guide.RouteGuide;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.model.RequestRoute;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;
import com.selvomex.gistech.android.cake.position.event.PositionEvent;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.Poi;
import com.selvomex.gistech.android.emmet.model.RouteResult;

public class RouteController {

    /**
     * Parsed answer of the last requestRoute call; null after a failed or unparseable request.
     */
    private RouteResult routeResult;
    private RouteType routeType;
    private RouteGuide routeGuide;
    private RouteFloorData routeFloorData;
    private Route route;
    private Context context;
    /**
     * Recomputed on each successful request from isDevMode and passed to Sand; when true, the
     * logging copy is kept and completed.
     */
    private boolean isLogSave = false;
    private boolean isDevMode = false;

    /**
     * Second parse of the same JSON, filled only when log saving is on; getRouteGuideKr later
     * gives it floors and POI names.
     */
    private RouteResult routeResultKr;

    public RouteController(Context context) {
        this.route = Route.getInstance();
        this.context = context;

        this.routeResult = null;
        this.routeGuide = null;
        this.routeFloorData = null;
        this.routeResultKr = null;
    }

    public boolean isLogSave() {
        return isLogSave;
    }

    public RouteFloorData getRouteFloorData() {
        return routeFloorData;
    }

    /**
     * Takes the recommendation at the result's current index; routeResult must be non-null.
     */
    public RouteResult.RouteRecommend getRouteRecommend() {
        return routeResult.getResult().getRoute().get(routeResult.getCurrentIndex());
    }

    public RouteResult getRouteResult() {
        return routeResult;
    }

    public RouteGuide getRouteGuide() {
        return routeGuide;
    }

    public RouteResult getRouteResultKr() {
        return routeResultKr;
    }

    public int getRouteResultIndex(int kind) {
        return 0;
    }

    /**
     * Returns the engine's error code, 0 meaning success; it stays -1 when Gson throws while
     * parsing. On success the request's start and goal details, language and version strings are
     * written into the result; on any failure both results are cleared.
     */
    public int requestRoute(String grpId, RequestRoute param) {

        int errorCode = -1;

        param.checkGIds();

        String result = this.route.findRoute(param.getStartX(), param.getStartY(),
                param.getStartClxId(), param.getStartCZOrder(),
                param.getStartRelationId(), param.getGoalX(),
                param.getGoalY(), param.getGoalClxId(),
                param.getGoalCZOrder(), param.getGoalRelationId());

        try {
            Gson g = new Gson();
            this.routeResult = g.fromJson(result, RouteResult.class);

            errorCode = routeResult.getResult().getError();
            if ( 0 == errorCode ) {

                PositionSatisfaction.getInstance().addRequestRoute(param.getStartClxId(), true);

                RouteResult.PathResult pr = routeResult.getResult();
                pr.setStartString(param.getStartName());
                pr.setStartClxId(param.getStartClxId());
                pr.setGoalString(param.getGoalName());
                pr.setGoalClxId(param.getGoalClxId());
                pr.setStartCZOrder(param.getStartCZOrder());
                pr.setGoalCZOrder(param.getGoalCZOrder());
                pr.setStartRequest(param.getStartX(), param.getStartY());
                pr.setGoalRequest(param.getGoalX(), param.getGoalY());
                pr.setStartGId(param.getStartRelationId());
                pr.setGoalGId(param.getGoalRelationId());

                routeResult.convertOld2New();

                pr.setLanguage(param.getLanguage());
                pr.setD_ver("0.1");
                pr.setN_ver("1953-162"); // 네트워크 버전

                routeResult.setRouteKind();

                // Log saving follows dev mode alone: whatever save-log value the request carried
                // is overwritten here.
                if (true == this.isDevMode) {
                    param.setSaveLog(1);
                } else {
                    param.setSaveLog(0);
                }

                this.isLogSave = ( 1 == param.getSaveLog() ) ? true : false;
                Sand.setSaveLog(this.isLogSave);

                if ( 1 == param.getSaveLog() ) {
                    // Parsed again from the same JSON so the logging copy is a separate object;
                    // convertOld2New is not applied to it.
                    this.routeResultKr = g.fromJson(result, RouteResult.class);

                    pr = routeResultKr.getResult();
                    pr.setStartString(param.getStartName());
                    pr.setStartClxId(param.getStartClxId());
                    pr.setGoalString(param.getGoalName());
                    pr.setGoalClxId(param.getGoalClxId());
                    pr.setStartCZOrder(param.getStartCZOrder());
                    pr.setGoalCZOrder(param.getGoalCZOrder());
                    pr.setStartRequest(param.getStartX(), param.getStartY());
                    pr.setGoalRequest(param.getGoalX(), param.getGoalY());
                    pr.setStartGId(param.getStartRelationId());
                    pr.setGoalGId(param.getGoalRelationId());

                    pr.setLanguage(param.getLanguage());
                    pr.setD_ver("0.1");
                    pr.setN_ver("1953-162"); // 네트워크 버전

                    this.routeResultKr.setRouteKind();

                }
            } else {
                // 경로 찾기 실패 처리
                PositionSatisfaction.getInstance().addRequestRoute(param.getStartClxId(), false);

                // Both results are cleared so no result from an earlier request remains.
                this.routeResult = null;
                this.routeResultKr = null;
            }
        } catch (JsonIOException e) {
            // A parse error leaves errorCode at -1 and clears both results.
            e.printStackTrace();
            this.routeResult = null;
            this.routeResultKr = null;

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            this.routeResult = null;
            this.routeResultKr = null;
        }


        return errorCode;
    }

    public boolean existKind(RouteType kind) {

        // RouteResult.existKind returns a negative value when the kind is absent.
        if ( 0 > this.routeResult.existKind(kind) )
            return false;
        else
            return true;
    }

    /**
     * Must follow a successful requestRoute; floor data is built first because makeRouteGuide
     * hands it to the new RouteGuide.
     */
    public void setRouteKind(RouteType kind) {
        routeType = kind;

        routeResult.setCurrentKind(kind);

        makeRouteFloorData();
        makeRouteGuide();
    }

    private boolean makeRouteFloorData() {
        routeFloorData = new RouteFloorData();
        routeFloorData.makeFloorInfo(getRouteRecommend());

        return true;
    }

    /**
     * Skipped when no result is loaded; when log saving is on, the logging copy is also completed.
     * Both make methods always return true.
     */
    private boolean makeRouteGuide() {
        if ( null != this.routeResult ) {
            routeGuide = new RouteGuide(this.context);
            routeGuide.makeFloorGuide(this.routeFloorData, this.routeResult);
            if ( true == isLogSave )
                getRouteGuideKr();
        }

        return true;
    }

    /**
     * Requires setRouteKind to have built the guide and floor data.
     */
    public boolean getGuideInfo(MMResult mmResult, PositionEvent positionEvent) {
        return routeGuide.getGuideInfo(mmResult, positionEvent, this.routeResult, this.routeFloorData);
    }

    /**
     * Resets floor progress and guide state; NavigationController calls it on every start and
     * stop.
     */
    public void resetGuide() {
        getRouteFloorData().resetToGo();
        getRouteGuide().resetGuide();
    }

    public RouteType getCurrentRouteType() {
        return this.routeType;
    }

    // RouteResultKr에 원본 경로의 층 정보와 출발지/도착지 POI 이름을 채움
    public void getRouteGuideKr() {

        RouteResult.PathResult pr = routeResultKr.getResult();
        // Floors are copied from the main result before POI names replace the request names.
        pr.setStartFloor(this.routeResult.getResult().getStartFloor());
        pr.setGoalFloor(this.routeResult.getResult().getGoalFloor());

        // getRouteRecommend()은 현재 Recommend인덱스를 참조하여 사용하기에 아래와 같이 직접가져옴
        int selRouteIndex = this.routeResult.getCurrentIndex();

        RouteResult.RouteRecommend recommend  = routeResultKr.getResult().getRoute().get(selRouteIndex);

        int startGId = pr.getStartGId();
        int goalGId = pr.getGoalGId();
        int startNodeId;
        int goalNodeId;

        // Names are looked up only when the request carried a GId above -1 for that end.
        if ( -1 < startGId ) {

            RouteResult.Path startPath = recommend.getPath().get(0);
            // The start node is derived from the first path's building, link and node through
            // RouteSupport, while the goal uses the last path's node directly.
            startNodeId = RouteSupport.getNodeIndexStart(startPath.getB(), startPath.getL(), startPath.getN());

            Node startNode = Node.parse(route.readNode(startPath.getB(), startNodeId));

            if ( startNode != null )
            {
                Poi startPoi = Poi.parse(route.readPoi(startPath.getB(), startNode.getPoiId(), 0));
                // The request name stays when no POI or POI name is found.
                if ( startPoi != null && null != startPoi.getPoiName() )
                    pr.setStartString(startPoi.getPoiName());
            }
        }

        if ( -1 < goalGId ) {
            RouteResult.Path goalPath = recommend.getPath().get(recommend.getPath().size() - 1);
            goalNodeId = goalPath.getN();

            Node goalNode = Node.parse(route.readNode(goalPath.getB(), goalNodeId));

            if ( goalNode != null )
            {
                Poi goalPoi = Poi.parse(route.readPoi(goalPath.getB(), goalNode.getPoiId(), 0));
                if ( goalPoi != null && null != goalPoi.getPoiName() )
                    pr.setGoalString(goalPoi.getPoiName());
            }
        }
    }

    // [Developer] for developer mode
    public void setDevMode(boolean isDevMode) {
        this.isDevMode = isDevMode;
    }

}
