package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.net.URL;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.resio.LockToken;

/**
  This event is posted when a resource manager wants to store a local or remote resource.
 */
public class SaveResourceEvt extends ModuleEvt {
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public SaveResourceEvt() {
		// Leaves both _url and _resource null and _isFile false, so the fields must be set before
		// posting.
		super(null);
	}
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------
	public SaveResourceEvt(Module module, ObjectId newResourceServerId,
		ObjectId folderId,
		ResourceInfo resourceInfo,
		String account,
		String password,
		URL url,
		ProgressReporter progressReporter) {
		// partName defaults to the empty string and overwrite to false.
		this(module, newResourceServerId, folderId, resourceInfo, "", account, password, url, progressReporter, false);
	}
	// ---------------------------------------------------------------------------


	// ---[ Constructor ]---------------------------------------------------------
	public SaveResourceEvt(Module module, ObjectId newResourceServerId,
		ObjectId folderId,
		ResourceInfo resourceInfo,
		String partName,
		String account,
		String password,
		URL url,
		ProgressReporter progressReporter,
		boolean overwrite) {
		// URL form: _isFile is forced true and _resource stays null, matching the rule stated on
		// _isFile.
		super(module);
		_serverId = newResourceServerId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_partName = partName;
		_account = account;
		_password = password;
		_url = url;
		_isFile = true;
		_progressReporter = progressReporter;
		_overwrite = overwrite;
	}
	// ---------------------------------------------------------------------------


	// ---[ Constructor ]---------------------------------------------------------
	public SaveResourceEvt(Module module, ObjectId newResourceServerId,
		ObjectId folderId,
		ResourceInfo resourceInfo,
		String account,
		String password,
		Resource resource,
		ProgressReporter progressReporter) {
		// Defaults partName to the empty string and overwrite to false.
		this(module, newResourceServerId, folderId, resourceInfo, "", account, password, resource, progressReporter, false);
	}
	// ---------------------------------------------------------------------------


	// ---[ Constructor ]---------------------------------------------------------
	public SaveResourceEvt(Module module, ObjectId newResourceServerId,
		ObjectId folderId,
		ResourceInfo resourceInfo,
		String account,
		String password,
		Resource resource,
		ProgressReporter progressReporter,
		boolean overwrite) {
		// Same as above, but the caller chooses overwrite.
		this(module, newResourceServerId, folderId, resourceInfo, "", account, password, resource, progressReporter, overwrite);
	}
	// ---------------------------------------------------------------------------


	// ---[ Constructor ]---------------------------------------------------------
	public SaveResourceEvt(Module module, ObjectId newResourceServerId,
		ObjectId folderId,
		ResourceInfo resourceInfo,
		String partName,
		String account,
		String password,
		Resource resource,
		ProgressReporter progressReporter,
		boolean overwrite) {
		// Resource form: _isFile is forced false and _url stays null. No constructor sets
		// _lockToken or _savePrincipalPart, so they start as null and true.
		super(module);
		_serverId = newResourceServerId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_partName = partName;
		_account = account;
		_password = password;
		_resource = resource;
		_isFile = false;
		_progressReporter = progressReporter;
		_overwrite = overwrite;
	}
	// ---------------------------------------------------------------------------


	// ---[ Properties ]----------------------------------------------------------
	// ---------------------------------------------------------------------------

	/** The account that the newly stored resource should be accessible by. */
	public String _account;

	/** The ID of the folder to save the new resource in */
	public ObjectId _folderId;

	/** The ID of the server that the file will be saved on. */
	public ObjectId _serverId;

	/** The information of the resource to store. */
	public ResourceInfo _resourceInfo;

	/** This is the name of the part being stored. */
	public String _partName;

	/** The password for the new resource. */
	public String _password;

	/**
	  The URL of the local or remote file to store inside the folder.
	  If this field is used, a file URL has to be put into _url and
	  _resource has to be null;
	  */
	public URL _url;

	/**
	  The Resource to store inside the folder.
	  If this field is used, _url has to be null.
	  */
	public Resource _resource;

	/** If true, _url is ok which has to be != null, if false, _resource is ok, which has to be != null */
	public boolean _isFile;

	/** The object used to report the progress of the store resource operation. */
	public ProgressReporter _progressReporter;

	/** If this is true, overwrite the destination resource even if it exists. */
	public boolean _overwrite;

	// ---------------------------------------------------------------------------

	public boolean _savePrincipalPart = true;

	/** The resource lock that may be held for the store operation. */
	public LockToken _lockToken;

  }
