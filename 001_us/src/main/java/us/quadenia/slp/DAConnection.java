/*
 * Opens sockets to DA addresses through one shared instance. It first tries a connection through
 * RequestSender's DAService and, if that fails, a direct socket from the configured socket
 * factory. Addresses where only the direct path worked are remembered, so later calls for them go
 * direct first. If that direct attempt fails, the address is forgotten and the service path is
 * used instead.
 */
package us.quadenia.slp;

import edu.cyverix.io.RequestSender;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class DAConnection  {	
	private SLPConfig _slpConfig;	
	private Vector _directConnAddr = new Vector();
	
	private DAConnection() {
		try {
			// A failure here is only printed, which leaves _slpConfig null so that
			// openDirectConnection throws.
			_slpConfig = SLPConfig.getSLPConfig();
		}catch (Exception e) {e.printStackTrace();}					
	}		
	
	private static DAConnection _daConnInstance = null;
	public static synchronized DAConnection getInstance() {
		if (_daConnInstance == null) {
			_daConnInstance = new DAConnection();
		}	
		return _daConnInstance;		
	}
		
	public Socket openConnection(InetSocketAddress daAddr, int timeout) throws Exception {		
		Socket sock = null;		
		String host = null;
		int    port = 0;		
		host = daAddr.getAddress().getHostAddress();
		port = daAddr.getPort();
				
		if (_directConnAddr.contains(daAddr)) {//just direct conn
			try {
				sock = openDirectConnection(daAddr, timeout);
			}catch (Exception e) {
				_directConnAddr.remove(daAddr);
				sock = openServiceConnection(daAddr, timeout);
			}
		}else {
			try {
				sock = openServiceConnection(daAddr, timeout);
			}catch (Exception e) {					
				sock = openDirectConnection(daAddr, timeout);
				// The address is recorded only after the direct open succeeds; if it also throws,
				// the exception reaches the caller and nothing is remembered.
				_directConnAddr.add(daAddr);
			}
		}
		return sock;
	}
	
	private Socket openServiceConnection(InetSocketAddress daAddr, int timeout) throws Exception {
		Socket sock = null;		
		String host = daAddr.getAddress().getHostAddress();
		int    port = daAddr.getPort();
		sock = RequestSender.talkToService(host, port, "DAService", timeout).getSocket();
		
		return sock;
	}
	
	private Socket openDirectConnection(InetSocketAddress daAddr, int timeout) throws Exception {
		if (_slpConfig == null) {
			throw new NullPointerException("_slpConfig");
		}		
		Socket sock = null;
		String host = daAddr.getAddress().getHostAddress();
		int    port = daAddr.getPort();
		sock = _slpConfig.getSocketFactory().createSocket(host, port, timeout);
		
		return sock;		
	}
	
	
 
}
