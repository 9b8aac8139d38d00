/*
 * Request event to move one resource. It carries where the resource is now (server, folder and
 * resource id) with the account and password for that place, the target folder with its own
 * account and password, an overwrite flag and an optional progress reporter. Handlers read the
 * public fields directly. The matching reply type, MoveResourceRepEvt, holds the source ids and
 * the moved resource's information, or a ResioXcp.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: move resource.
 */
public class MoveResourceEvt extends ModuleEvt {

	/**
	 * With no module, every field stays null and _overwrite stays false until it is set directly.
	 */
	public MoveResourceEvt() {
		super(null);
	}

	public MoveResourceEvt(Module module) {
		super(module);
	}

	public MoveResourceEvt(Module module, ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstFolderId, String dstAccount, String dstPassword, boolean overwrite, ProgressReporter progressReporter) {
		super(module);
		_srcServerId = srcServerId;
		_srcFolderId = srcFolderId;
		_srcResourceId = srcResourceId;
		_srcAccount = srcAccount;
		_srcPassword = srcPassword;
		_dstFolderId = dstFolderId;
		_dstAccount = dstAccount;
		_dstPassword = dstPassword;
		_overwrite = overwrite;
		_progressReporter = progressReporter;
	}

	/**
	 * Same as the constructor above but with no overwrite argument, so _overwrite keeps Java's
	 * default of false.
	 */
	public MoveResourceEvt(Module module, ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, String srcAccount, String srcPassword, ObjectId dstFolderId, String dstAccount, String dstPassword, ProgressReporter progressReporter) {
		super(module);
		_srcServerId = srcServerId;
		_srcFolderId = srcFolderId;
		_srcResourceId = srcResourceId;
		_srcAccount = srcAccount;
		_srcPassword = srcPassword;
		_dstFolderId = dstFolderId;
		_dstAccount = dstAccount;
		_dstPassword = dstPassword;
		_progressReporter = progressReporter;
	}

	/**
	 * The destination has its own account and password, kept apart from the source ones, so each
	 * side can use a different login.
	 */
	public String _dstAccount;
	public ObjectId _dstFolderId;
	public String _dstPassword;
	/**
	 * Set by the first full constructor and left false by the second.
	 */
	public boolean _overwrite;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	public String _srcAccount;
	public ObjectId _srcFolderId;
	public String _srcPassword;
	public ObjectId _srcResourceId;
	public ObjectId _srcServerId;
}
