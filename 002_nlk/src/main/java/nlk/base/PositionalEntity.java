package nlk.base;

/**
 * A graphical entity that stands at a position of the map, so that it can be aligned and moved
 * with others.
 */
public interface PositionalEntity
{
	public int getX();

	public int getY();
}
