package nlk.indexer;

/**
 * What a ThreadPool is doing: its threads, the jobs waiting, running and done.
 */
public class Stats
{
	public String name;
	public int minThreads;
	public int maxThreads;
	public int threads;
	public int pendingJobs;
	public int activeJobs;
	public int completedJobs;

	public String toString()
	{
		return "Pool " + name + ": " + threads + " threads (min " + minThreads + ", max " + maxThreads + ")\n"
			+ "Jobs pending: " + pendingJobs + "\nJobs running: " + activeJobs
			+ "\nJobs completed: " + completedJobs + "\n";
	}
}
