/*
 * Copies the features of one type from one feature store to another. The type read from the source
 * is created in the target, then a source transaction's feature iterator feeds an insert batch
 * opened on a target transaction. The batch is flushed and closed before both transactions are
 * closed.
 */
package com.naver.maroon.util;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.feature.FeatureStore;
import com.naver.maroon.feature.FeatureTransaction;
import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.feature.InsertBatch;

import java.net.URI;

public class ProcessHelper {
	
	public void testProcess() throws Exception {
		
		String typeName = "";
		
		FeatureStore source = DataHelper.getFeatureStore(FeatureStore.class, URI.create(""), null);
		FeatureStore target = DataHelper.getFeatureStore(FeatureStore.class, URI.create(""), null);
		
		FeatureType type = source.getFeatureType(typeName);
		target.createFeatureType(type);
		
		FeatureTransaction st = source.createTransaction(true);
		FeatureTransaction tt = target.createTransaction(false);
		
		InsertBatch ib = tt.createInsertBatch(typeName, 1000, true);
		
		FeatureIterator fi = st.getFeatures(typeName);
		while(fi.hasNext()) {
			Feature f = fi.next();
			ib.insert(f);			
		}
		
		ib.flush();
		ib.close();
		st.close();
		tt.close();
	}
	
}
