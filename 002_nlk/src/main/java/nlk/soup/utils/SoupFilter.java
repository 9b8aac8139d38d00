package nlk.soup.utils;

import java.io.Serializable;

/**
 * The filter a soup is set up with (Soup.changeSoupFilter): it travels with the soup's info and
 * its modification history.
 */
public class SoupFilter implements Serializable
{
	private static final long serialVersionUID = 1L;
}
