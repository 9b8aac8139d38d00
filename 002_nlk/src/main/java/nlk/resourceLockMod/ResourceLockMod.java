/*
 * Keeps a reference-counted table of resource locks so that several modules can share one lock per
 * resource. Create-and-lock and lock requests are answered from the table when an entry exists,
 * which adds one to its count. Otherwise the module sends a create or get-lock event to the
 * resource manager, waits for the reply through an EventSynchronizer, and records the returned
 * lock info and token. An unlock lowers the count and releases the lock at the resource manager
 * only when the last holder unlocks. Release and transfer replies from other modules keep the
 * table in step.
 */
package nlk.resourceLockMod;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.event.resourceLockMod.CreateAndLockResourceEvt;
import nlk.event.resourceLockMod.CreateAndLockResourceRepEvt;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceLockMod.UnlockResourceRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceManager.ReleaseResourceLockRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.resourceManager.TransferResourceLockRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockInfo;
import nlk.resio.LockToken;

public class ResourceLockMod implements Module
{
  protected Core _core;
  
  public ResourceLockMod()
  {
  }

  // Initialization related methods
  // Be sure to set the _core member to the Core passed in here
  public void initialize(Core rCore) throws Exception
  {
    _core = rCore;
  }

  public String getName()
  {
    return "Resource Lock Module";
  }

  public String getVersion()
  {
    String sRevision = "$Revision: 1.4 $";
    // Strips the 11-character "$Revision: " prefix and the 2-character trailing " $", leaving only
    // the revision number; a string shorter than 13 characters would make substring throw.
    sRevision = sRevision.substring(11, sRevision.length() - 2);
    return (sRevision);
  }

  public String getDescription()
  {
    return "Handles locking of resources for multiple modules";
  }

  public String getAuthorAddress()
  {
    return "maintainer@mail.example";
  }

  public void registerDSTypes() throws Exception
  {
  }

  public void registerPopupTypes() throws Exception
  {
  }

  public void addMenus() throws Exception
  {
  }

  public void addEvtHandlers() throws Exception
  {
    // All five handlers share one priority; registration goes through _core, which stays null
    // until initialize has run.
    int iPriority = 6;
    
    // Each handler is named by a string, so the string must match the method name below exactly.
    _core.registerForModuleEvt(this, new CreateAndLockResourceEvt(), this, "hndlCreateAndLockResourceEvt", iPriority);
    _core.registerForModuleEvt(this, new LockResourceEvt(), this, "hndlLockResourceEvt", iPriority);
    _core.registerForModuleEvt(this, new UnlockResourceEvt(), this, "hndlUnlockResourceEvt", iPriority);
    // These two reply registrations let the table react to releases and transfers requested by
    // other modules.
    _core.registerForModuleEvt(this, new ReleaseResourceLockRepEvt(), this, "hndlReleaseResourceLockRepEvt", iPriority);
    _core.registerForModuleEvt(this, new TransferResourceLockRepEvt(), this, "hndlTransferResourceLockRepEvt", iPriority);
  }

  public void addDSInstances() throws Exception
  {
  }

  public void getFromCore() throws Exception
  {
  }

  public void initCompleted()
  {
  }

  public boolean okToTerminate()
  {
    return (true);
  }

  public void preliminaryCleanup() throws Exception
  {
  }

  public void finalCleanup()
  {
  }
  
  ////////////////////////
  // Member functions
  ////////////////////////
  
  public class ResourceLockInfo
  {
    /**
     * Info and token are set to null after a transfer reply; later lock requests then get null
     * values back, and the final unlock skips the release.
     */
    public LockInfo _lockInfo;
    public LockToken _lockToken;
    /**
     * Holders sharing this lock: 1 for the request that created the entry, one more for each
     * repeated lock, one less for each unlock until the last unlock releases it.
     */
    public int _iNumLocks = 1;
    public ObjectId _svrId;
    public ObjectId _resId;
  }
  
  /**
   * Sender of every event this module creates, and compared with the originating module of release
   * replies so that our own replies are skipped.
   */
  protected Module _thisMod = this;
  
  // Hashtable of locks and associated info
  protected Hashtable _htLocks = new Hashtable(11);

  /**
   * Looks up the entry by server id and the id taken from the resource info. With no entry it
   * creates the resource and takes its lock synchronously; otherwise it reuses the existing lock
   * and counts one more holder. A reply is always sent, carrying either the lock or an exception.
   */
  public void hndlCreateAndLockResourceEvt(CreateAndLockResourceEvt evt)
  {
    CreateAndLockResourceRepEvt repEvt = new CreateAndLockResourceRepEvt(_thisMod);
    
    ResourceLockInfo lockinfo = getResourceLockInfo(evt._serverId, evt._resourceInfo.getResourceId());

    if (lockinfo == null)
    {
      // Create the resource
      CreateResourceAndGetLockEvt createEvt = new CreateResourceAndGetLockEvt(_thisMod, evt._serverId, evt._folderId,
                                evt._resourceInfo, "guest", "guest", evt._progressReporter);
      
      if (evt._aclXcpHelper != null)
      {
        createEvt.putTrans("acl.xcp.helper", evt._aclXcpHelper);
      }

      try
      {
        // Sends the event and blocks until the matching reply arrives; the reply's exception, lock
        // info and token are copied as they are into our reply.
        EventSynchronizer synchronizer = new EventSynchronizer(_core, this, createEvt, new CreateResourceAndGetLockRepEvt(), -1, 1);
        synchronizer.go(0L, 17);
        CreateResourceAndGetLockRepEvt rEvt = (CreateResourceAndGetLockRepEvt)synchronizer.getReplyEvent();
        
        repEvt._exception = rEvt._exception;
        repEvt._lockInfo = rEvt._lockInfo;
        repEvt._lockToken = rEvt._lockToken;
        
        if (repEvt._exception == null)
        {
          // Only a successful reply is recorded, so a failed create leaves no entry and the next
          // request tries again.
          putResourceLockInfo(evt._serverId, evt._resourceInfo.getResourceId(), rEvt._lockInfo, rEvt._lockToken);
        }
      }
      catch (Exception exc)
      {
        // A failure of the synchronous exchange itself becomes a ResioXcp with code -1, so callers
        // see one exception type.
        repEvt._exception = new ResioXcp(-1, exc.getMessage());
      }
    }
    else
    {
      // Return the lock info
      lockinfo._iNumLocks++;
      // Example: two modules locking the same resource share one token; the count goes from 1 to 2
      // and only one lock is held.
      repEvt._lockInfo = lockinfo._lockInfo;
      repEvt._lockToken = lockinfo._lockToken;
    }
    
    // Reply to the calling module
    evt.reply(repEvt);
  }

  /**
   * Same flow as create-and-lock, but it locks an existing resource with the requested lock type.
   * When an entry already exists it is returned without looking at the lock type.
   */
  public void hndlLockResourceEvt(LockResourceEvt evt)
  {
    LockResourceRepEvt repEvt = new LockResourceRepEvt(_thisMod);
    
    ResourceLockInfo lockinfo = getResourceLockInfo(evt._serverId, evt._resourceId);

    if (lockinfo == null)
    {
      // Get the lock on the resource
      GetResourceLockEvt getEvt = new GetResourceLockEvt(_thisMod, evt._serverId, evt._folderId,
                                evt._resourceId, "guest", "guest", evt._lockType, evt._progressReporter);
      
      if (evt._aclXcpHelper != null)
      {
        getEvt.putTrans("acl.xcp.helper", evt._aclXcpHelper);
      }

      try
      {
        EventSynchronizer synchronizer = new EventSynchronizer(_core, this, getEvt, new GetResourceLockRepEvt(), -1, 1);
        synchronizer.go(0L, 17);
        GetResourceLockRepEvt rEvt = (GetResourceLockRepEvt)synchronizer.getReplyEvent();
        
        repEvt._exception = rEvt._exception;
        repEvt._lockInfo = rEvt._lockInfo;
        repEvt._lockToken = rEvt._lockToken;
        
        if (repEvt._exception == null)
        {
          putResourceLockInfo(evt._serverId, evt._resourceId, rEvt._lockInfo, rEvt._lockToken);
        }
      }
      catch (Exception exc)
      {
        repEvt._exception = new ResioXcp(-1, exc.getMessage());
      }
    }
    else
    {
      // Return the lock info
      lockinfo._iNumLocks++;
      repEvt._lockInfo = lockinfo._lockInfo;
      repEvt._lockToken = lockinfo._lockToken;
    }
    
    // Reply to the calling module
    evt.reply(repEvt);
  }

  /**
   * Unlocking a resource with no entry still replies, with no exception. Example: with a count of
   * 3, two unlocks bring it to 1, and the third releases the lock and drops the entry.
   */
  public void hndlUnlockResourceEvt(UnlockResourceEvt evt)
  {
    UnlockResourceRepEvt repEvt = new UnlockResourceRepEvt(_thisMod);
    
    ResourceLockInfo lockinfo = getResourceLockInfo(evt._serverId, evt._resourceId);

    if (lockinfo != null)
    {
      // A count of one or less means this caller is the last holder.
      if (lockinfo._iNumLocks <= 1)
      {
        // Unlock the resource and remove the lock info
        if (lockinfo._lockToken != null)
        {
          // This runs only while a token is held. After a transfer the token is null, nothing is
          // sent, and the entry is just removed.
          ReleaseResourceLockEvt relEvt = new ReleaseResourceLockEvt(_thisMod, lockinfo._lockToken, null);

          try
          {
            EventSynchronizer synchronizer = new EventSynchronizer(_core, this, relEvt, new ReleaseResourceLockRepEvt(), -1, 1);
            synchronizer.go(0L, 17);
            ReleaseResourceLockRepEvt relrepEvt = (ReleaseResourceLockRepEvt)synchronizer.getReplyEvent();
            
            repEvt._exception = relrepEvt._exception;
          }
          catch (Exception exc)
          {
            repEvt._exception = new ResioXcp(-1, exc.getMessage());
          }
        }
        
        // If the release failed, the entry stays with its count at one, so a later unlock tries
        // the release again.
        if (repEvt._exception == null)
        {
          removeResourceLockInfo(evt._serverId, evt._resourceId);
        }
      }
      else // leave the resource locked and decrement the lock count
      {
        lockinfo._iNumLocks--;
      }
    }
    
    evt.reply(repEvt);
  }

  // Ignore the reply if we were the originating module of this request
  public void hndlReleaseResourceLockRepEvt(ReleaseResourceLockRepEvt evt)
  {
    // Replies to our own releases are skipped because hndlUnlockResourceEvt already removes the
    // entry. Failed releases leave the table untouched.
    if (evt.getOriginatingModule() == _thisMod || evt._exception != null)
    {
      return;
    }
    
    // Clear the associated lockToken
    if (evt._lockToken != null)
    {
      // Another module released the lock, so the whole entry is dropped whatever its count.
      removeResourceLockInfo(evt._lockToken.getServerId(), evt._lockToken.getResourceId());
    }
  }
  
  /**
   * After a successful transfer, the entry and its count are kept but its info and token are
   * cleared. The final unlock then only removes the entry and sends no release.
   */
  public void hndlTransferResourceLockRepEvt(TransferResourceLockRepEvt evt)
  {
    TransferResourceLockEvt trrlevt;
    ResourceLockInfo lockinfo;

    if (evt._exception != null)
    {
      return;
    }
    
    // The transferred token comes from the request that produced this reply, not from the reply
    // itself.
    trrlevt = (TransferResourceLockEvt)evt.getOriginatingEvt();
    if (trrlevt == null || trrlevt._lockToken == null)
    {
      return;
    }

    lockinfo = getResourceLockInfo(trrlevt._lockToken.getServerId(), trrlevt._lockToken.getResourceId());
    if (lockinfo == null)
    {
      return;
    }

    // Null out the associated lock info and token
    lockinfo._lockInfo = null;
    lockinfo._lockToken = null;
  }
  
  protected ResourceLockInfo getResourceLockInfo(ObjectId svrId, ObjectId resId)
  {
    if (svrId == null || resId == null)
    {
      return(null);
    }

    // The key joins the two ids' string forms with "|"; for example, server "S1" and resource "R9"
    // give "S1|R9". A null id always misses.
    String sKey = svrId.toString() + "|" + resId.toString();

    return((ResourceLockInfo)_htLocks.get(sKey));
  }

  protected void putResourceLockInfo(ObjectId svrId, ObjectId resId, LockInfo lockInfo, LockToken lockToken)
  {
    if (svrId == null || resId == null)
    {
      return;
    }

    // A new entry starts at a count of 1 and replaces any entry already under the same key.
    ResourceLockInfo rlinfo = new ResourceLockInfo();
    rlinfo._svrId = svrId;
    rlinfo._resId = resId;
    rlinfo._lockInfo = lockInfo;
    rlinfo._lockToken = lockToken;
    
    String sKey = svrId.toString() + "|" + resId.toString();
    
    _htLocks.put(sKey, rlinfo);
  }

  protected void removeResourceLockInfo(ObjectId svrId, ObjectId resId)
  {
    String sKey = svrId.toString() + "|" + resId.toString();
    
    _htLocks.remove(sKey);
  }
}
