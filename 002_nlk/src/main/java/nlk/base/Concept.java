package nlk.base;

import nlk.exception.DuplicateElementXcp;

/**
 * A concept of a concept map: a Node whose graphical reps are GraphicalConcepts.
 */
public class Concept extends Node implements Cloneable
{
	public Concept(String phrase)
	{
		super(phrase, TRANSIENT_VARIABLE_COUNT);
	}

	public Concept(ObjectId id)
	{
		super(id, TRANSIENT_VARIABLE_COUNT);
	}

	public void addGraphicalRepRef(GraphicalContainer gc, GraphicalEntity ge)
		throws DuplicateElementXcp
	{
		// A null ge passes through; any other type must be a GraphicalConcept.
		if ((null != ge) && !(ge instanceof GraphicalConcept))
			throw new IllegalArgumentException("ge not a GraphicalConcept");
		super.protectedAddGraphicalRepRef(gc, ge);
	}

	/** "Concept:<id>:<label>:" and a newline, like the prettyPrint of Connection and Proposition */
	public String prettyPrint()
	{
		return "Concept:" + getId().toString() + ":" + getLabel() + ":\n";
	}

	// no transients of its own
	private static final int TRANSIENT_VARIABLE_COUNT = 0;

	private static final long serialVersionUID = 1L;
}
