/*
 * Plain mutable FeatureType that holds the name, CRS, default geometry type, bounding box and
 * feature count in fields. The copy constructor takes all five from any FeatureType. It keeps the
 * envelope and CRS references it is given rather than copying them, and so do the setters.
 */
package com.naver.maroon.feature;

import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Envelope;

public class SimpleFeatureType implements MutableFeatureType
{

	public SimpleFeatureType()
	{
	}

	public SimpleFeatureType(FeatureType featureType)
	{
		fFeatureTypeName = featureType.getFeatureTypeName();
		fCRS = featureType.getCRS();
		fDefaultGeometryType = featureType.getDefaultGeometryType();
		fBoundingBox = featureType.getBoundingBox();
		fNumFeatures = featureType.getNumFeatures();
	}

	@Override
	public Envelope getBoundingBox()
	{
		return fBoundingBox;
	}

	@Override
	public long getNumFeatures()
	{
		return fNumFeatures;
	}

	@Override
	public String getFeatureTypeName()
	{
		return fFeatureTypeName;
	}

	@Override
	public int getDefaultGeometryType()
	{
		return fDefaultGeometryType;
	}

	@Override
	public CoordinateReferenceSystem getCRS()
	{
		return fCRS;
	}

	@Override
	public void setBoundingBox(Envelope boundingBox)
	{
		fBoundingBox = boundingBox;
	}

	@Override
	public void setFeatureTypeName(String featureTypeName)
	{
		fFeatureTypeName = featureTypeName;
	}

	@Override
	public void setCRS(CoordinateReferenceSystem crs)
	{
		fCRS = crs;
	}

	@Override
	public void setDefaultGeometryType(int defaultGeometryType)
	{
		fDefaultGeometryType = defaultGeometryType;
	}

	@Override
	public void setNumFeatures(long numFeatures)
	{
		fNumFeatures = numFeatures;
	}

	private Envelope fBoundingBox;
	/**
	 * -1 until a count is set or copied in, which keeps it apart from a real count of zero.
	 */
	private long fNumFeatures = -1;
	private String fFeatureTypeName;
	private int fDefaultGeometryType;
	private CoordinateReferenceSystem fCRS;
}
