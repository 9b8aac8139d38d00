package nlk.indexer;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.resio.ProjectManager;

/**
 * Links a folder to its project's ACL and to its parent folder, so that a permission check can
 * climb the folders while their ACLs inherit from the parent's. Where the folder is kept, the ACL
 * is read from its project each time, so it is current after the folder's permissions change;
 * elsewhere (an index server that got the master ACL with the index) the ACL the folder had when
 * the link was made is used.
 */
public class ProjectACLLink implements Serializable {

	public ProjectACLLink(ObjectId folderId)
	{
		_folderId = folderId;
		_parentFolderId = ProjectManager.getParentIdNoXcp(folderId);
		try {
			_projectAclInfo = ProjectManager.getProject(folderId).getProjectAclInfo();
		} catch (Exception e) {
			System.out.println("ProjectACLLink: no ACL for folder " + folderId + ": " + e);
		}
	}

	public ProjectACL getProjectACL() throws Exception
	{
		try {
			return ProjectManager.getProject(_folderId).getThisProjectACLRef();
		} catch (Exception e) {
			if (_projectAclInfo == null) throw e;
			return _projectAclInfo.toProjectACL();
		}
	}

	/** The parent folder's id; null for the root. */
	public ObjectId getParentFolderId()
	{
		return _parentFolderId;
	}

	private ObjectId _folderId;
	private ObjectId _parentFolderId;
	private ProjectAclInfo _projectAclInfo;
}
