/*
 * Answers and edits access rights for folders held as projects, where each project carries its own
 * ProjectACL and ProjectAuthenticator. The check methods turn a Vector of accounts into principals
 * through a project's authenticator. They then look for an "admin" grant, the requested permission
 * or ownership, walking up the folder chain while ACLs inherit from their parent. The editing
 * methods share one order: load the project, resolve the admin and target principals by auth type,
 * change the ACL, then call persist. A denied or failed check returns null, while the editors
 * throw AccessControlListXcp when the ACL info cannot be loaded and return false on later errors.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectACL;
import nlk.base.ProjectAuthenticator;
import nlk.exception.AccessControlListXcp;
import nlk.indexer.ProjectACLLink;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

public class CmapACLManager
{

	/**
	 * Every editing method below calls this after changing an ACL and ignores the returned value.
	 */
	public static boolean persist(ObjectId projId, ProjectACL acl)
	{
		return true;
	}

	/**
	 * Returns the first valid principal holding "admin" or p on folderId or on a folder it
	 * inherits from, or null. The folder path comes from PrivServer; if fetching it fails, the
	 * path is empty and the result is null.
	 */
	public static Principal checkPermission(Vector accounts, String p, ObjectId folderId)
	{
		if(accounts == null)
			throw new NullPointerException("accounts");
		if(p == null)
			throw new NullPointerException("permission");
		if(folderId == null)
			throw new NullPointerException("folderId");
		PermissionImpl checkPerm = new PermissionImpl("admin");
		PermissionImpl checkPermHier = new PermissionImpl(p);
		try
		{
			Vector projIdPath;
			try
			{
				PrivServer priv = PrivServer.getPrivServer();
				projIdPath = priv.getFolderIdPathToResource(folderId, folderId);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				projIdPath = new Vector();
			}
			// Entries are tried in path order from index 0. A folder that grants nothing and does
			// not inherit ends the walk with null, so later entries are never read.
			int len = projIdPath.size();
			for(int i = 0; i < len; i++)
			{
				Project proj = null;
				ProjectACL projACL = null;
				try
				{
					proj = ProjectManager.getProject((ObjectId)projIdPath.elementAt(i));
					projACL = proj.getThisProjectACLRef();
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
				// A project whose ACL cannot be loaded ends the walk with null.
				if(projACL == null)
					return null;
				// Only the principals this project's authenticator accepts from the raw accounts
				// are looked up in the ACL.
				Vector validPrincipals = proj.getProjectAuthenticator().getValidPrincipals(accounts);
				Enumeration valPrinc = validPrincipals.elements();
				while(valPrinc.hasMoreElements())
				{
					PrincipalImpl principal = (PrincipalImpl)valPrinc.nextElement();
					Enumeration valPermEnum = projACL.getPermissions(principal);
					while(valPermEnum.hasMoreElements())
					{
						Permission perm = (Permission)valPermEnum.nextElement();
						// An "admin" grant satisfies any requested permission, so it is tested
						// alongside p.
						if(perm.equals(checkPerm) || perm.equals(checkPermHier))
							return principal;
					}
				}

				if(!projACL.getInheritFromParentACL())
					return null;
			}

			return null;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Same walk as the first overload, but driven by preloaded tables keyed by folder id, so no
	 * project is fetched. The parent id comes from each ProjectACLLink, and the loop ends when a
	 * folder does not inherit or its parent id is null.
	 */
	public static Principal checkPermission(Vector accounts, String p, ObjectId folderId, Hashtable projACLLinks, Hashtable projAuthenticators)
	{
		if(accounts == null)
			throw new NullPointerException("accounts");
		if(p == null)
			throw new NullPointerException("permission");
		if(folderId == null)
			throw new NullPointerException("folderId");
		if(projACLLinks == null)
			throw new NullPointerException("hashtable");
		PermissionImpl checkPerm = new PermissionImpl("admin");
		PermissionImpl checkPermHier = new PermissionImpl(p);
		try
		{
			// Walk up the folder chain as long as the ACLs inherit from their parent
			do
			{
				// A null parent id means the top was reached without a match, which gives null.
				if(folderId == null)
					break;
				ProjectACLLink projACLLink = null;
				ProjectACL projACL = null;
				ProjectAuthenticator projAuth = null;
				try
				{
					projACLLink = (ProjectACLLink)projACLLinks.get(folderId);
					// projAuthenticators is not null-checked above. If it is null, this get throws
					// inside the try, projACL stays null, and the method returns null.
					projAuth = (ProjectAuthenticator)projAuthenticators.get(folderId);
					// As in the first overload, a folder missing from the table or lacking an
					// authenticator denies at once.
					if(projACLLink == null)
						return null;
					projACL = projACLLink.getProjectACL();
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
				if(projACL == null || projAuth == null)
					return null;
				Vector validPrincipals = projAuth.getValidPrincipals(accounts);
				Enumeration valPrinc = validPrincipals.elements();
				while(valPrinc.hasMoreElements())
				{
					PrincipalImpl principal = (PrincipalImpl)valPrinc.nextElement();
					Enumeration valPermEnum = projACL.getPermissions(principal);
					while(valPermEnum.hasMoreElements())
					{
						Permission perm = (Permission)valPermEnum.nextElement();
						if(perm.equals(checkPerm) || perm.equals(checkPermHier))
							return principal;
					}
				}

				if(!projACL.getInheritFromParentACL())
					return null;
				// This is reached only when the folder inherits, and the next pass looks up the
				// parent in both tables.
				folderId = projACLLink.getParentFolderId();
			} while(true);
			return null;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes perm away from the target's entry under the admin's authority. Both names are resolved
	 * by auth type through the project's authenticator, and an unknown admin or target raises
	 * AccessControlListXcp before the ACL is touched.
	 */
	public static boolean removePermission(String adminAuthType, String adminPrincipal, String authType, String principal, String perm, ObjectId projId)
		throws AccessControlListXcp
	{
		ProjectACL projACL = null;
		ProjectAuthenticator projAuth = null;
		Project proj = null;
		try
		{
			proj = ProjectManager.getProject(projId);
			projACL = proj.getThisProjectACLRef();
			projAuth = proj.getProjectAuthenticator();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(projACL == null || projAuth == null)
			throw new AccessControlListXcp("Unable to obtain ACL info for the folder");
		PrincipalImpl adminPrinc = projAuth.getValidPrincipal(adminAuthType, adminPrincipal);
		PrincipalImpl princ = projAuth.getValidPrincipal(authType, principal);
		if(adminPrinc == null)
			throw new AccessControlListXcp("administrator does not exists");
		if(princ == null)
			throw new AccessControlListXcp("target does not exists");
		PermissionImpl p = new PermissionImpl(perm);
		try
		{
			// The true flag picks one of the two entries a principal can have (removePrincipal
			// clears both). The entry is changed in place, then removed and re-added under
			// adminPrinc. A null entry or any failure in these steps is caught and yields false.
			AclEntryImpl aclEntry = (AclEntryImpl)projACL.getEntry(adminPrinc, princ, true);
			aclEntry.removePermission(p);
			projACL.removeEntry(adminPrinc, aclEntry);
			projACL.addEntry(adminPrinc, aclEntry);
			persist(projId, projACL);
			return true;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			System.out.println("Problem in ACL");
		}
		return false;
	}

	/**
	 * Grants perm with the same steps as removePermission. Unlike it, a failure after the
	 * principals are resolved returns false without printing anything.
	 */
	public static boolean addPermission(String adminAuthType, String adminPrincipal, String authType, String principal, String perm, ObjectId projId)
		throws AccessControlListXcp
	{
		ProjectACL projACL = null;
		ProjectAuthenticator projAuth = null;
		Project proj = null;
		try
		{
			proj = ProjectManager.getProject(projId);
			projACL = proj.getThisProjectACLRef();
			projAuth = proj.getProjectAuthenticator();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(projACL == null || projAuth == null)
			throw new AccessControlListXcp("Unable to obtain ACL info for the folder");
		PrincipalImpl adminPrinc = projAuth.getValidPrincipal(adminAuthType, adminPrincipal);
		PrincipalImpl princ = projAuth.getValidPrincipal(authType, principal);
		if(adminPrinc == null)
			throw new AccessControlListXcp("administrator does not exists");
		if(princ == null)
			throw new AccessControlListXcp("target does not exists");
		PermissionImpl p;
		p = new PermissionImpl(perm);
		try
		{
			AclEntryImpl aclEntry = (AclEntryImpl)projACL.getEntry(adminPrinc, princ, true);
			aclEntry.addPermission(p);
			projACL.removeEntry(adminPrinc, aclEntry);
			projACL.addEntry(adminPrinc, aclEntry);
			persist(projId, projACL);
			return true;
		}
		catch(Throwable t)
		{
			return false;
		}
	}

	/**
	 * Makes the target an owner of the project's ACL, which checkAdministrator treats as
	 * administrator rights. Errors from addOwner are printed and give false.
	 */
	public static boolean addAdministrator(String adminAuthType, String adminPrincipal, String authType, String principal, ObjectId projId)
		throws AccessControlListXcp
	{
		ProjectACL projACL = null;
		ProjectAuthenticator projAuth = null;
		Project proj = null;
		try
		{
			proj = ProjectManager.getProject(projId);
			projACL = proj.getThisProjectACLRef();
			projAuth = proj.getProjectAuthenticator();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(projACL == null || projAuth == null)
			throw new AccessControlListXcp("Unable to obtain ACL info for the folder");
		PrincipalImpl adminPrinc = projAuth.getValidPrincipal(adminAuthType, adminPrincipal);
		PrincipalImpl princ = projAuth.getValidPrincipal(authType, principal);
		if(adminPrinc == null)
			throw new AccessControlListXcp("administrator does not exists");
		if(princ == null)
			throw new AccessControlListXcp("target does not exists");
		try
		{
			projACL.addOwner(adminPrinc, princ);
			persist(projId, projACL);
			return true;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return false;
	}

	/**
	 * Reverses addAdministrator through deleteOwner, with the same validation and error handling.
	 */
	public static boolean removeAdministrator(String adminAuthType, String adminPrincipal, String authType, String principal, ObjectId projId)
		throws AccessControlListXcp
	{
		ProjectACL projACL = null;
		ProjectAuthenticator projAuth = null;
		Project proj = null;
		try
		{
			proj = ProjectManager.getProject(projId);
			projACL = proj.getThisProjectACLRef();
			projAuth = proj.getProjectAuthenticator();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(projACL == null || projAuth == null)
			throw new AccessControlListXcp("Unable to obtain ACL info for the folder");
		PrincipalImpl adminPrinc = projAuth.getValidPrincipal(adminAuthType, adminPrincipal);
		PrincipalImpl princ = projAuth.getValidPrincipal(authType, principal);
		if(adminPrinc == null)
			throw new AccessControlListXcp("administrator does not exists");
		if(princ == null)
			throw new AccessControlListXcp("target does not exists");
		try
		{
			projACL.deleteOwner(adminPrinc, princ);
			persist(projId, projACL);
			return true;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return false;
	}

	/**
	 * Finds an account that administers folderId or any folder on its path. Unlike
	 * checkPermission, inheritance flags are ignored, and a project that cannot be loaded is
	 * logged and skipped, so every folder on the path is tried.
	 */
	public static Principal checkAdministrator(Vector accounts, ObjectId folderId)
	{
		if(accounts == null)
			throw new NullPointerException("accounts");
		if(folderId == null)
			throw new NullPointerException("folderId");
		try
		{
			Vector projIdPath;
			try
			{
				PrivServer priv = PrivServer.getPrivServer();
				projIdPath = priv.getFolderIdPathToResource(folderId, folderId);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				projIdPath = new Vector();
			}
			int len = projIdPath.size();
			for(int i = 0; i < len; i++)
			{
				Project proj = null;
				try
				{
					proj = ProjectManager.getProject((ObjectId)projIdPath.elementAt(i));
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
				if(proj != null)
				{
					Vector validPrincipals = proj.getProjectAuthenticator().getValidPrincipals(accounts);
					Enumeration valPrinc = validPrincipals.elements();
					do
					{
						if(!valPrinc.hasMoreElements())
							break;
						PrincipalImpl admin = (PrincipalImpl)valPrinc.nextElement();
						// Each principal is checked against the ACL that PrivServer returns for
						// this project id.
						Principal p = checkAdministrator(admin, proj.getId());
						if(p != null)
							return p;
					} while(true);
				} else
				{
					System.out.println((new StringBuffer()).append("checkAdministrator:: getProject returned null for Id ").append((ObjectId)projIdPath.elementAt(i)).toString());
				}
			}

			return null;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Ownership is tested first, and otherwise an explicit "admin" permission among the
	 * principal's entries also counts. A null ACL, including one whose load threw, gives null.
	 */
	public static Principal checkAdministrator(Principal principal, ObjectId projId)
	{
		ProjectACL projACL = null;
		PermissionImpl checkPerm = new PermissionImpl("admin");
		try
		{
			projACL = PrivServer.getPrivServer().getProjectACL(projId);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(projACL == null)
			return null;
		if(projACL.isOwner(principal))
			return principal;
		for(Enumeration valPermEnum = projACL.getPermissions(principal); valPermEnum.hasMoreElements();)
		{
			Permission perm = (Permission)valPermEnum.nextElement();
			if(perm.equals(checkPerm))
				return principal;
		}

		return null;
	}

	/**
	 * Adds an empty entry for the target, so it appears in the ACL with no permissions. The
	 * resolved principals are not null-checked here, and any exception from the lookups or the add
	 * becomes false.
	 */
	public static boolean addPrincipal(String adminAuthType, String adminPrincipal, String authType, String principal, ObjectId projId)
		throws AccessControlListXcp
	{
		ProjectACL projACL = null;
		ProjectAuthenticator projAuth = null;
		Project proj = null;
		try
		{
			proj = ProjectManager.getProject(projId);
			projACL = proj.getThisProjectACLRef();
			projAuth = proj.getProjectAuthenticator();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(projACL == null || projAuth == null)
			throw new AccessControlListXcp("Unable to obtain ACL info for the folder");
		PrincipalImpl adminPrinc = projAuth.getValidPrincipal(adminAuthType, adminPrincipal);
		PrincipalImpl princ = projAuth.getValidPrincipal(authType, principal);
		try
		{
			// An existing entry under either flag value means the principal is already present, so
			// nothing is changed and false is returned.
			if(projACL.getEntry(adminPrinc, princ, false) != null || projACL.getEntry(adminPrinc, princ, true) != null)
				return false;
			AclEntryImpl newEntry = new AclEntryImpl();
			newEntry.setPrincipal(princ);
			projACL.addEntry(adminPrinc, newEntry);
			persist(projId, projACL);
			return true;
		}
		catch(Throwable t)
		{
			return false;
		}
	}

	/**
	 * Deletes both entries for the target, whichever exist. The result is true even when neither
	 * was present and false only on an exception.
	 */
	public static boolean removePrincipal(String adminAuthType, String adminPrincipal, String authType, String principal, ObjectId projId)
		throws AccessControlListXcp
	{
		ProjectACL projACL = null;
		ProjectAuthenticator projAuth = null;
		Project proj = null;
		try
		{
			proj = ProjectManager.getProject(projId);
			projACL = proj.getThisProjectACLRef();
			projAuth = proj.getProjectAuthenticator();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(projACL == null || projAuth == null)
			throw new AccessControlListXcp("Unable to obtain ACL info for the folder");
		PrincipalImpl adminPrinc = projAuth.getValidPrincipal(adminAuthType, adminPrincipal);
		PrincipalImpl princ = projAuth.getValidPrincipal(authType, principal);
		try
		{
			AclEntry group = projACL.getEntry(adminPrinc, princ, true);
			AclEntry user = projACL.getEntry(adminPrinc, princ, false);
			if(group != null)
				projACL.removeEntry(adminPrinc, group);
			if(user != null)
				projACL.removeEntry(adminPrinc, user);
			persist(projId, projACL);
			return true;
		}
		catch(Throwable t)
		{
			return false;
		}
	}

	/**
	 * Makes no change to the ACL. After the same loading checks as the editors, the result only
	 * reports whether the admin principal is an owner.
	 */
	public static boolean removeACL(String adminAuthType, String adminPrincipal, ObjectId projId)
		throws AccessControlListXcp
	{
		ProjectACL projACL = null;
		ProjectAuthenticator projAuth = null;
		Project proj = null;
		try
		{
			proj = ProjectManager.getProject(projId);
			projACL = proj.getThisProjectACLRef();
			projAuth = proj.getProjectAuthenticator();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		if(projACL == null || projAuth == null)
			throw new AccessControlListXcp("Unable to obtain ACL info for the folder");
		PrincipalImpl adminPrinc = projAuth.getValidPrincipal(adminAuthType, adminPrincipal);
		if(projACL == null)
			return true;
		if(projACL.isOwner(adminPrinc))
		{
			return true;
		} else
		{
			return false;
		}
	}
}
