package nlk.resio;

import nlk.base.ObjectId;

/**
 * A CMapServerListener is notified of key events occurring
 * in a CMapServer.
 *
 */
public interface CMapServerListener {

    /**
     * The acl of the specified project has been changed.
     *
     * @param userId the user or client indicated as requesting the
     *               change.  This can be null if no such user or client
     *               was specified.
     * @param projectId the id of the project whose acl has been changed.
     */
    public void projectAclModified(ObjectId userId, ObjectId projectId);

    /**
     * The specified resource was added to a folder.
     *
     * @param userId the user or client indicated as requesting the
     *               change.  This can be null if no such user or client
     *               was specified.
     * @param folderId the id of the folder into which the resource was introduced.
     * @param resourceId the id of the resource that was added.
     */
    public void resourceAdded(ObjectId userId, ObjectId folderId, ObjectId resourceId);

    /**
     * The specified resource was moved from one folder to another.
     *
     * @param userId the user or client indicated as requesting the
     *               change.  This can be null if no such user or client
     *               was specified.
     * @param fromFolderId the id of the folder from which the resource
     *                     was moved.
     * @param toFolderId the id of the folder into which the resource
     *                   was moved.
     * @param resourceId the id of one of the resources that was moved.
     */
    public void resourceMoved(ObjectId userId, ObjectId fromFolderId, ObjectId toFolderId, ObjectId resourceId);

    /**
     * The specified resource was deleted from a folder.
     *
     * @param userId the user or client indicated as requesting the
     *               change.  This can be null if no such user or client
     *               was specified.
     * @param folderId the id of the folder from which the resource was eliminated.
     * @param resourceId the id of the resource that was eliminated.
     */
    public void resourceDeleted(ObjectId userId, ObjectId folderId, ObjectId resourceId);

    /**
     * The specified resource was deleted from a folder, with an additional
     * recursion flag.
     *
     * @param userId the user or client indicated as requesting the
     *               change.  This can be null if no such user or client
     *               was specified.
     * @param folderId the id of the folder from which the resource was eliminated.
     * @param resourceId the id of the resource that was eliminated.
     * @param recursive whether nested folders were deleted as well.
     */
    public void resourceDeleted(ObjectId userId, ObjectId folderId, ObjectId resourceId, boolean recursive);

    /**
     * The specified resource was modified.
     *
     * @param userId the user or client indicated as requesting the
     *               change.  This can be null if no such user or client
     *               was specified.
     * @param folderId the id of the folder containing the resource.
     * @param resourceId the id of the resource that was modified.
     */
    public void resourceModified(ObjectId userId, ObjectId folderId, ObjectId resourceId);

    /**
     * The specified resource was replaced.
     *
     * @param userId the user or client indicated as requesting the
     *               change.  This can be null if no such user or client
     *               was specified.
     * @param folderId the id of the folder containing the resource.
     * @param resourceId the id of the resource that was replaced.
     */
    public void resourceReplaced(ObjectId userId, ObjectId folderId, ObjectId resourceId);

    /**
     * The information of the specified resource was modified in a folder.
     *
     * @param userId the user or client indicated as requesting the
     *               change.  This can be null if no such user or client
     *               was specified.
     * @param folderId the id of the folder containing the resource.
     * @param resourceId the id of the resource whose information changed.
     */
    public void resourceInfoChanged(ObjectId userId, ObjectId folderId, ObjectId resourceId);

    /**
     * This server has completed reindexing.
     */
    public void reindexingComplete();

    /**
     * Indicates that the root directory of this server has changed.
     */
    public void rootDirectoryChanged();
}
