package nlk.IndexServer.search;

import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.IndexServer.index.ISIndex;
import nlk.base.MIMEType;
import nlk.indexer.AccessControlFilter;
import nlk.indexer.CMQuery;
import nlk.indexer.CMapAnalyzer;
import nlk.indexer.ResourceSearchResult;

import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Query;

/**
 * A query against all the indexes an index server holds. Only the documents whose folder's ACL
 * lets one of the given accounts read are found (AccessControlFilter). The results are kept in
 * results, or, with an output stream, written to it one by one and ended by a result named
 * "finalResult".
 */
public class ResourceQuery
{
	public Vector results = new Vector();

	private ISIndex _isi;
	private String _query;
	private String _sid;
	private String _pid;
	private String _root;
	private Filter _filter;
	private Vector _accounts;
	private Vector _servers;
	private ObjectOutputStream _out;

	/**
	 * @param sid, pid restrict the query to one server, one folder, when not null
	 * @param filter replaces the access-control filter when not null
	 * @param accounts the [account, password] pairs of the asker
	 * @param servers the ids of the servers the asker knows
	 */
	public ResourceQuery(ISIndex isi, String query, String sid, String pid, String root,
		Filter filter, Vector accounts, Vector servers)
	{
		this(isi, query, sid, pid, root, filter, accounts, servers, null);
	}

	public ResourceQuery(ISIndex isi, String query, String sid, String pid, String root,
		Filter filter, Vector accounts, Vector servers, ObjectOutputStream out)
	{
		_isi = isi;
		_query = query;
		_sid = sid;
		_pid = pid;
		_root = root;
		_filter = filter;
		_accounts = accounts;
		_servers = servers;
		_out = out;
	}

	public void run()
	{
		try {
			MultiSearcher ms = _isi.getMS();
			if (ms != null && _query != null && _query.trim().length() > 0) {
				String q = "+(" + _query + ")";
				if (_sid != null) q += " +sid:" + _sid;
				if (_pid != null) q += " +pid:" + _pid;
				Query query = QueryParser.parse(q, "words", new CMapAnalyzer());
				Filter filter = _filter != null ? _filter : new AccessControlFilter(_accounts, _isi, null);
				Hits hits = ms.search(query, filter);
				results = CMQuery.hitsToVector(hits);
			}
		}
		catch (Exception e) {
			System.out.println("ResourceQuery: query \"" + _query + "\" failed: " + e);
			e.printStackTrace();
		}
		if (_out != null) {
			try {
				for (int i = 0; i < results.size(); i++)
					_out.writeObject(results.get(i));
				_out.writeObject(new ResourceSearchResult("finalResult", "", new MIMEType("x-unknown/x-unknown"),
					"0", "0", "0", new Float(-1f), (ImageIcon)null, "nodata"));
				_out.flush();
			}
			catch (Exception e) {
				System.out.println("ResourceQuery: could not send the results: " + e);
			}
		}
	}
}
