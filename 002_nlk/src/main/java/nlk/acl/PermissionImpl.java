package nlk.acl;

import java.io.Serializable;
import java.security.acl.Permission;

/**
 * A permission named by a string ("admin", "read", ...); permissions with the same name, ignoring
 * case, are equal. Its toString() form is its name.
 */
public class PermissionImpl
	implements Permission, Serializable
{
	private String _permission;

	public PermissionImpl(String permission)
	{
		if (permission == null)
			throw new NullPointerException("permission");
		_permission = permission;
	}

	public boolean equals(Object another)
	{
		return (another instanceof Permission)
			&& _permission.equalsIgnoreCase(another.toString());
	}

	public int hashCode()
	{
		return _permission.toLowerCase(java.util.Locale.ENGLISH).hashCode();
	}

	public String toString()
	{
		return _permission;
	}

	private static final long serialVersionUID = 1L;
}
