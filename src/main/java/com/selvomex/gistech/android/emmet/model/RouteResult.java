/*
 * Holds a route search result and tracks which of its recommended routes is currently chosen. A
 * PathResult carries start and goal data and a list of RouteRecommend entries, and each entry has
 * its own Path list. After setResult, setRouteKind must run to fill routeKind, the five-slot table
 * read by findRouteKind, existKind and setCurrentKind; until then every slot is -1. convertOld2New
 * rewrites start points in place when any route has a coordinate below 1. The nested classes are
 * inner, not static, so creating one needs an enclosing RouteResult.
 */
package com.selvomex.gistech.android.emmet.model;

import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;

import java.util.List;

public class RouteResult {

    public class Path{
        private int n;
        private int b;
        private int l;

        public void setN(int _n) { this.n = _n; }
        public void setB(int _b) { this.b = _b; }
        public void setL(int _l) { this.l = _l; }

        public int getN() { return this.n; }
        public int getB() { return this.b; }
        public int getL() { return this.l; }
    }

    /**
     * A mutable integer point with a segment number; convertOld2New overwrites these fields in
     * place.
     */
    public class Point{
        private int x;
        private int y;
        private int segment;

        public int getX() { return this.x; }
        public int getY() { return this.y; }
        public int getSegment() { return this.segment; }

        public void setX(int _x) { this.x = _x; }
        public void setY(int _y) { this.y = _y; }
        public void setSegment(int _s) { this.segment = _s; }
    }

    public class RouteRecommend{
        private Point start;
        private Point goal;
        /**
         * Both stay -1 until set, a value that setRouteKind matches to no slot.
         */
        private int reco = -1;
        private int type = -1;

        private List<Path> path;

        public void setReco(int _reco) { this.reco = _reco; }
        public void setType(int _type) { this.type = _type; }

        public int getReco() { return this.reco; }
        public int getType() { return this.type; }

        public List<Path> getPath() { return this.path; }
        public void setPath(List<Path> _paths) { this.path = _paths; }

        public Point getStart() { return this.start; }
        public Point getGoal() { return this.goal; }
    }

    public class PathResult{
        private int error;
        private Point start;
        private double startRequestX;
        private double startRequestY;
        private String startClxId;
        private String startFloor;
        private int startCZOrder;
        private String startString;
        /**
         * Stays -1 until setStartGId runs; goalGId below starts the same way.
         */
        private int startGId = -1;

        private Point goal;
        private double goalRequestX;
        private double goalRequestY;
        private String goalClxId;
        private String goalFloor;
        private int goalCZOrder;
        private String goalString;
        private int goalGId = -1;

        private int language;
        private String n_ver;
        private String d_ver;


        private List<RouteRecommend> route;

        public int getError() { return this.error; }
        public Point getStart() { return this.start; }
        public double getStartRequestX() { return this.startRequestX; }
        public double getStartRequestY() { return this.startRequestY; }
        public Point getGoal() { return this.goal; }
        public double getGoalRequestX() { return this.goalRequestX; }
        public double getGoalRequestY() { return this.goalRequestY; }

        public List<RouteRecommend> getRoute() { return this.route; }

        public String getStartClxId() { return this.startClxId; }
        public int getStartGId() { return this.startGId; }
        public void setStartGId(int _id) { this.startGId = _id; }
        public String getStartFloor() { return this.startFloor; }
        public int getStartCZOrder() { return this.startCZOrder; }


        public String getStartString() { return this.startString; }

        public String getGoalClxId() { return this.goalClxId; }
        public String getGoalFloor() { return this.goalFloor; }
        public int getGoalCZOrder() { return this.goalCZOrder; }
        public String getGoalString() { return this.goalString; }
        public int getGoalGId() { return this.goalGId; }
        public void setGoalGId(int _id) { this.goalGId = _id; }

        public void setError(int _error) { this.error = _error; }
        public void setStart(Point _start) { this.start = _start; }
        public void setStartRequest(double x, double y) { this.startRequestX = x; this.startRequestY = y; }
        public void setGoal(Point _goal) { this.goal = _goal; }
        public void setGoalRequest(double x, double y) { this.goalRequestX = x; this.goalRequestY = y; }

        public void setRoute(List<RouteRecommend> _routes) { this.route = _routes; }

        public void setStartClxId(String _clxId) { this.startClxId = _clxId; }
        public void setStartString(String _address) { this.startString = _address; }
        public void setStartFloor(String _floor) { this.startFloor = _floor; }
        public void setStartCZOrder(int _cz) { this.startCZOrder = _cz; }

        public void setGoalClxId(String _clxId) { this.goalClxId = _clxId; }
        public void setGoalString(String _address) { this.goalString = _address; }
        public void setGoalFloor(String _floor) { this.goalFloor = _floor; }
        public void setGoalCZOrder(int _cz) { this.goalCZOrder = _cz; }

        public void setLanguage(int _language) { this.language = _language; }
        public int getLanguage() { return this.language; }

        public String getN_ver() {
            return n_ver;
        }

        public void setN_ver(String n_ver) {
            this.n_ver = n_ver;
        }

        public String getD_ver() {
            return d_ver;
        }

        public void setD_ver(String d_ver) {
            this.d_ver = d_ver;
        }
    }

    private PathResult result;
    /**
     * Slots 0 and 1 hold the index of the route whose reco is 0 or 1. Slots 2, 3 and 4 hold the
     * index of the route whose type is 0, 1 or 2. -1 means no such route.
     */
    private int[] routeKind = {-1, -1, -1, -1, -1};
    private int currentIndex = 0;

    public PathResult getResult() {
        return result;
    }

    public void setResult(PathResult pathResult) {
        this.result = pathResult;
    }

    public void setRouteKind(){
        // Throws if result or its route list is null.
        int recCount = result.getRoute().size();
        // Later routes overwrite earlier matches, and slots with no match keep their prior value.
        // Example: reco {0,1,-1} with type {-1,0,2} gives routeKind {0,1,1,-1,2}.
        for(int i=0; i < recCount; i++){
            if(result.getRoute().get(i).getReco() == 0)
                routeKind[0] = i;
            else if(result.getRoute().get(i).getReco() == 1)
                routeKind[1] = i;

            if(result.getRoute().get(i).getType() == 0)
                routeKind[2] = i;
            else if(result.getRoute().get(i).getType() == 1)
                routeKind[3] = i;
            else if(result.getRoute().get(i).getType() == 2)
                routeKind[4] = i;
        }
    }
    public int findRouteKind(int _currentIndex){
        int kind = -1;
        // The first slot holding the index wins, so a route filling both slot 1 and slot 2 reports
        // 1. With the table above, index 2 gives 4 and index 5 gives -1.
        for(int i=0 ; i < routeKind.length; i++){
            if(routeKind[i] == _currentIndex) {
                kind = i;
                break;
            }
        }
        return kind;
    }

    public int existKind(RouteType _kind){
        int kind = -1;
        // Returns the route index stored for that kind, or -1 if there is none; any other
        // RouteType reads slot 0.
        switch(_kind){
            case RECOMMEND1:
                kind = routeKind[0];
                break;
            case RECOMMEND2:
                kind = routeKind[1];
                break;
            case ELEVATOR:
                kind = routeKind[2];
                break;
            case ESCALATOR:
                kind = routeKind[3];
                break;
            case STAIR:
                kind = routeKind[4];
                break;
            default: // Recommend1
                kind = routeKind[0];
                break;
        }
        return kind;
    }

    public void setCurrentKind(RouteType _kind){
        currentIndex = existKind(_kind);
        // A missing kind falls back to index 0. For example, asking for STAIR while slot 4 is -1
        // selects the first route.
        if(currentIndex < 0) currentIndex = 0;
    }

    public int getCurrentIndex(){
        return  currentIndex;
    }

    public boolean convertOld2New(){
        boolean bOldFormat = false;

        // result, its route list and each route's start and goal must be non-null, or this throws.
        for(int i=0; i < result.route.size(); i++){
            RouteResult.Point start = result.route.get(i).getStart();
            RouteResult.Point goal = result.route.get(i).getGoal();

            // A route counts as old format if its start or goal has an x or y below 1.
            if(start.getX() < 1  || start.getY() < 1 || goal.getX() < 1  || goal.getY() < 1)
                bOldFormat = true;

            // The flag is never cleared, so once it is set, this route and every later one get
            // their start overwritten. Earlier routes keep theirs, and no route goal is touched.
            if(true == bOldFormat) {
                RouteResult.Point newStart = result.route.get(i).getStart();
                // These copies read the top-level start before the block below replaces it, so
                // routes receive the old top-level values.
                newStart.setX(result.getStart().getX());
                newStart.setY(result.getStart().getY());
                newStart.setSegment(result.getStart().getSegment());
            }
        }

        // The new top-level points come from the request doubles scaled by 100 and truncated by
        // the int cast, so 12.345 becomes 1234, and the segment is reset to 0. The return value
        // tells whether any route triggered this.
        if(true == bOldFormat) {
            RouteResult.Point start = new RouteResult.Point();
            start.setX((int)(result.getStartRequestX() * 100.)); // convert m unit to cm unit
            start.setY((int)(result.getStartRequestY() * 100.));
            start.setSegment(0);
            this.result.setStart(start);

            RouteResult.Point goal = new RouteResult.Point();
            goal.setX((int)(result.getGoalRequestX() * 100.));  // convert m unit to cm unit
            goal.setY((int)(result.getGoalRequestY() * 100.));
            goal.setSegment(0);
            this.result.setGoal(goal);
        }

        return bOldFormat;
    }
}
