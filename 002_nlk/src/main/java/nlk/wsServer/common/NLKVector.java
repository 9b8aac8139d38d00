package nlk.wsServer.common;

import java.io.Serializable;

/**
 * NLKVector is a simple vector implementation whose size is the highest inserted index plus one.
 *
 */
public class NLKVector implements Serializable {

  //____________________________________________________
  /**
  *  NLKVector constructor
  * @param initialCapacity The initial capacity of the vector.
  * @param incrementCapacity The number of elements that will increment the vector capacity
  * each time the capacity is passed. The default capacity is the specified initialCapacity.
  */
  public NLKVector (int initialCapacity, int incrementCapacity) {
    // A non-positive increment falls back to the initial capacity. For example, new NLKVector(8)
    // grows in steps of 8.
    _incrementCapacity = (incrementCapacity > 0 ? incrementCapacity : initialCapacity);
    _elementData = new Object[initialCapacity];
    for (int i=0; i<initialCapacity; i++) {
      _elementData[i] = null;
    }
  }

  //____________________________________________________
  /**
  *  NLKVector constructor
  * @param initialCapacity The initial capacity of the vector, also used as the capacity increment.
  */
  public NLKVector (int initialCapacity) {
    // default increment is the specified capacity.
    this(initialCapacity, 0);
  }

  //______________________________________________________
  /**
  * Adds an object at a given position (index).
  *
  * @param index The requested position to insert the element. If the element previously
  * exists, then it will be replaced.
  *
  * @param obj The element to be inserted.
  */
  public void add (int index, Object obj) {
    // An index at or beyond the capacity is dropped without error, so call ensureCapacity first. A
    // negative index throws ArrayIndexOutOfBoundsException.
    if ( index < _elementData.length ) {
      if (index > _highestInsertedIndex) _highestInsertedIndex = index;
      _elementData[index] = obj;
    }
  } // end add()

  //______________________________________________________
  /**
  * Gets the element at the specified position or index.
  *
  * @param index The index of the element requested.
  */
  public Object elementAt (int index) {
    // Reads past the capacity return null rather than throwing.
    if ( index < _elementData.length ) {
      return _elementData[index];
    } else {
      return null;
    }
  } // end elementAt()

  //______________________________________________________
  /**
  *  Set the minimun vector capacity as the specified number. If the actual capacity is greater
  * than the specified one, then nothing is done.
  *
  * @param minimumCapacity The requested minimum vector capacity.
  */
  public void ensureCapacity (int minimumCapacity) {
    // Growth is a whole multiple of the increment. For example, with capacity 10, increment 10 and
    // minimum 35, the increment grows 10, 20, 30 until 10 + 30 >= 35, so the new length is 40.
    int capacity = _elementData.length;
    if (minimumCapacity > capacity) {
      int increment = (_incrementCapacity > 0 ? _incrementCapacity : minimumCapacity - capacity);
      while ( minimumCapacity > (capacity+increment) ) increment += _incrementCapacity;
      Object[] newArray = new Object[capacity + increment];
      System.arraycopy(_elementData, 0, newArray, 0, capacity);
      _elementData = null;
      _elementData = newArray;
    } // capacity less than minimun
  } // end ensureCapacity()

  //______________________________________________________
  /**
  *  Gets the number of elements in the vector.
  *
  * @return The number of elements in the vector (highest index +1).
  */
  public int size() {
    return _highestInsertedIndex+1;
  } // end size()

  //______________________________________________________
  /**
  *  Gets the vector current capacity.
  *
  * @return The current vector capacity.
  */
  public int capacity() {
    return _elementData.length;
  } // end capacity()

  //______________________________________________________
  /**
  *  Trims the vector capacity to the number of elements stored in the vector.
  */
  public void trimToSize() {
    // Keeps indices 0 through the highest inserted index. Later add calls beyond that are dropped
    // until ensureCapacity grows the array again.
    Object[] newArray = new Object[_highestInsertedIndex+1];
    System.arraycopy (_elementData, 0, newArray, 0, newArray.length);
    _elementData = null;
    _elementData = newArray;
  } // end trimToSize()
  
  //______________________________________________________
  // vars
  private int _highestInsertedIndex = -1;
  private int _incrementCapacity;
  private Object[] _elementData;


} // end NLKVector
