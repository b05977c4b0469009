package com.selvomex.gistech.android.cake.navigation.model.type;

public enum RouteType {
	// 경로탐색 타입 정보
	// 경로 타입번호를 valueOf(int) 로 enum RouteType 으로 변경 가능하다.

	RECOMMEND1, // 추천 경로 1
	RECOMMEND2, // 추천 경로 2
	ELEVATOR, // 엘리베이터 우선경로
	ESCALATOR, // 에스컬레이터 우선경로
	STAIR; // 계단 우선경로

	/**
	 * An index outside 0 to 4 falls back to RECOMMEND1 instead of throwing, so a bad type number
	 * quietly selects the first recommended route.
	 */
	public static RouteType valueOf(int index) {
		RouteType type;
		switch (index) {
			case 0:
				type = RECOMMEND1;
				break;
			case 1:
				type = RECOMMEND2;
				break;
			case 2:
				type = ELEVATOR;
				break;
			case 3:
				type = ESCALATOR;
				break;
			case 4:
				type = STAIR;
				break;
			default:
				type = RECOMMEND1;
				break;
		}
		return type;
	}
}
