package core.base;

/**
 * Switch for the Core's debug printing.
 */
public class Db
{
	public Db(boolean on)
	{
		_on = on;
	}

	public boolean on()
	{
		return _on;
	}

	private boolean _on;
}
