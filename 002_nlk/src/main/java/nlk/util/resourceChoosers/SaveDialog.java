/*
 * Modal-style save dialog that lets the user pick a destination folder through a ResourceChooser
 * and type a name, then builds the ResourceInfo to save under. The constructor takes the chooser's
 * list, navigator combo and navigation buttons, lays them out around a name field and Save/Cancel
 * buttons, and starts the chooser at the incoming resource's cached server and project. The caller
 * calls showDlg, which returns _selection once show() returns; after SAVE_SELECTED,
 * getResultingResourceInfo holds the result built by handleSave. Localized texts are static,
 * loaded once by initI18N and shared by every instance.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

public class SaveDialog extends CoreDialog
{
  
  /**
   * Result codes stored in _selection and returned by showDlg.
   */
  public static int SAVE_SELECTED = 0;
  public static int CANCEL_SELECTED = 1;
  
  public SaveDialog(
      FolderFetcher folderFecher,
      ResourceInfo resourceInfo,
      CoreWnd parentWnd)
  {
    // The parent window and a true flag go to CoreDialog; the dialog is later offset from this
    // same parent.
    super(parentWnd, true);
    
    // Must run before the buttons and label are created, because their texts are read from the
    // static fields it fills.
    initI18N();
    
    System.out.println("SD: Id of the five ri "+resourceInfo.getCachedProjectId());
    
    _resourceInfo  = resourceInfo;
    _folderFecher  = folderFecher;
    
    _rc = new ResourceChooser(folderFecher,this);
    // Starts as cancel, so any way of closing the dialog other than a completed handleSave reports
    // CANCEL_SELECTED.
    _selection = CANCEL_SELECTED;
    
    
    // Viewer and NavCbo
    _hierarchyViewer = _rc.getViewerComponent();
    _hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
    _hierarchyNav = _rc.getNavigatorComponent();
    
    // Buttons and Textfield
    _saveBtn = new JButton(_saveBtnTxt);
    _cancelBtn = new JButton(_cancelBtnTxt);
    // The field starts with the incoming resource's own name.
    _saveNameFld = new JTextField(_resourceInfo.getResourceName());

    // Selecting a non-folder entry copies its name into the field, so picking an existing resource
    // sets up an overwrite; folders, file-system roots and other entry types such as TopEntry
    // leave the typed name alone.
    _hierarchyViewer.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        FolderEntry fe = (FolderEntry)_hierarchyViewer.getSelectedValue();
        if(fe instanceof ViewEntry)
        {
          ViewEntry ve = (ViewEntry) fe;
          if( !ve.isDir() )
            _saveNameFld.setText(ve.getName());
        }
        else if(fe instanceof FileSystemEntry)
        {
          FileSystemEntry fse = (FileSystemEntry) fe;
          if( !fse._isRoot && !fse.isDir())
            _saveNameFld.setText(fse.getName());
        }
      }
    });
    
    
    // Navigation buttons
    _parentDir = _rc.getParentDirBtn();
    _myView    = _rc.getMyViewBtn();
    _placesView= _rc.getPlacesViewBtn();
    
    
  
    // Events
    _saveBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        handleSave();
      }
    });
    
    // Cancel only records the result and hides; it does not clear _resultingResourceInfo.
    _cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        _selection = CANCEL_SELECTED;
        hide();
      }
    });
    
    
    // Layout
    layoutNormal();

    // The dialog sits 20 pixels right and down from the parent window; after that the chooser is
    // started at the incoming resource's cached server and project ids.
    Point pt = parentWnd.getLocation();
    setLocation(pt.x + 20, pt.y + 20);
   
    // GO!
    _rc.go( resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId() );
  }
  
  
  /**
   * Runs four steps in order: validate the name, resolve the target server and project ids, look
   * for a conflicting resource, then build the result. Each failed check shows a message and
   * returns with the dialog still open and _selection unchanged.
   */
  public void handleSave()
  {
    // check if the name is empty or not valid
    String name = _saveNameFld.getText().trim();
    String errorMsg = null;
    // The name is trimmed first, so a name of only spaces counts as empty.
    if( name == null || name.length() <= 0 )
      errorMsg = _ErrMsgNoNameEnteredMsgTxt;
    else if( !EditLinkDialog.isResourceNameValid( name ))
      errorMsg = _ErrMsgNameContainsInvalidChar;
    
    if( errorMsg != null )
    {
      CoreOptionPane.showMessage(this, _ErrMsgInvalidName, errorMsg, 0);
      return;
    }
    
    // do not allow save to the general places view
    Object o = _rc.getCurrentFolder();
    ObjectId serverId = null;
    ObjectId projectId = null;
    if( o instanceof ViewEntry )
    {
      ViewEntry ve = (ViewEntry)o;
      serverId = ve.getResourceInfo().getCachedServerId();
      projectId = ve.getResourceInfo().getResourceId();
    }
    else if( o instanceof TopEntry )
    {
      TopEntry te = (TopEntry) o;
      if( te.getType() == TopEntry.PLACES_VIEW )
      {
        CoreOptionPane.showMessage(this, _ErrMsgBadFolderTitleTxt, _ErrMsgBadFolderMsgTxt, 1);
        return;
      }
      else
      {
        try
        {
          ResourceInfo ri = _folderFecher.getLocalInfo();
          serverId = ri.getCachedServerId();
          projectId = ri.getCachedProjectId();
        }
        catch( Exception e )
        {
          e.printStackTrace();
        }
      }
    }
    // Catches every case where no usable target was found, including an unrecognized folder type.
    if( serverId == null || projectId == null )
    {
      CoreOptionPane.showMessage(this, _ErrMsgBadFolder2TitleTxt, _ErrMsgBadFolder2MsgTxt, 1);
      return;
    }
    
    // check for resource name conflict
    try
    {
      // Lists the target folder's contents to look for a resource with the same name.
      Vector v = _folderFecher.getFolderTOC(serverId, projectId, "guest", "guest", null);
      ResourceInfo riExisting = null;
      String newMimeType = _resourceInfo.getResourceMIMETypeRef().toString();
      if( v != null )
      {
        for( int i = 0; i < v.size(); i ++ )
        {
          riExisting = (ResourceInfo) v.elementAt(i);
          // A conflict needs both name and MIME type to match ignoring case: "Map1" and "map1" of
          // the same type conflict, while the same name with another type does not.
          if( SysUtils.compareToIgnoreCase( name, riExisting.getResourceName()) == 0 &&
              SysUtils.compareToIgnoreCase( newMimeType, riExisting.getResourceMIMETypeRef().toString()) == 0 )
          {
            // check if it's the same resource
            if( _resourceInfo.getResourceId().toString().compareTo(riExisting.getResourceId().toString()) == 0 )
              break; // we re-use the existing as the resulting Resource Info
            
            // Reached only when the match is a different resource; a match whose resource id
            // string equals the incoming one breaks out above and is reused without asking.
            System.out.println("SaveDialog: Trying to replace an existing Resource.");
            // ask if the user want to over write
            String[] options = new String[2];
            options[0]       = _OverWriteYesOptionTxt;
            options[1]       = _OverWriteNoOptionTxt;
            
            // The "No" text is passed as the default choice.
            int iRet = CoreOptionPane.showMessage(this, _OverWriteTitleTxt, _OverWriteMsgTxt, options, _OverWriteNoOptionTxt);
            // Index 1 is the "No" option; returning keeps the dialog open for another name. Any
            // other value goes on to reuse the existing entry.
            if( iRet == 1 )
            {
              return;
            }
            
            break; // we use the existing but reset the name, description, etc.
          }
          // Cleared after each non-matching element so riExisting is non-null after the loop only
          // when a matching entry ended it with break.
          riExisting = null;
        }
      }
      
      // Generate the resulting resource info
      _resultingResourceInfo = riExisting;
      
      // No match: a new ResourceInfo gets the typed name plus the incoming description, owner,
      // creator and MIME type.
      if( riExisting == null )
      {
        _resultingResourceInfo = new ResourceInfo(
            name,
            _resourceInfo.getResourceDescription(),
            _resourceInfo.getResourceOwner(),
            _resourceInfo.getResourceCreator(),
            _resourceInfo.getResourceMIMETypeRef()
          );
      }
      else // same name but different resource info
      {
        // A match keeps the existing object, and with it that entry's own resource id, while name,
        // description, owner and creator are copied over.
        _resultingResourceInfo.setResourceName( name );
        _resultingResourceInfo.setResourceDescription( _resourceInfo.getResourceDescription() );
        _resultingResourceInfo.setResourceOwner( _resourceInfo.getResourceOwner() );
        _resultingResourceInfo.setResourceCreator( _resourceInfo.getResourceCreator() );
      }
      
      // Either result is tagged with the target ids resolved above, not with the incoming
      // resource's ids.
      _resultingResourceInfo.cacheProjectId( projectId );
      _resultingResourceInfo.cacheServerId( serverId );
      
      // success, hide the dialog
      _selection = SAVE_SELECTED;
      hide();
    }
    catch( Exception e )
    {
      // A failure while listing the folder or building the result is shown to the user; the dialog
      // stays open and _selection is unchanged.
      System.out.println("Printing stack trace in FBHelper::updateViews");
      e.printStackTrace();
      CoreOptionPane.showMessage(this, _SaveAsTitleTxt, e.toString(), 0);
    }
  }
  
  
  /**
   * Null until a save succeeds; a later cancel leaves any earlier result in place, so check
   * showDlg's return value first.
   */
  public ResourceInfo getResultingResourceInfo()
  {
    return _resultingResourceInfo;
  }
  
  
  
  /**
   * Returns the value last set by the Save or Cancel handler, or CANCEL_SELECTED if neither ran.
   */
  public int showDlg()
  {
    show();
    return _selection;
  }
  
  
  /**
   * Three grid rows: navigator combo with the navigation buttons, the scrolling list, then label,
   * name field and both buttons. One GridBagConstraints is reused, so fill, anchor and weights set
   * for one row carry into the next unless reset.
   */
  private void layoutNormal()
  {
    setTitle(_SaveAsTitleTxt);
    
    GridBagLayout gridbag = new GridBagLayout();
    getContentPane().setLayout(gridbag);
    GridBagConstraints gc = new GridBagConstraints();
    
    //  Navigator  (row 0)
    _hierarchyNav.setPreferredSize(new Dimension(250,24));
    _hierarchyNav.setMinimumSize(new Dimension(250,24));
    gc.insets = new Insets(13,13,5,5);
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    add(_hierarchyNav,gc,0,0,1,1);
    JPanel p = new JPanel();
    p.add(_parentDir);
    p.add(_myView);
    p.add(_placesView);
    gc.insets = new Insets(11,9,5,5);
    add(p,gc,1,0,3,1);
    
    // hierarchy viewer (row 1)
    _hierarchyViewerPane.setPreferredSize(new Dimension(350,150));
    _hierarchyViewerPane.setMinimumSize(new Dimension(200,150));
    gc.insets = new Insets(2,13,2,13);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.weightx = 100.0;
    gc.weighty = 0.0;
    // The list spans two columns and takes horizontal extra space through its large weightx.
    add(_hierarchyViewerPane,gc,0,1,2,1);
    
    // name and buttons (row 2)
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.insets = new Insets(2,13,13,13);
    JPanel btnPnl = new JPanel();
    JLabel nameTxt = new JLabel(_saveNameLabelTxt);
    _saveNameFld.setPreferredSize(new Dimension(200,24));
    _saveNameFld.setMinimumSize(new Dimension(180,24));
    
    btnPnl.add(nameTxt);
    btnPnl.add(_saveNameFld);
    
    btnPnl.add(_saveBtn);
    btnPnl.add(_cancelBtn);
    add(btnPnl,gc,0,2,2,1);
    
    setSize(454,272);
    pack();
    setResizable(false);
  }
  
  /**
   * Sets grid position and span on the shared constraints before adding, so each call overwrites
   * the previous cell values.
   */
  private void add(Component c, GridBagConstraints gc, int gridx, int row, int w,int h)
   {
      gc.gridx = gridx;
      gc.gridy = row;
      gc.gridwidth = w;
      gc.gridheight = h;
      getContentPane().add(c,gc);
   }
  
  /**
   * The static flag makes the resource bundle load only once; every later dialog reuses the
   * strings, and the defaults below apply only if this never runs.
   */
  protected void initI18N()
  {
    if(_bI18NInited)
      return;
    _bI18NInited = true;
    
    I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveDialog");

    _saveBtnTxt = i18n.getString("saveBtn");
    _cancelBtnTxt = i18n.getString("cancelBtn");
    
    _placesViewIconName = i18n.getString("placesViewIconName");
    _placesViewRolloverIconName = i18n.getString("placesViewRolloverIconName");
    _placesViewPressedIconName = i18n.getString("placesViewPressedIconName");
    _placesViewToolTipTxt= i18n.getString("placesViewToolTip");
    
    _myViewIconName = i18n.getString("myViewIconName");
    _myViewRolloverIconName = i18n.getString("myViewRolloverIconName");
    _myViewPressedIconName = i18n.getString("myViewPressedIconName");
    _myViewToolTipTxt= i18n.getString("myViewToolTip");
    
    _parentDirIconName= i18n.getString("parentDirIconName");
    _parentDirRolloverIconName= i18n.getString("parentDirRolloverIconName");
    _parentDirPressedIconName= i18n.getString("parentDirPressedIconName");
    _parentDirToolTipTxt= i18n.getString("parentDirToolTip");
    
    _ErrMsgInvalidName = i18n.getString("ErrMsgInvalidName");
    _ErrMsgNameContainsInvalidChar = i18n.getString("ErrMsgNameContainsInvalidChar");
    _ErrMsgNoNameEnteredMsgTxt = i18n.getString("ErrMsgNoNameEnteredMsg");
    _ErrMsgBadFolderTitleTxt = i18n.getString("ErrMsgBadFolderTitle");
    _ErrMsgBadFolderMsgTxt = i18n.getString("ErrMsgBadFolderMsg");
    _ErrMsgBadFolder2TitleTxt = i18n.getString("ErrMsgBadFolder2Title");
    _ErrMsgBadFolder2MsgTxt = i18n.getString("ErrMsgBadFolder2Msg");
    
    _OverWriteTitleTxt = i18n.getString("OverWriteTitle");
    _OverWriteMsgTxt = i18n.getString("OverWriteMsg");
    _OverWriteYesOptionTxt =  i18n.getString("OverWriteYesOption");
    _OverWriteNoOptionTxt = i18n.getString("OverWriteNoOption");
    
    _SaveAsTitleTxt = i18n.getString("SaveAsTitle");
    
    _saveNameLabelTxt = i18n.getString("saveNameLabel");
  }
  
  /**
   * Built-in defaults that initI18N replaces with localized strings.
   */
  private static boolean  _bI18NInited = false;
  private static String _saveBtnTxt = "Save";
  private static String _cancelBtnTxt = "Cancel";
  private static String _placesViewIconName = "places.gif";
  private static String _placesViewRolloverIconName = "places_rollover.gif";
  private static String _placesViewPressedIconName = "places_pressed.gif";
  private static String _placesViewToolTipTxt= "Places";
  private static String _myViewIconName = "myview.gif";
  private static String _myViewRolloverIconName = "myview_rollover.gif";
  private static String _myViewPressedIconName = "myview_pressed.gif";
  private static String _myViewToolTipTxt= "My CMaps";
  private static String _parentDirIconName= "parent.gif";
  private static String _parentDirRolloverIconName= "parent_rollover.gif";
  private static String _parentDirPressedIconName= "parent_pressed.gif";
  private static String _parentDirToolTipTxt= "Up";
  private static String _ErrMsgInvalidName = "Invalid Resource Name";
  private static String _ErrMsgNoNameEnteredMsgTxt = "Please enter a name for this resource.";
  private static String _ErrMsgNameContainsInvalidChar = "The resource name contains invalid characters.";
  private static String _ErrMsgBadFolderTitleTxt = "Invalid Folder selected";
  private static String _ErrMsgBadFolderMsgTxt = "You can't save to the general places view.  You must save to a place.";
  private static String _ErrMsgBadFolder2TitleTxt = "Invalid Folder selected";
  private static String _ErrMsgBadFolder2MsgTxt = "Please select a folder or place in which to save this resource.";
  private static String _OverWriteTitleTxt = "Overwrite Resource";
  private static String _OverWriteMsgTxt = "A Resource with this name already exists in this folder, do you want to overwrite it?";
  private static String _OverWriteYesOptionTxt =  "Yes";
  private static String _OverWriteNoOptionTxt = "No";
  private static String _SaveAsTitleTxt = "Save As...";
  private static String _saveNameLabelTxt = "File name:";
  
  
  
  
  private ResourceChooser _rc;
  private JComboBox _hierarchyNav;
  private JList _hierarchyViewer;
  private JScrollPane _hierarchyViewerPane;
  private JButton _saveBtn;
  private JButton _cancelBtn;
  private JButton _parentDir;
  private JButton _placesView;
  private JButton _myView;
  private JTextField _saveNameFld;
  
  private ResourceInfo _resourceInfo;
  /**
   * Set only by a successful handleSave.
   */
  private ResourceInfo _resultingResourceInfo;
  private FolderFetcher _folderFecher;
  
  private int _selection;
}
