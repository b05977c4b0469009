/*
 * Wraps another InputStream and counts the single-byte reads that pass through it. It also carries
 * a length hint given by the caller. Closing it closes the wrapped stream.
 */
package com.naver.map.util;

import java.io.IOException;
import java.io.InputStream;

public class ChunkInputStream extends InputStream
{

	public ChunkInputStream(InputStream is, int lengthHint)
	{
		fLengthHint = lengthHint;
		fInputStream = is;
	}

	public int getLengthHint()
	{
		return fLengthHint;
	}

	public InputStream getInputStream()
	{
		return fInputStream;
	}

	public int getReadSize()
	{
		return fReadSize;
	}

	@Override
	public int read() throws IOException
	{
		// The count goes up before the delegate reads, so a read that returns -1 at end of stream,
		// or that throws, is still counted.
		fReadSize++;
		return fInputStream.read();
	}

	@Override
	public void close() throws IOException
	{
		fInputStream.close();
	}

	private final InputStream fInputStream;
	private final int fLengthHint;
	private int fReadSize;

}
