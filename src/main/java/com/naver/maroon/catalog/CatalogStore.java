/*
 * Catalog data store that hands out read-only or writable transactions and defines bit flags for
 * keywords, title and description.
 */
package com.naver.maroon.catalog;

import com.naver.maroon.DataStore;

public interface CatalogStore extends DataStore
{

	int KEYWORDS = 0x1;
	int TITLE = 0x2;
	int DESCRIPTION = 0x4;
	/**
	 * 0x1 | 0x2 | 0x4 = 0x7, all three flags set.
	 */
	int ALL = KEYWORDS | TITLE | DESCRIPTION;

	CatalogTransaction createTransaction(boolean writable) throws Exception;

	void close() throws Exception;

}
