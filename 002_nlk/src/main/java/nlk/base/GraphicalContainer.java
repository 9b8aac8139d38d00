package nlk.base;

/**
 * A GraphicalEntity that holds other graphical entities; each graphical rep of an Entity is kept
 * per container (see Entity).
 */
public abstract class GraphicalContainer extends GraphicalEntity
{
	protected GraphicalContainer(int nNumFields)
	{
		super(nNumFields);
	}

	protected GraphicalContainer(ObjectId id, int nNumFields)
	{
		super(id, nNumFields);
	}

	private static final long serialVersionUID = 1L;
}
