/*
 * Scales a number from each length unit into pixels or meters. SymbolizerHelper calls these
 * methods after it strips a unit suffix, and implementations supply the actual conversion factors.
 */
package com.naver.maroon.nml.util;

public interface UnitOfMeasureSupport {
	public float fromCentiMeterToPixel(float centiMeter);
	public float fromCentiMeterToMeter(float centiMeter);
	public float fromDpToPixel(float dp);
	public float fromDpToMeter(float dp);
	public float fromMeterToPixel(float meter);
	public float fromMeterToMeter(float meter);
	public float fromPixelToPixel(float pixel);
	public float fromPixelToMeter(float pixel);
	public float fromPointToPixel(float point);
	public float fromPointToMeter(float point);
	public float fromSpToPixel(float sp);
	public float fromSpToMeter(float sp);
}
