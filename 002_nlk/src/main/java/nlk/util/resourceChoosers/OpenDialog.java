/*
 * A modal chooser dialog that wraps a ResourceChooser and reports which resource or folder the
 * user picked. Every constructor funnels into the six-argument one, which builds a ResourceChooser
 * filtered for the selection mode and adds listeners that keep OK enabled only while
 * getSelectedItem returns non-null. It then lays the dialog out. showDlg blocks on the modal
 * show() and returns the _selection value that the OK or Cancel handler set just before hiding.
 * getSelectedItem applies the mode's filter to the viewer selection; in folder mode with nothing
 * selected, it falls back to the navigator's last entry.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

public class OpenDialog extends CoreDialog {

  /**
   * Only the MIMEType constructors pass this value, and they also supply the _mimetype that this
   * mode's branches in the constructor, getSelectedItem and layoutNormal read.
   */
  private static final int GIVEN_MIMETYPE_SELECTION_MODE = 0;
  public static final int RESOURCE_SELECTION_MODE = 1;
  public static final int FOLDER_SELECTION_MODE = 2;
  public static final int CMAP_SELECTION_MODE = 3;
  public static final int IMAGE_SELECTION_MODE = 4;
  public static final int STYLE_SELECTION_MODE = 5;
  public static final int SOUP_SELECTION_MODE = 6;
  
  /**
   * Results returned by showDlg.
   */
  public static final int CANCEL_SELECTED = 0;
  public static final int OK_SELECTED = 1;
  
  public OpenDialog(FolderFetcher folderFetcher) {
    this(folderFetcher, RESOURCE_SELECTION_MODE, true, (CoreWnd)null, (FolderEntry)null);
  }
  
  public OpenDialog(FolderFetcher folderFetcher, FolderEntry userSelectedDir) {
    this(folderFetcher, RESOURCE_SELECTION_MODE, true, (CoreWnd)null, userSelectedDir);
  }
  
  public OpenDialog(FolderFetcher folderFetcher, int selectionMode, CoreWnd parent) {
    this(folderFetcher, selectionMode, true, parent, (FolderEntry)null);
  }
  
  public OpenDialog(FolderFetcher folderFetcher, MIMEType mimeType, CoreWnd parent) {
    this(folderFetcher, mimeType, true, parent, (FolderEntry)null);
  }

  public OpenDialog(FolderFetcher folderFetcher, int selectionMode, CoreWnd parent, FolderEntry userSelectedDir) {
    this(folderFetcher, selectionMode, true, parent, userSelectedDir);
  }

  
  public OpenDialog(FolderFetcher folderFetcher, MIMEType mimeType, CoreWnd parent, FolderEntry userSelectedDir) {
    this(folderFetcher, mimeType, true, parent, userSelectedDir);
  }
  
  
  public OpenDialog(FolderFetcher folderFetcher, int selectionMode, boolean showViewButtons, CoreWnd parent) {
    this(folderFetcher, selectionMode, showViewButtons, parent, (FolderEntry)null);
  }
  
  public OpenDialog(FolderFetcher folderFetcher, MIMEType mimeType, boolean showViewButtons, CoreWnd parent) {
    this(folderFetcher, GIVEN_MIMETYPE_SELECTION_MODE, showViewButtons, parent, null, mimeType);
  }
  
  public OpenDialog(FolderFetcher folderFetcher, int selectionMode, boolean showViewButtons, CoreWnd parent, FolderEntry userSelectedDir) {
    this(folderFetcher, selectionMode, showViewButtons, parent, userSelectedDir, null);
  }
  public OpenDialog(FolderFetcher folderFetcher, MIMEType mimeType, 
                      boolean showViewButtons, CoreWnd parent, FolderEntry userSelectedDir) {
    this(folderFetcher, GIVEN_MIMETYPE_SELECTION_MODE, showViewButtons, parent, userSelectedDir, mimeType);
  }
  
  
  /**
   * Order matters here: _rc must exist before its viewer, navigator and buttons are fetched, and
   * _i18N must be loaded before the button captions are read. The listeners are attached before
   * layoutNormal builds the window.
   */
  public OpenDialog(FolderFetcher folderFetcher, int selectionMode,  boolean showViewButtons,
                      CoreWnd parent, FolderEntry userSelectedDir, MIMEType mimeType) {
    super(parent);

    _folderFetcher = folderFetcher;
    
    _showViewButtons = showViewButtons;
    _selectionMode = selectionMode;
    _mimetype = mimeType;

    // RESOURCE and FOLDER modes use the unfiltered chooser constructor and filter later in
    // getSelectedItem. The other modes pass a MIME major type string with true.
    switch (_selectionMode) {
      case GIVEN_MIMETYPE_SELECTION_MODE:
        _rc = new ResourceChooser(folderFetcher, this, _mimetype.getMajorType(),true, userSelectedDir);
        break;
      case RESOURCE_SELECTION_MODE:
        _rc = new ResourceChooser(folderFetcher, this, userSelectedDir);
        break;
      case FOLDER_SELECTION_MODE:
        _rc = new ResourceChooser(folderFetcher, this, userSelectedDir);
        break;
      case CMAP_SELECTION_MODE:
        _rc = new ResourceChooser(folderFetcher, this, "x-cmap",true, userSelectedDir);
        break;
      case IMAGE_SELECTION_MODE:
        _rc = new ResourceChooser(folderFetcher, this, "image",true, userSelectedDir);
        break;
      case STYLE_SELECTION_MODE:
        _rc = new ResourceChooser(folderFetcher, this, "x-cmapstylesheet",true, userSelectedDir);
        break;
      case SOUP_SELECTION_MODE:
        _rc = new ResourceChooser(folderFetcher, this, "x-soup",true, userSelectedDir);
        break;
    }

    // The string bundle is static, so only the first dialog created loads it and later dialogs
    // share it.
    if (_i18N == null)
      _i18N = new I18N("nlk.util.resourceChoosers.encodings.OpenDialog");
    
    // Because the dialog is modal, show() in showDlg does not return until the OK or Cancel
    // handler calls hide().
    setModal(true);  // always modal
    
    // viewer
    _hierarchyViewer = _rc.getViewerComponent();
    _hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
    
    // navigator
    _hierarchyNav = _rc.getNavigatorComponent();
    
    // selecciono 'My View' si no se pasó ninguna carpeta especifica
    if (userSelectedDir == null) {
      _rc.showMyView();
    }
    
    _cancelBtn = new JButton(_i18N.getString("cancel"));
    _okBtn = new JButton(_i18N.getString("ok"));
    // OK starts disabled, and _selection starts as CANCEL_SELECTED, so a dialog closed without
    // pressing OK reports a cancel.
    _okBtn.setEnabled(false);
    _selection = CANCEL_SELECTED;  // boton por defecto

    _placesView = _rc.getPlacesViewBtn();
    _myView     = _rc.getMyViewBtn();
    _parentDir  = _rc.getParentDirBtn();
    
    // Each change of viewer selection re-runs the mode filter, so OK is enabled only for an entry
    // that getSelectedItem would accept.
    _hierarchyViewer.addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          _okBtn.setEnabled(getSelectedItem() != null);
        }
      }
    );
    
    // Navigator changes also count: in folder mode with no viewer selection, getSelectedItem reads
    // the navigator's last item, so adding or removing items can change whether OK applies.
    _hierarchyNav.getModel().addListDataListener(
      new ListDataListener() {
        public void contentsChanged(ListDataEvent e) {
          _okBtn.setEnabled(getSelectedItem() != null);
        }
        
        public void intervalAdded(ListDataEvent e) {
          _okBtn.setEnabled(getSelectedItem() != null);
        }
        
        public void intervalRemoved(ListDataEvent e) {
          _okBtn.setEnabled(getSelectedItem() != null);
        }
      }
    );
    
    _okBtn.addActionListener( 
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _lastSelectedEntry = (ViewEntry)_hierarchyViewer.getSelectedValue();
          // _selection is set before hide(), because hide() releases the blocked show() and
          // showDlg reads _selection right after it.
          _selection = OK_SELECTED;
          hide();
        }
      }
    );
    // The initial check runs after the listeners are in place, covering a chooser that opens with
    // a folder already loaded in the navigator.
    _okBtn.setEnabled(getSelectedItem() != null);
    
    _cancelBtn.addActionListener( 
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _selection = CANCEL_SELECTED;
          hide();
        }
      }
    );
    
    layoutNormal();
  }
  
  /**
   * Shows the content of the folder represented by the id.
   *
   **/
  public void go(ObjectId rootId, ObjectId folderId, ObjectId userId) {
    _rc.go(rootId, folderId, userId);
  }
  
  /**
   * Sets the root folder of the chooser.
   *
   **/
  public void setRootFolder(ObjectId rootId, ObjectId folderId, ObjectId userId) {
    _rc.setRootFolder(rootId, folderId, userId);    
  }

  /**
   * Returns the selected item or null if no selected item is available.
   *
   **/ 
  public ResourceInfo getSelectedItem() {
  
    // The selected viewer entry passes only if it fits the mode. For example, in
    // IMAGE_SELECTION_MODE an entry whose major type is "image" returns its ResourceInfo, while a
    // "text" entry hits break and the method returns null.
    ViewEntry entry = (ViewEntry)_hierarchyViewer.getSelectedValue();
    if (entry != null) {
      switch (_selectionMode) {
        case GIVEN_MIMETYPE_SELECTION_MODE:
          // Only major types are compared, so any subtype of the requested major type is accepted.
          if (entry.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals(_mimetype.getMajorType()))
            return entry.getResourceInfo();
          break;
        case RESOURCE_SELECTION_MODE:
          if (entry.isDir() == false)
            return entry.getResourceInfo();
          break;
        case FOLDER_SELECTION_MODE:
          if (entry.isDir() == true)
            return entry.getResourceInfo();
          break;
        case CMAP_SELECTION_MODE:
          if (entry.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
            return entry.getResourceInfo();
          break;
        case IMAGE_SELECTION_MODE:
          if (entry.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("image"))
            return entry.getResourceInfo();
          break;
        case STYLE_SELECTION_MODE:
          if (entry.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-cmapstylesheet"))
            return entry.getResourceInfo();
          break;
        case SOUP_SELECTION_MODE:
          if (entry.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-soup"))
            return entry.getResourceInfo();
          break;
      }
    }
    else if (_selectionMode == FOLDER_SELECTION_MODE) {
      int size = _hierarchyNav.getItemCount();
      if (size < 1)
        return null;

      FolderEntry selectedEntry = (FolderEntry)_hierarchyNav.getItemAt(size-1);
      if (selectedEntry instanceof ViewEntry) {
        return ((ViewEntry)selectedEntry).getResourceInfo();
      }
      else if ((selectedEntry instanceof TopEntry) &&
               (((TopEntry)selectedEntry).getType() == 1)) {

        // The local info is cached after the first successful fetch. If the fetch throws, the
        // trace is printed, null is returned and the fetch is tried again on the next call.
        if (_localRootResourceInfo == null)
        try {
          _localRootResourceInfo = _folderFetcher.getLocalInfo();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        return _localRootResourceInfo;
      }
    }    
    return null;
  }
  
	/**
	 * Shows the dialog and the returns the selection (OK_SELECTED or CANCEL_SELECTED).
   *
	 **/
  public int showDlg() {
    // The call blocks here until OK or Cancel hides the modal dialog.
    show();
    return _selection;
  }
  
  /**
   * Hook for subclasses to add their own components to the dialog.
   *
   **/
  protected void layoutCustomComponents() {
  }

  /**
   * Builds the layout of the dialog.
   *
   **/
  private void layoutNormal() {

    // If the mode matches no case, the literal "title" remains as the window title.
    String title = "title";
    switch (_selectionMode) {
      case GIVEN_MIMETYPE_SELECTION_MODE:
        // The MIME mode title inserts IconMapper's friendly name for the full type string.
        title = _i18N.getString("titleMIMETypeMode",new String[] {IconMapper.getUserFriendlyName(_mimetype.toString())});
        break;
      case RESOURCE_SELECTION_MODE:
        title = _i18N.getString("titleResourceMode");
        break;
      case FOLDER_SELECTION_MODE:
        title = _i18N.getString("titleFolderMode");
        break;
      case CMAP_SELECTION_MODE:
        title = _i18N.getString("titleCMapMode");
        break;
      case IMAGE_SELECTION_MODE:
        title = _i18N.getString("titleImageMode");
        break;
      case STYLE_SELECTION_MODE:
        title = _i18N.getString("titleStyleMode");
        break;
      case SOUP_SELECTION_MODE:
        title = _i18N.getString("titleSoupMode");
        break;
    }
    
    // title
    setTitle(title);
    
    GridBagLayout layoutMgr = new GridBagLayout();
    getContentPane().setLayout(layoutMgr);
    GridBagConstraints c = new GridBagConstraints();
    
    // location
    _hierarchyNav.setPreferredSize(new Dimension(250, 24));
    _hierarchyNav.setMinimumSize(new Dimension(250, 24));

    c.insets = new Insets(13,13,5,5);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 0D;
    c.weighty = 0D;
    // The grid has the navigator at column 0 of row 0 and the view buttons across columns 1 to 3
    // of row 0. The viewer fills row 1, and OK and Cancel sit at row 100.
    add(_hierarchyNav, c, 0,0,1,1);
  
    // change view panel
    JPanel panel = new JPanel();
    
    _parentDir.setMargin(new Insets(0,0,0,0));
    _myView.setMargin(new Insets(0,0,0,0));
    _placesView.setMargin(new Insets(0,0,0,0));
    _parentDir.setBorderPainted(false);
    _parentDir.setContentAreaFilled(false);
    _myView.setBorderPainted(false);
    _myView.setContentAreaFilled(false);
    _placesView.setBorderPainted(false);
    _placesView.setContentAreaFilled(false);
    
    int viewCount;
    JLabel[] labels;
    IconLabel[] viewBtns;
    // With view buttons, three icon-label pairs are built (up, My View, Places); otherwise only
    // the up button is shown.
    if (_showViewButtons) {
      viewCount = 3;
      labels = new JLabel[viewCount];
      viewBtns = new IconLabel[viewCount];
      JLabel label1 = new JLabel(_i18N.getString("up"));
      JLabel label2 = new JLabel(_i18N.getString("myView"));
      JLabel label3 = new JLabel(_i18N.getString("placesView"));
      
      label1.setFont(new Font("Tahoma", Font.PLAIN, 11));
      label2.setFont(new Font("Tahoma", Font.PLAIN, 11));
      label3.setFont(new Font("Tahoma", Font.PLAIN, 11));
      labels[0] = label1;
      labels[1] = label2;
      labels[2] = label3;
      viewBtns[0] = new IconLabel(_parentDir, label1);
      viewBtns[1] = new IconLabel(_myView, label2);
      viewBtns[2] = new IconLabel(_placesView, label3);
    }
    else {
      viewCount = 1;
      labels = new JLabel[viewCount];
      viewBtns = new IconLabel[viewCount];
      JLabel label1 = new JLabel(_i18N.getString("up"));
   
      labels[0] = label1;
      viewBtns[0] = new IconLabel(_parentDir, label1);
    }
    
    // Build panel
    PanelIconLabel panelIconLabel = new PanelIconLabel(viewBtns);
    panelIconLabel.setGridInsets(0, 0, 0, 5);
    panelIconLabel.setPanelInsets(0, 0, 0, 0);
    panel = panelIconLabel.getPanel();

    // The same constraints object is reused, so this panel inherits fill NONE, anchor NORTHWEST
    // and zero weights from the navigator, with only the insets changed.
    c.insets = new Insets(11,9,5,5);
    add(panel, c, 1,0,3,1);
    
    // hierarchy
    _hierarchyViewerPane.setPreferredSize(new Dimension(350, 150));
    c.insets = new Insets(2,13,2,13);
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 1D;
    // Only the viewer has non-zero weights, so it takes up all extra space when the dialog is
    // resized.
    c.weighty = 1D;
    add(_hierarchyViewerPane, c, 0,1,2,1);
    
    // ok cancel
    JPanel okCancelPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0,0,0,5);
    // OK lands in the first column and Cancel in column 1. Their facing 5-pixel insets leave a
    // 10-pixel gap between them.
    okCancelPanel.add(_okBtn, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(0,5,0,0);
    okCancelPanel.add(_cancelBtn,gbc);
    
    GridBagConstraints c1 = new GridBagConstraints();
    c1.anchor = GridBagConstraints.SOUTHEAST;
    c1.insets = new Insets(5,5,13,13);
    // A gridy of 100 keeps the button row below any rows that layoutCustomComponents adds, because
    // GridBagLayout orders rows by index and skips the empty ones.
    add(okCancelPanel, c1, 0,100,2,1);
    
    // custom components
    layoutCustomComponents();
    
    // pack
    pack();
  }

  public ResourceChooser getResourceChooser() {
    return _rc;
  } 

  /**
   * Overwrites the position and span fields of the caller's constraints object. Its other fields
   * are left as they were, so they carry over into later calls that reuse the same object.
   */
  protected void add(Component component, GridBagConstraints c, int x, int y, int w, int h) {
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = w;
    c.gridheight = h;
    getContentPane().add(component, c);
  }

  
  private static I18N _i18N = null;
  private ResourceChooser _rc;
  private int _selectionMode;
  private MIMEType _mimetype;
  /**
   * Protected so subclasses can read the navigator, for example in layoutCustomComponents.
   */
  protected JComboBox _hierarchyNav;
  private JList _hierarchyViewer;
  private JScrollPane _hierarchyViewerPane;
  private JButton _myView;
  private JButton _placesView;
  private JButton _parentDir;
  private JButton _cancelBtn;
  private JButton _okBtn;
  private boolean _showViewButtons;
  private int _selection;
  private ViewEntry _lastSelectedEntry;
  protected FolderFetcher _folderFetcher;
  /**
   * Cache for getSelectedItem's local-root fallback; it stays null until a fetch succeeds.
   */
  protected ResourceInfo _localRootResourceInfo;

}
