/*
 * Points at a target either by three ids (server, project, resource) or by the URL of a local
 * file. Which form it holds decides isTargetExternalFile. The targets live in four transient
 * fields; updateHashtable stores them and updateTransients restores them, and a read fails if
 * neither a resource id nor a URL comes back.
 */
package nlk.base;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A shortcut: a resource that stands for another, either a resource on a server (server,
 * folder and resource ids) or a file outside any server (its URL).
 */
public class AliasResource extends Resource
{
	/**
	 * Leaves every target unset; only a later read through updateTransients can fill them.
	 */
	public AliasResource(ObjectId id)
	{
		super(id, TRANSIENT_VARIABLE_COUNT);
	}

	/**
	 * Each setter rejects null, so an alias built this way always has all three ids.
	 */
	public AliasResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
	{
		super(TRANSIENT_VARIABLE_COUNT);
		setTargetServerId(serverId);
		setTargetProjectId(projectId);
		setTargetResourceId(resourceId);
	}

	public AliasResource(File file)
	{
		super(TRANSIENT_VARIABLE_COUNT);
		// A file whose path cannot form a URL is reported as IllegalArgumentException carrying the
		// file's name.
		try { _targetURL = file.toURL(); }
		catch (MalformedURLException xcp) { throw new IllegalArgumentException(file.toString()); }
		setModified();
	}

	/**
	 * The URL alone marks the external-file form; the ids are not consulted.
	 */
	public boolean isTargetExternalFile() { return null != _targetURL; }

	public URL getTargetURL() { return _targetURL; }

	public ObjectId getTargetServerId() { return _targetServerId; }

	public ObjectId getTargetProjectId() { return _targetProjectId; }

	public ObjectId getTargetResourceIdRef() { return _targetResourceId; }

	public void setTargetServerId(ObjectId id)
	{
		if (null == id) throw new NullPointerException("serverId");
		_targetServerId = id;
		setModified();
	}

	public void setTargetProjectId(ObjectId id)
	{
		if (null == id) throw new NullPointerException("projectId");
		_targetProjectId = id;
		setModified();
	}

	public void setTargetResourceId(ObjectId id)
	{
		if (null == id) throw new NullPointerException("resourceId");
		_targetResourceId = id;
		setModified();
	}

	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		try
		{
			_targetServerId = (ObjectId) get(TARGET_SERVER_ID_KEY);
			_targetProjectId = (ObjectId) get(TARGET_PROJECT_ID_KEY);
			_targetResourceId = (ObjectId) get(TARGET_RESOURCE_ID_KEY);
			_targetURL = (URL) get(TARGET_URL_KEY);
		}
		catch (ClassCastException xcp)
		{
			throw new IncompatibleVersionXcp();
		}
		// Either form is enough. Only when both the URL and the resource id are missing is the
		// stored object unusable.
		if ((null == _targetURL) && (null == _targetResourceId))
			throw new EssentialFieldMissingXcp(TARGET_RESOURCE_ID_KEY);
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		// put with a null value removes the key
		put(TARGET_SERVER_ID_KEY, _targetServerId);
		put(TARGET_PROJECT_ID_KEY, _targetProjectId);
		put(TARGET_RESOURCE_ID_KEY, _targetResourceId);
		// For a server alias the URL is null, so no URL entry is stored, and a later read sees the
		// id form again.
		put(TARGET_URL_KEY, _targetURL);
	}

	private transient ObjectId _targetServerId;
	private transient ObjectId _targetProjectId;
	private transient ObjectId _targetResourceId;
	private transient URL _targetURL;

	private static final String TARGET_SERVER_ID_KEY = "_targetServerId";
	private static final String TARGET_PROJECT_ID_KEY = "_targetProjectId";
	private static final String TARGET_RESOURCE_ID_KEY = "_targetResourceId";
	private static final String TARGET_URL_KEY = "_targetURL";

	/**
	 * Matches the four transient target fields and sizes the stored table.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 4;
	private static final long serialVersionUID = 1L;
}
