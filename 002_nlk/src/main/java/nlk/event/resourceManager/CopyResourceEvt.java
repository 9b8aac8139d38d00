package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
  This event is posted when a module wants to copy an existing local or remote resource
  from a source folder into a destination folder.
 */
public class CopyResourceEvt extends ModuleEvt {
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public CopyResourceEvt() {
		// This form skips the null checks of the full constructor, and every field stays null or
		// false until assigned.
		super(null);
	}
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public CopyResourceEvt(Module module,
		ObjectId srcServerId,
		ObjectId srcFolderId,
		ObjectId srcResourceId,
		String srcAccount,
		String srcPassword,
		ObjectId dstServerId,
		ObjectId dstFolderId,
		ResourceInfo dstResourceInfo,
		String dstAccount,
		String dstPassword,
		ProgressReporter progressReporter) {
		// Delegates with no destination resource and with overwrite false.
		this(module, srcServerId, srcFolderId, srcResourceId, srcAccount, srcPassword,
				dstServerId, dstFolderId, dstResourceInfo, null, dstAccount, dstPassword, false, progressReporter);
	}

	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public CopyResourceEvt(Module module,
		ObjectId srcServerId,
		ObjectId srcFolderId,
		ObjectId srcResourceId,
		String srcAccount,
		String srcPassword,
		ObjectId dstServerId,
		ObjectId dstFolderId,
		ResourceInfo dstResourceInfo,
		String dstAccount,
		String dstPassword,
		boolean overwrite,
		ProgressReporter progressReporter) {
		// Same as above, but the caller chooses overwrite; the destination resource is still null.
		this(module, srcServerId, srcFolderId, srcResourceId, srcAccount, srcPassword,
				dstServerId, dstFolderId, dstResourceInfo, null, dstAccount, dstPassword, overwrite, progressReporter);
	}

	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public CopyResourceEvt(Module module,
		ObjectId srcServerId,
		ObjectId srcFolderId,
		ObjectId srcResourceId,
		String srcAccount,
		String srcPassword,
		ObjectId dstServerId,
		ObjectId dstFolderId,
		ResourceInfo dstResourceInfo,
		Resource dstResource,
		String dstAccount,
		String dstPassword,
		boolean overwrite,
		ProgressReporter progressReporter) {
		// super(module) has already run, so module itself is not checked. Every id, account and
		// password is required: the first null one, in parameter order, throws
		// NullPointerException naming it.
		super(module);
		if(srcServerId == null)
			throw new NullPointerException("srcServerId");
		_srcServerId = srcServerId;
		if(srcFolderId == null)
			throw new NullPointerException("srcFolderId");
		_srcFolderId = srcFolderId;
		if(srcResourceId == null)
			throw new NullPointerException("srcResourceId");
		_srcResourceId = srcResourceId;
		if(srcAccount == null)
			throw new NullPointerException("srcAccount");
		_srcAccount = srcAccount;
		if(srcPassword == null)
			throw new NullPointerException("srcPassword");
		_srcPassword = srcPassword;
		if(dstServerId == null)
			throw new NullPointerException("dstServerId");
		_dstServerId = dstServerId;
		if(dstFolderId == null)
			throw new NullPointerException("dstFolderId");
		_dstFolderId = dstFolderId;
		if(dstResourceInfo == null)
			throw new NullPointerException("dstResourceInfo");
		_dstResourceInfo = dstResourceInfo;
		if(dstAccount == null)
			throw new NullPointerException("dstAccount");
		_dstAccount = dstAccount;
		if(dstPassword == null)
			throw new NullPointerException("dstPassword");
		_dstPassword = dstPassword;
		// dstResource and progressReporter are the only object arguments allowed to be null.
		_dstResource = dstResource;
		_overwrite = overwrite;
		_progressReporter = progressReporter;
	}
	// ---------------------------------------------------------------------------

	// ---[ Properties ]----------------------------------------------------------
	// ---------------------------------------------------------------------------

	/** The account used to access the source folder. */
	public String _srcAccount;

	/** The ID of the folder to copy the resource from. */
	public ObjectId _srcFolderId;

	/** The password for the accessing the source folder. */
	public String _srcPassword;

	/** The id of the resource to be copied. */
	public ObjectId _srcResourceId;

	/** The ID of the server that the file will be copied from. */
	public ObjectId _srcServerId;

	/** The account used to access the destination folder. */
	public String _dstAccount;

	/** The ID of the folder to copy the resource into. */
	public ObjectId _dstFolderId;

	/** The password for the accessing the destination folder. */
	public String _dstPassword;

	/** The resource information for the copied destination resource. */
	public ResourceInfo _dstResourceInfo;

	/** Optional destination resource; may be null. */
	public Resource _dstResource;

	/** The ID of the server that the file will be copied to. */
	public ObjectId _dstServerId;

	/** If this is true, overwrite the destination resource even if it exists. */
	public boolean _overwrite;

	/** The object used to report the progress of the copy operation. */
	public ProgressReporter _progressReporter;

	// ---------------------------------------------------------------------------

}
