package us.quadenia.slp;

import java.net.InetSocketAddress;

/**
 * DA event listener which registers DA up/down events
 * and DA reboots. Each of these events correspond to 
 * Active discovery of DA. 
 */
public interface DAListener {

    /**
     * Called by the active Directory Agent Testers.
     * @param address of DA that became active
     */
    public void newDAFound( InetSocketAddress address ); 

    /**
     * Called by the active Directory Agent Testers.
     * @param address of DA that became inactive
     */
    public void DAGoingDown( InetSocketAddress address );

    /**
     * DA reboot was spotted.
     * @param address of rebooted DA.
     */
    public void DAReboot( InetSocketAddress address );

}
