/*
 * Each worker runs one query against one source on a daemon thread named after that source, then
 * hands its hits to the owning Search. Its status goes from WAITING to RUNNING, then to DONE,
 * FAILED or STOPPED. stopWorker and the hand-off of results both lock the worker, so a stop that
 * comes before the hand-off keeps the results out of the Search.
 */
package nlk.indexer.search;

import java.util.Vector;

import nlk.indexer.CMQuery;
import nlk.indexer.SearchSpec;
import nlk.indexer.WebSearchResult;
import nlk.indexer.ws.WSv5Client;

/**
 * Runs a search's query against one source in its own thread: this computer's index (LOCAL), the
 * index servers and the places (SERVER), or the web search server (WEB).
 */
public class GenericSearchWorker extends Thread
{
	public static final int LOCAL = 0;
	public static final int SERVER = 1;
	public static final int WEB = 2;

	/** Statuses: waiting and running count as unfinished. */
	public static final int WAITING = 0;
	public static final int RUNNING = 1;
	public static final int DONE = 2;
	public static final int STOPPED = 3;
	public static final int FAILED = 4;
	static final String[] STATUS_NAMES = {"Waiting", "Running", "Done", "Stopped", "Failed"};
	static final String[] SOURCE_NAMES = {"My Cmaps", "Places", "Web"};

	private Search _search;
	private int _source;
	private String _query;
	private volatile int _status = WAITING;
	private volatile boolean _updateNeeded = false;
	private int _hitCount = 0;
	private long _endTime = 0;

	public GenericSearchWorker(Search search, int source, String query)
	{
		super(SOURCE_NAMES[source]);
		setDaemon(true);
		_search = search;
		_source = source;
		_query = query;
	}

	public void run()
	{
		// The check under the lock keeps a worker that was stopped before it ran from going back
		// to RUNNING. It still runs its query, but its results are dropped below.
		synchronized (this) {
			if (_status == WAITING)
				_status = RUNNING;
		}
		Vector results = new Vector();
		try {
			SearchSpec spec = _search.getSearchSpec();
			if (_source == LOCAL) {
				CMQuery.init();
				results = CMQuery.submitLocal(_query);
			}
			else if (_source == SERVER) {
				CMQuery.submitAll(_query, results, spec.restrictedLocations, spec.restrictSelected, true, null);
			}
			else {
				String[][] pages = new WSv5Client(spec.encodedCm, _query, spec.wsSearchType).search();
				// Each row gives the address at index 0, the title at 1 and the summary at 3. The
				// score comes from the page's rank as 1/(i+1): the first page scores 1.0 and the
				// third 0.333.
				for (int i = 0; pages != null && i < pages.length; i++)
					results.add(new WebSearchResult(pages[i][1], pages[i][3], pages[i][0],
						new Float(1f / (i + 1)), null));
			}
			synchronized (this) {
				if (_status == RUNNING) {
					_hitCount = results.size();
					_search.addResults(results);
					_status = DONE;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			_status = FAILED;
		}
		_endTime = System.currentTimeMillis();
	}

	/** The results that come after this are dropped. */
	public synchronized void stopWorker()
	{
		// Only an unfinished worker (WAITING or RUNNING) is stopped. DONE, STOPPED and FAILED keep
		// their status and end time.
		if (_status <= RUNNING) {
			_status = STOPPED;
			_endTime = System.currentTimeMillis();
		}
	}

	public int getStatus() { return _status; }
	public void setUpdateNeeded(boolean updateNeeded) { _updateNeeded = updateNeeded; }
	public int getHitCount() { return _hitCount; }
	long getEndTime() { return _endTime; }
}
