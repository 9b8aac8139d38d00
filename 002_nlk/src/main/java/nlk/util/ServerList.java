package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * This singleton class maintains a list of the location of all servers
 * that this componenet needs to interact with.
 *
 *
 */
public class ServerList extends Hashtable {


    /**
     * Singleton self reference.
     */
    private static ServerList _this = null;

    /**
     * Indicates the local serverId that this component is running on.
     */
    private ObjectId _localServerId = null;

    /**
     * Indicates the local serverInfo that this component is running on.
     */
    private ServerInfo _localServer = null;


    /**
     * Singleton accessor
     *
     * @return ServerList (nlk.util.ServerList)
     */
    public static synchronized ServerList getServerList() {
        // Lazy creation is made safe across threads by the synchronized accessor.
        if (_this == null) {
            _this = new ServerList();
        }
        return _this;
    }//end getServerList


    /**
     * This method retrieves the ServerInfo object for a particular Server given
     * that server's ServerId.
     *
     * @param serverId (ObjectId)
     * @return The ServerInfo.
     */
    public ServerInfo getServerInfo(ObjectId serverId) {
        if (serverId == null)
            throw new NullPointerException("serverId");
        ServerInfo sInfo;
        try {
            // The local server is kept outside the table, so it has to be checked before the table
            // lookup.
            if (_localServerId != null) {
                if (serverId.equals(getLocalServerId()))
                    return _localServer;
            }
        }// Do not worry about this exception, we will handle it in a moment.
        catch (Exception e) {
        }

        // Relies on ObjectId equality and hashing; unknown ids are logged and give null.
        sInfo = (ServerInfo) get(serverId);
        if (sInfo == null)
            System.out.println("ServerList::getServerInfo ("
                               + serverId + ") No such serverId.");
        return sInfo;
    }//end getServerInfo


    /**
     * This method retrieves the ServerInfo object for a particular Server given
     * the server type, host, and name..
     *
     * @param type (java.lang.String)
     * @param host (java.lang.String)
     * @param name (java.lang.String)
     * @return nlk.cmapSrvLoc.ServerInfo
     */
    public ServerInfo getServerInfo(String type, String host, String name) {
        ServerInfo sInfo = null;
        String key = ServerInfo.createKey(type, host, name);

        // Linear scan comparing keys case-insensitively, stopping at the first match; the local
        // server is never searched.
        for (Enumeration e = elements(); e.hasMoreElements() && (sInfo == null);) {
            ServerInfo nSInfo = (ServerInfo) e.nextElement();
            if (nSInfo.getKey().equalsIgnoreCase(key))
                sInfo = nSInfo;
        }
        return sInfo;
    }//end getServerInfo


    /**
     * This method returns a Vector of places servers whose status is "up".
     *
     * @return java.util.Vector
     * @see nlk.util.ServerList#getEntirePlacesList()
     */
    public Vector getPlacesList() {
        Vector placesList = new Vector();
        ServerInfo sInfo;

        for (Enumeration e = elements(); e.hasMoreElements();) {
            sInfo = (ServerInfo) e.nextElement();

            // Status is compared case-insensitively; the local server, not being in the table, is
            // never listed.
            if (sInfo.getStatus().equalsIgnoreCase("up"))
                placesList.add(sInfo);
        }
        return placesList;
    }//end getPlacesList


    /**
     * This method returns a Vector of all of the existing places regardless
     * of their status.
     *
     * @return java.util.Vector
     * @see nlk.util.ServerList#getPlacesList()
     */
    public Vector getEntirePlacesList() {
        Vector placesList = new Vector();

        for (Enumeration e = elements(); e.hasMoreElements();) {
            placesList.add((ServerInfo) e.nextElement());
        }
        return placesList;
    }//end getEntirePlacesList


    /**
     * This method returns a Vector of places servers whose status is "up"
     * and which offer the indicated <code>serviceName</code>.
     *
     * @param serviceName (java.lang.String)
     * @return java.util.Vector
     * @see nlk.cmapSrvLoc.ServerInfo#getServices()
     */
    public Vector getPlacesList(String serviceName) {
        Vector placesList = new Vector();
        ServerInfo sInfo;

        for (Enumeration e = elements(); e.hasMoreElements();) {
            boolean bFound = false;
            sInfo = (ServerInfo) e.nextElement();
            new ObjectId(sInfo.getServerId());

            // The scan of services stops at the first case-insensitive name match.
            for (Enumeration serviceEnum = sInfo.getServices(); serviceEnum.hasMoreElements() && (bFound == false);) {
                String currentService = serviceEnum.nextElement().toString();
                if (currentService.equalsIgnoreCase(serviceName)) {
                    bFound = true;
                }
            }

            // A server must be both up and offer the service to be listed.
            if (sInfo.getStatus().equalsIgnoreCase("up")
                    && bFound)
                placesList.add(sInfo);
        }
        return placesList;
    }//end getPlacesList


    /**
     * This method is used to store a <code>ServerInfo</code> object; when
     * <code>local</code> is true it is kept as the local server instead of
     * being added to the mapping.
     *
     * @param serverId (nlk.base.ObjectId)
     * @param sInfo (nlk.cmapSrvLoc.ServerInfo)
     * @param local (boolean)
     */
    public void put(ObjectId serverId, ServerInfo sInfo, boolean local) {
        // A local server replaces any previous local one and is not added to the table, so
        // elements, containsKey and the places lists never see it.
        if (local) {

            _localServerId = serverId;
            _localServer = sInfo;

        }//end if
        else
            put(serverId, sInfo);
    }//end put


    /**
     * This method is used to return the ServerId of the server that
     * this software component is running on.
     *
     * @return nlk.base.ObjectId
     */
    public ObjectId getLocalServerId()
            throws Exception {
        // Callers must register a local server first; until then this throws.
        if (_localServerId == null)
            throw new NullPointerException("_localServerId");
        return _localServerId;
    }//end getLocalServerId


    /**
     * This method checks to see if this serverId exists as a key in the
     * mapping.
     *
     * @param serverId (java.lang.String)
     * @return boolean
     */
    public boolean containsKey(String serverId) {
        // Overloads Hashtable.containsKey, so a String argument is wrapped as an ObjectId before
        // lookup.
        return containsKey(new ObjectId(serverId));
    }//end containsKey


}//end ServerList
