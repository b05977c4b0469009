/*
 * Mutable feature backed by a map from property name to boxed value, plus an id and a default
 * geometry. Typed setters box values into the map. Numeric getters cast to Number, so any stored
 * number converts, with narrowing; the String, Character and Boolean getters cast strictly. encode
 * writes the default geometry and then the property map through PropertyOutputStream, and toString
 * builds a JSON-like summary. The feature type name and the store are plain references that
 * callers attach.
 */
package com.naver.maroon.feature;

import com.naver.maroon.util.PropertyOutputStream;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SimpleFeature implements MutableFeature
{

	/**
	 * Fixed, so that Java serialization accepts streams written by other compilations of this
	 * class as long as its fields match.
	 */
	private static final long serialVersionUID = -6199645109987903062L;

	public SimpleFeature()
	{
		// The no-argument constructor creates its own empty HashMap.
		fProperties = new HashMap<String, Object>();
	}

	/**
	 * Uses the given map as is, so later changes made through the caller's reference show up here;
	 * a null map makes the property methods throw NullPointerException.
	 */
	public SimpleFeature(long id, Geometry defaultGeometry, Map<String, Object> properties)
	{
		fId = id;
		fDefaultGeometry = defaultGeometry;
		fProperties = properties;
	}

	@Override
	public long getId()
	{
		return fId;
	}

	@Override
	public Geometry getDefaultGeometry()
	{
		return fDefaultGeometry;
	}

	@Override
	public void setDefaultGeometry(Geometry defaultGeometry)
	{
		fDefaultGeometry = defaultGeometry;
	}

	@Override
	public Envelope getBoundingBox()
	{
		// Null when there is no default geometry. Otherwise JTS returns the geometry's own
		// internal envelope, which callers should not modify.
		return (fDefaultGeometry == null) ? null : fDefaultGeometry.getEnvelopeInternal();
	}

	@Override
	public int getNumProperties()
	{
		return fProperties.size();
	}

	@Override
	public Set<String> getProperyNames()
	{
		// A live view of the map's keys: removing a name from it removes that property.
		return fProperties.keySet();
	}

	@Override
	public boolean hasProperty(String key)
	{
		return fProperties.containsKey(key);
	}

	@Override
	public Geometry getGeometry(String key)
	{
		// Returns null when the key is absent, and throws ClassCastException when the stored value
		// is not a Geometry.
		return (Geometry) fProperties.get(key);
	}

	@Override
	public void setId(long id)
	{
		fId = id;
	}

	@Override
	public void setString(String key, String value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setByte(String key, byte value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setShort(String key, short value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setInt(String key, int value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setFloat(String key, float value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setLong(String key, long value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setDouble(String key, double value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setObject(String key, Object value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setChar(String key, char value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setBoolean(String key, boolean value)
	{
		fProperties.put(key, value);
	}

	@Override
	public void setGeometry(String key, Geometry geometry)
	{
		// Geometries share the property map, so they count in getNumProperties and go to
		// writeProperties in encode along with the other values.
		fProperties.put(key, geometry);
	}

	@Override
	public String getString(String key, String defaultValue)
	{
		// Throws ClassCastException if the key holds something other than a String; a missing key
		// or a null value gives the default.
		String value = (String) fProperties.get(key);
		return value != null ? value : defaultValue;
	}

	@Override
	public byte getByte(String key, byte defaultValue)
	{
		// Any Number converts, with narrowing: a stored int 300 read as a byte gives 44 (300 -
		// 256).
		Number value = (Number) fProperties.get(key);
		return value != null ? value.byteValue() : defaultValue;
	}

	@Override
	public short getShort(String key, short defaultValue)
	{
		Number value = (Number) fProperties.get(key);
		return value != null ? value.shortValue() : defaultValue;
	}

	@Override
	public int getInt(String key, int defaultValue)
	{
		// Double 2.9 gives 2, because intValue truncates; a long outside int range keeps only its
		// low 32 bits.
		Number value = (Number) fProperties.get(key);
		return value != null ? value.intValue() : defaultValue;
	}

	@Override
	public float getFloat(String key, float defaultValue)
	{
		Number value = (Number) fProperties.get(key);
		return value != null ? value.floatValue() : defaultValue;
	}

	@Override
	public long getLong(String key, long defaultValue)
	{
		Number value = (Number) fProperties.get(key);
		return value != null ? value.longValue() : defaultValue;
	}

	@Override
	public double getDouble(String key, double defaultValue)
	{
		Number value = (Number) fProperties.get(key);
		return value != null ? value.doubleValue() : defaultValue;
	}

	@Override
	public Object getObject(String key, Object defaultValue)
	{
		Object value = fProperties.get(key);
		return value != null ? value : defaultValue;
	}

	@Override
	public char getChar(String key, char defaultValue)
	{
		// Strict cast: only a stored Character works, so a String "a" throws ClassCastException.
		Character value = (Character) fProperties.get(key);
		return value != null ? value.charValue() : defaultValue;
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue)
	{
		Boolean value = (Boolean) fProperties.get(key);
		// A stored Boolean is unboxed; any other type throws ClassCastException.
		return value != null ? value : defaultValue;
	}

	@Override
	public byte[] encode() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PropertyOutputStream pos = new PropertyOutputStream(baos);
		// The geometry is written first and the properties after it, so a reader must decode them
		// in the same order.
		pos.writeGeometry(fDefaultGeometry);
		pos.writeProperties(fProperties);
		// Closing before toByteArray makes sure any bytes the stream still holds reach baos first.
		pos.close();
		return baos.toByteArray();
	}

	@Override
	public String toString()
	{
		// Builds output such as { type: "Feature", id: 7, properties: {name: "a", n: 3 },
		// geometry: { type:"Point" } }. Properties follow the map's iteration order, and the
		// geometry shows only its class name.
		StringBuffer sb = new StringBuffer();
		sb.append("{ ");
		sb.append("type: \"Feature\"");
		sb.append(", id: ").append(getId());
		sb.append(", properties: {");
		{
			// b marks the first entry, so the separator goes only between entries.
			boolean b = true;
			for (String name: getProperyNames())
			{
				if (b)
				{
					b = false;
				}
				else
				{
					sb.append(", ");
				}
				sb.append(name).append(": ");
				Object obj = getObject(name, null);
				if (obj == null)
				{
					// A key mapped to null prints as undefined.
					sb.append("undefined");
				}
				else if (obj instanceof String || obj instanceof Character)
				{
					// Strings and characters are wrapped in double quotes; other values use their
					// own toString.
					sb.append("\"").append(obj).append("\"");
				}
				else
				{
					sb.append(obj);
				}
			}
		}
		sb.append(" }");
		Geometry geometry = getDefaultGeometry();
		if (geometry != null)
		{
			sb.append(", geometry: {");
			{
				sb.append(" type:");
				sb.append("\"");
				sb.append(geometry.getClass().getSimpleName());
				sb.append("\"");
			}
			sb.append(" }");
		}
		sb.append(" }");
		return sb.toString();
	}

	@Override
	public int hashCode()
	{
		Geometry geometry = getDefaultGeometry();
		// With a geometry, the hash is geometry hash times id plus map hash; without one, it is id
		// plus map hash, and the long sum is cast to int. For example, id 0 with a geometry gives
		// just the map hash. The hash changes whenever the id, geometry or properties change, so
		// do not mutate a feature while it is a key in a hash-based collection; equals is
		// inherited from Object.
		return (int) ((geometry != null) ? geometry.hashCode() * getId()
				+ (fProperties != null ? fProperties.hashCode() : 0) : getId()
				+ (fProperties != null ? fProperties.hashCode() : 0));
	}

	@Override
	public String getFeatureTypeName()
	{
		return fFeatureTypeName;
	}

	public void setFeatureTypeName(String featureTypeName)
	{
		fFeatureTypeName = featureTypeName;
	}

	@Override
	public FeatureStore getFeatureStore()
	{
		return fFeatureStore;
	}

	public void setFeatureStore(FeatureStore featureStore)
	{
		fFeatureStore = featureStore;
	}

	private long fId;
	private Geometry fDefaultGeometry;

	private String fFeatureTypeName;
	private FeatureStore fFeatureStore;

	/**
	 * Final: the contents can change, but the map reference cannot.
	 */
	private final Map<String, Object> fProperties;

}
