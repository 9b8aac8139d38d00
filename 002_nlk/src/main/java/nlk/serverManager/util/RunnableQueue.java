/*
 * Blocking first-in first-out queue of Runnables, kept as a singly linked list with head and tail
 * pointers; every method is synchronized on the queue itself. enqueue appends and wakes one
 * waiter, and dequeue blocks until an item arrives or the queue is closed.
 */
package nlk.serverManager.util;

public class RunnableQueue {
    private QueueNode _head; // beginning of queue
    private QueueNode _tail; // end of queue

    public synchronized void enqueue(Runnable task) {
        if (_head == null) {
            _head = new QueueNode(task, null);
            _tail = _head;
        } else {
            _tail._next = new QueueNode(task, null);
            _tail = _tail._next;
        }

        // One new item can satisfy only one waiting dequeue, so a single notify is enough.
        notify();
    }

    public synchronized Runnable dequeue() {
        Runnable task = null;

        try {
            // The condition is re-checked after every wake-up. After close, items still queued are
            // handed out, and null is returned only once the list is empty; an interrupt while
            // waiting also yields null.
            while (! _close && _head == null) {
                wait();
            }

            if (_head != null) {
                task = _head._runnable;
                // With one node left both pointers are cleared, so the next enqueue takes the
                // empty-queue branch.
                if (_head == _tail) {
                    _head = null;
                    _tail = null;
                } else {
                    QueueNode tmp = _head;
                    _head = _head._next;
                    tmp._next = null;
                }
            }
        } catch (InterruptedException ie) {}

        return task;
    }

    public synchronized boolean isEmpty() {
        return _head == null;
    }

    public synchronized void close() {
        _close = true;
        // wake up threads blocked in dequeue() so they can see the close
        notifyAll();
    }

    private class QueueNode {
        public Runnable _runnable;
        public QueueNode _next;
        public QueueNode(Runnable runnable, QueueNode next) {
            _runnable = runnable;
            _next = next;
        }
    }

    private boolean _close = false;
}
