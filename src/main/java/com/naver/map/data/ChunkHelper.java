/*
 * Unpacks a chunk into a directory while reporting progress and checking that the chunk arrived
 * whole. extract stacks a ZipInputStream on a TailInputStream, so every byte the unzipper pulls
 * passes through the filter. The filter keeps the last 22 bytes seen and hands the growth of the
 * chunk stream's read count to the monitor. After the entries are written, the rest of the stream
 * is drained through the same filter, so its final bytes can be checked against the end record.
 */
package com.naver.map.data;

import com.naver.map.util.ChunkInputStream;
import com.naver.map.util.ProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A chunk is a ZIP archive, without an archive comment, of the directory tree it unpacks to.
 */
public final class ChunkHelper
{

	/** The signature that starts the 22-byte end record, the last bytes of a whole archive. */
	private static final byte[] END_RECORD = { 'P', 'K', 5, 6 };

	private ChunkHelper()
	{
	}

	/**
	 * Unpacks the chunk into targetDir, which is created, and closes the stream. The monitor, if
	 * any, is given the raw bytes read as they are read. A truncated or corrupt chunk, or an entry
	 * that would leave targetDir, throws an IOException; an InterruptedIOException of the stream
	 * passes through.
	 */
	public static void extract(ChunkInputStream in, File targetDir, ProgressMonitor monitor) throws IOException
	{
		TailInputStream tail = new TailInputStream(in, monitor);
		ZipInputStream zis = new ZipInputStream(tail);
		try
		{
			if (!targetDir.mkdirs() && !targetDir.isDirectory())
			{
				throw new IOException("cannot create " + targetDir);
			}
			// The trailing separator makes the prefix test exact: without it, a sibling such as
			// /data/chunk2 would pass as inside /data/chunk.
			String root = targetDir.getCanonicalPath() + File.separator;
			byte[] buffer = new byte[8192];
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
			{
				File file = new File(targetDir, entry.getName());
				// Canonical paths resolve .. and links, so an entry named ../x falls outside root
				// and is refused before anything is written.
				if (!file.getCanonicalPath().startsWith(root))
				{
					throw new IOException("entry outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory())
				{
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				try
				{
					for (int n = zis.read(buffer); n >= 0; n = zis.read(buffer))
					{
						os.write(buffer, 0, n);
					}
				}
				finally
				{
					os.close();
				}
			}
			// The entries are followed by the central directory; reading on to the end must find
			// the end record there, else the chunk was cut short.
			while (tail.read(buffer) >= 0)
			{
			}
			// With no archive comment, the end record is exactly the last 22 bytes, so its
			// signature must open fTail. A stream that ends early leaves other bytes there, or
			// leading zeros if fewer than 22 bytes were ever read.
			if (!Arrays.equals(Arrays.copyOf(tail.fTail, END_RECORD.length), END_RECORD))
			{
				throw new IOException("truncated chunk");
			}
		}
		finally
		{
			// Closing the ZipInputStream also closes the filter and the chunk stream under it, on
			// success and on error alike.
			zis.close();
		}
	}

	/**
	 * Keeps the last 22 bytes read and reports each read's growth of the chunk's read size.
	 */
	private static final class TailInputStream extends FilterInputStream
	{

		TailInputStream(ChunkInputStream in, ProgressMonitor monitor)
		{
			super(in);
			fMonitor = monitor;
		}

		@Override
		public int read() throws IOException
		{
			byte[] b = new byte[1];
			// Single-byte reads go through the array read so that they are also kept in the tail
			// and counted.
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			int n = super.read(b, off, len);
			if (n > 0)
			{
				// Shifts the kept bytes left and appends the newest ones. A 5-byte read moves
				// bytes 5..21 to 0..16 and copies its last 5 bytes into 17..21; a read of 22 bytes
				// or more replaces the whole array with its last 22.
				int keep = Math.min(n, fTail.length);
				System.arraycopy(fTail, keep, fTail, 0, fTail.length - keep);
				System.arraycopy(b, off + n - keep, fTail, fTail.length - keep, keep);
			}
			// Progress follows the chunk stream's getReadSize rather than n, and only an increase
			// reaches the monitor. For example, a count going from 4096 to 6144 reports 2048; the
			// baseline is updated either way.
			int size = ((ChunkInputStream) in).getReadSize();
			if (fMonitor != null && size > fReported)
			{
				fMonitor.work(size - fReported);
			}
			fReported = size;
			return n;
		}

		final byte[] fTail = new byte[22];
		private final ProgressMonitor fMonitor;
		private int fReported;

	}

}
