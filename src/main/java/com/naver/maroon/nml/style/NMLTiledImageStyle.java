package com.naver.maroon.nml.style;

import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.nml.util.NMLVisitor;

/**
 * Raster image RGB styling. <br>
 * By default values are rendered on a color ramp from black to white.<br>
 * - min and max arrays give the input data range per component<br>
 * - rgbIndex maps the red, green and blue channels to input component indices<br>
 * - start and end determine the color ramp<br>
 */
public class NMLTiledImageStyle extends NMLObject {

	private static final long serialVersionUID = 2488365621741331036L;

	/**
	 * The default arrays are shared by every instance built with the no-argument constructor.
	 * Arrays returned by the getters must therefore not be changed in place.
	 */
	private static final int[] DEFAULT_RGB_INDEX = { 0, 1, 2 };

	private static final double[] DEFAULT_MIN_VALUES = { 0.0, 0.0, 0.0 };

	private static final double[] DEFAULT_MAX_VALUES = { 2.0, 2.0, 2.0 };

	/**
	 * All three channels read component 0, so a single-component style needs min and max arrays of
	 * length one only.
	 */
	private static final int[] DEFAULT_SINGLE_COMPONENT_INDEX =
		{ 0, 0, 0 };

	/**
	 * number of components
	 */
	private int fNumComponents;

	/**
	 * input component index for red, green and blue
	 */
	private int[] fRGBIndices;

	/**
	 * minimum input value per component
	 */
	private double[] fMin;

	/**
	 * maximum input value per component
	 */
	private double[] fMax;

	/**
	 * start color of the color ramp
	 */
	private String fStart;

	/**
	 * end color of the color ramp
	 */
	private String fEnd;

	/**
	 * Cached start and end colors are transient, so after deserialization they are parsed again on
	 * the first toRGB call.
	 */
	private transient boolean fInitialized;

	private transient float[] fStartFloats;

	private transient float[] fEndFloats;

	/**
	 * @return the rgbIndex
	 */
	public int[] getRGBIndices() {
		return fRGBIndices;
	}

	/**
	 * @param rgbIndex
	 *            the rgbIndex to set
	 */
	public void setRGBIndices(int[] rgbIndex) {
		// Stored by reference and without firing a change or resetting the cached colors.
		fRGBIndices = rgbIndex;
	}

	/**
	 * @return the min
	 */
	public double[] getMin() {
		return fMin;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(double[] min) {
		fMin = min;
	}

	/**
	 * @return the max
	 */
	public double[] getMax() {
		return fMax;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(double[] max) {
		fMax = max;
	}

	/**
	 * @return the start
	 */
	public String getStart() {
		return fStart;
	}

	/**
	 * @param start
	 *            the start to set
	 */
	public void setStart(String start) {
		fStart = start;
		// Forces the start and end colors to be parsed again on the next toRGB call.
		fInitialized = false;
	}

	/**
	 * @return the end
	 */
	public String getEnd() {
		return fEnd;
	}

	/**
	 * @param end
	 *            the end to set
	 */
	public void setEnd(String end) {
		fEnd = end;
		fInitialized = false;
	}

	/**
	 * @param numComponents
	 *            the numComponents to set
	 */
	public void setNumComponents(int numComponents) {
		fNumComponents = numComponents;

	}

	/**
	 * Maps input component values onto the color ramp.
	 * 
	 * @param values input component values
	 * @return opaque ARGB color
	 */
	public int toRGB(float[] values) {
		// Parses the ramp colors once, and again after setStart, setEnd or clear.
		initailize();

		int r = fRGBIndices[0];
		int g = fRGBIndices[1];
		int b = fRGBIndices[2];

		// Indices come from fRGBIndices, so values, fMin and fMax must each be longer than the
		// largest index used.
		double rLen = fMax[r] - fMin[r];
		double gLen = fMax[g] - fMin[g];
		double bLen = fMax[b] - fMin[b];

		double rv = values[r] - fMin[r];
		double gv = values[g] - fMin[g];
		double bv = values[b] - fMin[b];

		// normalize red, green, and blue values into [0,1.0]
		if ((!Double.isNaN(rv)) && (!Double.isNaN(rLen)))
			rv = Math.max(0.0, Math.min(1.0, rv / rLen));
		if ((!Double.isNaN(gv)) && (!Double.isNaN(gLen)))
			gv = Math.max(0.0, Math.min(1.0, gv / gLen));
		if ((!Double.isNaN(bv)) && (!Double.isNaN(bLen)))
			bv = Math.max(0.0, Math.min(1.0, bv / bLen));

		// Each channel is interpolated with its own normalized value. With a 0 to 2 range, a value of 1 gives 0.5,
		// so a black-to-white ramp gives 0.5 per channel.
		float[] color = new float[] {
			(float) Math.min(1.0, fStartFloats[0] + (fEndFloats[0] - fStartFloats[0]) * rv),
			(float) Math.min(1.0, fStartFloats[1] + (fEndFloats[1] - fStartFloats[1]) * gv),
			(float) Math.min(1.0, fStartFloats[2] + (fEndFloats[2] - fStartFloats[2]) * bv)
		};

		int alpha = 0xFF & 0xFF;
		// Rounds to the nearest byte: 0.5 * 255 + 0.5 = 128, giving 0xFF808080 for the example
		// above.
		r = (int) (color[0] * 255f + 0.5);
		g = (int) (color[1] * 255f + 0.5);
		b = (int) (color[2] * 255f + 0.5);

		int rgb = ((alpha & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8)
				| ((b & 0xff) << 0);
		return rgb;
	}

	/**
	 * Builds a one-component style whose single value drives all three channels through the ramp.
	 */
	public static NMLTiledImageStyle createSingleComponent(double min, double max,
		String start, String end) {
		return new NMLTiledImageStyle(1, DEFAULT_SINGLE_COMPONENT_INDEX, new double[]
			{ min }, new double[]
			{ max }, start, end);
	}

	public NMLTiledImageStyle(int numcomponents, int[] rgbIndex, double[] min, double[] max,
		String start, String end) {
		super();
		fNumComponents = numcomponents;
		fRGBIndices = rgbIndex;
		fMin = min;
		fMax = max;
		fStart = start;
		fEnd = end;
	}

	private void initailize() {
		if (!fInitialized) {
			fInitialized = true;
			fStartFloats = ColorHelper.toFloatRGBA(fStart);
			fEndFloats = ColorHelper.toFloatRGBA(fEnd);
		}
	}

	public NMLTiledImageStyle() {
		this(3, DEFAULT_RGB_INDEX, DEFAULT_MIN_VALUES, DEFAULT_MAX_VALUES, "FF000000", "FFFFFFFF");
	}

	/**
	 * @return the numComponents
	 */
	public int getNumComponents() {
		return fNumComponents;
	}

	/**
	 * Each stored color integer is used as the input value. The recolored array is written back as
	 * one block from 0,0, with stride equal to the width.
	 */
	public void render(RasterData rd, RasterData out) {
		float[] f = new float[1];
		int[] colors = rd.getColors(null);
		for (int i = 0; i < colors.length; i++) {
			f[0] = colors[i];
			colors[i] = toRGB(f);
		}
		out.setColors(0, 0, rd.getWidth(), rd.getHeight(), colors, 0, rd.getWidth());
	}

	public void render(short[] values, boolean signed, RasterData out) {
		float[] f = new float[1];
		int w = out.getWidth();
		for (int i = 0; i < values.length; i++) {
			// Unsigned input is masked to 0 to 65535, so the short -1 becomes 65535.
			f[0] = signed ? values[i] : (0xFFFF & values[i]);
			// Values are row-major. With width 256, index 300 goes to pixel (44, 1).
			out.setPixel(i % w, i / w, toRGB(f));
		}
	}

	public void render(float[] values, RasterData out) {
		float[] f = new float[1];
		int w = out.getWidth();
		for (int i = 0; i < values.length; i++) {
			f[0] = values[i];
			out.setPixel(i % w, i / w, toRGB(f));
		}
	}

	@Override
	public void accept(NMLVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	protected void clear() {
		// Drops the parsed ramp colors so the next toRGB call parses them again.
		fInitialized = false;
		fStartFloats = null;
		fEndFloats = null;
	}
}
