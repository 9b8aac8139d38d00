/*
 * Holds a user's name, organization, email, account and password as serializable strings, each
 * starting empty, with plain getters and setters.
 */
package nlk.util;

import java.io.Serializable;

/** The user's identity, kept in the settings under "userInfo". */
public class UserInfo implements Serializable {

	protected String _name = "";
	protected String _organization = "";
	protected String _email = "";
	protected String _account = "";
	protected String _password = "";

	public UserInfo() {
	}

	/**
	 * Account and password stay empty with this constructor.
	 */
	public UserInfo(String name, String organization, String email) {
		setName(name);
		setOrganization(organization);
		setEmail(email);
	}

	public UserInfo(String name, String organization, String email, String account, String password) {
		this(name, organization, email);
		setAccount(account);
		setPassword(password);
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		// Each setter stores null as an empty string, so after a null is set the getter gives
		// empty text rather than null.
		_name = (name == null) ? "" : name;
	}

	public String getOrganization() {
		return _organization;
	}

	public void setOrganization(String organization) {
		_organization = (organization == null) ? "" : organization;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = (email == null) ? "" : email;
	}

	public String getAccount() {
		return _account;
	}

	public void setAccount(String account) {
		_account = (account == null) ? "" : account;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = (password == null) ? "" : password;
	}

	/**
	 * Serialization checks this number when reading a saved object; changing it makes earlier
	 * saved objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
