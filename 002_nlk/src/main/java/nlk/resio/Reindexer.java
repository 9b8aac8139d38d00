package nlk.resio;

import core.util.SysUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.DuplicateElementXcp;
import nlk.util.AccentComposer;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.TextUtils;

/**
 * I Reindex a ResIO Project folder by opening its project.idx file, and comparing the list of resources found in it with the list of files in the folder.
 *
 * I remove entries in the project.idx list that don't correspond to a file in the folder, I ensure that there is a ResourceInfo in the project.idx corresponding
 * to every file in the folder, and if any changes are made to the contents of the project.idx, I save the project at the end of reindexing.
 *
 * I also fix outdated ResourceInfo and ProjectAclInfo objects.
 *
 * Clients can use me in the following pattern:
 *
 * new Reindexer(folderPath).reindex(true)
 */
public class Reindexer {
	private boolean _succeeded = false;
	private boolean _projectModified = false;
	private Project _project;
	private String _folderPath;
	private static PrivServer _privServer;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.exit(0);
		}

		new Reindexer(args[0]).reindex(true);
	}

	public Reindexer(String folderPath) {
		if (folderPath == null) {
			throw new NullPointerException("folderPath");
		}
		_folderPath = folderPath;
		_privServer = PrivServer.getPrivServer();
	}

	public synchronized boolean reindex(boolean recurse) {
		String logPrefix = "Reindexer::reindex: ";
		Hashtable resourceInfoMap = new Hashtable();
		Hashtable fileMap = new Hashtable();
		Hashtable matchedFiles = new Hashtable();
		Hashtable matchedInfos = new Hashtable();
		_project = getIndexCapableProject(_folderPath);
		if (_project == null) {
			return false;
		}
		buildListOfIndexableFiles(fileMap);
		buildListOfIndexableResourceInfos(resourceInfoMap);
		matchResourceInfosToFiles(resourceInfoMap, fileMap, matchedFiles, matchedInfos);
		// At this point, resourceInfoMap holds the ResourceInfos that had no file to match them. We remove these ResourceInfos from the project.
		removeUnmappedResourceInfos(resourceInfoMap);
		// fileMap may still hold Files that have no matching ResourceInfo in the Project's ResourceInfo list. We add
		// new ResourceInfos to the Project for these Files.
		addNewResourceInfosForRemainingFiles(fileMap, matchedFiles, matchedInfos);
		fixupResourceIdsInResourceInfos(matchedFiles, matchedInfos);
		if (recurse) {
			// Recursively Reindex subfolders.
			reIndexSubFolders(matchedFiles);
		}
		fixOldProjectAclInfos();
		zipUnzippedCmaps();
		fixAliasResources();
		if (_projectModified) { // Update the project.idx indexed-version of the project's data.
			System.out.println(logPrefix + "Folder " + _folderPath + " was modified, so save it.");
			try {
				ProjectManager.saveProject(_folderPath, _project, true);
			} catch (Exception e) {
				System.out.println(logPrefix + "\u0007" + "An error occurred while trying to save project in folder " + _folderPath);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	* For each matched File: if it is a directory, make sure the ResourceInfo's resourceId is the Id of the subproject in that folder, and drop the
	* ResourceInfo if no subproject can be opened or created. For a plain file, make sure the ResourceInfo's size agrees with the file's length.
	*
	* Finally, any ResourceInfo whose Id equals its resourceId gets a new Id.
	*/
	private void fixupResourceIdsInResourceInfos(Hashtable files, Hashtable fileInfos) {
		String logPrefix = "Reindexer::fixupResourceIdsInResourceInfos: ";
		Enumeration enumeration = files.elements();
		File file;
		ResourceInfo info;
		while (enumeration.hasMoreElements()) {
			file = (File) enumeration.nextElement();
			info = (ResourceInfo) fileInfos.get(file);
			if (file.isDirectory()) {
				// Open (or create) the subproject and make sure the ResourceInfo refers to it by its Id.
				String subFolderPath = ProjectManager.makePathname(_folderPath, canonicalFilename(file.getName()));
				Project subProject = getIndexCapableProject(subFolderPath);
				if (subProject == null) {
					System.out.println(logPrefix + "\u0007" + "ERROR: During re-indexing, " + "could not create or read a valid Project from folder " + subFolderPath);
					ResourceInfo orphanedInfo = (ResourceInfo) fileInfos.remove(file);
					files.remove(file);
					ProjectManager.removeResourceInfoFromProject(_project, orphanedInfo);
					_projectModified = true;
					_privServer.notifyResourceDeleted(_project.getId(), orphanedInfo.getResourceId());
					continue;
				}
				if (!info.getResourceId().equals(subProject.getId())) {
					System.out.println(logPrefix + "ResourceName " + info.getResourceName() + " has a resourceId == " + info.getResourceId() + " which is not equal to the subProject's Id of " + subProject.getId() + "\n" + "So setting the ResourceInfo's Id to " + subProject.getId());
					ProjectManager.removeResourceInfoFromProject(_project, info);
					_projectModified = true;
					info.setNewResourceId(subProject.getId());
					try {
						_project.addResourceInfoRef(info);
					} catch (DuplicateElementXcp xcp) {
						xcp.printStackTrace();
					}
					_projectModified = true;
				}
			} else { // Should be a file object. See if its length agrees with the info's Size field.
				if (info.getResourceSize() == -1 || info.getResourceSize() != file.length()) {
					info.setResourceSize(file.length());
					_projectModified = true;
				}
			}
			// If the Id and resourceId are the same, give the ResourceInfo a new Id.
			if (info.getResourceId().equals(info.getId())) {
				ProjectManager.removeResourceInfoFromProject(_project, info);
				info.setIdToNewId(new ObjectId());
				try {
					_project.addResourceInfoRef(info);
				} catch (DuplicateElementXcp xcp) {
					xcp.printStackTrace();
				}
				_projectModified = true;
			}
		}
	}

	public void reIndexSubFolders(Hashtable files) {
		Enumeration enumeration = files.elements();
		File file;
		while (enumeration.hasMoreElements()) {
			file = (File) enumeration.nextElement();
			if (file.isDirectory()) {
				String subFolderPath = ProjectManager.makePathname(_folderPath, canonicalFilename(file.getName()));
				new Reindexer(subFolderPath).reindex(true);
			}
		}
	}

	private Project getIndexCapableProject(String folderPath) {
		return openProject(folderPath);
	}

	/**
	 * Any ResourceInfo in the project with x-cmap as the major type whose file is not in zip format gets its file converted to zip format.
	 */
	private void zipUnzippedCmaps() {
		String logPrefix = "Reindexer::zipUnzippedCmaps: ";
		Enumeration enumeration = _project.getResourceInfoRefs();
		ResourceInfo resourceInfo;
		while (enumeration.hasMoreElements()) {
			resourceInfo = (ResourceInfo) enumeration.nextElement();
			if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
				String cmapPath = ProjectManager.makePathname(_folderPath, resourceInfo.getFilename());
				if (!ProjectManager.inZipFormat(cmapPath)) {
					System.out.println(logPrefix + "Zipping up " + cmapPath);
					ProjectManager.convertFileToZipFormat("cmap", cmapPath);
				}
			}
		}
	}

	/**
	* For ResourceInfos with the major type x-nlk-alias, fill in the alias target name and alias target MIME type from the ResourceInfo's own
	* resourceName and MIME type when they are missing.
	*/
	private void fixAliasResources() {
		String logPrefix = "Reindexer::fixAliasResources: ";
		Enumeration enumeration = _project.getResourceInfoRefs();
		ResourceInfo resourceInfo;
		Object obj;
		while (enumeration.hasMoreElements()) {
			resourceInfo = (ResourceInfo) enumeration.nextElement();
			if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
				obj = resourceInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
				if (obj == null) {
					System.out.println(logPrefix + "Setting the resourceName " + resourceInfo.getResourceName() + " in the alias.");
					resourceInfo.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, resourceInfo.getResourceName());
					_projectModified = true;
				}
				obj = resourceInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
				if (obj == null) {
					System.out.println(logPrefix + "Setting the resourceMIMEType " + resourceInfo.getResourceMIMETypeRef() + " in the alias.");
					resourceInfo.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, resourceInfo.getResourceMIMETypeRef());
					_projectModified = true;
				}
			}
		}
	}

	/**
	* If an entry in the ProjectAclInfo still has the old "write" permission, we replace it with the "modify_delete_folder",
	* "add_modify_delete_resources" and "add_folder" permissions.
	*/
	private void fixOldProjectAclInfos() {
		String logPrefix = "Reindexer::fixOldProjectAclInfos: ";
		ProjectAclInfo projAclInfo = _project.getProjectAclInfo();
		Hashtable windict = projAclInfo.getAllEntriesContainingPermission("write");
		if (windict.size() > 0) {
			Enumeration keys = windict.keys();
			Vector pvv;
			String key;
			String priv;
			int index;
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				pvv = (Vector) windict.get(key);
				index = -1;
				for (int i = 0; i < pvv.size(); i++) {
					priv = (String) pvv.elementAt(i);
					if (priv.equalsIgnoreCase("write")) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					pvv.removeElementAt(index);
					pvv.addElement("modify_delete_folder");
					pvv.addElement("add_modify_delete_resources");
					pvv.addElement("add_folder");
					projAclInfo.setPermissionsForEntry(key, pvv);
					_project.setProjectAclInfo(projAclInfo);
					System.out.println(logPrefix + "PROJECT_MODIFIED: " + "CHANGED THE ProjectAclInfo. It was probably an old one.");
					_projectModified = true;
				}
			}
		}
	}

	private void printProjectResourceInfos() {
		String logPrefix = "Reindexer::printProjectResourceInfos: ";
		Enumeration info;
		ResourceInfo resinfo;
		info = _project.getResourceInfoRefs();
		if (info.hasMoreElements()) {
			System.out.println(logPrefix + "Here is the list of ResourceInfos:");
			while (info.hasMoreElements()) {
				resinfo = (ResourceInfo) info.nextElement();
				System.out.println(canonicalForm(resinfo) + "<" + ProjectManager.makePathname(_folderPath, resinfo.getFilename()) + ">");
			}
		} else {
			System.out.println(logPrefix + "There are no ResourceInfos in the Project in folder " + TextUtils.quote(_folderPath));
		}
	}

	private void printIndexableFiles(Hashtable files) {
		String logPrefix = "Reindexer::printIndexableFiles: ";
		Enumeration fileList;
		File file;
		fileList = files.elements();
		if (fileList.hasMoreElements()) {
			System.out.println(logPrefix + "Here is the list of indexable Files:");
			while (fileList.hasMoreElements()) {
				file = (File) fileList.nextElement();
				System.out.println(canonicalForm(file) + "<" + ProjectManager.makePathname(_folderPath, canonicalFilename(file.getName())) + ">");
			}
		} else {
			System.out.println(logPrefix + "There are no indexable Files in folder " + TextUtils.quote(_folderPath));
		}
	}

	private void printMappedResourceInfos(Hashtable resourceInfos) {
		String logPrefix = "Reindexer::printMappedResourceInfos: ";
		Enumeration infos;
		ResourceInfo info;
		infos = resourceInfos.elements();
		if (infos.hasMoreElements()) {
			System.out.println(logPrefix + "Here is the list of indexable ResourceInfos:");
			while (infos.hasMoreElements()) {
				info = (ResourceInfo) infos.nextElement();
				System.out.println(canonicalForm(info) + "<" + ProjectManager.makePathname(_folderPath, info.getFilename()) + ">");
			}
		} else {
			System.out.println(logPrefix + "There are no ResourceInfos in the Project in folder " + TextUtils.quote(_folderPath));
		}
	}

	/**
	* Composes accented characters in the filename when SysUtils.currentOS() reports OS code 4; otherwise returns the name unchanged.
	*/
	public String canonicalFilename(String s) {
		if (SysUtils.currentOS() == 4) {
			s = AccentComposer.composeAccents(s);
		}
		return s;
	}

	public String canonicalForm(File file) {
		MIMEType mt = null;
		String name = canonicalFilename(file.getName());
		mt = MIMETypeFileInfoMapper.getMIMETypeThorough(file);
		String smt;
		if (file.isDirectory()) {
			smt = "x-nlk-project/x-binary||x-nlk-project/x-nlk-knowledgemodel";
		} else if (mt != null) {
			smt = mt.toString();
		} else {
			smt = "x-unknown/x-unknown";
		}
		String rnmt = MIMETypeFileInfoMapper.getResourceName(name, mt);
		return "<" + rnmt + ">" + "<" + smt + ">";
	}

	public String canonicalForm(ResourceInfo info) {
		String smt = info.getResourceMIMETypeRef().toString();
		if (smt.equalsIgnoreCase("x-nlk-project/x-binary") || smt.equalsIgnoreCase("x-nlk-project/x-nlk-knowledgemodel")) {
			smt = "x-nlk-project/x-binary||x-nlk-project/x-nlk-knowledgemodel";
		}
		return "<" + info.getResourceName() + ">" + "<" + smt + ">";
	}

	/**
	* We look through all of the indexableResourceInfos. For each ResourceInfo, we look for a File with the same canonical description in filesToMap.
	* <ol>
	* <li>If there is a match, move the File and ResourceInfo into the matched Hashtables and make sure that the ResourceInfo's filename matches the File's name.
	* <li>If there is no match, log it and leave the ResourceInfo in resourceInfos.
	* </ol>
	*/
	private void matchResourceInfosToFiles(Hashtable resourceInfos, Hashtable files, Hashtable matchedFiles, Hashtable matchedInfos) {
		String logPrefix = "Reindexer::matchResourceInfosToFiles: ";
		Enumeration enumeration;
		String key;
		ResourceInfo info;
		File file;
		String canon;
		// Process the list of indexable ResourceInfos.
		enumeration = resourceInfos.keys();
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			file = (File) files.remove(key);
			if (file == null) {
				System.out.println(logPrefix + "RI Key " + key + " did not map to any existing File object in folder " + _folderPath);
			} else {
				matchedFiles.put(file, file);
				info = (ResourceInfo) resourceInfos.remove(key);
				matchedInfos.put(file, info);
				if (info.getFilename() == null || !info.getFilename().equals(file.getName())) {
					canon = canonicalFilename(file.getName());
					System.out.println(logPrefix + "PROJECT_MODIFIED: Updating the filename field to " + canon);
					_projectModified = true;
					info.setFilename(canon);
				}
			}
		}
	}

	public void removeUnmappedResourceInfos(Hashtable resourceInfos) {
		String logPrefix = "Reindexer::removeUnmappedResourceInfos : ";
		Enumeration enumeration = resourceInfos.elements();
		ResourceInfo info;
		while (enumeration.hasMoreElements()) {
			info = (ResourceInfo) enumeration.nextElement();
			if (ProjectManager.removeResourceInfoFromProject(_project, info)) {
				System.out.println(logPrefix + "PROJECT_MODIFIED: Removing orphaned ResourceInfo " + canonicalForm(info));
				_projectModified = true;
				_privServer.notifyResourceDeleted(_project.getId(), info.getResourceId());
			}
		}
	}

	public void addNewResourceInfosForRemainingFiles(Hashtable files, Hashtable matchedFiles, Hashtable matchedInfos) {
		String logPrefix = "Reindexer::addNewResourceInfosForRemainingFiles : ";
		Enumeration enumeration = files.elements();
		File file;
		ResourceInfo info;
		String name;
		String resourceName;
		String fd;
		String bd;
		String creator;
		MIMEType mt;
		while (enumeration.hasMoreElements()) { // Auto-generate the ResourceInfo object if the File doesn't already have one.
			file = (File) enumeration.nextElement();
			name = file.getName();
			mt = MIMETypeFileInfoMapper.getMIMETypeThorough(file);
			resourceName = MIMETypeFileInfoMapper.getResourceName(name, mt);
			fd = "";
			bd = "";
			creator = "No creator";
			info = new ResourceInfo(resourceName, name, fd, bd, creator, mt);
			try {
				_project.addResourceInfoRef(info);
				matchedFiles.put(file, file);
				matchedInfos.put(file, info);
				System.out.println(logPrefix + "PROJECT_MODIFIED: Adding new ResourceInfo " + canonicalForm(info));
				_projectModified = true;
				_privServer.notifyResourceAdded(_project.getId(), info.getResourceId());
			} catch (DuplicateElementXcp xcp) {
				xcp.printStackTrace();
			}
		}
	}

	/**
	* Build up the list of files in the Project folder that correspond to things we might want to index.
	*
	* @param files
	*            the Hashtable that we will populate with the indexable files, keyed by their canonical form.
	*/
	public void buildListOfIndexableFiles(Hashtable files) {
		String logPrefix = "Reindexer::buildListOfIndexableFiles: ";
		String[] fileList;
		String name;
		File file;
		String path;
		String fileKey;
		// Get the list of file names in the folder.
		fileList = new File(_folderPath).list();
		for (int i = 0; i < fileList.length; i++) {
			name = fileList[i];
			if (SysUtils.currentOS() == 4) {
				name = AccentComposer.composeAccents(name);
			}
			// Skip empty names, names starting with '.' or ' ', and the project index file.
			if (name != null && !name.equals("") && name.charAt(0) != '.' && name.charAt(0) != ' ' && !name.equalsIgnoreCase("project.idx")) {
				// Make a File for the name to get its metadata.
				path = ProjectManager.makePathname(_folderPath, name);
				file = new File(path);
				if (file.isHidden()) {
					continue;
				}
				file.isDirectory();
				fileKey = canonicalForm(file);
				if (files.get(fileKey) == null) {
					files.put(fileKey, file);
				} else {
					String existingName = ((File) files.get(fileKey)).getName();
					if (name.equals(existingName)) { // The same name should never be listed twice in one folder.
						System.out.println(logPrefix + "BUG: already put filename " + existingName + " into our filesToMap hashtable.\n" + "We shouldn't be finding it again!");
					}
					System.out.println(logPrefix + "Warning: both files " + existingName + " and " + name + " appear to want to use the exact same value of MIMEType " + " for their ResourceInfo.\n" + "Namely " + fileKey + ". We will map " + existingName + " but not " + name);
				}
			}
		}
	}

	/**
	* Build up the list of ResourceInfo objects in the Project in the folder corresponding to things we might want to index, keyed by their canonical form.
	* ResourceInfos with an empty resourceName or one starting with '.' are removed from the Project.
	*/
	public void buildListOfIndexableResourceInfos(Hashtable resourceInfos) {
		String logPrefix = "Reindexer::buildListOfIndexableResourceInfos: ";
		Enumeration ri;
		ResourceInfo info;
		ri = _project.getResourceInfoRefs();
		String key;
		while (ri.hasMoreElements()) {
			info = (ResourceInfo) ri.nextElement();
			key = info.getResourceName();
			if (key == null || key.equals("") || key.charAt(0) == '.') {
				if (ProjectManager.removeResourceInfoFromProject(_project, info)) {
					System.out.println(logPrefix + "PROJECT_MODIFIED: Removing unreasonable ResourceInfo " + canonicalForm(info));
					_projectModified = true;
					_privServer.notifyResourceDeleted(_project.getId(), info.getResourceId());
				}
				continue;
			}
			// We're going to use our own stringification to figure out whether a match exists with a filename or not.
			key = canonicalForm(info);
			resourceInfos.put(key, info);
		}
	}

	private Project openProject(String folderPath) {
		String logPrefix = "Reindexer::buildListOfIndexableResourceInfos: ";
		Project project = null;
		try {
			project = ProjectManager.defrostProject(folderPath);
		} catch (Exception e) {
			System.out.println(logPrefix + "Could not defrost project at " + TextUtils.quote(folderPath) + ". It probably doesn't exist.");
		}
		if (project == null) {
			try {
				System.out.println(logPrefix + "Will try to create a new project at " + TextUtils.quote(folderPath));
				project = ProjectManager.createEmptyProject(folderPath);
				System.out.println(logPrefix + "And that apparently worked. Its ID is " + project.getId());
			} catch (Exception e) {
				System.out.println(logPrefix + "Could not create an empty project at " + TextUtils.quote(folderPath));
			}
		}
		return project;
	}

	public Project getProject() {
		return _project;
	}

	public boolean modified() {
		return _projectModified;
	}

	public String getFolderPath() {
		return _folderPath;
	}
}
