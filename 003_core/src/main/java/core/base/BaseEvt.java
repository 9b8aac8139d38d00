package core.base;

/**
 * Root of every event the Core posts. The Core registers itself here so that events, such as a
 * ModuleEvt answering through reply(), can post on their own.
 */
public class BaseEvt implements Cloneable
{
	protected static Core _core;

	public static void setCore(Core core)
	{
		_core = core;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
