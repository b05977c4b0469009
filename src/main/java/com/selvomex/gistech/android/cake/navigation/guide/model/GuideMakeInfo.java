/*
 * Resolves one path step of a recommended route against the route network into a link, its two
 * nodes, and start and end coordinates ordered in travel direction. The constructor stores the
 * route and network, then setData parses the link and nodes, picks the direction and derives the
 * angle from the ordered points. moveBackward later shortens the step at its end.
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

import com.selvomex.gistech.android.cake.navigation.RouteSupport;
import com.selvomex.gistech.android.emmet.Route;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.RouteResult;

public class GuideMakeInfo {
    public RouteResult.Path path;
    public Link link;
    public Node sNode;
    public Node eNode;
    public boolean dir;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int connectLinkCount;
    public int linkAngle;

    /**
     * These are kept so other path indexes can be reloaded and the goal can be read;
     * setData(GuideMakeInfo) leaves both unchanged.
     */
    private RouteResult.RouteRecommend selectedRoute;
    private Route network;

    public GuideMakeInfo(RouteResult.RouteRecommend target, Route network, int pathIndex) {
        this.selectedRoute = target;
        this.network = network;

        setData(pathIndex);
    }

    public void setData(int pathIndex) {
        this.path = selectedRoute.getPath().get(pathIndex);

        this.link = Link.parse(network.readLink(path.getB(), path.getL()));
        this.sNode = Node.parse(network.readNode(path.getB(), link.getIdNodeStart()));
        this.eNode = Node.parse(network.readNode(path.getB(), link.getIdNodeEnd()));

        // setDirection must run first, because getAngle reads the coordinates that it fills.
        boolean dir = RouteSupport.getDirection(path.getN(), link.getIdNodeStart(), link.getIdNodeEnd());
        setDirection(dir);

        linkAngle = RouteSupport.getAngle(startX, startY, endX, endY);
    }

    public void setData(GuideMakeInfo other) {
        this.path = other.path;
        this.link = other.link;
        this.sNode = other.sNode;
        this.eNode = other.eNode;
        this.dir = other.dir;
        this.startX = other.startX;
        this.startY = other.startY;
        this.endX = other.endX;
        this.endY = other.endY;
        this.connectLinkCount = other.connectLinkCount;
        this.linkAngle = other.linkAngle;
    }

    public void setDirection(boolean dir) {
        this.dir = dir;
        // False means the link is travelled from its end node to its start node, so the points
        // swap and the links are counted at the start node, which is the one reached last.
        if (!dir) {
            //reverse
            startX = eNode.getX();
            startY = eNode.getY();

            endX = sNode.getX();
            endY = sNode.getY();

            connectLinkCount = sNode.getLinks().length;
        } else {
            startX = sNode.getX();
            startY = sNode.getY();

            endX = eNode.getX();
            endY = eNode.getY();

            connectLinkCount = eNode.getLinks().length;
        }
    }

    public boolean equalGuideAndGoal() {
        RouteResult.Point goal = selectedRoute.getGoal();
        return ((endX == goal.getX()) && (endY == goal.getY()));
    }

    /**
     *	끝점을 시작 노드 방향으로 30cm 되돌린다.
     */
    public void moveBackward() {
        int dx = endX - startX;
        int dy = endY - startY;

        //30cm
        dx = dx * 30 / link.getLength();
        dy = dy * 30 / link.getLength();

        endX = endX - dx;
        endY = endY - dy;
    }

}
