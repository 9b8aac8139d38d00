package us.quadenia.cmapsearch.common;

import java.io.Serializable;

public class NLKVector implements Serializable {

    public NLKVector(int size, int incrementCapacity) {
        // A non-positive increment falls back to the initial size.
        _incrementCapacity = (incrementCapacity > 0) ? incrementCapacity : size;
        _elementData = new Object[size];
        int i = 0;
        while (i < size) {
            _elementData[i++] = null;
        }
    }

    public NLKVector(int size) {
        this(size, 0);
    }

    /**
     * An index at or past capacity is silently dropped, so call ensureCapacity first.
     */
    public void add(int index, Object obj) {
        if (index < _elementData.length) {
            if (index > _highestInsertedIndex)
                _highestInsertedIndex = index;
            _elementData[index] = obj;
        }
    }

    public Object elementAt(int index) {
        if (index < _elementData.length)
            return _elementData[index];
        else
            return null;
    }

    public void ensureCapacity(int capacity) {
        int size = _elementData.length;
        if (capacity > size) {
            int step = (_incrementCapacity > 0) ? _incrementCapacity : capacity - size;
            int increment = step;
            // Find the correct new size:
            while (capacity > (size+increment)) {
                increment += step;
            }
            // Create the new array, with the correct size:
            Object[] newData = new Object[size+increment];
            // Copy the data to the new vector:
            System.arraycopy(_elementData, 0, newData, 0, size);
            // Finally the array is swapped:
            _elementData = null; //help the gc a bit
            _elementData = newData;
        }
    }

    /** Size is the highest index inserted + 1 */
    public int size() {
        // Unset gaps below the highest index are counted.
        return _highestInsertedIndex + 1;
    }

    public int capacity() {
        return _elementData.length;
    }

    /**
     * Keeps entries 0 to the highest index only. A later add past the new length is dropped until
     * ensureCapacity runs.
     */
    public void trimToSize() {
        // Allocate a new array with exactly the needed size:
        Object[] newData = new Object[_highestInsertedIndex + 1];
        // Copy the used values to the new array:
        System.arraycopy(_elementData, 0, newData, 0, newData.length);
        // Swap the arrays:
        _elementData = null;
        _elementData = newData;
    }

    private int _highestInsertedIndex = -1;
    private int _incrementCapacity;
    private Object[] _elementData;
}
