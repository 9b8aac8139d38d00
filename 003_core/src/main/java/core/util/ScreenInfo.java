package core.util;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * One display, as SysUtils measures it: its bounds, the part of them not taken by system bars,
 * its size and its type (SysUtils.ST_SMALL, ST_LARGE or ST_UNDETERMINED until measured).
 */
public class ScreenInfo
{
	public int iDSType = SysUtils.ST_UNDETERMINED;

	public Rectangle rBnds = new Rectangle();

	public Rectangle rUsableBnds = new Rectangle();

	public Dimension dSize = new Dimension();
}
