package nlk.indexer;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.resio.ProjectManager;

/**
 * Links a folder to its project's ACL and to its parent folder, so that a permission check can
 * climb the folders while their ACLs inherit from the parent's. The ACL is read from the project
 * each time, so it is current after the folder's permissions change.
 */
public class ProjectACLLink implements Serializable {

	public ProjectACLLink(ObjectId folderId)
	{
		_folderId = folderId;
		_parentFolderId = ProjectManager.getParentIdNoXcp(folderId);
	}

	public ProjectACL getProjectACL() throws Exception
	{
		return ProjectManager.getProject(_folderId).getThisProjectACLRef();
	}

	/** The parent folder's id; null for the root. */
	public ObjectId getParentFolderId()
	{
		return _parentFolderId;
	}

	private ObjectId _folderId;
	private ObjectId _parentFolderId;
}
