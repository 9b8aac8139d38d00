package nlk.soup.common;

import java.io.Serializable;

/**
 * What a client of a soup is given when it joins: the soup's info, and the size of the soup's
 * modification history at that moment, from which the client asks for later changes.
 */
public class SoupClientInfo implements Serializable
{
	private SoupInfo _soupInfo;
	private int _instructionIndex;

	public SoupClientInfo(SoupInfo soupInfo, int instructionIndex)
	{
		_soupInfo = soupInfo;
		_instructionIndex = instructionIndex;
	}

	private static final long serialVersionUID = 1L;
}
