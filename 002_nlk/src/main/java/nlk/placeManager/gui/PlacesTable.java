/*
 * Shows a list of places as a single-selection table with six visible columns: a hide checkbox, a
 * localized status, a name, an address, a port and a WS port. Each row is a seven-element Vector
 * whose last element, at TYPE_FLD, is a private flag that the model never exposes as a column.
 * addRow rejects a row whose address, port and WS port already exist, and it puts private rows at
 * the top. Mouse and key listeners call checkRow, which tells the owning PlacesPanel whether
 * remove and edit can be used. The nested model owns the row list and fires the table events for
 * every change.
 */
package nlk.placeManager.gui;

import core.util.I18N;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class PlacesTable extends JTable {
	public final static int TABLE_HEIGHT = 60;
	public final static int TABLE_WIDTH = 180;

	/**
	 * These are model indices and also row Vector positions; the visible columns are HIDE_FLD
	 * through WS_PORT_FLD.
	 */
	public final static int HIDE_FLD = 0;
	public final static int STATUS_FLD = 1;
	public final static int NAME_FLD = 2;
	public final static int INTERNET_ADDR_FLD = 3;
	public final static int PORT_FLD = 4;
	public final static int WS_PORT_FLD = 5;

	/**
	 * TYPE_FLD is stored in each row but sits past getColumnCount, so JTable never shows it; only
	 * getRowType reads it.
	 */
	public final static int TYPE_FLD = 6;

	private PlacesPanel _pPanel;
	private I18N _i18N;
	/**
	 * Set when a press lands on this table and cleared on release, so checkRow runs once for each
	 * press and release pair.
	 */
	private boolean _mousePressed;
	private Font _font;

	private MyTableModel _tableModel;

	public PlacesTable(PlacesPanel pPanel) {

		_pPanel = pPanel;
		_i18N = _pPanel._i18N;
		_tableModel = new MyTableModel();

		_mousePressed = false;

		_font = new Font("Tahoma", Font.PLAIN, 11);

		setSize(new Dimension(TABLE_WIDTH, TABLE_HEIGHT));
		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		setBorder(null);
		setBackground(Color.white);
		setModel(_tableModel);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Header reordering is disabled, so view order stays equal to model order; the click
		// handler depends on this when it compares columnAtPoint with a model index.
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
		JTableHeader header = new JTableHeader(dtcm);
		header.setReorderingAllowed(false);
		setTableHeader(header);

		TableColumn tc = new TableColumn();
		tc.setHeaderValue(_i18N.getString("hideTblClm")); // $NON-NLS-1$
		tc.setModelIndex(HIDE_FLD);
		dtcm.addColumn(tc);

		tc = new TableColumn();
		tc.setHeaderValue(_i18N.getString("statusTblClm")); // $NON-NLS-1$
		tc.setModelIndex(STATUS_FLD);
		dtcm.addColumn(tc);

		tc = new TableColumn();
		tc.setHeaderValue(_i18N.getString("nameTblClm")); // $NON-NLS-1$
		tc.setModelIndex(NAME_FLD);
		dtcm.addColumn(tc);

		tc = new TableColumn();
		tc.setHeaderValue(_i18N.getString("addressTblClm")); // $NON-NLS-1$
		tc.setModelIndex(INTERNET_ADDR_FLD);
		dtcm.addColumn(tc);

		tc = new TableColumn();
		tc.setHeaderValue(_i18N.getString("portTblClm")); // $NON-NLS-1$
		tc.setModelIndex(PORT_FLD);
		dtcm.addColumn(tc);

		tc = new TableColumn();
		tc.setHeaderValue(_i18N.getString("wsPortTblClm")); // $NON-NLS-1$
		tc.setModelIndex(WS_PORT_FLD);
		dtcm.addColumn(tc);

		setColumnModel(dtcm);
		getColumnModel().setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);

		addMouseListener(new MouseListener() {
			// Cells are not editable because AbstractTableModel's isCellEditable returns false, so
			// a click in column 0 is the only way this table flips a row's hide flag.
			public void mouseClicked(MouseEvent e) {
				int sr = getSelectedRow();
				if (sr >= 0) {
					int tableCol = columnAtPoint(e.getPoint());
					if (tableCol == HIDE_FLD) {
						Boolean bool = (Boolean) getData(sr, HIDE_FLD);
						boolean boolVal = bool.booleanValue();
						setValueAt(new Boolean(!boolVal), sr, HIDE_FLD);
					}
				}
			}

			public void mousePressed(MouseEvent e) {
				_mousePressed = true;
				// Pins column selection to the hide column, so that clicks only change which row
				// is selected.
				setColumnSelectionInterval(HIDE_FLD, HIDE_FLD);
			}

			public void mouseReleased(MouseEvent e) {
				if (_mousePressed)
					checkRow();
				_mousePressed = false;
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});

		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				checkRow();
			}
		});

		FontMetrics fm = getFontMetrics(getFont());
		int colCnt = dtcm.getColumnCount();
		int width;
		for (int i = 0; i < colCnt; i++) {
			TableColumn col = dtcm.getColumn(i);
			width = SwingUtilities.computeStringWidth(fm, (String) col
					.getHeaderValue());
			// Each column gets its header text width plus 20 px as both preferred and minimum
			// width; for example, a header 42 px wide gives 62.
			width += 20;
			col.setPreferredWidth(width);
			col.setMinWidth(width);
		}
	}

	/**
	 * Remove and edit are offered only when a row is selected and that row's private flag is true.
	 */
	final void checkRow() {
		int sr = getSelectedRow();
		boolean rowSelected = sr >= 0;
		_pPanel.setRemoveEditEnabled(rowSelected && _tableModel.getRowType(sr));
	}

	/**
	 * status and priv must not be null, because both are dereferenced. The method returns false
	 * and adds nothing when the address, port and WS port match an existing row, ignoring case.
	 */
	public boolean addRow(Boolean hide, String status, String name,
			String intAddr, String port, String wsPort, Boolean priv) {
		Vector dataRow = new Vector(7);
		Enumeration iter;
		dataRow.add(hide);

		// Status is matched ignoring case, so "UP" and "up" give the same label; any other text
		// becomes the unknown label.
		if (status.equalsIgnoreCase("up"))
			dataRow.add(_i18N.getString("upStatus")); // $NON-NLS-1$
		else if (status.equalsIgnoreCase("trying"))
			dataRow.add(_i18N.getString("tryingStatus")); // $NON-NLS-1$
		else if (status.equalsIgnoreCase("down"))
			dataRow.add(_i18N.getString("downStatus")); // $NON-NLS-1$
		else if (status.equalsIgnoreCase("havent_tried"))
			dataRow.add(_i18N.getString("havent_triedStatus")); // $NON-NLS-1$
		else
			dataRow.add(_i18N.getString("unknownStatus")); // $NON-NLS-1$

		dataRow.add(name);
		dataRow.add(intAddr);
		dataRow.add(port);
		dataRow.add(wsPort);
		dataRow.add(priv);

		// The duplicate check compares the stored values' toString against the given strings, so
		// "Host", "80", "81" matches a row holding "host", "80", "81".
		for (iter = _tableModel.getDataVector().elements(); iter
				.hasMoreElements();) {
			Vector someRow = (Vector) iter.nextElement();

			if (someRow.get(INTERNET_ADDR_FLD).toString()
					.equalsIgnoreCase(intAddr)
					&& someRow.get(PORT_FLD).toString()
							.equalsIgnoreCase(port)
					&& someRow.get(WS_PORT_FLD).toString()
							.equalsIgnoreCase(wsPort)) {
				return false;
			}
		}

		if (priv.booleanValue()) {
			// Private rows are inserted at index 0; adding private P to [A, B] gives [P, A, B],
			// while a non-private row is appended.
			_tableModel.addRow(0, dataRow);
		} else {
			_tableModel.addRow(dataRow);
		}

		return true;
	}

	public String deleteRow(int row) {
		// The key is read before removal, because afterwards the index refers to the next row.
		String rowName = getData(row);
		_tableModel.removeRow(row);
		return rowName;
	}

	public String deleteSelectedRow() {
		return deleteRow(getSelectedRow());
	}

	public boolean getRowType(int row) {
		return _tableModel.getRowType(row);
	}

	/**
	 * Builds the "address:port:wsPort" key, for example "h:80:81", or returns "" when the row is
	 * out of range.
	 */
	public String getData(int row) {
		String ret = "";
		if (row >= 0 && row < getRowCount()) {
			ret = getValueAt(row, INTERNET_ADDR_FLD).toString() + ":"
					+ getValueAt(row, PORT_FLD).toString() + ":"
					+ getValueAt(row, WS_PORT_FLD).toString();
		}
		return ret;
	}

	public Object getData(int row, int column) {
		Object ret = null;
		if (row >= 0 && row < getRowCount()) {
			if (column >= 0 && column < getColumnCount()) {
				ret = getValueAt(row, column);
			}
		}
		return ret;
	}

	public Vector getData() {
		Vector data = new Vector();
		for (int i = 0; i < getRowCount(); i++) {
			data.add(getData(i));
		}

		return data;
	}

	/**
	 * Lists only private rows as key plus "=" plus the hide flag, for example "h:80:81=true".
	 */
	public Vector getPrivData() {
		Vector privData = new Vector();
		int i;
		for (i = 0; i < getRowCount(); i++) {
			if (_tableModel.getRowType(i)) {
				Boolean bool = (Boolean) getValueAt(i, HIDE_FLD);
				boolean boolVal = bool.booleanValue();
				privData.add(getData(i) + "=" + boolVal);
			}
		}

		return privData;
	}

	public void clear() {
		setColumnSelectionInterval(HIDE_FLD, HIDE_FLD);
		int rowCount = getRowCount();
		// rowCount is captured before the loop because each removal shrinks getRowCount.
		for (int i = 0; i < rowCount; i++) {
			_tableModel.removeLastRow();
		}
	}

	/**
	 * Holds the rows as a Vector of Vectors and fires a table event for each mutation, which keeps
	 * JTable in step with the data.
	 */
	protected static class MyTableModel extends AbstractTableModel {
		private Vector _dataList;

		private MyTableModel() {
			super();
			_dataList = new Vector();
		}

		public int getRowCount() {
			return _dataList.size();
		}

		public int getColumnCount() {
			return 6;
		}

		public Class getColumnClass(int columnIndex) {
			// Reporting Boolean for column 0 makes JTable render that column as a checkbox.
			if (columnIndex == HIDE_FLD)
				return new Boolean(true).getClass();
			else
				return new String().getClass();

		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Vector row = (Vector) _dataList.get(rowIndex);
			return row.get(columnIndex);
		}

		public boolean getRowType(int rowIndex) {
			Vector row = (Vector) _dataList.get(rowIndex);
			return ((Boolean) row.get(TYPE_FLD)).booleanValue();
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Vector row = (Vector) _dataList.get(rowIndex);
			row.set(columnIndex, aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
		}

		public void addRow(Vector data) {
			_dataList.add(data);
			// The event index is the new last position, size minus one, after the append.
			fireTableRowsInserted(_dataList.size() - 1, _dataList.size() - 1);
		}

		public void addRow(int rowIndex, Vector data) {
			_dataList.add(rowIndex, data);
			fireTableRowsInserted(rowIndex, rowIndex);
		}

		public void removeRow(int rowIndex) {
			_dataList.remove(rowIndex);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}

		public void removeLastRow() {
			// On an empty list this does nothing instead of removing index -1.
			if (_dataList.size() > 0)
				removeRow(_dataList.size() - 1);
		}

		/**
		 * Returns the live list, so changes made through it fire no table events.
		 */
		public Vector getDataVector() {
			return _dataList;
		}

	}
}
