package us.quadenia.slp.misc;

/**
 * 
 * A ThreadPool abstraction that uses the RunnableQueue class to implement a task queue.
 * In the ThreadPool all threads will be waiting for tasks(Runnable) to arrive at the
 * RunnableQueue.
 * 
 * @see RunnableQueue
 *
 */
public class ThreadPool extends ThreadGroup {

	/**
	 * A RunnableQueue to store all the runnables to be executed by the threads in the ThreadPool
	 */
	private RunnableQueue _taskQueue;

	/**
	 * The maximun number of threads in the ThreadPool, if this parameter is set to
	 * zero or less the pool will grow indefinitly
	 */
	private int _maxSize;

	/**
	 * The current size of the pool
	 */
	private int _poolSize;
	/**
	 * An int to simulate an <b>ThreadID</b> for this ThreadPool
	 */
	private static int _groupNumber = 0;
	/**
	 * An integer specifying the number assigned to the the SLPThread
	 */
	private int _threadId = 0;

	/**
	 * Creates a ThreadPool with the specified size
	 * @param size int size of the ThreadPool
	 */

	public ThreadPool(int size, int maxSize) {

		super("THREAD_POOL" + (_groupNumber++));

		//check for possible user errors
		this._maxSize = (maxSize > 0) ? maxSize : Integer.MAX_VALUE;

		//create the RunnableQueue
		_taskQueue = new RunnableQueue();

		//get the minimun of the abs of size and _maxSize
		_poolSize = Math.min(Math.abs(size), _maxSize);

		//create the worker threads
		for (int i = 0; i < _poolSize; i++) {
			/**
			 * Create a new Thread, passing this ThreadPool as
			 * its ThreadGroup.
			 */
			new SLPThread(this).start();
		}

	}

	/**
	 * Adds a new Runnable object to the RunnableQueue in the ThreadPool.
	 * @param task a Runnable object
	 */
	public void execute(Runnable task) {

		//if tasks are still waiting and not more thatn _maxSize then create a new thread
		synchronized (_taskQueue) {
			if ( (_poolSize < _maxSize) && (!_taskQueue.isEmpty())) {
				_poolSize++;
				new SLPThread(this).start();
			}
		}
		_taskQueue.enqueue(task);
	}

	/**
	 * Worker thread that runs the tasks of its ThreadPool
	 */
	private static class SLPThread extends Thread {
		private final ThreadPool _pool;
		public SLPThread(ThreadPool pool) {
			super(pool, "SLP_T" + _groupNumber + "_" + (pool._threadId++));
			//keep instance of the ThreadPool
			_pool = pool;
		}

		/**
		 * Will wait on the Task queue for tasks
		 */
		public void run() {
			Runnable task = _pool._taskQueue.dequeue();
			while (task != null) {
				try {
					task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				task = _pool._taskQueue.dequeue();
			}
		}
	}
}
