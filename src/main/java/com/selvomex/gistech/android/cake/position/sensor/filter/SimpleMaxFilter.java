/*
 * Picks the snapshot whose three-axis vector is longest and returns a copy of its values array.
 */
package com.selvomex.gistech.android.cake.position.sensor.filter;

import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSnapshot;

import java.util.List;

public class SimpleMaxFilter implements SensorFilter{

	private static final String name = "SimpleMaxFilter";
	
	@Override
	public float[] fiter(List<SensorSnapshot> particles) {
		
		float[] ret = new float[3];
		
		double curVect;
		double maxVect = 0;
		
		for (SensorSnapshot particle : particles) {
			curVect = Math.sqrt(particle.values[0]*particle.values[0] +
								particle.values[1]*particle.values[1] + 
								particle.values[2]*particle.values[2]);
			
			// Using <= lets a later reading of equal length win, and lets an all-zero reading
			// replace the initial result; an empty list returns [0,0,0].
			if(maxVect <= curVect){
				maxVect = curVect;
				ret = particle.values.clone();
			}
		}
		return ret;
	}

	public String getFileterName() {
		return name;
	}
}
