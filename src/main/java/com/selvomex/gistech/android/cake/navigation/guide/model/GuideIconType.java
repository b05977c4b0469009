/*
 * Maps numeric guidance codes to a small set of icon type constants through guideCodeToIconType, a
 * chain of equality tests that falls back to NOTUSE. INDOOR, OUTDOOR, STRAIGHT, DOOR and CONNECT
 * all hold 7, so every code mapped to any of them returns the same value.
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

public class GuideIconType {
    /** NotUse */
    public static final int NOTUSE = -1;
    /**
     * 출발
     */
    public static final int START = 0;
    /**
     * 목적
     */
    public static final int GOAL = 1;
    /**
     * 좌회전
     */
    public static final int LEFT = 2;
    /**
     * 우회전
     */
    public static final int RIGHT = 3;
    /**
     * 계단이동
     */
    public static final int STAIR = 4;
    /**
     * 엘레베이터이동
     */
    public static final int ELEVATOR = 5;
    /**
     * 에스컬레이터이동
     */
    public static final int ESCALATOR = 6;
    /**
     * 실내진행
     */
    public static final int INDOOR = 7;
    /**
     * 실외진행
     */
    public static final int OUTDOOR = 7;
    /**
     * 직강
     */
    public static final int STRAIGHT = 7;
    /**
     * 출입구
     */
    public static final int DOOR = 7;
    /**
     * 연결로
     */
    public static final int CONNECT = 7;

    /**
     * Tests the code against each branch in turn, and several codes share one type: for example 19
     * gives LEFT (2) and 14 gives STAIR (4), while any code not listed, such as 23, returns NOTUSE
     * (-1).
     */
    public static int guideCodeToIconType(int guideCode) {
        int result = NOTUSE;

        if (guideCode ==  0) {
            result = START;
        } else if (guideCode == 90) {
            result = START;
        } else if (guideCode ==  2 || guideCode == 19) {
            result = LEFT;
        } else if (guideCode ==  3 || guideCode == 20) {
            result = RIGHT;
        } else if (guideCode == 91) {
            result = GOAL;
        } else if (guideCode ==  4 || guideCode == 10 || guideCode == 14) {
            result = STAIR;
        } else if (guideCode ==  5 || guideCode == 11 || guideCode == 15) {
            result = ELEVATOR;
        } else if (guideCode ==  6 || guideCode == 12 || guideCode == 16) {
            result = ESCALATOR;
        } else if (guideCode == 13 || guideCode == 17 || guideCode ==  9) {
            result = ELEVATOR;
        } else if (guideCode == 99) {
            // Code 99 gives GOAL (1) just as 91 does, in the same way that 0 and 90 both give
            // START (0).
            result = GOAL;
        } else if (guideCode == 1) {
            result = DOOR;
        } else if (guideCode == 7) {
            result = OUTDOOR;
        } else if (guideCode == 8) {
            result = INDOOR;
        } else if (guideCode == 21) {
            result = DOOR;
        } else if (guideCode == 22) {
            result = CONNECT;
        } else if (guideCode == 18) {
            result = STRAIGHT;
        } else {
            result = NOTUSE;
        }

        return result;
    }

}
