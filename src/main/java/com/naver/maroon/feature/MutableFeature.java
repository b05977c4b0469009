/*
 * Adds write access to Feature: setters for the id, the default geometry and named properties, one
 * typed setter for each typed getter in Feature.
 */
package com.naver.maroon.feature;

import com.vividsolutions.jts.geom.Geometry;

public interface MutableFeature extends Feature
{

	void setId(long id);

	void setDefaultGeometry(Geometry defaultGeometry);

	void setGeometry(String key, Geometry geometry);

	void setString(String key, String value);

	void setByte(String key, byte value);

	void setShort(String key, short value);

	void setInt(String key, int value);

	void setFloat(String key, float value);

	void setLong(String key, long value);

	void setDouble(String key, double value);

	void setObject(String key, Object value);

	void setChar(String key, char value);

	void setBoolean(String key, boolean value);

}
