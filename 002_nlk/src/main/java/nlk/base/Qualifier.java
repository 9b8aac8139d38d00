package nlk.base;

/**
 * A qualifier that a Connection may carry (see Connection.setQualifierRef).
 */
public class Qualifier extends Entity
{
	public Qualifier(ObjectId id)
	{
		super(id, 0);
	}

	private static final long serialVersionUID = 1L;
}
