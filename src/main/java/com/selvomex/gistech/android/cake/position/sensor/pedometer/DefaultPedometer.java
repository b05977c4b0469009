/*
 * Counts a step on an accelerometer sample whose magnitude reaches 11.5 while several timing
 * conditions hold together. It also appends every accelerometer and gyroscope sample as a text
 * line to acc.txt or gyro.txt under FileUtils.getSavePath(). Per-axis running averages track the
 * resting signal. The last times at which X or Z strayed far, Y strayed moderately, or rotation
 * was strong feed the step test. getWalk caps the reported count at 1, while walkDump keeps the
 * uncapped total for the log.
 */
package com.selvomex.gistech.android.cake.position.sensor.pedometer;

import android.hardware.Sensor;

import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSnapshot;
import com.selvomex.gistech.android.cake.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.util.Date;

public class DefaultPedometer implements Pedometer {

	private static final float NANO_TO_MILLI = 1000000.0f;
	private static final float EPSILON = 0.000000001f;
	
	private long lastWalk;
	private long lastXAbnormal;
	private long lastYNormal;
	private long lastZAbnormal;
	private long lastGyroAbnormal;
	
	public float[] accAvg;
	public int accAvgCount;
	
	/**
	 * walk is what reset clears and getWalk reports; walkDump only ever grows.
	 */
	public int walk;
	public int walkDump;
	
	public DefaultPedometer() {
		accAvg = new float[]{
				0.0f,
				0.0f,
				0.0f};
		
		reset();
	}
	
	@Override
	public void reset() {
		this.walk = 0;
	}

	@Override
	public int getWalk() {
		return 1 >= this.walk ? this.walk : 1;
	}

	@Override
	public boolean calculate(SensorSnapshot snapshot) {
		
		if(Sensor.TYPE_ACCELEROMETER == snapshot.type){
			float[] acc = snapshot.values.clone();
			
			float accSum = addVector(acc);
			// The first sample becomes the average because the count starts at 0: (0*avg+v)/1 = v.
			accAvg = average(snapshot.values, accAvg, accAvgCount++);
			
			float dY = Math.abs(snapshot.values[1] - accAvg[1]);
			
			if( 4.0f >= dY && 
				1.0f <= dY){
				
				lastYNormal = snapshot.timestamp;
			}
			
			float dX = Math.abs(snapshot.values[0] - accAvg[0]);
			
			if( 5.0f <= dX){
				lastXAbnormal = snapshot.timestamp;
			}
			
			float dZ = Math.abs(snapshot.values[2] - accAvg[2]);
			
			if( 5.0f <= dZ){
				lastZAbnormal = snapshot.timestamp;
			}
			
			// A step needs no strong rotation and no previous step within 250 ms, no large X or Z
			// swing within 100 ms, and a moderate Y swing within the last 100 ms.
			if(11.5f <= accSum &&	
			   250*NANO_TO_MILLI <= (snapshot.timestamp - lastGyroAbnormal) &&
			   250*NANO_TO_MILLI <= (snapshot.timestamp - lastWalk) &&
			   100*NANO_TO_MILLI <= (snapshot.timestamp - this.lastXAbnormal)&&
			   100*NANO_TO_MILLI <= (snapshot.timestamp - this.lastZAbnormal)&&
			   100*NANO_TO_MILLI >= (snapshot.timestamp - this.lastYNormal)	){
				
				this.lastWalk = snapshot.timestamp;
				this.walk ++;
				this.walkDump ++;
			}
			
			// The last field is -1 while the gyroscope block is active and 0 otherwise; walkDump
			// is logged because reset clears only walk.
			String log = String.format("%s : %f,%f,%f/%f/%f/%d/%d\r\n", 
					new Date(System.currentTimeMillis()), 
					snapshot.values[0],
					snapshot.values[1],
					snapshot.values[2],
					accAvg[1],
					accSum,
					walkDump,
					250*NANO_TO_MILLI > (snapshot.timestamp - this.lastGyroAbnormal) ? -1 : 0
					);
			
			FileUtils.saveToFile(
					new ByteArrayInputStream(log.getBytes()),
					FileUtils.getSavePath()+"acc.txt");
		}
		else if(Sensor.TYPE_GYROSCOPE == snapshot.type){
			float[] gyro = snapshot.values.clone();
			float gyroSum = addVector(gyro);
			
			if(1.5f <= gyroSum){
				this.lastGyroAbnormal = snapshot.timestamp;
			}
			
			String log = String.format("%s : %f,%f,%f/%f/%d\r\n", 
					new Date(System.currentTimeMillis()), 
					snapshot.values[0],
					snapshot.values[1],
					snapshot.values[2],
					gyroSum,
					250*NANO_TO_MILLI > (snapshot.timestamp - this.lastGyroAbnormal) ? -1 : 0
					);
			
			FileUtils.saveToFile(
					new ByteArrayInputStream(log.getBytes()),
					FileUtils.getSavePath()+"gyro.txt");
		}
		
		return false;
	}
	
	private float addVector(float[] vector) {
		float ret = 0;
		
		for (float v : vector) {
			ret += v * v;
		}
		
		ret = (float) Math.sqrt(ret);
		
		return ret;
	}

	private float[] average(float[] vector, float[] average, int sampleNum) {
		float[] ret = new float[]{
				0.0f,
				0.0f,
				0.0f};
		
		ret[0] = ((float)sampleNum * average[0] + vector[0]) / (float)(sampleNum + 1);
		ret[1] = ((float)sampleNum * average[1] + vector[1]) / (float)(sampleNum + 1);
		ret[2] = ((float)sampleNum * average[2] + vector[2]) / (float)(sampleNum + 1);
		
		return ret;
	}
}
