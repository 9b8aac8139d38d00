package us.quadenia.slp.misc;

/**
 * 
 * A RunnableQueue  simulates a queue of java.lang.Runnable.
 * This is used by ThreadPool to store the Runnable object waiting
 * to be executed.
 * 
 * @see ThreadPool
 */
public class RunnableQueue {
	/**
	 * A node specifying the first element on the queue.
	 */
	private QueueNode _head;
	/**
	 * A node specifying the last element on the queue.
	 */
	private QueueNode _tail;

	/**
	 * 
	 *  Adds a runnable object to the queue and notifies any thread that was waiting in an
	 *  empty queue. 
	 * @param runnable the Runnable object to add of type <code>java.lang.Runnable</code>
	 */

	public synchronized void enqueue(Runnable runnable) {

		if (_head ==null){
			_head = new QueueNode(runnable,null); 
			_tail = _head;
		}
		else{
			_tail._next = new QueueNode(runnable,null);
			_tail = _tail._next;
		}
		//notify that a new element was added
		notify();

	}

	/**
	 * Removes a Runnable obejct of the type <code>java.lang.Runnable</code> from the queue.
	 * If the queue is empty this method will wait until a new element is added to the queue
	 * or the queue is closed, in which case it returns null.
	 * @return the runnable object of the type <code>java.lang.Runnable</code>
	 * @see RunnableQueue#enqueue
	 */

	public synchronized Runnable dequeue() {
		// if we are empty wait do not want to be dequequing empty elements
		Runnable dequeuedTask = null;
		try {
			while (!_close && _head == null) {
				wait();
			}
			if (_head != null){
				dequeuedTask = _head._runnable;
				if (_head== _tail){
					_head = null;
					_tail = null;
				}
				else{
					QueueNode tmp = _head;
					_head = _head._next;
					tmp._next = null;
				}
			}
		}
		catch (InterruptedException ie) {}

		return dequeuedTask;

	}

	/**
	 * Returns true if the queue is empty.
	 * @return true if the queue is empty.
	 */

	public synchronized boolean isEmpty() {
		return (_head == null);
	}

	public synchronized void close() {
		this._close = true;
		notifyAll();
	}
	private boolean _close = false;
	private class QueueNode {

		public Runnable _runnable;
		public QueueNode _next;

		public QueueNode(Runnable run, QueueNode next) {
			_runnable = run;
			_next = next;
		}
	}
}
