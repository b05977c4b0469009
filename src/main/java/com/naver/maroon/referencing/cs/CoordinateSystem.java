/*
 * Keeps an ordered array of axes and writes them as AXIS elements for the enclosing CRS.
 */
package com.naver.maroon.referencing.cs;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.IdentifiedObject;

import java.io.Serializable;

/**
 * A coordinate system: its axes, in order.
 */
public abstract class CoordinateSystem extends IdentifiedObject implements Serializable {

	private static final long serialVersionUID = 3366459734339843713L;

	private CoordinateSystemAxis[] fAxes;

	public CoordinateSystem(String name, Authority auth, CoordinateSystemAxis[] axes) {
		super(name, auth);
		fAxes = axes;
	}

	public CoordinateSystemAxis getAxis(int index) {
		// There is no bounds check, so an index past the last axis throws
		// ArrayIndexOutOfBoundsException.
		return fAxes[index];
	}

	/**
	 * The AXIS elements, each after a comma. Axes without a name are the defaults a prj file
	 * leaves out, and are not written.
	 */
	@Override
	public String toWKT() throws UnsupportedOperationException {
		final StringBuffer sb = new StringBuffer();
		for (CoordinateSystemAxis axis : fAxes) {
			// Each element carries its leading comma, so the result appends directly after the
			// previous element; with no named axes the result is empty.
			if (axis.getName() != null)
				sb.append(",").append(axis.toWKT());
		}
		return sb.toString();
	}
}
