package nlk.serverManager;

import java.util.Hashtable;

/** This class is not thread safe. External entities must
  * handle their own locking if required.
  * The put, remove and get methods give typed access to ServerEntry values.
  */
public class ServerList 
extends Hashtable
{

	private String _serviceType;

	public ServerList(String serviceType) {
		super();
		this._serviceType = serviceType;
	} 

	public String getServiceType() {
		return _serviceType;
	}
	
	/**
	 * These overloads add typed signatures only. The inherited untyped Hashtable methods still
	 * accept any key or value.
	 */
	public void put(String key, ServerEntry elem) {
		super.put(key, elem);
	}
	
	public ServerEntry remove(String key) {
		return (ServerEntry) super.remove(key);	
	}
	
	public ServerEntry get(String key) {
		return (ServerEntry) super.get(key);	
	}
}
