package nlk.resio;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ProjectAclInfo;

/**
 * The permissions that hold in a folder once those it inherits are added:
 * the merged entries, and for each entry the folders it comes from.
 */
public class EffectivePermissions implements Serializable {

    public EffectivePermissions(ProjectAclInfo projectAclInfo, Hashtable permissionCarrierFolders) {
        _projectAclInfo = projectAclInfo;
        _permissionCarrierFolders = permissionCarrierFolders;
    }

    public ProjectAclInfo _projectAclInfo;
    /** entry name => Vector of the ids of the folders that carry it */
    public Hashtable _permissionCarrierFolders;
}
