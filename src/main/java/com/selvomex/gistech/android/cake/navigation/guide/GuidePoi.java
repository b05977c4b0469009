/*
 * Finds a point of interest to name in a guidance step by walking the entries of the recommended
 * route and the side links at their nodes, reading nodes, links and POIs from the Route singleton.
 * Every lookup goes through getPoiFromNodeId, which clears the given PoiInfo first, so callers
 * test isValid() right after each lookup. getGuidePoint picks distance windows by guide code and
 * first searches backward from the guide point with get1stGuidePoi. For floor changes it then
 * falls back to get3rdGuidePoi, and for other non-straight codes to a forward getStraightPoi and
 * then get3rdGuidePoi. The last resort is a candidate found just past the first window.
 * getToStartPoint runs getStraightPoi over the first stretch of the route, and POI names are read
 * in the language set through setLanguage.
 */
package com.selvomex.gistech.android.cake.navigation.guide;

import android.content.Context;
import android.graphics.Point;

import com.selvomex.gistech.android.cake.navigation.Coord;
import com.selvomex.gistech.android.cake.navigation.RouteSupport;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultGuide;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultIconPath;
import com.selvomex.gistech.android.cake.navigation.guide.string.GuideString;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Clx;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.Poi;
import com.selvomex.gistech.android.emmet.model.RouteResult;

public class GuidePoi {

    private final static String TAG = "NAVI[GuidePoi]";

    private Context context;
    /**
     * Route singleton that supplies nodes, links, POIs and Clx records to every search here.
     */
    private Route network;
    /**
     * Language id passed to readPoi when reading POI names; it changes only through setLanguage.
     */
    private int language = GuideLanguage.GUIDE_EN;

    private GuideString guideString;

    public GuidePoi(Context context, GuideString guideString) {
        this.context = context;

        this.network = Route.getInstance();
        this.guideString = guideString;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    /*
    *   n으로 poi명, x좌표, y좌표 얻기.<br>
    *   1. n좌표로 poi의 id 얻기.<br>
    *   2. poi id 로 poi명 얻기.<br>
     */
    private String getPoiFromNodeId(int nBuildingID, int nNodeID, PoiInfo poiInfo) {
        // Each call clears poiInfo before reading, so callers that reuse one PoiInfo across a loop
        // must test isValid() after every call. A POI id of -1 skips the POI read. A null name is
        // stored as an empty string, and the gid and the coordinates converted by Coord.Map2Goog
        // are set only when the name is non-empty.
        poiInfo.clear();

        Node node = Node.parse(network.readNode(nBuildingID, nNodeID));
        if (node.getPoiId() != -1) {
            Poi poi = Poi.parse(network.readPoi(nBuildingID, node.getPoiId(), language));

            DPoint ptPath = new DPoint();
            ptPath = Coord.Map2Goog(poi.getX(), poi.getY());

            poiInfo.text = poi.getPoiName();
            if (poiInfo.text == null) {
                poiInfo.text = "";
            }

            if (poiInfo.text.length() > 0) {
                poiInfo.setGid(poi.getgId());
                poiInfo.x = ptPath.x;
                poiInfo.y = ptPath.y;
            }
        }
        return poiInfo.text; //화면 표시용.
    }

    public void getToStartPoint(RouteResult routeResult, RouteFloorData currentRouteInfo, ResultGuide pathGuide, PoiInfo poiInfo) {
        // Uses the route at routeResult's current index and reads only floor data 0, so the search
        // covers the first guide stretch.
        RouteResult.RouteRecommend recRoute = routeResult.getResult().getRoute().get(routeResult.getCurrentIndex());
        RouteFloorInfo floorData = currentRouteInfo.getFloorData(0);
        RouteResult.Path path = recRoute.getPath().get(floorData.guideIndex.start);
        Link linkCurrent = Link.parse(network.readLink(path.getB(), path.getL()));
        int distance = 0;

        // On the first path entry, the offset is the scaled straight-line distance from the
        // route's start point to that entry's node, using the Clx meter factors for getB(). Later
        // entries use the whole link length instead.
        if (floorData.guideIndex.start == 0) { //첫 링크일 경우.
            Node nodeCur = Node.parse(network.readNode(path.getB(), path.getN()));
            Clx clx = network.readClxCache(path.getB());
            double mx = clx.getMeterX();
            double my = clx.getMeterY();
            distance = RouteSupport.distance(recRoute.getStart().getX(), recRoute.getStart().getY(),
                    nodeCur.getX(), nodeCur.getY(), mx, my);
        } else {
            distance = linkCurrent.getLength();
        }

        int startRouteIdx = floorData.guideIndex.start;
        // The search ends at routeLinkIndexGoal of the second point in the first icon of the first
        // guide, so pathGuide must hold at least that much.
        int endRouteIdx = pathGuide.guide.get(0).route.icons.get(0).points.get(1).routeLinkIndexGoal;
        // Uses a window of 100..2000 with preGId -1. The offset counts toward the window, so a
        // start already 150 from the first node can match that node at once.
        getStraightPoi(100, 2000, startRouteIdx, endRouteIdx, distance, -1, recRoute, poiInfo);
    }

    /**
     * Walks path entries from startRouteIdx through endRouteIdx, adding each link length to offset
     * except the first entry's, which offset already stands for. Only entries whose running
     * distance lies within [minDist, maxDist] are examined. For each, it checks the entry's own
     * node first, then the far node of every other link there with the same getB() value. The
     * first valid POI whose gid differs from preGId stops the walk; if none qualifies, poiInfo
     * holds whatever the last lookup left. Example: offset 80, minDist 100 and a next link of 50
     * give 130, inside the window.
     */
    public void getStraightPoi(int minDist, int maxDist, int startRouteIdx, int endRouteIdx, int offset, int preGId,
                               RouteResult.RouteRecommend recRoute, PoiInfo poiInfo) {
        int distance = offset;

        poiInfo.clear();

        for (int i = startRouteIdx; i < endRouteIdx + 1; i++ ) {
            RouteResult.Path path = recRoute.getPath().get(i);

            ///< 시작 노드이면(역방향일경우) skip
            if (i != startRouteIdx) {
                ///< Link
                Link link = Link.parse(network.readLink(path.getB(), path.getL()));
                distance += link.getLength();
            }

            if ((distance >= minDist) && (distance <= maxDist))
            {
                getPoiFromNodeId(path.getB(), path.getN(), poiInfo);
                if (poiInfo.isValid() && (poiInfo.getGid() != preGId)) {
                    break;
                }

                Node pathNode = Node.parse(network.readNode(path.getB(), path.getN()));

                for (int j = 0; j < pathNode.getLinks().length; j++)
                {
                    if (path.getB() == pathNode.getLinks()[j].getClxIdIndex()) {
                        // Skips the link the path arrived on; the far node is whichever end of the
                        // side link is not the path node.
                        if (path.getL() != pathNode.getLinks()[j].getIdLink()) {
                            Link link = Link.parse(network.readLink(pathNode.getLinks()[j].getClxIdIndex(), pathNode.getLinks()[j].getIdLink()));
                            int idNodeEnd;
                            if (path.getN() == link.getIdNodeEnd()) {
                                idNodeEnd = link.getIdNodeStart();
                            } else {
                                idNodeEnd = link.getIdNodeEnd();
                            }

                            getPoiFromNodeId(pathNode.getLinks()[j].getClxIdIndex(), idNodeEnd, poiInfo);
                            if (poiInfo.isValid() && (poiInfo.getGid() != preGId)) {
                                // This break leaves only the side-link loop; the check below ends
                                // the walk over path entries.
                                break;
                            }
                        }
                    }
                }
                if (poiInfo.isValid() && (poiInfo.getGid() != preGId)) {
                    break;
                }
            }
        }
    }

    /*
     *  guide_Poi 조회.<br>
     */
    public void getGuidePoint(int nGuideCode, int nStartRouteIdx, int nEndRouteIdx, int nUseAngle, RouteResult routeResult, PoiInfo poiInfo) {
        // Each branch keeps a local candidate from get1stGuidePoi, found past the first distance
        // window, and uses it only as the last resort.
        RouteResult.RouteRecommend recRoute = routeResult.getResult().getRoute().get(routeResult.getCurrentIndex());

        // Guide code 1 has the value of GuideCode.STRAIGHT. It gets a first window of 1000 with
        // candidates up to 3000 and no fallback, so a POI found only as a candidate is dropped.
        if (1 == nGuideCode) {            //직진.
            PoiInfo poiInfoCandidate = new PoiInfo();

            get1stGuidePoi(1000, 3000, nStartRouteIdx, nEndRouteIdx, nUseAngle, recRoute, poiInfo, poiInfoCandidate);

            if (poiInfo.isValid()) {
            }

        } else if (true == GuideCode.isMoveFloorGuideCode(nGuideCode)) {

            // Floor-change guidance: if nothing lies within 1000 before the guide point, look up
            // to 2 nodes ahead within 800 along links continuing the guide heading. Only after
            // that fails is the 1000..1500 candidate accepted.
            PoiInfo poiInfoCandidate = new PoiInfo();
            get1stGuidePoi(1000, 1500, nStartRouteIdx, nEndRouteIdx, nUseAngle, recRoute, poiInfo, poiInfoCandidate);

            if (poiInfo.isValid()) {
            } else {
                get3rdGuidePoi(800, 2, nEndRouteIdx, recRoute, poiInfo);
                if (poiInfo.isValid()) {

                } else {
                    if (poiInfoCandidate.isValid()) {
                        poiInfo.setPoiInfo(poiInfoCandidate);
                    }
                }
            }
        } else {

            // Other guidance, such as turns: after the backward search fails, search forward past
            // the guide point, then along continuing side links, and only then take the candidate.
            PoiInfo poiInfoCandidate = new PoiInfo();
            get1stGuidePoi(1000, 1500, nStartRouteIdx, nEndRouteIdx, nUseAngle, recRoute, poiInfo, poiInfoCandidate);

            if (poiInfo.isValid()) {

            } else {
                int nLastrIdx;
                int pathCnt = recRoute.getPath().size();

                // The forward stretch starts one entry past the original guide index. nEndRouteIdx
                // now holds that index too, so nEndRouteIdx - 1 below means the original guide
                // entry.
                nStartRouteIdx = nEndRouteIdx+1;
                nEndRouteIdx = nEndRouteIdx+1;
                int nGoalIdx = nEndRouteIdx;

                // The floor and getB() value of the original guide node bound the forward stretch.
                RouteResult.Path path = recRoute.getPath().get(nEndRouteIdx - 1);
                Node nodeCur = Node.parse(network.readNode(path.getB(), path.getN()));
                int nCurFloor = nodeCur.getBzOrder();
                int nCurBuilding = path.getB();
                int nLen = 0;

                int nSLen = 0;
                // Each entry's link is added to nLen, and nGoalIdx advances until nLen passes 1000
                // or the node changes floor or getB() value. Example: links of 400, 500 and 300
                // give 400, 900 and 1200, so nGoalIdx stops at the second entry.
                for(nLastrIdx = nStartRouteIdx; nLastrIdx < pathCnt; nLastrIdx++) {
                    path = recRoute.getPath().get(nLastrIdx);
                    Link linkCur = Link.parse(network.readLink(path.getB(), path.getL()));
                    nodeCur = Node.parse(network.readNode(path.getB(), path.getN()));
                    nLen += linkCur.getLength();

                    if (nLastrIdx == nStartRouteIdx){
                        // The first entry's link length becomes getStraightPoi's offset, because
                        // getStraightPoi does not add the first entry's own link.
                        nSLen = linkCur.getLength();
                    }

                    if(nLen > 1000 || nodeCur.getBzOrder() != nCurFloor || path.getB() != nCurBuilding){
                        // diff floor or diff building
                        break;
                    }
                    nGoalIdx = nLastrIdx;
                }

                // A window of 0..1000 lets the first forward node qualify at once.
                getStraightPoi(0, 1000, nStartRouteIdx, nGoalIdx, nSLen, -1, recRoute, poiInfo);
                if (poiInfo.isValid()) {

                } else {
                    // Looks at up to 4 nodes within 1000 along links continuing from the original
                    // guide entry.
                    get3rdGuidePoi(1000, 4, nEndRouteIdx-1, recRoute, poiInfo);
                    if (poiInfo.isValid()) {

                    } else {
                        if (poiInfoCandidate.isValid()) {
                            poiInfo.setPoiInfo(poiInfoCandidate);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
    
    public void get1stGuidePoi(int nMaxDist, int nExtraMaxDist, int nStartRouteIdx, int nEndRouteIdx, int nUseAngle, RouteResult.RouteRecommend recRoute, PoiInfo poiInfo, PoiInfo poiInfoCandidate) {
        int idNode = 0;
        int nExtraDist = 0;

        // Walks backward from the guide entry, adding each link length except that of nEndRouteIdx
        // itself, so the guide node is checked first at distance 0. Hits within nMaxDist go to
        // poiInfo, hits within nExtraMaxDist go to poiInfoCandidate, and beyond that the walk
        // stops; a valid candidate also ends it. Example with 1000/1500: a running total of 1200
        // fills the candidate, and 1600 ends the search.
        for (int l = nEndRouteIdx; l >= nStartRouteIdx; l--) {
            RouteResult.Path pathTest = recRoute.getPath().get(l);

            ///< 첫 링크가 아닐때만 로직 수행
            if (l != nEndRouteIdx) {
                ///< Link
                Link linkTest = Link.parse(network.readLink(pathTest.getB(), pathTest.getL()));
                nExtraDist += linkTest.getLength();
            }

            if (nExtraDist > nExtraMaxDist) {
                break;
            } else if (nExtraDist <= nMaxDist) {
                getPoiFromNodeId(pathTest.getB(), pathTest.getN(), poiInfo);
                if (poiInfo.isValid()) {
                    return;
                }
            } else {
                getPoiFromNodeId(pathTest.getB(), pathTest.getN(), poiInfoCandidate);
                if (poiInfoCandidate.isValid()) {
                    return;
                }
            }

            ///< 첫 링크가 아닐때만 로직 수행
            if (l != nEndRouteIdx) {
                Node nodeGuide = Node.parse(network.readNode(pathTest.getB(), pathTest.getN()));

                for (int j = 0; j < nodeGuide.getLinks().length; j++) {
                    if (pathTest.getB() == nodeGuide.getLinks()[j].getClxIdIndex()) {
                        if (pathTest.getL() != nodeGuide.getLinks()[j].getIdLink()) {
                            Link linkGuide = Link.parse(network.readLink(nodeGuide.getLinks()[j].getClxIdIndex(), nodeGuide.getLinks()[j].getIdLink()));
                            idNode = 0;
                            if (pathTest.getN() == linkGuide.getIdNodeEnd()) {
                                idNode = linkGuide.getIdNodeStart();
                            } else {
                                idNode = linkGuide.getIdNodeEnd();
                            }

                            // The side link's bearing runs between its first and last knot,
                            // ordered by which end idNode is. Within 10 degrees of nUseAngle, the
                            // POI found there is marked along the route.
                            Point[] knots = linkGuide.getKnots();
                            int nPathAngle = 0;
                            if (linkGuide.getIdNodeEnd() == idNode) {
                                nPathAngle = RouteSupport.getAngle(knots[0].x, knots[0].y, knots[knots.length - 1].x, knots[knots.length - 1].y);
                            } else {
                                nPathAngle = RouteSupport.getAngle(knots[knots.length - 1].x, knots[knots.length - 1].y, knots[0].x, knots[0].y);
                            }

                            if (nExtraDist <= nMaxDist) {
                                getPoiFromNodeId(nodeGuide.getLinks()[j].getClxIdIndex(), idNode, poiInfo);
                                if (poiInfo.isValid()) {
                                    if (Coord.gapAngle(nUseAngle, nPathAngle) < 10) {
                                        poiInfo.setAlong();
                                    }
                                    break;
                                }
                            } else {
                                getPoiFromNodeId(nodeGuide.getLinks()[j].getClxIdIndex(), idNode, poiInfoCandidate);
                                if (poiInfoCandidate.isValid()) {
                                    if (Coord.gapAngle(nUseAngle, nPathAngle) < 10) {
                                        poiInfoCandidate.setAlong();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // A hit in either PoiInfo from a side link ends the backward walk.
                if (poiInfo.isValid() || poiInfoCandidate.isValid()) {
                    break;
                }
            }
        }
    }

    /**
     * Looks beside the guide entry's node for links whose bearing is within 10 degrees of the path
     * link's bearing from getLinkAngle. For each such link it checks the far node, then up to
     * nMaxCount further nodes along it. A valid result is marked with setBefore.
     */
    public void get3rdGuidePoi(int nMaxDist, int nMaxCount, int nEndRouteIdx, RouteResult.RouteRecommend recRoute, PoiInfo poiInfo) {
        int idNode = 0;

        RouteResult.Path pathGuide = recRoute.getPath().get(nEndRouteIdx);
        Node nodeGuide = Node.parse(network.readNode(pathGuide.getB(), pathGuide.getN()));
        int nGuideAngle = RouteSupport.getLinkAngle(pathGuide);

        for (int j = 0; j < nodeGuide.getLinks().length; j++) {
            if (pathGuide.getB() == nodeGuide.getLinks()[j].getClxIdIndex()) {
                if (pathGuide.getL() != nodeGuide.getLinks()[j].getIdLink()) {
                    Link linkNode = Link.parse(network.readLink(nodeGuide.getLinks()[j].getClxIdIndex(), nodeGuide.getLinks()[j].getIdLink()));
                    idNode = 0;
                    if (pathGuide.getN() == linkNode.getIdNodeEnd()) {
                        idNode = linkNode.getIdNodeStart();
                    } else {
                        idNode = linkNode.getIdNodeEnd();
                    }

                    Point[] knots = linkNode.getKnots();
                    int nPathAngle = 0;
                    if (linkNode.getIdNodeEnd() == idNode) {
                        nPathAngle = RouteSupport.getAngle(knots[0].x, knots[0].y, knots[knots.length - 1].x, knots[knots.length - 1].y);
                    } else {
                        nPathAngle = RouteSupport.getAngle(knots[knots.length - 1].x, knots[knots.length - 1].y, knots[0].x, knots[0].y);
                    }

                    if (Coord.gapAngle(nGuideAngle, nPathAngle) <= 10) {
                        getPoiFromNodeId(nodeGuide.getLinks()[j].getClxIdIndex(), idNode, poiInfo);
                        if (poiInfo.isValid()) {
                            break;
                        }

                        // Steps onward from the far node. Each step adds the last followed link
                        // length to nAddDist and stops once the total passes nMaxDist. Example:
                        // nMaxCount 2, nMaxDist 800, a first link of 300 and a next followed link
                        // of 600. Step one at 300 checks the links of the next node; step two
                        // reaches 900 and stops.
                        int nNodeNxt = idNode;
                        int nLinkLen = linkNode.getLength();
                        int nAddDist = 0;
                        int nLoop = 0;

                        for (nLoop = 0; nLoop < nMaxCount; nLoop++) {
                            nAddDist += nLinkLen;

                            Node nodeExNxt = Node.parse(network.readNode(nodeGuide.getLinks()[j].getClxIdIndex(), nNodeNxt));
                            if (nAddDist > nMaxDist) {
                                break;
                            }

                            int nNodeCur = nNodeNxt;
                            for (int k = 0; k < nodeExNxt.getLinks().length; k++) {
                                linkNode = Link.parse(network.readLink(nodeExNxt.getLinks()[k].getClxIdIndex(), nodeExNxt.getLinks()[k].getIdLink()));
                                int idNode1st;
                                if (nNodeCur == linkNode.getIdNodeEnd()) {
                                    idNode1st = linkNode.getIdNodeStart();
                                } else {
                                    idNode1st = linkNode.getIdNodeEnd();
                                }

                                knots = linkNode.getKnots();
                                nPathAngle = 0;
                                if (linkNode.getIdNodeEnd() == idNode1st) {
                                    nPathAngle = RouteSupport.getAngle(knots[0].x, knots[0].y, knots[knots.length - 1].x, knots[knots.length - 1].y);
                                } else {
                                    nPathAngle = RouteSupport.getAngle(knots[knots.length - 1].x, knots[knots.length - 1].y, knots[0].x, knots[0].y);
                                }

                                // Any link at this node within 10 degrees becomes the next one to
                                // follow, and with several, the last one read wins. Every link's
                                // far node is still looked up, whatever its heading.
                                if (Coord.gapAngle(nGuideAngle, nPathAngle) < 10) {
                                    nLinkLen = linkNode.getLength();
                                    nNodeNxt = idNode1st;
                                }

                                getPoiFromNodeId(nodeGuide.getLinks()[j].getClxIdIndex(), idNode1st, poiInfo);
                                if (poiInfo.isValid()) {
                                    break;
                                }
                            }
                            if (poiInfo.isValid()) {
                                break;
                            }
                        }
                        if (poiInfo.isValid()) {
                            break;
                        }
                    }
                }
            }
        }

        if (poiInfo.isValid()) {
            poiInfo.setBefore();
        }

    }

}
