/*
 * Pairs a server's ServerInfo with the SourceInfo that records how the server was found. The key,
 * service type and optional scope are read through from ServerInfo, and getCopy builds an
 * independent pair for callers that must not share state.
 */
package nlk.serverManager;

import java.util.Hashtable;

import nlk.cmapSrvLoc.ServerInfo;

public class ServerEntry {
	private ServerInfo _serverInfo;
	private SourceInfo _sourceInfo;
	private long _cacheTimestamp;
	
	public ServerEntry(ServerInfo serverInfo, SourceInfo sourceInfo) {
		this._serverInfo = serverInfo;
		this._sourceInfo = sourceInfo;		
	}

	public  String getKey() {
		return _serverInfo.getKey();
	}

	public  String getServiceType() {
		return _serverInfo.getServiceType(); 
	}
	
	public boolean isScopeAvailable() {
		return (getScope() != null);
	}	
		
	/**
	 * Returns null when ServerInfo has no attribute table or no scope key, which is what
	 * isScopeAvailable tests for.
	 */
	public String getScope() {
		String scope = null;			
		Hashtable h = _serverInfo.getAttributes();
		if (h != null && h.containsKey("scope") == true) {
			scope = (String) h.get("scope");
		}		
		return scope;	
	}

	public ServerInfo getServerInfoRef() {
		return this._serverInfo;
	}
	
	public void setServerInfoRef(ServerInfo serverInfo) {
		this._serverInfo = serverInfo;	
	}

	public SourceInfo getSourceInfoRef() {
		return this._sourceInfo;
	}
	
	public void setSourceInfo(SourceInfo sourceInfo) {
		this._sourceInfo = sourceInfo;	
	}
	
	/**
	  * Returns a copy of this instance with a copied ServerInfo and a new
	  * SourceInfo carrying the same source flags.
	  */
	public ServerEntry getCopy() {
		ServerInfo si = this._serverInfo.getCopy();
		SourceInfo sourceInfo = new SourceInfo();
		sourceInfo.setFoundViaBroadcast(
			_sourceInfo.isFoundViaBroadcast());		
		sourceInfo.setFoundViaDirPlaces(
			_sourceInfo.isFoundViaDirPlaces());
		sourceInfo.setFoundViaUserAdded(
			_sourceInfo.isFoundViaUserAdded());
		return new ServerEntry(si, sourceInfo);
	}	
}
