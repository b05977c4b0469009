/*
 * Holds a datum transformation as a method name plus comma-separated parameter text, parses the
 * numbers once in the constructor, and turns them on request into a Molodensky-Badekas or
 * Bursa-Wolf transform. Method names are matched case-insensitively against small alias sets.
 */
package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.operation.AffineTransform;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.MolodenskyBadekas;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

public class Transform implements Serializable {
	private static final long serialVersionUID = 8357529858416445435L;
	private String fMethod;
	private String fParamString;
	private double[] fParams;
	private static final HashSet<String> sBadekasAlais = new HashSet<String>();
	static {
		sBadekasAlais.add("BADEKAS");
		sBadekasAlais.add("MOLODENSKY-BADEKAS");
	}

	private static final HashSet<String> sBursaWolfAlais = new HashSet<String>();
	static {
		sBursaWolfAlais.add("BURSAWOLF");
	}

	public Transform(String method, String paramString) {
		this.fMethod = method;
		this.fParamString = paramString;
		// Each piece must parse as a double, else NumberFormatException leaves the constructor; an
		// empty string splits into one empty piece and also fails.
		String[] params = paramString.split(",");
		fParams = new double[params.length];
		for (int i = 0; i < params.length; i++) {
			fParams[i] = Double.parseDouble(params[i]);
		}
	}

	public String getMethod() {
		return fMethod;
	}

	/**
	 * Builds the datum transformation described by the method name and the
	 * parameters: Molodensky-Badekas or Bursa-Wolf.
	 * 
	 * @return the matching transformation, or null if the method is unknown
	 *         or the parameters can't be used.
	 */
	public MathTransform getMathTransform() {
		try {
			String match = fMethod.toUpperCase();
			if (sBadekasAlais.contains(match)) {
				return new MolodenskyBadekas(fParams);
			} else if (sBursaWolfAlais.contains(match)) {
				BursaWolfParameters bwp = new BursaWolfParameters(
						GeodeticDatum.WGS84);
				bwp.dx = fParams[0];
				bwp.dy = fParams[1];
				bwp.dz = fParams[2];
				// With three to six values only the translations are used; rotations and the ppm
				// scale are read only when at least seven values exist.
				if (fParams.length > 6) {
					bwp.ex = fParams[3];
					bwp.ey = fParams[4];
					bwp.ez = fParams[5];
					bwp.ppm = fParams[6];
				}
				return new AffineTransform(bwp.getAffineTransform());
			}
		} catch (Exception e) {
			// unusable parameters: no transformation
		}
		// Reached for unknown method names and after any exception above, such as fewer than three
		// Bursa-Wolf values.
		return null;
	}

	public String getParamString() {
		return fParamString;
	}

	@Override
	public int hashCode() {
		return fMethod.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Transform))
			return false;
		Transform t = (Transform) obj;
		// Method names match ignoring case, and the parsed values must match element by element.
		if (!fMethod.equalsIgnoreCase(t.getMethod())) {
			return false;
		}
		boolean b = Arrays.equals(fParams, t.fParams);
		return b;
	}
}
