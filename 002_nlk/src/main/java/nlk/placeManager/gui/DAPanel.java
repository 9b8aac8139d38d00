/*
 * Edits a list of address and port entries in a two-column table with Add, Remove and Add default
 * buttons. Entries come in and go out as strings of the form address:port. setDSList passes them
 * to DATable.setData, which splits each on ':' into an address string and an Integer port, and
 * getDSList joins each row back the same way. Rows live in MyTableModel as two-element Vectors,
 * and DATable.addRow drops any pair already present, so adding, loading and merging with defaults
 * all keep entries unique. The owning LocationPanel supplies the parent window, the default port
 * and the default entries.
 */
package nlk.placeManager.gui;

import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DAPanel extends JPanel
 {
	 /**
	  * initComponents runs before _parent is set: it reads only _i18N, and _parent is used later
	  * by the button handlers.
	  */
	 public DAPanel(LocationPanel parent, I18N i18N)
	 {
		 _i18N = i18N;
		 initComponents();
		 _parent = parent;
	 }
  
	 private void initComponents()
	 {
		 setLayout(new GridBagLayout());
		 setBorder(new EmptyBorder(new Insets(13, 13, 13, 13)));

		 JTextArea descriptionTa = new JTextArea(_i18N.getString("description"));
		 descriptionTa.setLineWrap(true);
		 descriptionTa.setWrapStyleWord(true);
		 // The description cannot take focus and is painted in the panel's background, so it acts
		 // as a wrapped label that cannot be typed into.
		 descriptionTa.setFocusable(false);   
		 descriptionTa.setBackground(getBackground());

		 GridBagConstraints gbc = new GridBagConstraints();
		 gbc.fill = GridBagConstraints.HORIZONTAL;
		 gbc.anchor = GridBagConstraints.NORTH;
		 gbc.insets = new Insets( 0, 0, 10, 0 );
		 add(descriptionTa, gbc);

		 _listTbl = new DATable(this); 
		 JScrollPane listScrollPn = new JScrollPane(_listTbl);
		 listScrollPn.setBorder(BorderFactory.createEtchedBorder());
		 // DATable's constructor sizes it to TABLE_WIDTH by TABLE_HEIGHT, 180 by 60, and that size
		 // becomes the viewport's preferred size.
		 listScrollPn.getViewport().setPreferredSize(_listTbl.getSize());
		 listScrollPn.getViewport().setBackground(Color.WHITE);

		 gbc = new GridBagConstraints();
		 gbc.gridy = 1;
		 gbc.weightx = 1.0;
		 gbc.weighty = 1.0;
		 gbc.anchor = GridBagConstraints.CENTER;
		 gbc.fill = GridBagConstraints.BOTH;
		 gbc.insets = new Insets( 0, 0, 0, 0 );
		 add(listScrollPn, gbc);

		 _addBtn = new JButton();
		 // Keeps the look-and-feel's top and bottom margins and widens left and right to 14
		 // pixels.
		 _addBtn.setMargin(new Insets(_addBtn.getMargin().top,14,_addBtn.getMargin().bottom,14));
		 _addBtn.setText(_i18N.getString("addBtn"));
		 _addBtn.addActionListener(new ActionListener() 
		                        { 
									public void actionPerformed(ActionEvent e) 
									{ 
									   addDS();
									} 
								}); 

		 _removeBtn = new JButton();
		 _removeBtn.setMargin(new Insets(_removeBtn.getMargin().top,14,_removeBtn.getMargin().bottom,14));
		 _removeBtn.setText(_i18N.getString("removeBtn"));
		 // Stays disabled until the table's mouse listener sees a selected row, because removeDS
		 // reads the selected row.
		 _removeBtn.setEnabled(false);
		 _removeBtn.addActionListener(new ActionListener() 
		                        { 
									public void actionPerformed(ActionEvent e) 
									{ 
									   removeDS();
									} 
								}); 

		 _defaultBtn = new JButton();
		 _defaultBtn.setMargin(new Insets(_defaultBtn.getMargin().top,14,_defaultBtn.getMargin().bottom,14));
		 _defaultBtn.setText(_i18N.getString("addDefaultBtn"));
		 _defaultBtn.addActionListener(new ActionListener() 
		                        { 
									public void actionPerformed(ActionEvent e) 
									{ 
									   addDefaultDS();
									} 
								}); 

		 JPanel buttonPanel = new JPanel();
		 buttonPanel.setLayout( new GridBagLayout() );
		 gbc = new GridBagConstraints();
		 gbc.insets = new Insets( 0, 0, 0, 11);
		 buttonPanel.add(_addBtn, gbc);
		 gbc.gridx = 1;
		 gbc.insets = new Insets( 0, 0, 0, 11 );
		 buttonPanel.add(_removeBtn, gbc);
		 gbc.gridx = 2;
		 gbc.insets = new Insets( 0, 0, 0, 0 );
		 gbc.weightx = 1.0;
		 buttonPanel.add(_defaultBtn);

		 gbc = new GridBagConstraints();
		 gbc.gridy = 2;
		 gbc.anchor = GridBagConstraints.SOUTH;
		 gbc.insets = new Insets( 10, 0, 0, 0);
		 add(buttonPanel, gbc);
	 }

	 ///////////////////////////////////////////////////////////////////

	 protected void setDSList(Vector DSList)
	 {
		// Clearing and resetting _modified make each load start from an empty, unmodified table;
		// setData clears again before adding.
		_listTbl.clear();
		_modified = false;
		Vector itemList = new Vector();
		Enumeration e = DSList.elements();
		while(e.hasMoreElements())
		{
			// Each element is cast to String, so a non-String element throws ClassCastException
			// after the table has already been cleared.
			String data = (String)e.nextElement();
			itemList.add(data);
		}
		_listTbl.setData(itemList);
	 }

	 ///////////////////////////////////////////////////////////////////

	 protected Vector getDSList()
	 {
		Vector items = new Vector();
		for(int i = 0; i < _listTbl.getRowCount(); i++)
		{
			// Each row comes back as address:port; for example, address host with port 8080 gives
			// host:8080. The trim removes only spaces at the ends of the joined text.
			items.add(_listTbl.getData(i).trim());
		}
		return items;
	 }

	 ///////////////////////////////////////////////////////////////////

	 private void addDS()
	 {
		 DADialog addDialog = new DADialog(_parent.getParentCoreWnd(), _i18N);
		 // The dialog's port field starts at the module's default port, and the address starts
		 // empty.
		 addDialog.setPort(_parent.getDefaultDSPort());
		 int option = addDialog.showDialog();

		 if(option == DADialog.OK_OPTION)
		 {
			 String address = addDialog.getAddress();
			 Integer port = new Integer(addDialog.getPort());

			 // addRow returns false when the same address and port are already listed, so
			 // _modified is set true only when a new row was added and false otherwise.
			 _modified = _listTbl.addRow(address, port);
		 }
		 // Remove follows the selection: it is turned off when no row is selected.
		 if(_listTbl.getSelectedRow() < 0)
			_removeBtn.setEnabled(false);
	 }

	 private void removeDS()
	 {
		// Reachable only while Remove is enabled, which needs a selected row; the row text goes
		// into the confirmation message.
		String deletedItem = (_listTbl.getData(_listTbl.getSelectedRow())).trim();
		String[] sentence = {_i18N.getString("removeDirectory"), 
							 _i18N.getString("cancelDlgBtn")};

		CoreOptionPane cop = new CoreOptionPane(_i18N.getString("removeMessageTitle"),
												  _i18N.getString("removeMessage1") + deletedItem + _i18N.getString("removeMessage2"),
												  _parent.getParentCoreWnd(),
												  sentence,
												  sentence[1]);
		int response = cop.showMessage();
		// A response of 0 is taken as confirmation; any other response leaves the table unchanged.
		if (response == 0)
		{
			_listTbl.deleteSelectedRow();
			_modified = true;
		}
		// Disabled whether or not the row was removed, so the user must click a row again before
		// the next removal.
		_removeBtn.setEnabled(false);
	 }

	 private void addDefaultDS()
	 {
		// Current entries come first and defaults are appended; setDSList then rebuilds the table,
		// and addRow skips pairs already present. For example, current a:80 and defaults a:80,
		// b:81 give the rows a:80 and b:81. This path also resets _modified to false.
		Vector currentDirs = getDSList();
		Vector defaultDirs = _parent.getDefaultDAs();
		Vector newList = new Vector(currentDirs);
		newList.addAll(defaultDirs);
		setDSList(newList);
		if(_listTbl.getSelectedRow() < 0)
			_removeBtn.setEnabled(false);
	 }

	 /**
	  * A single-selection table over MyTableModel with its own column model, which maps the
	  * address header to model column 0 and the port header to column 1. Mouse releases drive the
	  * panel's Remove button.
	  */
	 static class DATable extends JTable
	 {
		 public DATable(final DAPanel parent)
		 {
			 parentPanel = parent;
			 _tableModel = new MyTableModel(parent);
			 _mousePressed = false;
			 setSize(new Dimension(TABLE_WIDTH,TABLE_HEIGHT));

			 setShowHorizontalLines(false);
			 setShowVerticalLines(false);
			 setBackground(Color.WHITE);
			 setIntercellSpacing(new Dimension(0,0));
			 setModel(_tableModel);
			 setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			 DefaultTableColumnModel cm = new DefaultTableColumnModel();
			 TableColumn tc = new TableColumn();
			 tc.setHeaderValue(parent._i18N.getString("addrTblClm"));
			 tc.setModelIndex(0);
			 cm.addColumn(tc);

			 tc = new TableColumn();
			 tc.setHeaderValue(parent._i18N.getString("portTblClm"));
			 tc.setModelIndex(1);
			 cm.addColumn(tc);

			 // With reordering off and only whole rows selectable, each selection is exactly one
			 // address and port pair.
			 getTableHeader().setReorderingAllowed(false);
			 setColumnModel(cm);
			 getColumnModel().setColumnSelectionAllowed(false);
			 setRowSelectionAllowed(true);

			 addMouseListener(new MouseAdapter() 
			 { 
				 public void mousePressed(MouseEvent e) 
				 { 
					 _mousePressed = true;
				 } 

				 public void mouseReleased(MouseEvent e) 
				 { 
					 // On a release that follows a press on this table, Remove is enabled when a
					 // row is selected and disabled otherwise.
					 if(_mousePressed == true)
					 {
						 boolean b = (getSelectedRow() >= 0);
						 parentPanel._removeBtn.setEnabled(b);
					 }
					_mousePressed = false;
				 } 
			 });
		 }

		 /**
		  * The new pair is compared with each stored row by Vector.equals, element by element. An
		  * address string and Integer port equal to an existing row's, for example host with 80
		  * twice, return false and add nothing. The address comparison is case-sensitive.
		  */
		 public boolean addRow(Object address, Object port)
		 {
			 Vector rowData = new Vector(1);
			 rowData.add(address);
			 rowData.add(port);
			 if(_tableModel.getDataVector().contains(rowData))
				 return false;
			 else
			 {
				 _tableModel.addRow(rowData);
				 return true;
			 }
		 }

		 public String deleteRow(int row)
		 {
			 // The text is read before removal, because the row's values are gone afterwards.
			 String deletedItem = getData(row);
			 _tableModel.removeRow(row);
			 return deletedItem;
		 }

		 public String deleteSelectedRow()
		 {
			 // Callers need a selected row; within this panel only removeDS calls it, and it runs
			 // only while Remove is enabled.
			 return deleteRow(getSelectedRow());
		 }

		 /**
		  * Joins the row's two cells with ':' using toString, so host and 8080 give host:8080. A
		  * negative row returns the initial empty value.
		  */
		 public String getData(int row)
		 {
			String data = "";
			if(row >= 0 && row <= getRowCount())
			{
				String address = (getValueAt(row, 0)).toString();
				String port = (getValueAt(row, 1)).toString();
				data = address + ":" + port;
			}
			return data;
		 }

		 public Vector getData()
		 {
			Vector data = new Vector();
			for(int i = 0; i < getRowCount(); i++)
			{
				data.add(this.getData(i));
			}
			return data;
		 }

		 public void clear()
		 {
			 // Remove from the end so that no row is skipped
			 for(int i = getRowCount() - 1; i >= 0; i--)
			 {
				 _tableModel.removeRow(i);
			 }
		 }

		 /**
		  * Each item is split on ':' by StringTokenizer. The first token is the address and the
		  * second, if present, is parsed as the port: host:8080 gives host and 8080, and host
		  * alone gets port 0. Tokens after the second are ignored, a non-numeric port throws
		  * NumberFormatException, and repeated pairs are dropped by addRow.
		  */
		 public void setData(Vector items)
		 {
			 clear();
			 Enumeration e = items.elements();
			 while(e.hasMoreElements())
			 {
				 StringTokenizer st = new StringTokenizer((String)e.nextElement(),":");
				 String address = st.nextToken();
				 Integer port;
				 if(st.hasMoreTokens())
					 port = new Integer(st.nextToken());
				 else
					 port = new Integer(0);
				 addRow(address, port);
			 }
		 }

		 private MyTableModel _tableModel;
		 boolean _mousePressed; 
		 final DAPanel parentPanel;
	 } 

	 //////////////////////////////////////////////////////////////////

	 private static class DATableHeaderRenderer extends JLabel
	 implements TableCellRenderer
	 {
		 final private DAPanel parentPanel;
		 private DATableHeaderRenderer(final DAPanel parent)
		 {
			 parentPanel = parent;
		 }

		 /**
		  * The same label instance is configured and returned for every header cell: text centred,
		  * with an etched border drawn in the label's own background colour.
		  */
		 public Component getTableCellRendererComponent(JTable table, Object value,
		 boolean isSelected, boolean hasFocus, int row, int column)
		 {
			 setText(value.toString());
			 setHorizontalAlignment(SwingConstants.CENTER);
			 setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, getBackground(), getBackground()));
			 return this;
		 }

		 // The following overrides intentionally do nothing.
		 public void validate()
		 {
		 }

		 public void revalidate()
		 {
		 }

		 protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
		 {
		 }

		 public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
		 {
		 }
	 } 

	 //////////////////////////////////////////////////////////////////  

	 private static class MyTableModel extends AbstractTableModel
	 {
		 /**
		  * Each element is a two-element Vector holding the address and then the Integer port, in
		  * column order.
		  */
		 private Vector _dataList; 
		 final private DAPanel parentPanel;

		 private MyTableModel(DAPanel parent)
		 {
			parentPanel = parent;
			 _dataList = new Vector();
		 }

		 public int getRowCount() 
		 { 
			 return _dataList.size();
		 } 

		 public int getColumnCount() 
		 { 
			 return 2;
		 } 

		 public Object getValueAt(int row, int col) 
		 { 
			 // The column index selects within the row's Vector; an out-of-range row or column
			 // throws from Vector.get.
			 return ((Vector)_dataList.get(row)).get(col);
		 } 

		 public void addRow(Vector row)
		 {
			 _dataList.add(row);
			 // The new row is always the last index, and the event tells the JTable to show it.
			 this.fireTableRowsInserted(_dataList.size() - 1, _dataList.size() - 1);
		 }

		 public void removeRow(int row)
		 {
			 _dataList.remove(row);
			 // Rows after the removed one move up by one; the event covers only the removed index.
			 this.fireTableRowsDeleted(row, row);
		 }

		 public Vector getDataVector()
		 {
			 // Returns the backing list itself, which DATable.addRow searches for duplicates.
			 return _dataList;
		 }
	 }      

	 //////////////////////////////////////////////////////////////////
	 
	 public static int TABLE_HEIGHT = 60;
	 /**
	  * Derived from the height: 60 × 3 = 180 pixels.
	  */
	 public static int TABLE_WIDTH = TABLE_HEIGHT * 3;
	 
	 private LocationPanel _parent;
	 private Font _font;
	 private JPanel _allPanel;
	 private DATable _listTbl;
	 JButton _removeBtn;
	 private JButton _addBtn;
	 private JButton _defaultBtn;
	 private I18N _i18N;
	 /**
	  * Set by addDS to whether a row was added, set true after a confirmed removal, and reset to
	  * false by each setDSList, including the one in addDefaultDS.
	  */
	 private boolean _modified;
 }
