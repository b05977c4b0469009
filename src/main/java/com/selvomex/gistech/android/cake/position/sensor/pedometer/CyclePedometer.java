/*
 * Counts steps from accelerometer samples by tracking how far the acceleration magnitude strays
 * from its running average. It moves through a pulse cycle: a positive peak, an optional quiet
 * middle, then a negative dip. A cycle closes when the signal goes quiet after the dip or rises
 * into a new peak, and checkCycle decides whether it counts. Gyroscope samples only record when
 * rotation was strong, which blocks steps for 250 ms. Samples must arrive in timestamp order, and
 * getWalk caps the reported count at 2 until reset.
 */
package com.selvomex.gistech.android.cake.position.sensor.pedometer;

import android.hardware.Sensor;

import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSnapshot;

public class CyclePedometer implements Pedometer {

	enum EnumPulse {
		NORMAL,
		POSITIVE,
		MIDDLE,
		NEGATIVE
	}
	
	/**
	 * NANO_TO_MILLI and NANO are both one million, the factor turning milliseconds into timestamp
	 * units.
	 */
	private static final float NANO_TO_MILLI = 1000000.0f;
	private static final float THRESHOULD_NOISE = 0.08f;
	private static final float THRESHOULD_PULSE = 0.3f;
	private static final long NANO = 1000 * 1000;
	
	/**
	 * The magnitude average starts as if ten samples of 10 had been seen, so early readings move
	 * it slowly: a first sample of 13 gives (10*10+13)/11 ≈ 10.27.
	 */
	public float accSumAvg = 10;
	public int accSumAvgCount = 10;
	
	public float[] accAvg;
	public float accYAvg;
	public int accYAvgCount;
	
	public long prevTimestamp;

	public long tsCycleStart;
	public long tsCycleCache;
	public long tsCycleEnd;
	
	public int accAvgCount;
	public int sign;
	public EnumPulse cycle = EnumPulse.NORMAL;
	
	public int walk;
	public int walkDump;
	
	private long lastYNormal;
	private long lastGyroAbnormal;
	
	public CyclePedometer() {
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
		// Reports at most 2, even if more cycles were counted since the last reset.
		return 2 >= this.walk ? this.walk : 2;
	}

	@Override
	public boolean calculate(SensorSnapshot snapshot) {
		
		if(Sensor.TYPE_ACCELEROMETER == snapshot.type){
			float[] acc = snapshot.values.clone();
			
			this.accYAvg = average(snapshot.values[1], accYAvg, accYAvgCount++);
			
			float dY = Math.abs(snapshot.values[1] - accYAvg);
			
			if( 4.0f >= dY && 
				1.0f <= dY){
				
				lastYNormal = snapshot.timestamp;
			}
			
			float accSum = addVector(acc);
			accSumAvg = average(accSum, accSumAvg, accSumAvgCount++);
			
			// A deviation within ±0.08 is treated as quiet and one of at least 0.3 as a pulse;
			// anything in between leaves the cycle state unchanged.
			float delta = accSum - accSumAvg ;
			float absDelta = Math.abs(delta);
			
			if( THRESHOULD_NOISE >= absDelta ){
	
				if( EnumPulse.POSITIVE == cycle){
					
					cycle = EnumPulse.MIDDLE;
				}
				else if( EnumPulse.NEGATIVE == cycle ) {
				
					this.tsCycleEnd = snapshot.timestamp;
					
					if(checkCycle(this.tsCycleStart, this.tsCycleEnd, snapshot.timestamp)){
						
						this.walk ++;
					}
					
					cycle = EnumPulse.NORMAL; 
					this.tsCycleCache = snapshot.timestamp;
				}
				else if( EnumPulse.MIDDLE == cycle ){	
				
					this.tsCycleCache = snapshot.timestamp;
				}
				else{
					this.tsCycleCache = snapshot.timestamp;
				}
			}

			else if( THRESHOULD_PULSE <= absDelta && 
					 0 <= delta ){

				if( EnumPulse.POSITIVE != cycle ){
				
					if( EnumPulse.NEGATIVE == cycle ) {
					
						// A new peak straight after a dip splits the gap between the previous and
						// current sample: with samples at 100 ms and 120 ms, the old cycle's end
						// and the new cycle's start both become 110 ms.
						this.tsCycleCache = prevTimestamp + ((snapshot.timestamp - prevTimestamp)/2);
						this.tsCycleEnd = this.tsCycleCache;
						
						if(checkCycle(this.tsCycleStart, this.tsCycleEnd, snapshot.timestamp)){
						
							this.walk ++;
						}
						
						cycle = EnumPulse.POSITIVE;
						this.tsCycleStart = this.tsCycleCache;
					}
					else if( EnumPulse.MIDDLE == cycle ) {
							cycle = EnumPulse.POSITIVE;
							this.tsCycleStart = this.tsCycleCache;
					}
					else{
						
							cycle = EnumPulse.POSITIVE;
							this.tsCycleStart = this.tsCycleCache;
					}
				}
			}
						
			else if( THRESHOULD_PULSE <= absDelta &&
					 0 > delta ){
				
					// A dip only counts after a positive peak, either directly or through the
					// middle state; from NORMAL it is ignored.
					if( EnumPulse.POSITIVE == cycle ){
						
						cycle = EnumPulse.NEGATIVE;
					}
					else if( EnumPulse.NEGATIVE != cycle ) {
							if( EnumPulse.MIDDLE == cycle ) {
								cycle = EnumPulse.NEGATIVE;
							}
					}
			}
						
		
			this.prevTimestamp = snapshot.timestamp;
		}
		else if(Sensor.TYPE_GYROSCOPE == snapshot.type){
			float[] gyro = snapshot.values.clone();
			float gyroSum = addVector(gyro);
			
			if(1.5f <= gyroSum){
				this.lastGyroAbnormal = snapshot.timestamp;
			}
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

	private float average(float vector, float average, int sampleNum) {
		float ret = 0.0f;
		
		// Incremental mean: with 10 prior samples averaging 10 and a new value of 21, the result
		// is (100+21)/11 = 11.
		ret = ((float)sampleNum * average + vector) / (float)(sampleNum + 1);
		
		return ret;
	}
	
	// A cycle counts as a step when the gyroscope was calm for 250 ms and the cycle lasted 300 ms to 1 s
	private boolean checkCycle(long tsCycleStart, long tsCycleEnd, 
			long tsCurrent) {
		if(250*NANO_TO_MILLI <= (tsCurrent - this.lastGyroAbnormal) && 
		   300*NANO <= (tsCycleEnd - tsCycleStart) && 
		   1000*NANO > (tsCycleEnd - tsCycleStart)){
			return true;
		}
		return false;
	}
}
