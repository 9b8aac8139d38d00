/*
 * Extends AclImpl with one stored flag, whether the parent folder's permissions apply. The flag
 * lives in a transient field and is copied into the stored table under INHERIT_KEY by
 * updateHashtable, and read back from it by updateTransients.
 */
package nlk.base;

import nlk.acl.AclImpl;
import nlk.acl.PrincipalImpl;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The access control list of a project (folder). Whether the permissions of the parent folder
 * apply when this list grants none is told by getInheritFromParentACL.
 */
public class ProjectACL extends AclImpl
{
	public ProjectACL(PrincipalImpl owner)
	{
		super(owner, TRANSIENT_VARIABLE_COUNT);
	}

	public ProjectACL(ObjectId id, PrincipalImpl owner)
	{
		super(id, owner, TRANSIENT_VARIABLE_COUNT);
	}

	public boolean getInheritFromParentACL()
	{
		return _inheritFromParentACL;
	}

	public void setInheritFromParentACL(boolean inherit)
	{
		_inheritFromParentACL = inherit;
		// Marks the object changed; the table keeps the old value until updateHashtable copies the
		// flag in.
		setModified();
	}

	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		try
		{
			Boolean inherit = (Boolean) get(INHERIT_KEY);
			// A missing entry reads as true, the same as the field's default, so only a stored
			// Boolean false turns inheritance off.
			_inheritFromParentACL = (inherit == null) || inherit.booleanValue();
		}
		catch (ClassCastException cce)
		{
			// Any value under the key that is not a Boolean is reported as an incompatible
			// version.
			throw new IncompatibleVersionXcp();
		}
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put(INHERIT_KEY, new Boolean(_inheritFromParentACL));
	}

	private transient boolean _inheritFromParentACL = true;

	private static final String INHERIT_KEY = "_inheritFromParentACL";
	/**
	 * One transient of its own, passed up to the superclass constructors.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	private static final long serialVersionUID = 1L;
}
