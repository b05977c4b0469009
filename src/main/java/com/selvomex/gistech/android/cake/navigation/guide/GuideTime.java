/*
 * Estimates travel time in seconds for a guidance step: a walking part from distance plus a
 * floor-change part chosen by guide code. getTimeMinutes then turns a total into rounded minutes.
 */
package com.selvomex.gistech.android.cake.navigation.guide;

import com.selvomex.gistech.android.cake.navigation.RouteSupport;

public class GuideTime {

    /*
    * 경로안내 이동시간 리턴.<br>
    */
    public int getEstimateTime(int nGuideCode, int nLenDist, int nLenDistExit, int nStartFloor, int nCurFloor) {
        int nMovingTime = 0;

        // Walking time is nLenDist * 150 / 100 / 100 with integer division, and at least 1.
        // Example: 2000 gives 30.
        nMovingTime = nLenDist * 150 / 100 / 100;
        if (nMovingTime == 0) {
            nMovingTime = 1;
        }

        int nFloorCnt = RouteSupport.getFloorCountExceptDir(nStartFloor, nCurFloor); //이동하는 층수.
        // Only the generic mover codes add time; direction-specific codes such as STAIR_UP fall to
        // default and get walking time only. Floors are counted without regard to direction.
        switch (nGuideCode) {
            case GuideCode.STAIR:
                nMovingTime += getStairTime(nFloorCnt);
                break;
            case GuideCode.ELEVATOR:
                nMovingTime += getElevatorTIme(nFloorCnt);
                break;
            case GuideCode.ESCALATOR:
                nMovingTime += getEscalatorTime(nLenDistExit, nFloorCnt);
                break;
            case GuideCode.ELEVATOR_E:
                nMovingTime += getElevatorExpressTime(nFloorCnt);
                break;
            default:
                break;
        }
        return nMovingTime;
    }

    /**
     * Anything under 60, including 0, returns 1. Otherwise the result is whole minutes rounded
     * half up, so 89 gives 1 and 90 gives 2.
     */
    public int getTimeMinutes(int MovingTime) {
        int nMovingTimeMin = 0;

        if (MovingTime < 60) {
            nMovingTimeMin = 1;
        } else {
            int mod = MovingTime % 60;
            nMovingTimeMin = MovingTime / 60;

            if (mod >= 30) {
                nMovingTimeMin += 1;
            }
        }
        return nMovingTimeMin;
    }

    /*
    * 에스컬레이터 연결링크 시간 계산.<br>
    */
    private int getEscalatorTime(int nLenDist, int nFloorCount) {
        // Per-floor time comes from the exit link length, is at least 1, and is multiplied by the
        // floor count. Example: 1000 gives 23 per floor, and 0 floors gives 0.
        int nRet = nLenDist * 230 / 100 / 100;
        if (nRet == 0) {
            nRet = 1;
        }
        return nRet * nFloorCount;
    }

    /*
    * 일반 엘리베이터 시간 계산.<br>
    * 30초 + nFloorCount * 10초.<br>
    */
    private int getElevatorTIme(int nFloorCount) {
        int nRet = 30;  /* 고정값. */
        nRet += (nFloorCount * 10);
        return nRet;
    }

    /*
    * 급행 엘리베이터 시간 계산.<br>
    * 30초 + nFloorCount * 5초.<br>
    */
    private int getElevatorExpressTime(int nFloorCount) {
        int nRet = 30; // 고정값.
        nRet += (nFloorCount * 5);
        return nRet;
    }

    /*
    * 계단 이동시간 계산.<br>
    * @param nFloorCount 이동할 층수
    * @return int 소요 시간(초)
    */
    private int getStairTime(int nFloorCount) {
        // Takes 25 per floor plus 5, 10, 15 and so on for successive floors. Example: 3 floors
        // give 75 + 30 = 105, and 0 floors give 0.
        int nStairTime = nFloorCount * 25;
        for (int i = 1; i <= nFloorCount; i++) {
            nStairTime += (5 * i);
        }
        return nStairTime;
    }
}
