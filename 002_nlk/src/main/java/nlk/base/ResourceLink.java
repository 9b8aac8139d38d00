/*
 * Links a resource reference into a resource group under a label and description, and caches the
 * target's name, MIME type and path. As in ResourceInfo, the values live in transient fields:
 * updateHashtable copies them into the inherited store and updateTransients reads them back,
 * turning a wrong-typed entry into IncompatibleVersionXcp. Copying has two modes.
 * copyForGUICutCopyPaste maps the group through a table of objects already copied.
 * CloneConvertRefsToIDsAndAddToHT may instead store the group as its id string, which
 * ConvertIDsToRefs later turns back into a group before it reloads the fields.
 */
package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class ResourceLink extends Entity implements Cloneable {

  public ResourceLink() {
	super(TRANSIENT_VARIABLE_COUNT);
  };

  public ResourceLink(ObjectId id) {
	super(id, TRANSIENT_VARIABLE_COUNT);
  };

  /**
   * Every argument is required. The path is copied element by element through
   * setCachedPathToResource, which also sets the modified flag, and the group stays null until
   * setResourceGroupRef is called.
   */
  public ResourceLink(ResourceReference resourceReference, String label,
					  String description, String cachedResourceName,
					  MIMEType cachedResourceMIMEType, Vector cachedPathToResource) {

    super(TRANSIENT_VARIABLE_COUNT);

	if (null == resourceReference) { 
	  throw new NullPointerException("resourceReference"); 
	};
	if (null == label) { 
	  throw new NullPointerException("label"); 
	};
	if (null == description) { 
	  throw new NullPointerException("description"); 
	};
	if (null == cachedResourceName) { 
	  throw new NullPointerException("cachedResourceName"); 
	};
	if (null == cachedResourceMIMEType) { 
	  throw new NullPointerException("cachedResourceMIMEType"); 
	};
	if (null == cachedPathToResource) { 
	  throw new NullPointerException("cachedPathToResource"); 
	};

    _resourceReference = resourceReference;
    _label = label;
    _description = description;
    _cachedResourceName = cachedResourceName;
    _cachedResourceMIMEType = cachedResourceMIMEType;

	this.setCachedPathToResource(cachedPathToResource);

  };

  public ResourceGroup getResourceGroupRef() {

	return _resourceGroup;

  };

  public void setResourceGroupRef(ResourceGroup rg) {

	if (null == rg) { 
	  throw new NullPointerException("rg"); 
	};
	_resourceGroup = rg; 
	setModified();

  };

  public ResourceReference getResourceReferenceRef() {

	return _resourceReference;

  };

  public void setResourceReferenceRef(ResourceReference rr) {

	if (null == rr) { 
	  throw new NullPointerException("rr"); 
	};
	_resourceReference = rr; 
	setModified();

  };

  public void clearResourceReference() {

	_resourceReference = null; 
	setModified();

  };

  /**
   * The resource name and the label are the same value here, stored under the key "_resourceName".
   */
  public String getResourceName() {

	return _label;

  };

  public void setResourceName(String label) {

	if (null == label) { 
	  throw new NullPointerException("label"); 
	};
	_label = label; 
	setModified();

  };

  public void clearResourceName() {

	_label = null; 
	setModified();

  };

  public String getResourceDescription() {

	return _description;

  };

  public void setResourceDescription(String description) {

	if (null == description) { 
	  throw new NullPointerException("description"); 
	};
	_description = description;
	setModified();

  };

  public void clearResourceDescription() {

	_description = null;
	setModified();

  };

  public String getCachedResourceName() {

	return _cachedResourceName;

  };

  /**
   * Unlike the other setters, this one accepts null, which has the same effect as
   * clearCachedResourceName.
   */
  public void setCachedResourceName(String n) {

	_cachedResourceName = n;
	setModified();

  };

  public void clearCachedResourceName() {

	_cachedResourceName = null;
	setModified();

  };

  public MIMEType getCachedResourceMIMEType() {

	return _cachedResourceMIMEType;

  };

  /**
   * Null is accepted here too and acts like clearCachedResourceMIMEType.
   */
  public void setCachedResourceMIMEType(MIMEType mt) {

	_cachedResourceMIMEType = mt;
	setModified();

  };

  public void clearCachedResourceMIMEType() {

	_cachedResourceMIMEType = null;
	setModified();

  };

  /**
   * Returns null when no path is set, otherwise a shallow copy, so editing the result leaves the
   * stored path alone.
   */
  public Vector getCachedPathToResource() {

	if (_cachedPathToResource == null) {
	  return null;
	};

	Vector res = new Vector(_cachedPathToResource.size());
	for (int i = 0; i < _cachedPathToResource.size(); i++) {
	  res.addElement(_cachedPathToResource.elementAt(i));
	};

	return res;

  };

  /**
   * Stores a copy sized to v, so later changes to v have no effect here; a null v throws
   * NullPointerException at v.size().
   */
  public void setCachedPathToResource(Vector v) {

	_cachedPathToResource = new ExtVector(v.size());
	for (int i = 0; i < v.size(); i++) {
	  _cachedPathToResource.addElement(v.elementAt(i));
	};
	setModified();

  };

  public void clearCachedPathToResource() {

	_cachedPathToResource = null;
	setModified();

  };

  /**
   * Only a GraphicalResourceLink may represent this link, and only if it is unbound or bound to a
   * link with this id; anything else raises IllegalArgumentException. A null ge passes the check
   * and goes to the base method, whose DuplicateElementXcp propagates.
   */
  public void addGraphicalRepRef(GraphicalContainer gc, 
								 GraphicalEntity ge) throws DuplicateElementXcp {

	if (ge instanceof GraphicalResourceLink) {
	  ResourceLink rlref = ((GraphicalResourceLink)ge).getResourceLinkRef();
	  if ((rlref != null) && (!getId().equals(rlref.getId()))) {
		throw new IllegalArgumentException("ge represents a resource link other than this one");
	  };
	}
	else if (ge != null) {
	  throw new IllegalArgumentException("ge not a GraphicalResourceLink");
	};

	super.protectedAddGraphicalRepRef(gc,ge);

  };

  /**
   * Reloads all seven fields after the base call. A group entry that still holds an id string, as
   * CloneConvertRefsToIDsAndAddToHT can leave it, fails the cast and surfaces as
   * IncompatibleVersionXcp.
   */
  public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {

	try {

	  super.updateTransients();

      _resourceGroup = (ResourceGroup)get(RESOURCEGROUP_KEY);
	  _label = (String)get(LABEL_KEY);
	  _description = (String)get(DESCRIPTION_KEY);
      _resourceReference = (ResourceReference)get(RESOURCE_REFERENCE_KEY);
	  _cachedResourceName = (String)get(CACHED_RESOURCE_NAME_KEY);
	  _cachedResourceMIMEType = (MIMEType)get(CACHED_RESOURCE_MIMETYPE_KEY);
	  _cachedPathToResource = (ExtVector)get(CACHED_PATH_TO_RESOURCE_KEY);

	}
	catch (ClassCastException xcp) { throw new IncompatibleVersionXcp(); };

  };

  /**
   * Each field is put when set and its key removed when null, so the store mirrors the fields
   * exactly.
   */
  public void updateHashtable() {

    super.updateHashtable();

	if (_resourceGroup != null) {
	  put(RESOURCEGROUP_KEY,_resourceGroup);
	}
	else {
	  remove(RESOURCEGROUP_KEY);
	};
	if (_resourceReference != null) {
	  put(RESOURCE_REFERENCE_KEY,_resourceReference);
	}
	else {
	  remove(RESOURCE_REFERENCE_KEY);
	};
	if (_label != null) {
	  put(LABEL_KEY,_label);
	}
	else {
	  remove(LABEL_KEY);
	};
	if (_description != null) {
	  put(DESCRIPTION_KEY,_description);
	}
	else {
	  remove(DESCRIPTION_KEY);
	};
	if (_cachedResourceName != null) {
	  put(CACHED_RESOURCE_NAME_KEY,_cachedResourceName);
	}
	else {
	  remove(CACHED_RESOURCE_NAME_KEY);
	};
	if (_cachedResourceMIMEType != null) {
	  put(CACHED_RESOURCE_MIMETYPE_KEY,_cachedResourceMIMEType);
	}
	else {
	  remove(CACHED_RESOURCE_MIMETYPE_KEY);
	};
	if (_cachedPathToResource != null) {
	  put(CACHED_PATH_TO_RESOURCE_KEY,_cachedPathToResource);
	}
	else {
	  remove(CACHED_PATH_TO_RESOURCE_KEY);
	};

  };

  /**
   * h maps each original to its copy, so an object reached twice is copied once and the same copy
   * is returned. The reference is rebuilt from its string form, so the copy does not share it. The
   * group becomes whatever copy h holds for it, or null when the group was not copied.
   * updateHashtable then brings the copy's store in line with these fields.
   */
  public Object copyForGUICutCopyPaste(Hashtable h) throws CloneXcp {

	if (h == null) { h = new Hashtable(TRANSIENT_VARIABLE_COUNT); };

	if (h.containsKey(this)) {

	  return h.get(this);

	}

	ResourceLink res = (ResourceLink)super.copyForGUICutCopyPaste(h);

	if (_resourceReference != null) {
	  try {res._resourceReference = new ResourceReference(_resourceReference.toString());} 
	  catch (Exception xcp) { throw new CloneXcp(xcp.getMessage()); };
	};

	if (_resourceGroup != null) {
	  res._resourceGroup = (ResourceGroup)h.get(_resourceGroup);
	  System.out.println("***>>> ResourceLink.CopyGUI resGrpRef = "+((res._resourceGroup==null)?"null":"valid"));
	};


	res.updateHashtable();

	return res;

  };

  /**
   * Uses the same table lookup as above. The group is first cleared so that updateHashtable drops
   * its key, and is then written directly into the store: the copied group when h has one,
   * otherwise the group's id string, leaving the field null. For example, a group outside the
   * copied set is stored as its id until ConvertIDsToRefs resolves it.
   */
  public Object CloneConvertRefsToIDsAndAddToHT(Hashtable h) throws CloneXcp {

	if (h == null) { h = new Hashtable(TRANSIENT_VARIABLE_COUNT); };

	if (h.containsKey(this)) {

	  return h.get(this);

	}

	ResourceLink res = (ResourceLink)super.CloneConvertRefsToIDsAndAddToHT(h);

	// The reference, when present, is rebuilt from its string form. Any failure becomes a
	// CloneXcp.
	if (_resourceReference != null) {
	  try {res._resourceReference = new ResourceReference(_resourceReference.toString());} 
	  catch (Exception xcp) { throw new CloneXcp(xcp.getMessage()); };
	};

	res._resourceGroup = null;
 
	res.updateHashtable();

	if (_resourceGroup != null) {
	  res._resourceGroup = (ResourceGroup)h.get(_resourceGroup);
	  if (res._resourceGroup == null) {
		res.put(RESOURCEGROUP_KEY,_resourceGroup.getId().toString());
	  }
	  else {
		res.put(RESOURCEGROUP_KEY,res._resourceGroup);
	  };
	};


	return res;

  };

  /**
   * v lists the objects already converted and stops repeats. After the base call, a group entry
   * stored as a string is looked up in h; when it maps to a ResourceGroup, the group replaces the
   * string, and updateTransients then reloads every field. An id that h cannot resolve stays a
   * string and makes updateTransients throw IncompatibleVersionXcp.
   */
  public void ConvertIDsToRefs(Hashtable h, Vector v) throws IncompatibleVersionXcp, 
															 EssentialFieldMissingXcp, 
															 VersionMismatchXcp {

    if (v == null) {v = new Vector(11);};

	if (v.contains(this)) return; // already done

	super.ConvertIDsToRefs(h,v);

	_label = (String)get(LABEL_KEY);
	_description = (String)get(DESCRIPTION_KEY);
	_resourceReference = (ResourceReference)get(RESOURCE_REFERENCE_KEY);
	_cachedResourceName = (String)get(CACHED_RESOURCE_NAME_KEY);
	_cachedResourceMIMEType = (MIMEType)get(CACHED_RESOURCE_MIMETYPE_KEY);
	_cachedPathToResource = (ExtVector)get(CACHED_PATH_TO_RESOURCE_KEY);

	Object reg = get(RESOURCEGROUP_KEY);

	// a stored group id is replaced by the group it maps to
	if (reg instanceof String) {

	  Object r = h.get(reg);

	  if ((r != null) && (r instanceof ResourceGroup)) {
		put(RESOURCEGROUP_KEY,r);
	  };

	};

	updateTransients();

  };

  protected transient ResourceGroup _resourceGroup;
  protected transient String _label;
  protected transient String _description;
  protected transient ResourceReference _resourceReference;
  protected transient String _cachedResourceName;
  protected transient MIMEType _cachedResourceMIMEType;
  protected transient ExtVector _cachedPathToResource;

  /**
   * LABEL_KEY and DESCRIPTION_KEY use the same strings as the name and description keys of
   * ResourceInfo.
   */
  protected static final String RESOURCEGROUP_KEY = "_resourceGroup";
  protected static final String RESOURCE_REFERENCE_KEY = "_resourceRef";
  protected static final String LABEL_KEY = "_resourceName";
  protected static final String DESCRIPTION_KEY = "_resourceDescription";
  protected static final String CACHED_RESOURCE_NAME_KEY = "_cachedResourceName";
  protected static final String CACHED_RESOURCE_MIMETYPE_KEY = "_cachedResourceMIMEType";
  protected static final String CACHED_PATH_TO_RESOURCE_KEY = "_cachedPathToResource";
  public static final String POSITIONAL_CLUE_KEY = "_positionalClue";
  /**
   * Also serves as the initial capacity of the table created when a copy method is given none.
   */
  private static final int TRANSIENT_VARIABLE_COUNT = 7; // number of transient fields
  private static final long serialVersionUID = 3710965634277171730L;

};
