package nlk.indexer;

import java.io.Serializable;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.CmapACLManager;
import nlk.acl.PermissionImpl;
import nlk.acl.PrincipalImpl;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAuthenticator;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ProjectManager;

/**
 * MasterACL's keep track of the acl rights for each project
 * known to a server so that the indexer can protect them as well
 */
public class MasterACL implements Serializable
{
	ObjectId _serverId;		//The server to which this set of acls belongs

	Hashtable _folderACLLinks;	//Links to acl for a given folder
	Hashtable _folderAuth; //Authenticators for the acls of a given folder
	Hashtable _folderName; //Names of folders
	Hashtable _folderHasEveryoneRead; // Whether folder is readable by everyone or not

	private static final long serialVersionUID = 234323314869822309L; 
	
	/**
	 * Constructor for master acl object
	 *  pass the server id that it is keeping track of
	 */
	public MasterACL(ObjectId serverId)
	{
		_serverId = serverId;

		_folderACLLinks = new Hashtable();
		_folderAuth = new Hashtable();
		_folderName = new Hashtable();
		_folderHasEveryoneRead = new Hashtable();
	}

	public boolean hasReadData(ObjectId folderId)
	{
		//True if an everyone-read flag has been cached for this folder
		if(_folderHasEveryoneRead.get(folderId) != null)
		{
			return true;
		}
		return false;
	}

	public boolean everyoneCanRead(ObjectId folderId)
	{
		//Returns true/false if an object can be read by everyone
		// in the system and thus shouldn't be removed from the index

		String everyoneRead = null;
		
		//Get cached value
		if(_folderHasEveryoneRead != null)
		{
			everyoneRead = (String)_folderHasEveryoneRead.get(folderId);
		}

		if(everyoneRead == null)
		{
			//Didn't have a cached value _folderHasEveryOne so have to compute it.
			Vector prinArray = new Vector();
			Vector sPrin = new Vector();
			sPrin.addElement("guest");
			sPrin.addElement("guest");
			
			prinArray.addElement(sPrin);

			if(checkPermission(prinArray, folderId))
			{
				//Permission check succeeded so guest can read.
				everyoneRead = "true";
			}
			else
			{
				//Permission failed so guest can't read
				everyoneRead = "false";
			}
		}

		if(everyoneRead != null && everyoneRead.equals("true"))
		{
			// Guest can read so it is everyone can read
			return true;
		}

		return false;
	}


	public void addACL(ObjectId folderId, ProjectACLLink acl, String folderName)
	{
		PrincipalImpl guest = null;
		ProjectAuthenticator auth = null;
		
		try
		{	
			auth = 	ProjectManager.getProject(folderId).getProjectAuthenticator();
		}
		catch(ResioXcp ex)
		{
			ex.printStackTrace();
		}
		
		if(acl != null && folderName != null && auth != null)
		{
			_folderACLLinks.put(folderId, acl);			
			_folderName.put(folderId, folderName);
			_folderAuth.put(folderId, auth);
			Vector sPrin = new Vector();
			sPrin.addElement("guest");
			sPrin.addElement("guest");
			
			Vector prinArray = new Vector();
			prinArray.addElement(sPrin);

			if(CmapACLManager.checkPermission(prinArray, "read", folderId) != null)
			{
				//Permission check succeeded so guest can read.
				_folderHasEveryoneRead.put(folderId, "true");
			}
			else
			{
				_folderHasEveryoneRead.put(folderId, "false");
			}
			
			System.out.println("MasterACL::Adding " + getName(folderId) + " from the ACL list");
		}
		else 
		{
			System.out.println("Couldn't add acl for " + folderId);
		}
	}

	public ProjectACLLink getACL(ObjectId folderId)
	{
		return (ProjectACLLink)_folderACLLinks.get(folderId);
	}

	public ProjectACLLink getACL(String folderId)
	{
		return getACL(new ObjectId(folderId));
	}

	public String getName(ObjectId folderId)
	{
		return (String)_folderName.get(folderId);
	}

	public String getName(String folderId)
	{
		return getName(new ObjectId(folderId));
	}

	public void remACL(ObjectId folderId)
	{
		System.out.println("MasterACL::Removing " + getName(folderId) + " from the ACL list");
		_folderACLLinks.remove(folderId);
		_folderHasEveryoneRead.remove(folderId);
	}

	/*
		*  checks whether the given principals have read permission for the given folder
		*/ 
	public boolean checkPermission(Vector prinArray, ObjectId id)
	{
		return CmapACLManager.checkPermission(prinArray, "read", id,  _folderACLLinks, _folderAuth) != null;
	}

	/*
		*  checks whether the given principals have admin or read permission,
		*  walking up the parent folders while the acls inherit.
		*/
	public boolean checkPermission(Vector prinArray, String id)
	{
		ObjectId folderId = new ObjectId(id);
		PermissionImpl adminPerm = new PermissionImpl("admin");
		PermissionImpl readPerm = new PermissionImpl("read");
		ObjectId currId = folderId;

		try
		{
			ProjectACLLink link;
			for(; currId != null; currId = link.getParentFolderId())
			{
				link = null;
				ProjectACL projectAcl = null;
				ProjectAuthenticator auth = null;

				try
				{
					link = (ProjectACLLink)_folderACLLinks.get(currId);
					auth = (ProjectAuthenticator)_folderAuth.get(currId);
					if(link == null)
					{
						return true;
					}
					projectAcl = link.getProjectACL();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}

				if(projectAcl == null || auth == null)
				{
					return true;
				}

				boolean hasPermissions = false;
				Enumeration principals = auth.getValidPrincipals(prinArray).elements();
				while(principals.hasMoreElements())
				{
					Enumeration permissions = projectAcl.getPermissions((PrincipalImpl)principals.nextElement());
					while(permissions.hasMoreElements())
					{
						hasPermissions = true;
						Permission permission = (Permission)permissions.nextElement();
						if(permission.equals(adminPerm) || permission.equals(readPerm))
						{
							return true;
						}
					}
				}

				//Explicit permissions without read deny access
				if(hasPermissions)
				{
					return false;
				}

				if(!projectAcl.getInheritFromParentACL())
				{
					return false;
				}
			}
			return false;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public void update(ObjectId folderId)
	{
		String name = (String)_folderName.get(folderId);
		this.addACL(folderId, new ProjectACLLink(folderId), name);		
	}
}
