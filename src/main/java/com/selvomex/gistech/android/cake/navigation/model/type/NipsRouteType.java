package com.selvomex.gistech.android.cake.navigation.model.type;

/**
 * MMResult starts in, and resets to, NIPS_ROUTE_GO_START.
 */
public enum NipsRouteType {

	NIPS_ROUTE_OUT, // 주행 경로에서 벗어 남
	NIPS_ROUTE_IN, // 주행 경로 위에 있음
	NIPS_ROUTE_DIFFERENT_FLOOR, // 주행 경로 층 다름
	NIPS_ROUTE_GO_START,
	NIPS_ROUTE_ING_MOVEMENT,
	NIPS_ROUTE_END;
}
