package nlk.serverManager;

import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PingHelper;
import nlk.util.ServerRegistrar;

/**
 * Makes the tasks that ping a listed server and record whether it is up.
 */
public class PingerTaskFactory {

    public static PingerTask createPingerTask(ServerListManager slm, ServerEntry entry,
            int[] timeouts) {
        return new PingerTask(slm, entry, timeouts);
    }

    /**
     * Pings once per timeout, the shortest first, until the server answers:
     * then it is "up"; if it never does, "down". A server that answers with
     * its own record of the service type (a place added by hand knows only
     * the address) has the listed record updated from it.
     */
    public static class PingerTask implements Runnable {
        private ServerListManager _slm;
        private ServerEntry _entry;
        private int[] _timeouts;

        PingerTask(ServerListManager slm, ServerEntry entry, int[] timeouts) {
            _slm = slm;
            _entry = entry;
            _timeouts = timeouts;
        }

        /** Runs the task on the manager's thread pool. */
        public void go() {
            if (!ServerListManager.PING_DISABLED) {
                _slm.executeOnThreadPool(this);
            }
        }

        public void run() {
            String type = _entry.getServiceType();
            String key = _entry.getKey();
            ServerInfo info = _entry.getServerInfoRef();
            _slm.updateServerStatus(type, key, "trying");
            for (int i = 0; i < _timeouts.length; i++) {
                Object reply = PingHelper.sendPingString("PingService", info.getIPAddress(), info.getPortNumber(),
                        ServerRegistrar.createServicesRequest(type, ""), _timeouts[i]);
                if (reply instanceof Vector && !((Vector) reply).isEmpty()
                        && ((Vector) reply).get(0) instanceof ServerInfo
                        && type.equals(((ServerInfo) ((Vector) reply).get(0)).getServiceType())) {
                    String newKey = _slm.updateServerInfo(type, key, (ServerInfo) ((Vector) reply).get(0));
                    _slm.updateServerStatus(type, (newKey != null) ? newKey : key, "up");
                    return;
                }
                if (PingHelper.sendPing(info.getIPAddress(), info.getPortNumber(), _timeouts[i]) != null) {
                    _slm.updateServerStatus(type, key, "up");
                    return;
                }
            }
            _slm.updateServerStatus(type, key, "down");
        }
    }
}
