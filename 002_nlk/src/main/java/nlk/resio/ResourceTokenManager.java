/*
 * Keeps every live ResourceToken in a table keyed by its token id, behind one shared instance, and
 * runs a background Timer that releases tokens nobody touched between two sweeps. createToken
 * builds and registers a token and starts the timer if none is running. releaseToken removes a
 * token and closes its streams, and removeToken stops the timer once the table is empty. The sweep
 * reads and clears each token's accessed flag, so a token is released only after a full interval
 * with no stream getter called.
 */
package nlk.resio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * This class manages all ResourceToken objects currently in existence
 */
public class ResourceTokenManager
{
  /** getInstance */
  public static  synchronized ResourceTokenManager getInstance()
  {
    String logPrefix = "ResourceTokenManager::getInstance: ";

    // The method is static and synchronized, so concurrent first calls still get the same
    // instance.
    if (_resourceTokenManager == null)
      _resourceTokenManager = new ResourceTokenManager();

    return _resourceTokenManager;
  }


  /** createToken */
  public synchronized ResourceToken createToken(String partName, String pathname,
                                   ObjectId folderId, ObjectId resourceId, 
                                   ResourceInfo resourceInfo) throws ResioXcp
  {
    String logPrefix = "ResourceTokenManager::createToken: ";

    // A ResioXcp from the constructor propagates before anything is stored or scheduled.
    ResourceToken resourceToken = new ResourceToken(partName, pathname,
                                                    folderId, resourceId,
                                                    resourceInfo);
    ObjectId tokenId = resourceToken.getId();
    _tokens.put(tokenId, resourceToken);

    // Create the timer instance and task when none is running.
    // This task will check periodically (every four minutes) for
    // expired tokens.
    if (_timer == null)
    {
      _timer = new Timer();
      // The first sweep runs after 10000 ms. A token last used just before a sweep goes about 4
      // minutes later; one used just after a sweep goes about 8 minutes later.
      _timer.schedule(new LockTimeoutTask(), 10000, 240000);

      if (_debug)
        System.out.print("+");
    }
    return resourceToken;
  }


  /** releaseToken */
  public ResourceToken releaseToken(ObjectId tokenId)
  {
    String logPrefix = "ResourceTokenManager::releaseToken: ";

    // The token is removed first, so getToken no longer finds it while its streams are being
    // closed.
    ResourceToken rc = removeToken(tokenId);

    if (rc != null)
      rc.release();
    else
      System.out.println(logPrefix + "\007Didn't expect this.removeToken (" 
                          + tokenId + ") to return null.");

    return rc;
  }


  /** removeToken */
  public ResourceToken removeToken(ObjectId tokenId)
  {
    String logPrefix = "ResourceTokenManager::removeToken: ";

    // Hashtable methods lock the table itself, so the block below uses the same lock while it
    // checks for emptiness and shuts the timer down.
    ResourceToken rc = (ResourceToken) _tokens.remove(tokenId);

    // If there are no more resource tokens, stop the timer
    synchronized (_tokens)
    {
      // An unknown id returns null but still reaches this check, so the timer can stop here
      // whenever the table is empty and a timer exists.
      if (!_tokens.isEmpty() || (_timer == null))
      {
        if (_debug)
          System.out.println(logPrefix + "_tokens.isEmpty() == " + _tokens.isEmpty());

        if (!_tokens.isEmpty())
        {
          if (_debug)
            System.out.println(logPrefix + "_tokens.size() == " + _tokens.size());

          Enumeration e = _tokens.elements();
          while (e.hasMoreElements())
          {
            ResourceToken resourceToken = (ResourceToken) e.nextElement();
          }
        }

        if (_debug)
          System.out.println(logPrefix + "(_timer == null) == " + (_timer == null));
      }
      else
      {
        // A cancelled Timer can't schedule tasks, so clearing the field makes the next createToken
        // start a new one.
        _timer.cancel();
        _timer = null;

        if (_debug)
          System.out.print("-");
      }
    }

    return rc;
  }


  /** getToken */
  public ResourceToken getToken(ObjectId tokenId)
  {
    return (ResourceToken) _tokens.get(tokenId);
  }


  /** getNumTokens */
  public int getNumTokens()
  {
    return _tokens.size();
  }


  // Tokens used to identify the resources.
  private Hashtable _tokens = new Hashtable();
  private Hashtable _lastAccessTime = new Hashtable();
  private Timer _timer;
  private boolean _debug = false;

  /**
   * Runs on the Timer's own thread, at the same time as callers of createToken and releaseToken.
   */
  private class LockTimeoutTask extends TimerTask
  {
    /** run Releases the tokens that were not accessed since the previous run. */
    public void run()
    {
      String logPrefix = funcname;

      System.out.println(logPrefix);

      if (_debug)
        System.out.println(logPrefix + "releasing ResourceTokens from Hashtable of size " 
                    + _tokens.size());

      // getToken may return null for an id removed after the enumeration began; such ids are
      // skipped.
      Enumeration e = _tokens.keys();

      while (e.hasMoreElements())
      {
        ObjectId tokenId = (ObjectId) e.nextElement();
        ResourceToken resourceToken = getToken(tokenId);
        if (resourceToken == null)
          continue;
        // Any access after this call protects the token for one more interval.
        boolean wasAccessed = resourceToken.getSetWasAccessed(false);

        if (!wasAccessed)
        {
          System.out.println(logPrefix + "Releasing ResourceToken for pathname:\n    "
                             + resourceToken.getPathname());
          // The release goes through the shared instance from getInstance, whose removeToken may
          // cancel this Timer when the table empties.
          _resourceTokenManager.releaseToken(tokenId);
        }
        else if (_debug)
        {
          System.out.println(logPrefix + "NOT Releasing ResourceToken:\n" + resourceToken);
        }
      }

      System.out.println("The number of resource tokens in use is " + _tokens.size());
    }

    String funcname =  "ResourceTokenManager::"
        + "LockTimeoutTask::" + "run: ";
  }


  private static ResourceTokenManager _resourceTokenManager;
}
