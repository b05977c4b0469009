/*
 * Feature data store that manages feature types by name: create, remove, check, list and fetch. It
 * opens read-only or writable transactions for the features themselves, and close ends use of the
 * store.
 */
package com.naver.maroon.feature;

import com.naver.maroon.DataStore;

public interface FeatureStore extends DataStore
{

	FeatureTransaction createTransaction(boolean writable) throws Exception;

	void createFeatureType(FeatureType featureType) throws Exception;

	void removeFeatureType(String featureTypeName) throws Exception;

	boolean hasFeatureType(String featureTypeName) throws Exception;

	FeatureType[] getFeatureTypes() throws Exception;

	String[] getFeatureTypeNames() throws Exception;

	FeatureType getFeatureType(String featureTypeName) throws Exception;

	void close() throws Exception;

}
