/*
 * Divides a domain box into square cells of one size and maps query envelopes to the column and
 * row range they cover. gridBlock clamps that range to the grid, getNumGrids counts its cells, and
 * getGrids walks them row by row, optionally reusing one caller array for every cell.
 */
package com.naver.maroon.grid;

import com.vividsolutions.jts.geom.Envelope;

import java.util.Iterator;

public class GridLevel {

	/**
	 * Positions in the array returned by gridBlock: start column, start row, end column, end row.
	 */
	public static final int SX = 0;
	public static final int SY = 1;
	public static final int EX = 2;
	public static final int EY = 3;

	private final int fLevel;
	private final Envelope fBoundingBox;
	private final double fCellSize;
	private final long fNumColumns;
	private final long fNumRows;

	public GridLevel(int level, Envelope bboxDomain, double cellSize) {
		fLevel = level;
		fBoundingBox = bboxDomain;
		fCellSize = cellSize;
		// Counts round up, so a width of 10 with cell size 3 gives 4 columns.
		fNumColumns = (long) Math.ceil(bboxDomain.getWidth() / cellSize);
		fNumRows = (long) Math.ceil(bboxDomain.getHeight() / cellSize);
	}

	public Envelope getBoundingBox() {
		return fBoundingBox;
	}

	public double getCellSize() {
		return fCellSize;
	}

	public long getNumColumns() {
		return fNumColumns;
	}

	public long getNumRows() {
		return fNumRows;
	}

	/**
	 * With domain minX 0 and cell size 10, an envelope spanning x 25 to 47 covers columns 2 to 4.
	 * Results are clamped to the grid's edges.
	 */
	public long[] gridBlock(Envelope bbox) {
		return new long[] {
				Math.max(0L,
						(long) ((bbox.getMinX() - fBoundingBox.getMinX()) / fCellSize)),
				Math.max(0L,
						(long) ((bbox.getMinY() - fBoundingBox.getMinY()) / fCellSize)),
				Math.min(
						(long) ((bbox.getMaxX() - fBoundingBox.getMinX()) / fCellSize),
						fNumColumns - 1),
				Math.min(
						(long) ((bbox.getMaxY() - fBoundingBox.getMinY()) / fCellSize),
						fNumRows - 1) };
	}

	public long getNumGrids(Envelope bbox) {
		long[] block = gridBlock(bbox);
		return (block[2] - block[0] + 1) * (block[3] - block[1] + 1);
	}

	/**
	 * When dest is non-null, every cell returned is dest itself, overwritten on each call, so
	 * callers must copy it before the next call.
	 */
	public Iterator<long[]> getGrids(Envelope bbox, final long[] dest) {
		final long[] block = gridBlock(bbox);
		return new Iterator<long[]>() {
			private long fX;
			private long fY;
			private long[] fNext;
			private final long[] fPending = new long[2];
			{
				fX = block[0];
				fY = block[1];
				// Loads fNext with the first cell. This priming call's own return value is
				// discarded.
				next();
			}

			@Override
			public boolean hasNext() {
				return fNext != null;
			}

			@Override
			public long[] next() {
				long[] result = fNext, next = null;
				if (result != null && dest != null) {
					dest[0] = result[0];
					dest[1] = result[1];
					result = dest;
				}
				long x = fX, y = fY;
				if (++fX > block[2]) {
					fX = block[0];
					++fY;
				}
				if (x <= block[2] && y <= block[3]) {
					if (dest == null) {
						next = new long[] { x, y };
					} else {
						fPending[0] = x;
						fPending[1] = y;
						next = fPending;
					}
				}
				fNext = next;
				return result;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public int getLevel() {
		return fLevel;
	}
}
