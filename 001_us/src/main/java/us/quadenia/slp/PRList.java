package us.quadenia.slp;

import java.net.InetSocketAddress;
import java.util.Vector;

/**
 * The PRList class stores the PRList of a request message. When an agent sends a multicast
 * message, it usually gets responses from a lot of servers. The time a message should be kept
 * in a PRList depends on the multicast radius.  However, the agent does not know the multicast
 * radius.  Therefore, caching techniques can be used to keep track of agents which have replied
 * to multicast request messages.
 */

public class PRList {
	
    private StringBuffer _prList;

    private boolean _first;

    // PR is an InetSocketAddress
    private Vector _previousResponders;
    private boolean _newPR;
	
    /**
     * Creates a <i>PRList</i> object.
     */
    public PRList() {
	_prList = new StringBuffer();
	_first = true;
	_previousResponders = new Vector();
	_newPR = false;
    }
	
    /**
     * Adds a new responder (if necessary).
     * @param responder Responder to be added.
     * @return True, if the new responder was added, and false otherwise (duplicate).
     */
    public synchronized boolean addResponder(InetSocketAddress responder) {

	boolean added = false;

	// Duplicates are judged by InetSocketAddress.equals, so each responder appears once.
	if ( _previousResponders.contains(responder) == false ) {

	    // if no duplicate, add the responder
	    _previousResponders.addElement( responder );

	    // Commas go only between entries, never before the first or after the last.
	    if ( ! _first )
		_prList.append(',');
	    else
		_first = false;

	    _prList.append(responder.toString());

	    added = true;

	    // This is the new PR added
	    _newPR = true;
	}

	return added;
    }

    /**
     * Return a boolean indicating if there is a new PR.
     * @return TRUE if there is a non-notified PR, FALSE otherwise.
     */
    public synchronized boolean isThereNewPR() {

	return _newPR;
    }

    /**
     * The toString() method provides PR list encoded as a string.
     * @return The PR list as a string representation.
     */
    public synchronized String toString() {

	// All the new PR have been notified
	_newPR = false;

	return _prList.toString();
    }
}
