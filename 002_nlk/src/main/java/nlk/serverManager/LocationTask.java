package nlk.serverManager;

import java.util.Enumeration;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.util.Task;

/**
 * Looks the servers of a service type up over SLP and lists them; those
 * that a directory agent answered for count as found via the directory.
 */
public class LocationTask extends Task {
    private ServerListManager _slm;

    public LocationTask(ServerListManager slm, String serviceType) {
        super(serviceType);
        _slm = slm;
    }

    public void run() {
        if (ServerListManager.SLP_DISABLED) {
            return;
        }
        try {
            Enumeration servers = _slm.getListOfServers(_serviceType);
            while (servers.hasMoreElements()) {
                ServerInfo info = (ServerInfo) servers.nextElement();
                SourceInfo source = new SourceInfo();
                if (info.getDaAddress() != null) {
                    source.setFoundViaDirPlaces(true);
                } else {
                    source.setFoundViaBroadcast(true);
                }
                _slm.addServer(new ServerEntry(info, source));
            }
        } catch (Exception e) {
            ServerListManager.log("Location of " + _serviceType + " failed: " + e);
        }
    }
}
