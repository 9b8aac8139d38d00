package nlk.resio;

import core.util.SysUtils;

import edu.cyverix.utils.AppSettings;
import edu.cyverix.utils.Cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nlk.base.AccountPassword;
import nlk.base.AccountsPasswords;
import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.SerializingObjectDefroster;
import nlk.base.SerializingObjectFreezer;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.FreezeXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.AccentComposer;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.TextUtils;

/**
 * Manages the relationship between a project's memory representation and its
 * directory and file representation on disk. It is responsible for:
 * <ul>
 * <li>Creating a directory hierarchy in response to creating a project
 *     that contains other projects.</li>
 * <li>Saving and loading the Project object of a folder to and from its
 *     project.idx file.</li>
 * <li>Deleting folders and the resources they contain.</li>
 * <li>Handling the init process of the server. It discovers all the
 *     folders (projects) on the server and indexes them in the
 *     ResourceTable.</li>
 * <li>Notifying the PrivServer of changes it discovers in the content
 *     of projects.</li>
 * </ul>
 */
public class ProjectManager
{
	/**
	 * Initialize the project manager. This method must be called <b>once</b>
	 * by the initialization sequence of the PrivServer prior to any other
	 * activity with the project management subsystem.
	 *
	 * The properties represented by the passed appSettings must contain the
	 * following key-value pairs:
	 * 
	 * <ul>
	 * <li>server.rootfolder =
	 *    [the file path to the real, non-virtual "root" folder.
	 *     Don't confuse this with the root folder within
	 *     the virtual namespace of the system, which is designated
	 *     as "/"].
	 *     </li>
         * <li>root.folder.account = [name of administrative account]</li>
         * <li>root.folder.password = [password for ..]</li>
         * </ul>
	 *
	 */
	public static void init(AppSettings appSettings) throws ResioXcp
	{
		String logPrefix = "PM::init: ";

		// After this check, the settings and the PrivServer are stored before the root folder is
		// touched. createEmptyRootProject reads the root account from the settings, and
		// saveProject asks the PrivServer for the server id.
		if (appSettings == null)
		{
			throw new NullPointerException("appSettings");
		}

                //---------------------------------------------------------------
                //  Record the application settings so that we can look-up things
                //  such as the root folder at a later time.
                //---------------------------------------------------------------

		_appSettings = appSettings;

                //---------------------------------------------------------------
                //  Save this local pointer so we have fast access to it
                //---------------------------------------------------------------

		_privServer = PrivServer.getPrivServer();

                //--------------------------------------------------------------
                // Get the fully-qualified path to the root folder.
                // Make sure it exists and (if it doesn't) try create it.
                //--------------------------------------------------------------

		_rootFolderPath = (String)_appSettings.get("server.rootfolder");

		System.out.println(logPrefix + "The root folder path is " + _rootFolderPath);

		// Create the root folder and its project.idx file if they
		// don't exist yet.

		ensureRootFolderExists(_rootFolderPath);

		//------------------------------------------------------------------
                //  Now that the root folder is guaranteed to exist, make sure the
                //   scratch directory exists and is empty.
		//------------------------------------------------------------------

		WriteInfo.ensureRootScratchDirectoryExists();
		// Leftovers in the scratch directory are removed at every start.
		WriteInfo.clearRootScratchDirectory();

		_appSettings.getWorkingDirectory();

		// Read from the root project.idx before reindexing. buildServerIdx below starts the
		// resource table at this id.
		_rootFolderId = getFolderIdFromFolder(_rootFolderPath);

		System.out.println("The root folder id in the root project.idx is "
						   + _rootFolderId.toString());

		// Reindex every folder on disk, timing how long it takes.

		try
		{
			long startTime = System.currentTimeMillis();

			// A failed reindex is only printed. The resource table is still built from whatever
			// project files exist.
			new Reindexer(_rootFolderPath).reindex(true);

			long endTime = System.currentTimeMillis();
			System.out.println(endTime - startTime + " millis.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Built after reindexing, so the table reflects the corrected project files.
		buildServerIdx(_rootFolderPath);

		// The server learns of completion only after the resource table exists.
		_privServer.notifyReindexingComplete();
	}

	/**
	 * Get the application's working directory.
	 */
	public static String getWorkingDirectory()
	{
		return _appSettings.getWorkingDirectory();
	}

    /**
     * Ensure that the root folder for the project management
     * subsystem exists on disk and contains a project.idx file,
     * creating either of them if needed.
     * 
     * @exception ResioXcp  if it's unable to create the folder, or if
     * 						the root project could not be saved
     */
    private static void ensureRootFolderExists(String rootFolderPath) throws ResioXcp
    {
    	String logPrefix = "PM::ensureRootFolderExists: ";

    	System.out.println(logPrefix + "rootFolderPath == " + rootFolderPath);

    	File rootFile = new File(rootFolderPath);
    	boolean createdRootFolder = false;

    	if (!rootFile.exists())
    	{
    		System.out.println(logPrefix+"Root folder " + rootFolderPath + " doesn't exist. Will create it.");

    		// mkdirs also creates any missing parent directories of the root path.
    		boolean succeeded = rootFile.mkdirs();

    		if (!succeeded)
    		{
    			System.out.println(logPrefix+"Could not create " + rootFolderPath + " (mkdirs() failed).");
    			throw new ResioXcp(10, rootFolderPath);
    		}
    		else
    		{
    			System.out.println(logPrefix + "Created " + rootFolderPath);
    			createdRootFolder = true;
    		}
    	}

    	try
    	{
	    	// By this point, the root folder is guaranteed to exist.   	
	    	
	    	//=============
	    	// Now make sure the root project.idx file exists
	
	    	String projPath = makeProjectPath(rootFolderPath);
	        File projFile = new File(projPath);
	    	
	    	if (! projFile.exists())
	    	{
	    		createEmptyRootProject(rootFolderPath);
	    	}
    	}
    	catch (ResioXcp xcp)
    	{
    		// File.delete removes a directory only when it is empty.
    		if (createdRootFolder)
    		{
    			// We were the ones who created the root
    			// folder, so delete it again so that it
    			// is truly non-existent after the failure.
    			rootFile.delete();
    		}
    		
    		// Just re-throw it for someone else to handle
    		throw xcp;
    	}
    		
    }

	/**
	 * Create a project using the ResourceInfo as the starting point.
	 * The newly-created project will be placed in the folder represented
	 * by the parentFolderId.
	 *
	 * @param parentFolderId	the ID of the folder to create the project in
	 * @param ri the ResourceInfo
	 * @param pai the ProjectAclInfo
	 * @return the newly-created ResourceInfo.
	 *
	 */
	public static ResourceInfo createProjectInFolder(
			ObjectId parentFolderId,
			ResourceInfo ri,
			ProjectAclInfo pai)
			throws ResioXcp
	{
		// Convert the folder id to a pathname. If the pathname
		// is empty then there's no such folder.
		String pathname =
			ProjectManager.findPathname(parentFolderId);

		if (pathname == null || pathname.equals(""))
		{
			throw new ResioXcp(
					1,
					parentFolderId.toString());
		}

		// Both timestamps get the same ExtDate instance, so a new project's added and modified
		// times are equal.
		ExtDate now = new ExtDate();
		ri.setTimeResourceModifiedRef(now);
		ri.setTimeResourceAddedRef(now);

		// The steps run disk first, then resource table, then the parent's TOC. If the last step
		// throws, the new directory and its table entry remain.
		Project childProj =
			ProjectManager.createProjectOnDisk(
				pathname,
				ri,
				pai);
		
		System.out.println("createProjectInFolder: createProjectOnDisk returned with project == " + childProj);
		System.out.println("createProjectInFolder: project.getId() == " + childProj.getId());
		System.out.println("createProjectInFolder: Mapping folderId "
						   + childProj.getId() + " to pathname "
						   +  makePathname(pathname, ri.getResourceName()));

		//
		// index the new project
		ProjectManager.addResourceEntry(
			childProj.getId(), ri.getResourceName(), parentFolderId);

		try
		{
			System.out.println("Calling addResourceInfoToFolder: parentFolderId = "
							   + parentFolderId);
			System.out.println("project.getResourceInfoRef() == "
							   + childProj.getResourceInfoRef());

			ProjectManager.addResourceInfoToFolder(
				parentFolderId, childProj.getResourceInfoRef());

			System.out.println("Successfully called addResourceInfoToFolder");
		}
		catch(ResioXcp ws)
		{
			throw ws;
		}

		return childProj.getResourceInfoRef();
	}

    /**
     * Replace the copy of the passed ResourceInfo in its parent folder's
     * project with the passed one, and save that project.
     * Errors are only printed.
     */
    public static void syncResourceInfo(ResourceInfo ri)
    {
    	ObjectId folderId = null;

    	try
    	{
	    	// If ri is not in its parent's TOC, the ItemNotFoundXcp from removeResourceInfo lands
	    	// in the catch below and nothing is saved.
	    	folderId = ProjectManager.getParentId(ri.getResourceId());

	    	Project proj = ProjectManager.getProject(folderId);

	    	synchronized (proj)
	    	{

	    	proj.removeResourceInfo(ri.getResourceId());
	    	proj.addResourceInfoRef(ri);

	    	String folderPath = ProjectManager.debugFindPathname(
	    		folderId);

	    	ProjectManager.saveProject(folderPath, proj, ProjectManager.SAVE_AS_NEW);
	    	}
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    		return;
    	}
    }


	/**
	 * Create a project in a new subfolder (named after the resource)
	 * of the folder pointed to by the passed context path.
	 * It returns a reference to the newly-created Project object and
	 * does _not_ change any of the currently-cached Project objects.
	 */
	public static Project createProjectOnDisk(
			String context,
			ResourceInfo ri,
			ProjectAclInfo pai)
			throws ResioXcp
	{
		String newProjChildPath =
			makePathname(context, ri.getResourceName());

		// The resource name becomes a directory name, so names that would leave the context
		// folder, such as "../x", are refused here before anything touches the disk.
		if (!isInsideFolder(context, newProjChildPath))
		{
			throw new ResioXcp(13, newProjChildPath);
		}

		Project result = new Project(ri, pai);

		ProjectManager.saveProjectToNewDirectory(newProjChildPath, result);

		return result;
	}

	/**
	 * Adds the passed ResourceInfo to the folder specified by folderId,
	 * replacing any entry with the same resource id, and saves the
	 * folder's project.idx.
	 *
	 *@throws ResioXcp	If the folderId hasn't been mapped or the project
	 *		could not be saved.
	 */
	public static void addResourceInfoToFolder(
		ObjectId folderId, ResourceInfo ri) throws ResioXcp
	{
		System.out.println("addResourceInfoToFolder: folderId == " + folderId);

		Project fdr = ProjectManager.getProject(folderId);

		// Locking the Project instance serializes changes made through that same instance.
		// getProject hands out the cached one while it stays cached.
		synchronized (fdr)
		{
			// First see if the ResourceInfo already exists (by its Id).
			// If it does exist, then delete it. If not, that's cool too.
			boolean removalSucceeded = false;

			// Removing first turns the add into a replace, so addResourceInfoRef doesn't meet the
			// same id twice.
			try
			{
				fdr.removeResourceInfo(ri.getResourceId());
				removalSucceeded = true;
			}
			catch (ItemNotFoundXcp infex)
			{
				// It wasn't there; we'll just add it.
			}

			try
			{
				fdr.addResourceInfoRef(ri);
			}
			catch (DuplicateElementXcp dex)
			{
	            // A DuplicateElementXcp is only printed; the project is saved either way.
	            System.out.println("Failed to add ResourceInfo " + ri.getResourceName()
	                    + " to folder " + findPathname(folderId));

				dex.printStackTrace();

	            System.out.println("We shouldn't have gotten this exception.");

	            if (removalSucceeded)
	            {
	                System.out.println("Apparently the resourceInfo existed and we deleted it before trying to re-add it.");
	            }
	            else
	            {
	                System.out.println("Apparently the resourceInfo never existed, so we should have been able to add it.");
	            }
			}

			ProjectManager.saveProject(
				ProjectManager.findPathname(folderId), fdr, ProjectManager.SAVE_AS_NEW);
		}
	}

	/**
	 * Removes the ResourceInfo specified by the passed resourceId from its
	 * containing folder's project and notifies the server.
	 */
	public static void deleteResourceInfoFromFolder(
		ObjectId folderId, ObjectId resourceId) throws ResioXcp
	{
		System.out.println("ProjectManager::deleteResourceInfoFromFolder: folderId == " + folderId);

		Project fdr = ProjectManager.getProject(folderId);

		if (fdr == null)
		{
			return;
		}

		synchronized (fdr)
		{
			try
			{
				fdr.removeResourceInfo(resourceId);
			}
			catch (ItemNotFoundXcp infx)
			{
				// already all taken care of.
			}
			ProjectManager.saveProject(
				ProjectManager.findPathname(folderId), fdr, ProjectManager.SAVE_AS_NEW);
		}
		// The server is notified outside the lock, and even when the entry was already gone.
		_privServer.notifyResourceDeleted(folderId, resourceId);
	}

	/**
	 * Get the Project object that the specified folderId represents,
	 * from the project cache if possible, otherwise from disk.
	 *
	 */
	public static Project getProject(ObjectId folderId) throws ResioXcp
	{
		String logPrefix = "PM::getProject";

		if (folderId == null)
		{
			System.out.println(logPrefix + ":"
							   + " folderId can't be null."
							   + " Throw NullPointerException.");

			throw new NullPointerException(logPrefix + ": " + "folderId");
		}

		// try to get the Project object directly from the cache
		Project result = (Project)_projectCache.getObject(folderId);

		if (result != null)
		{
			return result;
		}

		// Use the in-memory data structures to find a pathname
		// corresponding to the folderId.

		String pathname = findPathname(folderId);

		if (pathname == null)
		{
			System.out.println("ProjectManager::getProject: Could not find folderId " + folderId.toString());
			throw new ResioXcp(6, folderId.toString());
		}

		result = defrostProject(pathname);

		// defrostProject caches the project under its own id. This call keys it by the requested
		// folderId, which is the same key when the table and the project.idx agree.
		_projectCache.addObject(folderId, result);   // cache it for good measure
		return result;
	}

	/**
     * getRootFolderId returns the id of the root folder of the system.
	 */
	public static ObjectId getRootFolderId()
	{
		return _rootFolderId;
	}

	/**
	 * Not implemented; always returns null.
	 */
	private static Project createProject(String pathname) throws ResioXcp
	{
		System.out.println("createProject (pathname " + pathname + ") UNIMPLEMENTED.");
		return null;
	}

	/**
	 * Deletes the folder and its contents from disk.
	 *
	 * @param folderId		The resourceId of the folder to delete
	 *
	 * @return true if the folder no longer exists afterwards
	 *
	 */
	public static boolean deleteFolder(ObjectId folderId) throws ResioXcp
	{
		String pathname = findPathname(folderId);

		if (pathname == null)
		{
			throw new ResioXcp(6, folderId.toString());
		}

		File folder = new File(pathname);
		deleteFolderRecursively(folder.getAbsolutePath());

		// The result comes from the disk state, not from the return value of
		// deleteFolderRecursively.
		return ! folder.exists();
	}


	/**
	 * Loads the Project object from the project.idx file in the passed
	 * directory and reports (by printing stack traces) any ResourceInfo
	 * whose cached project or server id is missing.
	 *
	 * @param pathname	the directory containing the project.idx file
	 */
	public static Project getProject(String pathname)
		throws ResioXcp
	{
		Project proj = ProjectManager.defrostProject(pathname);

		Enumeration enumer = proj.getResourceInfoRefs();

		while (enumer.hasMoreElements())
		{
			ResourceInfo ri = (ResourceInfo) enumer.nextElement();
			if (ri.getCachedProjectId() == null)
			{
				new NullPointerException("DEBUG: cached ProjectId should not be null.")
					.printStackTrace();
			}
			if (ri.getCachedServerId() == null)
			{
				new NullPointerException("DEBUG: cached ServerId should not be null.")
					.printStackTrace();
			}
		}
		return proj;
	}

	//------------------------------------------------
	// Private methods and variables

	/**
	 * A cache for mapping folderIds to project objects.
	 */
	private static Cache _projectCache = new Cache(10);

	private static ObjectId _rootFolderId = null;

	public static final String PROJECT_IDX = "project.idx";
	private static final String SERVER_IDX = "server.idx";
	private static final String SERVER_IDX_BACKUP = "serveridx.bak";
	/**
	 * Passed as saveProject's overwrite flag; true selects saveObjectAsNew.
	 */
	public static final boolean SAVE_AS_NEW = true;

	/**
	 * Move an existing server.idx in the passed folder to the backup
	 * file, or delete it if a backup file already exists.
	 *
	 * @param folderPath	the name of the folder, possibly fully qualified
	 *				(no trailing filesep character)
	 *
	 * @throws ResioXcp	if the file could not be renamed or deleted
	 */
	private static void createBackupServerIdx(String folderPath) throws ResioXcp
	{
		String projPath =
			folderPath + File.separator + SERVER_IDX;

		File existingFile = new File (projPath);
		File newFile = null;        // initialized if we need it

		if (!existingFile.exists())
		{
			System.out.println("Server Index file " + projPath + " doesn't exist.");
			System.out.println("Creating it for the first time.");
			System.out.println("Note that so far we don't write out the"
							   + " server index file; we rebuild it"
							   + " in memory each time.");
		}
		else
		{
			System.out.println("Re-creating " + folderPath);

			existingFile = new File(projPath);

			String bakPath = folderPath + File.separator + SERVER_IDX_BACKUP;
			// An existing backup is kept. The first backed-up server.idx remains the backup, and
			// later ones are simply deleted.
			newFile = new File (bakPath); 

			//
			// If the backup file already exists then we keep it and
			//  just delete the current server index file.
			//
			if (! newFile.exists())
			{
				System.out.println("First backing up " + projPath + " to " + bakPath);

				boolean succeeded = existingFile.renameTo(newFile);
				if (!succeeded)
				{
					throw new ResioXcp(
						21,
						bakPath);
				}
			}
			else
			{
				boolean succeeded = existingFile.delete();
				if (!succeeded)
				{
					throw new ResioXcp(
						22,
						projPath);
				}
			}
		}
	}


	/**
	 * Delete the server index backup file in the passed folder.
	 *
	 * @param folderPath      the fully-qualified name of the folder
	 */
	private static void deleteBackupServerIdx(String folderPath) throws ResioXcp
	{
		String bakPath = folderPath + File.separator + SERVER_IDX_BACKUP;

		File newFile = new File (bakPath); 

		newFile.delete();
	}

	/**
	 * Remove the ResourceInfo from the project, first by its resource id
	 * and, if that fails, by its own id.
	 *
	 * @return true if one of the removals succeeded
	 */
	public static boolean removeResourceInfoFromProject(Project proj, ResourceInfo ri)
	{
		try
		{
			// The TOC entry may be keyed by either id. The resource id is tried first, then the
			// ResourceInfo's own id.
			proj.removeResourceInfo(ri.getResourceId());
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Failed to use the key ri.getResourceId() " + ri.getResourceId()
							   + " to remove the ResourceInfo entry for resource " + ri.getResourceName());
			System.out.println("Will try to remove it via the key ri.getId() " + ri.getId());

			try
			{
				proj.removeResourceInfo(ri.getId());
				System.out.println("And that worked.");
				return true;
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * If the project's own ResourceInfo has equal resource and info ids,
	 * or a resource id that differs from the project's id, the project.idx
	 * in folderPath is deleted and null is returned. Otherwise the project
	 * is returned unchanged.
	 */
	public static Project makeSureIdsArentEqual(String folderPath, Project proj)
	{
		ResourceInfo ri = proj.getResourceInfoRef();

		// The rule is that a project's own ResourceInfo must have a resource id equal to the
		// project id and different from its own info id.
		if (ri.getResourceId().equals(ri.getId())
			|| !ri.getResourceId().equals(proj.getId()))
		{
			String projPath = makePathname(folderPath, PROJECT_IDX);

			if (ri.getResourceId().equals(ri.getId()))
			{
				System.out.println("Deleting " + projPath
								   + " because the ResourceId and ResourceInfoId are equal.");
			}
			else
			{
				System.out.println("Deleting " + projPath
								   + " because the ResourceId in ResourceInfo is " + ri.getResourceId()
								   + " but the Project.idx thinks that its ProjectId is " + proj.getId());
			}

			if (!new File(projPath).delete())
			{
				System.out.println("For some reason, could not delete " + projPath);
			}

			// null is returned even if the file could not be deleted.
			proj = null;
		}

		return proj;
	}

	/**
	 * @return true if the file exists and is a zip archive with at least one entry
	 */
	public static boolean inZipFormat(String pathname)
	{
		// A missing file, a non-zip file and a zip with no entries all give false.
		if (!new File(pathname).exists())
		{
			return false;
		}

		try
		{
			FileInputStream fis = new FileInputStream(pathname);
			ZipInputStream zis = new ZipInputStream(fis);

			boolean hasEntry;

			try
			{
				hasEntry = zis.getNextEntry() != null;
			}
			finally
			{
				try
				{
					zis.close();
				}
				catch (Throwable t) {}

				try
				{
					fis.close();
				}
				catch (Throwable t) {}
			}

			return hasEntry;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Replace the file at pathname by a zip archive that contains the
	 * file's former contents as a single entry named entryName.
	 * Errors are only printed.
	 */
	public static void convertFileToZipFormat(String entryName, String pathname)
	{
		System.out.println("CONVERT " + pathname + " TO ZIP FORMAT");

		File tmpFile = null;
		FileInputStream fis = null;
		ZipOutputStream zos = null;

		try
		{
			File origFile = new File(pathname);
			String origPath = origFile.getPath();

			if (!origFile.exists())
			{
				System.out.println("<<<<<<<<<convertFileToZipFormat: " + origPath
								   + " apparently does not exist.>>>>>>");
				return;
			}

			// Temporary files go to "tmp" below the working directory, which is created if needed.
			new File(_appSettings.getWorkingDirectory() + File.separator + "tmp").mkdirs();

			// createTempFile needs a prefix of at least three characters. A shorter file name
			// throws here, the error is only printed, and the file stays as it was.
			tmpFile = File.createTempFile(origFile.getName(), ".cvt",
					new File(_appSettings.getWorkingDirectory() + File.separator + "tmp"));

			// read the whole file into memory
			fis = new FileInputStream(origFile);
			// The whole file is held in memory before the archive is written.
			ByteArrayOutputStream contents = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[32767];
			int read;

			while ((read = fis.read(buffer, 0, 32767)) > 0)
			{
				contents.write(buffer, 0, read);
			}

			fis.close();

			zos = new ZipOutputStream(new FileOutputStream(tmpFile));

			ZipEntry entry = new ZipEntry(entryName);
			entry.setSize(contents.size());
			zos.putNextEntry(entry);
			zos.write(contents.toByteArray(), 0, contents.size());
			zos.closeEntry();
			zos.finish();
			zos.close();

			// The original is deleted first so that its name is free for renameTo.
			origFile.delete();

			if (!tmpFile.renameTo(origFile))
			{
				System.out.println("<<<<<<<<<convertFileToZipFormat: Could not rename "
								   + tmpFile.getPath() + " to " + origFile.getPath() + ">>>>>>>");
				tmpFile = null;
				return;
			}

			System.out.println("CONVERT SUCCEEDED FOR " + origFile.getPath());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e) {}
			}

			if (zos != null)
			{
				try
				{
					zos.close();
				}
				catch (Exception e) {}
			}

			// After a successful rename the temp path no longer exists, so this only removes a
			// temp file left behind by a failure.
			if (tmpFile != null)
			{
				tmpFile.delete();
			}
		}
	}

	/**
	 * @return the part of str after the last occurrence of c, or ""
	 *         if c doesn't occur
	 */
	private static String everythingAfter(String str, char c)
	{
		// Example: ("a.b.cmap", '.') gives "cmap", and ("noext", '.') gives "".
		String result = "";

		int lastIndex = str.lastIndexOf(c);

		if (lastIndex >= 0)
		{
			result = str.substring(lastIndex + 1);
		}

		return result;
	}

	/**
	 * Bring the project.idx of the passed folder (and of its subfolders)
	 * in line with the files on disk: entries without a usable file are
	 * removed, files without an entry are added, and the project is saved
	 * if anything changed.
	 */
	private static synchronized void reindexDirectoryRecursively(String folderPath) throws Exception
	{
		String logPrefix = "PM::ri: ";

		// Only the outermost call (level 0) creates the bookkeeping tables. Nested calls for
		// subfolders share them, so a path claimed in one folder stays claimed for the whole pass.
		// The method is synchronized, and the recursion re-enters the same lock.
		if (_indexingLevel == 0)
		{
			if (_reindexDebug)
			{
				System.out.println(logPrefix
								   + "reindexer starting------------------------------------------------------------");
			}

			_indexedElements = new Hashtable();
			_indexedDirs = new Hashtable();
		}

		// A directory is indexed once per pass, whether it is reached through a TOC entry or
		// through the directory listing.
		if (_indexedDirs.get(folderPath) != null)
		{
			if (_reindexDebug)
			{
				System.out.println(logPrefix + "NOT Re-indexing " + TextUtils.quote(folderPath));
			}
			return;
		}

		if (_reindexDebug)
		{
			System.out.println(logPrefix + "Re-indexing " + TextUtils.quote(folderPath));
		}

		// The values stored in _indexedDirs and _indexedElements are markers; only whether a key
		// is present is checked.
		_indexedDirs.put(folderPath, "h");
		_indexingLevel++;

		try
		{

		Project proj = null;

		try
		{
			proj = defrostProject(folderPath);
		}
		catch (Exception e)
		{
			if (_reindexDebug)
			{
				System.out.println(logPrefix + "Could not defrost project at " + TextUtils.quote(folderPath)
								   + ". It probably doesn't exist.");
			}
		}

		if (proj != null)
		{
			// A project with inconsistent ids is deleted by this call and then replaced by a fresh
			// empty project below.
			proj = makeSureIdsArentEqual(folderPath, proj);
		}

		if (proj == null)
		{
			try
			{
				if (_reindexDebug)
				{
					System.out.println(logPrefix + "Will try to create a new project at "
									   + TextUtils.quote(folderPath));
				}

				proj = createEmptyProject(folderPath);

				if (_reindexDebug)
				{
					System.out.println(logPrefix + "And that apparently worked. Its ID is " + proj.getId());
				}
			}
			catch (Exception e)
			{
				if (_reindexDebug)
				{
					System.out.println(logPrefix + "Could not create an empty project at "
									   + TextUtils.quote(folderPath));
				}
			}
		}

		if (proj == null)
		{
			return;
		}

		boolean modified = fixOldProjectAclInfos(proj);

		// The TOC is copied first because entries are removed from proj while looping over them.
		Vector entries = new Vector();
		Enumeration enumer = proj.getResourceInfoRefs();

		while (enumer.hasMoreElements())
		{
			entries.addElement((ResourceInfo) enumer.nextElement());
		}

		entries.trimToSize();

		if (entries.size() != 0)
		{
			if (_reindexDebug)
			{
				System.out.println(logPrefix + "The TOC for "
								   + TextUtils.quote(proj.getResourceInfoRef().getResourceName()) + " is:");
			}

			for (int i = 0; i < entries.size(); i++)
			{
				ResourceInfo ri = (ResourceInfo) entries.elementAt(i);
				String resourceName = ri.getResourceName();
				MIMEType mimeType = ri.getResourceMIMETypeRef();

				if (_reindexDebug)
				{
					System.out.println(logPrefix + "\t" + resourceName + "(" + mimeType.toString() + ")");
				}
			}
		}
		else if (_reindexDebug)
		{
			System.out.println(logPrefix + "Project "
							   + TextUtils.quote(proj.getResourceInfoRef().getResourceName()) + " is empty.");
		}

		//------------------------------------------------------------
		// Check every entry of the TOC against the disk.
		//------------------------------------------------------------

		for (int i = 0; i < entries.size(); i++)
		{
			try
			{
				boolean deleteEntry = false;
				ResourceInfo ri = (ResourceInfo) entries.elementAt(i);
				String resourceName = ri.getResourceName();
				String filename = ri.getFilename();
				String pathname = null;

				if (filename != null)
				{
					pathname = makePathname(folderPath, filename);

					if (_reindexDebug)
					{
						System.out.println(logPrefix + "filename already == " + filename
										   + " so pathname == " + pathname);
					}
				}
				else
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix + "For resource named " + TextUtils.quote(resourceName)
										   + " resfilename field == null so try to create pathname; "
										   + " first attempt will use resourceName " + resourceName);
					}

					// With no filename recorded, the resource name plus each extension of its MIME
					// type is tried. A candidate is taken only if the file exists and no other
					// entry has claimed it. Example: resource "notes" with extension ".txt" tries
					// "notes.txt". If nothing matches, the filename stays the bare resource name.
					filename = resourceName;
					ri.setFilename(filename);
					modified = true;

					// Look for an existing, not yet indexed file named after
					// the resource with one of its MIME type's extensions.
					Enumeration extensions =
						MIMETypeFileInfoMapper.getFileExtensions(ri.getResourceMIMETypeRef()).elements();

					if (extensions.hasMoreElements())
					{
						while (extensions.hasMoreElements())
						{
							String extension = (String) extensions.nextElement();

							if (_reindexDebug)
							{
								System.out.println(logPrefix + "Trying extension " + TextUtils.quote(extension));
							}

							filename = resourceName + extension;
							String testPath = makePathname(folderPath, filename);

							if (!new File(testPath).exists())
							{
								if (_reindexDebug)
								{
									System.out.println(logPrefix + "For resource " + resourceName
													   + " with path " + TextUtils.quote(testPath)
													   + " doesn't exist, so we will eventually delete this ResourceInfo.");
								}
								continue;
							}

							if (_indexedElements.get(testPath) == null)
							{
								pathname = testPath;
								ri.setFilename(filename);

								if (_reindexDebug)
								{
									System.out.println(logPrefix + "Found a reasonable pathname " + pathname);
									System.out.println(logPrefix + "Setting resourceInfo's filename to " + filename);
								}
								break;
							}

							if (_reindexDebug)
							{
								System.out.println(logPrefix + "Wanted to use testPath " + TextUtils.quote(testPath)
												   + " for resource " + TextUtils.quote(resourceName)
												   + " MIMEType " + ri.getResourceMIMETypeRef().toString()
												   + " but it's already being used, so we will eventually delete this ResourceInfo.");
							}
						}
					}
					else if (_reindexDebug)
					{
						System.out.println(logPrefix + "getFileExtensions says that "
										   + ri.getResourceMIMETypeRef().toString() + " maps to no extensions.");
					}
				}

				// No existing, unclaimed file matched, so the path is built with the default
				// extension. The checks below then decide whether the entry survives.
				if (pathname == null)
				{
					pathname = makePathname(folderPath, resourceName,
							MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef()));

					if (_reindexDebug)
					{
						System.out.println(logPrefix
										   + "We couldn't find a matching file on disk, so we will use pathname "
										   + pathname);
						System.out.println(logPrefix + "At this point, filename == " + TextUtils.quote(filename));
					}
				}

				if (_reindexDebug)
				{
					System.out.println(logPrefix + "From resourceName " + TextUtils.quote(ri.getResourceName())
									   + " constructed path " + TextUtils.quote(pathname));
				}

				File file = new File(pathname);
				String name = file.getName();

				// File names are composed here the same way makePathname composes whole paths, so
				// names and paths compare alike.
				if (SysUtils.currentOS() == 4)
				{
					name = AccentComposer.composeAccents(name);
				}

				// These checks run in order, and the first one that holds marks the entry for
				// removal: hidden file, null or empty name, name starting with '.', path already
				// claimed by another entry, missing file, and a directory recorded under a
				// non-project type.
				if (file.isHidden())
				{
					deleteEntry = true;
				}
				else if (ri.getResourceName() == null)
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Deleting ResourceInfo that has a null resource name field.");
					}
					deleteEntry = true;
				}
				else if (ri.getResourceName().equals(""))
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix
										   + "Deleting entry that has an empty string for its resource name.");
					}
					deleteEntry = true;
				}
				else if (ri.getResourceName().charAt(0) == '.')
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Delete entry " + ri.getResourceName() + " because pathname "
										   + pathname + " has '.' as its first character.");
					}
					deleteEntry = true;
				}
				else if (_indexedElements.get(pathname) != null)
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Delete entry " + ri.getResourceName() + " because pathname "
										   + pathname + " has already been mapped.");
					}
					deleteEntry = true;
				}
				else if (!file.exists())
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Delete entry " + ri.getResourceName() + " because pathname "
										   + pathname + " doesn't exist.");
					}
					deleteEntry = true;
				}
				else if (file.isDirectory()
						 && !ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Delete entry " + ri.getResourceName()
										   + " because its MIMEType is " + ri.getResourceMIMETypeRef()
										   + " but " + pathname + " is a directory.");
					}
					deleteEntry = true;
				}
				else if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
				{
					// A folder entry whose resource id equals its ResourceInfo id breaks the same
					// rule makeSureIdsArentEqual enforces, so it is dropped.
					if (ri.getResourceId().equals(ri.getId()))
					{
						if (_reindexDebug)
						{
							System.out.println(logPrefix + "Delete ResourceInfo for folder entry "
											   + ri.getResourceName()
											   + " because the ResourceId and ResourceInfoId are identical: "
											   + ri.getResourceId());
						}
						deleteEntry = true;
					}
					else if (!file.isDirectory())
					{
						if (_reindexDebug)
						{
							System.out.println(logPrefix + "UNEXPECTED: Delete folder entry "
											   + TextUtils.quote(ri.getResourceName()) + " because pathname "
											   + TextUtils.quote(pathname) + " is not a directory!");
						}
						deleteEntry = true;
					}
					else
					{
						// Recursing first makes sure the subfolder has a project.idx, created if
						// necessary, before it is read below.
						reindexDirectoryRecursively(pathname);

						Project subProj = null;

						try
						{
							subProj = defrostProject(pathname);
						}
						catch (Exception e)
						{
							if (_reindexDebug)
							{
								System.out.println(logPrefix + "Could not get a Project from folder "
												   + TextUtils.quote(pathname));
							}
						}

						if (subProj == null)
						{
							if (_reindexDebug)
							{
								System.out.println(logPrefix + "Delete folder entry "
												   + TextUtils.quote(ri.getResourceName())
												   + " because we couldn't find a Project in directory "
												   + TextUtils.quote(pathname));
							}
							deleteEntry = true;
						}
						else if (!subProj.getId().equals(ri.getResourceId()))
						{
							if (_reindexDebug)
							{
								System.out.println(logPrefix + "The Id in the Project "
												   + TextUtils.quote(ri.getResourceName()) + " is "
												   + subProj.getId() + "\n"
												   + "and is not equal to the ResourceInfo's Id "
												   + ri.getResourceId() + "\n"
												   + "so we change the project's Id to " + ri.getResourceId());
							}

							// The parent's TOC entry wins. The subfolder's project takes the id
							// its parent knows it by, so the resource table built from these files
							// later stays consistent.
							subProj.setIdToNewId(ri.getResourceId());
							subProj.getResourceInfoRef().setNewResourceId(ri.getResourceId());
							saveProject(pathname, subProj, SAVE_AS_NEW);
						}
					}
				}

				if (deleteEntry)
				{
					// The server is told about a deletion only if the entry really left the
					// project.
					if (removeResourceInfoFromProject(proj, ri))
					{
						modified = true;
						_privServer.notifyResourceDeleted(proj.getId(), ri.getResourceId());
					}
					else if (_reindexDebug)
					{
						System.out.println(logPrefix + "Failed to remove ResourceInfo entry for resource "
										   + ri.getResourceName() + " in folder " + folderPath);
					}
				}
				else
				{
					// Correct the MIME type if the file on disk says otherwise.
					if (!file.isDirectory())
					{
						// The MIME type found from the file overrides the recorded one, unless the
						// mapper can't tell (x-unknown/x-unknown). The entry then takes the name
						// derived from the file name, composed when currentOS() is 4.
						MIMEType mimeType = MIMETypeFileInfoMapper.getMIMEType(pathname, file.isDirectory());

						if (!mimeType.equals(ri.getResourceMIMETypeRef())
							&& !mimeType.toString().equalsIgnoreCase("x-unknown/x-unknown"))
						{
							String newResourceName = MIMETypeFileInfoMapper.getResourceName(name, mimeType);
							ri.setResourceMIMETypeRef(mimeType);
							ri.setResourceName(newResourceName);
							ri.setFilename(name);
							modified = true;
						}
					}

					if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
					{
						if (_reindexDebug)
						{
							System.out.println(logPrefix + "Examining alias for resource " + ri.getResourceName());
						}

						// Alias entries without target data get the entry's own name and MIME
						// type, matching what new alias entries receive below.
						if (ri.get(ResourceInfo.ALIAS_TARGET_NAME_KEY) == null)
						{
							if (_reindexDebug)
							{
								System.out.println(logPrefix + "Setting the resourceName " + ri.getResourceName()
												   + " in the alias.");
							}

							ri.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, ri.getResourceName());
							modified = true;
						}
						else if (_reindexDebug)
						{
							System.out.println(logPrefix + "ri.get(ResourceInfo.ALIAS_TARGET_NAME_KEY) returned "
											   + (String) ri.get(ResourceInfo.ALIAS_TARGET_NAME_KEY));
						}

						if (ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY) == null)
						{
							if (_reindexDebug)
							{
								System.out.println(logPrefix + "Setting the resourceMIMEType "
												   + ri.getResourceMIMETypeRef() + " in the alias.");
							}

							ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, ri.getResourceMIMETypeRef());
							modified = true;
						}
						else if (_reindexDebug)
						{
							System.out.println(logPrefix + "ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY) returned "
											   + ((MIMEType) ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY)).toString());
						}
					}

					// x-cmap files not yet zipped are converted in place; the entry's path stays
					// the same.
					if (ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap") && !inZipFormat(pathname))
					{
						convertFileToZipFormat("cmap", pathname);
					}

					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Resource " + ri.getResourceName() + " maps to pathname "
										   + pathname);
					}

					// Claiming the path keeps later TOC entries, and the directory scan below,
					// from mapping the same file again.
					_indexedElements.put(pathname, "h");
				}
			}
			catch (Throwable t)
			{
				// A failure in one entry is printed, and the loop continues with the next entry.
				t.printStackTrace();
			}
		}

		if (_reindexDebug)
		{
			System.out.println(logPrefix + "After examining the TOC in folder " + folderPath
							   + " and deleting all entries that we couldn't find on disk, "
							   + " here is the new TOC.");
			System.out.println(logPrefix + "----------------------------------------");

			Enumeration newToc = proj.getResourceInfoRefs();

			while (newToc.hasMoreElements())
			{
				ResourceInfo ri = (ResourceInfo) newToc.nextElement();
				System.out.println(ri.getResourceName());
			}

			System.out.println(logPrefix + "----------------------------------------");
		}

		Vector remainingEntries = new Vector();
		Enumeration remaining = proj.getResourceInfoRefs();

		while (remaining.hasMoreElements())
		{
			remainingEntries.addElement((ResourceInfo) remaining.nextElement());
		}

		remainingEntries.trimToSize();

		//------------------------------------------------------------
		// Add every file on disk that isn't indexed yet.
		//------------------------------------------------------------

		String[] children = new File(folderPath).list();

		for (int i = 0; i < children.length; i++)
		{
			String childName = children[i];
			String childPath = makePathname(folderPath, childName);
			File childFile = new File(childPath);

			if (SysUtils.currentOS() == 4)
			{
				childName = AccentComposer.composeAccents(childName);
			}

			// The same exclusions as for TOC entries apply, plus project.idx itself, which is
			// never listed as a resource.
			if (!childFile.isHidden() && childName != null && !childName.equals("")
				&& childName.charAt(0) != '.' && !childName.equalsIgnoreCase(PROJECT_IDX))
			{
				// childPath is built with makePathname like the TOC paths, so both use the same
				// key form in _indexedElements.
				if (_indexedElements.get(childPath) != null)
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Already indexed " + childPath);
					}
				}
				else
				{
					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Pathname " + TextUtils.quote(childPath)
										   + " has not been indexed yet.");
					}

					if (childFile.isDirectory())
					{
						// Recursing first gives the subdirectory its project.idx before its MIME
						// type is determined.
						reindexDirectoryRecursively(childPath);
						childFile = new File(childPath);
					}
					else if (everythingAfter(childPath, '.').equalsIgnoreCase("cmap") && !inZipFormat(childPath))
					{
						// Here cmap files are recognised by extension, case-insensitively, and
						// converted before their MIME type is read.
						convertFileToZipFormat("cmap", childPath);
					}

					MIMEType mimeType = MIMETypeFileInfoMapper.getMIMETypeThorough(childFile);

					if (_reindexDebug)
					{
						System.out.println(logPrefix + "Add to TOC " + childPath + " of MIMEType " + mimeType);
					}

					String resourceName = MIMETypeFileInfoMapper.getResourceName(childName, mimeType);

					try
					{
						MIMEType type = new MIMEType(mimeType);
						ResourceInfo ri = new ResourceInfo(resourceName, childName, "", "", "No creator", type);

						if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
						{
							ri.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, resourceName);
							ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, type);
						}

						proj.addResourceInfoRef(ri);
						// New entries are reported to the server as they are added.
						_privServer.notifyResourceAdded(proj.getId(), ri.getResourceId());
						modified = true;
					}
					catch (Exception e)
					{
						if (_reindexDebug)
						{
							System.out.println(logPrefix + "Couldn't add resource " + resourceName + " to folder "
											   + folderPath);
						}
						e.printStackTrace();
					}
				}
			}
		}

		// project.idx is rewritten only when something changed, so an unchanged folder's file is
		// left as it is.
		if (modified)
		{
			if (_reindexDebug)
			{
				System.out.println(logPrefix + "Folder " + folderPath + " was modified, so save it.");
			}

			try
			{
				saveProject(folderPath, proj, SAVE_AS_NEW);
			}
			catch (Exception e)
			{
				if (_reindexDebug)
				{
					System.out.println(logPrefix + "An error occurred while trying to save project in folder "
									   + folderPath);
				}
				e.printStackTrace();
			}
		}

		}
		finally
		{
		_indexingLevel--;

		// The outermost call drops the tables, so getIndexedDirs and getIndexedElements return
		// null outside a pass.
		if (_indexingLevel == 0)
		{
			if (_reindexDebug)
			{
				System.out.println(logPrefix
								   + "reindexer finished------------------------------------------------------------");
			}

			_indexedDirs = null;
			_indexedElements = null;
		}
		}
	}

	/**
	 * Replace the old "write" permission in the project's acl entries by
	 * the finer-grained folder and resource permissions.
	 *
	 * @return true if the ProjectAclInfo was changed
	 */
	public static boolean fixOldProjectAclInfos(Project proj)
	{
		String logPrefix = "PM::fixOldProjectAclInfos: ";

		boolean changed = false;

		ProjectAclInfo pai = proj.getProjectAclInfo();
		Hashtable writeEntries = pai.getAllEntriesContainingPermission("write");

		if (writeEntries.size() > 0)
		{
			Enumeration enumer = writeEntries.keys();

			while (enumer.hasMoreElements())
			{
				String entryName = (String) enumer.nextElement();
				Vector permissions = (Vector) writeEntries.get(entryName);

				// Only the first "write" in each entry is replaced. Example: [read, write] becomes
				// [read, modify_delete_folder, add_modify_delete_resources, add_folder].
				int writeIndex = -1;

				for (int i = 0; i < permissions.size(); i++)
				{
					if (((String) permissions.elementAt(i)).equalsIgnoreCase("write"))
					{
						writeIndex = i;
						break;
					}
				}

				if (writeIndex >= 0)
				{
					permissions.removeElementAt(writeIndex);
					permissions.addElement("modify_delete_folder");
					permissions.addElement("add_modify_delete_resources");
					permissions.addElement("add_folder");

					pai.setPermissionsForEntry(entryName, permissions);
					proj.setProjectAclInfo(pai);

					System.out.println(logPrefix + "CHANGED THE ProjectAclInfo. It was probably an old one.");
					changed = true;
				}
			}

			return changed;
		}

		return changed;
	}

	/**
	 * @return the id of the project stored in the passed folder
	 */
	public static ObjectId getFolderIdFromFolder(String folderPath) throws ResioXcp
	{
		Project proj = defrostProject(folderPath);

		if (proj == null)
		{
			return null;
		}

		return proj.getId();
	}

	/**
	 * Moves the folder to a scratch directory, removes it from the
	 * indexes and deletes it in a background thread.
	 *
	 * @return true if the folder could be moved
	 */
	public static boolean scheduleForDelete(ObjectId folderId) throws ResioXcp
	{
		String fName = "PM::scheduleForDelete: ";

		System.out.println(fName+" folderId == " + folderId);

		// The root folder can never be scheduled for deletion.
		if( folderId.equals( getRootFolderId() ) )
			throw new ResioXcp( 28, folderId.toString() );

		String oldPath = findPathname(folderId);

		File oldFile = new File(oldPath);
		File newFile = WriteInfo.createTmpDir (oldFile.getName());

		System.out.println(fName+"Trying to rename " + oldFile.getAbsolutePath()
						   + " to " + newFile.getAbsolutePath());

		// Remember whether we were able to delete the temp dir
		boolean tmpDirWasAbleToBeDeleted = true;

		// createTmpDir returns a path that exists. It is deleted so that renameTo can move the
		// folder to exactly that name.
		boolean deletionSucceeded = newFile.delete();

		if (!deletionSucceeded)
		{
			System.out.println(fName+"This rename won't work because "
							   + newFile.getAbsolutePath()
							   + " still exists,"
							   + " even though I had tried to delete it."
							   + " Maybe there is a permissions problem?");
			tmpDirWasAbleToBeDeleted = false;
		}

		boolean renameSucceeded = oldFile.renameTo(newFile);

		System.out.println(fName+"renameSucceeded == " + renameSucceeded);
		
		if (renameSucceeded)
		{
			// Order matters here. removeResourceIdFromContainerFolder and deleteResourceChildEntry
			// both find the parent through the resource table, so the entries must still exist.
			// Only after that are they removed recursively.
			removeResourceIdFromContainerFolder(folderId);

			deleteResourceChildEntry(folderId);
			deleteResourceEntryRecursively(folderId);

			// The folder is already out of the tree and out of the indexes, so the physical
			// deletion runs in its own thread and the caller doesn't wait for it.
			Runnable backgroundTask = _privServer.getRecursiveDirectoryDeletion(
						newFile.getAbsolutePath());

			new Thread(backgroundTask).start();

		}
		else
		{
			System.out.println(fName+"Failed to rename " + oldFile.getAbsolutePath());
			if (newFile.exists())
			{
				System.out.println(fName+"It probably failed to rename to "
								   + newFile.getAbsolutePath()
								   + " because that name already exists.");
				if (tmpDirWasAbleToBeDeleted)
				{
					System.out.println(
						"I didn't expect this because I had just deleted "
						+ newFile.getAbsolutePath());
				}
				else
				{
					System.out.println(
						"This is what we expected because we couldn't successfully delete "
						+ newFile.getAbsolutePath());
				}
			}
		}

		return renameSucceeded;
	}

	/**
	 * Deletes the folder, its contents and their resource entries.
	 *
	 * @param folderPath	The fully-qualified folder name.
	 *
	 * @return true if the folder itself could be deleted
	 */
	public static boolean deleteFolderRecursively(String folderPath)
	{
		String fName = "PM::deleteFolderRecursively: ";

		System.out.println(fName +"(" + folderPath + ")");

		ObjectId folderId = null;
		Enumeration enumer = null;
		try
		{
			folderId = ProjectManager.getFolderIdFromFolder(folderPath);
		}
		catch (Throwable t)
		{
			System.out.println(fName+"Couldn't get folder Id from directory " + folderPath);
			t.printStackTrace();
		}

		try
		{
			// The TOC is read before any files are removed, since project.idx itself is deleted in
			// the loop below.
			Project folder = getProject(folderId);
			enumer = folder.getResourceInfoRefs();
		}
		catch (Throwable t)
		{
			System.out.println(fName+"(" + folderPath + ")"
							   + " Could not obtain the Project object for folderId "
							   + folderId);
			System.out.println(fName+"Here is the stack trace.");
			t.printStackTrace();
		}


		File folder = new File(folderPath);

		String[] children = folder.list();

		//
		// for every element in the folder, decide based on whether
		// it is an ordinary file or a directory -- if it is a directory
		// then just recursively call this method with the subfolder for
		// that element.
		String eachFile = "";
		for (int i = 0; i < children.length; i++)
		{
			eachFile = folderPath
				+ File.separator
				+ children[i];
			File f = new File(eachFile);

			if (f.isDirectory())
			{
				System.out.println(fName+eachFile+" is a directory; so delete it recursively.");

				boolean recursiveDeletionSucceeded = deleteFolderRecursively(eachFile);

				if (!recursiveDeletionSucceeded)
				{
					System.out.println(fName+"(" + folderPath + ")"
									   + " failed to delete directory " + eachFile);
					// The first failure stops the deletion, leaving the rest of the folder and its
					// resource entries in place.
					return false;
				}
			}
			else
			{
				System.out.println(fName+eachFile + " is just a file; so just delete it.");
				boolean nukedFile = f.delete();

				if (!nukedFile)
				{
					System.out.println(fName+"(" + folderPath + ")"
									   + " failed to delete file " + eachFile);
					return false;
				}
			}
		}   // loop over every file


		// Remove the resource entries of the non-folder resources;
		// subfolders removed their own entries above.
		if (enumer != null)
		{
			while (enumer.hasMoreElements())
			{
				ResourceInfo ri = (ResourceInfo) enumer.nextElement();

				// Subfolder entries are skipped here; each recursive call removes its own folder's
				// entry once that folder is gone.
				if (!ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
				{
					ProjectManager.deleteResourceEntry(ri.getResourceId());
				}

			}
		}

        // At this point, the folder better be empty. Nuke it!
		boolean deleted = folder.delete();

		if (deleted)
		{
			//----------------------------------------------------------------
			// We deleted the folder, so also remove it from the cache
			// and the resource table
			//----------------------------------------------------------------

				if( folderId != null )
				{
					// The cache and the table are cleared only if the folder itself is gone.
					_projectCache.removeObject( folderId );

					deleteResourceEntry(folderId);
				}
		}
		else
		{
			System.out.println(fName+"(" + folderPath + ")"
							   + " failed to delete " + folderPath);
		}

		return deleted;
	}   // DELETE_FOLDER

	/**
	 * Save the project into a new directory, creating the directory if
	 * needed. If saving fails, a directory created here is removed again.
	 *
	 * @throws ResioXcp	if a project.idx already exists there, the
	 *			directory can't be created or the project can't be saved
	 */
	public static void saveProjectToNewDirectory(String folderPath, Project proj) throws ResioXcp
	{
		boolean createdFolder = false;

		// An existing project.idx is never overwritten here.
		String projPath = makeProjectPath(folderPath);

		if (new File(projPath).exists())
		{
			throw new ResioXcp(26, folderPath);
		}

		File folder = new File(folderPath);

		if (!folder.exists())
		{
			// mkdir, not mkdirs, is used, so the parent directory must already exist.
			if (!folder.mkdir())
			{
				throw new ResioXcp(13, folderPath);
			}
			createdFolder = true;
		}

		try
		{
			saveProject(folderPath, proj, SAVE_AS_NEW);
		}
		catch (ResioXcp xcp)
		{
			// Only a directory this call created is removed, and delete() succeeds only if that
			// directory is empty.
			if (createdFolder)
			{
				folder.delete();
			}
			throw xcp;
		}
	}

	/**
	 * Create and save an empty project named after the passed folder.
	 */
	public static Project createEmptyProject(String folderPath) throws ResioXcp
	{
		String name = new File(folderPath).getName();

		System.out.println("createEmptyProject:: Creating a new project with name " + TextUtils.quote(name));

		Project proj = new Project(name, "An artificially created project.", "unknown", "unknown", new ExtDate());

		System.out.println("Calling saveProject for folder path " + TextUtils.quote(folderPath));

		saveProject(folderPath, proj, SAVE_AS_NEW);
		return proj;
	}

	/**
	 * Create and save an empty root project whose acl is built from the
	 * root.folder.account and root.folder.password settings.
	 */
	public static Project createEmptyRootProject(String folderPath) throws ResioXcp
	{
		String account = (String) _appSettings.get("root.folder.account");
		String password = (String) _appSettings.get("root.folder.password");

		String name = new File(folderPath).getName();

		System.out.println("createEmptyProject:: Creating a new project with name " + TextUtils.quote(name));

		Project proj = new Project(name, "An artificially created project.", "unknown", "unknown", new ExtDate(),
				ProjectAclInfo.createDefaultRootProjectAclInfo(account, password));

		System.out.println("Calling saveProject for folder path " + TextUtils.quote(folderPath));

		saveProject(folderPath, proj, SAVE_AS_NEW);
		return proj;
	}

	/**
	 * Load the project stored in the project.idx of the passed folder.
	 * If a project with the same id is already cached, the cached one is
	 * returned; otherwise the loaded one gets the server and project ids
	 * cached into its ResourceInfos and is added to the cache.
	 */
	public static Project defrostProject(String folderPath) throws ResioXcp
	{
		String logPrefix = "PM::defrostProject: ";

		if (_debug)
		{
			System.out.println(logPrefix + "(" + folderPath + ")");
		}

		if (!new File(folderPath).exists())
		{
			ResioXcp xcp = new ResioXcp(2, folderPath);
			xcp.printStackTrace();
			throw xcp;
		}

		String projPath = folderPath + File.separator + PROJECT_IDX;

		if (!new File(projPath).exists())
		{
			System.out.println("PM::defrostProject: Throwing a ResioXcp (PROJECT_IDX_NOT_FOUND) for " + projPath);
			throw new ResioXcp(3, projPath);
		}

		if (_debug)
		{
			System.out.println("defrostProject:: Found " + projPath);
		}

		if (_debug)
		{
			System.out.println("Calling the Serialization Defroster on " + projPath);
		}

		FileInputStream fis = null;
		SerializingObjectDefroster defroster;

		try
		{
			fis = new FileInputStream(projPath);
			defroster = new SerializingObjectDefroster(fis);
		}
		catch (Exception e)
		{
			try
			{
				fis.close();
			}
			catch (Exception ce) {}
			throw new ResioXcp(4, projPath);
		}

		Project proj;

		try
		{
			proj = (Project) defroster.loadObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("defrostProject: defroster failed in directory " + projPath + ")");
			try
			{
				fis.close();
			}
			catch (Exception ce) {}
			throw new ResioXcp(5, projPath);
		}

		try
		{
			fis.close();
		}
		catch (Exception e) {}

		ObjectId projId = proj.getId();

		// Reading a project.idx whose id is already cached returns the cached instance and
		// discards the fresh copy. While it stays cached, all callers share one object per project
		// id and lock the same monitor in addResourceInfoToFolder.
		Project cached = (Project) _projectCache.getObject(projId);

		if (cached != null)
		{
			Enumeration enumer = cached.getResourceInfoRefs();

			while (enumer.hasMoreElements())
			{
				ResourceInfo ri = (ResourceInfo) enumer.nextElement();
			}

			return cached;
		}

		// Only a freshly loaded project gets the server and project ids cached into its own
		// ResourceInfo and every TOC entry. getProject(String) reports any entry where they are
		// missing.
		ObjectId serverId = _privServer.getServerId();

		Enumeration enumer = proj.getResourceInfoRefs();
		ResourceInfo projRi = proj.getResourceInfoRef();
		projRi.cacheServerId(serverId);
		projRi.cacheProjectId(projId);

		while (enumer.hasMoreElements())
		{
			ResourceInfo ri = (ResourceInfo) enumer.nextElement();
			ri.cacheProjectId(projId);
			ri.cacheServerId(serverId);
		}

		_projectCache.addObject(projId, proj);
		return proj;
	}

	/**
	 * Like defrostProject, but without a server: only the project id is
	 * cached into the ResourceInfos.
	 */
	public static Project defrostProjectStandalone(String folderPath) throws ResioXcp
	{
		if (!new File(folderPath).exists())
		{
			ResioXcp xcp = new ResioXcp(2, folderPath);
			xcp.printStackTrace();
			throw xcp;
		}

		String projPath = folderPath + File.separator + PROJECT_IDX;

		if (!new File(projPath).exists())
		{
			System.out.println("ProjectManager::defrostProject: Throwing a ResioXcp (PROJECT_IDX_NOT_FOUND) for "
							   + projPath);
			throw new ResioXcp(3, projPath);
		}

		FileInputStream fis = null;
		SerializingObjectDefroster defroster;

		try
		{
			fis = new FileInputStream(projPath);
			defroster = new SerializingObjectDefroster(fis);
		}
		catch (Exception e)
		{
			try
			{
				fis.close();
			}
			catch (Exception ce) {}
			throw new ResioXcp(4, projPath);
		}

		Project proj;

		try
		{
			proj = (Project) defroster.loadObject();
		}
		catch (Exception e)
		{
			System.out.println("defrostProject: defroster failed in directory " + projPath + ")");
			try
			{
				fis.close();
			}
			catch (Exception ce) {}
			throw new ResioXcp(5, projPath);
		}

		try
		{
			fis.close();
		}
		catch (Exception e) {}

		ObjectId projId = proj.getId();

		Project cached = (Project) _projectCache.getObject(projId);

		if (cached != null)
		{
			Enumeration enumer = cached.getResourceInfoRefs();

			while (enumer.hasMoreElements())
			{
				ResourceInfo ri = (ResourceInfo) enumer.nextElement();
			}

			return cached;
		}

		Enumeration enumer = proj.getResourceInfoRefs();
		proj.getResourceInfoRef().cacheProjectId(projId);

		while (enumer.hasMoreElements())
		{
			((ResourceInfo) enumer.nextElement()).cacheProjectId(projId);
		}

		_projectCache.addObject(projId, proj);
		return proj;
	}

	/**
	 * Delete the project.idx file in the passed folder.
	 */
	public static void deleteProject(String folderPath) throws ResioXcp
	{
		String projPath = makeProjectPath(folderPath);

		new File(projPath).delete();
	}

	/**
	 * Serialize the project into the project.idx file of the passed folder,
	 * after caching the server and project ids into its ResourceInfos.
	 * 
	 * @param folderPath	the directory that holds (or will hold) the
	 *				project.idx file -- NOT the project.idx file itself.
	 *
	 * @param proj 	The Project object to save
	 *
	 * @param overwrite	if true the project is saved with saveObjectAsNew,
	 *                    otherwise with saveObject
	 *
	 * @throws ResioXcp	if the file can't be opened or the project
	 * 		can't be serialized
	 *
	 */
	public static void saveProject(
			String folderPath,
			Project proj,
			boolean overwrite)
			throws ResioXcp
	{
		String fName = "PM:saveProject: ";

		if (_debug)
		{
			System.out.println(fName+"(" + folderPath + ")");
		}

		String projPath = makeProjectPath(folderPath);
		File projFile = new File(projPath);

		FileOutputStream fos = null;
		SerializingObjectFreezer freezer = null;

		try
		{
			// Opening the stream truncates any existing project.idx right away.
			fos = new FileOutputStream(projFile);
			freezer = new SerializingObjectFreezer(fos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ResioXcp(16, makeProjectPath(folderPath));
		}

		// The ids are refreshed on the project's own ResourceInfo and on every TOC entry before
		// freezing.
		ObjectId serverId = _privServer.getServerId();
		ObjectId projId = proj.getId();
		ResourceInfo ri = proj.getResourceInfoRef();
		ri.cacheServerId(serverId);
		ri.cacheProjectId(projId);

		Enumeration enumer = proj.getResourceInfoRefs();
		if (enumer.hasMoreElements())
		{
			while (enumer.hasMoreElements())
			{
				ri = (ResourceInfo) enumer.nextElement();
				ri.cacheServerId(serverId);
				ri.cacheProjectId(projId);
			}
		}

		try
		{
			// Every caller in this class passes SAVE_AS_NEW, that is true.
			if (overwrite)
			{
				freezer.saveObjectAsNew(proj);
			}
			else
			{
				freezer.saveObject(proj);
			}
		}
		catch (FreezeXcp fx)
		{
			fx.printStackTrace();
			System.out.println(fName+"failed to save project " + folderPath);
			try
			{
				fos.close();
			}
			catch (Exception e) {}
			throw new ResioXcp(15, folderPath);
		}

		try
		{
			fos.close();
		}
		catch (Exception e)
		{
			// just swallow it
		}

		if (_debug)
		{
			System.out.println(fName + "saved project " + folderPath);
		}
	}

	public static String makePathname(String folderName, String filename)
	{
		// Example: makePathname("/srv/root", "a.txt") gives "/srv/root" + File.separator +
		// "a.txt". When currentOS() is 4 the whole result is composed, so every path used as an
		// index key has the same form.
		String result =
			folderName
			+ File.separator 	// always known at runtime
			+ filename;

		if (SysUtils.currentOS() == 4)
		{
			return AccentComposer.composeAccents(result);
		}
		else
		{
			return result;
		}
	}


    /**
     * Make a pathname from a folder pathname (folderName), a filename and
     * an extension. The extension is not appended if it equals the file
     * separator.
	 */
	public static String makePathname(
		String folderName,
		String filename,
		String extension)
	{
		String result =
			folderName
			+ File.separator 	// always known at runtime
			+ filename;

		// Example: ("/d", "n", ".txt") gives "/d/n.txt". An extension equal to File.separator is
		// left off, giving "/d/n".
		if (!extension.equals(File.separator))
		{
			result += extension;
		}

		if (SysUtils.currentOS() == 4)
		{
			return AccentComposer.composeAccents(result);
		}
		else
		{
			return result;
		}
	}

	private static String makeProjectPath(String folderPath)
	{
		return makePathname(folderPath, PROJECT_IDX);
	}

	/**
	 * Returns true iff pathname lies below the folder folderPath.
	 */
	private static boolean isInsideFolder(String folderPath, String pathname)
	{
		try
		{
			// Canonical paths resolve "..", "." and symbolic links first. A name such as "../b" in
			// folder "/srv/a" therefore becomes "/srv/b" and is rejected.
			String base = new File(folderPath).getCanonicalPath();
			String target = new File(pathname).getCanonicalPath();

			// Appending the separator keeps siblings with a common prefix out. With base
			// "/srv/a/", the target "/srv/ab" fails. The folder itself also fails, because its
			// canonical path has no trailing separator.
			if (!base.endsWith(File.separator))
			{
				base += File.separator;
			}

			return target.startsWith(base);
		}
		catch (IOException e)
		{
			// A path that can't be canonicalized counts as outside the folder.
			return false;
		}
	}

	/**
	 * Returns true iff a project.idx file exists in the specified
	 * directory. Does not verify its contents.
	 */
	private static boolean projectExists(String path)
	{
		return new File(makeProjectPath(path)).exists();
	}

	public static void sayHello()
	{
		System.out.println("ProjectManager: Saying hello.");
	}


	/**
	 * Rename a file or folder within the folder destFolderId from oldName
	 * to newName, update its resource entry's name and, for a folder,
	 * store srcRi as the folder project's own ResourceInfo.
	 *
	 */
	public static void rename(
		Project destProj,
		ObjectId destFolderId,
		ObjectId resourceId,
		ResourceInfo srcRi,
		String oldName,
		String newName) throws ResioXcp
	{
		System.out.println("Changing filename from " + oldName + " to " + newName);

		String destPath = findPathname(destFolderId);

		if (destPath == null)
		{
			throw new ResioXcp(6, destFolderId.toString());
		}

		String oldUniFile = makePathname (destPath, oldName);
		String newUniFile = makePathname (destPath, newName);

		// Both the old and the new name must stay inside the folder, so neither end of the rename
		// can be reached through ".." or a separator in the name.
		if (!isInsideFolder(destPath, oldUniFile) || !isInsideFolder(destPath, newUniFile))
		{
			throw new ResioXcp (40, resourceId.toString ());
		}

		File srcFile = new File (oldUniFile);
		File destFile = new File (newUniFile);

		boolean successful =
			srcFile.renameTo (destFile);

		if (successful)
		{
			System.out.println ("Successfully changed pathname from "
								+ TextUtils.quote(oldUniFile)
								+ " to "
								+ TextUtils.quote(newUniFile));

			System.out.println("ProjectManager::rename: First remap resourceId "
							   + resourceId + " from "
							   + debugFindPathname (resourceId)
							   + " to " + newUniFile);

			ResourceEntry entry = (ResourceEntry) _resourceTable.get(resourceId);

			if (entry != null)
			{
				// The table entry takes srcRi's resource name, not newName, and findPathname
				// builds paths from these names.
				entry.setName(srcRi.getResourceName());
			}

			//---------------------------------------------------------------------
			//  If the destination is a directory, update and save its project.
			//---------------------------------------------------------------------

			if (destFile.isDirectory())
			{
				// For a folder, the project is found through the entry renamed above and saved
				// into the renamed directory.
				Project folder = getProject(resourceId);

				folder.setResourceInfoRef(srcRi);

				saveProject(newUniFile, folder, ProjectManager.SAVE_AS_NEW);
			}

			System.out.println ("After renaming "+ oldUniFile + " to " + newUniFile
							   + ", the resource name is "
								+ debugFindPathname(resourceId));
		}
		else
		{
			System.out.println ("Failed to change pathname from "
								+ TextUtils.quote(oldUniFile)
								+ " to "
								+ TextUtils.quote(newUniFile));

			throw new ResioXcp (40, resourceId.toString ());
		}
	}

        /**
         *   Prints all indexed ids with their paths and parents.
         */
	public static void debugPrintIdMap()
	{
		Enumeration enumer = _resourceTable.getKeys();

		if (enumer.hasMoreElements())
		{
			System.out.println("debugPrintIdMap:"
							   + "Here are all the indexed Ids");
			System.out.println(
				"--------------------------------------------------------------");

			while (enumer.hasMoreElements())
			{
				ObjectId id = (ObjectId) enumer.nextElement();
				ResourceEntry entry = (ResourceEntry) _resourceTable.get(id);
				String val = ProjectManager.debugFindPathname(id);

				if (entry != null)
				{
					ObjectId parentId = entry.getParentId();

					String parentIdStr = null;

					if (parentId != null)
					{
						parentIdStr = parentId.toString ();
					}
					else
					{
						parentIdStr = "root";
					}

					System.out.println(id.toString () + " --> " + val
										+ " (parent:" + parentIdStr + ")");
				}
			}

			System.out.println(
				"--------------------------------------------------------------");
		} 
		else
		{
			System.out.println("ERROR: There are no indexed resourceIds (not even the root!)");
		}
	}

	public static Hashtable getServerIdx()
	{
		return new Hashtable();
	}

	public static Hashtable getIndexedDirs()
	{
		return _indexedDirs;
	}

	public static Hashtable getIndexedElements()
	{
		return _indexedElements;
	}

	private static int _indexingLevel = 0;
	private static Hashtable _indexedElements;
	private static Hashtable _indexedDirs;
	private static PrivServer _privServer;
	private static AppSettings _appSettings;
	private static ResourceTable _resourceTable;
	private static String _rootFolderPath;

	/**
	 * Build the in-memory resource table, starting at the root folder.
	 *
	 * @throws ResioXcp	if rootDir is not a directory or nothing could be
	 *			indexed
	 */
	private static void buildServerIdx(String rootDir) throws ResioXcp
	{
		if (rootDir == null)
        {
			throw new NullPointerException("rootDir");
        }

		// Each call starts a new table, so entries from an earlier build are dropped.
		_resourceTable = new ResourceTable();

        // Make sure the folder actually exists
		if (!new File(rootDir).isDirectory())
		{
			throw new ResioXcp(8,
							   rootDir);
		}

		// The root gets a null name and a null parent. getPathSequence relies on that null parent
		// to stop at the root, and getParentId returns null for it.
		addToServerIdx(_rootFolderId, null, null);

		Enumeration enumer = _resourceTable.getKeys();
        if (!enumer.hasMoreElements())
        {
        	System.out.println("ERROR: There are no indexed resourceIds (not even the root " + rootDir + ")!");
        	throw new ResioXcp(8,
                                                    rootDir);
        }
	}

	/**
	 * Add a resource entry for the folder projId and, recursively,
	 * for every resource and subfolder it contains.
	 */
	private static void addToServerIdx(
			ObjectId projId, String newPathPrefix, ObjectId trueparentID) throws ResioXcp
	{
		String logPrefix = "PM::addToServerIdx ";

		Project folderProj = null;

		// The entry is added before the project is read, so the folder is in the table even if its
		// project.idx can't be loaded; only its children are then missing. Parents are always
		// added before their children, which addResourceEntry needs to link a child into its
		// parent's child list.
		addResourceEntry(projId, newPathPrefix, trueparentID);


		try
		{
			folderProj = getProject(projId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(logPrefix + "Tried to map folderId " + projId + " to folderName "
							   + TextUtils.quote(newPathPrefix) + " with parentId " + trueparentID);
			return;
		}

		Enumeration enumer = folderProj.getResourceInfoRefs();

		while (enumer.hasMoreElements())
		{
			ResourceInfo ri = (ResourceInfo) enumer.nextElement();
			String resName = ri.getResourceName();

			if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
			{
				addToServerIdx(ri.getResourceId(), resName, projId);
			}
			else
			{
				addResourceEntry(ri.getResourceId(), resName, projId);
			}
		}
	}

	public static PrivServer getServer()
	{
		return _privServer;
	}

	/**
	 * Returns the ResourceInfos along the path from the resource up to
	 * (but excluding) the root folder, starting with the resource's own
	 * ResourceInfo.
	 *
	 * Throws a NullPointerException in case the passed resourceId
	 * is null.
	 */
	public static Vector getResourceInfoPathToResource( ObjectId resourceId )
		throws ResioXcp
	{
		if( resourceId == null )
		{
			throw new NullPointerException( "resourceId" );
		}

		Vector resourceInfoPath = new Vector();
		ObjectId parentId = null;

		ResourceEntry entry = (ResourceEntry) _resourceTable.get( resourceId );
		if (entry == null)
		{
			throw new ResioXcp( 39, resourceId.toString() );
		}

		// loop upward, accumulating ResourceInfos up until we get to the root
		while ((parentId = entry.getParentId()) != null)
		{
			ResourceInfo ri = null;
			Project parentFolder = null;

			try
			{
				parentFolder = getProject(parentId);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
				throw new ResioXcp(6, parentId.toString ());
			}

			try
			{
				// Each ResourceInfo comes from the parent folder's TOC. The root has no parent, so
				// it is never included.
				ri = parentFolder.getResourceInfoRef(resourceId);

				resourceInfoPath.addElement( ri );
			}
			catch (Exception e)
			{
				// Couldn't find the resource info
				e.printStackTrace ();
				throw new ResioXcp(6, parentId.toString ());
			}

			try
			{
				entry = (ResourceEntry) _resourceTable.get (parentId);

				// A parent missing from the table ends the walk early with what has been collected
				// so far.
				if( entry == null )
				{
					return resourceInfoPath;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new ResioXcp (6, parentId.toString ());
			}

			resourceId = parentId;
		}

		return resourceInfoPath;
	}


	/**
	 * Returns the names along the path from the resource up to the root,
	 * ending with the root folder path.
	 */
	public static Vector getPathSequence(ObjectId resourceId)
		throws ResioXcp
	{
		String fName = "PM::getPathSequence: ";

		if (resourceId == null)
		{
			throw new NullPointerException("resourceId");
		}

		Vector pathSequence = new Vector();

		ObjectId parentId = null;

		// Start by looking up the entry for the current resource

		ResourceEntry entry =
			(ResourceEntry) _resourceTable.get(resourceId);

		if (entry == null)
		{
			System.out.println(fName+"No entry for resourceId " + resourceId);
			throw new ResioXcp(39, resourceId.toString ());
		}

		// The root's entry has a null parent, so the loop stops there without adding the root's
		// name; the root is represented by _rootFolderPath instead. Example: "doc" in folder "A"
		// below the root gives ["doc", "A", rootPath].
		parentId = entry.getParentId ();

		while (parentId != null)
		{
			pathSequence.addElement(entry.getName ());
			entry = (ResourceEntry) _resourceTable.get (parentId);

			if (entry == null)
			{
				throw new ResioXcp(39,
								   resourceId.toString ());
			}

			parentId = entry.getParentId();
		}

		pathSequence.addElement(_rootFolderPath);   // the root itself

		return pathSequence;
	}

	public static Vector getIdPathSequence(ObjectId resourceId)
		throws ResioXcp
	{
		if (resourceId == null)
		{
			throw new NullPointerException("resourceId");
		}

		Vector pathSequence = new Vector();

		ObjectId curId = resourceId;

		ResourceEntry entry = (ResourceEntry) _resourceTable.get (curId);

		if (entry == null)
		{
			throw new ResioXcp(
				39,
				resourceId.toString ()
			);
		}

		while (curId != null)
		{
			// Ids run from the resource itself up to and including the root.
			pathSequence.addElement(curId);
			entry = (ResourceEntry) _resourceTable.get (curId);

			if (entry == null)
			{
				throw new ResioXcp(
					39,
					resourceId.toString()
				);
			}

			curId = entry.getParentId();
		}

		return pathSequence;
	}

	/**
	 *
	 * @return	The resource path or folder path in the case you pass a folderId.
	 *
	 */
	public static String findPathname(ObjectId resourceId) throws ResioXcp
	{
		Vector pathSequence = getPathSequence (resourceId);
		int size = pathSequence.size ();

		String resourcePath = "";

		// The sequence runs from the resource up to the root, so it is walked backwards. Example:
		// ["doc", "A", "/srv/root"] gives "/srv/root/A/doc", with File.separator between parts and
		// none at the end. For the root itself the result is just the root path.
		for (int i = size - 1; i >= 0; i--)
		{
			resourcePath += (String)pathSequence.elementAt(i);

			if (i > 0)
			{
				resourcePath += File.separator;
			}
		}

		return resourcePath;
	}

	/**
	 * Remove the ResourceInfo for the passed id from its parent folder's
	 * project and save that project. Errors are ignored.
	 */
	public static void removeResourceIdFromContainerFolder(
		ObjectId folderId)
	{
		try
		{
			// Every error, including an unknown parent, is silently ignored.
			ObjectId parentId = getParentId(folderId);

			Project project = getProject(parentId);

			project.removeResourceInfo(folderId);

			saveProject(
				ProjectManager.findPathname(parentId),
				project,
				SAVE_AS_NEW);
		}
		catch (Exception e) {}
	}


	/**
	 * Like findPathname, but returns null instead of throwing.
	 *
	 */
	public static String debugFindPathname(ObjectId id)
	{
		String pathname = null;

		try
		{
			pathname = ProjectManager.findPathname(id);
		}
		catch (Exception e) {}

		return pathname;
	}

	public static ObjectId getParentId(ObjectId resourceId)
		throws ResioXcp
	{
		ResourceEntry entry = null;

		if ((entry = (ResourceEntry) _resourceTable.get(resourceId)) != null)
		{
			return entry.getParentId();
		}

		System.out.println("ProjectManager.getParentId: Could not find resourceId " + resourceId);
		throw new ResioXcp(39, resourceId.toString());
	}

	public static ObjectId getParentIdNoXcp(ObjectId resourceId)
	{
		ResourceEntry entry =
			(ResourceEntry) _resourceTable.get(resourceId);

		// null both for an unknown id and for the root.
		if (entry == null)
		{
			return null;
		}
		else
		{
			return entry.getParentId();
		}
	}

	public static void deleteResourceChildEntry(ObjectId resourceId)
	{
		// Detaches the id from its parent's child list only; the entry itself stays in the table.
		ObjectId parentId = getParentIdNoXcp(resourceId);

		if (parentId != null)
		{
			ResourceEntry entry =
				(ResourceEntry) _resourceTable.get(parentId);

			if (entry != null)
			{
				entry.removeChildId(resourceId);
			}
		}
	}

	public static void deleteResourceEntry(ObjectId resourceId)
	{
		String logPrefix = "PM::deleteResourceEntry: ";

		try
		{
			deleteResourceChildEntry(resourceId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (_resourceTable.remove(resourceId) == null)
		{
		}
	}

	public static void deleteResourceEntryRecursively(ObjectId resourceId)
	{
		String logPrefix = "PM::deleteResourceEntryRecursively: ";

		ResourceEntry entry =
			(ResourceEntry) _resourceTable.get(resourceId);

		if (entry != null)
		{
			Enumeration enumer = entry.getChildIds();

			if (enumer.hasMoreElements())
			{
				while (enumer.hasMoreElements())
				{
					deleteResourceEntryRecursively((ObjectId) enumer.nextElement());
				}
			}
		}

		// Children are removed before the entry itself, while their ids can still be read from it.
		// The parent's child list is not touched here; scheduleForDelete calls
		// deleteResourceChildEntry first for that.
		_resourceTable.remove(resourceId);
	}

	public static void addResourceEntry(
		ObjectId resourceId,
		String name,
		ObjectId parentId)
	{
		String logPrefix = "PM::addResourceEntry: ";

		// The parent must already be in the table. Otherwise the child entry exists but the parent
		// doesn't list it, and deleteResourceEntryRecursively on the parent won't reach it.
		_resourceTable.put(resourceId, new ResourceEntry(name, parentId));

		if (parentId != null)
		{
			ResourceEntry entry =
				(ResourceEntry) _resourceTable.get(parentId);

			if (entry != null)
			{
				entry.addChildId(resourceId);
			}
			else
			{
				System.out.println(logPrefix + "We just added resourceId " + resourceId
								   + " and set its parentId to " + parentId
								   + " but that Id doesn't have a mapping!");
			}
		}
	}


	/**
	 * Return the file path of the resource, built from its parent folder's
	 * path and the filename in its ResourceInfo, or null if it can't be
	 * determined.
	 */
	public static String findResourcePathname(ObjectId baseResourceId)
	{
		String logPrefix = "PM::findResourcePathname: ";

		try
		{
			ObjectId parentId = getParentIdNoXcp(baseResourceId);

			if (parentId == null)
			{
				return null;
			}

			// Unlike findPathname, which joins resource names, this uses the filename recorded in
			// the ResourceInfo, which may differ from the resource name.
			ResourceInfo ri = getProject(parentId).getResourceInfoRef(baseResourceId);

			String folderPath = debugFindPathname(parentId);

			if (folderPath == null)
			{
				return null;
			}

			String resPathname =
				makePathname(folderPath, ri.getFilename());

			return resPathname;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return null;
		}
	}

    //-------------------------------------------------------------------
	//
	//  Looks in the specified folder's TOC for a level 1 default
	//  ProjectAclInfo. If there is none, the root folder gets the default
	//  root level 1 one; for other folders the ancestors are searched for a
	//  level 2 default, falling back to the default root level 2 one.
	//
	public static ProjectAclInfo getDefaultProjectAclInfo(
			ObjectId folderId)
			throws ResioXcp
	{
		Project	folder = ProjectManager.getProject(folderId);
		ProjectAclInfo pai = folder.getDefaultProjectAclInfo(1);  // look for L1 default
		if (pai == null)
		{
			// The root falls back to the built-in level 1 default and never consults ancestors.
			if (folderId.equals(ProjectManager.getRootFolderId()))
			{
				pai = ProjectAclInfo.createDefaultRootLevel1ProjectAclInfo();
			}
			else
			{
				ObjectId curFolderId = folderId;
				// Walking up, the first ancestor with a level 2 default wins. The folder itself is
				// not checked for a level 2 default.
				while (pai == null)
				{
					curFolderId= ProjectManager.getParentIdNoXcp(curFolderId);
					if (curFolderId == null)
					{
						// Reached the top without finding one.
						pai = ProjectAclInfo.createDefaultRootLevel2ProjectAclInfo();
						break;
					}
					else
					{
						Project curFolder = ProjectManager.getProject(curFolderId);
						pai = curFolder.getDefaultProjectAclInfo(2);
					}
				}   // end while
			}
		}

		return pai;
	}

	/**
	 * Compute the effective permissions of the folder, starting from the
	 * passed ProjectAclInfo fixed up with the folder's own one.
	 */
	public static EffectivePermissions getEffectivePermissions(
		ObjectId folderId,
		ProjectAclInfo pai)
		throws ResioXcp
	{
		if( folderId == null )
		{
			throw new NullPointerException( "folderId" );
		}

		// The walk starts at the folder with the fixed-up info and continues with the folder's
		// parent.
		ProjectAclInfo fixedPai = ProjectAclInfo.fixup(pai, getProject(folderId).getProjectAclInfo());

		return getEffectivePermissions(getParentIdNoXcp(folderId), folderId, fixedPai);
	}

	/**
	 * Accumulate the entries of pai and, as long as inheritance is on, of
	 * the ancestors' ProjectAclInfos. Entries are keyed by lower-cased
	 * account name; entries for the same account with a different password
	 * get a numbered suffix. For every entry the folders contributing it
	 * are recorded.
	 */
	public static EffectivePermissions getEffectivePermissions(
		ObjectId parentId,
		ObjectId folderId,
		ProjectAclInfo pai)
		throws ResioXcp
	{
		String logPrefix = "PM::getEffectivePermissions: ";

		Hashtable entryAccounts = new Hashtable();
		Hashtable permissionCarrierFolders = new Hashtable();
		ProjectAclInfo epai = new ProjectAclInfo();

		while (true)
		{
			pai.getPermissions();

			AccountsPasswords aps = pai.getAccountsPasswords();
			Enumeration enumer = aps.keys();

			while (enumer.hasMoreElements())
			{
				String account = (String) enumer.nextElement();
				String password = ((AccountPassword) aps.get(account))._password;

				// Example: "Bob" with password "x" in the folder and "bob" with password "y" in
				// the parent give the entries "bob" and "bob(1)". The same account and password,
				// compared case-insensitively, go to one entry.
				String lcAccount = account.toLowerCase();
				String lcPassword = password.toLowerCase();
				String accountKey = lcAccount + ":" + lcPassword;

				String entryName = lcAccount;
				String existing = (String) entryAccounts.get(entryName);
				int n = 1;

				while (existing != null && !existing.equals(accountKey))
				{
					entryName = lcAccount + "(" + n + ")";
					existing = (String) entryAccounts.get(entryName);
					n++;
				}

				entryAccounts.put(entryName, accountKey);
				epai.addPermissionsForEntry(entryName, pai.getPermissionsForEntry(account));

				Vector folders = (Vector) permissionCarrierFolders.get(entryName);

				if (folders == null)
				{
					folders = new Vector();
					permissionCarrierFolders.put(entryName, folders);
				}

				if (folderId != null)
				{
					folders.addElement(folderId);
				}
			}

			// The walk stops at the root, whose parent id is null, or at the first folder that
			// doesn't inherit. That folder's own entries are still included.
			if (parentId == null || !pai.getInherit())
			{
				return new EffectivePermissions(epai, permissionCarrierFolders);
			}

			pai = getProject(parentId).getProjectAclInfo();
			folderId = parentId;
			parentId = getParentIdNoXcp(parentId);
		}
	}

	private static boolean _debug = false;
	public static boolean _reindexDebug = false;

}  // end class
