package nlk.soup.common;

import java.io.Serializable;

/**
 * The discussion thread held with a published claim of a soup.
 */
public class SoupDTInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
}
