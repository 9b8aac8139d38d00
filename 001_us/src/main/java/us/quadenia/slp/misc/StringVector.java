package us.quadenia.slp.misc;

/**
 * An implementation of a thread safe vector for strings
 */
public class StringVector {
	/**
	 * The arrayOfStrings containing all the elements stored in the vector
	 */
	private String[] _arrayOfStrings;
	/**
	 * The maximun number of elements defined for the vector
	 */
	private int _size;
	/**
	 * The Current number of elements defined on the vector
	 */
	private int _nroElements;
	/**
	 * The default size of the vector(10 Elements)
	 */
	private final static int DEFAULT_SIZE = 10;

	/**
	 * Creates a StringVector with the specified size
	 * @param size int specified size for the vector
	 */
	public StringVector(int size) {
		this._size = size;
		if (_size < 1) {
			throw new IllegalArgumentException("Size of StringVector must be greater than Zero");
		}
		_arrayOfStrings = new String[_size];
	}

	/**
	 * Creates a StringVector with the default size
	 */
	public StringVector() {
		this._size = DEFAULT_SIZE;
		_arrayOfStrings = new String[_size];
	}

	/**
	 * Adds a String object to the vector
	 * 
	 * @param name
	 *            String
	 */
	public synchronized void addElement(String name) {
		if (_nroElements == _size) {
			resizeStringVector();
		}
		_arrayOfStrings[_nroElements++] = name;
	}

	/**
	 * Removes all the elements of this collection
	 *
	 */
	public synchronized void removeAll() {
		for (int i = 0; i < _nroElements; i++)
			_arrayOfStrings[i] = null;
		_nroElements = 0;

	}

	/**
	 * Gets the number of elements stored in this vector
	 * 
	 * @return int
	 */
	public synchronized int getNumberOfElements() {
		return _nroElements;
	}

	/**
	* Gets a element from a given position
	* @param position int
	* @return String
	*/
	public synchronized String getElementAt(int position) {
		if ((position < _nroElements) && (position >= 0)) {
			return _arrayOfStrings[position];
		}
		else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Doubles the size of the vector capacity
	 */

	private synchronized void resizeStringVector() {
		String[] tmp = _arrayOfStrings;
		_arrayOfStrings = new String[2 * _size];
		for (int i = 0; i < _size; i++)
			_arrayOfStrings[i] = tmp[i];
		_size = 2 * _size;

	}

	/**
	 * Checks, ignoring case, if the element passed in is contained in the vector.
	 * @param element <code>String</code>
	 * @return <code>boolean</code>
	 */

	public synchronized boolean contains(String element) {
		boolean isInVector = false;
		for (int i = 0; !isInVector && i < _nroElements; i++) {
			if (_arrayOfStrings[i].equalsIgnoreCase(element)) {
				isInVector = true;
			}
		}
		return isInVector;
	}

	/**
	 * Makes a copy of the object
	 * @return StringVector
	 *
	 */
	public synchronized StringVector duplicate() {
		StringVector sv = new StringVector(Math.max(this._nroElements, 1));
		for (int i = 0; i < this._nroElements; i++)
			sv._arrayOfStrings[i] = this._arrayOfStrings[i];
		sv._nroElements = this._nroElements;
		return sv;
	}

}
