/*
 * Describes one parameter: its value class, unit, default, bounds, allowed values and occurrence
 * counts, each set once by a constructor and never changed. createValue turns it into a
 * ParameterValue holding the default, and ParameterValue reads the value class and unit back from
 * it for type checks and unit conversion.
 */
package com.naver.maroon.referencing.parameter;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.IdentifiedObject;

import java.io.Serializable;
import java.util.Set;

import javax.measure.unit.Unit;

public class ParameterDescriptor<T> extends IdentifiedObject implements GeneralParameterDescriptor<T>, Serializable {
	private static final long serialVersionUID = 5781938278761690466L;
	
	private Class<T> fValueClass;
	private T fDefaultValue;
	private Unit fUnit;
	private Comparable<T> fMinValue;
	private Comparable<T> fMaxValue;
	private int fMinOccur;
	private int fMaxOccur;
	private Set<T> fValidValues;
	
	/**
	 * Leaves minimum and maximum occurrences at 0 and valid values null; a ParameterValueGroup
	 * still creates one value for such a descriptor.
	 */
	public ParameterDescriptor(String name, Authority auth, Class<T> valueClass, Unit unit, T defaultValue, Comparable<T> minValue, Comparable<T> maxValue) {
		super(name, auth);
		
		this.fValueClass = valueClass;
		this.fDefaultValue = defaultValue;
		this.fUnit = unit;
		this.fMinValue = minValue;
		this.fMaxValue = maxValue;
	}
	
	public ParameterDescriptor(String name, Authority auth, T defaultValue, Unit unit, Comparable<T> minValue, Comparable<T> maxValue, int minOccur, int maxOccur, Set<T> validValues, Class<T> valueClass) {
		super(name, auth);
		
		this.fDefaultValue = defaultValue;
		this.fUnit = unit;
		this.fMinValue = minValue;
		this.fMaxValue = maxValue;
		this.fMinOccur = minOccur;
		this.fMaxOccur = maxOccur;
		this.fValidValues = validValues;
		this.fValueClass = valueClass;
	}

	/**
	 * Uses the generic setValue overload, so the default is stored without a type check, and a
	 * null default leaves the value null.
	 */
	@Override
	public ParameterValue<T> createValue() {
		ParameterValue<T> value = new ParameterValue<T>(this);
		
		value.setValue(fDefaultValue);
		
		return value;
	}

	public T getDefaultValue() {
		return fDefaultValue;
	}

	public Comparable<T> getMaximumValue() {
		return fMaxValue;
	}

	public Comparable<T> getMinimumValue() {
		return fMinValue;
	}

	public Unit getUnit() {
		return fUnit;
	}

	public Set<T> getValidValues() {
		return fValidValues;
	}

	public Class<T> getValueClass() {
		return fValueClass;
	}

	public int getMaximumOccurs() {
		return fMaxOccur;
	}

	public int getMinimumOccurs() {
		return fMinOccur;
	}
	
	/**
	 * Returns null rather than a WKT text.
	 */
	@Override
	public String toWKT() throws UnsupportedOperationException {
		return null;
	}
}
