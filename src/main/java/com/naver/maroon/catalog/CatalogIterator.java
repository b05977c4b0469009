/*
 * Iterator over catalog nodes that must also be closed. EMPTY is one shared instance with no
 * elements: next returns null, remove throws UnsupportedOperationException and close does nothing.
 */
package com.naver.maroon.catalog;

import java.util.Iterator;

public interface CatalogIterator extends Iterator<CatalogNode>
{

	CatalogIterator EMPTY = new CatalogIterator()
	{

		@SuppressWarnings("unused")
		@Override
		public boolean hasNext()
		{
			return false;
		}

		@SuppressWarnings("unused")
		@Override
		public CatalogNode next()
		{
			return null;
		}

		@SuppressWarnings("unused")
		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		@SuppressWarnings("unused")
		@Override
		public void close() throws Exception
		{
			// DO NOTHING.
		}
	};

	boolean hasNext();

	CatalogNode next();

	/**
	 * Close each iterator when done; for EMPTY this is harmless.
	 */
	void close() throws Exception;

}
