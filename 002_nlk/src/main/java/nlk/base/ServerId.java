package nlk.base;

/**
 * The id of a server. A new one may start with a letter that tells the kind of server ('S').
 */
public class ServerId extends ObjectId
{
	public ServerId()
	{
		super();
	}

	public ServerId(String id)
	{
		super(id);
	}

	/** a new id whose string form starts with kind */
	public ServerId(char kind)
	{
		super(kind + new ObjectId().toString());
	}

	private static final long serialVersionUID = 1L;
}
