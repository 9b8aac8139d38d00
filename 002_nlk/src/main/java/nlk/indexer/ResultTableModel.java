/*
 * Keeps search results in one Vector sorted by descending score and shows each result as a row of
 * a one-column table. Every add re-sorts the whole vector, so a row index stays valid only until
 * the next add. getValueAt builds a new CellTextArea on each call from the result's name,
 * description, location, score and icon, matching the CellTextArea class that getColumnClass
 * reports. The localization object is static, so each constructor call or setI18N replaces it for
 * all instances.
 */
package nlk.indexer;

import core.util.I18N;

import java.awt.Dimension;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
	The data structure to be used in the JTable that will display search results.

	All the search results are maintained in a vector.

 */
public class ResultTableModel extends AbstractTableModel
{
	String columnNames[] = new String [1];
	Class[] 			columnClasses = new Class[] {CellTextArea.class};

	Vector 				_searchResults = null;
	/**
	 * Static, so it is shared by every instance and overwritten by each constructor call and by
	 * setI18N.
	 */
	protected static I18N 	_i18n = null;
	Dimension			_tableDim = null;
	SimpleAttributeSet 	boldAttr = new SimpleAttributeSet();
	SimpleAttributeSet 	plainAttr = new SimpleAttributeSet();

	public ResultTableModel (I18N i18n)
	{
		_i18n = i18n;

		String titleLabel = null, nameLabel = null, descriptionLabel = null;
		if (_i18n != null)
		{
			titleLabel = _i18n.getString ("Type");
			nameLabel = _i18n.getString ("Name");
			descriptionLabel = _i18n.getString ("Description");
			// The single column title is localized when an I18N is given; otherwise the English
			// "Results" is used.
			columnNames[0] = _i18n.getString ("Results");
		}
		else
		{
			titleLabel = "Type";
			nameLabel = "Name";
			descriptionLabel = "Description";
			columnNames[0] = "Results";
		}

		_searchResults = new Vector();
		// Default size, kept until setTableDim replaces it.
		_tableDim = new Dimension (478, 410);

		// set up bold attr
		StyleConstants.setFontFamily (boldAttr, "Tahoma");
		StyleConstants.setFontSize (boldAttr, 11);
		StyleConstants.setBold (boldAttr, true);

		// set up plain attribute
		StyleConstants.setFontFamily (plainAttr, "Tahoma");
		StyleConstants.setFontSize (plainAttr, 11);
	}

	public void setTableDim (Dimension dim) {_tableDim = dim;}
	public Dimension getTableDim () { return _tableDim;}
	public void setI18N (I18N i18n)	{System.out.println ("Setting i18n var in ResultTableModel");_i18n = i18n;}

	public synchronized void addResult (SearchResult result)
	{
		_searchResults.add (result);

    	// Sorting after each insert keeps the vector in score order; synchronized so concurrent
    	// adds do not interleave with the sort.
    	Collections.sort (_searchResults, new SearchResultComparator ());
	}

	public void addResults (Vector results)
	{
		for (int i = 0; i < results.size(); i++)
		{
			addResult ((SearchResult)results.get(i));
		}
	}

	public void addResults (ResultQueue results)
	{
		System.out.println ("RTM::addResults there are "+results.size()+" elements to add to the table");
		// The size is read once, so the loop makes exactly that many pops.
		int queueSize = results.size();

		for (int i = 0; i < queueSize; i++)
		{
			addResult ((SearchResult)results.pop());
		}
	}

	public SearchResult getResult (int index) {return (SearchResult)_searchResults.get(index);}

	public int getColumnCount ()
	{
		return columnNames.length;
	}

	public int getRowCount ()
	{
		return _searchResults.size();
	}

	public void setColumnName (int column, String name)
	{
		columnNames[column] = name;
	}

	public String getColumnName (int column)
	{
		return columnNames [column];
	}

	public class SearchResultComparator implements Comparator
	{
		public int compare (Object o1, Object o2)
		{
			SearchResult work1 = (SearchResult)o1;
			SearchResult work2 = (SearchResult)o2;
			int comparisonValue = 0;

			// Higher scores sort first: for scores 0.9 and 0.5, compare returns -1, so the 0.9
			// result goes ahead of the 0.5 one; equal float values return 0.
			if (work1._score < work2._score)
			{
				comparisonValue = 1;
			}
			else if (work1._score.floatValue() == work2._score.floatValue())
			{
				comparisonValue = 0;
			}
			else
			{
				comparisonValue = -1;
			}

			return comparisonValue;
		}
 	}

	/**
	 *  Used for both web pages and CmapTools resources.
	 * @param result the result to determine the location of.
	 * @return the server and folder path of a resource, or the URL of a web result.
	 */
	public static String getLocation (SearchResult result)
	{
		if (result instanceof ResourceSearchResult)
		{
			ResourceSearchResult resultSR = (ResourceSearchResult)result;
			String indexedData = new String (resultSR._indexData);
			// "Text<server:" is 12 characters and "Text<folderPath:" is 16; the two values are
			// joined with no separator, so server "srv" and folder "/a/b" give "srv/a/b".
			int indexLoc = indexedData.indexOf ("Text<server:");

			if (indexLoc < 0)
			{
				// No server tag gives an empty location, while a server tag with no closing '>'
				// gives "A Place".
				return "";
			}

			String foundStart = indexedData.substring (indexLoc + 12);
			int endIndex = foundStart.indexOf (">");

			if (endIndex < 0)
			{
				return "A Place";
			}

			StringBuffer location = new StringBuffer (foundStart.substring (0, endIndex));

			indexLoc = indexedData.indexOf ("Text<folderPath:");
			// A missing or unclosed folder tag still returns the server value on its own.
			if (indexLoc < 0)
			{
				return location.toString();
			}

			foundStart = indexedData.substring (indexLoc + 16);
			endIndex = foundStart.indexOf (">");

			if (endIndex < 0)
			{
				return location.toString();
			}

			location.append (foundStart.substring (0, endIndex));

			return location.toString();
		}
		else if (result instanceof WebSearchResult)
		{
			WebSearchResult 	webResult = (WebSearchResult)result;
			return webResult.getUrl();
		}

		return "";
	}

	public Object getValueAt (int row, int column)
	{
		SearchResult 	result = (SearchResult)_searchResults.get (row);
		String		name = result.getName();
		String		desc = result.getDesc();
		String location = getLocation (result);
		_tableDim = this.getTableDim ();
		int			linesLabeled = 15, textLimit = 10;

		int 	tableWidth = _tableDim.width;

		switch (column)
		{
			case 0:
				if (result instanceof ResourceSearchResult)
				{
					ResourceSearchResult resultSR = (ResourceSearchResult)result;
					String indexedData = new String (resultSR._indexData);
					// The test is > 0, so a "<cmProp" tag counts only when it is not at the very
					// start of the index text.
					int indexLoc = indexedData.indexOf ("<cmProp");

					if (indexLoc > 0)
					{
						// this is a cmap tools proposition...
						String value1 = resultSR.getIndexedData ("field1");
						String value2 = resultSR.getIndexedData ("field2");
						String value3 = resultSR.getIndexedData ("field3");

						// The description is set before name is overwritten, so it still holds the
						// original resource name; the new name joins field1 to field3 with single
						// spaces.
						desc = "Proposition from CMap "+name;
						name = value1+" "+value2+" "+value3;
					}

					return new CellTextArea (
						new CellTextDSD (name, desc, location, resultSR.getScore()),
						resultSR.getIcon());
				}
				else
				{
					return new CellTextArea (
						new CellTextDSD (name, desc, location, result.getScore()),
						result.getIcon());
				}
		}

		return null;
	}

	public Class getColumnClass (int column)
	{
		return columnClasses [column];
	}

	public void setValueAt (Object value, int row, int column)
	{
		// Column 0 takes an ImageIcon, column 1 a name and column 2 a description; other columns
		// are ignored, and a value of any other type fails the cast.
		switch (column)
		{
			case	0:
			{
				((SearchResult)_searchResults.get (row)).setIcon ((ImageIcon)value);
				break;
			}
			case	1:
			{
				((SearchResult)_searchResults.get (row)).setName ((String)value);
				break;
			}
			case	2:
			{
				((SearchResult)_searchResults.get (row)).setDesc ((String)value);
				break;
			}
		}
	}
}
