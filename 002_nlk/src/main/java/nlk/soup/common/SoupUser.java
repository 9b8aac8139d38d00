package nlk.soup.common;

import java.io.Serializable;

/**
 * A user of a soup: the public info and the password (secret id) that proves the user is the one
 * registered. Users are equal when their userids (ignoring case) and passwords are.
 */
public class SoupUser implements Serializable
{
	private SoupUserPublicInfo _publicInfo;
	private String _password;

	public SoupUser(SoupUserPublicInfo publicInfo, String password)
	{
		if (publicInfo == null) throw new NullPointerException("publicInfo");
		if (password == null) throw new NullPointerException("password");
		_publicInfo = publicInfo;
		_password = password;
	}

	public SoupUserPublicInfo getPublicInfo() { return _publicInfo; }

	public String getPassword() { return _password; }

	public boolean equals(Object o)
	{
		return (o instanceof SoupUser)
			&& _publicInfo.getUserid().equalsIgnoreCase(((SoupUser) o)._publicInfo.getUserid())
			&& _password.equals(((SoupUser) o)._password);
	}

	public int hashCode()
	{
		return _publicInfo.getUserid().toLowerCase().hashCode();
	}

	/** the userid */
	public String toString()
	{
		return _publicInfo.getUserid();
	}

	private static final long serialVersionUID = 1L;
}
