/*
 * The entry's state lives in three transient fields. updateHashtable copies them into the
 * Transformer store under the three keys, and updateTransients reads them back. Every mutator that
 * changes something calls setModified. Foreign principals and permissions are converted on the way
 * in, so the stored objects are always this package's forms.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The permissions of one principal in an access control list, granted (positive) or denied
 * (negative). The principal is kept as a PrincipalImpl, the permissions as PermissionImpls.
 */
public class AclEntryImpl
	extends Transformer
	implements AclEntry
{
	private transient PrincipalImpl _principal;
	private transient ExtVector _permissions;
	private transient boolean _negative;

	private static final String PRINCIPAL_ACL_KEY = "_principal";
	private static final String PERMISSIONS_ACL_KEY = "_permissions";
	private static final String NEGATIVE_ACL_KEY = "_negative";
	/**
	 * This count matches the three transient fields that are stored under the keys above.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 3;

	public AclEntryImpl()
	{
		super(TRANSIENT_VARIABLE_COUNT);
		_permissions = new ExtVector();
	}

	public AclEntryImpl(ObjectId id)
	{
		super(id, TRANSIENT_VARIABLE_COUNT);
		_permissions = new ExtVector();
	}

	/** a copy of another entry, in this class's form */
	public AclEntryImpl(AclEntry entry)
	{
		// The copy goes through the setters so that the conversions apply. clone gets its own
		// permission list, but it shares any permissions that are already PermissionImpls.
		this();
		setPrincipal(entry.getPrincipal());
		if (entry.isNegative())
			setNegativePermissions();
		for (Enumeration e = entry.permissions(); e.hasMoreElements(); )
			addPermission((Permission) e.nextElement());
	}

	/** false if a principal is set already */
	public boolean setPrincipal(Principal user)
	{
		// The principal can be set only once; a later call keeps the first one.
		if (_principal != null)
			return false;
		_principal = (PrincipalImpl) PrincipalImpl.transform(user);
		setModified();
		return true;
	}

	public Principal getPrincipal()
	{
		return _principal;
	}

	public void setNegativePermissions()
	{
		_negative = true;
		setModified();
	}

	public boolean isNegative()
	{
		return _negative;
	}

	/** false if the permission is held already */
	public boolean addPermission(Permission permission)
	{
		// The duplicate check compares the argument as given, before any conversion to
		// PermissionImpl.
		if (_permissions.contains(permission))
			return false;
		_permissions.addElement((permission instanceof PermissionImpl)
			? permission : new PermissionImpl(permission.toString()));
		setModified();
		return true;
	}

	/** false if the permission is not held */
	public boolean removePermission(Permission permission)
	{
		if (!_permissions.contains(permission))
			return false;
		_permissions.removeElement(permission);
		setModified();
		return true;
	}

	public boolean checkPermission(Permission permission)
	{
		return _permissions.contains(permission);
	}

	public Enumeration permissions()
	{
		return _permissions.elements();
	}

	public String toString()
	{
		// For example, a denied entry whose principal prints as p, with permissions r and w, gives
		// "-p:r,w".
		StringBuffer sb = new StringBuffer(_negative ? "-" : "+");
		sb.append(_principal).append(":");
		for (int i = 0; i < _permissions.size(); i++)
			sb.append(i == 0 ? "" : ",").append(_permissions.elementAt(i));
		return sb.toString();
	}

	public Object clone()
	{
		return new AclEntryImpl(this);
	}

	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		try
		{
			_principal = (PrincipalImpl) get(PRINCIPAL_ACL_KEY);
			_permissions = (ExtVector) get(PERMISSIONS_ACL_KEY);
			Boolean negative = (Boolean) get(NEGATIVE_ACL_KEY);
			// A stored entry without the negative key reads as positive. A missing principal stays
			// null, but missing permissions throw below.
			_negative = (negative != null) && negative.booleanValue();
		}
		catch (ClassCastException cce)
		{
			// A stored value of the wrong type is reported as an incompatible version.
			throw new IncompatibleVersionXcp();
		}
		if (_permissions == null)
			throw new EssentialFieldMissingXcp(PERMISSIONS_ACL_KEY);
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put(PRINCIPAL_ACL_KEY, _principal);
		put(PERMISSIONS_ACL_KEY, _permissions);
		// The flag is stored as a Boolean object, which updateTransients reads back.
		put(NEGATIVE_ACL_KEY, new Boolean(_negative));
	}

	private static final long serialVersionUID = 1L;
}
