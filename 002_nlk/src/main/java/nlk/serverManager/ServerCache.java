/*
 * Keeps discovered servers in an XML document that mirrors a file on disk. The constructor loads
 * that file, or starts a fresh server-cache root when the file is missing or fails to parse.
 * cacheServerEntry, unCacheServerEntry and updateTimeStamp find a server-entry element by service
 * type, IP and port, change the in-memory DOM and then call persistChange, which rewrites the
 * whole file. Each entry stores ServerInfo fields as named sinfo-attr child elements, and
 * convertToServerEntry reads them back when entries are listed or found expired.
 * checkExpiredEntries compares stored timestamps with the lifetime and hands stale entries to the
 * CacheListener; it removes nothing itself.
 */
package nlk.serverManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nlk.cmapSrvLoc.ServerInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerCache {

	/**
	 * serviceType, ip and port together form the lookup key used by getServerEntry. timestamp
	 * holds milliseconds since the epoch as decimal text.
	 */
	protected static final String SERVER_ENTRY_TAG	= "server-entry";	
	protected static final String SERVICE_TYPE_ATTR	= "serviceType";
	protected static final String IP_ATTR			= "ip";
	protected static final String PORT_ATTR			= "port";
	protected static final String TIMESTAMP_ATTR	= "timestamp";
	protected static final String USER_ADDED_ATTR	= "userAdded";
	
	/**
	 * Each ServerInfo field is written as a child element with this tag. The field's identity goes
	 * in the name attribute and its value in the text content.
	 */
	protected static final String SINFO_ATTR_TAG	= "sinfo-attr";
	protected static final String NAME_ATTR			= "name";
	
	/**
	 * These are the name values on sinfo-attr elements. convertToServerEntry removes the ones it
	 * maps to ServerInfo arguments or setters, and the rest (serverVersion, webserverPortNumber,
	 * scope, packageAddress, daAddress) stay in the attribute table it passes on.
	 */
	protected static final String SI_ID = "id";
	protected static final String SI_NAME = "name";
	protected static final String SI_HOST_NAME = "hostName";
	protected static final String SI_SERV_ORG = "servOrg";
	protected static final String SI_SERVICES = "services";
	protected static final String SI_SERVER_VERSION = "serverVersion";
	protected static final String SI_WEBSERVER_PORT_NUMBER =
		"webserverPortNumber";
	protected static final String SI_SCOPE	= "scope";
	protected static final String SI_PACKAGE_ADDRESS = "packageAddress";
	protected static final String SI_DA_ADDRESS = "daAddress";
	protected static final String SI_IS_HIDDEN = "isHidden";
	protected static final String SI_IP_ADDRESS = "ipAddress";
	
	
	protected static final String CA_TIMESTAMP = "timestamp";
	
	/**
	 * This in-memory document is the live cache. Every change is made here first and then written
	 * to _file by persistChange.
	 */
	protected Document _doc;
	private File _file;
	/**
	 * An entry may go this many milliseconds without a timestamp refresh before checkTimestamp
	 * treats it as expired.
	 */
	private long _lifetime;
	private CacheListener _cacheListener;
	
	// Revisit: What happens if the file cannot be created?
	public ServerCache(String fileName, long lifetime, CacheListener listener){
		// A null name is rejected before anything is built, so the caller sees the exception
		// rather than a printed stack trace.
		if (fileName == null) {
			throw new NullPointerException("fileName");
		}		
		this._lifetime = lifetime;
		this._cacheListener = listener;
		
		try {
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			this._file = new File(fileName);
			boolean doInitialize = true;
			
			// The whole file is read into one buffer and parsed. Any read or parse exception
			// leaves doInitialize true, so a corrupt file is replaced rather than reused.
			if (this._file.exists() == true) {
				
				// The file seems to exist, lets try parsing it.
				
				try {
					byte[] byteBuf = null;
					FileInputStream fis = new FileInputStream(this._file);
					byteBuf = new byte[(int) this._file.length()];
					fis.read(byteBuf);
					fis.close();
					String contents = new String(byteBuf);
					this._doc = builder.parse(
						new ByteArrayInputStream(contents.getBytes()));
						doInitialize = false;
				}				
				catch (Exception e) {
					System.out.println("Error parsing existing file. "+
						"It will be re-created." );					
				}
			}		

			// The empty document is written at once so that a well-formed file exists on disk even
			// before the first entry is cached.
			if (doInitialize == true) {

				// Either the file did not previously exist, or it exists but
				// we got errors parsing it. In either case, we just create it
				// from scratch
				this._doc = 
					builder.parse(
						new ByteArrayInputStream(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<server-cache/>".getBytes()
						)
					);
				persistChange();	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a fresh element from the entry and either replaces the element with the same service
	 * type, IP and port or appends it. On replace, the old timestamp is carried over, so caching
	 * an entry again does not extend its life; only updateTimeStamp refreshes the time. A new
	 * entry gets the current time.
	 */
	public void cacheServerEntry(ServerEntry servEntry) {		
		Element rootEl = _doc.getDocumentElement();
		ServerInfo serverInfo =servEntry.getServerInfoRef();
		String serviceType = serverInfo.getServiceType();	
		String ip = serverInfo.getRegIPAddress();
		String port = ""+serverInfo.getPortNumber();
		String isUserAdded = 
			servEntry.getSourceInfoRef().isFoundViaUserAdded()?"true":"false";
			
		Element newServerEntryEl = createElement(SERVER_ENTRY_TAG);
		newServerEntryEl.setAttribute(SERVICE_TYPE_ATTR, serviceType);
		newServerEntryEl.setAttribute(IP_ATTR, ip);
		newServerEntryEl.setAttribute(PORT_ATTR, port);
		newServerEntryEl.setAttribute(USER_ADDED_ATTR, isUserAdded);
		
		Vector attrElems = getAttrElemList(serverInfo);
		for (Enumeration e = attrElems.elements(); 
		e.hasMoreElements();) {
			newServerEntryEl.appendChild((Element) e.nextElement());
		}				
		// The lookup runs before the new element is inserted, so it can only find the earlier
		// element for this key.
		Element serverEntryEl = getServerEntry(serviceType, ip, port);	
		String timestamp = null;
		if (serverEntryEl != null) {
			timestamp = serverEntryEl.getAttribute(TIMESTAMP_ATTR);
			rootEl.replaceChild(newServerEntryEl, serverEntryEl);
		}		
		else {
			timestamp = ""+(new Date()).getTime();
			rootEl.appendChild(newServerEntryEl);	
		}
		newServerEntryEl.setAttribute(TIMESTAMP_ATTR, timestamp);
		persistChange();	
					
	}

	
	/**
	 * Removes the matching element if there is one. The file is rewritten only when something was
	 * removed, so an unknown entry leaves the file untouched.
	 */
	public void unCacheServerEntry(ServerEntry servEntry) {
		Element rootEl = _doc.getDocumentElement();
		
		ServerInfo serverInfo = servEntry.getServerInfoRef();	
		Element serverEntryEl = getServerEntry(serverInfo.getServiceType(), 
			serverInfo.getRegIPAddress(), 
			""+serverInfo.getPortNumber());
		
		boolean hasChanged = false;
		
		if (serverEntryEl != null) {	
			rootEl.removeChild(serverEntryEl);
			hasChanged = true;	
		}	
		if(hasChanged){
			persistChange();	
		}			
	}
	
	/**
	 * Refreshes the stored time of an entry that is already cached. An entry not in the cache is
	 * ignored, not added.
	 */
	public void updateTimeStamp(ServerEntry servEntry) {
		ServerInfo serverInfo = servEntry.getServerInfoRef();		
		Element el = getServerEntry(
			serverInfo.getServiceType() , 
			serverInfo.getRegIPAddress(), 
			""+serverInfo.getPortNumber());
		if(el != null){
			el.setAttribute(TIMESTAMP_ATTR,""+ (new Date()).getTime());
			persistChange();	
		}
	}

	/**
	 * Rebuilds each entry of the given type whose age exceeds _lifetime and passes it to the
	 * listener. For example, with a lifetime of 60000 an entry stamped 90000 ms ago is reported
	 * (90000 > 60000), but one exactly 60000 ms old is not.
	 */
	public void checkExpiredEntries(String serviceType){
	
		NodeList nodeList = 
			_doc.getDocumentElement().getElementsByTagName(SERVER_ENTRY_TAG);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element el = (Element) nodeList.item(i);
			if (el.getAttribute(SERVICE_TYPE_ATTR).equals(serviceType) == true) {
				if (checkTimestamp(el) == true) {
					ServerEntry cachedServEntry = convertToServerEntry(el);
					_cacheListener.entryHasExpired(cachedServEntry);
				}
			}
		}
	}
	
	/**
	 * Returns new ServerEntry objects rebuilt from the XML, so changing them does not change the
	 * cache. An entry whose conversion throws, such as one with a non-numeric port, is printed and
	 * left out of the result.
	 */
	public Enumeration getCachedServerEntries(String serviceType) {	
		Vector v = new Vector();
		NodeList nodeList = _doc.getDocumentElement().
			getElementsByTagName(SERVER_ENTRY_TAG);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element el = (Element) nodeList.item(i);
			if (el.getAttribute(SERVICE_TYPE_ATTR).equals(serviceType) == true) {
				try {
					v.add(convertToServerEntry(el));
				}
				catch (Exception e) {
					// toss any broken entries
					e.printStackTrace();
				}				
			}
		}
		return v.elements();		
	}	
	
	/**
	 * Text children of the root are removed before each write, so whitespace parsed from the file
	 * or kept from an earlier indented write is not written again beside the new indentation. If
	 * the write fails, the error is only printed and the in-memory document keeps the change.
	 */
	protected void persistChange() {
		try {		
			// remove whitespace nodes
			NodeList nodeList = _doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);				
				if (node.getNodeType() == Node.TEXT_NODE) {
					_doc.getDocumentElement().removeChild(node);
				}
			}		
			
			Transformer transformer = TransformerFactory.newInstance().
				newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(_doc), new StreamResult(_file));
		}
		catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Scans in document order and returns the first element whose service type, IP and port
	 * attributes all equal the arguments, or null if none match. The port is compared as text.
	 */
	private Element getServerEntry(String serviceType, String ip, String port) {
		NodeList nodeList =
			_doc.getDocumentElement().getElementsByTagName(SERVER_ENTRY_TAG);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element el = (Element) nodeList.item(i);
			boolean match = false;
			match = 
				(el.getAttribute(
					SERVICE_TYPE_ATTR).equals(serviceType) && 
					el.getAttribute(IP_ATTR).equals(ip) && 
					el.getAttribute(PORT_ATTR).equals(String.valueOf(port)));				
			if (match == true) {
				return el;
			}
		}
		return null;
	}
	
	/**
	 * Returns true when the entry is expired, meaning strictly more than _lifetime milliseconds
	 * have passed since its timestamp.
	 */
	private boolean checkTimestamp(Element el) {
		long lastUpdate = Long.parseLong(el.getAttribute(TIMESTAMP_ATTR));
		if ((System.currentTimeMillis() - lastUpdate) > _lifetime) {
			return true;
		}
		return false;
	}

	/**
	 * Reverses getAttrElemList. It collects the sinfo-attr name/value pairs into a table, removes
	 * those that map to ServerInfo constructor arguments or setters, and hands the remainder to
	 * ServerInfo as its attributes.
	 */
	private ServerEntry convertToServerEntry(Element serverEntryEl) {

		// Revisit: Create an OO class for the cache entry

		String serviceType = serverEntryEl.getAttribute(SERVICE_TYPE_ATTR);
		String ip = serverEntryEl.getAttribute(IP_ATTR);
		int port = Integer.parseInt(serverEntryEl.getAttribute(PORT_ATTR));
		boolean isFoundViaUserAdded = serverEntryEl.getAttribute(USER_ADDED_ATTR).
			equalsIgnoreCase("true");
			
		NodeList nl = serverEntryEl.getElementsByTagName(SINFO_ATTR_TAG);
		Hashtable<String, String> attrTable = new Hashtable<String, String>();
		for (int i = 0; i < nl.getLength(); i++) {
			Element currEl = (Element) nl.item(i);
			String attrName = currEl.getAttribute(NAME_ATTR);	
			// empty values are stored without a text node
			Node valueNode = currEl.getFirstChild();
			String attrValue = valueNode != null ? valueNode.getNodeValue() : null;
			// A sinfo-attr with no text adds no table entry, so that field comes back as null.
			if(attrName != null && attrValue != null){
				attrTable.put(attrName, attrValue);
			}
		}
		
		SourceInfo sourceInfo = new SourceInfo();
		sourceInfo.setFoundViaUserAdded(isFoundViaUserAdded);				
		String isHiddenStr = attrTable.remove(SI_IS_HIDDEN);
		boolean isHidden = false;
		if(isHiddenStr.equals("true")) isHidden = true;
		String serverId = attrTable.remove(SI_ID);
		String serverName = attrTable.remove(SI_NAME);
		String serverOrg = attrTable.remove(SI_SERV_ORG);		
		String hostName = attrTable.remove(SI_HOST_NAME);	
		// services is stored as one comma-joined string, so "a,b" becomes [a, b]. A missing value
		// gives an empty vector.
		Vector<String> serverSet = stringToStringVector(attrTable.remove(SI_SERVICES));
		String ipAddress = attrTable.remove(SI_IP_ADDRESS);
		// The ip attribute from the element goes into the constructor, while the separately stored
		// ipAddress value is applied afterwards through setValidIpAddr.
		ServerInfo serverInfo = new ServerInfo(
			serverName, serverOrg, hostName, ip, port, 
			serverId, serverSet, serviceType, attrTable);
		serverInfo.setHide(isHidden);
		serverInfo.setValidIpAddr(ipAddress);
		System.out.println(attrTable);
		return new ServerEntry(serverInfo, sourceInfo);

	}
	
	/**
	 * Builds one sinfo-attr element for each ServerInfo field that has a value. Null strings, an
	 * empty services list, an empty server version and a web server port of 0 are skipped. From
	 * the attribute table, only scope is saved.
	 */
	private Vector getAttrElemList(ServerInfo serverInfo) {

		Vector<Element> v = new Vector<Element>();
		
		// Revisit: this is really ugly and important data could get omitted
		// to prevent having to create this long list we could instead introduce
		// an alternative marshal method for cis
		
		if(serverInfo.getServerId() != null){
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_ID, serverInfo.getServerId()));
		}
		if(serverInfo.getServerName() != null){	
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_NAME, serverInfo.getServerName()));
		}
		if(serverInfo.getHostName() != null){		
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_HOST_NAME, serverInfo.getHostName()));
		}
		if(serverInfo.getServerOrg() != null){		
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_SERV_ORG, serverInfo.getServerOrg()));
		}		

		Enumeration servicesEnum = serverInfo.getServices();		
		if (servicesEnum != null && servicesEnum.hasMoreElements() ) {
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_SERVICES, stringEnumToString(servicesEnum)));
		}		
		if(serverInfo.getServerVersion() != null && serverInfo.getServerVersion().length() > 0){
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_SERVER_VERSION, serverInfo.getServerVersion()));
		}		
		if(serverInfo.getWebserverPortNumber() != 0){
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_WEBSERVER_PORT_NUMBER, ""+serverInfo.getWebserverPortNumber()));
		}			
		Hashtable attrs = serverInfo.getAttributes();
		if (attrs != null) {
			String s = (String) attrs.get(SI_SCOPE);
			if (s != null) {
				v.add(createNamedElement(SINFO_ATTR_TAG, SI_SCOPE, s));
			}
		}		
		if(serverInfo.getPackageAddress() != null){
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_PACKAGE_ADDRESS, serverInfo.getPackageAddress()));
		}		
		if(serverInfo.getDaAddress() != null){
			v.add(createNamedElement(SINFO_ATTR_TAG, SI_DA_ADDRESS, serverInfo.getDaAddress()));
		}	
		// Always created
		v.add(createNamedElement(SINFO_ATTR_TAG, SI_IS_HIDDEN, serverInfo.isHidden()?"true":"false"));
		
		// A null address still produces an element, but with no text, which convertToServerEntry
		// reads back as absent.
		v.add(createNamedElement(SINFO_ATTR_TAG, SI_IP_ADDRESS, serverInfo.getIPAddress()));
		
		return v;	
	}
	
	private Element createElement(String name) {
		return this._doc.createElement(name);
	}

	/**
	 * A text node is added only for a non-empty value, so null and "" both produce an empty
	 * element.
	 */
	private Element createElement(String name, String value) {
		Element el = createElement(name);
		if (value != null && value.length() > 0) {
			el.appendChild(_doc.createTextNode(value));
		}
		return el;
	}
	
	private Element createNamedElement(String tag, String name, String value) {
		Element el = createElement(tag, value);
		el.setAttribute(NAME_ATTR, name);
		return el;
	}	
	/**
	 * Joins the elements with commas and no trailing comma, so a, b, c gives "a,b,c". The
	 * enumeration is used up by this call.
	 */
	private String stringEnumToString(Enumeration enumeration) {
		StringBuffer sb = new StringBuffer();
		while (enumeration.hasMoreElements()) {
			sb.append((String) enumeration.nextElement());
			if (enumeration.hasMoreElements()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}	
	/**
	 * StringTokenizer skips empty tokens, so "a,,b" yields [a, b], and null or "" yields an empty
	 * vector.
	 */
	private Vector stringToStringVector(String str) { 
		
		if(str == null){
			str = "";
		}
		
		Vector<String> v = new Vector<String>();
		StringTokenizer tokens = new StringTokenizer(str, ",");
		while (tokens.hasMoreTokens() == true) {
			String nextToken = tokens.nextToken();
			v.add(nextToken);
		}	
		return v;	
	}

}
