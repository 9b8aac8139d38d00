/*
 * Shared string keys for the SLP layer: the scope name, the service type names, and the attribute
 * ids that SLPAdvertiser writes and ServiceURLProcessor matches when reading results.
 */
package nlk.cmapSrvLoc.slp;

public class Constants {

	public static final String CMAP_SCOPE = "cmap";
	/**
	 * SLPLocator builds its default ServiceType from this value.
	 */
	public static final String SERVICE_TYPE_CMAP = "cmapV3";
	public static final String SERVICE_TYPE_INDEXER = "indexer";
	public static final String SERVICE_TYPE_WSSERVER = "wsServerV2";
	public static final String SERVICE_TYPE_IP_MAPPER = "ipMapper";
	
	// attributes used when advertising
	public static final String SERVER_NAME = "name";
	public static final String SERVER_ID = "id";
	public static final String SERVER_IP_ADDRESS = "ip";
	public static final String HOST_NAME = "hostName";
	public static final String SERVER_SERVICES = "services";
	public static final String SERVER_ORG = "servOrg";

	public static final String DA_IP_ADDRESS = "DAIPAddress";
	

}
