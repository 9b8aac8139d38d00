package nlk.base;

import java.io.Serializable;

/**
 * An account and its password; _isPersisted tells whether the user asked to keep it in the
 * profile. Its toString() form is the password.
 */
public class AccountPassword implements Serializable
{
	public String _account;
	public String _password;
	public boolean _isPersisted;

	public AccountPassword(String account, String password)
	{
		this(account, password, false);
	}

	public AccountPassword(String account, String password, boolean isPersisted)
	{
		if (account == null) throw new NullPointerException("account");
		if (password == null) throw new NullPointerException("password");
		_account = account;
		_password = password;
		_isPersisted = isPersisted;
	}

	public boolean equals(Object o)
	{
		return (o instanceof AccountPassword)
			&& _account.equals(((AccountPassword) o)._account)
			&& _password.equals(((AccountPassword) o)._password);
	}

	public int hashCode()
	{
		return _account.hashCode();
	}

	public String toString()
	{
		return _password;
	}

	private static final long serialVersionUID = 1L;
}
