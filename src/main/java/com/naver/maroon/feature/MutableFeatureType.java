/*
 * Setters for each FeatureType attribute, so a type's name, CRS, geometry type, bounding box and
 * feature count can be filled in after construction.
 */
package com.naver.maroon.feature;

import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Envelope;

public interface MutableFeatureType extends FeatureType
{
	void setBoundingBox(Envelope boundingBox);

	void setNumFeatures(long numFeatures);

	void setFeatureTypeName(String featureTypeName);

	void setDefaultGeometryType(int defaultGeometryType);

	void setCRS(CoordinateReferenceSystem crs);
}
