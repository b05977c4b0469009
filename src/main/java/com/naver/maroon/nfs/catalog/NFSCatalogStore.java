/*
 * Holds a catalog location and its properties, and opens transactions against the location's
 * string form; close releases nothing.
 */
package com.naver.maroon.nfs.catalog;

import com.naver.maroon.catalog.CatalogStore;
import com.naver.maroon.catalog.CatalogTransaction;

import java.net.URI;
import java.util.Properties;

public class NFSCatalogStore implements CatalogStore {

	private final URI fURI;
	private final Properties fProperties;
	private final String fURL;

	public NFSCatalogStore(URI uri, Properties properties) {
		fURI = uri;
		fProperties = properties;
		fURL = uri.toString();
	}

	@Override
	public CatalogTransaction createTransaction(boolean readOnly)
			throws Exception {
		// Each call creates a new transaction, and the readOnly flag decides whether that
		// transaction's write methods throw.
		return new NFSCatalogTransaction(fURL, readOnly);
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public URI getURI() {
		return fURI;
	}

	@Override
	public Properties getProperties() {
		return fProperties;
	}
}
