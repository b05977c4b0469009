/*
 * Unit of work against a feature store, always keyed by feature type name. It inserts single,
 * array or collection features (returning long values), and updates or deletes them by id or all
 * at once. It reads one feature, all of them, a set by ids, or those matching a bounding box and
 * filter, and reports count, CRS, type and extent. Bulk loading goes through createInsertBatch,
 * and work ends with commit or rollback, then close.
 */
package com.naver.maroon.feature;

import com.naver.maroon.DataTransaction;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Envelope;

import java.util.Collection;

public interface FeatureTransaction extends DataTransaction
{

	boolean isWritable();

	boolean isReadOnly();

	long[] insert(String featureTypeName, Feature[] features) throws Exception;

	long[] insert(String featureTypeName, Collection<Feature> features) throws Exception;

	long insert(String featureTypeName, Feature feature) throws Exception;

	void update(String featureTypeName, long featureId, Feature feature) throws Exception;

	/**
	 * Takes Integer ids, unlike the long ids used everywhere else, so ids beyond int range cannot
	 * be passed through this overload.
	 */
	void delete(String featureTypeName, Collection<Integer> featureIds) throws Exception;

	void delete(String featureTypeName, long[] featureIds) throws Exception;

	void delete(String featureTypeName, long featureId) throws Exception;

	void deleteAll(String featureTypeName) throws Exception;

	Feature getFeature(String featureTypeName, long featureId) throws Exception;

	FeatureIterator getFeatures(String featureTypeName) throws Exception;

	FeatureIterator getFeatures(String featureTypeName, long[] featureIds) throws Exception;

	long getNumFeatures(String featureTypeName) throws Exception;

	FeatureIterator getFeatures(String featureTypeName, Envelope boundingBox, Filter filter, long[] limit)
			throws Exception;

	CoordinateReferenceSystem getCRS(String featureTypeName) throws Exception;

	FeatureType getFeatureType(String featureTypeName) throws Exception;

	InsertBatch createInsertBatch(String featureTypeName, int batchSize, boolean build) throws Exception;

	Envelope getBoundingBox(String featureTypeName) throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	void close() throws Exception;

}
