package nlk.cmapSrvLoc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * This class represents a SUList.
 */
//Hastables are synchronized.
public class SUList {

  /**
   * Servers are kept per service type in tables of ServerInfo.getKey() to ServerInfo, one public
   * and one private. Private servers also carry requester references.
   */
  public SUList() {
    _slpServers = new Hashtable();
    _privServers = new Hashtable();
    _privServersRefs = new Hashtable();
  }

  /**
   * Creates a list of services under serviceType .
   *
   * @param serviceType serviceType
   * @return true if the list didn't exist, false otherwise.
   */
  protected synchronized boolean createList(String serviceType) {
    // Returns true only when no table existed. An existing table, even an empty one, is kept as
    // is.
    Hashtable ht = (Hashtable)_slpServers.get(serviceType);

    if(ht == null) {
      _slpServers.put(serviceType, new Hashtable());
      return true;
    }
    return false;
  }

  /**
   * Checks if the serverId is already onset for a server it the list.
   *
   * @param serviceType serviceType.
   * @param serverId serverId to test.
   */
  protected boolean serverIdUsed(String serviceType, String serverId) {
    // Both lists are walked in step, one element of each per pass, until both run out. serverIds
    // are compared ignoring case, so "Srv1" and "SRV1" collide. Every stored ServerInfo is
    // dereferenced here for its serverId.
    Enumeration pubEnum  = getList(serviceType).elements();
    Enumeration privEnum = getPrivList(serviceType).elements();

    while(true)
      if(!pubEnum.hasMoreElements() && !privEnum.hasMoreElements())
        break;

      else if(pubEnum.hasMoreElements()  && ((ServerInfo)pubEnum.nextElement()).getServerId().equalsIgnoreCase(serverId))
        return true;

      else if(privEnum.hasMoreElements() && ((ServerInfo)privEnum.nextElement()).getServerId().equalsIgnoreCase(serverId))
        return true;

    return false;
  }

  /**
   * Adds a non-private ServerInfo to the the SUList.
   *
   *
   * @param serviceType serviceType of the server.
   * @param serverInfo server info to add.
   * @return true if the server didn't exist in the list, false if it already existed.
   */
  protected synchronized boolean addServer(String serviceType, ServerInfo serverInfo) {
    //TODO Remove repetitions (see addPrivateServer)

    // Verifying if the server is already added.
    if( getServer(serviceType, serverInfo.getKey()) != null)
      return false;

    // A key held in either list blocks the add, so through these add methods a server is never
    // public and private at once.
    if( getPrivateServer(serviceType, serverInfo.getKey()) != null)
      return false;

    // This is checked after the key tests. A different key that reuses a known serverId is refused
    // and only logged.
    if (serverIdUsed(serviceType, serverInfo.getServerId()) ) {
      System.out.println(_className+" WARNING: The server "+
                         serverInfo+" has the same ServerId than another server in the list.");
      return false;
    }

    setServer(serviceType, serverInfo);
    return true;
  }

  /**
   * Adds a private ServerInfo to the the SUList.
   *
   *
   * @param serviceType serviceType.
   * @param serverInfo serverInfo to add.
   * @param reference who requested this private server.
   *
   * @return true if the server was added, false if it already existed or its serverId is used.
   */
  protected synchronized boolean addPrivateServer(String serviceType, ServerInfo serverInfo, String reference) {
    //TODO Remove repetitions (see addServer)

    // We first look into the public servers.
    if( getServer(serviceType, serverInfo.getKey()) != null) {
      // The reference is recorded under the public key. getPrivateServerRef only resolves keys
      // found in the private list, so removePrivateServer(serviceType, reqRef) returns null for
      // this reference.
      addPrivateServerRef(serviceType, serverInfo.getKey(), reference);
      System.out.println(_className+" Added a reference. (public)");
      return false;
    }

    // If we reach here the server is not in public list. Now we look into the private list.
    if( getPrivateServer(serviceType, serverInfo.getKey()) != null) {
      // Each call adds one reference, even a repeated one. The server stays until each of them is
      // removed.
      addPrivateServerRef(serviceType, serverInfo.getKey(), reference);
      System.out.println(_className+" Added a reference. (private)");
      return false;
    }

    if (serverIdUsed(serviceType, serverInfo.getServerId()) ) {
      System.out.println(_className+" WARNING: The server "+serverInfo+" has"+
                         " the same ServerId than another server in the list.");
      return false;
    }

    // The server is stored before its first reference. Both steps happen under this object's lock,
    // so no other synchronized caller sees it without a reference.
    setPrivateServer(serviceType, serverInfo);
    addPrivateServerRef(serviceType, serverInfo.getKey(), reference);
    return true;
  }

  /**
   * Checks if the server entry is already added.
   * It checks both public and private server lists.
   *
   * @param serviceType Service type of the server entry.
   * @param serverKey Key for the server entry.
   *
   * @return true if the server it's already added, false if not.
   */
  private boolean isServerAdded(String serviceType, String serverKey) {

    if((getPrivateServer(serviceType, serverKey) != null)  || (getServer(serviceType, serverKey) != null))
      return true;
    else
      return false;

  }

  /**
   * Returns the list enumeration of the public Service Types.
   *
   * @return Enumeration of public Service Type Keys.
   */
  protected Enumeration getSFKeys() {
    return _slpServers.keys();
  }

  /**
   * Returns the list enumeration of the private Service Types.
   *
   * @return Enumeration of private Service Type Keys.
   */
  protected Enumeration getPrivateSFKeys() {
    return _privServers.keys();
  }

  /**
   * Sets service type list.
   *
   * @param serviceType service type.
   * @param list list of servers associated to serviceType.
   */
  protected synchronized void setList(String serviceType, Hashtable list) {
    _slpServers.put(serviceType, list);
  }

  /**
   * Returns the service type list.
   *
   * @param serviceType service type.
   * @return list of servers associated to serviceType or a new empty list if the list does not exists.
   */
  protected Hashtable getList(String serviceType) {
    // Never returns null. A missing type yields a new empty table that is not stored, so anything
    // put into it is lost unless it is passed to setList.
    Hashtable list = (Hashtable)_slpServers.get(serviceType);

    if(list == null) {
      list = new Hashtable();
    }

    return list;
  }

  /**
   * Adds a ServerInfo to the the list of serviceType. This method verifies if the
   * list exists, it the list did not exist this creates it.
   * If the server already existed it updates it.
   *
   * @param serviceType serviceType of the server.
   * @param serverInfo server info.
   */
  protected synchronized void setServer(String serviceType, ServerInfo serverInfo) {
    Hashtable h = getList(serviceType);

    if(h == null) {
      // List does not exists: create it.
      h = new Hashtable();
    }
    h.put(serverInfo.getKey(), serverInfo);
    // Stores the table. This is what registers a fresh table that getList returned for a new
    // service type. An existing entry with the same key is replaced.
    setList(serviceType, h);
    return;
  }

  /**
   * Returns the public ServerInfo of serviceType that has the given key.
   *
   * @param serviceType serviceType of the server.
   * @param s Server Key (the same than ServerInfo.getKey())
   *
   * @return server info or null if it is not in the list.
   */
  protected ServerInfo getServer(String serviceType, String s) {
    Hashtable h = getList(serviceType);

    if(h == null) {
      return null;
    }

    return (ServerInfo)h.get(s);
  }

  /**
   * Returns the ServerInfo with the serverId equal to "id".
   *
   * @param serviceType Service type.
   * @param id ServerId to match.
   * @return the ServerInfo if the is one having the serverId equals to "id", otherwise returns null.
   */
  protected ServerInfo getByServerId(String serviceType, String id) {
    ServerInfo sInfo;
    Enumeration privEnum  = getPrivList(serviceType).elements();
    Enumeration pubEnum   = getList(serviceType).elements();

    while(pubEnum.hasMoreElements() || privEnum.hasMoreElements()) {
      if(pubEnum.hasMoreElements()) {
        sInfo = (ServerInfo)pubEnum.nextElement();
        if(sInfo.getServerId().equalsIgnoreCase(id))
          return sInfo;
      }

      if(privEnum.hasMoreElements()){
        sInfo = (ServerInfo)privEnum.nextElement();
        if(sInfo.getServerId().equalsIgnoreCase(id))
          return sInfo;
      }
    }

    return null;
  }

  /**
   * Removes a ServerInfo with a serviceType serviceType and key s from the public list.
   * The removed server is not returned if it is also private.
   *
   * @param serviceType serviceType.
   * @param s server key.
   *
   * @return The removed server or null if it does not exits or if it is private.
   */
  protected synchronized ServerInfo removeServer(String serviceType, String s) {
    ServerInfo serverInfo;
    Hashtable h = getList(serviceType);
    if(h == null) {
      return null;
    }

    serverInfo = (ServerInfo)h.remove(s);
    if(serverInfo == null) {
      return null;
    }

    System.out.println(_className+" Removed: "+s);

    // The public entry is removed even when the same key is also private. Null is returned in that
    // case, so callers cannot tell it apart from a missing key.
    if(getPrivateServer(serviceType, s) == null) {
      return serverInfo;
    }

    return null;
  }

  /**
   * Sets the private service type list.
   *
   * @param serviceType service type.
   * @param list list of private servers associated to serviceType.
   */
  protected synchronized void setPrivList(String serviceType, Hashtable list) {
    _privServers.put(serviceType, list);
  }

  /**
   * Returns the private service type list.
   *
   * @param serviceType service type.
   * @return list of servers associated to serviceType or a new empty list if the list does not exists.
   */
  protected Hashtable getPrivList(String serviceType) {
    // Never returns null. As with getList, a fresh table for a missing type is not stored until
    // setPrivList is called.
    Hashtable list = (Hashtable)_privServers.get(serviceType);

    if(list == null) {
      list = new Hashtable();
    }

    return list;
  }

  /**
   * Adds a private ServerInfo to the the list of serviceType. This method verifies if the
   * list exists, it the list did not exist this creates it.
   * If the private server already existed it updates it.
   *
   * @param serviceType serviceType of the server.
   * @param serverInfo server info.
   */
  protected synchronized void setPrivateServer(String serviceType, ServerInfo serverInfo) {
    Hashtable h = getPrivList(serviceType);

    if(h == null) {
      // List does not exists: create it.
      h = new Hashtable();
    }

    h.put(serverInfo.getKey(), serverInfo);
    setPrivList(serviceType, h);
  }

  /**
   * Returns the private ServerInfo that has that key.
   *
   * @param serviceType Service Type list
   * @param key ServerInfo key
   *
   * @return The private ServerInfo or null if the private server is not in the list.
   */
  protected ServerInfo getPrivateServer(String serviceType, String key) {
    Hashtable h = getPrivList(serviceType);

    if(h == null) {
      return null;
    }

    return (ServerInfo)h.get(key);

  }

  /**
   * Removes the requester reference from the private server it references.
   * The server is removed if no one requested it anymore.
   *
   * @param serviceType serviceType.
   * @param reqRef requester reference.
   *
   * @return The removed server or null if it was not removed.
   */
  protected synchronized ServerInfo removePrivateServer(String serviceType, String reqRef) {
    // Resolves the reference to its private server, then drops one occurrence of the reference.
    // The server goes only if no reference remains.
    ServerInfo si = getPrivateServerRef(serviceType, reqRef);
    if(si != null)
      if(removePrivateServer(serviceType, si.getKey(), reqRef))
        return si;

    return null;
  }

  /**
   * Removes a ServerInfo with a serviceType serviceType and key s and the requester reference
   * The server is removed the requester ref was the last one.
   *
   * @param serviceType serviceType.
   * @param key server key (the same than ServerInfo.getKey())
   * @param reqRef requester reference
   *
   * @return true the server was deleted, false otherwise.
   */
  protected synchronized boolean removePrivateServer(String serviceType, String key, String reqRef) {
    Hashtable h = getPrivList(serviceType);
    if(h == null) {
      return false;
    }

    // containsKey runs first, so the references of an unknown key are left untouched. A key with
    // no reference record counts as zero references and is removed.
    if(h.containsKey(key) && removePrivateServerRef(serviceType, key, reqRef) == 0)
      if(h.remove(key) != null) {
        setPrivList(serviceType, h);
        return true;
      }

    return false;

  }

  /**
   * Prints each per-type table with Hashtable.toString, so entries appear in unspecified order.
   * The reference lists are not printed.
   */
  protected void dump() {

    System.out.println("****************************************************");

    System.out.println("PUBL LIST: ");
    Enumeration pubEnum  = _slpServers.elements();

    while(pubEnum.hasMoreElements()) {
      System.out.println(pubEnum.nextElement());
    }

    System.out.println("PRIV LIST: ");
    Enumeration privEnum  = _privServers.elements();
    while(privEnum.hasMoreElements()) {
      System.out.println(privEnum.nextElement());
    }

    System.out.println("****************************************************");
  }

  /**
   * Keys: serviceType, Content: Hashtable of ServerInfo.getKey() to public ServerInfo.
   */
  private Hashtable _slpServers;

  /**
   * Keys: serviceType, Content: Hashtable of ServerInfo.getKey() to private ServerInfo.
   */
  private Hashtable _privServers;

  // Keys: serviceType, Content: Hashtable of serverInfo key to a Vector of requester references.
  private Hashtable _privServersRefs;

  private String _className = "SUList.java::";


  /**
   * Adds a requester reference to this server.
   *
   * @param st serviceType of the server.
   * @param serverAddr serverAddr of the server.
   * @param reqRef the requester reference.
   */
  private synchronized void addPrivateServerRef(String st, String serverAddr, String reqRef) {
    Hashtable refs = (Hashtable)_privServersRefs.get(st);

    if(refs == null) // no references to st in _privServersRefs
      refs = new Hashtable();

    Vector v = (Vector)refs.get(serverAddr);

    if(v == null) // no references to serverAddr.
      v = new Vector();

    // Vector keeps duplicates, so the same requester added twice is counted twice and must be
    // removed twice.
    v.add(reqRef);
    refs.put(serverAddr, v);
    _privServersRefs.put(st, refs);
  }

  /**
   * Removes a requester reference to this server.
   *
   * @param st serviceType of the server.
   * @param serverAddr serverAddr of the server.
   * @param reqRef the requester reference.
   *
   * @return The number of references in the server.
   */
  private synchronized int removePrivateServerRef(String st, String serverAddr, String reqRef) {
    Hashtable refs = (Hashtable)_privServersRefs.get(st);

    // A result of 0 here means there is no record, which removePrivateServer treats like the last
    // reference being gone.
    if(refs == null) // no references to st in _privServersRefs
      return 0;

    Vector v = (Vector)refs.get(serverAddr);

    if(v == null) // no references to serverAddr.
      return 0;

    // Vector.remove drops only the first equal occurrence. An unknown reqRef removes nothing, but
    // the current count is still returned. An emptied Vector stays in the table.
    v.remove(reqRef);
    refs.put(serverAddr, v);
    _privServersRefs.put(st, refs);

    return v.size();
  }

  /**
   * Returns the referenced server by reference.
   *
   * @param st serviceType.
   * @param reference
   *
   * @return ServerInfo of the server referenced by the reference or null if it does not exists.
   */
  public ServerInfo getPrivateServerRef(String st, String reference) {
    ServerInfo serverInfo = null;
    Hashtable refs = (Hashtable)_privServersRefs.get(st);

    if(refs == null) // no references to st in _privServersRefs
      return serverInfo;

    Enumeration serversRef = refs.keys();
    String serverKey;
    Vector v;

    while(serversRef.hasMoreElements()) {
      serverKey = serversRef.nextElement().toString();
      v = (Vector)refs.get(serverKey);

      // Hashtable enumeration order is unspecified, so if one reference was added to several
      // servers, which one is returned is not fixed. A match whose key is not in the private list
      // is skipped and the search goes on.
      if((v != null) && (v.contains(reference))) {
        // We found the reference.
        serverInfo = getPrivateServer(st, serverKey);
        if(serverInfo != null)
          break;
      }
    } // end while

    return serverInfo;
  }



}
