package nlk.base;

/**
 * The accounts of a project with their passwords: AccountPassword values keyed by account.
 */
public class AccountsPasswords extends ExtHashtable
{
	public AccountsPasswords()
	{
		super();
	}

	public AccountsPasswords(ObjectId id)
	{
		super(id);
	}

	/** adds the account, or replaces its password */
	public void add(String account, String password)
	{
		put(account, new AccountPassword(account, password));
	}

	/** the password of the account, or null if the account is not held */
	public String getPassword(String account)
	{
		AccountPassword ap = (AccountPassword) get(account);
		return (ap == null) ? null : ap._password;
	}

	private static final long serialVersionUID = 1L;
}
