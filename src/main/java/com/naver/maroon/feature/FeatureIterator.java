/*
 * Closable cursor over features whose next may throw. EMPTY has no elements, returns null from
 * next and does nothing on close.
 */
package com.naver.maroon.feature;

public interface FeatureIterator
{

	FeatureIterator EMPTY = new FeatureIterator()
	{

		@Override
		public boolean hasNext()
		{
			return false;
		}

		@Override
		public Feature next()
		{
			return null;
		}

		@Override
		public void close() throws Exception
		{
			// DO NOTHING.
		}

	};

	boolean hasNext();

	Feature next() throws Exception;

	void close() throws Exception;

}
