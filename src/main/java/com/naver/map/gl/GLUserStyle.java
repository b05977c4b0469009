/*
 * Holds style overrides for floating shapes, vertical exaggeration and fading, read from the
 * private "mapConfig" shared preferences. Each value has a plain getter that returns what is
 * stored. It also has a getter that takes a default and returns the stored value only while the
 * style is enabled. The stored colors stay null until updateMapConfig runs. That method forces
 * enabled to false at the end, so every default-taking getter returns its argument.
 */
package com.naver.map.gl;

import android.content.Context;
import android.content.SharedPreferences;

import com.naver.maroon.nml.util.ColorHelper;

public class GLUserStyle {
	
	private float fVerticalExaggeration;
	private float[] fFloatingCapColor;
	private float[] fFloatingSideColor;
	private float[] fFloatingStrokeColor;
	private float fFloatingStrokeWidth;
	private float fMinFadingValue;
	private GLPickedObjectStyle fPickedObjectStyle;
	private boolean fEnabled;

	public GLUserStyle() {
		fPickedObjectStyle = GLPickedObjectStyle.createDefault();
	}

	/**
	 * Each key falls back to its literal default when it is absent. Int settings are ARGB colors,
	 * which ColorHelper turns into float RGBA arrays.
	 */
	public void updateMapConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mapConfig", Context.MODE_PRIVATE);
		fEnabled = sp.getBoolean("enabled", true);
		fVerticalExaggeration = sp.getFloat("verticalExaggeration", 1f);
		fFloatingCapColor = ColorHelper.toFloatRGBA(sp.getInt("floatingCapColor", 0xfff9f5ed));
		fFloatingSideColor = ColorHelper.toFloatRGBA(sp.getInt("floatingSideColor", 0x80eeeeee));
		fFloatingStrokeColor = ColorHelper.toFloatRGBA(sp.getInt("floatingStrokeColor", 0xffffffff));
		fFloatingStrokeWidth = sp.getFloat("floatingStrokeWidth", 2f);
		fMinFadingValue = sp.getFloat("minFadingValue", 0f);
		
		//HACK 사용자 스타일은 항상 비활성화
		fEnabled = false;
	}

	public float getVerticalExaggeration() {
		return fVerticalExaggeration;
	}

	/**
	 * All defaulted getters follow this pattern: while disabled, the caller's value wins. For
	 * example, getVerticalExaggeration(1.5f) returns 1.5 rather than the stored value.
	 */
	public float getVerticalExaggeration(float defaultValue) {
		return fEnabled ? fVerticalExaggeration : defaultValue; 
	}

	public float[] getFloatingCapColor() {
		return fFloatingCapColor;
	}
	
	public float[] getFloatingCapColor(float[] defaultColor) {
		return fEnabled ? fFloatingCapColor : defaultColor;
	}
	
	public float[] getFloatingStrokeColor() {
		return fFloatingStrokeColor;
	}
	
	public float[] getFloatingStrokeColor(float[] defaultColor) {
		return fEnabled ? fFloatingStrokeColor : defaultColor;
	}
	
	public float getFloatingStrokeWidth() {
		return fFloatingStrokeWidth;
	}
	
	public float getFloatingStrokeWidth(float defaultWidth) {
		return fEnabled ? fFloatingStrokeWidth : defaultWidth;
	}
	
	/**
	 * Created in the constructor rather than read from preferences, and returned whether or not
	 * the style is enabled.
	 */
	public GLPickedObjectStyle getPickedObjectStyle() {
		return fPickedObjectStyle;
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	public float getMinFadingValue() {
		return fMinFadingValue;
	}
	
	public float getMinFadingValue(float defaultFadingValue) {
		return fEnabled ? fMinFadingValue : defaultFadingValue; 
	}
	
	public float[] getFloatingSideColor() {
		return fFloatingSideColor;
	}
	
	public float[] getFloatingSideColor(float[] sideColor) {
		return fEnabled ? fFloatingSideColor : sideColor;
	}
}
