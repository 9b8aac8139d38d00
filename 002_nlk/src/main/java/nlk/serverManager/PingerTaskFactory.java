package nlk.serverManager;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PingHelper;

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
     * then it is "up"; if it never does, "down".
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
                if (PingHelper.sendPing(info.getIPAddress(), info.getPortNumber(), _timeouts[i]) != null) {
                    _slm.updateServerStatus(type, key, "up");
                    return;
                }
            }
            _slm.updateServerStatus(type, key, "down");
        }
    }
}
