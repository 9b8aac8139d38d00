/*
 * Keeps the list of principals that own an access control list and guards changes to it. The
 * constructors seed the list with one owner, so it starts non-empty, and deleteOwner refuses to
 * remove the last one. addOwner and deleteOwner first check the caller through isOwner. Before the
 * object is written, updateHashtable copies the transient list into the stored table under
 * "_owners". After it is read, updateTransients reads the list back from that table.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Owner;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The owners of an access control list. Only an owner may add or delete owners, and the last
 * owner can not be deleted. A principal is an owner if it equals one, or is a member of an owner
 * that is a Group.
 */
public class OwnerImpl
	extends Transformer
	implements Owner
{
	/**
	 * Transient, so it is stored only through the "_owners" entry of the table; it holds at least
	 * one element from construction on.
	 */
	private transient ExtVector _owners;
	private static final String OWNERS_ACL_KEY = "_owners";
	/**
	 * Counts the one transient field of this class and is added to a subclass's own count to size
	 * the stored table; for example, an extension count of 2 gives 3.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 1;

	public OwnerImpl(PrincipalImpl owner, int extensionTransientCount)
	{
		super(extensionTransientCount + TRANSIENT_VARIABLE_COUNT);
		initOwners(owner);
	}

	public OwnerImpl(ObjectId id, PrincipalImpl owner, int extensionTransientCount)
	{
		super(id, extensionTransientCount + TRANSIENT_VARIABLE_COUNT);
		initOwners(owner);
	}

	private void initOwners(PrincipalImpl owner)
	{
		// Rejecting null here means the first element of the list is always a real principal.
		if (owner == null)
			throw new NullPointerException("owner");
		_owners = new ExtVector();
		_owners.addElement(owner);
	}

	public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException
	{
		// The caller must already be an owner, either directly or as a member of an owning Group.
		if (!isOwner(caller))
			throw new NotOwnerException();
		// If the list already holds this owner, the call returns false and leaves the modified
		// flag unset.
		if (_owners.contains(owner))
			return false;
		// The principal is stored in the form that PrincipalImpl.transform returns for it.
		_owners.addElement(PrincipalImpl.transform(owner));
		setModified();
		return true;
	}

	public boolean deleteOwner(Principal caller, Principal owner)
		throws NotOwnerException, LastOwnerException
	{
		if (!isOwner(caller))
			throw new NotOwnerException();
		if (!_owners.contains(owner))
			return false;
		// This test comes after the presence test. So removing a principal that is not in a
		// one-owner list returns false rather than throwing.
		if (_owners.size() == 1)
			throw new LastOwnerException();
		_owners.removeElement(owner);
		setModified();
		return true;
	}

	public boolean isOwner(Principal owner)
	{
		for (int i = 0; i < _owners.size(); i++)
		{
			Object o = _owners.elementAt(i);
			// A principal that is not itself in the list still counts as an owner when an owning
			// Group reports it as a member.
			if (o.equals(owner) || ((o instanceof Group) && ((Group) o).isMember(owner)))
				return true;
		}
		return false;
	}

	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		try
		{
			// A value of the wrong type means the stored form is from an incompatible version. A
			// missing value is handled below as an essential field.
			_owners = (ExtVector) get(OWNERS_ACL_KEY);
		}
		catch (ClassCastException cce)
		{
			throw new IncompatibleVersionXcp();
		}
		if (_owners == null)
			throw new EssentialFieldMissingXcp(OWNERS_ACL_KEY);
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put(OWNERS_ACL_KEY, _owners);
	}

	private static final long serialVersionUID = 1L;
}
