package nlk.resio;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Tracks open write sessions by token. Callers use begin, then writePart, then doneWriting or
 * doneReplacing with the same token.
 */
public class WriteManager {

    public static WriteToken beginWritingResource (ObjectId folderId,
                                                   ResourceInfo resourceInfo )
                                throws ResioXcp {

        System.out.println ("WM::beginWritingResource 1: folderId " + folderId);
        System.out.println ("WM::beginWritingResource 1: resourceInfo._resourceId " + resourceInfo.getResourceId());
        /* new resources are registered via createResource() first;
           existing ones just get a new modification time
     */
        ObjectId resourceId = resourceInfo.getResourceId();
        // An unknown resource is first registered under folderId, so a folder is required for it;
        // otherwise ResioXcp 39 is thrown. A known resource keeps its place and only gets a new
        // modification time.
        if (ProjectManager.getParentIdNoXcp (resourceInfo.getResourceId()) == null) {
                if (folderId == null)
                        throw new ResioXcp (39, resourceId.toString());
                createResource (folderId, resourceInfo);
        }
        else {
                resourceInfo.setTimeResourceModifiedRef (new ExtDate());
        }
        /* by the time we get here, the ProjectManager has added
           the ResourceEntry for this new resource
     */
        return
                beginWritingResource (resourceInfo);
    }


    public static WriteToken beginWritingResource (ResourceInfo resourceInfo )
                                throws ResioXcp {

        /* There's no need for the project dirname - it's already
           recorded in ProjectManager for this resource.
        */
        System.out.println ("WM::beginWritingResource 2: resourceInfo._resourceId " + resourceInfo.getResourceId());


        // WriteInfo resolves the resource's parent directory in its constructor, so the resource
        // must already be registered here.
        WriteInfo wi = new WriteInfo (resourceInfo);
        wi.beginWritingResource ();
        // The token is stored only after begin succeeded, so a failed begin leaves nothing in the
        // table.
        WriteToken wt = new WriteToken();
        _writeInfos.put (wt, wi);
        return wt;
    }


    /* param: newResourceId; id of the resource being replaced,
       its folder is looked up from it */
    public static WriteToken beginReplacingResource (ResourceInfo newResourceInfo,
                                                     ObjectId newResourceId)
                                throws ResioXcp {

        System.out.println ("WM::beginReplacingResource: ");
        // The folder is read while the old resource is still registered. It is then passed on so
        // the replacement goes into the same folder.
        ObjectId folderId = ProjectManager.getParentId (newResourceId);
        newResourceInfo.setNewResourceId (newResourceId);
        /* now we have to delete the resource */
        PrivServer.getPrivServer().deleteResourceFromFolder (newResourceId);
        return
            beginWritingResource (folderId, newResourceInfo);
    }


    public static void writePart (WriteToken wt,
                                  String partName,
                                  String contentType,
                                  Object writeObject_)
                                throws ResioXcp {
        System.out.println ("WM::writePart " +
                            "(writeToken " + wt + ", " +
                            "partName " + partName + ", " +
                            "data " + writeObject_ + ", " +
                            "contentType " + contentType + ")");


        // writeObject_ must be a byte[]; anything else fails with ClassCastException.
        byte bytes[] = (byte[])writeObject_;
        // wt must come from a begin call and not yet be finished; after finishing it maps to
        // nothing.
        WriteInfo wi = (WriteInfo)_writeInfos.get (wt);
        wi.writePart (partName,
                                    contentType,
                                    bytes);
        return;
    }


        /* key point that you check whether the new resource file will be
           set to be single-part or multi-part based on whether the existing
           file was and whether the call to beginReplacing set it to. */

    public static ResourceInfo doneWritingResource (WriteToken wt, Hashtable hash)
                            throws ResioXcp {
        System.out.println ("WM::doneWritingResource " +
                            "(writeToken " + wt + ")");
        WriteInfo wi = (WriteInfo)_writeInfos.get (wt);
        // hash names existing parts to drop from a multipart resource, keyed by part name.
        ResourceInfo resourceInfo = wi.doneWritingResource (hash);
        ObjectId resourceId = resourceInfo.getResourceId();
        ObjectId folderId = ProjectManager.getParentId (resourceId);
        PrivServer.getPrivServer().notifyResourceAdded (folderId, resourceId);
        // The token is removed only when finishing succeeded; after an exception the session stays
        // in the table.
        _writeInfos.remove (wt);
        return resourceInfo;
    }


        /* key point that you check whether the new resource file will be
           set to be single-part or multi-part based on whether the existing
           file was and whether the call to beginReplacing set it to. */

    public static ResourceInfo doneReplacingResource (WriteToken wt, Hashtable hash)
                            throws ResioXcp {
            System.out.println ("WM::doneReplacingResource " +
                            "(writeToken " + wt + ")");
        WriteInfo wi = (WriteInfo)_writeInfos.get (wt);
        ResourceInfo resourceInfo =
                            wi.doneReplacingResource (hash);
        ObjectId resourceId = resourceInfo.getResourceId();
        ObjectId folderId = ProjectManager.getParentId (resourceId);
        PrivServer.getPrivServer().notifyResourceReplaced (folderId, resourceId);
        _writeInfos.remove (wt);
        return resourceInfo;
    }


	public static void createResource (ObjectId folderId,
							   ResourceInfo resourceInfo)
				throws ResioXcp {
        System.out.println ("WM::createResource: " +
                            "(folderId " + folderId + ", " +
                            "resourceInfo._resourceId " + resourceInfo.getResourceId() + ")");

        /* OK - what we're going to check is if the resource already
           exists in this folder. If it does, then we're going to
           throw an exception. Otherwise it'll all be cool. */

        ProjectManager.getProject (folderId);
        // A name that differs only in case but has the same MIME type counts as a duplicate and is
        // refused with ResioXcp 37.
        ResourceInfo curResourceInfo = findResourceInfoByNameAndMIMEType
                (folderId, resourceInfo.getResourceName(), resourceInfo.getResourceMIMETypeRef());
        if (curResourceInfo != null) {
            throw new ResioXcp (37,
                                        curResourceInfo.getResourceId().toString() );
        }
        ExtDate date = new ExtDate();
        resourceInfo.setTimeResourceAddedRef (date);

        // Only a missing modification time is filled in, so one set by the caller is kept.
        if (resourceInfo.getTimeResourceModifiedRef() == null)
            resourceInfo.setTimeResourceModifiedRef (date);

        ProjectManager.addResourceInfoToFolder (folderId, resourceInfo);

        // Clearing first leaves the id recorded once, with the new name and folder.
        ProjectManager.deleteResourceEntry (resourceInfo.getResourceId());
        ProjectManager.addResourceEntry (resourceInfo.getResourceId(),
                    resourceInfo.getResourceName(), folderId);
	}


	public static ResourceInfo findResourceInfoByNameAndMIMEType
                (ObjectId folderId, String resourceName, MIMEType mimeType)
                                throws ResioXcp {

        Enumeration e =
            ProjectManager.getProject (folderId).getResourceInfoRefs();
        while (e.hasMoreElements()) {
            ResourceInfo ri = (ResourceInfo)(e.nextElement());
            // First match wins. The name compare ignores case, but the MIME type must be equal.
            if (ri.getResourceName().equalsIgnoreCase (resourceName)
                    &&
                    ri.getResourceMIMETypeRef().equals (mimeType))
                return ri;
        }
        return null; // nothing found
	}



    /**
     * Shared by all callers in the process; Hashtable methods are synchronized, so concurrent
     * sessions can use it.
     */
    private static Hashtable/* WriteToken => Writeinfo */ _writeInfos
                                    = new Hashtable();

}
