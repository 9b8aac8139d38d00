/*
 * ExtSerByteArray builds a SerByteArray from an object and adds a client id and a map id, both
 * plain strings with setters and getters. The one-argument constructor leaves both ids null until
 * the setters are called.
 */
package nlk.SynchCollabService;

import java.io.Serializable;

import nlk.base.SerByteArray;

public class ExtSerByteArray extends SerByteArray implements Serializable {
    private String _clientId;
    private String _mapId;
    static final long serialVersionUID = 6259639033597707796L;

    public ExtSerByteArray(Object obj, String clientId, String mapid)
    {
        super(obj);
        this._clientId = clientId;
        this._mapId = mapid;
    }

    public ExtSerByteArray(Object obj)
    {
        super(obj);
    }

    public void setClientId(String clientId) { _clientId = clientId; }
    public void setMapId(String mapId) { _mapId = mapId; }
    public String getClientId() { return _clientId; }
    public String getMapId() { return _mapId; }

}
