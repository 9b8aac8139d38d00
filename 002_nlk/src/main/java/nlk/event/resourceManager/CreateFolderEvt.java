package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
  This event is posted when a resource manager wants to create a local or remote folder.
 */
public class CreateFolderEvt extends ModuleEvt {
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public CreateFolderEvt() {
		// Leaves every field null or false, so the caller fills in the public fields before
		// posting.
		super(null);
	}
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------
	public CreateFolderEvt(Module module, ObjectId folderServerId,
		ObjectId containingFolderId,
		String name,
		String description,
    String creator,
		String owner,
		ProjectAclInfo projectAclInfo,
		String account,
		String password,
		ProgressReporter progressReporter)
	{
    // Supplies an empty keyword Vector rather than null, and marks the folder as not a knowledge
    // model.
    this(module, folderServerId, containingFolderId, name, description, new Vector(), creator, owner, projectAclInfo, account, password, progressReporter, false);
	}
	// ---------------------------------------------------------------------------


	// ---[ Constructor ]---------------------------------------------------------
	public CreateFolderEvt(Module module, ObjectId folderServerId,
		ObjectId containingFolderId,
		String name,
		String description,
    Vector keywords,
    String creator,
		String owner,
		ProjectAclInfo projectAclInfo,
		String account,
		String password,
		ProgressReporter progressReporter,
    boolean isKnowledgeModel)
	{
		// No argument is null-checked; each is stored as given.
		super(module);
		_serverId = folderServerId;
		_folderId = containingFolderId;
		_folderName = name;
		_projectDescription = description;
		_keywords = keywords;
    _creator = creator;
		_owner = owner;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
    _isKnowledgeModel = isKnowledgeModel;
		// No constructor sets these. A local folder, or one in the root, is requested by setting
		// these public fields after construction.
		_isLocal = false;
		_createInRoot = false;
		_projectAclInfo = projectAclInfo;
	}
	// ---------------------------------------------------------------------------

	// ---[ Properties ]----------------------------------------------------------
	// ---------------------------------------------------------------------------

	/** The account used to access the newly created folder. */
	public String _account;

	/** The ID of the folder to create the new folder in */
	public ObjectId _folderId;

	/** The ID of the server that the folder will be created on. */
	public ObjectId _serverId;

	/** The string name to assign to the new folder */
	public String _folderName;

	/** The description of the new folder. */
	public String _projectDescription;

  /** The keywords of the new folder. */
	public Vector _keywords;
	
  /** The account recorded as the creator of the new folder. */
	public String _creator;

  /** The account that the newly created folder should be owned by. */
	public String _owner;

  /** The password for the owner of the new folder. */
	public String _password;

  /** This specifies whether the new folder should be a local folder. */
	public boolean _isLocal;

  /** This specifies whether the new folder should be created in the root. */
	public boolean _createInRoot;

	/**
	  This specifies the intial ACL list that the newly created folder is
	  to have assigned.
	 */
	public ProjectAclInfo _projectAclInfo;

	/** The object used to report the progress of the create folder operation. */
	public ProgressReporter _progressReporter;

  /**
   * Set only from the isKnowledgeModel argument, so it is false for the shorter constructor.
   */
  public boolean _isKnowledgeModel;
}
// ---------------------------------------------------------------------------
