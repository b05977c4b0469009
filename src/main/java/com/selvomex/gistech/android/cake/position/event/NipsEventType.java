/*
 * Integer codes, each value 0 to 9 used once. Codes 0 to 6 form one group and codes 7 to 9 a
 * second group, and the class only groups them as constants.
 */
package com.selvomex.gistech.android.cake.position.event;

public class NipsEventType {
	public static final int DISCONNECT_WIFI = 7;
	public static final int REFUSE_WIFI = 8;
	public static final int NEWORK_TIMEOUT = 9;
	
	
	public static final int GOOD = 0;
	public static final int NORMAL = 1;
	public static final int BAD = 2;
	public static final int GPS = 3;
	public static final int NONE = 4;
	public static final int NO_AP = 5;
	public static final int LACK_AP = 6;

}
