/*
 * Runs a modal dialog in which the user browses folders through a ResourceChooser and picks
 * resources, either adding one directly or collecting several in a LinkTable before confirming
 * them all. The constructor builds the widgets and wires the button handlers, then lays out either
 * the browser alone or the browser plus the link table. Each handler records a result code in
 * _selection and hides the dialog; showDlg returns that code, and getSelectedResources returns the
 * chosen identities. The static _advanced and _lastLocation are shared by every instance, so later
 * dialogs read the layout mode and starting folder left by earlier ones. Without a FolderFetcher
 * only the link table part is built.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.importResource.ImportResourceMod;
import nlk.util.FolderFetcher;

public class AddDialog extends CoreDialog
{
	/**
	 * Result codes that showDlg returns; button handlers store one of them in _selection.
	 */
	public static int CANCEL_SELECTED = 0;
	public static int ADD_SELECTED = 1;
	public static int BACKGROUND_SELECTED = 2;

	
	/**
	 * Delegates with background use and external links both turned off.
	 */
	public AddDialog(FolderFetcher ff, Vector links, boolean showResourceGroups, boolean editMode, String kmPath, CoreWnd parent, FolderEntry folder)
	{
		this(ff, links, showResourceGroups, editMode, kmPath, parent, folder, false, false);	
	}
	/**
	 * A null ff leaves _rc and every browser widget null; showDlg and several handlers test _rc or
	 * ff for that case.
	 */
	public AddDialog(FolderFetcher ff, Vector links, boolean showResourceGroups, boolean editMode, String kmPath, CoreWnd parent, FolderEntry folder, boolean bBackgroundCapable,boolean externalLinkCapable)
	{
		super(parent, "title", true);
		_thisDlg = this;
		_i18N= new I18N("nlk.util.resourceChoosers.encodings.AddDialog");
		_showResourceGroups = showResourceGroups;
		_editMode = editMode;
		_kmPathStr = kmPath;
		_bBackgroundCapable = bBackgroundCapable;
		_allowExternalLink = externalLinkCapable;

		// Everything below that touches _rc, _add, _addToList or _hierarchyViewer is guarded by ff
		// != null for the same reason.
		if (ff != null) {
		    _folderFetcher = ff;
		    if (folder != null) {
			// Browsing starts in the given folder, else in a top entry built with 0.
			_rc = new ResourceChooser(_folderFetcher, this, folder);
		    } else {
			_rc = new ResourceChooser(_folderFetcher, this, new TopEntry(0));
		    }
		    _spacer = new JPanel();
		    _spacer.setOpaque(false);

		    try {
			_moreOptionsB = new JButton(ImageLoader.getImageAsImageIcon(this, "hide_icon.gif"));
			_moreOptionsB.setMargin(new Insets(0, 0, 0, 0));
			_moreOptionsB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		    } catch (ImageNotFoundXcp e) {e.printStackTrace();}
		    _add = new JButton(_i18N.getString("add"));
		    _addToList = new JButton(_i18N.getString("addtolist"));
		    // Both add buttons stay disabled until the selection listener below sees an entry it
		    // accepts.
		    _add.setEnabled(false);
		    _addToList.setEnabled(false);

		    _hierarchyViewer = _rc.getViewerComponent();
		    _hierarchyViewer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		    _hierarchyViewer.addMouseListener(new AddDialog.MyMouseListener());
		    // Places and file-system roots cannot be added. Directories can only go to the list,
		    // and only while the advanced layout shows and resource groups are off. Plain files
		    // enable both buttons, and any other entry type disables both.
		    _hierarchyViewer.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
			    FolderEntry fe = (FolderEntry) _hierarchyViewer.getSelectedValue();
			    if (fe instanceof ViewEntry) {
				ViewEntry ve = (ViewEntry) fe;
				if (ve.isPlace()) {
				    _add.setEnabled(false);
				    _addToList.setEnabled(false);
				} else if (ve.isDir()) {
				    _add.setEnabled(false);
				    _addToList.setEnabled(_advanced && !_showResourceGroups);
				} else {
				    _add.setEnabled(true);
				    _addToList.setEnabled(true);
				}
			    } else if (fe instanceof FileSystemEntry) {
				FileSystemEntry fse = (FileSystemEntry) fe;
				if (fse._isRoot) {
				    _add.setEnabled(false);
				    _addToList.setEnabled(false);
				} else if (fse.isDir()) {
				    _add.setEnabled(false);
				    _addToList.setEnabled(_advanced && !_showResourceGroups);
				} else {
				    _add.setEnabled(true);
				    _addToList.setEnabled(true);
				}
			    } else {
				_add.setEnabled(false);
				_addToList.setEnabled(false);
			    }
			}
		    });
		    _hierarchyViewerPane = new JScrollPane(_hierarchyViewer);

		    _hierarchyNavigator = _rc.getNavigatorComponent();
		    _placesView = _rc.getPlacesViewBtn();                
		    _myView = _rc.getMyViewBtn();
		    _desktop = _rc.getDesktopBtn();
		    _parentDir = _rc.getParentDirBtn();

		    // Add to list compares server ids against this info; if fetching fails it stays null.
		    try {
			_localRootResourceInfo  = _folderFetcher.getLocalInfo();
		    }catch (Exception e){e.printStackTrace();}
		}
		_cancel = new JButton(_i18N.getString("cancel"));
		_remove = new JButton(_i18N.getString("remove"));
		_edit = new JButton(_i18N.getString("edit"));
		_addAll = new JButton();
		_edit.setEnabled(false);
		_remove.setEnabled(false);

		// The table starts from the passed links, and Edit and Remove are handed to it to enable.
		_linkTable = new LinkTable(showResourceGroups, links,externalLinkCapable,_thisDlg);
		_linkTable.addButtonToEnable(_edit);
		_linkTable.addButtonToEnable(_remove);
		// Add All is usable only when the table already holds links.
		_addAll.setEnabled(!_linkTable.isEmpty());

		GridBagLayout gb = new GridBagLayout();
		getContentPane().setLayout(gb);

		// Title and Add All label: resource groups in edit mode give "editResourceLinks" and
		// "update"; every other case uses "addAll".
		if (showResourceGroups) {
			if (editMode) {
				setTitle(_i18N.getString("editResourceLinks"));
				_addAll.setText(_i18N.getString("update"));
			} else {
				setTitle(_i18N.getString("addResourceLinks"));
					_addAll.setText(_i18N.getString("addAll"));
			}
		} else {
			setTitle(_i18N.getString("addResources"));
				_addAll.setText(_i18N.getString("addAll"));
		}

		// Order matters: layoutNormal builds the browser rows and sets _cancelAdd, which
		// layoutAdvanced then swaps for Add to list before appending the table rows below. Passing
		// links always leads to the advanced layout.
		if (ff != null) layoutNormal(); // creates the normal layout
		if (links != null) // links were passed, we should use the advanced
		{
		    layoutAdvanced();
		}
		else if (_advanced) // layout was advanced the previous time we saw it
		     {
			 try {_moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));}
			 catch (ImageNotFoundXcp e) {e.printStackTrace();}
			 layoutAdvanced();
		     }else
		       {
			  try {_moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));}//sets non-advanced icon
			  catch (ImageNotFoundXcp e) {e.printStackTrace();}
		       }

		setResizable(true);
		// Keeps the dialog from shrinking below the stored minimum: with resource groups off, a
		// resize to 500 wide is set back to 699, and the same happens for a height at or under
		// 406.
		getContentPane().addComponentListener(new ComponentListener() {
			public void componentShown(ComponentEvent e) {}
			public void componentResized(ComponentEvent e) {
				if (getSize().width <= _minWidth) setSize(_minWidth, getSize().height);
				if (getSize().height <= _minHeight) setSize(getSize().width, _minHeight);
			}
			public void componentMoved(ComponentEvent e) {}
			public void componentHidden(ComponentEvent e) {}
		});

		//=========== REMOVE ===================
		_remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Once the table is empty, Edit and Remove turn off. Add All stays enabled only in
				// edit mode, which lets an emptied list still be confirmed.
				_linkTable.removeLink();

				if (_linkTable.isEmpty())
				{
					_remove.setEnabled(false);
					_edit.setEnabled(false);
					_addAll.setEnabled(_editMode);
				}
			}
		});

		//=========== ADD ALL ===================
		_addAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Each link that has resource info must pass the name check. The first invalid
				// name shows a message and returns, leaving the dialog open and _selection
				// unchanged, though _selectedResources already holds the table data.
				_selectedResources = _linkTable.getData();
				for (ResourceIdentity resourceIdentity : (Vector<ResourceIdentity>) _selectedResources) {
					if (resourceIdentity._resourceInfo != null) {
						String name = resourceIdentity._resourceInfo.getResourceName();
						if (!EditLinkDialog.isResourceNameValid(name)) {
							String args[] = {name};
							CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidResourceNameTitle"), _i18N.getString("invalidResourceNameText", args), 0);
							return;
						}
					}
				}
				// Remembers the current folder in the static _lastLocation so the next dialog
				// opens there.
				if (_rc != null) _lastLocation = _rc.getCurrentFolder();
				_selection = ADD_SELECTED;
				hide();
			}
		});

		_edit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				_linkTable.editSelection();
			}
		});

		_cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				_selection = CANCEL_SELECTED;
				hide();
			}
		});

		if (ff != null)
		{
		    //=========== ADD ===================
		    _add.addActionListener(new ActionListener()
		    {
			    public void actionPerformed(ActionEvent e)
			    {
				// Adds the single selected entry: its identity goes through the link editor first.
				// A save appends it to the table data and gives ADD_SELECTED, a cancel gives
				// CANCEL_SELECTED, and the dialog hides either way.
				_lastLocation = _rc.getCurrentFolder();
				ResourceIdentity ri = ImportResourceMod.createIdentity((FolderEntry)_hierarchyViewer.getSelectedValue(), _kmPathStr, _folderFetcher, _showResourceGroups, _parent);
				if (ri == null) return; // the identity could not be created
				if (_linkTable.editSelection(ri)) // did the user press save or cancel
				{ 
				    _selectedResources = _linkTable.getData();
				    // A null result from getData is replaced by a one-slot vector so the new
				    // identity can still be appended.
				    if ( _selectedResources == null) _selectedResources = new Vector(1);
				    _selectedResources.addElement(ri);
				    _selection = ADD_SELECTED;
				}
				else _selection = CANCEL_SELECTED;
				hide();
			    }
			});

		    //========= ADD To List =======================================
		    _addToList.addActionListener(new ActionListener()
		    {
			    public void actionPerformed(ActionEvent event)
			    {
				// note that you can also select multiple items
				Object[] fileObjects = _hierarchyViewer.getSelectedValues();

				// Directories are expanded into their entries. File-system folders are walked
				// through getFileSystemEntries. View folders are listed here only when they live
				// on the same server as the local root; others go to a background thread. Entries
				// whose identity cannot be created come back null and are skipped.
				for (int i = 0; i < fileObjects.length; i++)
				{
					FolderEntry fe = (FolderEntry) fileObjects[i];
					if (fe instanceof FileSystemEntry)
					{
						FileSystemEntry fse = (FileSystemEntry) fe;
						if (fse.isDir())
						{
							Vector subList = new Vector();
							ImportResourceMod.getFileSystemEntries(fse.getFileRepresentation(), subList, "");
							for (int j = 0; j < subList.size(); j++)
							{
								ResourceIdentity ri = ImportResourceMod.createIdentity((FileSystemEntry) subList.elementAt(j), _kmPathStr, _folderFetcher, _showResourceGroups, _parent);
								if (ri != null) _linkTable.addLink(ri); // if ri is null, for some reason you could not create an identity
							}
						}
						else
						{
							ResourceIdentity ri = ImportResourceMod.createIdentity(fse, _kmPathStr, _folderFetcher, _showResourceGroups, _parent);
							if (ri != null) _linkTable.addLink(ri);
						}
					}
					else if (fe instanceof ViewEntry)
					{
						ViewEntry ve = (ViewEntry) fe;
						if (ve.isDir())
						{
							ResourceInfo ri = ve.getResourceInfo();
							// Same cached server id as the local root means the folder is listed
							// synchronously on this thread.
							if (_localRootResourceInfo.getCachedServerId().equals(ri.getCachedServerId())) {
								Vector subList = new Vector();
								try {
									// On failure a ResioXcp is shown to the user; whatever entries
									// subList already holds are still added below.
									ImportResourceMod.getViewEntries(ri, subList, "", _folderFetcher);
								}catch (Exception e)
								{
									if (e instanceof ResioXcp)
									{
										String[] args = {ri.getResourceName()};
										showResioXcp((ResioXcp)e, _i18N.getString("getFolderTOCError", args));
									}
									else
									{
										e.printStackTrace();
									}
								}									
								for (int j = 0; j < subList.size(); j++)
								{
									ResourceIdentity rid = ImportResourceMod.createIdentity((ViewEntry) subList.elementAt(j), _kmPathStr, _folderFetcher, _showResourceGroups, _parent);
									if (rid != null) _linkTable.addLink(rid);
								}
							}
							else
							{
								// The handler returns at once and the thread adds the remote
								// folder's entries to the table later.
								new AddRemoteFolderThread(ri).start();
							}
						}
						else
						{
							ResourceIdentity rid = ImportResourceMod.createIdentity(ve, _kmPathStr, _folderFetcher, _showResourceGroups, _parent);
							if (rid != null) _linkTable.addLink(rid);
						}

					}
				}
				// Add All turns on as soon as the table holds any link.
				if (!_linkTable.isEmpty()) _addAll.setEnabled(true);
			    }
			});

		    _moreOptionsB.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    System.out.println("***>>>");
				    System.out.println("***>>>  Action performed :" + e.getActionCommand());
				    System.out.println("***>>>");
				    // Toggles between layouts, with the hide icon shown in advanced mode and the
				    // show icon in normal mode.
				    if(_advanced==false)//means i want to go to show advanced mode
				    {
					try {_moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "hide_icon.gif"));} //sets advanced icon
					catch (ImageNotFoundXcp ee) {ee.printStackTrace();}
					_advanced = true;
					layoutAdvanced();
					// Re-selecting the current index fires the selection listener again, so Add to
					// list is enabled according to the new _advanced value. This happens only for
					// an index above 0.
					int s = _hierarchyViewer.getSelectedIndex();
					if (s > 0)
					{
					    _hierarchyViewer.clearSelection();
					    _hierarchyViewer.setSelectedIndex(s);
					}
				    }else //means we are currently in advanced mode and want to get to regular mode
				      {
					  try {_moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));} //sets normal icon
					  catch (ImageNotFoundXcp ee) {ee.printStackTrace();}
					  _advanced = false;
					  // layoutNormal clears the content pane, which drops the table rows the
					  // advanced layout added.
					  layoutNormal();
				      }
				}
			    }
			 );
		    // Reopens the browser at the folder stored by an earlier Add or Add All.
		    if (_lastLocation != null) _rc.go(_lastLocation);
		}
		SysUtils.centerDialog(this);
	}




	//====================================================================================
	public int showDlg()
	{
		if (!_editMode && _rc == null && _linkTable.getData().size() == 1)
		{
				if (_linkTable.editSelection((ResourceIdentity) _linkTable.getData().elementAt(0), getTitle(), _bBackgroundCapable))
				{
					if (_linkTable.useAsBackground())
						return BACKGROUND_SELECTED;
					else
					{
						_selectedResources = _linkTable.getData();
						return ADD_SELECTED;
					}
				}
				else
					return CANCEL_SELECTED;
		}
		else
		{
			show();
			return _selection;
		}
	}

	/**
	 * Holds data only after an add path ran; otherwise it is the empty ten-slot vector created
	 * with the field.
	 */
	public Vector getSelectedResources() { return _selectedResources; }

	/**
	 * Rebuilds the content pane from scratch for the browser-only view: navigator and shortcut
	 * icons on row 0, the single-selection list on row 1, then the toggle, a spacer and Add/Cancel
	 * on row 2.
	 */
	private void layoutNormal()
	{
	    _advanced = false;
	    getContentPane().removeAll();
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.insets = new Insets(0, 12, 0, 0);

	    JPanel pAttachNav = new JPanel();
	    _hierarchyNavigator.setPreferredSize(new Dimension(400, 23));
	    _hierarchyNavigator.setMinimumSize(new Dimension(200, 20));
	    pAttachNav.setLayout(new GridBagLayout());
	    GridBagConstraints gbcA = new GridBagConstraints();
	    gbcA.insets = new Insets(13, 0, 0, 0);
	    gbcA.gridx = 0; gbcA.gridy = 0; gbcA.gridwidth = 1; gbcA.gridheight = 4;
	    gbcA.anchor = GridBagConstraints.NORTH;
	    pAttachNav.add(_hierarchyNavigator, gbcA);

	    _parentDir.setMargin(new Insets(0, 0, 0, 0));
	    _parentDir.setToolTipText(_i18N.getString("up"));
	    _desktop.setMargin(new Insets(0, 0, 0, 0));
	    _desktop.setToolTipText(_i18N.getString("desktop"));
	    _myView.setMargin(new Insets(0, 0, 0, 0));
	    _myView.setToolTipText(_i18N.getString("myView"));
	    _placesView.setMargin(new Insets(0, 0, 0, 0));
	    _placesView.setToolTipText(_i18N.getString("placesView"));
	    _parentDir.setBorderPainted(false);
	    _parentDir.setContentAreaFilled(false);
	    _desktop.setBorderPainted(false);
	    _desktop.setContentAreaFilled(false);
	    _placesView.setBorderPainted(false);
	    _placesView.setContentAreaFilled(false);
	    _myView.setBorderPainted(false);
	    _myView.setContentAreaFilled(false);

	    JLabel lab1 = new JLabel(_i18N.getString("up"));
	    JLabel lab2 = new JLabel(_i18N.getString("desktop"));
	    JLabel lab3 = new JLabel(_i18N.getString("myView"));
	    JLabel lab4 = new JLabel(_i18N.getString("placesView"));
	    JLabel[] arrLabels = {lab1, lab2, lab3, lab4};

	    IconLabel iconl1 = new IconLabel(_parentDir, lab1);
	    IconLabel iconl2 = new IconLabel(_desktop, lab2);
	    // Labels are paired by meaning, not by number: lab4 is the places label and lab3 is my
	    // view, so the icons appear as up, desktop, places, my view.
	    IconLabel iconl3 = new IconLabel(_placesView, lab4);
	    IconLabel iconl4 = new IconLabel(_myView, lab3);
	    IconLabel[] arrIcons = {iconl1, iconl2, iconl3, iconl4};

	    PanelIconLabel pil = new PanelIconLabel(arrIcons);
	    pil.setGridInsets(0, 5, 0, 5);
	    pil.setPanelInsets(10, 0, 10, 13);
	    _iconsPanel = pil.getPanel();

	    gbcA.insets = new Insets(0, 0, 0, 0);
	    gbcA.gridx = 1; gbcA.gridy = 0; gbcA.gridwidth = 1; gbcA.gridheight = 1;
	    pAttachNav.add(_iconsPanel, gbcA);

	    gbc.fill = gbc.NONE;
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.weightx = 0;
	    gbc.weighty = 0;
	    add(pAttachNav, gbc, 0, 0, 3, 1);
	    _hierarchyViewer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    _hierarchyViewerPane.setPreferredSize(new Dimension(350, 90));
	    _hierarchyViewerPane.setMinimumSize(new Dimension(350, 90));

	    gbc.insets = new Insets(2, 13, 2, 13);
	    gbc.fill = gbc.HORIZONTAL;
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.weightx = 100;
	    gbc.weighty = 0;

	    add(_hierarchyViewerPane, gbc, 0, 1, 3, 1);
	    gbc.fill = GridBagConstraints.NONE;
	    gbc.insets = new Insets(5, 13, 5, 5);
	    JPanel showPanel = new JPanel();
	    _moreOptionsLabel = new JLabel(_i18N.getString("showResourceList"));
	    showPanel.add(_moreOptionsB);
	    showPanel.add(_moreOptionsLabel);
	    add(showPanel, gbc, 0, 2, 1, 1);

	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    add(_spacer, gbc, 1, 2, 1, 1);

	    _cancelAdd = new JPanel();
	    _cancelAdd.add(_add);
	    _cancelAdd.add(_cancel);
	    gbc.fill = GridBagConstraints.NONE;
	    gbc.anchor = GridBagConstraints.EAST;
	    add(_cancelAdd, gbc, 2, 2, 1, 1);
	    // Preferred size is read from the freshly added components before packing.
	    int width = (int) getContentPane().getPreferredSize().getWidth();
	    int height = (int) getContentPane().getPreferredSize().getHeight();

	    /*
	     * Storing the minimum width and height in order to check if the contents pane is too small
	     * If the pane is smaller than the min size is should be on, its size is reset.
	     */
	    if (_showResourceGroups) {_minWidth = 625; _minHeight = 433;}
	    else {_minWidth = 699; _minHeight = 406;}
	    setSize(width, height);
	    pack();
	}

	/**
	 * Adds to the current pane rather than clearing it. Add/Cancel on row 2 is replaced by Add to
	 * list, and the table, the optional external-link box and the button rows are placed at rows 6
	 * to 8. GridBagLayout leaves the unused rows 3 to 5 empty.
	 */
	private void layoutAdvanced()
	{
	    _advanced = true;
	    // The label only exists after layoutNormal has run, so it is null when there is no
	    // browser.
	    if (_moreOptionsLabel != null) _moreOptionsLabel.setText(_i18N.getString("hideResourceList"));

	    GridBagConstraints gbc = new GridBagConstraints();
	    // Multiple selection here is what lets Add to list take several entries at once.
	    if (_hierarchyViewer != null) _hierarchyViewer.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    // _cancelAdd is null when no browser layout was built, and then only the table part is
	    // laid out.
	    if (_cancelAdd != null)
	    {
		remove(_cancelAdd);
		JPanel separator = new JPanel();
		separator.setPreferredSize(new Dimension(300, 1));
		separator.setMaximumSize(new Dimension(300, 1));
		separator.setBackground(Color.black);

		gbc.gridwidth = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 13, 5, 13);
		gbc.fill = gbc.NONE;
		gbc.anchor = gbc.EAST;
		gbc.weightx = 0;
		_addToList.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
		add(_addToList, gbc, 1, 2, 1, 1);
	    }


	    JLabel tipL = new JLabel(_i18N.getString("doubleclickanitemtoedit"));
	    tipL.setBackground(new Color(218, 219, 220));
	    tipL.setFont(new Font("Arial", Font.PLAIN, 11));

	    JPanel tblPanel = new JPanel();
	    tblPanel.setLayout(new GridBagLayout());
	    tblPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
	    JTable tbl = _linkTable.getTableComponent();
	    tbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

	    _resourcesToAdd = new JScrollPane(tbl);// a scrollable panel
	    _resourcesToAdd.getViewport().setBackground(new Color(255, 255, 255));
	    _resourcesToAdd.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	    Dimension _inner = tbl.getPreferredSize();
	    // The viewport is 4 pixels wider than the table's preferred width and fixed at 130 high.
	    _resourcesToAdd.setPreferredSize(new Dimension(_inner.width+4,130));

	    GridBagConstraints gbc2 = new GridBagConstraints();
	    gbc.insets = new Insets(0, 0, 0, 0);
	    gbc2.gridx = 0; gbc2.gridy = 0; gbc2.weightx = 100; gbc2.weighty = 100;
	    gbc2.fill = gbc2.BOTH;
	    gbc2.anchor = gbc2.CENTER;
	    tblPanel.add(_resourcesToAdd, gbc2);

	    JPanel pTip = new JPanel();
	    gbc2.gridx = 0; gbc2.gridy = 0; gbc2.weightx = 0; gbc2.weighty = 0;
	    gbc2.fill = gbc2.NONE;
	    gbc2.anchor = gbc2.WEST;
	    gbc2.insets = new Insets(0, 0, 0, 0);
	    pTip.add(tipL, gbc2);

	    gbc2.gridx = 0; gbc2.gridy = 1; gbc2.weightx = 100; gbc2.weighty = 1;
	    gbc2.anchor = gbc2.WEST;
	    tblPanel.add(pTip, gbc2);

	    gbc.insets = new Insets(5, 13, 5, 13);
	    gbc.fill = gbc.BOTH;
	    gbc.anchor = gbc.WEST;
	    gbc2.gridx = 0; gbc2.gridy = 1;
	    gbc.weightx = 1;
	    gbc.weighty = 1;
	    add(tblPanel, gbc, 0, 6, 2, 1);

	    if (_allowExternalLink)
	    {
		    JCheckBox externalLink_cb = new JCheckBox(_i18N.getString("externalLink"));
		    // Applies the checkbox state to every link in the table at click time; links added
		    // afterwards keep their own value until the box is clicked again.
		    externalLink_cb.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
				    JCheckBox cb = (JCheckBox)event.getSource();
				    for (Iterator i=_linkTable.getData().iterator(); i.hasNext(); )
				    	 ((ResourceIdentity)i.next())._linkToExternalFile = cb.isSelected();
				}
			    });
		    
		    gbc.insets = new Insets(5, 13, 0, 13);
		    gbc.fill = gbc.NONE;
		    gbc.weightx = 0;
		    gbc.weighty = 0;
		    add(externalLink_cb, gbc, 0, 7, 1, 1);
	    }

	    JPanel grpEditRemove = new JPanel();
	    _remove.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
	    _edit.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
	    grpEditRemove.add(_remove);
	    grpEditRemove.add(_edit);
	    gbc.insets = new Insets(5, 13, 5, 5);
	    gbc.fill = gbc.NONE;
	    gbc.anchor = gbc.NORTHWEST;
	    gbc.weightx = 0;
	    gbc.weighty = 0;
	    add(grpEditRemove, gbc, 0, 8, 1, 1);

	    JPanel grpAddCancel = new JPanel();
	    _addAll.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
	    _cancel.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
	    grpAddCancel.add(_addAll);
	    grpAddCancel.add(_cancel);
	    gbc.insets = new Insets(5, 5, 5, 13);
	    gbc.anchor = gbc.SOUTHEAST;
	    add(grpAddCancel, gbc, 1, 8, 1, 1);

	    int width = (int) getContentPane().getPreferredSize().getWidth();
	    int height = (int) getContentPane().getPreferredSize().getHeight();

	    System.out.println("Setting size to: (" + width + "," + height + ")");
	    setSize(width, height);
	    pack();
	}

	/**
	 * Writes the grid position into the caller's constraints object. Callers reuse one object, so
	 * fill, anchor, weights and insets carry over from the previous call unless reset.
	 */
	private void add(Component c, GridBagConstraints gbc, int x, int y, int w, int h)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		getContentPane().add(c, gbc);
	}

	/**
	 * Acts only on double clicks; for a file-system directory it returns early, and no further
	 * action follows in either case.
	 */
	private class MyMouseListener implements MouseListener
	{
		public void mouseClicked(MouseEvent e)
		{
			if ((e.getClickCount() >= 2))
			{
				Object o = _hierarchyViewer.getSelectedValue();
				if (o != null && o instanceof FileSystemEntry && ((FileSystemEntry) o).isDir())
					return;

			}
		}

		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
	}

	private boolean _moreOptionsEnabled = true;

	/**
	 * Static, so all dialogs share these; layoutNormal overwrites them with 625x433 or 699x406.
	 */
	static int _minWidth = 150;
	static int _minHeight = 90;
	private I18N _i18N;
	private int _selection;
	/**
	 * Starts as an empty vector of capacity 10, so getSelectedResources never returns null before
	 * an add path replaces it.
	 */
	private Vector _selectedResources = new Vector(10);
	private JButton _cancel;
	private JButton _add;
	private JButton _addToList;
	private JButton _remove;
	private JButton _edit;
	private JButton _addAll;

	//top directory navigator
	private JButton _parentDir;
	private JButton _placesView;
	private JButton _myView;
	private JButton _desktop;
	private JButton _moreOptionsB;
	


	/**
	 * Set by layoutNormal and removed from the pane by layoutAdvanced.
	 */
	private JPanel _cancelAdd = null; //cancel and add buttons panel, that will sometimes move to the other panel
	private JPanel _iconsPanel;
	private JLabel _moreOptionsLabel;
	private JComboBox _hierarchyNavigator;
	private JList _hierarchyViewer;
	private JScrollPane _hierarchyViewerPane;
	private JComponent _preview;
	private JPanel _spacer;
	private JCheckBox _moreOptions;
	private FolderFetcher _folderFetcher;
	private ResourceChooser _rc;

	private LinkTable _linkTable;
	
	private boolean _showResourceGroups;
	private JScrollPane _resourcesToAdd;
	private boolean _editMode;
	private String _kmPathStr;
	private CoreDialog _thisDlg;
	private ResourceInfo _localRootResourceInfo = null;
	private JButton[] array_buttons;
	private JLabel[] array_labels;
	
	private boolean _bBackgroundCapable = true;
	private boolean _allowExternalLink;

	private static int BMARG_TOP = 2;
	private static int BMARG_LEFT = 14;
	private static int BMARG_BOTTOM = 2;
	private static int BMARG_RIGHT = 14;

	/**
	 * Shared by all instances for the life of the class: the last layout mode and the folder where
	 * the last add happened.
	 */
	static boolean _advanced = false;
	static FolderEntry _lastLocation = null;

	/**
	 * Lists a remote folder while a progress dialog owned by the dialog's parent window is shown.
	 * Each entry becomes an identity in the table, Add All is enabled once the table has links,
	 * and the progress dialog is disposed at the end.
	 */
	private class AddRemoteFolderThread extends Thread
	{
		public AddRemoteFolderThread(ResourceInfo ri)
		{
			_ri = ri;
		}

		public void run()
		{
			CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("loadingFolderTitle"), _i18N.getString("loadingFolderText", new String[]{_ri.getResourceName()}), "", 1, _thisDlg.getParentWnd(), true);
			cpd.showDialog(0, true); 
				
			Vector subList = new Vector();
			try {
				// On failure the ResioXcp is shown and the entries gathered so far are still
				// added.
				ImportResourceMod.getViewEntries(_ri, subList, "", _folderFetcher);				
			}catch (Exception e){
				if (e instanceof ResioXcp)
				{
					String[] args = {_ri.getResourceName()};
					showResioXcp((ResioXcp)e, _i18N.getString("getFolderTOCError", args));
				}
				else
				{
					e.printStackTrace();
				}
			}
			for (int j = 0; j < subList.size(); j++)
			{
				ResourceIdentity rid = ImportResourceMod.createIdentity((ViewEntry) subList.elementAt(j), _kmPathStr, _folderFetcher, _showResourceGroups, _parent);
				if (rid != null) _linkTable.addLink(rid);
			}
			
			if (!_linkTable.isEmpty()) _addAll.setEnabled(true);
			cpd.dispose();
		}

		private ResourceInfo _ri;
	}
	
	/**
	 * Shows txt in the position Add All's message call uses for the title, with the text from
	 * ResioXcpHelper as the message body.
	 */
	private void showResioXcp(ResioXcp e, String txt)
	{
		CoreOptionPane.showMessage(_thisDlg, txt, ResioXcpHelper.getErrorMsg(e), 1);
	}
}
