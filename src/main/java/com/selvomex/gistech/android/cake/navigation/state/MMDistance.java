/*
 * Holds fixed distance thresholds for map matching and chooses between indoor and outdoor values
 * with a ground flag: true selects the outdoor constant, false the indoor one. The backward-jump
 * and discard getters take no flag.
 */
package com.selvomex.gistech.android.cake.navigation.state;

public class MMDistance {
	private static final int MOVE_FROM_NIPS_MIN_DISTANCE_INDOOR = 500;
	private static final int MOVE_FROM_NIPS_MIN_DISTANCE_OUTDOOR = 100;
	private static final int MOVE_FROM_NIPS_MIN_DISTANCE_BACKWARD = 1500;

	public static final int ROUTE_IN_MIN_DISTANCE = 500;
	public static final int ROUTE_IN_MIN_DISTANCE_DISCARD = 1200;


	public static final int GUIDE_FINISH_DISTANCE_INDOOR = 60;
	public static final int GUIDE_FINISH_DISTANCE_OUTDOOR = 500;

	public static int getNipsJumpForward(boolean ground) {
		return (true == ground ? MOVE_FROM_NIPS_MIN_DISTANCE_OUTDOOR : MOVE_FROM_NIPS_MIN_DISTANCE_INDOOR);
	}

	public static int getNipsJumpBackward() {
		return MOVE_FROM_NIPS_MIN_DISTANCE_BACKWARD;
	}

	public static int getGuideFinish(boolean ground) {
		return (true == ground ? GUIDE_FINISH_DISTANCE_OUTDOOR : GUIDE_FINISH_DISTANCE_INDOOR);
	}

	/**
	 * Widths under 500 are raised to 500, and a ground position gets half again on top: width 1
	 * gives 500 indoors or 750 on the ground, and width 800 gives 800 or 1200.
	 */
	public static int getAllowWidth(boolean ground, int width) {
		int allow = 500;
		allow = width >= 500 ? width : allow;
		return ground ? (allow + allow / 2) : allow;
	}

	public static int getAllowDiscard() {
		return ROUTE_IN_MIN_DISTANCE_DISCARD;
	}
}
