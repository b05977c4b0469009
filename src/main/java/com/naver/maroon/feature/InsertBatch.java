/*
 * Accepts features one by one for batched insertion, with flush and close and a settable
 * BatchListener.
 */
package com.naver.maroon.feature;

public interface InsertBatch
{

	void flush() throws Exception;

	void close() throws Exception;

	void insert(Feature feature) throws Exception;

	BatchListener getBatchListener();

	void setBatchListener(BatchListener listener);

}
