/*
 * Collects per-area usage counters in memory inside one shared instance, created on the first
 * getInstance call. Each public add method first calls addClxId, which finds or appends the
 * SatisfactionClxData entry for an id of at least 15 characters. Some methods then call
 * addCZOrder, which finds or appends a SatisfactionFloorData entry for a cZOrder inside that area,
 * and each method then bumps its counters. getData hands the whole tree to the caller and starts a
 * fresh one, so each result covers only the events recorded since the previous getData call.
 */
package com.selvomex.gistech.android.cake.satisfaction;

import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;

public class PositionSatisfaction {

    private static PositionSatisfaction instance = null;

    /**
     * clearData replaces this after getData returns it, so a tree a caller already holds stops
     * receiving new counts.
     */
    private SatisfactionData satisfactionData = new SatisfactionData();



    public static PositionSatisfaction getInstance() {
        if ( instance == null) {
            instance = new PositionSatisfaction();
        }
        return instance;

    }

    /**
     * A failure only adds apCount to the failure sum. A success also bumps the floor entry's
     * sucCount and adds apCount to the success sum.
     */
    public void addNipsCount(String clxId,int cZOrder, boolean isSuc, int apCount) {
        int clxIndex = addClxId(clxId);
        if( -1<clxIndex) {
            satisfactionData.clxData.get(clxIndex).nipsRequestCount++;
            if( true == isSuc ) {
                satisfactionData.clxData.get(clxIndex).nipsResultSucCount++;
                int cZOrderIndex;
                // The floor entry is created only here on success, so a floor that only ever
                // failed gets no floorData entry from this method.
                cZOrderIndex = addCZOrder(clxIndex,cZOrder);
                if( -1<cZOrderIndex) {
                    satisfactionData.clxData.get(clxIndex).floorData.get(cZOrderIndex).sucCount++;
                }
                satisfactionData.clxData.get(clxIndex).nipsApCountSuc += apCount;
            } else {
                satisfactionData.clxData.get(clxIndex).nipsResultFailCount++;
                satisfactionData.clxData.get(clxIndex).nipsApCountFail += apCount;
            }
        }

    }

    public void addNavigationDicardCount(String clxId) {
        int clxIndex = addClxId(clxId);
        if( -1<clxIndex) {
            satisfactionData.clxData.get(clxIndex).nipsRouteResultDiscardCount++;
        }
    }

    public void addNavigationNipsResultCount(String clxId) {
        int clxIndex = addClxId(clxId);
        if( -1<clxIndex) {
            satisfactionData.clxData.get(clxIndex).nipsRouteResultSucCount++;

        }
    }

    public void addRequestRoute(String clxId,boolean isSuc) {
        int clxIndex = addClxId(clxId);
        if( -1<clxIndex) {
            satisfactionData.clxData.get(clxIndex).routeReqestCount++;
            if(true == isSuc) {
                satisfactionData.clxData.get(clxIndex).routeResultSucCount++;

            }
        }
    }

    public void addRouteGuideStart(String clxId, RouteType routeType) {
        int clxIndex = addClxId(clxId);
        if( -1<clxIndex) {
            satisfactionData.clxData.get(clxIndex).routeStartGuideCount++;
           // Every route type bumps routeStartGuideCount first, then exactly one per-type counter.
           switch(routeType) {
               case RECOMMEND1 :
                   satisfactionData.clxData.get(clxIndex).routeRecommend1Count++;
                   break;
               case RECOMMEND2 :
                   satisfactionData.clxData.get(clxIndex).routeRecommend2Count++;
                   break;
               case ELEVATOR :
                   satisfactionData.clxData.get(clxIndex).routeElevatorCount++;
                   break;
               case ESCALATOR :
                   satisfactionData.clxData.get(clxIndex).routeEscalatorCount++;
                   break;
               case STAIR :
                   satisfactionData.clxData.get(clxIndex).routeStairCount++;
                   break;
               // Any RouteType not listed above is counted as RECOMMEND1.
               default :
                   satisfactionData.clxData.get(clxIndex).routeRecommend1Count++;
                   break;
           }

        }
    }

    public void addRouteGuideGoal(String clxId) {
        int clxIndex = addClxId(clxId);
        if( -1<clxIndex) {
            satisfactionData.clxData.get(clxIndex).routeReachGoalCount++;
        }
    }

    /**
     * The floor counter and the area total are bumped together, so the area's routeBreakAwayCount
     * equals the sum over its floors while only this method writes them.
     */
    public void addRouteBreakAway(String clxId, int cZOrder) {

        int clxIndex = addClxId(clxId);
        if( -1<clxIndex) {
            int cZOrderIndex = addCZOrder(clxIndex,cZOrder);
            if( -1<cZOrderIndex) {
                satisfactionData.clxData.get(clxIndex).floorData.get(cZOrderIndex).routeBreakAwayCount++;
                satisfactionData.clxData.get(clxIndex).routeBreakAwayCount++;
            }
        }
    }

    /**
     * Returns null when no area has been recorded. The mockup counts are added only after that
     * check, so they never turn an empty result into a filled one.
     */
    public SatisfactionData getData(boolean addMockupData) {
        if( satisfactionData.clxData.size()< 1 ) {
            return null;
        }
        if( true == addMockupData) {
            addMockUpClxData("392001001001001");
            addMockUpClxData("392001001009001");
        }

        // data ends up as the live tree itself, not a copy; clearData then swaps in a new tree, so
        // the caller keeps the old one alone.
        SatisfactionData data = new SatisfactionData();
        data =  satisfactionData;
        clearData();
        return data;
    }

    /**
     * Per id, this produces 60 NIPS requests (35 successes, 25 failures), a success AP sum of
     * 20*50+15*40=1600 and a failure sum of 10*30+15*30=750. It also gives 50 guide starts, 10 per
     * route type, and 10 break-aways split 5 and 5 over floors 0 and 1. Finally it records 6 route
     * requests with 3 successes.
     */
    private void addMockUpClxData(String clxId) {
        int i;
        for( i =0;i<20;i++) {
            addNipsCount(clxId,0,true,50);
        }

        for( i =0;i<10;i++) {
            addNipsCount(clxId,0,false,30);
        }

        for( i=0;i<15;i++) {
            addNipsCount(clxId,0,true,40);
            addNavigationNipsResultCount(clxId);
        }

        for( i=0;i<15;i++) {
            addNipsCount(clxId,0,false,30);
        }

        for(i=0;i<5;i++) {
            addNavigationDicardCount(clxId);

        }

        for(i=0;i<10;i++) {
            addRouteGuideStart(clxId,RouteType.RECOMMEND1);

        }
        for(i=0;i<10;i++) {
            addRouteGuideStart(clxId,RouteType.RECOMMEND2);

        }
        for(i=0;i<10;i++) {
            addRouteGuideStart(clxId,RouteType.ESCALATOR);
        }

        for(i=0;i<10;i++) {
            addRouteGuideStart(clxId,RouteType.ELEVATOR);
        }

        for(i=0;i<10;i++) {
            addRouteGuideStart(clxId,RouteType.STAIR);
        }

        for(i=0;i<5;i++) {
            addRouteGuideGoal(clxId);

        }

        for(i=0;i<5;i++) {
            addRouteBreakAway(clxId, 0);
            addRouteBreakAway(clxId, 1);
        }

        for(i=0;i<3;i++) {
            addRequestRoute(clxId,true);
            addRequestRoute(clxId,false);
        }
    }

    private void clearData() {
        if( satisfactionData.clxData.size()> 0) {
            satisfactionData = new SatisfactionData();
        }
    }

    /**
     * Linear search by exact string match, returning -1 when the id is absent.
     */
    private int getClxIndex(String clxId) {
        int index = -1;
        for( int i=0;i<satisfactionData.clxData.size();i++) {
            if( 0== clxId.compareTo(satisfactionData.clxData.get(i).clxId)) {
                index =i;
                break;
            }
        }
        return index;
    }

    /**
     * Ids shorter than 15 characters return -1, which every caller treats as nothing to record.
     * For example, a 14-character id is never stored.
     */
    private int addClxId(String clxId) {
        if( 15>clxId.length() ) {
            return -1;
        }
        int index = getClxIndex(clxId);
        if( -1 >= index ) {
            SatisfactionClxData clxData = new SatisfactionClxData();
            clxData.clxId = clxId;
            satisfactionData.clxData.add(clxData);
            // The search is repeated after the append, so the index returned is the one of the
            // entry just added.
            index = getClxIndex(clxId);
        }
        return index;
    }

    private int getCZOrderIndex(int clxIndex, int cZOrder) {
        int index = -1;

        for( int i=0;i<satisfactionData.clxData.get(clxIndex).floorData.size();i++) {
            if( cZOrder == satisfactionData.clxData.get(clxIndex).floorData.get(i).cZOrder ) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same find-or-append pattern as addClxId, scoped to one area's floor list. clxIndex must be a
     * valid index from addClxId.
     */
    private int addCZOrder(int clxIndex, int cZOrder) {

        int index = getCZOrderIndex(clxIndex, cZOrder);
        if( -1 >= index ) {
            SatisfactionFloorData fData = new SatisfactionFloorData();
            fData.cZOrder =cZOrder;
            satisfactionData.clxData.get(clxIndex).floorData.add(fData);
            index = getCZOrderIndex(clxIndex,cZOrder);
        }
        return index;
    }
}
