package nlk.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;

import nlk.base.ExtVector;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A named group of principals, the form PrincipalImpl.transform gives a Group. A principal is a
 * member if it was added, or is a member of a group that was added.
 */
public class GroupImpl
	extends PrincipalImpl
	implements Group
{
	private transient ExtVector _members = new ExtVector();
	private static final String MEMBERS_ACL_KEY = "_members";
	private static final int TRANSIENT_VARIABLE_COUNT = 1;

	public GroupImpl(String name)
	{
		super(name, TRANSIENT_VARIABLE_COUNT);
	}

	/** a copy of another group, in this class's form */
	public GroupImpl(Group group)
	{
		this(group.getName());
		for (Enumeration e = group.members(); e.hasMoreElements(); )
			addMember((Principal) e.nextElement());
	}

	/** false if the principal is a member already */
	public boolean addMember(Principal user)
	{
		if (_members.contains(user))
			return false;
		_members.addElement(transform(user));
		setModified();
		return true;
	}

	public boolean removeMember(Principal user)
	{
		if (!_members.contains(user))
			return false;
		_members.removeElement(user);
		setModified();
		return true;
	}

	public boolean isMember(Principal member)
	{
		if (_members.contains(member))
			return true;
		for (int i = 0; i < _members.size(); i++)
		{
			Object o = _members.elementAt(i);
			if ((o instanceof Group) && ((Group) o).isMember(member))
				return true;
		}
		return false;
	}

	public Enumeration members()
	{
		return _members.elements();
	}

	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		try
		{
			_members = (ExtVector) get(MEMBERS_ACL_KEY);
		}
		catch (ClassCastException cce)
		{
			throw new IncompatibleVersionXcp();
		}
		if (_members == null)
			throw new EssentialFieldMissingXcp(MEMBERS_ACL_KEY);
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put(MEMBERS_ACL_KEY, _members);
	}

	private static final long serialVersionUID = 1L;
}
