/*
 * Creates coordinate system axes through one shared instance; the method only forwards its
 * arguments to the constructor.
 */
package com.naver.maroon.referencing.cs;

import com.naver.maroon.referencing.Authority;

import java.io.Serializable;

import javax.measure.unit.Unit;

/**
 * factory to create coordinate system axes.
 */
public class CSFactory implements Serializable {

	private static final long serialVersionUID = -1853302364305151585L;

	private CSFactory() {
		// Do nothing
	}

	private static CSFactory sInstance = null;

	public static CSFactory getInstance() {
		// Made on first use without locking; the factory has no fields, so any instance works
		// alike.
		if (sInstance == null) {
			sInstance = new CSFactory();
		}
		return sInstance;
	}

	public CoordinateSystemAxis createCoordinateSystemAxis(String name, Authority auth,
			String abbreviation, AxisDirection direction, Unit unit) {
		return new CoordinateSystemAxis(name, auth, abbreviation, direction, unit);
	}
}
