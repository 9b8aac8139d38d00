package us.quadenia.slp.misc;

/**
 * A IntVector multi threading object.
 * It contains method for managing the data and
 * for reading/removing data from it at the same time
 *
 */
public class IntVector {
	/**
	 * The arrayBuffer where the vector stores its elements
	 */
	private int[] values;
	/**
	 * The maximun number of elements defined for the vector
	 */
	private int _size;
	/**
	 * The total number of elements stored in the vector
	 */
	private int _nroElements = 0;
	/**
	 * The default size of the vector(10 elements)
	 */
	private final static int DEFAULT_SIZE = 10;

	/**
	 * Creates a new IntVector with the specified size
	 * @param size int specified size for the vector
	 */

	public IntVector(int size) {
		if (size > 0) {
			this._size = size;
			values = new int[_size];
		}
		else {
			throw new IllegalArgumentException("Size of IntVector must be greater than zero");
		}
	}

	/**
	 * Creates a new IntVector with the default size
	 */

	public IntVector() {
		this._size = DEFAULT_SIZE;
		values = new int[_size];
	}

	/**
	 * Adds a new Element of the type int to the vector
	 * @param element int
	 */
	public synchronized void addElement(int element) {
		if (_nroElements == _size) {
			//grow the vector
			resizeIntVector();
		}
		values[_nroElements++] = element;
	}

	/**
	 * Removes all the elements from the vector
	 *
	 */
	public synchronized void removeAll() {
		this._nroElements = 0;
	}

	/**
	 * Returns the number of elements inside the vector
	 * @return int
	 *
	 */
	public synchronized int getNumberOfElements() {
		return this._nroElements;
	}

	/**
	 * Gets a element from a given position
	 * @param position int
	 * @return int
	 */
	public synchronized int getElementAt(int position) {
		if ( (position < _nroElements) && (position >= 0)) {
			return values[position];
		}
		else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Doubles the size of the vector
	 */
	private synchronized void resizeIntVector() {
		int[] tmpValues = values;
		values = new int[2 * _size];
		for (int i = 0; i < _size; i++) {
			values[i] = tmpValues[i];
		}
		_size = 2 * _size;
	}

	/**
	 * Makes a copy of the object
	 * @return IntVector
	 *
	 */
	public synchronized IntVector duplicate() {
		IntVector iv = new IntVector(Math.max(this._nroElements, 1));
		System.arraycopy(this.values, 0, iv.values, 0, this._nroElements);
		iv._nroElements = this._nroElements;

		return iv;

	}
}
