/*
 * Gives FeatureTransaction access to a MemoryFeatureStore by looking up the named type's
 * FeatureCollection and delegating each read, insert and delete to it. Writes go to the collection
 * at once, so commit and rollback have nothing to do and every transaction sees every change
 * straight away. The read-only flag is stored and reported, but the write methods here do not
 * consult it.
 */
package com.naver.maroon.feature.memory;

import com.naver.maroon.feature.BatchListener;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.feature.FeatureTransaction;
import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.feature.InsertBatch;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Envelope;

import java.util.Collection;

public class MemoryFeatureTransaction implements FeatureTransaction
{
    private final MemoryFeatureStore fFS;
    /**
     * Set once at construction; read only by isWritable and isReadOnly.
     */
    private final boolean fReadOnly;

    public MemoryFeatureTransaction(MemoryFeatureStore fs, boolean readOnly)
    {
        fFS = fs;
        fReadOnly = readOnly;
    }

    // state

    @Override
    public boolean isClosed()
    {
        // Holds no resources of its own, so it never reports closed and close does nothing.
        return false;
    }

    @Override
    public void close() throws Exception {}

    @Override
    public boolean isWritable()
    {
        return !fReadOnly;
    }

    @Override
    public boolean isReadOnly()
    {
        return fReadOnly;
    }

    // commit and rollback

    @Override
    public void rollback() throws Exception {}

    @Override
    public void commit() throws Exception {}

    // schema

    @Override
    public Envelope getBoundingBox(String featureTypeName) throws Exception
    {
        return null;
    }

    @Override
    public CoordinateReferenceSystem getCRS(String featureTypeName) throws Exception
    {
        // Goes through the store's getFeatureType, which also refreshes every type's bounding box
        // first.
        return fFS.getFeatureType(featureTypeName).getCRS();
    }

    // get features

    @Override
    public long getNumFeatures(String featureTypeName) throws Exception
    {
        // The count comes from the collection's spatial index.
        return fFS.getFeatureCollection(featureTypeName).getNumFeatures();
    }

    @Override
    public FeatureIterator getFeatures(String featureTypeName) throws Exception
    {
        return fFS.getFeatureCollection(featureTypeName).iterator();
    }

    @Override
    public FeatureIterator getFeatures(String featureTypeName, Envelope bbox, Filter filter, long[] limit) throws Exception
    {
        FeatureCollection fc = fFS.getFeatureCollection(featureTypeName);
        // Of the methods here, only this query checks for an unknown type name and returns null in
        // that case.
        return fc == null ? null : fc.query(bbox, filter, limit);
    }

    @Override
    public Feature getFeature(String featureTypeName, long featureId) throws Exception
    {
        return fFS.getFeatureCollection(featureTypeName).getFeature(featureId);
    }

    @Override
    public FeatureIterator getFeatures(String featureTypeName, long[] featureIds) throws Exception
    {
        return fFS.getFeatureCollection(featureTypeName).getFeatures(featureIds);
    }

    // insert, delete, update

    @Override
    public InsertBatch createInsertBatch(String featureTypeName, int bufferSize, boolean commitOnFlush) throws Exception
    {
        // The batch writes each feature straight into the collection; bufferSize and commitOnFlush
        // play no part, and flush, close and the listener methods do nothing.
        final FeatureCollection fc = fFS.getFeatureCollection(featureTypeName);

        return new InsertBatch()
        {
            @Override
            public void insert(Feature feature) throws Exception
            {
                fc.insert(feature);
            }

            @Override
            public void flush() throws Exception {}

            @Override
            public void close() throws Exception {}

            @Override
            public void setBatchListener(BatchListener batchListener) {}

            @Override
            public BatchListener getBatchListener()
            {
                return null;
            }
        };
    }

    @Override
    public long insert(String featureTypeName, Feature feature) throws Exception
    {
        FeatureCollection fc = fFS.getFeatureCollection(featureTypeName);
        // Returns the id the collection assigned, starting at 1 for a new collection.
        return fc.insert(feature);
    }

    @Override
    public long[] insert(String featureTypeName, Feature[] features) throws Exception
    {
        FeatureCollection fc = fFS.getFeatureCollection(featureTypeName);
        return fc.insertAll(features);
    }

    @Override
    public long[] insert(String featureTypeName, Collection<Feature> features) throws Exception
    {
        return fFS.getFeatureCollection(featureTypeName).insertAll(features);
    }

    @Override
    public void deleteAll(String featureTypeName) throws Exception
    {
        fFS.getFeatureCollection(featureTypeName).deleteAll();
    }

    @Override
    public void delete(String featureTypeName, long featureId) throws Exception
    {
        fFS.getFeatureCollection(featureTypeName).delete(featureId);
    }

    @Override
    public void delete(String featureTypeName, long[] featureIds) throws Exception
    {
        fFS.getFeatureCollection(featureTypeName).delete(featureIds);
    }

    @Override
    public void delete(String featureTypeName, Collection<Integer> featureIds) throws Exception
    {
        fFS.getFeatureCollection(featureTypeName).delete(featureIds);
    }

    @Override
    public void update(String featureTypeName, long featureId, Feature feature) throws Exception
    {
        // Delegates to the collection's update, which throws UnsupportedOperationException.
        fFS.getFeatureCollection(featureTypeName).update(featureId, feature);
    }

    // util

    @Override
    public FeatureType getFeatureType(String typeName) throws Exception
    {
        // Returns null for an unknown type name.
        return fFS.getFeatureType(typeName);
    }
}
