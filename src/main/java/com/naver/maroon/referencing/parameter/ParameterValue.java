/*
 * Holds the current value of one parameter, checked and converted against its ParameterDescriptor.
 * Typed getters and setters test the descriptor's value class before casting and report a mismatch
 * as a RuntimeException with message InvalidParameterTypeException. Unit-aware variants convert
 * between a caller's unit and the descriptor's unit, and the generic and unit-taking setters store
 * without a type check.
 */
package com.naver.maroon.referencing.parameter;

import java.io.Serializable;
import java.net.URI;

import javax.measure.converter.UnitConverter;
import javax.measure.unit.Unit;

public class ParameterValue<T> implements GeneralParameterValue, Serializable {
	private static final long serialVersionUID = 2625360035450608249L;
	
	private T fValue;
	private ParameterDescriptor<T> fDescriptor;
	
	public ParameterValue(ParameterDescriptor<T> descriptor) {
		fDescriptor = descriptor;		
	}
	
	public boolean booleanValue() {
		if (!Boolean.class.isAssignableFrom(fDescriptor.getValueClass()))
			throw new RuntimeException("InvalidParameterTypeException");
			
		return (Boolean) fValue;
	}
	
	/**
	 * Accepts any Number value class, such as Integer or Double, and widens it; a null value
	 * throws NullPointerException.
	 */
	public double doubleValue() {
		if (!Number.class.isAssignableFrom(fDescriptor.getValueClass()))
			throw new RuntimeException("InvalidParameterTypeException");
			
		return ((Number)fValue).doubleValue();
	}
	
	/**
	 * Converts from the descriptor's unit into the requested one, so 1500 stored in metres read in
	 * kilometres gives 1.5.
	 */
	public double doubleValue(Unit unit) {
		if (!Number.class.isAssignableFrom(fDescriptor.getValueClass()))
			throw new RuntimeException("InvalidParameterTypeException");
			
		UnitConverter converter = fDescriptor.getUnit().getConverterTo(unit);
		return converter.convert(((Number)fValue).doubleValue());
	}
	
	/**
	 * Only a value stored as double[] passes the cast, and any other type is rethrown as
	 * InvalidParameterTypeException; the stored array itself is returned.
	 */
	public double[] doubleValueList() {
		try {
			return (double[]) fValue;
		} catch (Throwable th) {
			throw new RuntimeException("InvalidParameterTypeException");
		}
	}
	
	public double[] doubleValueList(Unit unit) {
		try {
			UnitConverter converter = fDescriptor.getUnit().getConverterTo(unit);
			// Clones so converting never alters the stored array; a null value or null descriptor
			// unit also ends in the catch below as InvalidParameterTypeException.
			double[] values = ((double[]) fValue).clone();
			
			for(int i=0; i<values.length; i++) {
				values[i] = converter.convert(values[i]);
			}
			
			return values;
			 
		} catch (Throwable th) {
			throw new RuntimeException("InvalidParameterTypeException");
		}
	}
	
	public Unit getUnit() {
		return fDescriptor.getUnit();
	}
	
	public T getValue() {
		return fValue;
	}
	
	public int intValue() {
		if (!Number.class.isAssignableFrom(fDescriptor.getValueClass()))
			throw new RuntimeException("InvalidParameterTypeException");
			
		return ((Number)fValue).intValue();
	}
	
	public int[] intValueList() {
		try {
			return (int[]) fValue;
		} catch (Throwable th) {
			throw new RuntimeException("InvalidParameterTypeException");
		}
	}
	
	public void setValue(double value) {
		// Double is final, so only a value class of exactly Double passes; a Number value class is
		// rejected here though doubleValue accepts it.
		if (!Double.class.isAssignableFrom(fDescriptor.getValueClass()))
			throw new RuntimeException("InvalidParameterTypeException");
			
		fValue = (T) (new Double(value));
	}
	
	public void setValue(int value) {
		if (!Integer.class.isAssignableFrom(fDescriptor.getValueClass()))
			throw new RuntimeException("InvalidParameterTypeException");
			
		fValue = (T) (new Integer(value));
	}
	
	public void setValue(boolean value) {
		if (!Boolean.class.isAssignableFrom(fDescriptor.getValueClass()))
			throw new RuntimeException("InvalidParameterTypeException");
			
		fValue = (T) (new Boolean(value));
	}
	
	public void setValue(T value) {
		fValue = value;
	}
	
	/**
	 * Converts each element from the caller's unit into the descriptor's unit into a fresh array,
	 * so later changes to values do not reach the stored one.
	 */
	public void setValue(double[] values, Unit unit) {
		UnitConverter converter = unit.getConverterTo(fDescriptor.getUnit());
		double[] newValues = new double[values.length];
		
		for(int i=0; i<values.length; i++) {
			newValues[i] = converter.convert(values[i]);
		}
		
		fValue = (T) (newValues);
	}
	
	public void setValue(double value, Unit unit) {
		UnitConverter converter = unit.getConverterTo(fDescriptor.getUnit());
		fValue = (T) (new Double(converter.convert(value)));
	}
	
	public String stringValue() {
		if (!String.class.isAssignableFrom(fDescriptor.getValueClass()))
			throw new RuntimeException("InvalidParameterTypeException");
			
		return (String) fValue;
	}
	
	public URI valueFile() {
		throw new UnsupportedOperationException();
	}

	public ParameterDescriptor<T> getDescriptor() {
		return fDescriptor;
	}

	@Override
	public ParameterValue<T> clone() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int hashCode() {
		return fDescriptor.getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof ParameterValue)) {
			return false;
		}

		ParameterValue that = (ParameterValue) obj;
		// Compares only the held values, with null equal to null; descriptors are not compared.
		if (this.getValue() == null ? that.getValue() != null : !this.getValue().equals(that.getValue()))
			return false;

		return true;
	}
	
	@Override
	public String toString() {
		return fDescriptor.getName() + ":" + fValue;
	}
}
