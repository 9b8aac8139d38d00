package nlk.acl;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.interfaces.BSTransformable;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * An access list holding at most one positive and one negative entry per principal name. Entries
 * are stored in their transformed form and unwrapped with getWrappedObject when read.
 */
public class AclImpl
    extends OwnerImpl
    implements Acl {

    private transient String _name;
    private transient ExtHashtable _positiveEntries;
    private transient ExtHashtable _negativeEntries;

    private static final int DEFAULT_HASHTABLE_SIZE = 7;

    /**
     * Added to the subclass's count, so each level reserves its own keys.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 3;
    private static final String NAME_ACL_KEY = "_name";
    private static final String POSITIVE_ENTRIES_ACL_KEY = "_positiveEntries";
    private static final String NEGATIVE_ENTRIES_ACL_KEY = "_negativeEntries";

    static final long serialVersionUID = -630730660366852003L;
    
    public AclImpl(PrincipalImpl owner)
    {
        this(owner, 0);
    }
    
    public AclImpl(ObjectId id, PrincipalImpl owner)
    {
        this(id, owner, 0);
    }
    
    public AclImpl(PrincipalImpl owner, int extensionTransientCount)
    {
        // The subclass count and this class's three are summed for the base class.
        super(owner, extensionTransientCount + TRANSIENT_VARIABLE_COUNT);
        
        if (owner == null)
            throw new NullPointerException("principal");
                
        this._name = owner.getName();
        this._negativeEntries = new ExtHashtable();
        this._positiveEntries = new ExtHashtable();
        
        // Runs after both tables exist, because addEntry writes into them. It gives the owner a
        // positive entry with "admin".
        this.setupInitialPermissions(owner);
    }
    
    public AclImpl(ObjectId id, PrincipalImpl owner, int extensionTransientCount)
    {
        super(id, owner, extensionTransientCount + TRANSIENT_VARIABLE_COUNT);
        
        if (owner == null)
            throw new NullPointerException("principal");
        
        if (id == null)
            throw new NullPointerException("id");
                
        this._name = owner.getName();
        this._negativeEntries = new ExtHashtable();
        this._positiveEntries = new ExtHashtable();
        // Same set-up as the constructor without an id.
        this.setupInitialPermissions(owner);   
    }
    
    /**
     * Sets the name of this Access Control List
     * @param caller The principal, must be owner.
     * @param name The name of the Acl
     * @exception NotOwnerException if the caller is not the owner
     */
    public void setName(Principal caller, String name) throws NotOwnerException {
        
        if (caller == null)
            throw new NullPointerException("arg0");
        
        if (name == null)
            throw new NullPointerException("arg1");        
        
        // Only the owner may rename. The name starts as the owner's name.
        if (!this.isOwner(caller))
            throw new NotOwnerException();
        else
            this._name = name;
    }
    
    /**
     * returns the name of this Acl
     */
    public String getName() {
        return this._name;
    }
    
    /**
     * Add an ACL Entry to this Acl
     * @return true if successful, false if an entry of the same type (positive,negative)
     * for the same principal exits.
     * @param caller The caller, must be owner.
     * @param entry The entry to be added.
     * @exception NotOwnerException if the caller is not the owner.
     */
    public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException {

        if (caller == null)
            throw new NullPointerException("arg0");
        
        if (entry == null)
            throw new NullPointerException("arg1");        
        
        if (!this.isOwner(caller))
            throw new NotOwnerException();
        
        // We must convert this entry into an AclEntryImpl just in case the object
        // has some extended wrap.
        if (!(entry instanceof AclEntryImpl))
            entry = new AclEntryImpl(entry);
        
        // We now transform this object into its storable form.
        Object transformedObject = 
            AclEntryImpl.transform(AclEntryImpl.class, entry);                
        // Entries are keyed by principal name, so two principals with the same name share one
        // slot.
        Principal entryPrincipal = entry.getPrincipal();        
        ExtHashtable hash;
        
        if (entry.isNegative())
            hash = this._negativeEntries;
        else
            hash = this._positiveEntries;
        
        // A second entry of the same sign is refused rather than merged or replaced, even if its
        // permissions differ.
        if (hash.containsKey(entryPrincipal.getName())) 
            return false;           
        else {                
            hash.put(entryPrincipal.getName(), transformedObject);
            return true;
        }        
    }
    
    /**
     * Remove an Acl Entry from this Acl
     * @return true on succcess, false if the entry is not part of the Acl
     * @param caller The principal, must be owner.
     * @param entry The entry to be removed.
     * @exception NotOwnerException if the caller is not the owner.
     */
    public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException {
        
        if (caller == null)
            throw new NullPointerException("arg0");
        
        if (entry == null)
            throw new NullPointerException("arg1");        
    
        if (!isOwner(caller))
            throw new NotOwnerException();

        Principal entryPrincipal = entry.getPrincipal();
        ExtHashtable hash;
        
        if (entry.isNegative())
            hash = this._negativeEntries;
        else
            hash = this._positiveEntries;;
        // Removal matches only the principal name and the sign. The permissions of the given entry
        // are not compared, so it removes whatever entry is stored there.
        if (hash.containsKey(entryPrincipal.getName())) {
            hash.remove(entryPrincipal.getName());
            return true;
        }
        else
            return false;
    }    
    
    /** Returns an enumeration of the permissions in this ACL for the specificed principal
     * @return an enumeration of the applicable Permissions.
     * @param user the user whose permissions are requested.
     * This is the heart of the class, as it show the specificities of the implementation
     * semantics.<BR>
     * Permissions for a user consist of the accumulation of: <BR>
     * Positive entries for an acquired Group (recursively computed) (all specified levels) AND <BR>
     * Negative entries for the user individually (first level ONLY) OR <BR>
     * Positive entries for the user individually (first level ONLY)<BR>
     * of some level.<BR>
     * In short: the most specific level will prevail among the positives, and then negatives
     * over the most specific of the positives.<BR>
     */
    
    public Enumeration getPermissions(Principal user) {
        
        if (user == null)
            throw new NullPointerException("arg0");
        
        Vector p = new Vector();
        Vector nP = new Vector();
        Vector pGroup = new Vector();
        Vector nGroup = new Vector();

        // The groups containing the user, directly or through other groups, limited to groups
        // named in this list's entries.
        Vector uGroup = this.getAcquiredGroup(user);
        Enumeration e = uGroup.elements();
        Enumeration ee;
        Group currentGroup;
        Object currentEntry;
        
        // First we aggregate the Negative Permissions for this user.
        
        while(e.hasMoreElements()) {
            currentGroup = (Group) e.nextElement();
            // Negatives from all groups are merged without duplicates, whatever the group's depth.
            if (this._negativeEntries.containsKey(currentGroup.getName())) {
                ee = ((AclEntry) (((BSTransformable)
                                   this._negativeEntries.get(currentGroup.getName())).getWrappedObject())).permissions();                
                while (ee.hasMoreElements()) {
                    currentEntry = ee.nextElement();
                    if (!nP.contains(currentEntry))
                        nP.add(currentEntry);
                }
            }
        }
        
        // Then Positive Permissions

        e = uGroup.elements();
        while(e.hasMoreElements()) {
            currentGroup = (Group) e.nextElement();
            // Positives are merged the same way. Permissions both granted and denied by groups are
            // then dropped from both lists, so a group denial cancels any group grant.
            if (this._positiveEntries.containsKey(currentGroup.getName())) {
                ee = ((AclEntry) (((BSTransformable)
                                   this._positiveEntries.get(currentGroup.getName())).getWrappedObject())).permissions();                
                while (ee.hasMoreElements()) {
                    currentEntry = ee.nextElement();
                    if (!p.contains(currentEntry))
                        p.add(currentEntry);
                }
            }
        }
        
        // Conflict Resolution: first resolve all potential positive<->negative
        // permission type conflicts of the groups.
        
        this.washPermissions(p, nP);
        
        // Next we handle the individual user case

        Object userBucket1 = null;
        Object userBucket2 = null;
        
        // Personal entries apply only to PrincipalImpl users. Personal grants are added before
        // personal denials are removed, so a denial always wins. Example: groups grant read and
        // write and deny write, so after washing only read is left; the user grants write and
        // denies read; the result is write only.
        if (user instanceof PrincipalImpl) {
            
            userBucket1 = this._negativeEntries.get(user.getName());
            AclEntry nEntry = null;
            
            if (userBucket1 != null)
                nEntry = (AclEntry) ((BSTransformable) userBucket1).getWrappedObject();
            
            if (nEntry != null)
                ee = nEntry.permissions();
            else
                ee = new Vector().elements();
            
            userBucket2 = this._positiveEntries.get(user.getName());
            
            AclEntry pEntry = null;
            
            if (userBucket2 != null)
                pEntry = (AclEntry) ((BSTransformable) userBucket2).getWrappedObject();
            
            Enumeration eee;
            
            // Potential Conflict resolution here
            if (pEntry != null)
                eee = pEntry.permissions();
            else
                eee = new Vector().elements();
            
            while(eee.hasMoreElements()) {
                currentEntry = eee.nextElement();
                if (!p.contains(currentEntry))
                    p.add(currentEntry);
            }
            
            // This loop must stay after the grant loop; swapping them would let a personal grant
            // override a personal denial.
            while(ee.hasMoreElements()) {
                currentEntry = ee.nextElement();
                // A single remove is enough because the contains checks keep p free of duplicates.
                p.remove(currentEntry);
            }            
        }
        
        return (p.elements());
    }
    
    /**
     * Get all the Acl entries for this Acl
     * @return Enumeration of Acl entries
     */   
    public Enumeration entries() {

        // Positive entries come first, then negative ones, each in the table's own order.
        Vector toReturn = new Vector();
        Enumeration e = this._positiveEntries.elements();
        // First we iterate on the positive entries, and then
        // on the negative ones.
        while(e.hasMoreElements()) {
            toReturn.add(((BSTransformable) e.nextElement()).getWrappedObject());
        }
        e = this._negativeEntries.elements();        
        while(e.hasMoreElements()) {
            toReturn.add(((BSTransformable) e.nextElement()).getWrappedObject());
        }
        return toReturn.elements();
    }
    
    /**
      * check if a principal has a specific permission
      * @param principal the principal
      * @param permission the permission to be checked for
      * @return true if the principal has the permission, false
      * otherwise
      */
    public boolean checkPermission(Principal principal, Permission permission) {
        
        if (principal == null)
            throw new NullPointerException("arg0");
        
        if (permission == null)
            throw new NullPointerException("arg1");        
        
        // A match uses the permission's equals against the computed set, so denials have already
        // been applied.
        Enumeration ee = this.getPermissions(principal);
        while (ee.hasMoreElements()) {
            if (permission.equals(ee.nextElement()))
                return true;
        }
        return false;
    }
    
    /**
     * get a specific entry for a principal stored in the Acl
     * @param caller The caller (must be owner)
     * @param e The entry to be returned.
     * @param positive If true it returns the positive form of the entry, 
     *  negative otherwise.
     * @return The entry.
     * @exception NotOwnerException if the caller is not the owner. 
     */
    public AclEntry getEntry(Principal caller, Principal e, boolean positive) throws NotOwnerException {
        
        if (caller == null)
            throw new NullPointerException("owner");
        
        if (e == null)
            throw new NullPointerException("target");
        
        if (!isOwner(caller))
            throw new NotOwnerException();        
        
        // When no entry of that sign exists, the lookup yields null and null is returned.
        Object bucket = positive ? this._positiveEntries.get(e.getName())
                                 : this._negativeEntries.get(e.getName());
        if (bucket == null)
            return null;
        return (AclEntry) ((BSTransformable) bucket).getWrappedObject();
    }
    
    /** Recursively get all the Groups that principal is a part of
     * This is linear, the order reflects a LIFO order.
     **/
    
    public Vector getAcquiredGroup(Principal pr) {
        
        if (pr == null)
            throw new NullPointerException("pr");
        
        // fringe is taken from the front, so groups are found breadth-first, nearest groups before
        // their parents. If pr is itself a Group, it comes first in the result.
        Vector fringe = new Vector();
        Vector closed = new Vector();
        Vector groups = new Vector();
        fringe.add(pr);
        // Only principals named in this list's entries are candidates, so groups that appear in no
        // entry are never reached.
        Enumeration e = this._negativeEntries.elements();
        AclEntry tEntry;
        
        // Collect the groups named by the entries of this Acl.
        
        while (e.hasMoreElements()) {
            tEntry = (AclEntry) ((BSTransformable)
                                 e.nextElement()).getWrappedObject();
            Principal currentPrincipal = tEntry.getPrincipal();
            if (currentPrincipal instanceof Group) {
                if (!groups.contains(currentPrincipal))
                    groups.add(currentPrincipal);
            }
        }
        
        e = this._positiveEntries.elements();      
        while (e.hasMoreElements()) {
            tEntry = (AclEntry) ((BSTransformable)
                                 e.nextElement()).getWrappedObject();
            Principal currentPrincipal = tEntry.getPrincipal();
            if (currentPrincipal instanceof Group) {
                if (!groups.contains(currentPrincipal))
                    groups.add(currentPrincipal);
            }
        }
        
        // Now we construct the list of all the parents in the Group heirarchy
        
        // While there are still parents...
        
        while (fringe.size() > 0) {
            // Get the parent
            Principal element = (Principal) fringe.remove(0);        
            Enumeration ee;

            if (element instanceof Group) {                
                // Each element is closed as soon as it is taken. Together with the checks below,
                // this queues every group at most once, so membership cycles cannot loop.
                closed.add(element);
            }

            // Now we try to get the parents of the parent
            
            ee = groups.elements();
            // Go through all the versions of groups
            while(ee.hasMoreElements()) {
                Object o = ee.nextElement();
                // we once more check for types, actually annoying
                if (o instanceof Group) {
                    Group currentGroup = (Group) o;
                    // That we have is member of the current Group,...
                    if (currentGroup.isMember(element))
                        // that we don't have it already
                        if (!closed.contains(currentGroup))
                            // and it's not about to become a member of the group
                            if (!fringe.contains(currentGroup))
                                // we add the guy to the list of stuff to look at
                                fringe.add(currentGroup);
                }
            }
        }
        return closed;
    }
    
    public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
        super.updateTransients();
        
        // Missing fields are given defaults, and setModified marks the object as changed.
        try {            
            this._name = (String) get(NAME_ACL_KEY);
            
            if (this._name == null) {
                this._name = "guest";
                this.setModified();
            }
            
            this._positiveEntries = (ExtHashtable) get(POSITIVE_ENTRIES_ACL_KEY);
            
            if (this._positiveEntries == null) {
                this._positiveEntries = new ExtHashtable();
                // The default admin entry goes through addEntry, so the owner check applies. Any
                // failure is discarded in setupInitialPermissions.
                this.setupInitialPermissions(new PrincipalImpl("guest"));
                this.setModified();
            }
            
            this._negativeEntries = (ExtHashtable) get(NEGATIVE_ENTRIES_ACL_KEY);
            
            if (this._negativeEntries == null) {
                this._negativeEntries = new ExtHashtable();
                this.setModified();
            }            
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            throw new IncompatibleVersionXcp();
        }        
    }
    
    public void updateHashtable() {
        super.updateHashtable();
        // These keys must match the ones read in updateTransients.
        put(NAME_ACL_KEY, this._name);
        put(POSITIVE_ENTRIES_ACL_KEY, this._positiveEntries);
        put(NEGATIVE_ENTRIES_ACL_KEY, this._negativeEntries);
    }    
    
    /***
     ** AUXILIARY FUNCTIONS
    ***/
    
    // Removes the permissions found in both lists from both lists.
    private void washPermissions(Vector positive, Vector negative) {
        Object nP;
        Enumeration ee;
        // Iterate over a copy, as elements are removed from negative.
        ee = ((Vector) negative.clone()).elements();
        // Works over a copy because matches are also removed from negative during the loop.
        while (ee.hasMoreElements()) {
            nP = ee.nextElement();
            // A permission present in both lists is removed from both.
            if (positive.contains(nP)) {
                positive.remove(nP);
                negative.remove(nP);
            }
        }
    }
    
    private void setupInitialPermissions(Principal owner) {
        // The principal is given the admin permission.
        AclEntryImpl aclE = new AclEntryImpl();
        aclE.setPrincipal(owner);
        aclE.addPermission(new PermissionImpl("admin"));
        try {
            // The owner is passed as caller, so the owner check normally passes. Any exception is
            // swallowed, which leaves the admin entry absent without notice.
            this.addEntry(owner, aclE);
        } catch (Exception e) { }
    }
}
