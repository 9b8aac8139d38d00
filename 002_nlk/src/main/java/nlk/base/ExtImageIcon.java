package nlk.base;

import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * An ImageIcon that keeps the bytes of its image, so that it can be stored and rebuilt from
 * them.
 */
public class ExtImageIcon extends ImageIcon implements Serializable
{
	public ExtImageIcon(byte[] imageBytes)
	{
		super(imageBytes);
		_imageBytes = imageBytes.clone();
	}

	public byte[] getBytes()
	{
		return _imageBytes;
	}

	protected byte[] _imageBytes;

	private static final long serialVersionUID = 1L;
}
