package core.util;

/**
 * Orders two objects for a sort: negative, zero or positive as a comes before, with or after b.
 */
public interface Comparer
{
	public int doCompare(Object a, Object b);
}
