/*
 * Starts _threads worker threads, each sending _queries queries to the index server through the
 * client CMIndex.getISClient gives. For each query it prints the number of results, or "no
 * connection" when there is no client, and the time taken. run returns only after it has joined
 * every worker.
 */
package nlk.IndexServer;

import java.util.Vector;

import nlk.indexer.CMIndex;

/**
 * Tries the index server: several threads each send a number of queries and report how many
 * results came and how long they took.
 */
public class ISTest extends Thread
{
	private static final String[] WORDS = {"concept", "map", "water", "energy", "cell", "earth", "plant", "light"};

	private int _queries;
	private int _threads;

	public ISTest(int queries, int threads)
	{
		_queries = queries;
		_threads = threads;
	}

	public void run()
	{
		Thread[] testers = new Thread[_threads];
		for (int t = 0; t < _threads; t++) {
			final int n = t;
			testers[t] = new Thread() {
				public void run() {
					for (int q = 0; q < _queries; q++) {
						// Each worker starts at a different word and moves one word per query. For
						// example, thread 2's query 7 uses index (2+7) % 8 = 1, which is "map".
						String word = WORDS[(n + q) % WORDS.length];
						long start = System.currentTimeMillis();
						try {
							ISRHClient isc = CMIndex.getISClient();
							Vector results = isc == null ? null : isc.query(word);
							System.out.println("ISTest " + n + ": \"" + word + "\" gave "
								+ (results == null ? "no connection" : results.size() + " results")
								+ " in " + (System.currentTimeMillis() - start) + " ms");
						}
						catch (Exception e) {
							System.out.println("ISTest " + n + ": \"" + word + "\" failed: " + e);
						}
					}
				}
			};
			testers[t].start();
		}
		// If the wait for one worker is interrupted, the loop simply goes on to join the next one.
		for (int t = 0; t < _threads; t++) {
			try {
				testers[t].join();
			}
			catch (InterruptedException e) {
			}
		}
	}
}
