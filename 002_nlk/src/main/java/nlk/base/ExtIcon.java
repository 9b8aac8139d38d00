package nlk.base;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
	 * ExtIcon is an Icon that keeps the byte array of its image, so that it can be
	 * converted to a String and back. The ImageIcon is created lazily from the bytes.
	 */
public class ExtIcon implements Icon, Serializable {

	public ExtIcon(ExtIcon copy) {
		this(copy.getBytes());
	}


	public ExtIcon(String s) {
		this(s.getBytes(StandardCharsets.ISO_8859_1));
	}


	/**
	 * img is not kept; the image is rebuilt from the bytes when first needed.
	 */
	public ExtIcon(byte[] imageBytes, Image img) {
		this(imageBytes);
	}


	public ExtIcon(byte[] imageBytes) {
		// Copies the bytes, so later changes to the caller's array leave this icon unchanged. A
		// null array throws NullPointerException.
		_imageBytes = new byte[imageBytes.length];
		for (int i=0; i < imageBytes.length; i++) {
			_imageBytes[i] = imageBytes[i];
		}
		_imageIcon = null;
	}


	public String toString() {
		// The bytes are decoded with ISO-8859-1, which maps every byte to one char, and
		// ExtIcon(String) encodes with the same charset.
		return new String(_imageBytes, StandardCharsets.ISO_8859_1);
	}


	public byte[] getBytes() {
		// Returns the held array itself, not a copy.
		return _imageBytes;
	}


	/** Overriding Icon methods **/
	/** Paint the icon at the specified location */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (null == _imageBytes) {
			return;
		}
		else if (null == _imageIcon) {
			// _imageIcon is transient, so after deserialization it is rebuilt here from the bytes
			// on first use.
			_imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(_imageBytes));
			if (null == _imageIcon) return;
		}
		_imageIcon.paintIcon(c, g, x, y);
	}


	/** Get the width of the icon */
	public int getIconWidth() {
		if (null == _imageBytes) {
			return -1;
		}
		if (null == _imageIcon) {
			_imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(_imageBytes));
			if (null == _imageIcon) return -1;
		}
		return _imageIcon.getIconWidth();
	}


	/** Get the height of the icon */
	public int getIconHeight() {
		if (null == _imageBytes) {
			return -1;
		}
		if (null == _imageIcon) {
			_imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(_imageBytes));
			if (null == _imageIcon) return -1;
		}
		return _imageIcon.getIconHeight();
	}


	public Image getImage() {
		if (null == _imageBytes) {
			return null;
		}
		if (null == _imageIcon) {
			_imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(_imageBytes));
			if (null == _imageIcon) return null;
		}
		return _imageIcon.getImage();
	}


	// fields
	protected transient ImageIcon _imageIcon = null;
	protected byte[] _imageBytes = null;

	private static final long serialVersionUID = -1255358695372674635L;
}
