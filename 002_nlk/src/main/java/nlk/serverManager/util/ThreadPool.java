/*
 * Thread group whose worker threads take Runnables from one shared RunnableQueue and run them one
 * after another. The constructor starts the initial workers and execute may add more, but no code
 * lowers the worker count.
 */
package nlk.serverManager.util;

public class ThreadPool extends ThreadGroup {
    public ThreadPool(int poolSize, int maxPoolSize) {
        super("SLM_ThreadGroup-" + _groupNumber++);
        // A maximum of zero or less means there is no limit.
        _maxSize = (maxPoolSize > 0) ? maxPoolSize : Integer.MAX_VALUE;
        _taskQueue = new RunnableQueue();

        // The sign of poolSize is dropped and the count is capped; for example, poolSize -3 with a
        // maximum of 2 starts 2 workers.
        _poolSize = Math.min(Math.abs(poolSize), _maxSize);
        for (int i = 0; i < _poolSize; i++) {
            (new WorkerThread(this)).start();
        }
    }

    public void execute(Runnable task) {
        synchronized (_taskQueue) {
            // A worker is added only when tasks are already waiting, meaning the current workers
            // have not caught up. The check and the increment both run under the queue's lock, so
            // concurrent callers cannot push the count past the cap.
            if (_poolSize < _maxSize && ! _taskQueue.isEmpty()) {
                ++_poolSize;
                (new WorkerThread(this)).start();
            }
        }

        _taskQueue.enqueue(task);
    }

    private RunnableQueue _taskQueue;
    private int _maxSize;
    private int _poolSize;
    private int _threadId = 0;

    private static int _groupNumber = 0;

    private static class WorkerThread extends Thread {
        public WorkerThread(ThreadPool pool) {
            super(pool, "SLM-wThread-" + pool._threadId++);
            this.pool = pool;
        }

        public void run() {
            // A worker runs until dequeue returns null. An exception thrown by a task is printed
            // and the worker goes on.
            Runnable task = pool._taskQueue.dequeue();
            while (task != null) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                task = pool._taskQueue.dequeue();
            }
        }

        private final ThreadPool pool;
    }
}
