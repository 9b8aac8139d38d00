/*
 * Turns each resource-manager or resource-viewer request into a blocking round trip. Each method
 * builds a request event, hands it to a new EventSynchronizer that posts it and waits with no
 * timeout for exactly one reply of the expected type, then unpacks that reply. A reply carries
 * either a payload or an exception. Most methods rethrow that exception; the viewer and path
 * lookups print it and return null, an empty Vector or an empty string. Besides the core and
 * module, the only instance state is the cached local root ResourceInfo, which getLocalInfo fills
 * and getParentResourceInfos reuses. Static helpers join path Vectors into strings, reading from
 * the last element back to the first.
 */
package nlk.util;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetEffectivePermissionsEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetProjectAclInfoEvt;
import nlk.event.resourceManager.GetProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceViewerFactory.ResourceCompShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_MIMETypeEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;

public class FolderFetcher {
	/**
	 * Only stores the core and module; no request is sent until a method is called. Every
	 * synchronizer is built from these two, and the module is passed as the source of every
	 * request event.
	 */
	public FolderFetcher(Core core, Module module) {
		_core = core;
		_module = module;
	}

	/**
	 * Blocks until the single GetLocalInfoRepEvt arrives. An exception in the reply is rethrown
	 * and a missing ResourceInfo becomes a NullPointerException. Only a successful call overwrites
	 * _localRootResourceInfo, so every later call refreshes that cache.
	 */
	public ResourceInfo getLocalInfo() throws Exception {
		EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
		evtSync.reset();
		evtSync.addEventToPost(new GetLocalInfoEvt(_module));
		evtSync.addExpectedReplyEvent(new GetLocalInfoRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);
		// The reply is read straight after go returns, so the cast relies on the one expected
		// reply having been collected by then.
		GetLocalInfoRepEvt repEvt =	(GetLocalInfoRepEvt)evtSync.getReplyEvent();
		if(repEvt._exception != null) throw repEvt._exception;
		if(repEvt._resourceInfo == null) throw new NullPointerException("repEvt._resourceInfo");
		_localRootResourceInfo = repEvt._resourceInfo;
		return repEvt._resourceInfo;
	}
	
	/**
	 * This reply holds a Vector of exceptions rather than a single one. It is consulted only when
	 * no places came back, and then its first element is cast to ResioXcp and thrown. If places
	 * are present, any exceptions in the reply are ignored.
	 */
	public Vector getPlaces(String userName, String password, ProgressReporter _pgr) throws Exception {
		EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
		GetPlacesEvt getPlacesEvt = new GetPlacesEvt(_module, userName, password, _pgr);
		evtSync.reset();
		evtSync.addEventToPost(getPlacesEvt);
		evtSync.addExpectedReplyEvent(new GetPlacesRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);
		GetPlacesRepEvt repEvt =	(GetPlacesRepEvt)evtSync.getReplyEvent();
		if(repEvt._places == null) {
			if(repEvt._exceptions != null) 
				throw (ResioXcp)repEvt._exceptions.elementAt(0);
			else
				throw new NullPointerException("repEvt._places");
		}

		return repEvt._places;
	}
	
	/**
	 * Same request with no ACL helper attached.
	 */
	public Vector getFolderTOC(ObjectId serverId, ObjectId projectId, String username
			, String password, ProgressReporter pgr) throws Exception {
		return getFolderTOC(serverId, projectId, username, password, pgr, null);
	}
	
	public Vector getFolderTOC(ObjectId serverId, ObjectId projectId, String username
			, String password, ProgressReporter pgr, ACLXcpHelper aclXcpHelper) throws Exception {
		GetFolderTOCEvt getFolderTOCEvt = new GetFolderTOCEvt(_module, serverId, projectId, username, password, pgr);
		// A null helper attaches nothing, so the key "acl.xcp.helper" is present on the event only
		// when a helper was supplied.
		if(aclXcpHelper != null) getFolderTOCEvt.putTrans("acl.xcp.helper", aclXcpHelper);

		EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
		evtSync.reset();
		evtSync.addEventToPost(getFolderTOCEvt);
		evtSync.addExpectedReplyEvent(new GetFolderTOCRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);
		GetFolderTOCRepEvt repEvt =	(GetFolderTOCRepEvt)evtSync.getReplyEvent();
		if(repEvt._exception != null) throw repEvt._exception;
		// A reply with neither an exception nor a TOC becomes a NullPointerException, so a
		// successful return is never null.
		if(repEvt._folderTOC == null) throw new NullPointerException("FolderFetcher::getFolderTOC:folderTOC");
		return repEvt._folderTOC;
	}
	
	/**
	 * Returns nothing on success; success means only that the reply carried no exception. Each
	 * step of the outcome is also written to standard output.
	 */
	public void removeResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId, String username
			, String password, ProgressReporter pgr) throws Exception {
		RemoveResourceEvt removeResourceEvt = new RemoveResourceEvt(_module, serverId, projectId, resourceId, username, password, pgr);
		EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
		evtSync.reset();
		evtSync.addEventToPost(removeResourceEvt);
		evtSync.addExpectedReplyEvent(new RemoveResourceRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);
		RemoveResourceRepEvt repEvt =	(RemoveResourceRepEvt)evtSync.getReplyEvent();
		System.out.println("FolderFetcher: Got reply event " + repEvt);
		if(repEvt._exception != null) {
			System.out.println("FolderFetcher: And it contains an exception: " + repEvt._exception);
			throw repEvt._exception;
		} else {
			System.out.println("FolderFetcher: And it contains NO exceptions.");
		}
	}
	
	/**
	 * Same round trip as getLocalInfo for a single resource, but the result is not cached.
	 */
	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId projectId, ObjectId resourceId
			, String username, String password, ProgressReporter pgr) throws Exception {
		GetResourceInfoEvt getRIEvt = new GetResourceInfoEvt(_module, serverId, projectId, resourceId, username, password, pgr);
		EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
		evtSync.reset();
		evtSync.addEventToPost(getRIEvt);
		evtSync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);
		GetResourceInfoRepEvt repEvt =	(GetResourceInfoRepEvt)evtSync.getReplyEvent();
		if(repEvt._exception != null) throw repEvt._exception;
		if(repEvt._resourceInfo == null) throw new NullPointerException("resourceInfo");
		return repEvt._resourceInfo;
	}
	
	/**
	 * If the local root has not been fetched yet, getLocalInfo is called first, and its exception
	 * propagates from here. The path request always uses the fixed "guest" credentials.
	 */
	public Vector getParentResourceInfos(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws Exception {
		Vector parentResourceInfos = new Vector();
		if(_localRootResourceInfo == null) getLocalInfo();
		ObjectId localServerId = _localRootResourceInfo.getResourceId();
		GetResourceInfoPathToResourceEvt getRIPTREvt = new GetResourceInfoPathToResourceEvt(
				_module, serverId, projectId, resourceId, "guest", "guest");
		EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
		evtSync.addEventToPost(getRIPTREvt);
		GetResourceInfoPathToResourceRepEvt repEvt;
		evtSync.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);
		repEvt = (GetResourceInfoPathToResourceRepEvt)evtSync.getReplyEvent();

		// The reply's exception is rethrown before the path is touched, so the trimming below runs
		// only on a successful reply.
		if(repEvt._exception != null) throw repEvt._exception;
		// On the local server the last path element is dropped
		if(serverId.equals(_localRootResourceInfo.getCachedServerId())) repEvt._folderPath.removeElementAt(repEvt._folderPath.size() - 1);

		// This is the reply's own Vector, shortened in place when the server matches the cached
		// server id of the local root. For example, a three-element path comes back with two
		// elements.
		return repEvt._folderPath;
	}

	/**
	 * Server and project ids come from the ResourceInfo's cached ids, and the viewer's reply
	 * supplies the Component. Any exception is printed and turns into a null return, including the
	 * NullPointerException from a null ribj.
	 */
	public Component getResourceViewerComponent(ResourceInfo ribj) {
		try {
			ShowResourceInComponent_SID_PID_ResInfoEvt showResourceInComponentEvt = new ShowResourceInComponent_SID_PID_ResInfoEvt(_module);
			showResourceInComponentEvt.serverId = ribj.getCachedServerId();
			showResourceInComponentEvt.projectId = ribj.getCachedProjectId();
			showResourceInComponentEvt.resInfo = ribj;
			EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
			evtSync.reset();
			evtSync.addEventToPost(showResourceInComponentEvt);
			evtSync.addExpectedReplyEvent(new ResourceCompShownEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0L, 17);
			ResourceCompShownEvt resourceComponentEvt = (ResourceCompShownEvt)evtSync.getReplyEvent();
			return resourceComponentEvt.component;
		} catch(Exception xcp) {
			xcp.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same round trip as the ResourceInfo overload, but the viewer is addressed by URL and MIME
	 * type. Failures are likewise printed and give null.
	 */
	public Component getResourceViewerComponent(URL url, MIMEType mt) {
		try {
			ShowResourceInComponent_URL_MIMETypeEvt showResourceInComponentEvt = new ShowResourceInComponent_URL_MIMETypeEvt(_module);
			showResourceInComponentEvt.url  = url;
			showResourceInComponentEvt.mt   = mt;
			EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
			evtSync.reset();
			evtSync.addEventToPost(showResourceInComponentEvt);
			evtSync.addExpectedReplyEvent(new ResourceCompShownEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0L, 17);
			ResourceCompShownEvt resourceComponentEvt = (ResourceCompShownEvt)evtSync.getReplyEvent();
			return resourceComponentEvt.component;
		} catch(Exception xcp) {
			xcp.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses guest credentials and no progress reporter. A reply with no exception is returned as
	 * is, so a missing reader comes back as null.
	 */
	public ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws Exception {
		GetResourceReaderEvt getRREvt = 
				new GetResourceReaderEvt(_module, serverId, projectId, resourceId, "guest", "guest", null);
		GetResourceReaderRepEvt repEvt;
		EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
		evtSync.reset();
		evtSync.addEventToPost(getRREvt);
		evtSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);
		repEvt = (GetResourceReaderRepEvt)evtSync.getReplyEvent();
		if(repEvt._exception != null) throw repEvt._exception;
		return repEvt._resourceReader;
	}
	
	/**
	 * Never throws. A reply exception or one raised while waiting is printed, and an empty Vector
	 * is returned in both cases. Callers therefore cannot tell a failure from an empty path.
	 */
	public Vector getFolderPath(ObjectId serverId, ObjectId projectId, ObjectId resourceId, boolean incl_first) {
		try {
			EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
			evtSync.addEventToPost(new GetFolderPathToResourceEvt(
					_module, serverId, projectId, resourceId, "guest", "guest", incl_first));
			evtSync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0L, 17);
			GetFolderPathToResourceRepEvt repEvt = (GetFolderPathToResourceRepEvt) evtSync.getReplyEvent();
			if (repEvt._exception == null) return repEvt._folderPath;
			repEvt._exception.printStackTrace();
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		return new Vector();
	}
	
	/**
	 * Builds the string from the reply's path, starting at the second-to-last element and going
	 * down to the first, with ':' after each. For example, [a, b, c] gives "b:a:". A path of zero
	 * or one element, or any failure, gives "".
	 */
	public String getKnowledgeModelPathStr(ObjectId serverId, ObjectId projectId, ObjectId resourceId, boolean incl_first) {
		String kmPathStr = "";
		try {
			EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
			evtSync.addEventToPost(new GetKnowledgeModelPathToResourceEvt(
					_module, serverId, projectId, resourceId, "guest", "guest", incl_first));
			evtSync.addExpectedReplyEvent(new GetKnowledgeModelPathToResourceRepEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0L, 17);
			GetKnowledgeModelPathToResourceRepEvt repEvt = (GetKnowledgeModelPathToResourceRepEvt) evtSync.getReplyEvent();
			if (repEvt._exception == null) {
				for (int i = repEvt._kmPath.size() - 2; i >= 0; i--) {
					kmPathStr += repEvt._kmPath.elementAt(i);
					kmPathStr += ":";
				}
				return kmPathStr;
			}
			repEvt._exception.printStackTrace();
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		return kmPathStr;
	}

	/**
	 * Sends the same request as getResourceReader, then reads the resource and casts it to
	 * AliasResource. If the resource is some other type, a ClassCastException reaches the caller
	 * along with any read exception.
	 */
	public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws Exception {
		GetResourceReaderEvt	getRREvt = 
				new GetResourceReaderEvt(_module, serverId, projectId, resourceId, "guest", "guest", null);
		GetResourceReaderRepEvt repEvt;
		EventSynchronizer evtSync = new EventSynchronizer(_core, _module);
		evtSync.addEventToPost(getRREvt);
		evtSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);

		repEvt = (GetResourceReaderRepEvt)evtSync.getReplyEvent();
		if(repEvt._exception != null) throw repEvt._exception;
		return (AliasResource)repEvt._resourceReader.readResource();
	}
	
	/**
	 * Has two failure paths. An exception while posting or waiting is printed and yields null,
	 * while an exception carried in the reply is rethrown as the declared ResioXcp.
	 */
	public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId projectId, ProgressReporter pgr) throws ResioXcp {
		GetProjectAclInfoEvt getProjectAclInfoEvt = null;
		GetProjectAclInfoRepEvt repEvt;
		EventSynchronizer evtSync;

		try {
			getProjectAclInfoEvt = new GetProjectAclInfoEvt(_module, serverId, projectId, "guest", "guest", pgr);
			evtSync = new EventSynchronizer(_core, _module);
			evtSync.addEventToPost(getProjectAclInfoEvt);
			evtSync.addExpectedReplyEvent(new GetProjectAclInfoRepEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0L, 17);
			repEvt = (GetProjectAclInfoRepEvt)evtSync.getReplyEvent();
		} catch(Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
		
		if(repEvt._exception == null)
				return repEvt._projectAclInfo;
		else
			throw repEvt._exception;
	}
	
	/**
	 * Passes the given ProjectAclInfo with guest credentials. Failures follow the same two paths
	 * as getProjectAclInfo.
	 */
	public EffectivePermissions getEffectivePermissions(ObjectId serverId, ObjectId projectId
			, ProjectAclInfo projectAclInfo) throws ResioXcp {
		GetEffectivePermissionsEvt getEffectivePermissionsEvt = null;
		GetEffectivePermissionsRepEvt repEvt;
		EventSynchronizer evtSync;
		
		try {
			getEffectivePermissionsEvt = 
					new GetEffectivePermissionsEvt(_module, serverId, projectId
							, projectAclInfo, "guest", "guest", null);
			evtSync = new EventSynchronizer(_core, _module);
			evtSync.addEventToPost(getEffectivePermissionsEvt);
			evtSync.addExpectedReplyEvent(new GetEffectivePermissionsRepEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0L, 17);
			repEvt = (GetEffectivePermissionsRepEvt)evtSync.getReplyEvent();
		} catch(Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
		
		if(repEvt._exception == null)
				return repEvt._effectivePermissions;
		else
			throw repEvt._exception;
	}
	
	/**
	 * Mirrors getEffectivePermissions, but asks for the permissions a folder created in the
	 * project would get.
	 */
	public EffectivePermissions getEffectivePermissionsForNewFolder(ObjectId serverId, ObjectId projectId
			, ProjectAclInfo projectAclInfo) throws ResioXcp {
		GetEffectivePermissionsForNewFolderEvt getEffectivePermissionsForNewFolderEvt = null;
		GetEffectivePermissionsForNewFolderRepEvt repEvt;
		EventSynchronizer evtSync;
		
		try {
			getEffectivePermissionsForNewFolderEvt = 
					new GetEffectivePermissionsForNewFolderEvt(
						_module, serverId, projectId, projectAclInfo, "guest", "guest", null);
			evtSync = new EventSynchronizer(_core, _module);
			evtSync.addEventToPost(getEffectivePermissionsForNewFolderEvt);
			evtSync.addExpectedReplyEvent(new GetEffectivePermissionsForNewFolderRepEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0L, 17);
			repEvt = (GetEffectivePermissionsForNewFolderRepEvt)evtSync.getReplyEvent();
		} catch(Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
		
		if(repEvt._exception == null)
				return repEvt._effectivePermissions;
		else
			throw repEvt._exception;
	}
	
	public static String getRIPathStr(Vector riPath) {
		return getRIPathStr(riPath, false);
	}
	
	/**
	 * Maps each ResourceInfo to its resource name and each PlaceInfo to its server name; elements
	 * of any other type are skipped. If no PlaceInfo is found, the localized "myCmaps" label is
	 * appended last, and since getFolderPathStr reads backwards it becomes the first segment. For
	 * example, [b, a] gives the label, then a, then b.
	 */
	public static String getRIPathStr(Vector riPath, boolean addTerminalFolderSep) {
		Vector frPath = new Vector(riPath.size());
		boolean hasRoot = false;
		for(Object o : riPath) {
			if(o instanceof ResourceInfo) {
				frPath.add(((ResourceInfo)o).getResourceName());
			} else if(o instanceof PlaceInfo) {
				frPath.add(((PlaceInfo)o).getServerInfoRef().getServerName());
				hasRoot = true;
			}
		}
		if(!hasRoot) frPath.add(_i18N.getString("myCmaps"));
		return getFolderPathStr(frPath, addTerminalFolderSep);
	}
	
	public static String getFolderPathStr(Vector folderPath) {
		return getFolderPathStr(folderPath, false);
	}
	
	/**
	 * Walks from the last element to the first. Each element is followed by File.separator unless
	 * it is index 0 and addTerminalFolderSep is false, and the first element written gets a
	 * doubled separator. With "/" as separator, ["c","b","a"] gives "a//b/c", or "a//b/c/" with
	 * the flag. ["a"] gives "a", or "a//" with the flag, and an empty Vector gives "". Elements
	 * must be Strings.
	 */
	public static String getFolderPathStr(Vector folderPath, boolean addTerminalFolderSep) {
		String folderPathStr = "";
		
		for(int i = (folderPath.size() - 1); i >= 0; i--) {
			folderPathStr += (String)folderPath.elementAt(i);
			if(addTerminalFolderSep || ((i - 1) >= 0)) {
				folderPathStr += File.separator;
				if(i == (folderPath.size() - 1)) folderPathStr += File.separator;
			}
		}
		return folderPathStr;
	}
	
	/**
	 * Shared by all instances and read only by getRIPathStr for the root label.
	 */
	private static I18N _i18N = new I18N("nlk.util.encodings.FolderFetcher");
	
	private Core      _core;
	private Module    _module;
	
	/**
	 * Null until getLocalInfo succeeds. getParentResourceInfos uses it only to read the local
	 * root's cached server id.
	 */
	private ResourceInfo _localRootResourceInfo = null;
	private static String _classname = "FolderFetcher::";
	private static String _funcname;
}
