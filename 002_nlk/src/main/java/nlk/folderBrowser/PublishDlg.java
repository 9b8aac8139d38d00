/*
 * Shows a list of publish destinations in a two-column table, lets the user add destinations
 * through a nested folder chooser, and reports whether Publish or Cancel was pressed. The
 * constructor wraps the caller's Vector of PublishInfo objects in a table model and builds the
 * dialog. showDlg displays the dialog and returns the result that a button listener stored before
 * hiding it. getSelectedPublishInfos then turns the selected rows back into PublishInfo objects.
 * The static _i18N is created by the first constructor call, and the nested model and chooser
 * classes read it from there.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ResourceChooser;
import nlk.util.resourceChoosers.ViewEntry;

/**
 *  This class is used to present a list of publish-to destinations.  The dlg allows zero or more of them
 *  to be selected, for publishing.  The Publish button is enabled if one or more are selected.
 */
public class PublishDlg extends CoreDialog
{
    /**
     * These are the values showDlg returns; _selection starts at 0, so closing the window without
     * pressing a button also reads as CANCEL_SELECTED.
     */
    public static final int PUBLISH_SELECTED = 1;
    public static final int CANCEL_SELECTED  = 0;

    /**
     *  Constructor.  The table model will hold the set of PublishInfo objects.
     */
    public PublishDlg(Vector publishInfos, FolderFetcher ff, CoreWnd parentWnd)
    {
        super(parentWnd);

        // Kept so the Add button can parent the folder chooser to the same window.
        _parent = parentWnd;
        // The first PublishDlg built creates the shared bundle; the nested classes read
        // PublishDlg._i18N and so depend on this having run.
        if (_i18N == null)
            _i18N = new I18N("nlk.folderBrowser.encodings.PublishDlg");

        _ff = ff;
        this.setTitle( _i18N.getString("title"));

        // instantiate and configure layout managers
        GridBagLayout dialogLayout = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();

        getContentPane().setLayout(dialogLayout);

        // instantiate buttons
        final JButton addBtn  = new JButton( _i18N.getString("add"));
        _publishBtn           = new JButton( _i18N.getString("publish"));
        // Stays disabled until the table selection listener sees at least one selected row.
        _publishBtn.setEnabled(false);
        JButton cancelBtn     = new JButton( _i18N.getString("cancel"));

        // The model holds the caller's Vector itself, not a copy, so destinations added here are
        // also added to that Vector.
        _tableModel = new PublishTableModel(this, publishInfos);
        _table = new JTable(_tableModel);
        // "A" and "B" are the column names AbstractTableModel supplies by default, because the
        // model does not override getColumnName; they are used only to find the columns and
        // replace their headers.
        _table.getColumn("A").setHeaderValue( _i18N.getString("location"));
        _table.getColumn("B").setHeaderValue( _i18N.getString("lastPublished"));
        _table.setColumnSelectionAllowed(false);
        JScrollPane scrollpane = new JScrollPane(_table);
        Dimension size = scrollpane.getPreferredSize();
        // The viewport keeps its preferred width but is sized to show about five rows.
        size.height = 5 * (_table.getRowHeight());
        scrollpane.setPreferredSize(size);

        JLabel tableLabel = new JLabel( _i18N.getString("tableLabel"));

        // Listen for _table list selection events
        ListSelectionModel sm = _table.getSelectionModel();
        sm.addListSelectionListener(new ListSelectionListener()
        {
            // Skips intermediate events while a selection is still changing, then enables Publish
            // whenever any row is selected.
            public void valueChanged(ListSelectionEvent e)
            {
                // Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                _publishBtn.setEnabled( !lsm.isSelectionEmpty() );
            }
        });

        // Configure layout constraints for buttons.  This panel will have
        // a preferred width slightly larger than the two adjacent columns.
        // The result is an equal width cancel and OK buttons
        JPanel buttonPanel = new JPanel(dialogLayout);
        // The same constraints object is reused for every component, so each setting carries
        // forward until it is changed; NORTHWEST stays in effect for the content components until
        // SOUTHEAST is set for the button panel.
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(0, 0, 0, 5);
        dialogLayout.setConstraints( _publishBtn, gc);
        buttonPanel.add( _publishBtn);
        gc.gridx = 1;
        gc.insets = new Insets(0, 5, 0, 0);
        dialogLayout.setConstraints(cancelBtn, gc);
        buttonPanel.add(cancelBtn);

        // Publish button and cancel button event listeners
        _publishBtn.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // The result is stored before hide so that showDlg reads it once show returns.
                _selection = PUBLISH_SELECTED;
                hide();
            }
        });

        cancelBtn.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                _selection = CANCEL_SELECTED;
                hide();
            }
        });

        addBtn.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // A fresh chooser is built on each click and disposed at the end, so no navigation
                // state carries over between clicks.
                DestinationFolderDlg dest = new DestinationFolderDlg(PublishDlg.this, _ff, _parent);
                dest.setModal(true);
                SysUtils.centerDialog(dest);
                // The chooser is modal, so this call blocks until OK or Cancel hides it.
                int status = dest.showDlg();
                if (status == DestinationFolderDlg.OK_SELECTED)
                {
                    ViewEntry ve = dest.getSelection();
                    ResourceInfo ri = ve.getResourceInfo();
                    // The folder names are appended from the last element back to the first, with
                    // a separator between names and an extra one after the first name written. For
                    // example, [c, b, a] on a system using "/" gives "a//b/c", and a single name
                    // gives just that name.
                    Vector pathNames = _ff.getFolderPath(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), true);
                    String pathStr = "";
                    for (int i=pathNames.size()-1; i>=0; i--)
                    {
                        pathStr = pathStr+((String)pathNames.elementAt(i));
                        if ((i-1) >= 0)
                        {
                            pathStr = pathStr + File.separator;
                            if (i == (pathNames.size()-1))
                            {
                                pathStr = pathStr + File.separator;
                            }
                        }
                    }
                    // A new destination has no last-published date, so its date column shows the
                    // localized "dateNever" text.
                    PublishInfo pi = new PublishInfo( ri.getCachedServerId(), ri.getResourceId(), pathStr, null, new ExtHashtable());
                    _tableModel.addPublishInfo(pi);
                    int rowIndex = _tableModel.getRowCount() - 1;
                    // The appended row is always the last row; adding it to the selection enables
                    // Publish through the selection listener.
                    _table.addRowSelectionInterval(rowIndex, rowIndex);
                    _table.scrollRectToVisible( _table.getCellRect( rowIndex, 0, true));
                }
                // Runs on both OK and Cancel.
                dest.dispose();
            }
        });

        // managed components
        gc.gridx = 0;
        // The label goes in the first row, top-left.
        gc.insets = new Insets(13, 13, 5, 5);
        dialogLayout.setConstraints(tableLabel, gc);
        getContentPane().add(tableLabel);

        gc.gridy = 1;
        gc.weightx = 1.0;
        // Only the scroll pane has nonzero weights and BOTH fill, so it takes all extra space when
        // the dialog is resized.
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5, 13, 5, 13);
        dialogLayout.setConstraints(scrollpane, gc);
        getContentPane().add(scrollpane);

        gc.gridy = 2;
        // The weights and fill are reset so that the Add button and the button panel keep their
        // preferred sizes.
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(5, 13, 5, 5);
        dialogLayout.setConstraints(addBtn, gc);
        getContentPane().add(addBtn);

        gc.gridy = 3;
        gc.insets = new Insets(5, 5, 13, 13);
        // Places the Publish/Cancel pair at the bottom right.
        gc.anchor = GridBagConstraints.SOUTHEAST;
        dialogLayout.setConstraints(buttonPanel, gc);
        getContentPane().add(buttonPanel);

        setSize( getContentPane().getPreferredSize());
        pack();

		// When there is exactly one destination it is preselected, so Publish is enabled at once;
		// with zero or several destinations the user must choose.
		if (_tableModel.getRowCount() == 1)
		{
			_table.setRowSelectionInterval(0,0);
		}
    }

    /**
     *  This method displays the dialog, returning the user's choice when it is closed.
     *
     *  @return int value indicating the user's choice (CANCEL_SELECTED or PUBLISH_SELECTED)
     */
    public int showDlg()
    {
        // The returned value is whatever the last button press stored, or CANCEL_SELECTED if no
        // button was pressed.
        show();
        return _selection;
    }

    public Vector getSelectedPublishInfos()
    {
        // getSelectedRows returns indexes in ascending order, and rows map one-to-one to Vector
        // positions, so the results follow table order; the Vector is empty when nothing is
        // selected.
        Vector results = new Vector(_table.getSelectedRowCount());
        int[] rowIndexes = _table.getSelectedRows();
        for (int i=0; i<rowIndexes.length; i++)
        {
            results.addElement(_tableModel.getPublishInfoForRow(rowIndexes[i]));
        }
        return results;
    }

    /**
     *  This adapter serves as the model for the related JTable.
     */
    private static class PublishTableModel extends AbstractTableModel
    {
        public PublishTableModel(PublishDlg dlg, Vector publishInfos)
        {
            _dlg           = dlg;
            _publishInfos  = publishInfos;
        }

        /**
         * The row count is read from the shared Vector on each call.
         */
        public int getRowCount() {return _publishInfos.size();}

        public int getColumnCount() {return 2;}

        /**
         * Column 0 is the path string and column 1 the locale-formatted last-published date; any
         * other column yields null.
         */
        public Object getValueAt(int row, int col)
        {
            PublishInfo pi = (PublishInfo)_publishInfos.elementAt(row);
            switch(col)
            {
                case 0:
                    return pi._path;
                case 1:
                    ExtDate lastPublished = pi._lastPublished;
                    if (lastPublished == null)
                    {
                        return _i18N.getString("dateNever");
                    }
                    return lastPublished.toLocaleString();
                default:
                    return null;
            }
        }

        public PublishInfo getPublishInfoForRow(int row)
        {
            return (PublishInfo)_publishInfos.elementAt(row);
        }

        /**
         * Appends the destination and then fires a full data-changed event so the table re-reads
         * every row.
         */
        public void addPublishInfo(PublishInfo pi)
        {
            _publishInfos.addElement(pi);
            fireTableDataChanged();
        }

        public Vector getPublishInfos()
        {
            // Returns the live Vector, not a copy.
            return _publishInfos;
        }

        private Vector _publishInfos;
        private final PublishDlg _dlg;
    }

    /**
     * A chooser dialog for picking one destination folder. ResourceChooser supplies a list of
     * entries and a combo box of the navigation path. OK is enabled whenever getSelection finds an
     * entry, and showDlg reports which button closed the dialog.
     */
    static class DestinationFolderDlg extends CoreDialog
    {
        public final static int OK_SELECTED       = 1;
        public final static int CANCEL_SELECTED   = 0;

        public DestinationFolderDlg(PublishDlg dlg, FolderFetcher ff, CoreWnd parentWnd)
        {
            super(parentWnd);

            _publishDlg = dlg;
            // Lets the anonymous listeners refer to this dialog for hide.
            _thisDlg = this;
            _thisDlg.setTitle( PublishDlg._i18N.getString("selectFolder") );

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints lc = new GridBagConstraints();

            _thisDlg.getContentPane().setLayout(layout);

            _okBtn = new JButton(PublishDlg._i18N.getString("ok") );
            // Enabled only when getSelection returns an entry, whether from the list selection or
            // from the navigator path.
            _okBtn.setEnabled(false);
            JButton cancelBtn = new JButton(PublishDlg._i18N.getString("cancel") );

            JPanel buttonPanel = new JPanel(layout);
            lc.anchor = GridBagConstraints.NORTHWEST;
            lc.insets = new Insets(0, 0, 0, 5);
            layout.setConstraints( _okBtn, lc);
            buttonPanel.add( _okBtn);

            lc.gridx = 1;
            lc.insets = new Insets(0, 5, 0, 0);
            layout.setConstraints(cancelBtn, lc);
            buttonPanel.add(cancelBtn);

            _okBtn.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    _select = OK_SELECTED;
                    _thisDlg.hide();
                }
            });

            cancelBtn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    _select = CANCEL_SELECTED;
                    _thisDlg.hide();
                }
            });

            // The chooser drives the list and the combo box; this dialog only lays them out and
            // watches their changes.
            _rc = new ResourceChooser(ff, this);
            _hierarchyViewer = _rc.getViewerComponent();
            // Single selection means getSelectedValue returns the one chosen entry.
            _hierarchyViewer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _hierarchyNavigator = _rc.getNavigatorComponent();
            _hierarchyNavigator.setPreferredSize( new Dimension(200, 23) );
            _hierarchyNavigator.setMinimumSize( new Dimension(200, 20) );
            JScrollPane hierarchyScroller = new JScrollPane(_hierarchyViewer);
            hierarchyScroller.setSize( _hierarchyViewer.getPreferredScrollableViewportSize() );
            hierarchyScroller.getSize();

            _hierarchyViewer.addListSelectionListener( new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Ignore extra messages.
                    if (e.getValueIsAdjusting()) return;
                    _okBtn.setEnabled( getSelection() != null );
                }
            });

            // Changes to the navigator's contents, as when browsing into a folder, can change
            // getSelection's result even when the list has no selection, so OK is rechecked on
            // every change.
            _hierarchyNavigator.getModel().addListDataListener( new ListDataListener()
            {
                public void contentsChanged(ListDataEvent e)
                {
                    _okBtn.setEnabled( getSelection() != null );
                }
                public void intervalAdded(ListDataEvent e)
                {
                    _okBtn.setEnabled( getSelection() != null );
                }
                public void intervalRemoved(ListDataEvent e)
                {
                    _okBtn.setEnabled( getSelection() != null );
                }
            });


            // Configure layout constraints for main components
            lc.gridx = 0;
            lc.fill = GridBagConstraints.HORIZONTAL;
            lc.weightx = 1.0;
            lc.insets = new Insets(13, 13, 0, 13);
            layout.setConstraints(_hierarchyNavigator, lc);
            _thisDlg.getContentPane().add( _hierarchyNavigator);

            lc.gridy = 1;
            lc.insets = new Insets(5, 13, 5, 13);
            lc.weightx = 1.0;
            lc.weighty = 1.0;
            lc.gridwidth = 2;
            lc.fill = GridBagConstraints.BOTH;
            layout.setConstraints(hierarchyScroller, lc);
            _thisDlg.getContentPane().add(hierarchyScroller);

            try
            {
                // If any of the three icons cannot be loaded, the exception skips the rest of this
                // block, so the parent-directory button is not added and the dialog opens without
                // it.
                _parentDir = new JButton(ImageLoader.getImageAsImageIcon( this, _parentDirIconName));
                _parentDir.setDisabledIcon(_parentDir.getIcon());
                _parentDir.setRolloverIcon(ImageLoader.getImageAsImageIcon( this, _parentDirRolloverIconName));
                _parentDir.setPressedIcon(ImageLoader.getImageAsImageIcon( this, _parentDirPressedIconName));
                _parentDir.setToolTipText(_i18N.getString("parentDirToolTipTxt"));
                _parentDir.setRolloverEnabled(true);
                _parentDir.addActionListener( new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        // Navigates the chooser back one level.
                        _rc.back();
                    }
                });
                _parentDir.setMargin( new Insets(0, 0, 0, 0) );
                _parentDir.setBorderPainted(false);
                _parentDir.setContentAreaFilled(false);
                lc.gridy = 0;
                // Puts the button at row 0, column 1, to the right of the navigator, without
                // stretching it.
                lc.gridx = 1;
                lc.weightx = 0.0;
                lc.weighty = 0.0;
                lc.gridwidth = 1;
                lc.fill = GridBagConstraints.NONE;
                lc.insets = new Insets(13, 5, 0, 13);

                _thisDlg.getContentPane().add(_parentDir, lc);
            }
            catch (ImageNotFoundXcp xcp)
            {
                xcp.printStackTrace();
            }
            // Configure layout constraints for buttons.  This panel will have
            // a preferred width slightly larger than the two adjacent columns.
            // The result is an equal width cancel and OK buttons
            lc.gridy = 2;
            // The button panel spans both columns so SOUTHEAST pins it to the dialog's
            // bottom-right corner.
            lc.gridx = 0;
            lc.gridwidth = 2;
            lc.anchor = GridBagConstraints.SOUTHEAST;
            lc.weightx = 0.0;
            lc.weighty = 0.0;
            lc.fill = GridBagConstraints.NONE;
            lc.insets = new Insets(5, 5, 13, 13);
            layout.setConstraints(buttonPanel, lc);
            _thisDlg.getContentPane().add(buttonPanel);

            _thisDlg.setSize( _thisDlg.getContentPane().getPreferredSize() );
            _thisDlg.pack();
        }

        /**
         *  This method displays the chooser in Places view (top level).  It returns the user's
         *  selection after the dialog is closed.
         *
         *  @return int value indicating the user's choice
         */
        public int showDlg()
        {
            // Resets the chooser to its top-level view before each display.
            _rc.showPlacesView();
            _thisDlg.show();
            // _select starts at 0, so closing the window without a button returns CANCEL_SELECTED.
            return _select;
        }

        public ViewEntry getSelection()
        {
            // A list selection takes priority; otherwise the last navigator item is used, but only
            // when the navigator holds at least two items. For example, with 3 items the item at
            // index 2 is returned; with 1 item count is 0 and null is returned.
            ViewEntry vEntry = (ViewEntry) _hierarchyViewer.getSelectedValue();
            if (vEntry == null)
            {
                int count = _hierarchyNavigator.getItemCount() - 1;
                if (count > 0)
                {
                    vEntry = (ViewEntry) _hierarchyNavigator.getItemAt(count);
                }
            }

            return vEntry;
        }

        DestinationFolderDlg _thisDlg;
        ResourceChooser _rc;
        int _select;
        JButton _okBtn;
        private JList                 _hierarchyViewer;
        private JComboBox             _hierarchyNavigator;
        private final PublishDlg      _publishDlg;
        private JButton               _parentDir;
    }

    private static I18N _i18N = null;

    // Icon identifiers

    /**The iconname to use for the places view icon*/
    private static String _placesViewIconName = "places_button.gif";

    /**The iconname to use for the rollover icon for the places view icon*/
    private static String _placesViewRolloverIconName = "places_rollover.gif";

    /**The iconname to use for the pressed state of the places view icon*/
    private static String _placesViewPressedIconName = "places_pressed.gif";

    /**The iconname to use for the my view icon*/
    private static String _myViewIconName = "myview.gif";

    /**The iconname to use for the rollover icon for the my view icon*/
    private static String _myViewRolloverIconName = "myview_rollover.gif";

    /**The iconname to use for the pressed state of the my view icon*/
    private static String _myViewPressedIconName = "myview_pressed.gif";

    /**The iconname to use for the parent directory button*/
    private static String _parentDirIconName = "parent.gif";

    /**The iconname to use for the rollover state of the parent directory icon*/
    private static String _parentDirRolloverIconName = "parent_rollover.gif";

    /**The iconname to use for pressed state of the parent directory icon*/
    private static String _parentDirPressedIconName = "parent_pressed.gif";

    // UI components

    /**TableModel for use with list of destinations that will be published to*/
    private PublishTableModel _tableModel;

    /**JTable for displaying the list of destinations*/
    private JTable _table;

    /**Publish button for the dialog*/
    private JButton _publishBtn;

    /**Selection state of dialog after dismissing*/
    private int _selection;

    private FolderFetcher _ff;
    private CoreWnd _parent;
}
