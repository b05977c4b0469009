/*
 * Reads features from a binary PropertyInputStream: a length-prefixed extra block that is read and
 * discarded, then per feature a marker byte, where 1 means a record follows, an id, a geometry and
 * the properties. Like the GeoJSON iterator, it reads one feature ahead so hasNext just checks the
 * buffer.
 */
package com.naver.maroon.nfs.feature;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.feature.FeatureStore;
import com.naver.maroon.feature.SimpleFeature;
import com.naver.maroon.util.PropertyInputStream;

import java.io.InputStream;

public class NFSFeatureIteratorNative implements FeatureIterator {

    private Feature fFeature;
    private final FeatureStore fFeatureStore;
    private final String fFeatureTypeName;
    private final PropertyInputStream fPIS;

    public NFSFeatureIteratorNative(FeatureStore fs, String featureTypeName, InputStream inputStream)
            throws Exception {
        fFeatureStore = fs;
        fFeatureTypeName = featureTypeName;
        fPIS = new PropertyInputStream(inputStream);

        // read extras
        int length = fPIS.readShort();
        // A length of -1 means no extra block; otherwise the bytes are read only to move past
        // them.
        if (length != -1) {
            byte[] buffer = new byte[length];
            fPIS.readFully(buffer);
        }

        next();
    }

    @Override
    public void close() throws Exception {
        fPIS.close();
    }

    @Override
    public boolean hasNext() {
        return (fFeature != null);
    }

    @Override
    public Feature next() throws Exception {
        Feature feature = fFeature;
        SimpleFeature next = null;
        // Any marker other than 1 ends iteration and leaves the buffer null.
        boolean hasNext = (fPIS.readByte() == 1);
        if (hasNext) {
            next = new SimpleFeature(fPIS.readLong(), fPIS.readGeometry(), fPIS.readProperties());
            next.setFeatureStore(fFeatureStore);
            next.setFeatureTypeName(fFeatureTypeName);
        }
        fFeature = next;
        return feature;
    }

}
