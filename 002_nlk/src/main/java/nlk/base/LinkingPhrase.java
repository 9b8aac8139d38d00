package nlk.base;

import nlk.exception.DuplicateElementXcp;

/**
 * A linking phrase of a concept map: a Node whose graphical reps are GraphicalLinkingPhrases.
 */
public class LinkingPhrase extends Node implements Cloneable
{
	public LinkingPhrase(String phrase)
	{
		super(phrase, TRANSIENT_VARIABLE_COUNT);
	}

	public LinkingPhrase(ObjectId id)
	{
		super(id, TRANSIENT_VARIABLE_COUNT);
	}

	public void addGraphicalRepRef(GraphicalContainer gc, GraphicalEntity ge)
		throws DuplicateElementXcp
	{
		// A null ge passes through; any other type must be a GraphicalLinkingPhrase.
		if ((null != ge) && !(ge instanceof GraphicalLinkingPhrase))
			throw new IllegalArgumentException("ge not a GraphicalLinkingPhrase");
		super.protectedAddGraphicalRepRef(gc, ge);
	}

	// no transients of its own
	private static final int TRANSIENT_VARIABLE_COUNT = 0;

	private static final long serialVersionUID = 1L;
}
