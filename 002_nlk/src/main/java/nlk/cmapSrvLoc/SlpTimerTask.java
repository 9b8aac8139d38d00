package nlk.cmapSrvLoc;

import java.util.TimerTask;

/**
 * Task to try to find servers using SLP at intervals to keep the list up to date.
 */
class SlpTimerTask extends TimerTask {

    private final ServerUtil util;

    SlpTimerTask(ServerUtil util) {
	this.util = util;
    }

    /**
     * Exceptions go to the listeners instead of escaping, since an exception thrown from a
     * TimerTask ends the Timer thread.
     */
    public void run() {
	try {
	    util.getAllServers();
	}
	catch (Exception e){
	    util.notifyException(e);
        }
    }
}
