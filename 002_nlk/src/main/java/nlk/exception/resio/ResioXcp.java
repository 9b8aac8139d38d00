/*
 * Defines an exception that carries one of the integer codes declared below, together with an
 * optional message, cause or folder context. The code is handed to the GenericXcp base, and
 * getErrorMsg maps the stored code back to fixed English text, while ResioXcpHelper gives
 * localized text for a subset of codes. The constructors that take a Throwable, and
 * convertToResio, write a stack trace to ExceptionLog, whereas the message and folder constructors
 * log nothing. convertToResio turns any throwable into a ResioXcp and leaves one that already is a
 * ResioXcp unchanged, so its code is kept.
 */
package nlk.exception.resio;

/** ResioXcp is thrown whenever an exception occurs for which there isn't a
    particular specifically named exception thrown, and/or for which it is
    sufficient to add a detail string. */
public class ResioXcp extends edu.cyverix.exception.GenericXcp {

	// exception codes:

	public static final int DUPLICATE_RESOURCE_ID_IN_PROJECT = 0;
  /**
   * Each value is a code stored in GenericXcp and switched on by getErrorMsg and ResioXcpHelper,
   * so values must stay distinct, since duplicate case labels would stop both switches from
   * compiling.
   */
  public static final int NO_FOLDER_WITH_ID = 1;
  public static final int FOLDER_NOT_FOUND = 2;
  public static final int PROJECT_IDX_NOT_FOUND = 3;
  public static final int OPEN_PROJECT_IDX_FAILED = 4;
  public static final int READ_PROJECT_IDX_FAILED = 5;
  public static final int FOLDER_ID_NOT_FOUND = 6;
  /**
   * No constant is declared for 7, so a ResioXcp built with code 7 gets the default text from
   * getErrorMsg.
   */
  public static final int NOT_A_DIRECTORY = 8;
  public static final int GET_CANONICAL_PATH_FAILED = 9;
  public static final int CREATE_ROOT_FOLDER_FAILED = 10;
  public static final int CREATE_PROJECT_FAILED = 11;
	public static final int WRITE_PROJECT_FAILED = 12;
  public static final int FOLDER_CREATE_FAILED = 13;
  public static final int PROJECT_IDX_CREATE_FAILED = 14;
  public static final int PROJECT_IDX_WRITE_FAILED = 15;
  public static final int FAILED_TO_OPEN_PROJECT_IDX = 16;
  /**
   * Likewise no constant uses 17, and that code also falls to the default branch of getErrorMsg.
   */
  public static final int CREATE_CONFIG_FILE_FAILED = 18;
  public static final int WRITE_CONFIG_FILE_FAILED = 19;
  public static final int READ_CONFIG_FILE_FAILED = 20;
  public static final int CREATE_BACKUP_SERVER_IDX_FAILED = 21;
  public static final int DELETE_SERVER_IDX_FAILED = 22;
  public static final int UNIMPLEMENTED_FUNCTION = 23;
	public static final int COMM_FAILURE = 24;
	public static final int SERVER_NOT_FOUND = 25;
	public static final int FOLDER_EXISTS = 26;
	public static final int DELETE_FOLDER_FAILED = 27;
	public static final int ILLEGAL_TO_DELETE_ROOT_FOLDER = 28;
  public static final int DIR_SERVER_NOT_FOUND = 29;
	public static final int IO_FAILED = 30;
	public static final int INIT_FAILED = 31;
	public static final int FILE_DOES_NOT_EXIST = 32;
	public static final int MISSING_PARAM_IN_CONFIG = 33;
  public static final int REGISTRY_FAILURE = 34;

  public static final int RESOURCE_HAS_NO_NAME = 35;
  public static final int WRITE_RESOURCE_FAILED = 36;
  public static final int DUPLICATE_RESOURCE_NAME = 37;
  public static final int READ_RESOURCE_FAILED = 38;
  public static final int RESOURCE_ID_NOT_FOUND = 39;
  public static final int RENAME_FILE_FAILED = 40;
  public static final int COULD_NOT_OPEN_FILE = 41;

  public static final int INVALID_TOKEN = 42;
  public static final int WRITE_FAILED = 43;
  public static final int READ_FAILED = 44;
  public static final int RESOURCE_READ_EOF = 45;
  public static final int COPY_FAILED = 46;
  public static final int RESOURCE_ALREADY_LOCKED = 47;

  public static final int NO_SUCH_SERVICE = 48;
  public static final int NO_SUCH_FUNCTION = 49;

  public static final int START_SOCKET_LISTENER_FAILED = 50;

  public static final int RESOURCE_WRITE_IN_PROGRESS = 51;

  public static final int COULD_NOT_CREATE_TMPDIR = 52;
  public static final int COULD_NOT_CREATE_TMPFILE = 53;

  public static final int NO_SUCH_PART_IN_RESOURCE = 54;
  public static final int NO_VALID_ACCOUNT = 55;

  //default exception
  public static final int GENERIC_EXCEPTION = 100;



  // members:
  public nlk.base.ObjectId _serverId;
  /**
   * _serverId, _folderId and _requiredPerm are filled only by the folder constructor, and every
   * other constructor leaves them null.
   */
  public nlk.base.ObjectId _folderId;
  public String _requiredPerm;

  /**
   * Fixed serialVersionUID; changing it makes instances serialized before the change fail to
   * deserialize.
   */
  private static final long serialVersionUID = 8012129910950778803L;

  /**
   * Passes the code and cause to the base and then logs a stack trace, so every instance made this
   * way, including the wrapping done by convertToResio, leaves an entry in ExceptionLog.
   */
  public ResioXcp(int errorCode, Throwable t)
  {
    super(errorCode, t);
    // Log a new Exception here, meant to show the state
    // of the stack at the logged location.
    edu.cyverix.io.ExceptionLog.log(new Exception("GENERATED") + " " +
                                edu.cyverix.exception.GenericXcp.getGenericStackTrace(this));
  }

  /**
   * Keeps the message in the base and, unlike the Throwable constructors, logs nothing.
   */
  public ResioXcp(int errorCode, String msg)
	{
		super(errorCode, msg);
	}

  // folder ctor for folder id-related errors
  public ResioXcp(int errorCode, nlk.base.ObjectId serverId, nlk.base.ObjectId folderId, String reqPerm) {
    // folderId.toString() becomes the message, so a null folderId throws NullPointerException
    // before any field is set, while serverId and reqPerm may be null.
    super(errorCode, folderId.toString());
    _serverId = serverId;
    _folderId = folderId;
    _requiredPerm = reqPerm;
  }

  // general exception ctor
	public ResioXcp(final Throwable t) {
		// Leaves the code to the GenericXcp(Throwable) constructor, so getErrorMsg reports
		// whatever code that base assigns; it logs in the same way as the (int, Throwable) form.
		super(t);
    // Log a new Exception here, meant to show the state
    // of the stack at the logged location.
    edu.cyverix.io.ExceptionLog.log(new Exception("GENERATED") + " " +
                                edu.cyverix.exception.GenericXcp.getGenericStackTrace(this));
	}


  /**
   * Returns fixed English text chosen only by the stored code and ignores any message given to a
   * constructor; where a text ends with a space, that space is part of the result.
   */
  public String getErrorMsg() {
    switch(super.getCode()) {
    case DUPLICATE_RESOURCE_ID_IN_PROJECT:
      return "Duplicate resource id in project";
    case NO_FOLDER_WITH_ID:
      return "No folder with id";
    case FOLDER_NOT_FOUND:
      return "Folder not found";
    case PROJECT_IDX_NOT_FOUND:
      return "Project idx not found";
    case OPEN_PROJECT_IDX_FAILED:
      return "Failed to open project";
    case READ_PROJECT_IDX_FAILED:
      return "Failed to read project idx file";
    case FOLDER_ID_NOT_FOUND:
      return "Folder Id not found";
    case NOT_A_DIRECTORY:
      return "Not a directory";
    case GET_CANONICAL_PATH_FAILED:
      return "GetCanonicalPath failed";
    case CREATE_ROOT_FOLDER_FAILED:
      return "Failed to create root folder";
    case CREATE_PROJECT_FAILED:
      return "Failed to create project";
		case WRITE_PROJECT_FAILED:
			return "Failed to write to Project";
    case FOLDER_CREATE_FAILED:
      return "Failed to create folder";
    case PROJECT_IDX_CREATE_FAILED:
      return "Failed to create project file";
    case PROJECT_IDX_WRITE_FAILED:
      return "Failed to write to project file";
    case FAILED_TO_OPEN_PROJECT_IDX:
      return "Failed to open project file";
    case CREATE_CONFIG_FILE_FAILED:
      return "Failed to create config file";
    case WRITE_CONFIG_FILE_FAILED:
      return "Failed to write to config file";
    case READ_CONFIG_FILE_FAILED:
      return "Failed to read from config file";
    case CREATE_BACKUP_SERVER_IDX_FAILED:
      return "Failed to backup server index file";
    case DELETE_SERVER_IDX_FAILED:
      return "Failed to delete server index file";
    case UNIMPLEMENTED_FUNCTION:
      return "This function is not implemented";
		case COMM_FAILURE:
			return "Communication failure";
    case SERVER_NOT_FOUND:
      return "Server not found";
		case FOLDER_EXISTS:
			return "Folder already exists";
		case DELETE_FOLDER_FAILED:
			return "Failed to delete folder";
		case ILLEGAL_TO_DELETE_ROOT_FOLDER:
			return "It is illegal to delete the root folder";
		case DIR_SERVER_NOT_FOUND:
			return "Could not find the Directory Server at host";
		case IO_FAILED:
		  return "I/O failure.";
		case INIT_FAILED:
      return "Initialization failed";
		case FILE_DOES_NOT_EXIST:
			return "This file does not exist";
    case MISSING_PARAM_IN_CONFIG:
      return "Missing configuration parameter";
    case REGISTRY_FAILURE:
      return "Failed to start RMI registry";
    case RESOURCE_HAS_NO_NAME:
      return "Resoure has no name";
    case WRITE_RESOURCE_FAILED:
			return "Failed to write resource ";
    case DUPLICATE_RESOURCE_NAME:
			return "A resource already exists with name ";
		case READ_RESOURCE_FAILED:
			return "Failed to read resource ";
    case RESOURCE_ID_NOT_FOUND:
			return "Could not find resource Id ";
    case RENAME_FILE_FAILED:
			return "Could not rename file ";
    case COULD_NOT_OPEN_FILE:
			return "Could not open file ";
    case INVALID_TOKEN:
			return "Invalid token ";
    case WRITE_FAILED:
			return "Write failed ";
    case READ_FAILED:
			return "Read failed ";
    case RESOURCE_READ_EOF:
			return "Resource read reached EOF ";
    case COPY_FAILED:
			return "Copy failed ";
    case RESOURCE_ALREADY_LOCKED:
			return "Resource already locked ";
    case NO_SUCH_SERVICE:
			return "No such service ";
    case NO_SUCH_FUNCTION:
			return "No such function ";
    case START_SOCKET_LISTENER_FAILED:
			return "Failed to start a server socket ";
    case RESOURCE_WRITE_IN_PROGRESS:
     return "This resource is already being written";
    case COULD_NOT_CREATE_TMPDIR:
      return "Could not create a temporary directory";
    case COULD_NOT_CREATE_TMPFILE:
      return "Could not create a temporary file";
    case NO_SUCH_PART_IN_RESOURCE:
      return "The requested part name doesn't exist in this resource.";
    case NO_VALID_ACCOUNT:
      return "No valid account was specified for accessing the folder.";
		// GENERIC_EXCEPTION (100) returns the same leading words as the default branch, but
		// without a code number.
		case GENERIC_EXCEPTION:
			return "Unknown Resio exception ";
    // Any code without a case, such as 7 or 17, reaches here; code 7 yields "Unknown Resio
    // exception code 7".
    default:
      return  "Unknown Resio exception code " + super.getCode();
    }
  }

  /**
   * Used to turn any throwable caught by a caller into a ResioXcp.
   */
  public static ResioXcp convertToResio(Throwable t) {
    // Logs the stack trace of t on every call, before its type is checked.
    edu.cyverix.io.ExceptionLog.log(new Exception("GENERATED") + " " + edu.cyverix.exception.GenericXcp.getGenericStackTrace(t));
    // A ResioXcp is returned as the same instance, keeping its code and folder fields.
    if(t instanceof nlk.exception.resio.ResioXcp) {
      return (ResioXcp) t;
    }
    // Anything else is wrapped with GENERIC_EXCEPTION through the (int, Throwable) constructor,
    // which logs again, so an input that is not a ResioXcp produces two log entries.
    return new ResioXcp(GENERIC_EXCEPTION, t);
  }


}
