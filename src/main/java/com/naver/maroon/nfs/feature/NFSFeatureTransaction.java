/*
 * Client side of a transaction on a remote feature store: reads and transaction control become
 * requests made through NFSFeatureStore, and writes go through a buffering insert batch. Feature
 * queries turn the bbox, filter, limit or id arguments into request parameters and wrap the
 * response stream in an NFSFeatureIteratorNative. Commit, rollback and close each send one request
 * carrying the transaction id and close the response at once. The single-call insert, delete and
 * update methods throw UnsupportedOperationException, so createInsertBatch is the only write path.
 */
package com.naver.maroon.nfs.feature;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.maroon.feature.BatchListener;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.feature.FeatureTransaction;
import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.feature.InsertBatch;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.util.JsonHelper;
import com.naver.maroon.util.SQLHelper;
import com.vividsolutions.jts.geom.Envelope;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class NFSFeatureTransaction implements FeatureTransaction
{
    private boolean fClosed;
    /**
     * Formats bbox coordinates with a dot separator regardless of the default locale, no grouping
     * and up to 16 optional fraction digits, e.g. 127.25 -> "127.25" and 37.0 -> "37".
     */
    private final DecimalFormat fDecimalFormat = new DecimalFormat("0.################", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Sent with commit, rollback, close and every insert batch flush; the read requests below do
     * not pass it.
     */
    private final int fTransactionId;
    private final NFSFeatureStore fNFSFeatureStore;
    /**
     * Assigned only in the constructor, so a transaction's writability never changes after
     * creation.
     */
    private boolean fReadOnly;

    public NFSFeatureTransaction(int transactionId,
            NFSFeatureStore nfsFeatureStore, boolean readOnly)
    {
        fTransactionId = transactionId;
        fNFSFeatureStore = nfsFeatureStore;
        fReadOnly = readOnly;
    }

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

    @Override
    public void rollback() throws Exception
    {
        // The response stream is closed without being read; only the call completing matters here.
        fNFSFeatureStore.openStream("rollbackTransaction",
                "transactionId", String.valueOf(fTransactionId)).close();
    }

    @Override
    public void commit() throws Exception
    {
        fNFSFeatureStore.openStream("commitTransaction",
                "transactionId", String.valueOf(fTransactionId)).close();
    }

    @Override
    public void close() throws Exception
    {
        // The flag is set before the request, so isClosed reports true even when the close request
        // throws.
        fClosed = true;
        fNFSFeatureStore.openStream("closeTransaction",
                "transactionId", String.valueOf(fTransactionId)).close();
    }

    @Override
    public Envelope getBoundingBox(String featureTypeName) throws Exception
    {
        // Metadata comes from the feature type the store returns, not from a query sent with this
        // transaction id.
        return fNFSFeatureStore.getFeatureType(featureTypeName)
                .getBoundingBox();
    }

    @Override
    public CoordinateReferenceSystem getCRS(String featureTypeName)
            throws Exception
    {
        return fNFSFeatureStore.getFeatureType(featureTypeName).getCRS();
    }

    @Override
    public long getNumFeatures(String featureTypeName) throws Exception
    {
        return fNFSFeatureStore.getFeatureType(featureTypeName)
                .getNumFeatures();
    }

    @Override
    public FeatureIterator getFeatures(String featureTypeName) throws Exception
    {
        // The returned iterator reads from the opened stream, so the caller must close the
        // iterator, as getFeature does.
        return new NFSFeatureIteratorNative(fNFSFeatureStore, featureTypeName,
                fNFSFeatureStore.openStream("getFeatures", "featureTypeName",
                        featureTypeName));
    }

    @Override
    public FeatureIterator getFeatures(String featureTypeName, Envelope bbox,
            Filter filter, long[] limit) throws Exception
    {
        // A null bbox, filter or limit is passed as a null parameter value. The filter is sent as
        // SQL text from SQLHelper, and limit is read as two numbers joined by a comma, e.g. {0,
        // 100} -> "0,100"; a limit array with fewer than two elements throws
        // ArrayIndexOutOfBoundsException.
        return new NFSFeatureIteratorNative(fNFSFeatureStore, featureTypeName,
                fNFSFeatureStore.openStream("getFeatures", "featureTypeName",
                        featureTypeName, "bbox", toBBoxString(bbox), "filter",
                        filter != null ? SQLHelper.toSQL(filter) : null,
                        "limit", limit != null ? limit[0] + "," + limit[1]
                                : null));
    }

    @Override
    public FeatureIterator getFeatures(String featureTypeName, long[] featureIds)
            throws Exception
    {
        // Uses the POST variant with the id list from toFeatureIds, while getFeature sends its
        // single id through the plain request.
        return new NFSFeatureIteratorNative(fNFSFeatureStore, featureTypeName,
                fNFSFeatureStore.openPostStream("getFeatures",
                        "featureTypeName", featureTypeName, "featureIds",
                        toFeatureIds(featureIds)));
    }

    @Override
    public Feature getFeature(String featureTypeName, long featureId)
            throws Exception
    {
        FeatureIterator featureIter = null;
        try
        {
            // Returns the first feature of the response or null when none matches; the finally
            // block closes the iterator even if hasNext or next throws.
            featureIter = new NFSFeatureIteratorNative(fNFSFeatureStore,
                    featureTypeName, fNFSFeatureStore.openStream("getFeatures",
                            "featureTypeName", featureTypeName, "featureIds",
                            String.valueOf(featureId)));
            return featureIter.hasNext() ? featureIter.next() : null;
        }
        finally
        {
            if (featureIter != null)
            {
                featureIter.close();
            }
        }
    }

    @Override
    public InsertBatch createInsertBatch(String featureTypeName, int bufferSize,
            boolean commitOnFlush) throws Exception
    {
        // The batch is an inner class, so it shares this transaction's store and id and commits
        // through this object.
        return new NFSInsertBatch(featureTypeName, bufferSize, commitOnFlush);
    }

    @Override
    public long insert(String featureTypeName, Feature feature)
            throws Exception
    {
        // Single-feature writes are not supported; callers must use createInsertBatch.
        throw new UnsupportedOperationException();
    }

    @Override
    public long[] insert(String featureTypeName, Feature[] features)
            throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public long[] insert(String featureTypeName, Collection<Feature> features)
            throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAll(String featureTypeName) throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(String featureTypeName, long featureId) throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(String featureTypeName, long[] featureIds)
            throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(String featureTypeName, Collection<Integer> featureIds)
            throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void update(String featureTypeName, long featureId, Feature feature) throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public FeatureType getFeatureType(String typeName) throws Exception
    {
        return fNFSFeatureStore.getFeatureType(typeName);
    }

    /**
     * Builds "minX,minY,maxX,maxY", e.g. x 126.5..127 and y 37..37.75 -> "126.5,37,127,37.75"; a
     * null envelope yields null so no bbox is sent.
     */
    private String toBBoxString(Envelope bbox)
    {
        if (bbox == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(fDecimalFormat.format(bbox.getMinX())).append(",");
        sb.append(fDecimalFormat.format(bbox.getMinY())).append(",");
        sb.append(fDecimalFormat.format(bbox.getMaxX())).append(",");
        sb.append(fDecimalFormat.format(bbox.getMaxY()));
        return sb.toString();
    }

    /**
     * Joins ids with commas, e.g. {3, 7, 12} -> "3,7,12"; an empty array gives an empty string and
     * a null array throws NullPointerException.
     */
    private static String toFeatureIds(long[] featureIds)
    {
        StringBuffer sb = new StringBuffer();
        for (long featureId : featureIds)
        {
            // Each id adds at least one character, so a non-empty buffer means an earlier id
            // exists and a separator is due.
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(featureId);
        }
        return sb.toString();
    }

    @Override
    public boolean isClosed()
    {
        return fClosed;
    }

    /**
     * Buffers features in memory and posts them as one JSON array per flush to the store's
     * insertFeatures request under the outer transaction id.
     */
    private class NFSInsertBatch implements InsertBatch
    {
        private BatchListener fBatchListener;
        private final String fFeatureTypeName;
        private int fBufferSize;
        private final List<Feature> fFeatures;
        private final boolean fCommitOnFlush;

        public NFSInsertBatch(String featureTypeName, int bufferSize,
                boolean commitOnFlush)
        {
            super();
            this.fFeatureTypeName = featureTypeName;
            this.fBufferSize = bufferSize;
            // The capacity matches the flush threshold; a negative bufferSize makes this
            // constructor throw IllegalArgumentException.
            this.fFeatures = new ArrayList<Feature>(bufferSize);
            this.fCommitOnFlush = commitOnFlush;
        }

        @Override
        public void insert(Feature feature) throws Exception
        {
            // The flush happens before adding, so the buffer holds at most bufferSize features,
            // e.g. with bufferSize 2 the third insert posts the first two and then buffers the
            // third.
            if (fFeatures.size() >= fBufferSize)
            {
                flush();
            }
            fFeatures.add(feature);
        }

        @Override
        public void flush() throws Exception
        {
            // The listener is told before the request is built, so it runs even if the post later
            // fails.
            if (fBatchListener != null)
            {
                fBatchListener.onFlush();
            }
            // A direct flush with an empty buffer still sends a request.
            HttpURLConnection http = fNFSFeatureStore.openConnection(
                    "insertFeatures", "featureTypeName", fFeatureTypeName,
                    "transactionId", String.valueOf(fTransactionId));
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setDoInput(true);
            http.setRequestProperty("Content-Type", "application/json");
            OutputStream os = http.getOutputStream();
            // The body is the JSON form of all buffered features, encoded as UTF-8.
            byte[] buffer = JsonHelper.toJson(fFeatures).getBytes("utf-8");
            os.write(buffer);
            os.flush();
            os.close();
            // Failure is signalled by a "status" response header equal to "error"; the body then
            // holds a JSON object whose "message" becomes the exception text, with "Server
            // Exception!" as the fallback. The throw leaves the buffer intact, so the same
            // features are sent again on the next flush.
            if ("error".equals(http.getHeaderField("status")))
            {
                JsonParser parser = new JsonParser();
                JsonObject jo = parser.parse(
                        new InputStreamReader(http.getInputStream(), "utf-8"))
                        .getAsJsonObject();
                throw new RuntimeException(JsonHelper.getString(jo, "message",
                        "Server Exception!"));
            }
            http.getInputStream().close();
            // Cleared only after a successful response, so no feature is dropped on error.
            fFeatures.clear();
            if (fCommitOnFlush)
            {
                // Commits the whole outer transaction, not only this batch, after every successful
                // flush.
                commit();
            }
        }

        @Override
        public void close() throws Exception
        {
            // The listener is notified even when nothing is left to send.
            if (fBatchListener != null)
            {
                fBatchListener.onClose();
            }
            // Sends any remaining features; an empty buffer makes close send no request, and the
            // transaction itself stays open.
            if (fFeatures.size() > 0)
            {
                flush();
            }
        }

        @Override
        public void setBatchListener(BatchListener batchListener)
        {
            fBatchListener = batchListener;
        }

        @Override
        public BatchListener getBatchListener()
        {
            return fBatchListener;
        }
    }
}
