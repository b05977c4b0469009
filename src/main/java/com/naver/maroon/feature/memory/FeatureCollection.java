/*
 * Keeps the features of one feature type in memory, indexed both by a generated id and by bounding
 * box in a JTS Quadtree. Each insert assigns the next id, widens the collection's overall envelope
 * and adds the feature to both the id map and the tree. Scans, bbox queries and the count go
 * through the tree, while single and multi-id lookups go through the map. Queries return a lazy
 * iterator that walks the tree's result list, applies the optional filter and an {offset, count}
 * limit, and always holds the next match ready.
 */
package com.naver.maroon.feature.memory;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.feature.SimpleFeature;
import com.naver.maroon.filter.Filter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.quadtree.Quadtree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FeatureCollection
{
    /**
     * Spatial index keyed by each feature's bounding box; every iterator and the feature count
     * read from it.
     */
    private Quadtree fTree = new Quadtree();
    /**
     * Id source: incrementAndGet makes the first id 1, and ids are never handed out twice, even
     * after deletes.
     */
    private AtomicInteger fId = new AtomicInteger();
    private HashMap<Long, Feature> fFeatures = new HashMap<Long, Feature>();
    /**
     * Starts empty and is widened by every inserted feature's bounding box; getBoundingBox returns
     * this same instance.
     */
    private Envelope fEnvelope = new Envelope();
    private FeatureType fFeatureType;

    public FeatureCollection(FeatureType featureType)
    {
        fFeatureType = featureType;
    }

    // insert

    public long insert(Feature feature)
    {
        long id = (long)fId.incrementAndGet();

        // Only a SimpleFeature gets its id written back; any other feature is stored under the id
        // without carrying it.
        if(feature instanceof SimpleFeature)
        {
            ((SimpleFeature)feature).setId(id);
        }

        Envelope env = feature.getBoundingBox();
        fEnvelope.expandToInclude(env);

        // The feature goes into both the map and the tree, so id lookups and spatial queries see
        // the same entries.
        fFeatures.put(id, feature);
        fTree.insert(env, feature);

        return id;
    }

    public long getNumFeatures()
    {
        return fTree.size();
    }

    public FeatureIterator iterator()
    {
        return new InternalIterator(null, null, null);
    }

    public long[] insertAll(Feature[] features)
    {
        // Ids come back in input order, one per feature, so ids[k] belongs to features[k]; an
        // empty input gives an empty array.
        long[] ids = new long[features.length];

        int i = 0;

        for(Feature f : features)
        {
            ids[i++] = insert(f);
        }

        return ids;
    }

    public long[] insertAll(Collection<Feature> features)
    {
        long[] ids = new long[features.size()];

        int i = 0;

        for(Feature f : features)
        {
            ids[i++] = insert(f);
        }

        return ids;
    }

    // query

    public FeatureIterator query(Envelope bbox, Filter filter, long[] limit)
    {
        return new InternalIterator(bbox, filter, limit);
    }

    // util

    public Feature getFeature(long featureId)
    {
        return fFeatures.get(featureId);
    }

    public FeatureIterator getFeatures(long[] featureIds)
    {
        // The list is filled right away, so the returned iterator reflects the map as it was at
        // this call; unknown ids are skipped, input order is kept and a repeated id yields the
        // feature twice.
        final List<Feature> features = new ArrayList<Feature>(featureIds.length);

        for(long id : featureIds)
        {
            Feature feature = fFeatures.get(id);
            if(feature != null) features.add(feature);
        }

        final Iterator<Feature> iter = features.iterator();

        return new FeatureIterator()
        {
            @Override
            public Feature next() throws Exception
            {
                return iter.next();
            }

            @Override
            public boolean hasNext()
            {
                return iter.hasNext();
            }

            @Override
            public void close() throws Exception {}
        };
    }

    // delete

    public void deleteAll()
    {
        fTree = new Quadtree();
        fFeatures.clear();
    }

    public void delete(long featureId)
    {
        Feature f = fFeatures.remove(featureId);
        fTree.remove(f.getBoundingBox(), f);
    }

    public void delete(long[] featureIds)
    {
        for(long id : featureIds) delete(id);
    }

    public void delete(Collection<Integer> featureIds)
    {
        // Each Integer is unboxed and widened to long before the single-id delete.
        for(int id : featureIds) delete(id);
    }

    // update

    public FeatureCollection update(long featureId, Feature feature)
    {
        throw new UnsupportedOperationException();
    }

    // geometry

    public Envelope getBoundingBox()
    {
        return fEnvelope;
    }

    // util

    private class InternalIterator implements FeatureIterator
    {
        private Feature fNextFeature;
        private Filter fFilter;
        private long[] fLimit;
        private long fMatched;
        private Iterator fIter;

        @SuppressWarnings("unchecked")
        public InternalIterator(Envelope bbox, Filter filter, long[] limit)
        {
            fFilter = filter;
            fLimit = limit;

            if(bbox == null)
            {
                fIter = fTree.queryAll().iterator();
            }
            else
            {
                // The Quadtree returns candidates whose index nodes overlap bbox, so features
                // outside bbox can still come back.
                fIter = fTree.query(bbox).iterator();
            }

            // prefetch the first matching feature
            try
            {
                next();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void close() throws Exception {}

        @Override
        public boolean hasNext()
        {
            // True while a match is buffered, which the constructor's first next() call sets up.
            return fNextFeature != null;
        }

        @Override
        public Feature next() throws Exception
        {
            // Hands out the buffered match and then searches for the one after it; past the end it
            // returns null.
            Feature nextFeature = fNextFeature;
            fNextFeature = null;

            // A limit is {offset, count}: the first offset matches are skipped, and at most count
            // follow.
            while(fIter.hasNext() && (fLimit == null || fMatched < fLimit[0] + fLimit[1]))
            {
                Feature feature = (Feature)fIter.next();

                if(fFilter == null || fFilter.evaluate(feature))
                {
                    // fMatched counts every match, skipped or returned. With limit {2, 3}: matches
                    // 1 and 2 raise it to 2 and are skipped, matches 3 to 5 raise it to 5 and are
                    // returned, and then the loop guard 5 < 5 stops the scan.
                    if(fLimit != null && fMatched++ < fLimit[0]) continue;
                    fNextFeature = feature;
                    break;
                }
            }

            return nextFeature;
        }
    }
}
