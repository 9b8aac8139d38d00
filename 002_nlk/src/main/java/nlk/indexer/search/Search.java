package nlk.indexer.search;

import java.awt.EventQueue;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchMod;
import nlk.indexer.SearchSpec;

/**
 * One search, as a SearchSpec asks it: a worker for each source (this computer's index, the index
 * servers and places, the web), each adding its hits to one table model as they come.
 */
public class Search
{
	private SearchSpec _spec;
	private ResultTableModel _hits;
	private Vector _workers = new Vector();
	private AbstractTableModel _workersModel;
	private long _startTime = 0;

	public Search(SearchSpec spec)
	{
		_spec = spec;
		_hits = new ResultTableModel(((SearchMod)SearchMod.getModule()).getI18N());
		if (spec.searchLocal)
			_workers.add(new GenericSearchWorker(this, GenericSearchWorker.LOCAL, spec.localQuery));
		if (spec.searchServer)
			_workers.add(new GenericSearchWorker(this, GenericSearchWorker.SERVER, spec.serverQuery));
		if (spec.searchWeb)
			_workers.add(new GenericSearchWorker(this, GenericSearchWorker.WEB, spec.webQuery));
		_workersModel = new AbstractTableModel() {
			final String[] _columns = {"Source", "Status", "Hits"};
			public int getRowCount() { return _workers.size(); }
			public int getColumnCount() { return 3; }
			public String getColumnName(int c) { return _columns[c]; }
			public Object getValueAt(int row, int c) {
				GenericSearchWorker w = (GenericSearchWorker)_workers.get(row);
				return c == 0 ? w.getName() : c == 1 ? GenericSearchWorker.STATUS_NAMES[w.getStatus()] : (Object)new Integer(w.getHitCount());
			}
		};
	}

	public SearchSpec getSearchSpec() { return _spec; }

	public void start()
	{
		_startTime = System.currentTimeMillis();
		for (int i = 0; i < _workers.size(); i++)
			((GenericSearchWorker)_workers.get(i)).start();
	}

	public void stop()
	{
		for (int i = 0; i < _workers.size(); i++)
			((GenericSearchWorker)_workers.get(i)).stopWorker();
	}

	/** Milliseconds since the start, until the last worker finished. */
	public long getElapsedTime()
	{
		long end = 0;
		for (int i = 0; i < _workers.size(); i++) {
			GenericSearchWorker w = (GenericSearchWorker)_workers.get(i);
			if (w.getStatus() <= GenericSearchWorker.RUNNING) return System.currentTimeMillis() - _startTime;
			end = Math.max(end, w.getEndTime());
		}
		return end - _startTime;
	}

	public ResultTableModel getHitsTableModel() { return _hits; }

	public TableModel getWorkersTableModel() { return _workersModel; }

	public List getWorkers() { return _workers; }

	/** Adds a worker's hits to the table, on the event thread. */
	void addResults(final Vector results)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				_hits.addResults(results);
				_hits.fireTableDataChanged();
				_workersModel.fireTableDataChanged();
			}
		});
	}
}
