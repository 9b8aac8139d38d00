/*
 * Declares the operations of a pool of Runnable jobs: adding, clearing, pending-job handling,
 * emptiness checks, statistics and start.
 */
package nlk.indexer;

import java.util.Vector;

public interface ThreadPool {
    public void addJob(Runnable job);
    public void clearJobs();
    public Stats getStats();
    public boolean poolEmpty();
    public boolean poolReallyEmpty();
    public void addPendingJobs(Vector pending);
    public void showPending();
    public void start();
}
