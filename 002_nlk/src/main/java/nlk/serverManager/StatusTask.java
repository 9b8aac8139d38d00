/*
 * Task whose run looks up the server list for its service type and starts one pinger task per
 * entry, each given the manager's shared timeout array; when no list exists for that type it does
 * nothing.
 */
package nlk.serverManager;

import java.util.Enumeration;

import nlk.serverManager.util.Task;

public class StatusTask extends Task {
    private ServerListManager _slm;

    public StatusTask(ServerListManager slm, String serviceType) {
        super(serviceType);
        _slm = slm;
    }

    public void run() {
        int[] timeouts = ServerListManager.TIMEOUT_ARRAY;
        ServerList serverList = _slm.getServerList(_serviceType);
        if (serverList != null) {
            Enumeration elements = serverList.elements();
            ServerEntry entry;
            while (elements.hasMoreElements()) {
                entry = (ServerEntry)elements.nextElement();
                PingerTaskFactory.createPingerTask(_slm, entry, timeouts).go();
            }
        }
    }
}
