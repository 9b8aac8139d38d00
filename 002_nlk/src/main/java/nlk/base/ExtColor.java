package nlk.base;

import java.awt.Color;
import java.io.Serializable;

/**
	 * ExtColor extends java.awt.Color with the property of whether the color is transparent.
	 * Its toString() form can be passed to the String constructor to recreate the ExtColor.
	 */
public class ExtColor extends Color implements Serializable {
	// note: constructors copied from java.awt.Color
	/**
	 * Creates an sRGB color with the specified red, green and blue
	 * values in the range (0.0 - 1.0).
	 * @param r the red component
	 * @param g the green component
	 * @param b the blue component
	 * @throws IllegalArgumentException if <code>r</code>, <code>g</code>
	 * or <code>b</code> are outside of the range
	 * 0.0 to 1.0, inclusive
	 */
	public ExtColor(float r, float g, float b) {
		super(r, g, b);
	}


	/**
	 * Creates an opaque sRGB color from the combined RGB value.
	 * @param rgb the combined RGB components
	 * @see java.awt.image.ColorModel#getRGBdefault
	 */
	public ExtColor(int rgb) {
		super(rgb);
	}


	/**
	 * Creates an sRGB color with the specified red, green and blue
	 * values in the range (0 - 255).
	 * @param r the red component
	 * @param g the green component
	 * @param b the blue component
	 * @throws IllegalArgumentException if <code>r</code>, <code>g</code>
	 *         or <code>b</code> are outside of the range
	 *         0 to 255, inclusive
	 */
	public ExtColor(int r, int g, int b) {
		super(r, g, b);
	}


	/** we need to be able to construct and ExtColor from an already existing Color,
	  * much in the same way that a java.awt.Color will return a Color from its
	  * brighter() or darker() methods, but now returning an ExtColor.
	  */
	public ExtColor(Color c) {
		// Color(int) treats the value as opaque, so only the RGB of c is kept. The transparency
		// flag is carried over only from another ExtColor.
		super(c.getRGB());
		if (c instanceof ExtColor) {
			setTransparent(((ExtColor)c).isTransparent());
		}
	}


	/** This must be the form that strings are passed in to recreate an ExtColor, as produced by toString():
	  *   [transparent-flag '1' or '0'] [rgb-value-in-int-string-form]
	  */
	public ExtColor(String s) {
		// s needs the flag character followed by a decimal int. For example, opaque red has
		// getRGB() -65536, so toString gives "0-65536" and this parses "-65536". Any flag other
		// than '1' means not transparent.
		super(Integer.parseInt(s.substring(1))); // ignore 1st char (transparent flag)
		_bIsTransparent = (s.charAt(0) == '1') ? true : false;
	}


	public boolean isTransparent() {
		return _bIsTransparent;
	}


	public void setTransparent(boolean isTransparent) {
		_bIsTransparent = isTransparent;
	}


	/**
	 * This is the format read back by ExtColor(String): a flag digit followed by getRGB() in
	 * decimal.
	 */
	public String toString() {
		return new StringBuffer().
			append("").
			append((_bIsTransparent) ? "1" : "0").
			append(getRGB()).
			toString();
	}


	protected boolean _bIsTransparent = false;
	private static final long serialVersionUID = -6498242521436787188L;
}
