package com.naver.maroon.nml.style;

/**
 * Raster data made of pixel colors.
 */
public interface RasterData {

	/**
	 * @return width of raster data.
	 */
	int getWidth();

	/**
	 * @return height of raster data.
	 */
	int getHeight();

	/**
	 * The style render method recolors the returned array in place and writes it back with
	 * setColors.
	 */
	int[] getColors(int[] input);

	int getPixel(int x, int y);

	/**
	 * Writes a block of colors.
	 *
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param colors
	 * @param offset
	 * @param scanlineStride
	 */
	void setColors(int x, int y, int width, int height, int[] colors, int offset,
		int scanlineStride);

	/**
	 * Writes the color of a single pixel.
	 *
	 * @param x
	 * @param y
	 * @param color
	 */
	void setPixel(int x, int y, int color);

	/**
	 * The size is separate from width and height.
	 */
	int getSize();

}
