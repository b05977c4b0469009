/*
 * Static helpers shared by the guidance code: compass bearings between map points and along route
 * links, scaled straight-line distances, floor differences, and link-length sums over recommended
 * route paths. Link and node data come from the Route singleton, through its cache readers in
 * getLinkAngle and through readLink plus Link.parse elsewhere.
 */
package com.selvomex.gistech.android.cake.navigation;

import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.RouteResult;

public class RouteSupport {

    public static final double METER_TO_CENTIMETER = 100.0;

    /**
     * Returns true only when nFlag equals idNodeEnd. idNodeStart is never compared, so any other
     * value, including idNodeStart itself, counts as the reverse direction.
     */
    public static boolean getDirection(int nFlag, int idNodeStart, int idNodeEnd) {
        boolean bRet;

        if (nFlag == idNodeEnd) { //정방향.
            bRet = true;
        } else { //역방향.

            bRet = false;
        }
        return bRet;
    }

    /**
     * Bearing from the first point to the second, with 0 toward +y and 90 toward +x, truncated to
     * 0..359. Example: (0,0) to (-1,0) gives atan2 of 180, then 90 - 180 = -90, plus 360 = 270.
     * Equal points give atan2(0,0) = 0, so the result is 90.
     */
    public static int getAngle(int nX1, int nY1, int nX2, int nY2) {
        int nAngle = 0;

        double dxVal = Integer.valueOf(nX2 - nX1).doubleValue();
        double dyVal = Integer.valueOf(nY2 - nY1).doubleValue();
        double dRadian = Math.atan2(dyVal, dxVal);
        double dAngle = 90 - Math.toDegrees(dRadian);
        if (dAngle < 0.0f) {
            dAngle+=360;
        }
        nAngle = (int)dAngle;

        return nAngle;
    }

    public static int getLinkAngle(RouteResult.Path path) {
        int nAngle = 0;

        Route network = Route.getInstance();
        Link link = network.readLinkCache(path.getB(), path.getL());
        Node gnodeSrc = network.readNodeCache(path.getB(), link.getIdNodeStart());
        Node gnodeDest = network.readNodeCache(path.getB(), link.getIdNodeEnd());

        // When getN() matches the link's end node, the path runs from start to end and the bearing
        // is measured in that order; otherwise the order is reversed.
        if (RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd())) {
            nAngle = RouteSupport.getAngle(gnodeSrc.getX(), gnodeSrc.getY(), gnodeDest.getX(), gnodeDest.getY());
        } else {
            nAngle = RouteSupport.getAngle(gnodeDest.getX(), gnodeDest.getY(), gnodeSrc.getX(), gnodeSrc.getY());
        }
        return nAngle;
    }

    /**
     * Each axis difference is scaled by mx or my before taking the Euclidean length, and the
     * result is truncated. Example: differences of 3 and 4 with both factors 1 give 5.
     */
    public static int distance(int sx, int sy, int dx, int dy, double mx, double my) {
        double displacX = (sx - dx) * mx;
        double displacY = (sy - dy) * my;

        return (int)Math.sqrt(displacX * displacX + displacY * displacY);
    }

    public static int getFloorCount(int nZOrderUpDown1, int nZOrderUpDown2) {
        return nZOrderUpDown1 - nZOrderUpDown2;
    }

    /**
     * Absolute floor difference: (3, 5) gives -2, which is returned as 2.
     */
    public static int getFloorCountExceptDir(int nZOrderUpDown1, int nZOrderUpDown2) {
        int nFloorCount = 0;

        nFloorCount = RouteSupport.getFloorCount(nZOrderUpDown1, nZOrderUpDown2);

        if (nFloorCount < 0) { //역방향.
            nFloorCount *= -1;
        }
        return nFloorCount;
    }

    /*
     *  n+1 노드 인덱스를 얻는다.
     */
    public static int getNodeIndexStart(int nBuildingID, int linkID, int nNodeID) {
        // Returns the link's other node: the end node when nNodeID is the start, otherwise the
        // start node, even when nNodeID matches neither end.
        int nNodeIdx = 0;
        Route network = Route.getInstance();

        Link link = Link.parse(network.readLink(nBuildingID, linkID));
        if (link.getIdNodeStart() == nNodeID) {
            nNodeIdx = link.getIdNodeEnd();
        }
        else {
            nNodeIdx = link.getIdNodeStart();
        }
        return nNodeIdx;
    }

    /**
     * Sums the link lengths of path entries from startIndex through endIndex inclusive, reading
     * each link uncached. A startIndex above endIndex returns 0.
     */
    public static int sumLinkLength(RouteResult.RouteRecommend recRoute, int startIndex, int endIndex) {
        int nDistance = 0;
        Route network = Route.getInstance();

        RouteResult.Path pathTemp = null;
        for (int i = startIndex; i < endIndex+1; i++) {
            pathTemp = recRoute.getPath().get(i);
            Link link = Link.parse(network.readLink(pathTemp.getB(), pathTemp.getL()));
            nDistance += link.getLength();
        }
        return nDistance;
    }
}
