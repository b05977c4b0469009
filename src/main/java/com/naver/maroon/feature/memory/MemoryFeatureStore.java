/*
 * Holds feature types and their feature collections in memory, one FeatureCollection per type
 * name. Creating a type stores a SimpleFeatureType built from the given type, appends it and its
 * name to two parallel lists, and registers an empty collection under that name. Whenever types
 * are read, each type's bounding box is first refreshed from its collection's current envelope.
 * Transactions made here read and write these collections directly.
 */
package com.naver.maroon.feature.memory;

import com.naver.maroon.feature.FeatureStore;
import com.naver.maroon.feature.FeatureTransaction;
import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.feature.SimpleFeatureType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class MemoryFeatureStore implements FeatureStore
{
    /**
     * fFeatureTypeNames and fFeatureTypes are parallel lists: position i in one matches position i
     * in the other, so adds and removes must happen at the same index in both.
     */
    private List<String> fFeatureTypeNames = new ArrayList<String>();
    private List<SimpleFeatureType> fFeatureTypes = new ArrayList<SimpleFeatureType>();
    private Hashtable<String, FeatureCollection> fFeatureCollections = new Hashtable<String, FeatureCollection>();

    // store

    @Override
    public URI getURI()
    {
        return null;
    }

    @Override
    public Properties getProperties()
    {
        return null;
    }

    // schema

    @Override
    public String[] getFeatureTypeNames() throws Exception
    {
        return fFeatureTypeNames.toArray(new String[fFeatureTypeNames.size()]);
    }

    @Override
    public FeatureType[] getFeatureTypes() throws Exception
    {
        updateFeatureTypes();

        return fFeatureTypes.toArray(new FeatureType[fFeatureTypes.size()]);
    }

    private void updateFeatureTypes()
    {
        for(SimpleFeatureType featureType : fFeatureTypes)
        {
            // Copies the collection's envelope into the type, so the types handed out report the
            // current extent of their features.
            featureType.setBoundingBox(getFeatureCollection(featureType.getFeatureTypeName()).getBoundingBox());
        }
    }

    @Override
    public FeatureType getFeatureType(String featureTypeName) throws Exception
    {
        updateFeatureTypes();

        int index = fFeatureTypeNames.indexOf(featureTypeName);
        return index > -1 ? fFeatureTypes.get(index) : null;
    }

    @Override
    public void createFeatureType(FeatureType featureType) throws Exception
    {
        // A name that already exists raises RuntimeException, so each name maps to exactly one
        // collection.
        if(hasFeatureType(featureType.getFeatureTypeName())) throw new RuntimeException();

        // The stored type is a SimpleFeatureType built from the argument, which gives
        // updateFeatureTypes a setBoundingBox to call.
        SimpleFeatureType sft = new SimpleFeatureType(featureType);

        fFeatureTypeNames.add(sft.getFeatureTypeName());
        fFeatureTypes.add(sft);
        fFeatureCollections.put(sft.getFeatureTypeName(), new FeatureCollection(sft));
    }

    @Override
    public void removeFeatureType(String featureTypeName) throws Exception
    {
        int index = fFeatureTypeNames.indexOf(featureTypeName);
        // An unknown name raises RuntimeException instead of doing nothing.
        if(index <= -1) throw new RuntimeException();

        fFeatureTypeNames.remove(index);
        fFeatureTypes.remove(index);
        fFeatureCollections.remove(featureTypeName);
    }

    @Override
    public boolean hasFeatureType(String name) throws Exception
    {
        return fFeatureTypeNames.indexOf(name) > -1;
    }

    // transaction

    @Override
    public FeatureTransaction createTransaction(boolean readOnly) throws Exception
    {
        return new MemoryFeatureTransaction(this, readOnly);
    }

    // collection

    public FeatureCollection getFeatureCollection(String featureTypeName)
    {
        return fFeatureCollections.get(featureTypeName);
    }

    // close

    @Override
    public void close() throws Exception {}
}
