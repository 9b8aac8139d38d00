package nlk.soup.common;

import nlk.base.BaseStorableObject;
import nlk.base.ObjectId;

/**
 * A proposition of a cmap as a soup claims it: the id of the proposition in its cmap and its
 * text ("sun gives light"). Claims with the same canonical form (the text in lower case, blanks
 * collapsed) are one claim of the soup; propositions are equal when their ids and canonical forms
 * are.
 */
public class SoupProposition extends BaseStorableObject
{
	private String _text;

	public SoupProposition(ObjectId propositionId, String text)
	{
		super(propositionId, 0);
		if (text == null) throw new NullPointerException("text");
		_text = text;
	}

	public String toCanonicalForm()
	{
		return _text.trim().replaceAll("\\s+", " ").toLowerCase();
	}

	public boolean equals(Object o)
	{
		return (o instanceof SoupProposition)
			&& getId().equals(((SoupProposition) o).getId())
			&& toCanonicalForm().equals(((SoupProposition) o).toCanonicalForm());
	}

	public int hashCode()
	{
		return toCanonicalForm().hashCode();
	}

	public String toString()
	{
		return _text;
	}

	private static final long serialVersionUID = 1L;
}
