package nlk.cmapSrvLoc;

import java.util.TimerTask;

/**
 * Task to try failed servers again after a failure and ping servers that have succeeded
 * once each X minutes.
 */
class PingTimerTask extends TimerTask {

    private final ServerUtil util;

    PingTimerTask(ServerUtil util) {
	this.util = util;
    }

    /**
     * Both calls only start ping threads, so each timer run returns quickly.
     */
    public void run() {
	util.pingServersAgain();
	util.pingPrivateServersAgain();
    }
}
