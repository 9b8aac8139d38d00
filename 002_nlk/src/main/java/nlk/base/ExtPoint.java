package nlk.base;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A Point that can be stored: its toString() form "x,y" can be passed to the String
 * constructor to recreate it.
 */
public class ExtPoint extends Point implements Serializable
{
	public ExtPoint() {}

	public ExtPoint(int x, int y)
	{
		super(x, y);
	}

	/** the point nearest to p */
	public ExtPoint(Point2D p)
	{
		setLocation(p.getX(), p.getY());
	}

	public ExtPoint(String s)
	{
		int comma = s.indexOf(',');
		x = Integer.parseInt(s.substring(0, comma).trim());
		y = Integer.parseInt(s.substring(comma + 1).trim());
	}

	public String toString()
	{
		return x + "," + y;
	}

	private static final long serialVersionUID = 1L;
}
