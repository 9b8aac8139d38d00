package nlk.indexer;

import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

/**
 * A pool of worker threads that run the jobs queued to it, in order. Its properties: "name",
 * "minThreads" (threads kept), "maxThreads" (threads at most), and "start": when present, the jobs
 * wait until start() is called.
 */
public class ThreadPoolImpl implements ThreadPool
{
	private final LinkedList _jobs = new LinkedList();
	private final String _name;
	private final int _minThreads;
	private final int _maxThreads;
	private int _threads = 0;
	private int _idle = 0;
	private int _active = 0;
	private int _completed = 0;
	private boolean _started;

	public ThreadPoolImpl(Properties props)
	{
		_name = props.getProperty("name", "ThreadPool");
		_minThreads = Integer.parseInt(props.getProperty("minThreads", "1"));
		_maxThreads = Math.max(1, Integer.parseInt(props.getProperty("maxThreads", "5")));
		_started = props.getProperty("start") == null;
	}

	public synchronized void addJob(Runnable job)
	{
		_jobs.addLast(job);
		dispatch();
	}

	public synchronized void addPendingJobs(Vector pending)
	{
		_jobs.addAll(pending);
		dispatch();
	}

	public synchronized void clearJobs()
	{
		_jobs.clear();
	}

	public synchronized void start()
	{
		_started = true;
		dispatch();
	}

	/** No job waits and no job runs but the one asking (a job that checks whether the pool has drained). */
	public synchronized boolean poolEmpty()
	{
		int self = Thread.currentThread() instanceof Worker && ((Worker)Thread.currentThread()).pool() == this ? 1 : 0;
		return _jobs.isEmpty() && _active - self <= 0;
	}

	/** No job waits and none runs. */
	public synchronized boolean poolReallyEmpty()
	{
		return _jobs.isEmpty() && _active == 0;
	}

	public synchronized void showPending()
	{
		System.out.println(getStats());
	}

	public synchronized Stats getStats()
	{
		Stats s = new Stats();
		s.name = _name;
		s.minThreads = _minThreads;
		s.maxThreads = _maxThreads;
		s.threads = _threads;
		s.pendingJobs = _jobs.size();
		s.activeJobs = _active;
		s.completedJobs = _completed;
		return s;
	}

	private void dispatch()
	{
		if (!_started) return;
		if (_idle > 0) notifyAll();
		else if (_threads < _maxThreads && !_jobs.isEmpty()) {
			_threads++;
			new Worker().start();
		}
	}

	private class Worker extends Thread
	{
		Worker() {
			super(_name + "-" + _threads);
			setDaemon(true);
		}

		ThreadPoolImpl pool() { return ThreadPoolImpl.this; }

		public void run()
		{
			while (true) {
				Runnable job;
				synchronized (ThreadPoolImpl.this) {
					while (_jobs.isEmpty() || !_started) {
						_idle++;
						try {
							ThreadPoolImpl.this.wait(60000);
						}
						catch (InterruptedException e) {
						}
						_idle--;
						if (_jobs.isEmpty() && _threads > _minThreads) {
							_threads--;
							return;
						}
					}
					job = (Runnable)_jobs.removeFirst();
					_active++;
				}
				try {
					job.run();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				synchronized (ThreadPoolImpl.this) {
					_active--;
					_completed++;
				}
			}
		}
	}
}
