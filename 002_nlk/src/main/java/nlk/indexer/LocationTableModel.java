/*
 * Backs a two-column Swing table of SearchLocation objects, read straight from the public Vector:
 * column 0 shows each location's icon and column 1 its location text. addLocation and remLocation
 * change that Vector and fire the matching row event, so a JTable showing the model redraws only
 * that row.
 */
package nlk.indexer;

import core.util.I18N;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * The locations a search is restricted to: an icon column and a location column.
 */
public class LocationTableModel extends AbstractTableModel
{
	public Vector _searchLocations = new Vector();
	private String[] _columnNames;

	public LocationTableModel(I18N i18n)
	{
		// The icon column has an empty header, and without an I18N the second header falls back to
		// the literal "Location".
		_columnNames = new String[] {"", i18n != null ? i18n.getString("Location") : "Location"};
	}

	public void addLocation(SearchLocation location)
	{
		_searchLocations.add(location);
		fireTableRowsInserted(_searchLocations.size() - 1, _searchLocations.size() - 1);
	}

	public SearchLocation remLocation(int row)
	{
		SearchLocation sl = (SearchLocation)_searchLocations.remove(row);
		fireTableRowsDeleted(row, row);
		return sl;
	}

	public int getRowCount() { return _searchLocations.size(); }

	public int getColumnCount() { return 2; }

	public String getColumnName(int column) { return _columnNames[column]; }

	public Class getColumnClass(int column) { return column == 0 ? Icon.class : String.class; }

	public Object getValueAt(int row, int column)
	{
		SearchLocation sl = (SearchLocation)_searchLocations.get(row);
		return column == 0 ? (Object)sl.getIcon() : sl.getLocation();
	}
}
