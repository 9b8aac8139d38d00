package us.quadenia.cmapsearch.common;

/**
 * CircularList<br>
 * <br>
 * A Vector-like structure that stores info in an array-like structure, allowing an easy access to "last inserted" objects based on an offset.
 * Objects are always inserted at the end, and the index moves within that buffered array. <br>
 */
public class CircularList {

    /**
     * Sizes below 10 are raised to 10, so the buffer always holds at least 10 slots.
     */
    public CircularList(int lsize) {
        if (lsize < 10)
            lsize = 10;
        _listSize = lsize; 
        reset();
    }

    public synchronized void reset() {
        _idx        = 0;
        _obj        = new Object[_listSize];
        for (int i = 0; i < _listSize; i++)
            _obj[i] = null;
    }

    /**
     * _idx is always the next slot to write. Once the buffer is full, each put overwrites the
     * oldest entry.
     */
    public synchronized void putObject (Object obj) {
        _obj[_idx] = obj;
        if (_debug)
            System.out.println("[CircularList "+_idx+"] - Added: "+obj.toString());
        _idx++;
        if (_idx >= _listSize)
            _idx = 0;
    }

    public synchronized Object getObject() {
        // Offset 0 is the newest object: _idx-1, wrapping to the last slot when _idx is 0. Before
        // any put this returns null.
        long imageIndex = _idx - 1;
        if (imageIndex < 0)
            imageIndex = _listSize -1;
        return _obj[(int)imageIndex];
    }

    public synchronized Object getMaxOffsetObject() {
        // The slot at _idx is the next to be overwritten, so after wrapping it holds the oldest
        // object. Before wrapping it is null.
        return _obj[_idx];
    }

    public synchronized Object getOffsetObject(long offset) {
        // Offsets are capped at size-2. With size 10, offset 12 becomes 8.
        if (offset > (_listSize-2)) {
            offset = _listSize - 2;
            System.out.println("Offset is off-limits. Changing offset to "+offset);
        }
        long imageIndex = _idx - 1 - offset;
        if (imageIndex < 0) {
            // Wraps a negative index: size 10, _idx 3, offset 5 gives -3, which becomes slot 7.
            imageIndex = _listSize - (0 - imageIndex);
            if (imageIndex < 0)
                return null;
            if (imageIndex < _idx)
                return null;
        }
        return _obj[(int)imageIndex];
    }

    public synchronized boolean contains(Object obj) {
        // Empty slots are scanned too, so obj must not be null.
        for (int i = _obj.length-1; i >= 0; i--) {
            if (obj.equals(_obj[i]))
                return true;
        }
        return false;
    }

    public int size() {
        return _listSize;
    }

    private boolean _debug = false;
    private int _listSize;
    private int _idx = 0;
    private Object[] _obj;

      
}
