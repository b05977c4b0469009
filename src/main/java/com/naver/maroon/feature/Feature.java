/*
 * Read access to a geographic feature: its id, a default JTS geometry and its bounding box, named
 * properties read through typed getters that take a default, its type name, its owning store and a
 * byte encoding. Extending Serializable lets features go through Java serialization, which also
 * serializes the non-transient fields of implementing classes.
 */
package com.naver.maroon.feature;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

public interface Feature extends Serializable
{

	long getId();

	Geometry getDefaultGeometry();

	Envelope getBoundingBox();

	int getNumProperties();

	Set<String> getProperyNames();

	boolean hasProperty(String key);

	Geometry getGeometry(String key);

	String getString(String key, String defaultValue);

	byte getByte(String key, byte defaultValue);

	short getShort(String key, short defaultValue);

	int getInt(String key, int defaultValue);

	float getFloat(String key, float defaultValue);

	long getLong(String key, long defaultValue);

	double getDouble(String key, double defaultValue);

	Object getObject(String key, Object defaultValue);

	char getChar(String key, char defaultValue);

	boolean getBoolean(String key, boolean defaultValue);

	String getFeatureTypeName();

	FeatureStore getFeatureStore();

	byte[] encode() throws IOException;

}
