/*
 * Averages each of the three axes over a list of snapshots, ignoring readings that are exactly
 * zero on every axis.
 */
package com.selvomex.gistech.android.cake.position.sensor.filter;

import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSnapshot;

import java.util.List;

public class SimpleAverageFilter implements SensorFilter {

	private static final String name = "SimpleAverageFilter";
	
	@Override
	public float[] fiter(List<SensorSnapshot> particles) {
		
		float[] ret = new float[3];
		
		float x_sum = 0;
		float y_sum = 0;
		float z_sum = 0;
		
		float num = 0;
		
		for (SensorSnapshot particle : particles) {
			// An all-zero reading is skipped and not counted, so [0,0,0],[2,4,6] averages to
			// [2,4,6], not [1,2,3].
			if(0==particle.values[0] &&
			   0==particle.values[1] && 
			   0==particle.values[2]){
				continue;
			}
			x_sum = x_sum + particle.values[0];
			y_sum = y_sum + particle.values[1];
			z_sum = z_sum + particle.values[2];
			num = num + 1;
		}
		
		// An empty list, or one holding only zero readings, yields [0,0,0] instead of dividing by
		// zero.
		if(num == 0){
			ret[0] = 0;
			ret[1] = 0;
			ret[2] = 0;
		}
		else{
			ret[0] = x_sum / num ;
			ret[1] = y_sum / num ;
			ret[2] = z_sum / num ;
		}
		
		return ret;
	}

	public String getFileterName() {
		return name;
	}
}
