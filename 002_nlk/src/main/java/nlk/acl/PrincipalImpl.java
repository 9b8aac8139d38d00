/*
 * A named principal whose name is also stored under the "_principal" key of the Transformer map it
 * extends, so it can be rebuilt from stored form. Names compare case-insensitively, and a
 * principal never equals a Group unless it is a Group itself. updateHashtable writes the field
 * into the map and updateTransients reads it back, raising version exceptions when the stored
 * value is missing or of the wrong type. The static transform picks GroupImpl or PrincipalImpl for
 * a foreign Principal and passes the conversion to Transformer.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Locale;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class PrincipalImpl
	extends Transformer
	implements Principal
{

	protected transient String _principal;
	private static final String PRINCIPAL_ACL_KEY = "_principal";
	private static final int DEFAULT_HASHTABLE_SIZE = 7;
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	static final long serialVersionUID = -630730660366852005L;
	static Class groupImplClass;
	static Class principalImplClass;

    public PrincipalImpl(Principal principal) {
	this(principal.getName(),0);
    }

    public PrincipalImpl(String principal) {
	this(principal, 0);
    }

    public PrincipalImpl(ObjectId objectId, String principal) {
	this(objectId, principal, 0);
    }

	/**
	 * Rejects a null name, and the shorter constructors all pass size 0.
	 */
	public PrincipalImpl(String principal, int size)
	{
		super(1 + size);
		if(principal == null)
			throw new NullPointerException("principal");
		_principal = principal;
	}

	public PrincipalImpl(ObjectId objectId, String principal, int size)
	{
		super(objectId, 1 + size);
		if(principal == null)
			throw new NullPointerException("principal");
		if(objectId == null)
			throw new NullPointerException("id");
		_principal = principal;
	}

	public String getName()
	{
		return _principal;
	}

	/**
	 * Example: "Bob" equals a plain principal "bob", but not a Group named "bob" unless this
	 * object is also a Group.
	 */
	public boolean equals(Object another)
	{
		if(another instanceof Principal)
		{
			if(another instanceof Group)
			{
				if(this instanceof Group)
					return getName().equalsIgnoreCase(((Group)another).getName());
				else
					return false;
			}
			if(this instanceof Group)
				return false;
			else
				return getName().equalsIgnoreCase(((Principal)another).getName());
		} else
		{
			return false;
		}
	}

	/**
	 * Lowercases with a fixed English locale so the hash does not vary with the default locale and
	 * names differing only in case, such as "Bob" and "bob", hash alike.
	 */
	public int hashCode()
	{
		return _principal.toLowerCase(Locale.ENGLISH).hashCode();
	}

	public String toString()
	{
		return _principal;
	}

	/**
	 * A null stored name is replaced by an empty one and marked modified, but VersionMismatchXcp
	 * is still thrown after that repair. A non-String value throws IncompatibleVersionXcp.
	 */
	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		boolean hasMismatch = false;
		try
		{
			_principal = (String)get("_principal");
			if(_principal == null)
			{
				_principal = new String();
				setModified();
				hasMismatch = true;
				System.out.println("In principle and prin is bad and had a problem");
			}
		}
		catch(ClassCastException e)
		{
			throw new IncompatibleVersionXcp();
		}
		if(hasMismatch)
			throw new VersionMismatchXcp();
		else
			return;
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put("_principal", _principal);
	}

	/**
	 * Group is tested first because a Group is also a Principal, and each target class is looked
	 * up once and cached in the static fields. Any other object, or a null conversion result,
	 * throws IllegalArgumentException.
	 */
	static Object transform(Object obj)
	{
		if(obj == null)
			return null;
		Object transformed = null;
		if(obj instanceof Group)
			transformed = transform(groupImplClass == null ? (groupImplClass = classForName("nlk.acl.GroupImpl")) : groupImplClass, obj);
		else
		if(obj instanceof Principal)
			transformed = transform(principalImplClass == null ? (principalImplClass = classForName("nlk.acl.PrincipalImpl")) : principalImplClass, obj);
		if(transformed == null)
			throw new IllegalArgumentException("Object is not instance of Principal");
		else
			return transformed;
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so callers need not handle a checked
	 * exception.
	 */
	static Class classForName(String cls)
	{
		try
		{
			return Class.forName(cls);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
