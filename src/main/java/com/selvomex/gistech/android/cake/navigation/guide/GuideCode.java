/*
 * Integer guidance codes for turns, floor changes, start and goal events, and in-transit states,
 * with static helpers that classify and convert them. A floor change passes through three forms: a
 * generic mover code (STAIR, ELEVATOR, ESCALATOR, ELEVATOR_E), its direction-specific code from
 * getUpDownCode, and then the in-transit code from getMovingCode. isMovingStatus and
 * isSendBroadCasting depend on the in-transit codes staying in one contiguous range.
 */
package com.selvomex.gistech.android.cake.navigation.guide;

public class GuideCode {
    public static final int NONE            = 0;        //안내없음.
    public static final int STRAIGHT        = 1;       //직진.
    public static final int DIRECTION_LEFT  = 2;
    public static final int DIRECTION_RIGHT = 3;
    public static final int STAIR           = 4;        //계단.
    public static final int ELEVATOR        = 5;
    public static final int ESCALATOR       = 6;
    public static final int EXIT            = 7;
    public static final int CONNECT         = 8;
    public static final int ELEVATOR_E      = 9;

    /**
     * Each down code equals its up code plus 4: 10/14, 11/15, 12/16 and 13/17.
     */
    public static final int STAIR_UP        = 10;
    public static final int STAIR_DOWN      = 14;

    public static final int ELEVATOR_UP     = 11;       //일반 엘리베이터-up.
    public static final int ELEVATOR_DOWN   = 15;       //일반 엘리베이터-Down.
    public static final int ESCALATOR_UP    = 12;       //에스컬레이터-up.
    public static final int ESCALATOR_DOWN  = 16;       //에스컬레이터-down.
    public static final int ELEVATOR_E_UP   = 13;       //급행 엘리베이터-up.
    public static final int ELEVATOR_E_DOWN = 17;       //급행 엘리베이터-down.

    public static final int CHANGE_COMPLEX  = 18;       //복합매장.
    public static final int LEFT            = 19;
    public static final int RIGHT           = 20;
    public static final int INDOOR          = 21;
    public static final int OUTDOOR         = 22;

    public static final int START           = 90;       //출발.
    public static final int GOAL            = 91;
    public static final int BREAKAWAY       = 92;       //"길을 이탈하셨습니다."
    public static final int START_DIFFERENT_FLOOR = 93;       //출발과 목적지의 층 다를때.
    public static final int INTO_OUTDOOR = 94;       //실외로 나갈때
    public static final int GUIDE_END = 99;

    /**
     * These eight values must stay contiguous from 81 to 88, because isMovingStatus tests the
     * closed range IN_MOVEMENT_STAIR_UP..IN_MOVEMENT_ESCALATOR_DOWN rather than each constant; a
     * new in-transit code outside it would not be recognised.
     */
    public static final int IN_MOVEMENT_STAIR_UP                = 81;
    public static final int IN_MOVEMENT_ELEVATOR_UP             = 82;
    public static final int IN_MOVEMENT_ELEVATOR_E_UP           = 83;
    public static final int IN_MOVEMENT_ESCALATOR_UP            = 84;
    public static final int IN_MOVEMENT_STAIR_DOWN            = 85;
    public static final int IN_MOVEMENT_ELEVATOR_DOWN          = 86;
    public static final int IN_MOVEMENT_ELEVATOR_E_DOWN         = 87;
    public static final int IN_MOVEMENT_ESCALATOR_DOWN         = 88;

    //이동중 상태 코드인가?
    public static boolean isMovingStatus(int nGuideCode) {
        return (IN_MOVEMENT_STAIR_UP <= nGuideCode  && nGuideCode <= IN_MOVEMENT_ESCALATOR_DOWN);
    }

    //이동상태 코드 얻기.
    public static int getMovingCode(int nGuideCode) {
        // Only the eight direction-specific floor-change codes are mapped. Generic codes such as
        // STAIR (4), and codes already in transit such as 81, come back unchanged.
        int nRet = nGuideCode;  //이동상태가 아니면 자신을 반환.

        if (nGuideCode == STAIR_DOWN) {
            nRet = IN_MOVEMENT_STAIR_DOWN;
        } else if (nGuideCode == STAIR_UP) {
            nRet = IN_MOVEMENT_STAIR_UP;
        } else if (nGuideCode == ELEVATOR_DOWN) {
            nRet = IN_MOVEMENT_ELEVATOR_DOWN;
        } else if (nGuideCode == ELEVATOR_UP) {
            nRet = IN_MOVEMENT_ELEVATOR_UP;
        } else if (nGuideCode == ESCALATOR_DOWN) {
            nRet = IN_MOVEMENT_ESCALATOR_DOWN;
        } else if (nGuideCode == ESCALATOR_UP) {
            nRet = IN_MOVEMENT_ESCALATOR_UP;
        } else if (nGuideCode == ELEVATOR_E_DOWN) {
            nRet = IN_MOVEMENT_ELEVATOR_E_DOWN;
        } else if (nGuideCode == ELEVATOR_E_UP) {
            nRet = IN_MOVEMENT_ELEVATOR_E_UP;
        }
        return nRet;
    }

    // 층 이동이 가능한가?
    public static boolean isMoveFloorGuideCode(int guide) {
        // Only the generic mover codes match. Direction-specific codes such as STAIR_UP (10) or
        // ELEVATOR_DOWN (15) return false, so a code that getUpDownCode has already converted is
        // not recognised here.
        return guide == GuideCode.STAIR || guide == GuideCode.ELEVATOR || guide == GuideCode.ESCALATOR || guide == GuideCode.ELEVATOR_E;
    }

    // 엘리베이터인가?
    public static boolean isMoveFloorGuideCodeElevator(int guide) {
        return guide == GuideCode.ELEVATOR || guide == GuideCode.ELEVATOR_E;
    }

    ///< 안내코드의 Up/Down 여부 판단 .
    public static int getUpDownCode(int guideCode, int nMoveFloor) {
        // A positive nMoveFloor picks DOWN, and zero or negative picks UP; all other codes pass
        // through. Example: RouteSupport.getFloorCount(5, 3) = 2 turns ELEVATOR into ELEVATOR_DOWN
        // (15), while a count of 0 gives ELEVATOR_UP (11).
        if (guideCode == STAIR) {
            if (nMoveFloor > 0)
                guideCode = STAIR_DOWN;
            else
                guideCode = STAIR_UP;
        } else if (guideCode == ELEVATOR) {
            if (nMoveFloor > 0)
                guideCode = ELEVATOR_DOWN;
            else
                guideCode = ELEVATOR_UP;
        } else if (guideCode == ESCALATOR) {
            if (nMoveFloor > 0)
                guideCode = ESCALATOR_DOWN;
            else
                guideCode = ESCALATOR_UP;
        } else if (guideCode == ELEVATOR_E) {
            if (nMoveFloor > 0)
                guideCode = ELEVATOR_E_DOWN;
            else
                guideCode = ELEVATOR_E_UP;
        }
        return guideCode;
    }

    public static boolean isTurnGuide(int guide) {
        // Both turn families count: DIRECTION_LEFT/DIRECTION_RIGHT (2, 3) and LEFT/RIGHT (19, 20).
        return guide == DIRECTION_LEFT || guide == DIRECTION_RIGHT || guide == RIGHT || guide == LEFT;
    }

    public static boolean isStraigtButCurve(int guide, int guideNext) {
        // True only when opposite turns from the same family follow each other. Mixing families,
        // such as DIRECTION_LEFT followed by RIGHT, returns false.
        return (guide == DIRECTION_LEFT && guideNext == DIRECTION_RIGHT)
                || (guide == DIRECTION_RIGHT && guideNext == DIRECTION_LEFT)
                || (guide == LEFT && guideNext == RIGHT)
                || (guide == RIGHT && guideNext == LEFT);
    }

    public static boolean isGroundGuide(int guide) {
        return guide == INDOOR || guide == OUTDOOR;
    }

    public static boolean isSendBroadCasting(int guide) {
        // Every code outside the in-transit range 81..88 is broadcast, including NONE and
        // GUIDE_END.
        return !GuideCode.isMovingStatus(guide);
    }
}
