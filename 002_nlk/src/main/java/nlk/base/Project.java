package nlk.base;

import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.PrincipalImpl;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
Project is the container object for NEWTON LandMARC resources/styling/etc..
<P>
The concept of a Project is well suited for resource packaging. A project is
a collection of resources that can be sent and received to communicate a topic
of somesort. It's non-transient instance variables are persistent while
transient variables are easly presented to the client programmer.
An example of transient variable support would be Hashtables for fast access
to resources, resource groups, and the like.
<P>
Project must extend Resource as the highest level.  Instance variables
such as _projectACL are an example of such extension particular to a Project.
transient variables must add to the
TRANSIENT_VARIABLE_COUNT variable to allocate space in this Project instance.


@see            ResourceGroup
@see            ResourceInfo
@see            ProjectACL
@see            ProjectAuthenticator


*/
public class Project
    extends Resource
    implements Cloneable
{
/**
transient meta information
*/
    private transient StyleSheet _defaultStyleSheet;
    private transient ExtHashtable _resourceGroups;
    private transient ExtHashtable _resourceInfos;
    private transient ExtVector _predefinedLinkingPhraseTexts;
    // Store new info here
    private transient ProjectAclInfo _projectAclInfo;
    // build me with new format
    private transient ProjectACL _projectACL;
    // build and maintain using _projectACL;
    private transient ProjectAuthenticator _projectAuthenticator;
    // new hashtable keys
    private static final String PROJECT_ACL_INFO_KEY = "_projectAclInfo";

    // n.b. these Hashtable's, SC and Vectors don't cost much so
    // allocate them when the first field needs to contain an entry
    private static final int PREDEFINED_LINKING_PHRASE_TEXTS_VECTOR_SIZE = 13;
    /**
     * These are initial capacities only. The collections are not created until their first entry,
     * and the getters return EmptyEnumeration until then.
     */
    private static final int RESOURCE_GROUPS_HASHTABLE_SIZE = 13;
    private static final int RESOURCE_INFO_HASHTABLE_SIZE = 31;
    // these are the external HashTable keys -- keep private for that reason
    private static final String DEFAULT_STYLESHEET_KEY = "_defaultStyleSheet";
    private static final String PREDEFINED_LINKING_PHRASE_TEXTS_KEY = "_predefinedLinkingPhraseTexts";
    private static final String PROJECT_ACL_KEY = "_projectACL";
    private static final String RESOURCE_GROUPS_KEY = "_resourceGroups";
    private static final String RESOURCE_INFOS_KEY = "_resourceInfos";
    /**
     * Key strings must match those in stored data. These two are read only to migrate older files
     * in updateTransients and are then removed.
     */
    private static final String AUTHORIZATION_INFO_KEY = "_authorizatonInfo";

    private static final int TRANSIENT_VARIABLE_COUNT = 5;


/**
    Constructs a new Project with the name specified.
*/
    public Project(String name,
        String description,
        String createdbyAddress,
        String visibleAuthor,
        ExtDate expirationDate,
        ProjectAclInfo projectAclInfo) {

        super(TRANSIENT_VARIABLE_COUNT);

        // Builds the project's own ResourceInfo with the project MIME type, then gives it the
        // project's id so both share one object id.
        _resourceInfo = new ResourceInfo
            ( this,
                name,
                description,
                visibleAuthor,
                createdbyAddress,
                new MIMEType("x-nlk-project", "x-binary")
                );
        _resourceInfo.setNewResourceId(getId());
        // Also builds the ACL and authenticator, so security is usable right after construction; a
        // null projectAclInfo throws NullPointerException here.
        setProjectAclInfo(projectAclInfo);
        setModified();
    }




    public Project(ResourceInfo resInfo, ProjectAclInfo projectAclInfo) {

        // The project takes its object id from the given ResourceInfo; a null resInfo fails here,
        // before the projectAclInfo check.
        super(resInfo.getResourceId(), TRANSIENT_VARIABLE_COUNT);

        if (null == projectAclInfo) {
            throw new NullPointerException("projectAclInfo");
        }
        _resourceInfo = resInfo;
        setProjectAclInfo(projectAclInfo);
        setModified();
    }

    public Project(String name,
        String description,
        String createdbyAddress,
        String visibleAuthor,
        ExtDate expirationDate)
    {
        this(
            name,
            description,
            createdbyAddress,
            visibleAuthor,
            expirationDate,
            ProjectAclInfo.createDefaultProjectAclInfo());
    }

/**
Project deal with the Project instances that comprise
the data contained by the LandMARC system.  Its constructor is used
in serialization.

@param   oid   Project Object Id
*/
    public Project(ObjectId oid) {
        // Used when loading: _projectAclInfo, the ACL and the authenticator stay null until
        // updateTransients runs, so getAccounts and getDefaultProjectAclInfo throw
        // NullPointerException before then.
        super(oid, TRANSIENT_VARIABLE_COUNT);
    }


/**
    Returns the ACL that controls the security for this project.
*/
    public ProjectACL getThisProjectACLRef() {
        return _projectACL;
    }

    public ProjectAuthenticator getProjectAuthenticator()
    {
        return _projectAuthenticator;
    }

    public ExtHashtable getAccounts() {

        return _projectAclInfo.getAccountsPasswords();

    }

    /** Update the authenticator from the given AccountsPasswords param.
      */
    public void updateAuthenticator(AccountsPasswords ap)
    {

        // No permissions at all means no authenticator; getProjectAuthenticator then returns null.
        if (_projectAclInfo.getPermissions() == null) {
            _projectAuthenticator = null;
            return;
        }

        AccountsPasswords accountsPasswords = new AccountsPasswords();
        if (_projectAuthenticator != null) {
            // Accounts already held by the authenticator are kept, and ap's entries are added on
            // top of them.
            accountsPasswords = _projectAuthenticator.getAccountsPasswords();
        }
        else {
            accountsPasswords = new AccountsPasswords();
        }

        // now add new AccountsPasswords, overriding
        for (Enumeration e = ap.elements(); e.hasMoreElements(); ) {
            AccountPassword p = (AccountPassword)e.nextElement();
            accountsPasswords.add(p._account, p._password);
        }

        // now check for old entries needing deletion
        Enumeration eap;
        for (eap = accountsPasswords.keys(); eap.hasMoreElements(); )
        {
            String account = (String) eap.nextElement();
            // Accounts with no permission in the current ACL are dropped, so a password without
            // access does not reach the authenticator.
            Enumeration perms = _projectACL.getPermissions(new PrincipalImpl(account));
            if (perms.hasMoreElements() == false) {
                // remove account, nobody has permissions
                accountsPasswords.remove(account);
            }
        }

        // now create the authenticator
        _projectAuthenticator = new ProjectAuthenticator(accountsPasswords);
        return;
    }

/**
    Update the internally stored ProjectAcl.

    @param      projectACL      New ProjectAcl for this Project.
*/
    public void updateProjectACL(ProjectACL projectACL) {
        // Replaces only the ACL; the authenticator is not rebuilt here.
        if (projectACL == null) {
            throw new NullPointerException("projectACL");
        }

        _projectACL = projectACL;
        setModified();
    }


/**
Add a ResourceInfo's reference to the Resource Vector.  Only the ref is
stored -- changes made to the original ResourceInfo will be reflected.

@param   ri   ResourceInfo instance to add as a reference.

@throws  nlk.exception.DuplicateElementXcp  if ri's id is already in vector..
*/
    public void addResourceInfoRef(ResourceInfo ri)
        throws DuplicateElementXcp {

        if ( null == ri ) {
            throw new NullPointerException("ri");
        }
        ObjectId rid = ri.getResourceId();
        // if first elment create vector
        if (null == _resourceInfos) {
            // The table is registered under its key at creation, so later entries reach the
            // persistent hashtable without updateHashtable. The duplicate check is needed only in
            // the else branch, since a new table is empty.
            _resourceInfos = new ExtHashtable(RESOURCE_INFO_HASHTABLE_SIZE);
            // insert into hashtable
            put(RESOURCE_INFOS_KEY, _resourceInfos);

        }  else if (_resourceInfos.containsKey(rid)) {
            throw new DuplicateElementXcp(rid.toString());
        }
        // Keyed by the resource id taken from the ResourceInfo.
        _resourceInfos.put(rid, ri);
    }

/**
Remove a ResourceInfo reference from the Resource Vector.
<P>
<B>WARNING:</B>
<I>
Be sure you know what you are doing.  Be sure this is really what you want
to do.
<P>
If  you have permanently copied the Resource to a Resource Book/User
before invoking this method -- the effect of your actions will be
to prevent future management of these resources.  Updates or a
posted announcement of changes cannot reach this Resource.  For testing
purposes this may be used, but it is strongly advised against outside that
narrow field of play.
</I>

@param   resourceId  Object id of the ResourceInfo Reference
to remove.

@throws  nlk.exception.ItemNotFoundXcp    If the resourceId is not
found as a key in the hashtable_resourceInfos.
*/
    public void removeResourceInfo(ObjectId resourceId) throws ItemNotFoundXcp {

        if ( null == resourceId ) {
            throw new NullPointerException("resourceId");
        }
        // A table never created and an absent id both give ItemNotFoundXcp; an emptied table stays
        // registered.
        if ((null == _resourceInfos) ||
            (null == _resourceInfos.remove(resourceId))) {
            throw new ItemNotFoundXcp(resourceId.toString());
        }
    }

    /**
    Return the ResourceInfo for the resourceId
    supplied.

        @param       resourceId        objectId of ResourceInfo requested
        @returns                       ResourceInfo   ResourceInfo for resourceId
        @throws  nlk.exception.ItemNotFoundXcp if resourceId not in
        vector.
    */
    public ResourceInfo getResourceInfoRef(ObjectId resourceId)
        throws ItemNotFoundXcp
    {
        if ( null == resourceId ) {
            throw new NullPointerException("resourceId");
        }
        ResourceInfo ri;
        // Never returns null: a missing table or a missing entry gives ItemNotFoundXcp.
        if ((null == _resourceInfos) ||
            (null == (ri = (ResourceInfo)_resourceInfos.get(resourceId)))) {
            throw new ItemNotFoundXcp(resourceId.toString());
        }
        return ri;

    }

    /**
    Returns an enumeration of the ResourceInfo instances in this
    project.
    <P>
    <B>WARNING:</B>
    <I>
    Care should be taken if making modifications to the resources.
    Royalty/commercial requirements must be respected.
    Consider that resources may be shared pervasively.
    <P>
    E.g.
    if making a change not of a superficial nature consider providing
    the link to the original parent property.  In general, if you
    want to promote royalties for your own work and respect others'
    contributions -- do not modify but simply derive under the original
    and add value.  Of course that may not always be possible but try to
    remember the implications.  It may not be fair to promote your own
    invention by piggybaking on the work of others without providing
    credit by providing reference to the parent.
    </I>

    @return        Enumeration     Enumeration of ResourceInfo obejcts.
    */
    public Enumeration getResourceInfoRefs() {

        if ( null == _resourceInfos ) {
            return EmptyEnumeration.ENUMERATION;
        }
        return _resourceInfos.elements();
    }

    /**
    Returns an enumeration of the ResourceInfo keys in this
    book.
    <P>
    @return        Enumeration     Enumeration values are ObjectId objects.
    */
    public Enumeration getResourceInfoKeys() {

        if ( null == _resourceInfos ) {
            return EmptyEnumeration.ENUMERATION;
        }
        return _resourceInfos.keys();
    }


/**
    Add a ResourceGroup's reference to the Resource Group Vector. Only the
    ref is stored -- changes made to the original ResourceGroup will
    be reflected.

    @param group ResourceGroup instance to add as a reference.
    @throws DuplicateElementXcp  if rg's id is already in vector.
*/
    public void addResourceGroupRef(ResourceGroup group)
        throws DuplicateElementXcp {

        if ( null == group ) {
            throw new NullPointerException("rg");
        }
        // if first elment create vector
        if ( null == _resourceGroups ) {
            // Same lazy creation as addResourceInfoRef; groups are keyed by their object id.
            _resourceGroups = new ExtHashtable(RESOURCE_GROUPS_HASHTABLE_SIZE);
            put(RESOURCE_GROUPS_KEY, _resourceGroups);
        } else if ( _resourceGroups.containsKey(group.getId()) ) {
            throw new DuplicateElementXcp(group.getId().toString());
        }
        _resourceGroups.put(group.getId(), group);
    }
/**
Remove a ResourceGroup reference from the Resource Group vector.

@param      groupId objectId of the ResourceGroup object to remove.

@throws nlk.exception.ItemNotFoundXcp

*/
    public void removeResourceGroup(ObjectId groupId)
        throws ItemNotFoundXcp {

        if ( null == groupId ) {
            throw new NullPointerException("id");
        }
        // Same rule as removeResourceInfo: no table or no entry gives ItemNotFoundXcp.
        if ((null == _resourceGroups) ||
            (null == _resourceGroups.remove(groupId))) {
            throw new ItemNotFoundXcp(groupId.toString());
        }
    }


    /**
    Return a reference to the ResourceGroup specified by id.

    @param       groupId        objectId of requested ResourceGroup
    @returns                    ResourceGroup Reference
    @throws                     nlk.exception.ItemNotFoundXcp
    id not found
    */
    public ResourceGroup getResourceGroupRef(ObjectId groupId)
        throws ItemNotFoundXcp
    {
        if ( null == groupId ) {
            throw new NullPointerException("id");
        }
        ResourceGroup rg;
        // Same rule as getResourceInfoRef: no table or no entry gives ItemNotFoundXcp, never null.
        if ((null == _resourceGroups) ||
            ((null == (rg = (ResourceGroup)_resourceGroups.get(groupId))))) {
            throw new ItemNotFoundXcp(groupId.toString());
        }
        return rg;
    }

    /**
    Returns an enumeration of references of the ResourceGroups in this
    book.
    <P>
    <B>WARNING:</B>
    <I>
    Care should be taken if making modifications to the resources.
    Royalty/commercial requirements must be respected.
    Consider that resources may be shared pervasively.
    <P>
    E.g.
    if making a change not of a superficial nature consider providing
    the link to the original parent property.  In general, if you
    want to promote royalties for your own work and respect others'
    contributions -- do not modify but simply derive under the original
    and add value.  Of course that may not always be possible but try to
    remember the implications.  It may not be fair to promote your own
    invention by piggybaking on the work of others without providing
    credit by providing reference to the parent.
    </I>
    <P>
    If you try you must take on all the responsability at any level.

    @return     Enumeration     Enumeration of ResourceGroup objects.

    */
    public Enumeration getResourceGroupRefs() {

        if ( null == _resourceGroups ) {
            return EmptyEnumeration.ENUMERATION;
        }
        return _resourceGroups.elements();
    }


    public StyleSheet getDefaultStyleSheet() {
        return _defaultStyleSheet;
    }
    public void setDefaultStyleSheet(StyleSheet styleSheet) {
        if ( null == styleSheet ) {
            throw new NullPointerException("stylesheet");
        }
        _defaultStyleSheet = styleSheet;
        setModified();
    }
    public void clearDefaultStyleSheet() {
        _defaultStyleSheet = null;
        setModified();
    }

    /**
        addPredefinedLinkingPhraseText -- adds a predefined linking phrase to
        the handy-list.

        @param      phrase              the phrase to add
        @throws     DuplicateElementXcp if element already in vector
        @throws     NullPointerException   if phrase null
    */
    public void addPredefinedLinkingPhraseText(String phrase)
        throws DuplicateElementXcp
    {
        if ( null == phrase ) {
            throw new NullPointerException("phrase");
        }
        if ( null == _predefinedLinkingPhraseTexts ) {
            // Created on the first add and registered under its key, like the resource tables;
            // duplicates are refused by equals.
            _predefinedLinkingPhraseTexts = new ExtVector(PREDEFINED_LINKING_PHRASE_TEXTS_VECTOR_SIZE);
            put(PREDEFINED_LINKING_PHRASE_TEXTS_KEY, _predefinedLinkingPhraseTexts);
        } else if ( _predefinedLinkingPhraseTexts.contains(phrase) ) {
            throw new DuplicateElementXcp(phrase);
        }
        _predefinedLinkingPhraseTexts.addElement(phrase);
    }

    /**
        removePredefinedLinkingPhraseText -- removes a predefined linking phrase
        from the handy-list.

        @param      phrase              the phrase to remove
        @throws     ItemNotFoundXcp     if phrase not in list
        @throws     NullPointerException  if phrase null
    */
    public void removePredefinedLinkingPhraseText(String phrase)
        throws ItemNotFoundXcp
    {
        if ( null == phrase ) {
            throw new NullPointerException("phrase");
        }
        // removeElement returns false when the phrase is absent, which becomes ItemNotFoundXcp.
        if ((null == _predefinedLinkingPhraseTexts) ||
            !_predefinedLinkingPhraseTexts.removeElement(phrase)) {
            throw new ItemNotFoundXcp(phrase);
        }
    }

    /**
        getPredefinedLinkingPhraseTexts -- get all predefined linking phrases
        in the handy list for this Project.

        @return     Enumeration     with elements as Strings
    */
    public Enumeration getPredefinedLinkingPhraseTexts() {
        if ( null == _predefinedLinkingPhraseTexts ) {
            return EmptyEnumeration.ENUMERATION;
        }
        return _predefinedLinkingPhraseTexts.elements();
    }

    /**
        containsPreDefinedLinkingPhraseText -- test to see if the supplied
        String is in the handy list.

        @param      phrase                  String to check
        @throws     NullPointerException if phrases null
    */
    public boolean containsPredefinedLinkingPhraseText(String phrase)
    {
        if ( null == phrase ) {
            throw new NullPointerException("phrase");
        }
        if ( null == _predefinedLinkingPhraseTexts ) {
            return false;
        }
        boolean returnValue = false;
        // A linear scan with equals. Every element is cast to String, so a non-String entry loaded
        // from storage throws ClassCastException.
        for (int i = 0; i < _predefinedLinkingPhraseTexts.size(); i++) {
            if (((String)_predefinedLinkingPhraseTexts.elementAt(i)).equals(phrase)) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    /**
        getProjectAclInfo return the ProjectAclInfo attribute of the Project object
        @return ProjectAclInfo The ProjectAclInfo of this Project.
    */
    public ProjectAclInfo getProjectAclInfo() {
        return _projectAclInfo;
    }

    /**
        setProjectAclInfo set the ProjectAclInfoRef
        @param ProjectAclInfo The ProjectAclInfo of this Project.
    */
    public void setProjectAclInfo(ProjectAclInfo projectAclInfo) {
        if (projectAclInfo == null) {
            throw new NullPointerException("projectAclInfo");
        }
        _projectAclInfo = projectAclInfo;

        // now set transients
        updateProjectACL(_projectAclInfo.toProjectACL());
        updateAuthenticator(_projectAclInfo.getAccountsPasswords());
        setModified();
    }

    /**
        getDefaultProjectAclInfo -- delegates to the stored ProjectAclInfo
        @return ProjectAclInfo the default ProjectAclInfo for the given index
    */
    public ProjectAclInfo getDefaultProjectAclInfo(int indexFromOne) {
        return _projectAclInfo.getDefaultProjectAclInfo(indexFromOne);
    }

    /**
        This method should be called anytime the structure of the
        underlying ExtHashtable object, <I>Project</I> is modified.
        Updating the datastructure in the ExtHashtable may not
        allow transients and datastructure to match. */
    public void updateTransients() throws IncompatibleVersionXcp,
        EssentialFieldMissingXcp, VersionMismatchXcp
    {
        // invoke base class method
        super.updateTransients();
        try {
            // Any entry of the wrong type becomes IncompatibleVersionXcp through the catch below.
            _resourceInfos = (ExtHashtable)get(RESOURCE_INFOS_KEY);
            _resourceGroups = (ExtHashtable)get(RESOURCE_GROUPS_KEY);
            _defaultStyleSheet = (StyleSheet)get(DEFAULT_STYLESHEET_KEY);
            _predefinedLinkingPhraseTexts = (ExtVector)get(PREDEFINED_LINKING_PHRASE_TEXTS_KEY);
            _projectAclInfo = (ProjectAclInfo) get(PROJECT_ACL_INFO_KEY);

            // Oldest file format, with and without password file was encoded this way
            if (_projectAclInfo == null) {
                ExtHashtable authorizationInfo = (ExtHashtable)get(AUTHORIZATION_INFO_KEY);
                // If no auth info, then put a default ProjectAclInfo object into the transient var
                if (authorizationInfo == null) {
                    _projectAclInfo = ProjectAclInfo.createDefaultProjectAclInfo();
                }
                else {

                    ProjectACL projectAcl = (ProjectACL)get(PROJECT_ACL_KEY);
                    // If no ACL in file, then put a default ProjectAclInfo object into the transient var
                    // for bad projects
                    if (projectAcl == null) {
                        _projectAclInfo = ProjectAclInfo.createDefaultProjectAclInfo();
                    }
                    else {
                        _projectAclInfo = createProjectAclInfo(projectAcl, authorizationInfo);

                    }
                }
                remove(AUTHORIZATION_INFO_KEY);
                remove(PROJECT_ACL_KEY);
                put(PROJECT_ACL_INFO_KEY, _projectAclInfo);
            }
            // now set transients
            setProjectAclInfo(_projectAclInfo);
        } catch (ClassCastException ex) {
            throw new IncompatibleVersionXcp();
        }
    }

    /**
        This method should be called anytime the structure of the
        underlying ExtHashtable object, <I>Project</I> is
        modified.  Updating the datastructure in the ExtHashtable may not
        allow transients and datastructure to match. */
    public void updateHashtable() {
        // invoke base class method
        super.updateHashtable();
        // Update instance variables
        if (null != _defaultStyleSheet) {
            put(DEFAULT_STYLESHEET_KEY, _defaultStyleSheet);
        } else {
            remove(DEFAULT_STYLESHEET_KEY);
        }
        // _projectACL is not stored; it is rebuilt from _projectAclInfo on load. The resource
        // info, group and phrase collections are not written here because they are put into the
        // hashtable when first created and then filled in place.
        put(PROJECT_ACL_INFO_KEY, _projectAclInfo);
        // we don't put ProjectACL in the hashtable
    }
    private ProjectAclInfo createProjectAclInfo(ProjectACL acl, ExtHashtable apTable) {
        ProjectAclInfo aclInfo = new ProjectAclInfo();
        // Entries whose account has no stored password are left out, as are entries with no
        // permissions. Permissions are kept in their toString form, and the inherit flag is copied
        // from the ACL.
        for (Enumeration e = acl.entries(); e.hasMoreElements(); ) {
            AclEntry entry = (AclEntry)e.nextElement();
            String account = entry.getPrincipal().getName();
            String password = (String)apTable.get(account);
            Enumeration perms = entry.permissions();
            if (password == null) {
                // no stored password for this account -- skip it
            }
            else if (perms.hasMoreElements()) {
                Vector legitPerms = new Vector();
                while (perms.hasMoreElements()) {
                     legitPerms.addElement((((Permission)perms.nextElement()).toString()));
                }
                aclInfo.addEntry(account, password, legitPerms);
            }
        }
        aclInfo.setInherit(acl.getInheritFromParentACL());
        return aclInfo;
    }
    private static final long serialVersionUID = -4928547448288335540L;

}
