/*
 * Holds a project ACL, its owner, entry and password vectors and an inherit flag in public fields,
 * set together by the full constructor or one by one after the empty one.
 */
package nlk.util.resourceChoosers;

import java.security.Principal;
import java.util.Vector;

import nlk.base.ProjectACL;

/**
 * Contains the different properties a projects ACL and its entries can have
 *
 */
public class AclProperties
{
	public AclProperties()
	{
	}

	public AclProperties(ProjectACL acl, Principal owner,
						 Vector aclEntries, Vector accountPasswords, boolean inherit)
	{
		_projectAcl = acl;
		_owner = owner;
		_aclEntries = aclEntries;
		_accountPasswords = accountPasswords;
		_inherit = inherit;
	}

	public ProjectACL _projectAcl = null;
	public Principal _owner = null;
	public Vector _aclEntries = null;
	public Vector _accountPasswords = null;
	/**
	 * Stays true unless the full constructor passes false.
	 */
	public boolean _inherit = true;
}
