package com.selvomex.gistech.android.cake.navigation;

public class Config {
	/**
	 * static final constants are inlined into the classes that read them, so changing one means
	 * rebuilding those classes too.
	 */
	public static final boolean isTest = false; //얘는 항상 FALSE로...
	public static final boolean enableNaviLog = false;
	public static final boolean enableNIPSSample = false;
	
	/**
	 * The fields that are not final can be changed at run time and are read wherever they are
	 * used.
	 */
	public static int NIPS_ALGORITHM = 1; 
	public static boolean useNipsInOutFilter = true;
	public static boolean useGuideNeverthelessOutDoor = false;
	/**
	 * MockupData.getSampleData checks this flag, and when it is set it takes precedence over
	 * MockupData.sMockDataPath.
	 */
	public static boolean useExtStorage = false; //true로 하면 외부 저장소의 EXT_STORAGE_PATH 경로를 사용
	/**
	 * This is appended directly to FileUtils.getSavePath() with no separator added in between.
	 */
	public static String EXT_STORAGE_PATH = "new_indoorMap";
	
	public static final long SCAN_CYCLE = 5000;
	public static final int SEGMENT_CYCLE = 500;
	/**
	 * This is four scan cycles: 5000 * 4 = 20000, in the same unit as SCAN_CYCLE.
	 */
	public static final int MAX_VALID_TIME = (int)SCAN_CYCLE * 4;
	public static final int CHANGE_METER = 100;
	public static final int START_MOVING_DISTANCE = 100; //이 값 이상, 멀어졌다가 가까워 진 뒤에 움직이기 시작한다고 판단한다.
	public static final int START_MOVING_DISTANCE_ELEVATOR = 0; //이 값 이상, 멀어졌다가 가까워 진 뒤에 움직이기 시작한다고 판단한다.
	public static final int NIPS_NEAR_MOVEMENT_BUT_ROUTE_OUT_DISTANCE = 1000;
	public static final int START_ROUTE_OUT_DISTANCE = 1600; //이 값 이상, 멀어지면 경로 이탈이라고 판단한다.
	public static final int ROUTE_NEAR_MOVEMENT_MAX_DISTANCE = 1000; //처음 movement가 양산된 후, 얼만큼 이동 하면 route에서 o2m dist를 조회할 것인가?
	public static final int INTO_INDOOR_DISTANCE_MIN = 600; //실내로 진입시 minimum distance 
	public static final String NAVI_VERSION = "1953-162";
	
    /**
     * This equals Integer.MAX_VALUE, so adding any positive int to it overflows to a negative
     * number.
     */
    public static final int MAX_DISTANCE = 2147483647;

	public static final int STEP_DISTANCE = 60; // cm
	public static final int MAX_STEP_COUNT = 2;
	public static final int MAX_STEP_COUNT_FOR_DISTANCE = 3;
	public static final int MOVEMENT_ROUTEOUT_WALK_COUNT = 10; //walk n 이 이보다 클 경우에만 출력.
	public static final int START_MOVING_WALK_COUNT = 15; //실제 길 안내를 시작하는 무빙의 최소 조건
	public static final int MOVEMENT_NEAR_WALK_DISTANCE = 700; //이 거리 이상 걸었을때 monitoring의 ROUTE_NEAR_MOVEMENT를 멈추는 값.
	public static final int NIPS_NEAR_MOVEMENT_BUT_ROUTE_OUT_COUNT = 2; //이 이상 연속해서 nipsNearMovement False, routeOut True인 경우, routeOut False(걍 헤메라 안돼는 상황에 보호로직)
	public static final int ROUTE_OUT_ING_MOVEMENT_SAME_FLOOR_DISTANCE = 1500; //처음 movement가 양산된 후, 얼만큼 이동 하면 route에서 o2m dist를 조회할 것인가? - 같은 층
	/**
	 * This is smaller than the same-floor value (1000 against 1500), so the route is checked
	 * sooner when the floor has changed.
	 */
	public static final int ROUTE_OUT_ING_MOVEMENT_DIFF_FLOOR_DISTANCE = 1_000; //처음 movement가 양산된 후, 얼만큼 이동 하면 route에서 o2m dist를 조회할 것인가? - 다른 층(더 일찍 조회)
	public static final int MAYBE_MOVEMENT_COUNT = 2;
	public static final int GUIDE_DISTANCE_STRAIGHT = 3000;
	public static final int GUIDE_DISTANCE_STRAIGHT_MIN = 2000;
	/**
	 * Together with GUIDE_TURN_ANGLE_MAX this gives an 80 to 100 degree window. Keep MIN at or
	 * below MAX.
	 */
	public static final int GUIDE_TURN_ANGLE_MIN = 80;
	public static final int GUIDE_TURN_ANGLE_MAX = 100;
	
	public static final int GUIDE_QSTATE_BAD_PLUS_DISTANCE = 500; //불량한 쿼터일때 추가거리
	
	public static final int GUIDE_POI_START_MAX_DISTANCE = 2000;
	public static final int GUIDE_POI_START_MIN_DISTANCE = 100;
	
	public static final int GUIDE_POI_TURN_MAX_DISTANCE = 1000;
	public static final int GUIDE_POI_TURN_PASS_MAX_LINK_COUNT = 4; //유저가 턴을 지난 후 poi가 다가오게 될때 이 카운트 보다 크면 안내하지 않는다.
	public static final int GUIDE_POI_TURN_PASS_MAX_DISTANCE = 1000; //유저가 턴을 지난 후 poi가 다가오게 될때 이 거리 보다 크면 안내하지 않는다.
	
	public static final int GUIDE_POI_MOVEMENT_PASS_MAX_LINK_COUNT = 2;
	public static final int GUIDE_POI_MOVEMENT_PASS_MAX_DISTANCE = 800;
	public static final int GUIDE_POI_SAME_DIRECTION_ALLOW_ANGLE = 10; //poi candiate가 지나가는 direction이 현재 유저가 보는 방향이랑, 다를 경우는 해당 candidate를 skip한다.
	
	public static final int GUIDE_POI_TURN_CANDIDATE_MAX_DISTANCE = 1500; //이동거리 내 턴이 포함되는 candidate의 max distance
	 
	public static final int DISCARD_GUIDE_LENGTH = 500;
	public static final int DISCARD_GUIDE_START_LENGTH = 500;
	public static final int DISCARD_GUIDE_START_LINK_COUNT = 2;
	
	//TIME GUIDE VARIABLES
	public static final int GUIDE_TIME_STANDARD_DISTANCE = 100; //이 값 보다 작으면 sec 대신 m 로 대체(표현하지 않음)
	public static final int GUIDE_TIME_STANDARD_TIME = 150;
	public static final int GUIDE_TIME_STAIR = 25; //계단 기본
	public static final int GUIDE_TIME_STAIR_PLUS = 5; //계단 extra
	public static final int GUIDE_TIME_ELEVATOR_EXPRESS = 5;
	public static final int GUIDE_TIME_ELEVATOR = 10; //표준 엘리베이터
	public static final int GUIDE_TIME_ELEVATOR_WAIT = 30;
	public static final int GUIDE_TIME_ESCALATOR_STANDARD_TIME = 230; //표준 에스컬레이터 구간의 시간.
}
