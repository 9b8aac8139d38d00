package nlk.indexer.cbr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The propositions of one map for case-based retrieval: for each concept, the Vector of entries
 * (propositions) it takes part in. Kept in the index's cbr folder, in a file named by its key.
 */
public class MapEntries implements Serializable
{
	private String _key;
	private Hashtable _entries = new Hashtable();

	public MapEntries(String key)
	{
		_key = key;
	}

	public String getKey() { return _key; }

	public void add(String concept, Object entry)
	{
		Vector v = get(concept);
		if (v == null) _entries.put(concept, v = new Vector());
		v.add(entry);
	}

	/** The entries of a concept, or null. */
	public Vector get(String concept)
	{
		return (Vector)_entries.get(concept);
	}

	/** Iterates over the Vectors of entries, one per concept. */
	public Iterator getEntryIterator()
	{
		return _entries.values().iterator();
	}

	public void store(String cbrPath)
	{
		try {
			FileOutputStream fos = new FileOutputStream(cbrPath + File.separator + _key);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(this);
				out.close();
			}
			finally {
				fos.close();
			}
		}
		catch (IOException e) {
			System.out.println("MapEntries: could not store " + _key + ": " + e);
		}
	}

	/** Writes each concept with its entries to the first writer. */
	public void dump(BufferedWriter allSimNodes, BufferedWriter writes, BufferedWriter writesOnly) throws IOException
	{
		for (Enumeration e = _entries.keys(); e.hasMoreElements(); ) {
			String concept = (String)e.nextElement();
			allSimNodes.write(_key + "\t" + concept + "\t" + get(concept) + "\n");
		}
	}
}
