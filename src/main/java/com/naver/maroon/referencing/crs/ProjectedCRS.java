/*
 * Pairs a base geographic system with the transform that projects it, taking the base's datum as
 * its own. Its WKT nests the base GEOGCS, then the method's WKT and the parameters.
 * CRSHelper.getOperation inverts the transform to leave the projection.
 */
package com.naver.maroon.referencing.crs;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.cs.CartesianCS;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.OperationMethod;
import com.naver.maroon.referencing.parameter.GeneralParameterValue;
import com.naver.maroon.referencing.parameter.ParameterValue;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;
import com.naver.maroon.referencing.wkt.WKTHelper;

import java.io.Serializable;

/**
 * A projected coordinate reference system: a geographic one and the map projection from it.
 * corresponds to a "PROJCS" element in a prj file.
 */
public class ProjectedCRS extends SingleCRS implements Serializable {

	private static final long serialVersionUID = 5366394312458447395L;

	private OperationMethod fMethod;
	private GeographicCRS fBaseCRS;
	private MathTransform fBaseToThis;
	private ParameterValueGroup fParameters;

	public ProjectedCRS(String name, Authority auth, OperationMethod method, GeographicCRS base,
			MathTransform baseToThis, CartesianCS cs, ParameterValueGroup params) {
		// The datum always comes from the base, so the two cannot disagree.
		super(name, auth, base.getDatum(), cs);
		fMethod = method;
		fBaseCRS = base;
		fBaseToThis = baseToThis;
		fParameters = params;
	}

	public GeographicCRS getBaseCRS() {
		return fBaseCRS;
	}

	/**
	 * The projection from the base CRS to this one.
	 */
	public MathTransform getMathTransform() {
		return fBaseToThis;
	}

	/**
	 * Writes the PARAMETER elements too, except the ellipsoid axes, which the GEOGCS gives.
	 */
	@Override
	public String toWKT() throws UnsupportedOperationException {
		final StringBuffer sb = new StringBuffer(fBaseCRS.toWKT());
		sb.append(",").append(fMethod.toWKT());
		// Parameters are written in the order values() gives; since equality compares WKT, a
		// different order makes a different system.
		for (GeneralParameterValue value : fParameters.values()) {
			String name = value.getDescriptor().getName();
			// Only plain ParameterValue entries are written; nested groups are skipped, as are
			// semi_major and semi_minor in any letter case.
			if (value instanceof ParameterValue && !name.equalsIgnoreCase("semi_major")
					&& !name.equalsIgnoreCase("semi_minor")) {
				sb.append(",PARAMETER[");
				WKTHelper.appendObject(name, sb);
				sb.append(",");
				WKTHelper.appendObject(((ParameterValue) value).getValue(), sb);
				sb.append("]");
			}
		}
		// The assembled body goes to SingleCRS, which adds the name, unit, axes and authority
		// around it.
		return toWKT("PROJCS", sb.toString());
	}
}
