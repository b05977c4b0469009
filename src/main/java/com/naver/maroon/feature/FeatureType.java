/*
 * Read-only description of a feature type: name, CRS, default geometry type code, bounding box and
 * feature count.
 */
package com.naver.maroon.feature;

import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Envelope;

public interface FeatureType
{
	Envelope getBoundingBox();

	long getNumFeatures();

	String getFeatureTypeName();

	int getDefaultGeometryType();

	CoordinateReferenceSystem getCRS();
}
