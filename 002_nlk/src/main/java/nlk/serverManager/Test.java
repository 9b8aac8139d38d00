/*
 * Console driver for the server list manager. It initializes the manager with an in-memory
 * settings table, sets its scope and directory lists, and registers itself as the listener for the
 * cmapV3 service type. Servers it is told about are mirrored into a Hashtable keyed by entry key.
 * The main loop reads single characters from standard input: 'd' prints the table, 'r' asks the
 * manager to refresh the service type, and 'x' or end of input exits.
 */
package nlk.serverManager;

import edu.cyverix.utils.AppSettings;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.cmapSrvLoc.ServerInfo;

public class Test implements ServerListener {
    public static final String CMAP_SERVICE_TYPE = "cmapV3";

    Hashtable _servers = new Hashtable();
    ServerListManager _slm;

    public Test() throws Exception {
        init();
    }

    public void init() throws Exception {
        ServerListManager.init(new MySettings(this));
        _slm = ServerListManager.getInstance();
        _slm.setScopeList("cmap");
        _slm.setDSList("directory.example");
        _slm.addServerListener(CMAP_SERVICE_TYPE, this, 360*1000, 120*1000);
    }

    public void handleServerEvent(ServerEvent e) {
        ServerEntry entry = e._serverEntry;
        ServerInfo info = entry.getServerInfoRef();

        // Event types 1 and 2 both store the entry under its key, replacing any earlier one; type
        // 3 removes it, and any other type is ignored.
        switch (e._type) {
            case 1:
                _servers.put(e._serverEntry.getKey(), e._serverEntry);
                break;
            case 2:
                _servers.put(e._serverEntry.getKey(), e._serverEntry);
                break;
            case 3:
                _servers.remove(e._serverEntry.getKey());
                break;
        }
    }

    public void dump() {
        System.out.println("== TESTER CLASS ====================================");
        System.out.println(" B | D | U | ST | KEY \t\t\t\t\t| SERVER INFO DATA");

        // Each row shows an x under B, D and U for each source flag that is set, then the first
        // two characters of the status, the key and the server name.
        Enumeration elements = _servers.elements();
        while (elements.hasMoreElements()) {
            ServerEntry entry = (ServerEntry)elements.nextElement();
            System.out.print(entry.getSourceInfoRef().isFoundViaBroadcast() ? " x |" : "   |");
            System.out.print(entry.getSourceInfoRef().isFoundViaDirPlaces() ? " x |" : "   |");
            System.out.print(entry.getSourceInfoRef().isFoundViaUserAdded() ? " x |" : "   |");

            ServerInfo si = entry.getServerInfoRef();

            System.out.print(" " + si.getStatus().substring(0, 2));
            System.out.print("\t| " + si.getKey());
            System.out.println("\t\t| " + si.getServerName());
        }

        System.out.println("====================================================");
    }

    public void refresh() {
        _slm.refresh(CMAP_SERVICE_TYPE);
    }

    public static void main(String[] args) throws Exception {
        Test test = new Test();

        while (true) {
            // read returns one byte per call, so the newline after each typed letter is also read
            // and falls through the switch; -1 signals end of input.
            switch (System.in.read()) {
                case 'd' :
                    test.dump();
                    break;

                case 'r' :
                    test.refresh();
                    break;

                case -1 :
                case 'x' :
                    System.exit(0);
                    break;
            }
        }
    }

    /**
     * Hashtable-backed settings: put stores values in the table, the default and transient
     * variants discard them, and removeTransient always returns null.
     */
    static class MySettings extends Hashtable implements AppSettings {
        private final Test test;

        public MySettings(Test test){
            this.test = test;
        }

    	public String getWorkingDirectory() {
    	    return "";
    	}
    	public void put(Object key, Serializable value) {
    	    super.put(key, value);
    	}
    	public void putDefault(Object key, Serializable value){}
    	public void putTransient(Object key, Serializable value){}
        public void putTransientDefault(Object key, Serializable value){}
        public Object removeTransient(Object key) { return null; }
    }
}
