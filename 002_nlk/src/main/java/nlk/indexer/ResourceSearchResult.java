/*
 * Holds one search hit: server, project and resource ids, plus a raw index string whose fields are
 * encoded as Text<name:value> segments. Field values are found by scanning that string on each
 * call; parsed values are not stored.
 */
package nlk.indexer;

import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;

public class ResourceSearchResult extends SearchResult
{
	String _sid;
	String _pid;
	String _rid;
	public String _indexData;

	private static final long serialVersionUID = -2918460293033357019L; 	
	
	private static final String TEXT_BEGIN="Text<";
	
	public ResourceSearchResult(String resourcePath, String folderPath, MIMEType mimeType, String sid, String pid, String rid, Float score, ImageIcon icon, String indexData)
	{
		super(resourcePath, folderPath,mimeType, score, icon);

		// Every 'a' in the server id becomes '-' before it is stored; setSid stores its argument
		// unchanged.
		sid = sid.replace('a','-');

		_sid = sid;
		_pid = pid;
		_rid = rid;

		_indexData = indexData;
	}

	public String getSid()
	{
		return _sid;
	}

	public void setSid(String s)
	{
		_sid = s;
	}

	public String getPid()
	{
		return _pid;
	}

	public void setPid(String p)
	{
		_pid = p;
	}

	public String getRid()
	{
		return _rid;
	}

	public void setRid(String r)
	{
		_rid = r;
	}

	public void setIndexedData(String _indexData)
	{
		this._indexData = _indexData;
	}

	public String getIndexedData(String datumName)
	{
		return getIndexedData(datumName, null);
	}

	/**
	 * Returns the text between the first Text<name: and the next '>'. Example: with
	 * Text<server:Alpha>Text<folderPath:/x/y>, the name server gives Alpha. A missing field or a
	 * missing closing '>' returns the default, or an empty string when the default is null.
	 */
	public String getIndexedData(String datumName, String defaultValue)
	{
		String mdName = new String( TEXT_BEGIN + datumName + ":");

		String indexData= new String(_indexData);

		int index = indexData.indexOf(mdName);
		if(index < 0)
		{
			return defaultValue != null ? defaultValue : "";
		}

		indexData = indexData.substring( index + mdName.length());

		int countEnd = indexData.indexOf(">");

		if(countEnd < 0)
		{
			if(defaultValue != null)
			{
				return defaultValue;
			}
			else
			{
				return "";
			}
		}

		return indexData.substring(0, countEnd);
	}

	public String getServer()
	{
		return(getIndexedData("server", "A Place"));
	}

	public String getLocation()
	{
		String location = "";
		//Add on the server name
		location = getServer();
		// With the example data this gives Alpha/x/y; without a server field the prefix is A
		// Place.
		location += getIndexedData("folderPath");
		
		return location;
	}

	public Vector getConceptResources()
	{
		Vector crVector = new Vector();

		String indexData= new String(_indexData);
		int nextConceptResource = -99;
		while(nextConceptResource != -1)
		{
			String mdName = new String( TEXT_BEGIN + "conceptResource" + ":");

			nextConceptResource = indexData.indexOf(mdName);

			//no more conceptResource's so quit
			if(nextConceptResource < 0)
			{
				return crVector;
			}
			// Each pass cuts the string so it starts at the value's closing '>', so the next
			// search finds the following occurrence.
			// Text<conceptResource:c1>Text<conceptResource:c2> yields c1, then c2.
			indexData = indexData.substring( nextConceptResource + mdName.length());

			int countEnd = indexData.indexOf(">");
			if(countEnd < 0)
			{
				return crVector;
			}

			String crId = indexData.substring(0, countEnd);

			crVector.add(crId);

			// countEnd is never negative here, so the loop continues; it ends only through the
			// returns above.
			nextConceptResource = countEnd;
			indexData = indexData.substring(countEnd);
		}

		return crVector;
	}
	
	public boolean equals(ResourceSearchResult rsr)
	{
		// A field missing from both index strings compares equal, since each side defaults to
		// none.
		if(_sid.equals(rsr.getSid()) &&
					_pid.equals(rsr.getPid()) &&
					_rid.equals(rsr.getRid()) &&
					getIndexedData("cmap", "none").equals(rsr.getIndexedData("cmap", "none")) &&
					getIndexedData("cmProp", "none").equals(rsr.getIndexedData("cmProp", "none")) &&
					getIndexedData("soup", "none").equals(rsr.getIndexedData("soup", "none")) &&
					getIndexedData("proposition", "none").equals(rsr.getIndexedData("proposition", "none")) )
		{
			return true;
		}

		return false;
	}
}
