/*
 * Holds MessageHeader objects in a growable array whose used slots run from index 0 up to _size,
 * and every public method locks the list. addElement appends and returns true when the new header
 * sorts before the previous last one under MessageHeaderComparator. The caller must then call
 * sort(), because getHeaders(long) and expireMessages binary search the array and rely on that
 * order. Lookups return copies of the used slots: by id, from a time on, or through a Filter on
 * time and sender.
 */
package nlk.dtservice.data.message;

import java.util.Arrays;
import java.util.Vector;

public class MessageHeaderList {
    /**
     * Negative arguments are taken as their absolute value and the initial capacity is at least
     * 10, e.g. size -4 gives 10 slots and size 25 gives 25. An increment of 0 makes the array
     * double when full.
     */
    public MessageHeaderList(int size, int capacityIncrement) {
        super();
        int currentSize = (size < 0) ? -size : size;
        // The array is created with a minimum size of 10
        if (currentSize < 10) {
            currentSize = 10;
        }
        
        _msgHeaders = new MessageHeader[currentSize];
        _capacityIncrement = (capacityIncrement < 0) ? -capacityIncrement : capacityIncrement;
    }            
    
    public synchronized boolean addElement(MessageHeader element) {
        boolean needsSorting = false;
        if (element != null) {
	        //Grow the array when it is full
	        if (_size == _msgHeaders.length) {
	            // With increment 5 a full array of 10 grows to 15, and with increment 0 to 20. If
	            // the sum overflows, one more slot is tried, and if that also fails
	            // ArrayIndexOutOfBoundsException is thrown.
	            int newCapacity = (_capacityIncrement > 0) ? (_msgHeaders.length + _capacityIncrement) :
	                _msgHeaders.length * 2;
	            if (newCapacity <= _msgHeaders.length) {
	                newCapacity = _msgHeaders.length + 1;
	                if (newCapacity <= _msgHeaders.length) {
	                    throw new ArrayIndexOutOfBoundsException();
	                }
	            }
	            MessageHeader[] old_data = _msgHeaders;
	            _msgHeaders = new MessageHeader[newCapacity];
	            System.arraycopy(old_data, 0, _msgHeaders, 0, old_data.length);
	        } 
	        //Check if the new element preserve the order
	        if (_size > 0 && _comparator.compare(_msgHeaders[_size-1], element) > 0) {
	        	needsSorting = true;
	        }
	        _msgHeaders[_size++] = element;
        }
        return needsSorting;
    }

	public synchronized void sort() {
       Arrays.sort(_msgHeaders, _comparator);
    }
    
    public synchronized MessageHeader getHeader(String msgId) {
    	MessageHeader header = null;
    	// Linear scan of the used slots that stops at the first header with an equal id. It
    	// returns null when none matches, and a null msgId throws NullPointerException.
    	for (int i=0; header==null && i < _size; i++) {
    		if ( msgId.equals(_msgHeaders[i].getMsgId()) ) {
    			header = _msgHeaders[i];
    		}
    	}
    	return header;	
    }
    
    public synchronized MessageHeader[] getHeaders() {
        MessageHeader[] result = null;
        // An empty list yields null, not an empty array.
        if (_size > 0) {
            result = new MessageHeader[_size];
            System.arraycopy(_msgHeaders, 0, result, 0, _size);
        }
        return result;
    }
    
    public synchronized MessageHeader[] getHeaders(long sinceTimeIncluded) {
        Long lsince = new Long(sinceTimeIncluded);
        // The comparator is given a Long as the search key. A miss returns -(insertion point)-1,
        // so found -4 gives start 3 and, with _size 7, the last 4 headers; the result is null when
        // no header remains.
        int found = Arrays.binarySearch(_msgHeaders, lsince, _comparator);
        int startingIndex = (found >= 0) ? found : -(found + 1);
        int nr = _size - startingIndex;
        MessageHeader[] result = null;
        if (nr > 0) {
            result = new MessageHeader[nr];
            System.arraycopy(_msgHeaders, startingIndex, result, 0, nr);
        }
        return result;
    }
    
    public synchronized MessageHeader[] getHeaders(final Filter filter) {
    	MessageHeader[] msgHeaders = null;
    	if (filter == null) {
    		msgHeaders = getHeaders();
    	} else {
    		msgHeaders = _msgHeaders;
        	// A time of 0 or less means no time filter. With a user filter the result is an array,
        	// possibly empty, of the headers whose sender equals that user.
        	if (filter.filterTime() > 0) {
            	msgHeaders = getHeaders(filter.filterTime());
        	}
        	if (filter.filterUser() != null) {
        		Vector<Object> vMsgHeaders = new Vector<Object>();
        		// The time-filtered array holds only its own elements (or is null)
        		int count = (msgHeaders == _msgHeaders) ? _size
        				: (msgHeaders == null ? 0 : msgHeaders.length);
        		for (int i=0; i < count; i++) {
        			if (msgHeaders[i].getSender().equals(filter.filterUser())) {
        				vMsgHeaders.addElement(msgHeaders[i]);
        			}
        		}
        		return vMsgHeaders.toArray( new MessageHeader[ vMsgHeaders.size() ] );
        	}
    	}
        // With neither filter set this is a copy of the used slots only.
        return (msgHeaders == _msgHeaders) ? getHeaders() : msgHeaders;
    }

    public synchronized void expireMessages(long expiredTimeIncluded) {
        Long lexpired = new Long(expiredTimeIncluded);
        // Start index as in getHeaders(long), but past an exactly matching header; headers before it are dropped and the rest moved
        // to the front, e.g. start 3 with _size 7 leaves 4.
        int startingIndex = Math.abs(Arrays.binarySearch(_msgHeaders, lexpired, _comparator) + 1);
        int old_size = _size;
        _size -= startingIndex;
        System.arraycopy(_msgHeaders, startingIndex, _msgHeaders, 0, _size);
        // Clear the elements not used anymore
        for (int i = _size; i < old_size; i++) {
            _msgHeaders[i] = null;
        }
    }

    public synchronized long getLastMessageTime() {
        long time = 0;
        int idx = _size - 1;
        // Returns 0 for an empty list; otherwise it returns the arrive time of the last used slot,
        // which is the last header in comparator order once sorted.
        if (idx >= 0 && _msgHeaders[idx] != null) {
            time = _msgHeaders[idx].getArriveTime();
        }
        return time;
    }

    /**
     * Slots at index _size and above are always null: the constructor and growth leave them empty,
     * and expireMessages clears the ones it vacates.
     */
    protected MessageHeader[] _msgHeaders;
    protected int _size = 0;
    protected int _capacityIncrement;
    
    private static final MessageHeaderComparator _comparator = new MessageHeaderComparator();
}
