package nlk.base;

import java.awt.Insets;
import java.io.Serializable;

/**
 * Insets that can be stored: the toString() form "top,left,bottom,right" can be passed to the
 * String constructor to recreate them.
 */
public class ExtInsets extends Insets implements Serializable
{
	public ExtInsets(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
	}

	public ExtInsets(String s)
	{
		super(0, 0, 0, 0);
		String[] v = s.split(",");
		top = Integer.parseInt(v[0].trim());
		left = Integer.parseInt(v[1].trim());
		bottom = Integer.parseInt(v[2].trim());
		right = Integer.parseInt(v[3].trim());
	}

	public String toString()
	{
		return top + "," + left + "," + bottom + "," + right;
	}

	private static final long serialVersionUID = 1L;
}
