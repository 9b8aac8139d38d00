/*
 * Holds a project's access list: a password per account, a table from account to a Vector of
 * permission names, an inherit flag, and default ACLs for child levels keyed by level number.
 * Account names are lowercased on every path that stores or looks up an entry, so the two tables
 * share keys. Entries come from the constructors, addEntry, or a slash-separated specifier string,
 * which toString writes back in the same form. The four fields are transient: updateHashtable
 * copies them into the inherited storage table under string keys, and updateTransients reads them
 * back after loading, so the first must run before storing and the second after restoring.
 * toProjectACL turns the data into a ProjectACL whose owner is taken from the admin accounts
 * first.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.acl.AclEntryImpl;
import nlk.acl.PermissionImpl;
import nlk.acl.PrincipalImpl;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 A project ACL information item.
*/
public class ProjectAclInfo extends BaseStorableObject 
    implements Serializable
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Construtors
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     Creates and returns a default ProjectAclInfo object.
    */
    public ProjectAclInfo() {
        // The count passed up is TRANSIENT_VARIABLE_COUNT, which is 4: one for each transient
        // field that updateHashtable stores.
        super(TRANSIENT_VARIABLE_COUNT); 
    }
    
   
    
    /**
     Constructs an empty ProjectAcl.
    */
    public ProjectAclInfo(ObjectId objectId) {
        super(objectId, TRANSIENT_VARIABLE_COUNT);
    }
    
    /**
     * Lets a subclass reserve its own transient variables on top of this class's four, so the
     * total handed to the base class covers both.
     */
    protected ProjectAclInfo(ObjectId objectId, int additionalTransientVariables) {
        super(objectId, TRANSIENT_VARIABLE_COUNT + additionalTransientVariables);
    }

    /**
     Constructs a ProjectACL with only one entry.  
     */
    public ProjectAclInfo(String account, String password, Vector permissions, boolean inherit) {
        super(TRANSIENT_VARIABLE_COUNT);
        
        // Lowercased so that later lookups, which also lowercase, find it; "Guest" and "guest"
        // name the same entry.
        account = account.toLowerCase();
        
        _accountsPasswords.add(account, password);
        
        // Only a null Vector falls back to a single "admin" permission; an empty Vector is passed
        // on and rejected by checkPerms with IllegalArgumentException.
        if(permissions == null) {
            permissions = new Vector();
            permissions.addElement("admin");
        }
        
        // Throws IllegalArgumentException on an unknown permission name, which aborts
        // construction.
        checkPerms(permissions);
        _permissions.put(account, permissions);
        
        _inherit = inherit;
    }
    
    /**
     Constructs a ProjectACL with only one entry.
     */
    public ProjectAclInfo(String account, String password, String permission, boolean inherit) {
        super(TRANSIENT_VARIABLE_COUNT);
        
        account = account.toLowerCase();
    
        _accountsPasswords.add(account, password);
        
        // A null permission becomes "admin", so the single account owns the project.
        if(permission == null) {
            permission = "admin";        
        }
        
        Vector permissions = new Vector();
        permissions.addElement(permission);
        
        checkPerms(permissions);        
        _permissions.put(account, permissions);
        
        _inherit = inherit;
    }


    /**
     Constructs a ProjectAclInfo from an ACL specifier.
    */
    public ProjectAclInfo(String specifier) {
        super(TRANSIENT_VARIABLE_COUNT);
        
        // The specifier has three parts, accounts/permissions/inherit, for example
        // "guest:guest&bob:pw/guest:read+add_folder&bob:admin/false". Fewer than three parts make
        // sa[1] or sa[2] throw ArrayIndexOutOfBoundsException. Accounts, passwords and permission
        // names cannot contain "/", "&", ":" or "+", because those are the separators.
        String[] sa = specifier.split("/");
        String accountPasswordsString = sa[0];
        String permissionsString = sa[1];
        String inheritString = sa[2];

        StringTokenizer st = new StringTokenizer(accountPasswordsString, "&");
        while(st.hasMoreElements()) {
            String aePair = st.nextToken();
            // Each "&"-separated item is account:password; an item without a ":" makes the second
            // nextToken throw NoSuchElementException.
            StringTokenizer ast = new StringTokenizer(aePair, ":");
                        
            String account = ast.nextToken();                 
            String password = ast.nextToken();
                        
            _accountsPasswords.add(account.toLowerCase(), password);
        }
        
        st = new StringTokenizer(permissionsString, "&");
        while(st.hasMoreElements()) {
            String aePermissionsPair = st.nextToken();
            StringTokenizer ast = new StringTokenizer(aePermissionsPair, ":");
                        
            String account = ast.nextToken();                 
            String permissionsStr = ast.nextToken();
            
            // Permissions for one account are joined by "+", so "read+add_folder" yields the
            // Vector [read, add_folder].
            StringTokenizer ast2 = new StringTokenizer(permissionsStr, "+");
                        
            Vector permissions = new Vector();
            while(ast2.hasMoreElements()) {
                permissions.addElement(ast2.nextToken());
            }
            
            checkPerms(permissions);
            _permissions.put(account.toLowerCase(), permissions);
        }
        
        // The Boolean string constructor gives true only for "true" in any letter case; any other
        // text, including "yes", gives false.
        _inherit = new Boolean(inheritString); 
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     Add an entry to the project ACL.
    */
    public void addEntry(String account, String password, Vector permissions)
    {
        // An existing account is overwritten in both tables. checkPerms runs before either table
        // is touched, so invalid permissions leave the object unchanged. The caller's Vector is
        // stored as is, so later changes to it show up in this ACL.
        account = account.toLowerCase();
        checkPerms(permissions);
        
        _accountsPasswords.add(account, password);
        
        _permissions.put(account, permissions);
    }

    
    /**
     Remove an ACL entry
    */
    public Vector removeEntry(String account) {
        // Returns the removed permission Vector, or null when the account had no permissions.
        account = account.toLowerCase();        
        _accountsPasswords.remove(account);
            
        return (Vector) _permissions.remove(account);
    }
    

  
      
  
    /**
     Set the "inherit" status of the project ACL.
    */
    public void setInherit(boolean inherit) {
        _inherit = inherit;
    }
  
    /**
     Get the "inherit" status of the project ACL.
    */
    public boolean getInherit() {
        return _inherit;
    }
    
    /**
     Return the accountsPasswords.
    */
    public AccountsPasswords getAccountsPasswords() {
        // Returns the live object, so changes made through it change this ACL.
        return _accountsPasswords;
    }

    /**
     Return a Hashtable mapping accounts to Vectors of permissions.
    */    
    public Hashtable getPermissions() {
        // Hashtable.clone is shallow: the returned table is new, but the permission Vectors are
        // the ones this object holds, so editing one changes this ACL.
        return (Hashtable) _permissions.clone();
    }    
    
    /**
     Replace the permissions for an existing entry.
    */
    public void setPermissionsForEntry(String account, Vector permissions) {
        // Unlike addEntry, this skips checkPerms and does not require a password entry. It can
        // therefore leave an account with permissions but no password, the state that fixup fills
        // in.
        account = account.toLowerCase();
        _permissions.put(account, permissions);
    }
    
    /**
     Add permissions for an entry.
    */
    public void addPermissionsForEntry(String account, Vector newPermissions) {
        account = account.toLowerCase();
        
        // Merges new permissions into the existing Vector in place, skipping duplicates. For
        // example, current [read] plus new [read, write] gives [read, write]. With no existing
        // entry, the passed Vector itself is stored, unchecked.
        Vector currentPermissions = (Vector) _permissions.get(account);
        if(currentPermissions != null) {
            for(Enumeration pe = newPermissions.elements(); pe.hasMoreElements(); ) {
                String newPermission = (String) pe.nextElement();
                if(!currentPermissions.contains(newPermission)) {
                    currentPermissions.addElement(newPermission);
                }
            }
        } else {
            _permissions.put(account, newPermissions);
        }
    }
    
    /**
     Get the permissions for an entry.
    */
    public Vector getPermissionsForEntry(String account) {
        account = account.toLowerCase();
        return ((Vector) _permissions.get(account)); 
    }
    
    /**
     Set the password for an account.
    */
    public void setPasswordForEntry(String account, String newPassword) {
        account = account.toLowerCase();
        _accountsPasswords.add(account, newPassword);
    }
    
    /**
     Get the password for an account.
    */
    public String getPasswordForEntry(String account) {
        account = account.toLowerCase();
        // An account without a password entry makes get return null and the field access throw
        // NullPointerException. Callers such as fixup check with getAccountPasswordForEntry first.
        return ((AccountPassword) _accountsPasswords.get(account))._password;
    }
    
    /**
     Get the AccountPassword object for an account, or null if not found.
    */
    public AccountPassword getAccountPasswordForEntry(String account) {
        account = account.toLowerCase();
        return (AccountPassword) _accountsPasswords.get(account);
    }

    /**
     Return true if the admin permission is in the passed Vector, false otherwise.
    */    
    public static boolean hasAdmin(Vector permissions) {
        // Matches "admin" exactly and case-sensitively, which is how checkPerms accepts it. A null
        // Vector makes size() throw NullPointerException.
        boolean retVal = false;
        
        for(int i=0; i<permissions.size(); i++) {
            String permission = (String) permissions.elementAt(i);
            
            if(permission.equals("admin")) {
                retVal = true;
                break;
            }                
        }
        
        return retVal;
    }
    
    /**
     Clone a ProjectAclInfo object.
    */
    public Object clone() {
        // Each permission Vector is cloned, so changing the clone's permissions, as main does,
        // leaves this object's Vectors untouched. The clone is built with the no-argument
        // constructor, so it is not given this object's ObjectId.
        try {
            ProjectAclInfo retVal = new ProjectAclInfo();
            retVal._accountsPasswords = (AccountsPasswords) _accountsPasswords.clone();
            retVal._permissions = new Hashtable(_permissions.size());
            
            for(Iterator ki = _permissions.keySet().iterator(); ki.hasNext(); ) {
                String key = (String) ki.next();
                Vector value = (Vector) _permissions.get(key);
                
                retVal._permissions.put(key, value.clone());
            }
            
            retVal._inherit = _inherit;
            retVal._defaultProjectAclInfos = (ExtHashtable) _defaultProjectAclInfos.clone();
            return retVal;    
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     Test this ProjectAclInfo object against the passed object for equality.
    */
    public boolean equals(Object candidate) {
        // Permission Vectors are compared with Vector.equals, element by element and in order. An
        // account with [read, write] therefore differs from one with [write, read].
        boolean retVal = false;
        
        if(candidate instanceof ProjectAclInfo) {
            ProjectAclInfo pac = (ProjectAclInfo) candidate;
            
            System.out.println("permissions(1) = " + _permissions);
            System.out.println("permissions(2) = " + pac._permissions);
            
            System.out.println("equal? " + _permissions.equals(pac._permissions));
            
            retVal =        
                _accountsPasswords.equals(pac._accountsPasswords) &&
                _permissions.equals(pac._permissions) &&
                _inherit == pac._inherit &&
                _defaultProjectAclInfos.equals(pac._defaultProjectAclInfos);
        }
        
        return retVal;
    }    
    
    /**
     Convert to a ProjectACL.
    */
    public ProjectACL toProjectACL() {
        // The admin accounts come first in this list, so the owner is an admin whenever any
        // account has admin permission. Among several admins, the owner is whichever the
        // AccountsPasswords enumeration yields first. An ACL with no password entries makes
        // elementAt(0) throw ArrayIndexOutOfBoundsException.
        Vector pAps = getPrioritizedAccountsPasswords();
        
        // The first entry is the owner.
        AccountPassword owner = (AccountPassword) pAps.elementAt(0);
        PrincipalImpl ownerPrincipal = new PrincipalImpl(owner._account);
        ProjectACL retVal = new ProjectACL(ownerPrincipal);
        
        // Now the rest.
        for(int i=1; i<pAps.size(); i++) {
            AccountPassword ap = (AccountPassword) pAps.elementAt(i);
            
            AclEntryImpl aei = new AclEntryImpl();
            aei.setPrincipal(new PrincipalImpl(ap._account));

            // Every account with a password must have a permission Vector; a null one makes size()
            // throw NullPointerException.
            Vector apPermissions = (Vector) _permissions.get(ap._account);
            for(int j=0; j<apPermissions.size(); j++) {
                aei.addPermission(new PermissionImpl((String) apPermissions.elementAt(j)));
            }
            
            // A rejected entry is only printed, and the loop goes on with the remaining accounts.
            try {
                retVal.addEntry(ownerPrincipal, aei);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        
        // Carries the inherit flag over, so the ProjectACL also draws on its parent ACL when this
        // is true.
        retVal.setInheritFromParentACL(_inherit);
        
        return retVal;
    }
    
    /**
      Replace the ProjectAclInfo's account with a new account, whose permissions are 
      the same as the passed account.  Also replace the password.
    */
    public void replaceEntry(String oldAccount, String newAccount, String newPassword) {
        // The new account takes over the old account's permissions. If the old account had none,
        // the new account gets only a password. Any permissions the new account already had are
        // kept in that case and replaced otherwise.
        oldAccount = oldAccount.toLowerCase();
        newAccount = newAccount.toLowerCase();
        
        _accountsPasswords.remove(oldAccount);
        _accountsPasswords.add(newAccount, newPassword);
        
        Vector permissions = (Vector) _permissions.remove(oldAccount);
        if(permissions != null) {
            _permissions.put(newAccount, permissions);
        }    
    }
    
    /**
      Replace the ProjectAclInfo's account with a new account and replace the password and replace
      the permissions for that account.
    */
    public void replaceEntry(String oldAccount, String newAccount, String newPassword, Vector newPermissions) {
        // Validation comes first, so bad permissions throw before either table changes. The old
        // account's permission Vector is dropped.
        checkPerms(newPermissions);
        oldAccount = oldAccount.toLowerCase();
        newAccount = newAccount.toLowerCase();
        
        _accountsPasswords.remove(oldAccount);
        _accountsPasswords.add(newAccount, newPassword);
        
        Vector permissions = (Vector) _permissions.remove(oldAccount);
        _permissions.put(newAccount, newPermissions);
    }
    
    /**
      Return a Vector of AccountPassword objects sorted by permission, with accounts that have admin
      permission coming first.
    */    
    public Vector getPrioritizedAccountsPasswords() {
        // For example, accounts bob [read] and root [admin] give [root, bob]. Order within each
        // group follows the AccountsPasswords enumeration.
        Vector adminUsers = getAdminAccountsPasswords();
        Vector nonAdminUsers = getNonAdminAccountsPasswords();
        
        Vector retVal = new Vector();
        retVal.addAll(adminUsers);
        retVal.addAll(nonAdminUsers);
        
        return retVal;
    }
    
    /**
      Return a Vector of AccountPassword objects that have admin permissions.
    */
    public Vector getAdminAccountsPasswords() {
        // Walks the password table, not the permission table, so an account with permissions but
        // no password never appears here or in getNonAdminAccountsPasswords.
        Enumeration eValues = _accountsPasswords.elements();
        Vector v = new Vector();
        
        while(eValues.hasMoreElements()) {
            AccountPassword ap = (AccountPassword) eValues.nextElement();
         
            Vector permissions = (Vector) _permissions.get(ap._account);
            if(hasAdmin(permissions)) {
                v.addElement(ap);
            }
        }
        
        return v;
    }

    /**
      Return a Vector of AccountPassword objects that do NOT have admin permissions.
    */
    public Vector getNonAdminAccountsPasswords() {
        Enumeration eValues = _accountsPasswords.elements();
        Vector v = new Vector();
        
        while(eValues.hasMoreElements()) {
            AccountPassword ap = (AccountPassword) eValues.nextElement();
         
            Vector permissions = (Vector) _permissions.get(ap._account);
            if(!hasAdmin(permissions)) {
                v.addElement(ap);
            }
        }
        
        return v;
    }

    /**
     Get a Hashtable of permissions containing the passed permission.
    
     @param permission the name of the permission in question.
     @return A clone of this ProjectAclInfo object's permission table, with only those entries whose
     permissions include the passed permission.
    */
    public Hashtable getAllEntriesContainingPermission(String permission) {
        // Matching ignores case, unlike hasAdmin. For example, {a: [READ], b: [write]} with "read"
        // gives {a: [READ]}. The Vectors in the result are this object's own.
        Hashtable retVal = (Hashtable) _permissions.clone();
        
        for(Enumeration ei=retVal.keys(); ei.hasMoreElements(); ) {
            String key = (String) ei.nextElement();
            Vector v = (Vector) retVal.get(key);
            
            boolean hasPermission = false;
            for(int i=0; i<v.size(); i++) {
                String ePermission = (String) v.elementAt(i);
                
                if(ePermission.equalsIgnoreCase(permission)) {
                    hasPermission = true;
                    break;
                }
            }
            
            if(!hasPermission) {
                retVal.remove(key);
            }
        }
        
        return retVal;
    }
    
    /**
     * Levels are stored under their decimal string, for example 2 under "2", which is the form
     * that survives storage through updateHashtable.
     */
    public void setDefaultProjectAclInfo(int level, ProjectAclInfo pai) {
        // A null value means remove the value corresponding to the key.
        if(pai == null) {
            _defaultProjectAclInfos.remove(Integer.toString(level)); 
        } else {
            _defaultProjectAclInfos.put(Integer.toString(level), pai);
        }
    }
    
    public ProjectAclInfo getDefaultProjectAclInfo(int level) {
        return (ProjectAclInfo) _defaultProjectAclInfos.get(Integer.toString(level));
    }
    
    /**
     Get the string representaion of this ProjectAclInfo object.
    */
    public String toString() {
        // Writes the specifier format that the String constructor parses, for example
        // "guest:guest/guest:read/false". The default ACLs for child levels are not included.
        // Entries appear in Hashtable enumeration order, which can differ between the two tables.
        StringBuffer retVal = new StringBuffer();
        
        // Do the account, passwords
        for(Enumeration ae = _accountsPasswords.keys(); ae.hasMoreElements(); ) {
            String account = (String) ae.nextElement();
            AccountPassword ap = (AccountPassword) _accountsPasswords.get(account);
            
            retVal.append(account + ":" + ap._password);
            
            // The separator goes only between items, so the section has no trailing "&".
            if(ae.hasMoreElements()) {
              retVal.append("&");
            }
        }

        retVal.append("/");
        
        // Now the permissions
        for(Enumeration ae = _permissions.keys(); ae.hasMoreElements(); ) {
            String account = (String) ae.nextElement();
            retVal.append(account);
            retVal.append(":");
            
            Vector v = (Vector) _permissions.get(account);
            for(int i=0; i<v.size(); i++) {
                retVal.append((String) v.elementAt(i));
                
                if(i < v.size()-1) {
                    retVal.append("+");
                }                
            }
            
            if(ae.hasMoreElements()) {
              retVal.append("&");
            }
        }
        
        retVal.append("/");
        retVal.append(_inherit);
        
        return retVal.toString();
    }
    
    /**
     * A null Vector makes size() throw NullPointerException. Names are case-sensitive and must be
     * one of the seven listed, so "Admin" is rejected.
     */
    private void checkPerms(Vector permissions) {
        if(permissions.size() == 0) {
            throw new IllegalArgumentException("The permissions vector is empty.");
        }
        
        // Throw an exception if a permission contains an invalid permission value (i.e. we don't know
        // how to evaluate the permission).
        for(int i=0; i<permissions.size(); i++) {
            String permission = (String) permissions.elementAt(i);

            if(!permission.equals("admin") &&
                !permission.equals("write") &&
                !permission.equals("read") &&
                !permission.equals("modify_delete_folder") && 
                !permission.equals("add_modify_delete_resources") &&
                !permission.equals("add_folder") &&
                !permission.equals("annotate")) {
                throw new IllegalArgumentException(permission + " is not a valid permission value.");
            }            
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
      Create default project ACL information.  This object grants admin permission to guest
      with user name guest and password guest, and has inheritance. 
    */
    public static ProjectAclInfo createDefaultProjectAclInfo() {
        // One account, guest with password guest, holds admin, and inherit is true.
        return new ProjectAclInfo("guest", "guest", "admin", true);
    }                              
    
    /**
      Create default root project ACL information.  This root project has one account other than guest,
      who is a member of the admin group.
    */
    public static ProjectAclInfo createDefaultRootProjectAclInfo(String rootAccount, String rootPassword) {
        // The root ACL gives rootAccount admin and guest only read and add_folder, does not
        // inherit, and sets default ACLs for levels 1 and 2. rootAccount is lowercased by
        // addEntry.
        if(rootAccount == null) {
            throw new NullPointerException("rootAccount");
        }
        if(rootPassword == null) {
            throw new NullPointerException("rootPassword");
        }
        
        ProjectAclInfo retVal = new ProjectAclInfo();
        
        Vector permissions = new Vector();
        permissions.addElement("admin");
        retVal.addEntry(rootAccount, rootPassword, permissions);
        
        Vector guestPermissions = new Vector();
        guestPermissions.addElement("read");
        guestPermissions.addElement("add_folder");
        retVal.addEntry("guest", "guest", guestPermissions);
        
        retVal.setInherit(false);
        
        ProjectAclInfo defaultRootLevel1 = createDefaultRootLevel1ProjectAclInfo();
        ProjectAclInfo defaultRootLevel2 = createDefaultRootLevel2ProjectAclInfo();
        
        retVal.setDefaultProjectAclInfo(1, defaultRootLevel1);
        retVal.setDefaultProjectAclInfo(2, defaultRootLevel2);
                
        return retVal;
    }
    
    // String constants 
    public static final String DUMMY_OWNER = "dummy_owner";
    
    /**
     * Level 1 default: dummy_owner has admin, guest may only read, and nothing is inherited. The
     * literal "dummy_owner" equals DUMMY_OWNER, so both level defaults use the same owner account.
     */
    public static ProjectAclInfo createDefaultRootLevel1ProjectAclInfo() {
        ProjectAclInfo retVal = new ProjectAclInfo();
        
        Vector owner = new Vector();
        owner.addElement("admin");
        retVal.addEntry("dummy_owner", "dummy_owner", owner);

        Vector guest = new Vector();
        guest.addElement("read");
        retVal.addEntry("guest", "guest", guest);
        
        retVal.setInherit(false);
        
        return retVal;
    }
    
    /**
     * Level 2 default: only dummy_owner is listed, with admin, and inherit is true, so other
     * rights come from the parent ACL.
     */
    public static ProjectAclInfo createDefaultRootLevel2ProjectAclInfo() {
        ProjectAclInfo retVal = new ProjectAclInfo();
        
        Vector owner = new Vector();
        owner.addElement("admin");
        retVal.addEntry(DUMMY_OWNER, DUMMY_OWNER, owner);
        
        retVal.setInherit(true);
        
        return retVal;
    }
    
    /**
     Fixup a new project ACL info, based on its set values and the defaults contained in an old
     one.  Accounts of the new ACL info that have permissions but no password get the password
     of the old ACL info.
     
     @param newAclInfo The ProjectAclInfo object to fixup.  If null, the return value will be a 
     clone of oldAclInfo.  This argument is not modified.
     @param oldAclInfo The ProjectAclInfo object taken as the default.  This value may not be null.
     This argument is not modified.
     @return A new ProjectAclInfo object with its values fixed up.
    */
    public static ProjectAclInfo fixup(ProjectAclInfo newAclInfo, ProjectAclInfo oldAclInfo) {      
        // Walks the accounts in the clone's permission table. For each one without a password
        // there, it copies the password from oldAclInfo if oldAclInfo has one. For example, new
        // {bob: [read]} with no password and old {bob:pw} gives bob:pw. Accounts unknown to
        // oldAclInfo stay without a password.
        if(oldAclInfo == null) {
            throw new NullPointerException("oldAclInfo");
        }
        
        if(newAclInfo == null) {
            return (ProjectAclInfo) oldAclInfo.clone();
        }
        
        ProjectAclInfo retVal = (ProjectAclInfo) newAclInfo.clone();
        
        Enumeration accounts = retVal.getPermissions().keys();
        
        while(accounts.hasMoreElements()) {
            String account = (String) accounts.nextElement();
            AccountPassword ap = retVal.getAccountPasswordForEntry(account);
            // Checking oldAclInfo first keeps getPasswordForEntry from failing on an account it
            // does not know.
            if(ap == null && oldAclInfo.getAccountPasswordForEntry(account) != null) {
                String password = oldAclInfo.getPasswordForEntry(account); 
                retVal.setPasswordForEntry(account, password);
            }            
        }
        
        return retVal;
    }
    
    /**
     * The base class restores its own state first, then each field is read by key. A missing key
     * throws EssentialFieldMissingXcp naming that key. A stored value of the wrong type raises
     * ClassCastException, which is turned into IncompatibleVersionXcp.
     */
    public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
        try {
            super.updateTransients();
            Boolean ba = null;
            
            // === inherit ===
            if(null == (ba = (Boolean) super.get(INHERIT_KEY))) {
                throw new EssentialFieldMissingXcp(INHERIT_KEY);
            }            
            _inherit = ba.booleanValue();
                        
            // === accountPasswords ===
            if(null == (_accountsPasswords = (AccountsPasswords) super.get(ACCOUNTS_PASSWORDS_KEY))) {
                throw new EssentialFieldMissingXcp(ACCOUNTS_PASSWORDS_KEY);
            }
            
            // === permissions ===
            ExtHashtable ehPermissions = (ExtHashtable) super.get(PERMISSIONS_KEY);
            if(ehPermissions == null) {
                throw new EssentialFieldMissingXcp(PERMISSIONS_KEY);
            }
            
            // Rebuilds a plain Hashtable of Vectors from the stored ExtHashtable of ExtVectors,
            // reversing the conversion in updateHashtable.
            _permissions = new Hashtable();
            for(Enumeration ei=ehPermissions.keys(); ei.hasMoreElements(); ) {
                String key = (String) ei.nextElement();
                ExtVector ev = (ExtVector) ehPermissions.get(key);
                _permissions.put(key, ev.getVector());
            }
            
            // === default project ACL infos ===
            if(null == (_defaultProjectAclInfos  = (ExtHashtable) super.get(DEFAULT_PROJECT_ACL_INFOS_KEY))) {
                throw new EssentialFieldMissingXcp(DEFAULT_PROJECT_ACL_INFOS_KEY);
            }
        } catch(ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
    }
    
    /**
     * Each key written here must match the one updateTransients reads. AccountsPasswords and the
     * default ACLs go in as the live objects, while each permission Vector is wrapped in a new
     * ExtVector.
     */
    public void updateHashtable() {
        super.updateHashtable();
        put(INHERIT_KEY, new Boolean(_inherit));
        put(ACCOUNTS_PASSWORDS_KEY, _accountsPasswords);
        
        // permissions, we have to convert to an ExtVector
        ExtHashtable ehPermissions = new ExtHashtable();
        for(Enumeration ei = _permissions.keys(); ei.hasMoreElements(); ) {
            String key = (String) ei.nextElement();            
            Vector value = (Vector) _permissions.get(key);
            ehPermissions.put(key, new ExtVector(value));
        }
        put(PERMISSIONS_KEY, ehPermissions);
        
        put(DEFAULT_PROJECT_ACL_INFOS_KEY, _defaultProjectAclInfos);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private transient boolean _inherit = true;
    /**
     * Password per lowercased account. Its keys are expected to have entries in _permissions,
     * because toProjectACL and the admin and non-admin listings look them up there.
     */
    private transient AccountsPasswords _accountsPasswords = new AccountsPasswords();
    /**
     * Maps lowercased account to a Vector of permission name Strings.
     */
    private transient Hashtable _permissions = new Hashtable();
    /**
     * Default ACLs for child levels, keyed by the level as a decimal string.
     */
    private transient ExtHashtable _defaultProjectAclInfos = new ExtHashtable();
    
    /**
     * These names are the keys in the storage table. Renaming one makes objects stored earlier
     * fail to load with EssentialFieldMissingXcp.
     */
    private static final String INHERIT_KEY = "inherit";
    private static final String ACCOUNTS_PASSWORDS_KEY = "accounts.passwords";
    private static final String PERMISSIONS_KEY = "permissions.key";
    private static final String DEFAULT_PROJECT_ACL_INFOS_KEY = "default.project.acl.infos";
    
    /**
     * Must match the number of transient fields that updateHashtable stores, which is four.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 4;
    private static final long serialVersionUID = -1358335419573404644L;
    
    /**
     * Builds ACLs like the root level defaults, prints their specifier strings, and compares a
     * clone with its source before and after changing the clone's dummy_owner permissions to
     * [read].
     */
    static public void main(String[] args) {
        ProjectAclInfo pai = new ProjectAclInfo();
        
        Vector permissions = new Vector();
        permissions.addElement("admin");
        pai.addEntry(DUMMY_OWNER, DUMMY_OWNER, permissions);

        Vector guestPermissions = new Vector();
        guestPermissions.addElement("read");
        pai.addEntry("guest", "guest", guestPermissions);
        
        pai.setInherit(false);
        
        System.out.println(pai);
        
        ProjectAclInfo pai2 = new ProjectAclInfo();
        
        Vector ownerPermissions = new Vector();
        ownerPermissions.addElement("admin");
        pai2.addEntry(DUMMY_OWNER, DUMMY_OWNER, ownerPermissions);

        pai2.setInherit(true);
        System.out.println(pai2);
        
        ProjectAclInfo pai3 = (ProjectAclInfo) pai2.clone();
        
        System.out.println("pai2 = pai? " + pai3.equals(pai2));
        
        Vector v = new Vector();
        v.addElement("read");
        pai3.setPermissionsForEntry(DUMMY_OWNER, v);
        
        System.out.println("now equal? " + pai3.equals(pai2));
        
    }
}
