/*
 * Runs tasks from one java.util.Timer, and each firing starts a fresh Thread for the task. The
 * timer thread therefore returns at once, and successive runs of a slow task can overlap. Periodic
 * tasks are tracked per service type, so they can be replaced or cancelled. scheduleNow runs a
 * task once without tracking it, so that run cannot be cancelled.
 */
package nlk.serverManager.util;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class TaskManager {
    private Timer _timer            = new Timer();
    private Hashtable _taskList     = new Hashtable();

    public void scheduleAtFixedRate(Task task, long delay, long period) {
        if (period <= 0) {
            throw new IllegalArgumentException("period must be > 0");
        }

        String serviceType = task.getServiceType();
        // Cancelling first keeps at most one periodic task per service type. A new TimerTask is
        // built each time because a Timer rejects one that was already scheduled.
        cancelTask(serviceType);

        TaskInfo info = new TaskInfo(serviceType, task, period);
        _taskList.put(serviceType, info);
        _timer.scheduleAtFixedRate(info._timerTask, delay, period);
    }

    public void scheduleNow(Task task) {
        MyTimerTask timerTask = new MyTimerTask(this, task);
        _timer.schedule(timerTask, 0);
    }

    public void cancelTask(String serviceType) {
        TaskInfo info = (TaskInfo) _taskList.get(serviceType);
        if (info != null) {
            // Cancelling stops future firings only; threads already started keep running.
            info._timerTask.cancel();
            _taskList.remove(serviceType);
        }
    }

    private static class MyTimerTask extends TimerTask {
        private Runnable _task;

        public MyTimerTask(TaskManager taskManager, Runnable task) {
            _task = task;
        }

        public void run() {
            (new Thread(_task)).start();
        }
    }

    private class TaskInfo {
        public final String _serviceType;
        public final TimerTask _timerTask;
        public final long _period;
        public final Runnable _task;

        public TaskInfo(String serviceType, Runnable task, long period) {
            _serviceType    = serviceType;
            _task           = task;
            _period         = period;
            _timerTask      = new MyTimerTask(TaskManager.this, _task);
        }
    }
}
