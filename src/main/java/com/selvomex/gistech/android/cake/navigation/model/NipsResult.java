/*
 * Plain result holder for coordinates, link index, route entry number and distance, all zeroed by
 * the constructor.
 */
package com.selvomex.gistech.android.cake.navigation.model;

public class NipsResult {

	public NipsResult(){
		resultX = 0;
		resultY = 0;
		linkIndex = 0;
		linkIndexRouteNum = 0;
		distance = 0;
	}
	
	public int resultX;
	public int resultY;
	public int linkIndex;
	public int linkIndexRouteNum;
	public int distance;
}
