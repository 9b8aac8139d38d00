/*
 * Describes one stored resource: its id, name, filename, description, owner, creator, MIME type,
 * keywords, language, size, timestamps and the ids of a project and a server, plus an optional
 * in-memory link to the Resource object itself. Every value except that link lives in a transient
 * field that is mirrored into the key-value store inherited from BaseStorableObject.
 * updateHashtable copies the fields into the store, putting set values and removing the keys of
 * null ones, and updateTransients reads them back and rejects a store that has no resource id.
 * Ordinary setters mark the object modified, and the filename is rebuilt from the name plus the
 * MIME type's extension whenever either of those changes. The methods that cache the resource, the
 * project id or the server id, or that replace the resource id, leave the modified flag alone.
 */
package nlk.base;

import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.Mapper;

public class ResourceInfo extends BaseStorableObject implements Cloneable {

  /**
   * Takes the resource id and records the class name from the given resource, so a later
   * cacheResourceRef accepts only a resource with that id and exactly that class. Every argument
   * is required, and a null one throws a NullPointerException named after it. The filename becomes
   * the name followed by the extension Mapper returns for the MIME type.
   */
  public ResourceInfo(Resource resource, 
					  String resourceName, String resourceDescription,
					  String resourceOwner, String resourceCreator,
					  MIMEType resourceMIMEType) {

	super(TRANSIENT_VARIABLE_COUNT);

	if (null == resource) { throw new NullPointerException("resource"); };
	if (null == resourceName) { throw new NullPointerException("resourceName"); };
	if (null == resourceDescription) { 
	  throw new NullPointerException("resourceDescription"); 
	};
	if (null == resourceOwner) { throw new NullPointerException("owner"); };
	if (null == resourceCreator) { throw new NullPointerException("creator"); };
	if (null == resourceMIMEType) { 
	  throw new NullPointerException("MIMEType"); 
	};

	_resource = resource;
	_resourceId = _resource.getId();
	_resourceName = resourceName;
	_resourceDescription = resourceDescription;
	_owner = resourceOwner;
	_creator = resourceCreator;
	_MIMEType = resourceMIMEType;
	_resourceClassName = _resource.getClass().getName();
	_filename = _resourceName+Mapper.getFileExtension(_MIMEType);
  };

  /**
   * Used when there is no Resource object: a fresh ObjectId becomes the resource id and the class
   * name stays null. This lets cacheResourceRef later accept a resource of any class, as long as
   * its id equals this new one.
   */
  public ResourceInfo(String resourceName, 
					  String resourceDescription,
					  String resourceOwner, String resourceCreator,
					  MIMEType resourceMIMEType) {

	super(TRANSIENT_VARIABLE_COUNT);

	if (null == resourceName) { throw new NullPointerException("resourceName"); };
	if (null == resourceDescription) { 
	  throw new NullPointerException("resourceDescription"); 
	};
	if (null == resourceOwner) { throw new NullPointerException("owner"); };
	if (null == resourceCreator) { throw new NullPointerException("creator"); };
	if (null == resourceMIMEType) { 
	  throw new NullPointerException("MIMEType"); 
	};

	_resourceId = new ObjectId();
	_resourceName = resourceName;
	_resourceDescription = resourceDescription;
	_owner = resourceOwner;
	_creator = resourceCreator;
	_MIMEType = resourceMIMEType;
	_filename = _resourceName+Mapper.getFileExtension(_MIMEType);
  };

  /**
   * The delegated constructor validates the other arguments and computes a filename first. The
   * explicit filename then replaces that value, and it is null-checked only after that work is
   * done.
   */
  public ResourceInfo(Resource resource, 
					  String resourceName, String filename,
					  String resourceDescription,
					  String resourceOwner, String resourceCreator,
					  MIMEType resourceMIMEType) {

	this(resource,resourceName,resourceDescription,resourceOwner,resourceCreator,resourceMIMEType);

	if (filename == null) { throw new NullPointerException("filename"); };
	_filename = filename;

  };

  /**
   * Same order as the constructor above, but it starts from a generated resource id instead of a
   * resource.
   */
  public ResourceInfo(String resourceName, String filename,
					  String resourceDescription,
					  String resourceOwner, String resourceCreator,
					  MIMEType resourceMIMEType) {

	this(resourceName,resourceDescription,resourceOwner,resourceCreator,resourceMIMEType);

	if (filename == null) { throw new NullPointerException("filename"); };
	_filename = filename;

  };

  /**
   * Only the id reaches the base, so every field here keeps its default (null, size -1) until
   * updateTransients fills it from the store.
   */
  public ResourceInfo(ObjectId id) {

	super(id, TRANSIENT_VARIABLE_COUNT);

  };

  /**
   * extraCapacity is added to this class's own count of 16; for example, 4 gives 20.
   */
  public ResourceInfo(ObjectId id, int extraCapacity) {

	super(id, extraCapacity+TRANSIENT_VARIABLE_COUNT);

  };

  /**
   * The resource object never enters the store, so a restored instance has none until
   * cacheResourceRef is called.
   */
  public Resource getCachedResourceRef() {

	return _resource;

  };

  /**
   * Accepts the resource only when its id equals the stored resource id and, if a class name was
   * recorded, its runtime class name matches as well; otherwise an InvalidParameterXcp reports
   * both values. On success the class name is recorded, so only that class passes from then on.
   * The modified flag is not set, so the class name reaches the store only when updateHashtable
   * next runs.
   */
  public void cacheResourceRef(Resource resource) throws InvalidParameterXcp {

	if (null == resource) { throw new NullPointerException("resource"); };

	if (!(_resourceId.equals(resource.getId()))) {
	  throw new InvalidParameterXcp("resource id "+resource.getId()+" does not match stored id "+_resourceId.toString());
	};
	  
	if ((_resourceClassName != null) && (!_resourceClassName.equals(resource.getClass().getName()))) {
	  throw new InvalidParameterXcp("resource class name "+resource.getClass().getName()+" does not match stored class name "+_resourceClassName);
	};
	  
	_resource = resource;
	_resourceClassName = _resource.getClass().getName();

  };

  public ObjectId getResourceId() {

	return _resourceId;

  };

  /**
   * No null check and no modified flag; cacheResourceRef compares against this id from now on.
   */
  public void setNewResourceId(ObjectId id) {

	_resourceId = id;

  };

  public ObjectId getCachedProjectId() {

	return _projectId;

  };

  /**
   * Rejects null, so once set the project id can be replaced but never cleared; the modified flag
   * is left alone.
   */
  public void cacheProjectId(ObjectId id) {

	if (id == null) { throw new NullPointerException("projectId"); };

	_projectId = id;

  };

  public ObjectId getCachedServerId() {

	return _serverId;

  };

  /**
   * Same rules as cacheProjectId: non-null only and no modified flag.
   */
  public void cacheServerId(ObjectId id) {

	if (id == null) { throw new NullPointerException("serverId"); };

	_serverId = id;

  };

  public String getResourceName() {

	return _resourceName;

  };

  /**
   * Recomputes the filename from the new name and the current MIME type, which overwrites any
   * filename given earlier to setFilename or a constructor.
   */
  public void setResourceName(String resourceName) {

	if (null == resourceName) { throw new NullPointerException("resourceName"); };
	_resourceName = resourceName;
	_filename = _resourceName+Mapper.getFileExtension(_MIMEType);
	setModified();

  };

  /**
   * The filename keeps its old value; the name key is dropped at the next updateHashtable.
   */
  public void clearResourceName() {

    _resourceName = null;
	setModified();

  };

  public String getFilename() {

	return _filename;

  };

  /**
   * The value stays as given until the next change of name or MIME type rebuilds it.
   */
  public void setFilename(String filename) {

	if (null == filename) { throw new NullPointerException("filename"); };
	_filename = filename;
	setModified();

  };

  public void clearFilename() {

    _filename = null;
	setModified();

  };
  
  public String getResourceDescription() {

	return _resourceDescription;

  };

  public void setResourceDescription(String resourceDescription) {

	if (null == resourceDescription) { 
	  throw new NullPointerException("resourceDescription"); 
	};
	_resourceDescription = resourceDescription;
	setModified(); 

  };

  public void clearResourceDescription() {

    _resourceDescription = null; 
	setModified();

  };

  public String getResourceOwner() {

	return _owner;

  };

  public void setResourceOwner(String resourceOwner) {

	if (null == resourceOwner) { 
	  throw new NullPointerException("owner"); 
	};

	_owner = resourceOwner;
	setModified();

  };

  public void clearResourceOwner() {

    _owner = null; 
	setModified();

  };

  public String getResourceCreator() {

	return _creator;

  };

  public void setResourceCreator(String resourceCreator) {

	if (null == resourceCreator) { 
	  throw new NullPointerException("creator"); 
	};

	_creator = resourceCreator;
	setModified();

  };

  public void clearResourceCreator() {

    _creator = null; 
	setModified();

  };

  public MIMEType getResourceMIMETypeRef() {

	return _MIMEType;

  };

  /**
   * Like setResourceName, this rebuilds the filename, so the extension follows the new type: a
   * name "report" gets whatever extension Mapper returns for mt appended.
   */
  public void setResourceMIMETypeRef(MIMEType mt) {

	if (null == mt) {
	  throw new NullPointerException("mt");
	};

	_MIMEType = mt;
	_filename = _resourceName+Mapper.getFileExtension(_MIMEType);
	setModified();

  };

  /**
   * Leaves the filename untouched; the type key is dropped at the next updateHashtable.
   */
  public void clearResourceMIMEType() {

    _MIMEType = null; 
	setModified();

  };

  /**
   * The first keyword creates the vector with an initial capacity of 23 and puts it into the store
   * at once. Store and field then share one vector, so later additions appear in the store without
   * another put. Duplicates are kept: adding "x" twice stores it twice.
   */
  public void addKeyword(String kw) {

	if (null == kw) { throw new NullPointerException("kw"); };
	if (null == _keywords) {
	  _keywords = new ExtVector(KEYWORDS_VECTOR_DEFAULT_SIZE);
	  put(KEYWORDS_KEY,_keywords);
	};

	_keywords.addElement(kw);
	setModified();

  };

  /**
   * Returns a new vector with the keywords in order, or an empty one when there are none, so
   * callers cannot change the stored list through it.
   */
  public Vector getKeywords() {

	Vector res = new Vector();

	for (int i = 0; _keywords != null && i < _keywords.size(); i++) {
	  res.addElement(_keywords.elementAt(i));
	};

	return res;

  };

  /**
   * Removes only the first equal entry, and throws ItemNotFoundXcp when there is no list or no
   * match. Removing the last entry drops both the vector and its store key, so an empty list is
   * never stored.
   */
  public void removeKeyword(String keyword) throws ItemNotFoundXcp {

	if (null == keyword) { throw new NullPointerException("keyword"); };

	if ( (null == _keywords) || !(_keywords.removeElement(keyword)) ) {
	  throw new ItemNotFoundXcp(keyword);
	};

	setModified();

	// if the vector is empty, get rid of it
	if (_keywords.size() == 0) {
	  _keywords = null;
	  remove(KEYWORDS_KEY);
	};
    
  };

  /**
   * Brings the list to the given contents through addKeyword and removeKeyword, so the store stays
   * in step. Example with current [a, b] and new [b, c]: kill starts as [a, b]; b is in both lists
   * and leaves kill; c is new and is added; a stays in kill and is removed, giving [b, c].
   * Elements must be Strings, and a null argument throws NullPointerException at keywords.size().
   */
  public void setKeywords(Vector keywords) {

	Vector kill = new Vector();
	int i = 0;

	// copy all current keywords
	for (i = 0; _keywords != null && i < _keywords.size(); i++) {
	  kill.addElement(_keywords.elementAt(i));
	};

	// add each keyword which does not belong to the old list,
	// and remove from kill list each keyword which is in both lists
	for (i = 0; i < keywords.size(); i++) {
	  String keyword = (String)keywords.elementAt(i);
	  // A keyword repeated in the new list matches kill only once, so each further copy is added
	  // again: current [b] with new [b, b] ends as [b, b].
	  if (kill.contains(keyword)) { 
		kill.removeElement(keyword); 
	  }
	  else {
		addKeyword(keyword);
	  };
	};

	// remove each keyword which is not in new list
	for (i = 0; i < kill.size(); i++) {
	  String keyword = (String)kill.elementAt(i);
	  // Each entry in kill came from the current list; any exception from removing it is printed
	  // and the loop goes on.
	  try {removeKeyword(keyword);} catch (Exception e) {e.printStackTrace();};
	};

  };

  public String getLanguage() {

	return _language;

  };

  public void setLanguage(String language) {

	if (null == language) { 
	  throw new NullPointerException("language"); 
	};

	_language = language;
	setModified();

  };

  public void clearLanguage() {

    _language = null;
	setModified(); 

  };

  public ExtDate getTimeResourceAddedRef() {

	return _timeResourceAdded;

  };

  /**
   * Stores a new ExtDate with the same time value, so later changes to the caller's object do not
   * reach this record.
   */
  public void setTimeResourceAddedRef(ExtDate timeResourceAdded) {

	if (null == timeResourceAdded) {
	  throw new NullPointerException("timeResourceAdded");
	};

	_timeResourceAdded = new ExtDate();
    _timeResourceAdded.setTime(timeResourceAdded.getTime());
	setModified();

  };

  /**
   * Returns the stored object itself, which after updateTransients may be the same object as the
   * added time.
   */
  public ExtDate getTimeResourceModifiedRef() {

	return _timeResourceModified;

  };

  /**
   * Copies the time the same way, which also ends any sharing with the added-time object set up by
   * updateTransients.
   */
  public void setTimeResourceModifiedRef(ExtDate timeResourceModified) {

	if (null == timeResourceModified) {
	  throw new NullPointerException("timeResourceModified");
	};

	_timeResourceModified = new ExtDate();
    _timeResourceModified.setTime(timeResourceModified.getTime());
	setModified();

  };

  /**
   * Any value is kept. A negative size counts as unknown, because updateHashtable drops the key
   * for it and updateTransients reads a missing key back as -1.
   */
  public void setResourceSize(long l) {

	_size = l;
	setModified();

  };

  public long getResourceSize() {

	return _size;

  };

  public String getResourceClassName() {

	return _resourceClassName;

  };

  /**
   * Calls the base first, then reloads every mirrored field; the resource object itself is not
   * touched. A missing resource id throws EssentialFieldMissingXcp. A value of the wrong type
   * raises ClassCastException, which is reported as IncompatibleVersionXcp; exceptions from the
   * base pass through unchanged.
   */
  public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {

	try {

	  super.updateTransients();

	  _resourceId = (ObjectId)get(RESOURCE_ID_KEY);
	  
	  if (null == _resourceId) {throw new EssentialFieldMissingXcp(RESOURCE_ID_KEY);};
	  
	  _resourceName = (String)get(RESOURCE_NAME_KEY);
	  _filename = (String)get(FILENAME_KEY);
	  _resourceDescription = (String)get(RESOURCE_DESCRIPTION_KEY);
	  _owner = (String)get(OWNER_KEY);
	  _creator = (String)get(CREATOR_KEY);
	  _MIMEType = (MIMEType)get(MIME_TYPE_KEY);
	  _resourceClassName = (String)get(RESOURCE_CLASS_NAME_KEY);
	  _keywords = (ExtVector)get(KEYWORDS_KEY);
	  _language = (String)get(LANGUAGE_KEY);
	  _projectId = (ObjectId)get(PROJECT_ID_KEY);
	  _serverId = (ObjectId)get(SERVER_ID_KEY);
	  Long size = (Long)get(SIZE_KEY);
	  if (size != null) {
		_size = size.longValue();
	  }
	  else {
		_size = -1L;
	  };
	  // A missing added time becomes a new ExtDate, and a missing modified time then refers to
	  // that very same object.
	  _timeResourceAdded = (ExtDate)get(TIME_RESOURCE_ADDED_KEY);
	  if (_timeResourceAdded == null) {
		_timeResourceAdded = new ExtDate();
	  };

	  _timeResourceModified = (ExtDate)get(TIME_RESOURCE_MODIFIED_KEY);
	  if (_timeResourceModified == null) {
		_timeResourceModified = _timeResourceAdded;
	  };
	  
	}
	catch (ClassCastException xcp) { throw new IncompatibleVersionXcp(); };

  };

  /**
   * Calls the base first, then writes the resource id unconditionally and every other field only
   * when it is set, removing its key otherwise, so a cleared field never leaves a stale entry. The
   * size is boxed as a Long and kept only when it is zero or more.
   */
  public void updateHashtable() {

    super.updateHashtable();

	put(RESOURCE_ID_KEY,_resourceId);
	if (_resourceName != null) {
	  put(RESOURCE_NAME_KEY,_resourceName);
	}
	else {
	  remove(RESOURCE_NAME_KEY);
	};
	if (_filename != null) {
	  put(FILENAME_KEY,_filename);
	}
	else {
	  remove(FILENAME_KEY);
	};
	if (_resourceDescription != null) {
	  put(RESOURCE_DESCRIPTION_KEY,_resourceDescription);
	}
	else {
	  remove(RESOURCE_DESCRIPTION_KEY);
	};
	if (_owner != null) {
	  put(OWNER_KEY,_owner);
	}
	else {
	  remove(OWNER_KEY);
	};
	if (_creator != null) {
	  put(CREATOR_KEY,_creator);
	}
	else {
	  remove(CREATOR_KEY);
	};
	if (_MIMEType != null) {
	  put(MIME_TYPE_KEY,_MIMEType);
	}
	else {
	  remove(MIME_TYPE_KEY);
	};
	if (_resourceClassName != null) {
	  put(RESOURCE_CLASS_NAME_KEY,_resourceClassName);
	}
	else {
	  remove(RESOURCE_CLASS_NAME_KEY);
	};
	if (_keywords != null) {
	  put(KEYWORDS_KEY,_keywords);
	}
	else {
	  remove(KEYWORDS_KEY);
	};
	if (_language != null) {
	  put(LANGUAGE_KEY,_language);
	}
	else {
	  remove(LANGUAGE_KEY);
	};
	if (_projectId != null) {
	  put(PROJECT_ID_KEY,_projectId);
	}
	else {
	  remove(PROJECT_ID_KEY);
	};
	if (_serverId != null) {
	  put(SERVER_ID_KEY,_serverId);
	}
	else {
	  remove(SERVER_ID_KEY);
	};
	if (_size >= 0L) {
	  put(SIZE_KEY,new Long(_size));
	}
	else {
	  remove(SIZE_KEY);
	};
	if (_timeResourceAdded != null) {
	  put(TIME_RESOURCE_ADDED_KEY,_timeResourceAdded);
	}
	else {
	  remove(TIME_RESOURCE_ADDED_KEY);
	};
	if (_timeResourceModified != null) {
	  put(TIME_RESOURCE_MODIFIED_KEY,_timeResourceModified);
	}
	else {
	  remove(TIME_RESOURCE_MODIFIED_KEY);
	};

  };

  /**
   * Working copies of the store entries; only the resource object has no entry of its own.
   */
  protected transient String _creator;
  protected transient Resource _resource;
  protected transient String _resourceClassName;
  protected transient ObjectId _resourceId;
  protected transient ObjectId _projectId;
  protected transient ObjectId _serverId;
  protected transient String _resourceName;
  protected transient String _filename;
  protected transient String _resourceDescription;
  protected transient String _owner;
  protected transient MIMEType _MIMEType;
  protected transient ExtVector _keywords;
  protected transient String _language;
  protected transient ExtDate _timeResourceAdded;
  protected transient ExtDate _timeResourceModified;
  /**
   * -1 marks an unknown size.
   */
  protected transient long _size = -1;

  private static final int KEYWORDS_VECTOR_DEFAULT_SIZE = 23;

  /**
   * Store keys, one per mirrored field, each equal to that field's name.
   */
  protected static final String CREATOR_KEY = "_creator";
  protected static final String MIME_TYPE_KEY = "_MIMEType";
  protected static final String OWNER_KEY = "_owner";
  protected static final String RESOURCE_CLASS_NAME_KEY = "_resourceClassName";
  protected static final String RESOURCE_DESCRIPTION_KEY = "_resourceDescription";
  protected static final String RESOURCE_ID_KEY = "_resourceId";
  protected static final String RESOURCE_NAME_KEY = "_resourceName";
  protected static final String FILENAME_KEY = "_filename";
  protected static final String KEYWORDS_KEY = "_keywords";
  protected static final String LANGUAGE_KEY = "_language";
  protected static final String PROJECT_ID_KEY = "_projectId";
  protected static final String SERVER_ID_KEY = "_serverId";
  protected static final String SIZE_KEY = "_size";
  protected static final String TIME_RESOURCE_ADDED_KEY = "_timeResourceAdded";
  protected static final String TIME_RESOURCE_MODIFIED_KEY = "_timeResourceModified";

  public static String CMAP_AUTHOR_KEY = "cmap author";
  public static String CMAP_ORGANIZATION_KEY = "cmap organization";
  public static String CMAP_EMAIL_KEY = "cmap email";
  public static String ALIAS_TARGET_NAME_KEY = "alias target name";
  public static String ALIAS_TARGET_MIMETYPE_KEY = "alias target mimeType";
  public static String ALIAS_TARGET_LOCATION_KEY = "alias target location";

  /**
   * Matches the sixteen transient fields above and is passed to the base constructor.
   */
  private static final int TRANSIENT_VARIABLE_COUNT = 2*8;
  private static final long serialVersionUID = -3733224221231562104L;

};
