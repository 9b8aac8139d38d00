/*
 * Modal Swing dialog that edits the access-control lists tied to one folder on three tabs: the
 * folder's own list, defaults kept in slot 1 and defaults kept in slot 2 of that list. Each tab is
 * a MyTabPanel whose MyTableModel works on a clone of the ProjectAclInfo it was given; Add and
 * Edit open EditACLEntryDialog, which can open NewPasswordDialog to change a password. OK refuses
 * to close while any tab lacks an admin entry, then puts the folder tab's info back together with
 * both default slots, which getResult returns once showDlg has returned OK_SELECTED. The
 * effective-permissions button starts GetEffectivePermsThread, which asks the FolderFetcher and
 * shows the answer in a read-only table. MyTableCellRenderer lists permissions one per line and
 * queues TableRowHeightRunnable to grow rows to fit.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.resio.EffectivePermissions;
import nlk.util.FolderFetcher;

/**
 * Callers build the dialog, call showDlg, and only read getResult when it returned OK_SELECTED;
 * the nested dialogs reach the shared strings, the folder fetcher and the folder reference through
 * their dialog field.
 */
public class ACLDialog extends CoreDialog
{
	//----------------------------------------
	//-------------- public data -------------
	//----------------------------------------
	public static final int CANCEL_SELECTED = 0;
	/**
	 * Also used by EditACLEntryDialog and NewPasswordDialog for their own _selection results, so
	 * all three dialogs report choices with the same two values.
	 */
	public static final int OK_SELECTED = 1;

	//----------------------------------------
	//------------- public delays ------------
	//----------------------------------------
	// delay before progress dialog appears
	public static final int PROGRESS_DIALOG_DELAY = 1;

	/**
	 * Preferred width shared by the user column of every tab table and of the
	 * effective-permissions table.
	 */
	private static final int USER_ID_COLUMN_WIDTH = 100;
	/**
	 * Preferred width of the permissions column in the same tables.
	 */
	private static final int PERMISSIONS_COLUMN_WIDTH = 225;

	//----------------------------------------
	//-------------- methods -----------------
	//----------------------------------------
	public ACLDialog(String resourceName, ProjectAclInfo projectAclInfo,
					FolderFetcher ff, ResourceReference folderRef,
					boolean isRootFolder, boolean isNewFolder, CoreWnd parent)
	{
		// The parent window passed here is what the nested dialogs later read as _parent when they
		// open their own dialogs.
		super(parent);

		// These three must be set before the tab panels are built below, because MyTabPanel's
		// constructor reads _folderRef and GetEffectivePermsThread reads all three.
		_ff = ff;
		_folderRef = folderRef;
		_isNewFolder = isNewFolder;

		// Built before any tab, since every nested class fetches its labels through dialog._i18N.
		_i18N = new I18N("nlk.util.resourceChoosers.encodings.ACLDialog");
		Object[] vals = { resourceName };
		String msg = _i18N.getString("ACLDialogTitle", vals);
		this.setTitle(msg);
		this.setModal(true);
		this.setResizable(true);

		// Folder tab: shows the inherit box unless this is the root folder, and as a non-defaults
		// panel it also gets the effective-permissions button. projectAclInfo must be non-null,
		// because its default slots are read on the next two calls.
		_thisFolderTab = new MyTabPanel(this, _i18N.getString("thisTabDescrip"),
			(isRootFolder == false), projectAclInfo, false);
		// Slot 1 may come back null; MyTabPanel then ticks its use-parent-defaults box and the
		// table starts empty.
		_childFolderTab = new MyTabPanel(this, _i18N.getString("childTabDescrip"),
			true, projectAclInfo.getDefaultProjectAclInfo(1), true);
		// Same as the tab above, for default slot 2.
		_otherFolderTab = new MyTabPanel(this, _i18N.getString("otherTabDescrip"),
			true, projectAclInfo.getDefaultProjectAclInfo(2), true);

		_tabPane = new JTabbedPane();
		_tabPane.add(_i18N.getString("thisTabTitle"), _thisFolderTab);
		_tabPane.add(_i18N.getString("childTabTitle"), _childFolderTab);
		_tabPane.add(_i18N.getString("otherTabTitle"), _otherFolderTab);


		final JButton cancel = new JButton(_i18N.getString("cancel"));
		final JButton ok = new JButton(_i18N.getString("ok"));
		// OK handler: checks admin coverage, then assembles the result; nothing is stored unless
		// every tab passes.
		ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					MyTabPanel adminErrorPanel = null;

					// Tabs are checked in order, folder, slot 1, slot 2, and only the first one
					// without an admin entry is reported.
					if (!_thisFolderTab.hasAdmin())
						adminErrorPanel = _thisFolderTab;
					else if (!_childFolderTab.hasAdmin())
						adminErrorPanel = _childFolderTab;
					else if (!_otherFolderTab.hasAdmin())
						adminErrorPanel = _otherFolderTab;

					// Switches to the offending tab and leaves the dialog open, so _selected keeps
					// its previous value.
					if (adminErrorPanel != null)
					{
						_tabPane.setSelectedComponent(adminErrorPanel);
						CoreOptionPane.showMessage(ACLDialog.this,
							_i18N.getString("noAdminTitle"),
							_i18N.getString("noAdminText"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					// The returned object is the folder tab model's own object with its inherit
					// flag just written in, so the result is built on top of it rather than on the
					// caller's projectAclInfo.
					_projectAclInfo = _thisFolderTab.getProjectAclInfo();
					_projectAclInfo.setDefaultProjectAclInfo(1,
						_childFolderTab.getProjectAclInfo());
					_projectAclInfo.setDefaultProjectAclInfo(2,
						_otherFolderTab.getProjectAclInfo());

					// _selected changes only here and in the Cancel handler, after the checks have
					// passed.
					_selected = OK_SELECTED;
					ACLDialog.this.hide();
				}
			});
		// Cancel leaves _projectAclInfo as it was, so getResult still returns null if OK never
		// succeeded.
		cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					_selected = CANCEL_SELECTED;
					ACLDialog.this.hide();
				}
			});

		// set layout of content
		GridBagLayout gbl = new GridBagLayout();
		this.getContentPane().setLayout(gbl);

		// add main UI components
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(13, 13, 5, 13);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		// The private add helper writes grid position and span into gbc before adding, so the tab
		// pane sits at column 0, row 0, filling both directions.
		this.add(_tabPane, gbc, 0, 0, 1, 1);

		// create and add button panel
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints buttonPanelGbc = new GridBagConstraints();
		// The button panel's gbc starts at default values, so OK is placed first and Cancel goes
		// in column 1 with a 10-pixel left gap.
		buttonPanel.add(ok, buttonPanelGbc);
		buttonPanelGbc.gridx = 1;
		buttonPanelGbc.insets = new Insets(0, 10, 0, 0);
		buttonPanel.add(cancel, buttonPanelGbc);

		gbc.insets = new Insets(5, 5, 13, 13);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		this.add(buttonPanel, gbc, 0, 1, 1, 1);

		_minHeight = this.getContentPane().getPreferredSize().height;
		_minWidth = this.getContentPane().getPreferredSize().width;
		setSize(_minWidth, _minHeight);
		this.pack();

		this.getContentPane().addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent event)
				{
					// nothing to do on resize
				}
			});
	}
	//----------------------------------------
	public int showDlg()
	{
		// Being modal, show returns only after OK or Cancel hides the dialog; if the OK handler
		// never finished, the initial CANCEL_SELECTED comes back.
		this.show();
		return(_selected);
	}
	//----------------------------------------
	public ProjectAclInfo getResult()
	{
		// Null unless the OK handler completed; slots 1 and 2 hold null for a defaults tab that
		// kept its use-parent-defaults box ticked.
		return(_projectAclInfo);
	}

	//-------------------------------------------
	// private members and methods
	//-------------------------------------------
	private int _selected = CANCEL_SELECTED;
	/**
	 * Package-private so the static nested classes can read it through their dialog reference.
	 */
	I18N _i18N;
	int _minWidth = 0;
	int _minHeight = 0;
	private MyTabPanel _thisFolderTab;
	private MyTabPanel _childFolderTab;
	private MyTabPanel _otherFolderTab;
	private JTabbedPane _tabPane;
	/**
	 * Result assembled by the OK handler; null until then.
	 */
	private ProjectAclInfo _projectAclInfo;
	/**
	 * Fetcher and folder reference used only by GetEffectivePermsThread; _folderRef being null
	 * also keeps the effective-permissions button disabled.
	 */
	private FolderFetcher _ff;
	private ResourceReference _folderRef;
	private boolean _isNewFolder;
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	// MyJTable -- brute force way to keep track of
	// when selection in table changes to
	// enable/disable buttons.
	private static class MyJTable extends JTable
	{
		/**
		 * Buttons whose enabled state follows the table selection; the same objects are owned and
		 * laid out by MyTabPanel.
		 */
		private JButton _editBtn = null;
		private JButton _removeBtn = null;
		/**
		 * Stays false until both buttons are assigned, so a valueChanged call that arrives while
		 * JTable is still being constructed does not touch null buttons.
		 */
		private boolean _ready = false;
		private final ACLDialog dialog;

		/**
		 * Takes the Edit and Remove buttons so selection changes can switch them on and off
		 * directly.
		 */
		public MyJTable(ACLDialog dialog, TableModel dm, JButton editBtn, JButton removeBtn)
		{
			super(dm);
			this.dialog = dialog;
			_editBtn = editBtn;
			_removeBtn = removeBtn;
			_ready = true;
		}

		// valueChanged
		// Overridden from JTable to deal with enabling/disabling buttons.
		public void valueChanged(ListSelectionEvent e)
		{
			// Calling the JTable version first keeps its own selection handling and repainting.
			super.valueChanged(e);
			if (_ready)
			{
				// With single selection the count is 0 or 1: a selected row enables both buttons,
				// and no selection, such as after the model fires a whole-table change, disables
				// them.
				if (this.getSelectedRowCount() == 0)
				{
					_editBtn.setEnabled(false);
					_removeBtn.setEnabled(false);
				}
				else
				{
					_editBtn.setEnabled(true);
					_removeBtn.setEnabled(true);
				}
			}
		}

	} // end class MyJTable
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	static class MyTabPanel extends JPanel
	{
		/**
		 * Lays out the instructions, the user/permissions table with Add, Edit and Remove, and, by
		 * flag, the inherit box, the use-parent-defaults box and the effective-permissions button.
		 * showInheritance adds the inherit box; isDefaultsPanel adds the use-parent-defaults box
		 * and keeps the effective-permissions button out. A null pai means no list of its own.
		 */
		public MyTabPanel(ACLDialog dialog, String instructions,
			boolean showInheritance, ProjectAclInfo pai, boolean isDefaultsPanel)
		{
			super(new GridBagLayout());

			this.dialog = dialog;
			_isDefaultsPanel = isDefaultsPanel;

			// Reads the shared strings, so the owning dialog must have built _i18N before creating
			// panels.
			_addBtn = new JButton(dialog._i18N.getString("add"));
			_removeBtn = new JButton(dialog._i18N.getString("remove"));
			_effectivePermsBtn = new JButton(dialog._i18N.getString("effectivePermsBtn"));
			// Starts disabled; only the inherit box listener below can enable it, and that
			// listener exists only when a folder reference was given.
			_effectivePermsBtn.setEnabled(false);
			_effectivePermsBtn.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						// A new worker per click, since each lookup uses the table's contents at
						// that moment.
						GetEffectivePermsThread t = new GetEffectivePermsThread(MyTabPanel.this);
						t.start();
					}
				});

			_removeBtn.setEnabled(false);
			_editBtn = new JButton(dialog._i18N.getString("edit"));
			_editBtn.setEnabled(false);

			_inheritBox = new JCheckBox(dialog._i18N.getString("inherit"));

			// Without a folder reference there is nothing to query, so the button stays disabled
			// for good.
			if (dialog._folderRef != null)
			{
				_inheritBox.addChangeListener( new ChangeListener( )
					{
						public void stateChanged( ChangeEvent evt )
						{
							if (_inheritBox.isSelected())
								_effectivePermsBtn.setEnabled(true);
							else _effectivePermsBtn.setEnabled(false);
						}
					});
			}
			// A missing list is treated as inheriting.
			boolean inheritBool = true;
			if (pai != null)
				inheritBool = pai.getInherit();
			// Runs after the listener is attached: for inheritBool true the box changes from
			// unticked to ticked, which fires stateChanged and enables the button; for false
			// nothing changes and the button stays disabled.
			_inheritBox.setSelected(inheritBool);

			// create vector for column names
			Vector colNames = new Vector();
			colNames.addElement(dialog._i18N.getString("user"));
			colNames.addElement(dialog._i18N.getString("permissions"));

			// create table model and set the column names
			_tableModel = new MyTableModel(dialog, pai);
			// The identifiers become the column names, which lets the getColumn calls below find
			// each TableColumn by its localized header.
			_tableModel.setColumnIdentifiers(colNames);

			// create table using model
			_table = new MyJTable(dialog, _tableModel, _editBtn, _removeBtn);
			// Edit and Remove act on getSelectedRow, so only one row may be selected.
			_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			_table.addMouseListener(new MouseAdapter()
				{
					public void mouseClicked(MouseEvent evt)
					{
						// A double click on any row opens the same edit dialog as the Edit button.
						if (evt.getClickCount() == 2)
							editEntry();
					}
				});

			// Each column gets its own renderer instance; both keep a reference to this table for
			// row-height changes.
			TableColumn tc = _table.getColumn(colNames.elementAt(0));
			tc.setPreferredWidth(USER_ID_COLUMN_WIDTH);
			tc.setCellRenderer(new MyTableCellRenderer(dialog, _table));
			tc = _table.getColumn(colNames.elementAt(1));
			tc.setCellRenderer(new MyTableCellRenderer(dialog, _table));
			tc.setPreferredWidth(PERMISSIONS_COLUMN_WIDTH);

			// create scroll pane that holds the table
			JScrollPane scrollPane = new JScrollPane(_table);

			// leave room for four more rows
			Dimension tablePrefSize = _table.getPreferredSize();
			// Example: with 3 rows of 16 pixels the preferred height of 48 becomes 48 + 4 × 16 =
			// 112, so the viewport leaves space for 4 more entries.
			tablePrefSize.height += 4 * _table.getRowHeight();
			_table.setPreferredScrollableViewportSize(tablePrefSize);

			_removeBtn.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						// Column 0 yields the raw user id from the model, not the localized name
						// the renderer shows, so removal keys are exact.
						int row = _table.getSelectedRow();
						if (row > -1)
						{
							String userId = (String)_table.getValueAt(row, 0);
							_tableModel.removeEntry(userId);
						}
					}
				});
			_addBtn.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						addEntry();
					}
				});

			_editBtn.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						editEntry();
					}
				});


			// instructions
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(10,10,0,0);

			JLabel instructionsLabel = new JLabel(instructions);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			this.add(instructionsLabel, gbc);

			// add, remove, and edit buttons
			JPanel p = new JPanel(new GridBagLayout());
			// The same gbc is reused for the inner button panel, so anything not reset here
			// carries over from the instructions label.
			gbc.insets = new Insets(0,0,0,0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			p.add(_addBtn, gbc);

			gbc.insets = new Insets(10,0,0,0);
			gbc.gridy = 1;
			p.add(_editBtn, gbc);

			gbc.gridy = 2;
			p.add(_removeBtn, gbc);


			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(10,5,0,10);

			gbc.gridx = 1;
			// GridBagLayout drops empty rows, so numbers such as 10, 20, 22 and 30 only fix the
			// top-to-bottom order; the button column shares row 10 with the table.
			gbc.gridy = 10;
			this.add(p, gbc);




			// parent defaults checkbox
			_useParentDefaults = new JCheckBox(dialog._i18N.getString("useParentDefaults"));
			_useParentDefaults.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent evt)
					{
						_tableModel.fireTableDataChanged();
					}
				});

			// Ticked when the panel got no list, meaning the slot falls back to the parent's
			// defaults. The box is set on every panel, but hasAdmin and getProjectAclInfo only
			// look at it on a defaults panel.
			_useParentDefaults.setSelected(pai == null);

			// Only defaults panels show the box.
			if (isDefaultsPanel)
			{
				gbc.insets = new Insets(0,10,5,0);
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.gridx = 0;
				gbc.gridy = 22;
				this.add(_useParentDefaults, gbc);
			}

			// table
			gbc.insets = new Insets(10,10,0,0);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.gridx = 0;
			gbc.gridy = 10;
			this.add(scrollPane, gbc);


			// The inherit box and effective-permissions button are laid out only when inheritance
			// applies, such as for a non-root folder.
			if (showInheritance)
			{
				gbc.insets = new Insets(7,10,0,0);
				gbc.fill = GridBagConstraints.NONE;
				gbc.weightx = 0.0;
				gbc.weighty = 0.0;

				gbc.gridx = 0;
				gbc.gridy = 20;
				this.add(_inheritBox, gbc);

				gbc.insets = new Insets(5,10,10,5);
				gbc.anchor = GridBagConstraints.SOUTHWEST;
				gbc.gridx = 0;
				gbc.gridy = 30;
				// Defaults panels never get the effective-permissions button, because the lookup
				// always sends the folder tab's list.
				if (isDefaultsPanel == false)
					this.add(_effectivePermsBtn, gbc);
			}


		}

		//----------------------------------------
		public boolean hasAdmin()
		{
			// Scans the permission vectors of all entries for "admin". Example: entries u1 →
			// [read] and u2 → [admin] give true; with no entries the empty table from getEntries
			// gives false.
			boolean hasAdmin = false;

			// A defaults panel that uses the parent's defaults has no list of its own to check, so
			// it always passes.
			if ((_isDefaultsPanel == true) &&
				(_useParentDefaults.isSelected() == true))
				return(true);
			// we are either not the defaults panel or we are
			// and parent defaults are not being used.
			Collection c = _tableModel.getEntries().values();

			// Each value is a permissions Vector; the edit dialog stores admin alone as "admin",
			// so a contains check is enough.
			for (Iterator itr = c.iterator(); itr.hasNext(); )
			{
				Vector perms = (Vector)itr.next();
				if (perms.contains("admin"))
				{
					hasAdmin = true;
					break;
				}
			}

			return(hasAdmin);
		}

		//----------------------------------------
		public ProjectAclInfo getProjectAclInfo()
		{
			// Returns null for a defaults panel using the parent's defaults; the OK handler stores
			// that null in the slot.
			if ((_isDefaultsPanel == true) &&
				(_useParentDefaults.isSelected() == true))
				return(null);
			// Copies the checkbox into the model's object before handing that same object out, so
			// the inherit flag is current both for the OK handler and for the
			// effective-permissions lookup.
			_tableModel._projectAclInfo.setInherit(_inheritBox.isSelected());
			return(_tableModel._projectAclInfo);
		}
		//----------------------------------------
		//----------------------------------------
		//----------------------------------------
		static class GetEffectivePermsThread extends SwingWorker
		{
			/**
			 * Panel whose owning dialog supplies the fetcher, folder reference and the folder tab
			 * to query.
			 */
			private MyTabPanel _panel;

			public GetEffectivePermsThread(MyTabPanel panel)
			{
				_panel = panel;
			}
			/**
			 * Shows a progress dialog, asks the fetcher for effective permissions using the folder
			 * tab's current, unsaved list, and returns them; on a ResioXcp it returns null, so
			 * finished shows nothing.
			 */
			public Object construct()
			{
				EffectivePermissions ep = null;

				CoreProgressDialog cpd = new CoreProgressDialog( _panel.dialog._i18N.getString( "getEffectivePermsTitle" ),
					_panel.dialog._i18N.getString( "getEffectivePermsText" ), "", 1, _panel.dialog._parent, true );

				// PROGRESS_DIALOG_DELAY is passed as the delay before the progress dialog appears.
				cpd.showDialog( PROGRESS_DIALOG_DELAY, true, 1 );
				try
				{

					// A new folder is looked up by server and project id plus the list being
					// edited; an existing one by server and resource id.
					if (_panel.dialog._isNewFolder == true)
					{
						// if a new folder, ask for the effective permissions based on what's in
						// this folder's tab panel
						ep = _panel.dialog._ff.getEffectivePermissionsForNewFolder(_panel.dialog._folderRef.getServerId(),
							_panel.dialog._folderRef.getProjectId(), _panel.dialog._thisFolderTab.getProjectAclInfo());
					}
					else
					{
						// if not a new folder, ask for the effective permissions by the
						// folder's resource id
						ep = _panel.dialog._ff.getEffectivePermissions(_panel.dialog._folderRef.getServerId(),
							_panel.dialog._folderRef.getResourceId(), _panel.dialog._thisFolderTab.getProjectAclInfo());
					}
					// The progress dialog is disposed on success here and on a ResioXcp in the
					// catch block below.
					cpd.dispose();
				}
				catch (ResioXcp rx)
				{
					cpd.dispose();
					// A ResioXcp with code 55 is dropped without a message; any other shows the
					// localized error text followed by the helper's message.
					if ( rx.getCode() != 55 )
					{
						CoreOptionPane.showMessage( _panel.dialog,
							_panel.dialog._i18N.getString( "getEffectivePermsErrorTitle" ),
							_panel.dialog._i18N.getString( "getEffectivePermsErrorText" ) +
							": " + ResioXcpHelper.getErrorMsg( rx ),
							JOptionPane.INFORMATION_MESSAGE );
					}
				}

				return(ep);
			}

			public void finished()
			{
				// getValue returns what construct returned, so null after a failure and this
				// method does nothing.
				EffectivePermissions ep = (EffectivePermissions)getValue();
				if (ep != null)
				{
					// The returned info goes through MyTableModel, so it is cloned and displayed
					// with the same renderer and special-name mapping as the tab tables.
					MyTableModel model = new MyTableModel(_panel.dialog, ep._projectAclInfo);
					Vector colNames = new Vector();
					colNames.addElement(_panel.dialog._i18N.getString("user"));
					colNames.addElement(_panel.dialog._i18N.getString("permissions"));
					model.setColumnIdentifiers(colNames);
					JTable table = new JTable(model);

					TableColumn tc = table.getColumn(colNames.elementAt(0));
					tc.setPreferredWidth(USER_ID_COLUMN_WIDTH);
					tc.setCellRenderer(new MyTableCellRenderer(_panel.dialog, table));
					tc = table.getColumn(colNames.elementAt(1));
					tc.setCellRenderer(new MyTableCellRenderer(_panel.dialog, table));
					tc.setPreferredWidth(PERMISSIONS_COLUMN_WIDTH);

					// make it so about 10 rows are showing
					Dimension tablePrefSize = table.getPreferredSize();
					// Example: with 16-pixel rows the viewport is 160 pixels high whatever the
					// entry count; the renderer can still grow individual rows.
					tablePrefSize.height = table.getRowHeight() * 10;
					table.setPreferredScrollableViewportSize(tablePrefSize);

					// create scroll pane that holds the table
					JScrollPane scrollPane = new JScrollPane(table);

					// The plain JTable has no Edit or Remove wiring and MyTableModel refuses cell
					// edits, so the view is read-only.
					JOptionPane.showMessageDialog(_panel.dialog, scrollPane,
						_panel.dialog._i18N.getString("effectivePermsTitle"),
						JOptionPane.PLAIN_MESSAGE);
				}
			}
		}


		/**
		 * The panel's table model; its _projectAclInfo is what getProjectAclInfo returns.
		 */
		MyTableModel _tableModel;
		JTable _table;
		JCheckBox _inheritBox;
		JButton _effectivePermsBtn;
		JCheckBox _useParentDefaults;
		JButton _addBtn;
		JButton _editBtn;
		JButton _removeBtn;
		private boolean _isDefaultsPanel;
		/**
		 * Owning dialog, used for strings, the parent window and the folder tab.
		 */
		private final ACLDialog dialog;


		//----------------------------------------
		final void addEntry()
		{
			// A new entry starts with only read ticked in the edit dialog.
			Vector perms = new Vector();
			perms.addElement("read");
			EditACLEntryDialog eed = new EditACLEntryDialog(this.dialog,
				"", perms, this.dialog._parent, true, this._isDefaultsPanel);
			eed.setTitle(this.dialog._i18N.getString("addACLEntry"));
			eed.centerOnScreen();
			int selection = eed.showDlg();
			if (selection == OK_SELECTED)
			{
				// A non-null permission vector for the id means the entry exists; the entry is
				// then not added and a message names it.
				if (_tableModel.getPermissionsForEntry(eed._userId) != null)
				{
					String nonDups;
					// Special ids are named by their localized labels. Example: choosing anonymous
					// stores "guest"; if "guest" is already listed the message shows the anonymous
					// label.
					if (eed._userId.equalsIgnoreCase("guest"))
						nonDups = this.dialog._i18N.getString("anonymous");
					else if (eed._userId.equalsIgnoreCase("dummy_owner"))
						nonDups = this.dialog._i18N.getString("creatorOfFolder");
					else
						nonDups = eed._userId;

					CoreOptionPane.showMessage(this.dialog._parent,
						this.dialog._i18N.getString("duplicateEntryTitle"),
							this.dialog._i18N.getString("duplicateEntryText", new String [] { nonDups }),
							JOptionPane.INFORMATION_MESSAGE);
				}

				else
				{
					// The password is null for anonymous and creator entries, because the edit
					// dialog sets it only when the new-user button is selected.
					_tableModel.addEntry(eed._userId, eed._newPassword, eed._permissions);
				}
			}
		}

		//----------------------------------------
		final void editEntry()
		{
			// Does nothing without a selected row, so a double click on an empty area is ignored.
			int row = _table.getSelectedRow();
			if (row > -1)
			{
				String userId = (String)_table.getValueAt(row, 0);
				// The edit dialog's OK clears and refills this same Vector object before
				// setPermissionsForEntry stores it and refreshes the table.
				Vector perms = (Vector)_table.getValueAt(row, 1);

				EditACLEntryDialog eed = new EditACLEntryDialog(this.dialog,
					userId, perms, this.dialog._parent, false, this._isDefaultsPanel);
				eed.setTitle(this.dialog._i18N.getString("editACLEntry"));
				eed.centerOnScreen();
				int selection = eed.showDlg();
				if (selection == OK_SELECTED)
				{
					// The user id cannot change while editing, since the field is disabled for
					// existing entries.
					_tableModel.setPermissionsForEntry(userId, eed._permissions);

					// A password is only changed when the user confirmed one through the password
					// button; otherwise the stored one is left alone.
					if (eed._newPassword != null)
						_tableModel.setPasswordForEntry(userId, eed._newPassword);
				}
			}
		}

	} // end class MyTabPanel



	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	static class EditACLEntryDialog extends CoreDialog
	{
		//----------------------------------------
		//-------------- public data -------------
		//----------------------------------------
		public int _selection;
		/**
		 * Public results read by addEntry and editEntry after showDlg; _newPassword stays null
		 * unless a password was confirmed.
		 */
		public String _newPassword;
		public String _userId;
		/**
		 * The caller's Vector, not a copy: OK clears and refills it with the ticked permission
		 * keys.
		 */
		public Vector _permissions;

		//----------------------------------------
		public EditACLEntryDialog(ACLDialog dialog, String userId, Vector permissions,
								  CoreWnd parent, boolean newEntry, boolean isDefaultsPanel)
		{
			super(parent);

			this.dialog = dialog;
			_selection = CANCEL_SELECTED;
			_newPassword = null;
			// Aliased so the permission boxes below can be preset from the caller's current
			// permissions.
			_permissions = permissions;
			_userId = userId;
			_newEntry = newEntry;

			// _thisDlg is this dialog; listeners use it as the owner for messages and to hide.
			_thisDlg = this;
			_thisDlg.setModal(true);

			// new user box
			JLabel userLabel = new JLabel(dialog._i18N.getString("userLbl"));
			JLabel userInfoLabel = new JLabel(dialog._i18N.getString("userInfoLbl"));
			userInfoLabel.setFont(new Font("Dialog", Font.PLAIN, 9));

			JLabel passwordLabel = new JLabel(dialog._i18N.getString("passwordLbl"));
			JLabel passwordConfirmLabel = new JLabel(dialog._i18N.getString("passwordConfirmLbl"));
			_passwordFld = new JPasswordField( 10 );
			_confirmPasswordFld = new JPasswordField( 10 );

			// new user, anonymous, creator of folder radio btns
			_newUserBtn = new JRadioButton(dialog._i18N.getString("newUserBtn"));
			// Fires whenever the button is selected or deselected, including when another button
			// of the group takes the selection, so choosing anonymous or creator greys out the
			// user and password fields.
			_newUserBtn.addChangeListener( new ChangeListener( )
				{
					public void stateChanged( ChangeEvent evt )
					{
						// user and password fields are only editable for a new user
						if (_newUserComponents != null)
						{
							for (int i = 0; i < _newUserComponents.size(); i++)
								((Component)_newUserComponents.elementAt(i)).setEnabled(_newUserBtn.isSelected());
						}
					}
				});
			_anonymousBtn = new JRadioButton(dialog._i18N.getString("anonymous"));
			// Shows the localized anonymous label in the user field; OK later replaces the id with
			// "guest", so the label only serves as display and to pass the empty check.
			_anonymousBtn.addChangeListener( new ChangeListener( )
				{
					public void stateChanged( ChangeEvent evt )
					{
						if (_anonymousBtn.isSelected())
							_userFld.setText(dialog._i18N.getString("anonymous"));
					}
				});
			_creatorBtn = new JRadioButton(dialog._i18N.getString("creatorOfFolder"));
			_creatorBtn.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent evt)
					{
						if (_creatorBtn.isSelected())
							_userFld.setText(dialog._i18N.getString("creatorOfFolder"));
					}
				});

			// The group makes the three user kinds mutually exclusive.
			ButtonGroup bg = new ButtonGroup();
			bg.add(_newUserBtn);
			bg.add(_anonymousBtn);
			bg.add(_creatorBtn);

			// permissions box
			JLabel permissionsLabel = new JLabel(dialog._i18N.getString("permissionsLbl"));

			// new entry panel components
			_userFld = new JTextField( 13 );
			// Special ids are shown by their localized labels, while _userId keeps the raw id for
			// the model.
			if (userId.equalsIgnoreCase("guest"))
			{
				_userFld.setText(dialog._i18N.getString("anonymous"));
			}
			else if (userId.equalsIgnoreCase("dummy_owner"))
			{
				_userFld.setText(dialog._i18N.getString("creatorOfFolder"));
			}
			else
				_userFld.setText(userId);

			// Existing entries keep their user id; only permissions and password can change.
			if (newEntry == false)
				_userFld.setEnabled(false);

			// permissions checkboxes
			_adminBox = new JCheckBox(dialog._i18N.getString("adminPerm"));
			_adminBox.setToolTipText(dialog._i18N.getString("adminBoxTooltip"));
			_readBox = new JCheckBox(dialog._i18N.getString("readPerm"));
			_writeResourceBox = new JCheckBox(dialog._i18N.getString("writeResourcesPerm"));
			_writeFolderBox = new JCheckBox(dialog._i18N.getString("writeFolderPerm"));
			_addFolderBox = new JCheckBox(dialog._i18N.getString("addFolderPerm"));
			_annotateBox = new JCheckBox(dialog._i18N.getString("annotatePerm"));

			// An action listener reacts only to clicks, not to setSelected calls: unticking read
			// also unticks both write boxes and admin, while annotate and add-folder stay as they
			// are.
			_readBox.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						if (_readBox.isSelected() == false)
						{
							_writeResourceBox.setSelected(false);
							_writeFolderBox.setSelected(false);
							_adminBox.setSelected(false);
						}
					}
				});

			// Ticking admin ticks and locks read, both write boxes and add-folder; unticking
			// unlocks them but leaves them ticked. Annotate is not affected.
			_adminBox.addChangeListener( new ChangeListener( )
				{
					public void stateChanged( ChangeEvent evt )
					{
						if (_adminBox.isSelected() == true)
						{
							_writeResourceBox.setSelected(true);
							_writeResourceBox.setEnabled(false);
							_addFolderBox.setSelected(true);
							_addFolderBox.setEnabled(false);
							_writeFolderBox.setSelected(true);
							_writeFolderBox.setEnabled(false);
							_readBox.setSelected(true);
							_readBox.setEnabled(false);
						}
						else
						{
							_writeResourceBox.setEnabled(true);
							_addFolderBox.setEnabled(true);
							_writeFolderBox.setEnabled(true);
							_readBox.setEnabled(true);
						}
					}

				});

			// Presets the boxes from stored keys; unknown keys are ignored.
			for (int i = 0; i < _permissions.size(); i++)
			{
				String perm = (String)_permissions.elementAt(i);

				if (perm.equals("admin"))
				{
					_adminBox.setSelected(true);
					// Admin implies the other boxes through its listener, so the loop stops.
					// Example: [read, admin] ticks read, then admin ticks the rest; [admin,
					// annotate] leaves annotate unticked.
					break;
				}
				if (perm.equals("read"))
					_readBox.setSelected(true);
				else if (perm.equals("add_modify_delete_resources"))
					_writeResourceBox.setSelected(true);
				else if (perm.equals("add_folder"))
					_addFolderBox.setSelected(true);
				else if (perm.equals("modify_delete_folder"))
					_writeFolderBox.setSelected(true);
				else if (perm.equals("annotate"))
					_annotateBox.setSelected(true);
			}

			// create buttons
			final JButton newPasswordBtn = new JButton(dialog._i18N.getString("passwordBtn"));
			final JButton cancel = new JButton(dialog._i18N.getString("cancel"));
			final JButton ok = new JButton(dialog._i18N.getString("ok"));

			// Laid out only for existing entries other than "guest" and "dummy_owner". Cancel
			// clears any password chosen earlier in this dialog.
			newPasswordBtn.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						NewPasswordDialog dlg = new NewPasswordDialog(
							EditACLEntryDialog.this, _parent);
						dlg.centerOnScreen();
						int selection = dlg.showDlg();
						if (selection == OK_SELECTED)
							EditACLEntryDialog.this._newPassword = dlg._passwordFld.getText();
						else
							EditACLEntryDialog.this._newPassword = null;
					}
				});
			// OK: validates, fixes the user id for new entries, then rebuilds the permissions list
			// from the boxes.
			ok.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						// first, make sure that permissions vector is cleared
						EditACLEntryDialog.this._permissions.clear();

						if (EditACLEntryDialog.this._newEntry == true)
						{
							// The field text is read even for anonymous and creator, where it
							// holds a localized label, and is then replaced by the special id.
							EditACLEntryDialog.this._userId = EditACLEntryDialog.this._userFld.getText();
							if (EditACLEntryDialog.this._userId.length() <= 0)
							{
								CoreOptionPane.showMessage(_thisDlg, dialog._i18N.getString("errorMsgTitle"),
									dialog._i18N.getString("userIdError"),
									JOptionPane.INFORMATION_MESSAGE);
								return;
							}

							if (_newUserBtn.isSelected())
							{
								// Both fields empty counts as a match, so a new user can get an
								// empty password.
								if (_passwordFld.getText().equals(_confirmPasswordFld.getText()) == false)
								{
									CoreOptionPane.showMessage(_thisDlg,
										dialog._i18N.getString("errorMsgTitle"),
										dialog._i18N.getString("passwordError"),
										JOptionPane.INFORMATION_MESSAGE);
									return;
								}
								// Only a new user gets a password; anonymous and creator leave
								// _newPassword null.
								EditACLEntryDialog.this._newPassword = _passwordFld.getText();
							}
							else if (_anonymousBtn.isSelected())
								EditACLEntryDialog.this._userId = "guest";
							else if (_creatorBtn.isSelected())
								EditACLEntryDialog.this._userId = "dummy_owner";

						}

						// Admin is stored alone as "admin". Example: admin and annotate ticked
						// give [admin], so annotate is not kept.
						if (_adminBox.isSelected())
						{
							EditACLEntryDialog.this._permissions.addElement("admin");
						}
						else
						{
							if (_readBox.isSelected())
								EditACLEntryDialog.this._permissions.addElement("read");
							if (_writeResourceBox.isSelected())
								EditACLEntryDialog.this._permissions.addElement("add_modify_delete_resources");
							if (_addFolderBox.isSelected())
								EditACLEntryDialog.this._permissions.addElement("add_folder");
							if (_writeFolderBox.isSelected())
								EditACLEntryDialog.this._permissions.addElement("modify_delete_folder");
							if (_annotateBox.isSelected())
								EditACLEntryDialog.this._permissions.addElement("annotate");
						}

						// Set only after all checks pass, so an early return keeps
						// CANCEL_SELECTED.
						EditACLEntryDialog.this._selection = OK_SELECTED;
						_thisDlg.hide();

					}
				});
			cancel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						EditACLEntryDialog.this._selection = CANCEL_SELECTED;
						_thisDlg.hide();
					}
				});

			// set layout of content
			GridBagLayout gbl = new GridBagLayout();
			_thisDlg.getContentPane().setLayout(gbl);

			GridBagConstraints gbc = new GridBagConstraints();

			JPanel buttonPanel = new JPanel(new GridBagLayout());
			buttonPanel.add(ok, gbc);
			gbc.gridx = 1;
			gbc.insets = new Insets(0, 10, 0, 0);
			buttonPanel.add(cancel, gbc);

			// New entries get the user-kind radio buttons, user field and two password fields;
			// edits get only a disabled user field and maybe the password button.
			if (newEntry == true)
			{
				JLabel userType = new JLabel(dialog._i18N.getString("userType"));

				JPanel userTypePanel = new JPanel( new GridBagLayout( ) );
				GridBagConstraints gbcc  = new GridBagConstraints( );
				userTypePanel.add(_newUserBtn, gbcc);
				gbcc.insets = new Insets(0, 5, 0, 0);
				gbcc.gridx = 1;
				userTypePanel.add(_anonymousBtn, gbcc);

				// The creator-of-folder choice is offered only on defaults panels.
				if (isDefaultsPanel == true)
				{
					gbcc.gridx = 2;
					userTypePanel.add(_creatorBtn, gbcc);
				}

				gbc = new GridBagConstraints( );
				gbc.insets = new Insets(13, 13, 5, 5);
				gbc.anchor = GridBagConstraints.NORTHEAST;
				this.add(userType, gbc, 0, 0, 1, 1);

				gbc.insets = new Insets(5, 13, 5, 5);
				this.add(userLabel, gbc, 0, 10, 1, 1);
				this.add(passwordLabel, gbc, 0, 20, 1, 1);
				this.add(passwordConfirmLabel, gbc, 0, 30, 1, 1);

				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.insets = new Insets(13, 5, 5, 13);
				this.add(userTypePanel, gbc, 1, 0, 1, 1);

				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0;
				gbc.insets = new Insets(5, 5, 0, 13);
				this.add(_userFld, gbc, 1, 10, 1, 1);
				gbc.insets = new Insets(2, 5, 5, 13);
				this.add(userInfoLabel, gbc, 1, 11, 1, 1);

				gbc.insets = new Insets(5, 5, 5, 13);
				this.add(_passwordFld, gbc, 1, 20, 1, 1);
				this.add(_confirmPasswordFld, gbc, 1, 30, 1, 1);

				// Exactly the seven components the new-user listener enables and disables; left
				// null for edits, which is why that listener checks for null.
				_newUserComponents = new Vector(7);
				_newUserComponents.addElement(userLabel);
				_newUserComponents.addElement(userInfoLabel);
				_newUserComponents.addElement(passwordLabel);
				_newUserComponents.addElement(passwordConfirmLabel);
				_newUserComponents.addElement(_userFld);
				_newUserComponents.addElement(_passwordFld);
				_newUserComponents.addElement(_confirmPasswordFld);

				// Makes new user the starting choice, with the user and password fields enabled.
				_newUserBtn.setSelected(true);
			}
			else
			{
				gbc.insets = new Insets(13, 13, 5, 5);
				gbc.fill = GridBagConstraints.NONE;
				gbc.anchor = GridBagConstraints.NORTHEAST;
				gbc.weightx = 0.0;
				gbc.weighty = 0.0;
				this.add(userLabel, gbc, 0, 0, 1, 1);

				gbc.anchor = GridBagConstraints.NORTHWEST;
				// Regular users get the password button in column 2, and the user field's right
				// inset shrinks to sit beside it.
				if ((_userId.equalsIgnoreCase("guest") == false) &&
					(_userId.equalsIgnoreCase("dummy_owner") == false) )
				{
					gbc.insets = new Insets(13, 5, 5, 13);
					this.add(newPasswordBtn, gbc, 2, 0, 1, 1);
					gbc.insets = new Insets(13, 5, 5, 5);
				}
				else
				{
					gbc.insets = new Insets(13, 5, 5, 13);
				}

				gbc.weightx = 1.0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				this.add(_userFld, gbc, 1, 0, 1, 1);
			}

			// The permission rows 50 to 75 span two columns so they line up under the user field
			// and the password button.
			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.NORTHEAST;

			gbc.insets = new Insets(5, 13, 5, 5);
			this.add(permissionsLabel, gbc, 0, 50, 1, 1);
			gbc.insets = new Insets(0, 5, 0, 13);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			this.add(_readBox, gbc, 1, 50, 2, 1);
			this.add(_annotateBox, gbc, 1, 55, 2, 1);
			this.add(_writeResourceBox, gbc, 1, 60, 2, 1);
			this.add(_addFolderBox, gbc, 1, 65, 2, 1);
			this.add(_writeFolderBox, gbc, 1, 70, 2, 1);
			this.add(_adminBox, gbc, 1, 75, 2, 1);

			gbc.insets = new Insets(13, 5, 13, 13);
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			// The OK/Cancel panel spans all three columns at the bottom-right.
			this.add(buttonPanel, gbc, 0, 90, 3, 1);

			// The content's preferred size after building becomes the minimum the resize listener
			// enforces.
			_minHeight = _thisDlg.getContentPane().getPreferredSize().height;
			_minWidth = _thisDlg.getContentPane().getPreferredSize().width;
			_thisDlg.setSize(_minWidth, _minHeight);
			_thisDlg.pack();

			// Example: with a minimum of 300 × 200, a content pane resized to 250 × 220 is set to
			// 300 × 220.
			_thisDlg.getContentPane().addComponentListener(new ComponentAdapter()
				{
					public void componentResized(ComponentEvent event)
					{
						Dimension		size = getContentPane().getSize();

						// prohibit dialog from getting too small.
						if (size.height < _minHeight)
							size.height = _minHeight;
						if (size.width < _minWidth)
							size.width = _minWidth;

						getContentPane().setSize(size);
					}
				});
		}
		//----------------------------------------
		public int showDlg()
		{
			// Modal, so this returns after OK or Cancel; _selection starts as CANCEL_SELECTED.
			this.show();
			return(_selection);
		}

		//----------------------------------------
		private void add(Component comp, GridBagConstraints gbc, int x, int y,
			int width, int height)
		{
			// Writes position and span into the caller's gbc, so later calls inherit its insets,
			// fill and anchor unless they reset them.
			gbc.gridx = x;
			gbc.gridy = y;
			gbc.gridwidth = width;
			gbc.gridheight = height;
			getContentPane( ).add( comp, gbc );
		}

		//----------------------------------------
		//----------------------------------------
		//----------------------------------------
		//----------------------------------------
		//----------------------------------------
		static class NewPasswordDialog extends CoreDialog
		{

			/**
			 * Public so the password button's listener can read the confirmed text.
			 */
			public JPasswordField _passwordFld;
			public int _selection;


			/**
			 * The dialog argument is the edit dialog whose _newPassword is set on OK; its own
			 * dialog field gives the shared strings.
			 */
			public NewPasswordDialog(EditACLEntryDialog dialog, CoreWnd parent)
			{
				super(parent);

				this.dialog = dialog;
				_selection = CANCEL_SELECTED;

				_thisDlg = this;
				_thisDlg.setTitle(dialog.dialog._i18N.getString("newPasswordTitle"));
				_thisDlg.setModal(true);

				// create buttons
				final JButton cancel = new JButton(dialog.dialog._i18N.getString("cancel"));
				final JButton ok = new JButton(dialog.dialog._i18N.getString("ok"));

				JLabel passwordLabel = new JLabel(dialog.dialog._i18N.getString("passwordLbl"));
				JLabel passwordConfirmLabel = new JLabel(dialog.dialog._i18N.getString("passwordConfirmLbl"));
				_passwordFld = new JPasswordField( 10 );
				_passwordConfirmFld = new JPasswordField( 10 );

				ok.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent evt)
						{
							// Both fields must hold the same text; two empty fields pass.
							if (_passwordFld.getText().equals(_passwordConfirmFld.getText()) == false)
							{
								CoreOptionPane.showMessage(_thisDlg,
									dialog.dialog._i18N.getString("errorMsgTitle"),
									dialog.dialog._i18N.getString("passwordError"),
									JOptionPane.INFORMATION_MESSAGE);
								return;
							}

							NewPasswordDialog.this._selection = OK_SELECTED;
							// The edit dialog's listener also sets _newPassword from _passwordFld
							// after showDlg, so both writes agree.
							dialog._newPassword = _passwordFld.getText();
							_thisDlg.hide();
						}
					});
				cancel.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent evt)
						{
							NewPasswordDialog.this._selection = CANCEL_SELECTED;
							_thisDlg.hide();
						}
					});


				// set layout of content
				GridBagLayout gbl = new GridBagLayout();
				_thisDlg.getContentPane().setLayout(gbl);

				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(13, 13, 0, 5);
				gbc.fill = GridBagConstraints.NONE;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.weightx = 0.0;
				gbc.weighty = 0.0;
				this.add(passwordLabel, gbc, 0, 0, 1, 1);
				gbc.insets = new Insets(5, 13, 0, 5);
				this.add(passwordConfirmLabel, gbc, 0, 1, 1, 1);
				gbc.insets = new Insets(13, 5, 0, 13);
				gbc.weightx = 1.0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				this.add(_passwordFld, gbc, 1, 0, 1, 1);
				gbc.insets = new Insets(5, 5, 0, 13);
				this.add(_passwordConfirmFld, gbc, 1, 1, 1, 1);

				gbc.fill = GridBagConstraints.NONE;
				gbc.weightx = 0.0;
				gbc.weighty = 0.0;
				// A plain JPanel lays out OK and Cancel side by side with its default layout.
				JPanel buttonPanel = new JPanel();
				buttonPanel.add(ok);
				buttonPanel.add(cancel);
				gbc.insets = new Insets(5, 5, 13, 13);
				gbc.anchor = GridBagConstraints.NORTHEAST;
				this.add(buttonPanel, gbc, 1, 2, 1, 1);

				_minHeight = _thisDlg.getContentPane().getPreferredSize().height;
				_minWidth = _thisDlg.getContentPane().getPreferredSize().width;
				_thisDlg.setSize(_minWidth, _minHeight);
				_thisDlg.pack();

				_thisDlg.getContentPane().addComponentListener(new ComponentAdapter()
					{
						public void componentResized(ComponentEvent event)
						{
							Dimension		size = getContentPane().getSize();

							// prohibit dialog from getting too small.
							if (size.height < _minHeight)
								size.height = _minHeight;
							if (size.width < _minWidth)
								size.width = _minWidth;

							getContentPane().setSize(size);
						}
					});
			}
			/**
			 * Modal, so this returns after OK or Cancel with the matching selection.
			 */
			public int showDlg()
			{
				_thisDlg.show();
				return(_selection);
			}

			int _minWidth;
			int _minHeight;
			CoreDialog _thisDlg;
			JPasswordField _passwordConfirmFld;
			/**
			 * Edit dialog that receives the new password.
			 */
			final EditACLEntryDialog dialog;

			private void add(Component comp, GridBagConstraints gbc, int x, int y,
				int width, int height)
			{
				gbc.gridx = x;
				gbc.gridy = y;
				gbc.gridwidth = width;
				gbc.gridheight = height;
				getContentPane( ).add( comp, gbc );
			}
		} // end NewPasswordDialog
		//----------------------------------------
		//----------------------------------------
		//----------------------------------------
		//----------------------------------------
		//----------------------------------------

		private JPanel _newUserPanel;
		/**
		 * User id field; for special ids it shows a localized label rather than the stored id.
		 */
		JTextField _userFld;
		JTextField _passwordFld;
		JTextField _confirmPasswordFld;
		JCheckBox _adminBox;
		JCheckBox _readBox;
		JCheckBox _writeResourceBox;
		JCheckBox _addFolderBox;
		JCheckBox _writeFolderBox;
		JCheckBox _annotateBox;
		/**
		 * True for Add, false for Edit; OK reads the user id and password only when true.
		 */
		boolean _newEntry;

		int _minWidth;
		int _minHeight;
		CoreDialog _thisDlg;
		JRadioButton _newUserBtn;
		JRadioButton _anonymousBtn;
		JRadioButton _creatorBtn;
		/**
		 * Null for edits; for new entries the seven components greyed out unless new user is
		 * selected.
		 */
		Vector _newUserComponents;
		final ACLDialog dialog;

	} // end class EditACLEntryDialog

	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	static class MyTableModel extends DefaultTableModel
	{
		/**
		 * A clone of the given info, or null when none was given; addEntry creates one on first
		 * use.
		 */
		public ProjectAclInfo _projectAclInfo;
		private final ACLDialog dialog;

		/**
		 * Works on a clone so edits stay out of the caller's object until the OK handler adopts
		 * the folder tab's model object.
		 */
		public MyTableModel(ACLDialog dialog, ProjectAclInfo pai)
		{
			this.dialog = dialog;
			if (pai != null)
				_projectAclInfo = (ProjectAclInfo)pai.clone();
		}

		//-----------------------------------------
		public int getColumnCount()
		{
			// Fixed at user and permissions, whatever the column identifiers.
			return(2);
		}
		//-----------------------------------------
		public int getRowCount()
		{
			if (_projectAclInfo == null)
				return(0);

			// One row per user id in the permissions table.
			return(_projectAclInfo.getPermissions( ).size( ));
		}
		//-----------------------------------------
		public Object getValueAt(int rowNum, int colNum)
		{
			// Rows follow the key set order of the Hashtable, rebuilt on each call; column 0 and
			// column 1 of a row agree as long as the table is not changed between calls. With no
			// info the row count is 0, so JTable asks for no cells.
			Hashtable perms = _projectAclInfo.getPermissions( );
			Set s = perms.keySet( );
			Object[] userIds = s.toArray( );

			if (colNum == 0)
				return(userIds[rowNum]);
			return(perms.get(userIds[rowNum]));
		}

		//-----------------------------------------
		public boolean isCellEditable(int row, int col)
		{
			// Cells are never edited in place; changes go through the edit dialog, which also
			// answers double clicks.
			return(false);
		}


		//-----------------------------------------
		public void removeEntry(String userId)
		{
			// The whole-table change makes JTable clear its selection, which through MyJTable
			// disables Edit and Remove again.
			_projectAclInfo.removeEntry(userId);
			this.fireTableDataChanged();
		}
		//-----------------------------------------
		public Hashtable getEntries()
		{
			// An empty table stands in for a missing list, so hasAdmin returns false instead of
			// failing.
			if (_projectAclInfo == null)
				return(new Hashtable());

			return(_projectAclInfo.getPermissions());
		}
		//-----------------------------------------
		public void addEntry(String userId, String password, Vector permissions)
		{
			// The first entry added to a panel that started with no list creates the list.
			if (_projectAclInfo == null)
				_projectAclInfo = new ProjectAclInfo();

			_projectAclInfo.addEntry(userId, password, permissions);
			this.fireTableDataChanged();
		}
		//-----------------------------------------
		public Vector getPermissionsForEntry(String userId)
		{
			// Null both for a missing list and for an unknown id, which addEntry treats as not a
			// duplicate.
			if (_projectAclInfo == null)
				return(null);

			return(_projectAclInfo.getPermissionsForEntry(userId));
		}
		//-----------------------------------------
		public void setPermissionsForEntry(String userId, Vector permissions)
		{
			// Needs a list to exist; editEntry only calls it for a selected row, so entries exist.
			_projectAclInfo.setPermissionsForEntry(userId, permissions);
			this.fireTableDataChanged();
		}

		//-----------------------------------------
		public void setPasswordForEntry(String userId, String password)
		{
			// No table event here, since passwords are not shown in the table.
			_projectAclInfo.setPasswordForEntry(userId, password);
		}


	} // end class MyTableModel
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	//-------------------------------------------
	private void add(Component comp, GridBagConstraints gbc, int x, int y, int width, int height)
	{
		// Same helper as in the edit dialog: writes position and span into gbc, then adds to the
		// content pane.
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		this.getContentPane().add(comp, gbc);
	}
	//-------------------------------------------
	// Cell renderer for the ACL tables. Col 0 is a user id
	// string shown as a display name, col 1 is a vector of
	// permissions shown one per line.
	private static class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * The table whose row heights this renderer adjusts and whose enabled state it mirrors.
		 */
		private JTable _table;
		private final ACLDialog dialog;
		//----------------------------------------
		public MyTableCellRenderer(ACLDialog dialog, JTable table)
		{
			this.dialog = dialog;
			_table = table;
		}
		//----------------------------------------
		public Component getTableCellRendererComponent(JTable table, Object value,
			 boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Example: [read, annotate] renders as the read label, a line break, then the annotate
			// label; a key not listed below shows as "unknown", and an empty vector gives an empty
			// area.
			if (value instanceof Vector)
			{
				Vector vector = (Vector)value;
				String s = "";
				for (Iterator itr = vector.iterator(); itr.hasNext(); )
				{
					String perm = (String)itr.next();
					String nonPerm = "unknown";

					if (perm.equals("read"))
						nonPerm = dialog._i18N.getString("readPerm");
					else if (perm.equals("annotate"))
						nonPerm = dialog._i18N.getString("annotatePerm");
					else if (perm.equals("add_modify_delete_resources"))
						nonPerm = dialog._i18N.getString("writeResourcesPerm");
					else if (perm.equals("add_folder"))
						nonPerm = dialog._i18N.getString("addFolderPerm");
					else if (perm.equals("modify_delete_folder"))
						nonPerm = dialog._i18N.getString("writeFolderPerm");
					else if (perm.equals("admin"))
						nonPerm= dialog._i18N.getString("adminPerm");
					// A newline goes between entries only, so there is no trailing blank line.
					s += nonPerm;
					if (itr.hasNext())
						s += "\n";
				}
				JTextArea ta = new JTextArea(s);
				// Using the renderer's font keeps both columns in the same typeface.
				ta.setFont(this.getFont());

				if (isSelected)
				{
					ta.setForeground(table.getSelectionForeground());
					ta.setBackground(table.getSelectionBackground());
				}
				else
				{
					ta.setForeground(table.getForeground());
					ta.setBackground(table.getBackground());
				}
				// The text area's preferred height grows with the number of permission lines and
				// sets the height this row needs.
				int reqRowHeight = ta.getPreferredSize().height;

				// the row height is changed later on the event thread,
				// not while rendering
				if (_table.getRowHeight(row) != reqRowHeight)
				{
					// Queued only when the height differs; after the change the next paint finds
					// them equal and queues nothing more.
					SwingUtilities.invokeLater(dialog.new TableRowHeightRunnable(row, reqRowHeight, _table ));
				} // end if

				// Greyed out together with the table.
				ta.setEnabled(_table.isEnabled());
				return(ta);
			}
			else if (value instanceof String)
			{
				// Maps the special ids "guest" and "dummy_owner" to localized labels, matching
				// case-insensitively; other ids show unchanged.
				String userId = (String)value;
				if (userId.equalsIgnoreCase("guest"))
					value = dialog._i18N.getString("anonymous");
				else if (userId.equalsIgnoreCase("dummy_owner"))
					value = dialog._i18N.getString("creatorOfFolder");
			}
			// Passing false for hasFocus leaves out the focus border on user cells.
			Component c = super.getTableCellRendererComponent(table, value, isSelected,
				false, row, column);

			c.setEnabled(_table.isEnabled());
			return(c);
		}

	} // end MyTableCellRenderer
	//-------------------------------------------------------------------------
	private class TableRowHeightRunnable implements Runnable
	{
		/**
		 * Row index and height captured when the renderer queued the change.
		 */
		private int _row;
		private int _height;
		private JTable _table;


		public TableRowHeightRunnable(int row, int height, JTable table )
		{
			_row = row;
			_height = height;
			_table = table;
		}

		/**
		 * Sets only this row's height; the table repaints, and the renderer then finds the heights
		 * equal.
		 */
		public void run()
		{
			_table.setRowHeight(_row, _height);
		}

	} // end class TableRowHeightRunnable

}
