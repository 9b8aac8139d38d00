/*
 * Builds a save-as dialog for a concept-map resource: a ResourceChooser supplies the location
 * combo box, the folder list and the navigation buttons, and text fields collect the name, focus
 * question, keywords, author, organization and email. The constructor fills the fields from the
 * given ResourceInfo, lays them out, then points the chooser at that resource's cached server and
 * project. showDlg shows the dialog and returns _selection. Only handleSave sets it to
 * SAVE_SELECTED, after validating the name, resolving the target server and project from the
 * current folder and matching the name against that folder's listing. The result, read through
 * getResultingResourceInfo, is either a fresh ResourceInfo or the matching listing entry updated
 * in place.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Text and icon names below are static and shared by every instance; initI18N replaces these
 * English defaults from a resource bundle the first time any dialog of this class is built.
 */
public class SaveCMapDialog extends CoreDialog {
    
                                        // ==============================================
                                        // Vfields:private
                                        // ==============================================
    private              ResourceChooser _rc;
    /**
     * Location combo box owned by _rc; its action listener turns the save button off for a
     * TopEntry of type 2 and on for every other selection.
     */
    private              JComboBox       _hierarchyNav;

    /**
     * Folder list owned by _rc; selecting a non-directory entry in it copies that entry's name
     * into _saveNameFld.
     */
    private              JList           _hierarchyViewer;
    private              JScrollPane     _hierarchyViewerPane;
    
    /**
     * _saveBtn becomes the root pane's default button, so pressing Enter in a field runs
     * handleSave the same way a click does.
     */
    private              JButton         _saveBtn;
    private              JButton         _cancelBtn;
    /**
     * The three navigation buttons are taken from _rc rather than created here; this class only
     * places them in a panel.
     */
    private              JButton         _parentDir;
    private              JButton         _placesView;
    private              JButton         _myView;
    
    /**
     * Every one of these fields is trimmed when handleSave reads it, so leading and trailing
     * spaces never reach the result.
     */
    private              JTextField      _saveNameFld;
    private              JTextField      _descriptionFld;
    private              JTextField      _keywordsFld;
    private              JTextField      _authorFld;
    private              JTextField      _emailFld;
    private              JTextField      _organizationFld;

    /**
     * _resourceInfo is the resource being saved and is only read after construction;
     * _resultingResourceInfo stays null until handleSave reaches its result-building step.
     */
    private              ResourceInfo    _resourceInfo;
    private              ResourceInfo    _resultingResourceInfo;
    
    /**
     * _selection starts as CANCEL_SELECTED in the constructor and becomes SAVE_SELECTED only at
     * the end of a successful handleSave, so cancel and any other way of closing the dialog report
     * cancel.
     */
    private              int             _selection;        
    public static        int             SAVE_SELECTED = 0;
    public static        int             CANCEL_SELECTED = 1;
    
    /**
     * Source of the local info and folder listings used by handleSave; the same fetcher is also
     * handed to _rc.
     */
    private FolderFetcher _folderFecher;
 
                                        // static I18N text
                                        // ==============================================
    private static       boolean         _bI18NInited = false;    
    private static       String          _saveBtnTxt = "Save";
    private static       String          _cancelBtnTxt = "Cancel";
    private static       String          _placesViewIconName = "places.gif";
    private static       String          _placesViewRolloverIconName = "places_rollover.gif";
    private static       String          _placesViewPressedIconName = "places_pressed.gif";
    private static       String          _placesViewToolTipTxt = "Places";
    private static       String          _myViewIconName = "myview.gif";
    private static       String          _myViewRolloverIconName = "myview_rollover.gif";
    private static       String          _myViewPressedIconName = "myview_pressed.gif";
    private static       String          _myViewToolTipTxt = "My CMaps";
    private static       String          _parentDirIconName = "parent.gif";
    private static       String          _parentDirRolloverIconName = "parent_rollover.gif";
    private static       String          _parentDirPressedIconName = "parent_pressed.gif";
    private static       String          _parentDirToolTipTxt = "Up";
    private static       String          _ErrMsgInvalidName = "Invalid Resource Name";
    private static       String          _ErrMsgNoNameEnteredMsgTxt = "Please enter a name for this resource.";
    private static       String          _ErrMsgNameStartsWithDot = "A resource name may not begin with a period.";   
    private static       String          _ErrMsgNameContainsInvalidChar = "The resource name contains invalid characters.";   
    private static       String          _ErrMsgBadFolderTitleTxt = "Invalid Folder selected";
    private static       String          _ErrMsgBadFolderMsgTxt = "You can't save to the general places view.  You must save to a place.";
    private static       String          _ErrMsgBadFolder2TitleTxt = "Invalid Folder selected";
    private static       String          _ErrMsgBadFolder2MsgTxt = "Please select a folder or place in which to save this resource.";
    private static       String          _OverWriteTitleTxt = "Overwrite Resource";
    private static       String          _OverWriteMsgTxt = "A Resource with this name already exists in this folder, do you want to overwrite it?";
    private static       String          _OverWriteYesOptionTxt = "Yes";
    private static       String          _OverWriteNoOptionTxt = "No";
    private static       String          _SaveAsTitleTxt = "Save As...";
    private static       String          _saveNameLabelTxt = "Name:";
    private static       String          _saveNameInfoLblTxt = "the name shown in the views";
    private static       String          _descriptionLblTxt = "Focus Question:";
    private static       String          _descriptionInfoLblTxt = "what question does this concept map answer?";
    private static       String          _keywordsLblTxt = "Keywords:";
    private static       String          _keywordsInfoLblTxt = "separated by commas";

    private static       String          _authorLblTxt = "Author(s):";
    private static       String          _organizationLblTxt = "Organization:";
    private static       String          _emailLblTxt = "Email:";
    private static       String          _hvInfoLblTxt = "where will this concept map be located?";
    private static       String          _navLblTxt = "Location:";

    
                                        // ==============================================
                                        // Inner classes
                                        // ==============================================
    public class saveRunnable implements Runnable {
        /**
         * Calling run() directly executes handleSave on the caller's own thread; nothing here
         * starts a new one.
         */
        public void run() {
            handleSave();
        }
    }    
    
   
                                        // ==============================================
                                        // handle Save
                                        // ==============================================

    /****
     * try to perform the save.
     */   
    public void handleSave() {
        // serverToc holds the listing of the target folder. actuallyNewAfterAll decides at the end
        // whether the result gets a fresh ObjectId, and it starts true so that a fresh id is the
        // outcome unless a step below finds a reason to keep one.
        Vector serverToc=null;
        boolean actuallyNewAfterAll = true;

        // An empty or all-blank name fails before the validity check, and a non-empty one goes to
        // EditLinkDialog.isResourceNameValid; either failure stops here with the dialog still open
        // and no field changed.
        String name = _saveNameFld.getText().trim();
        String errToShow = null;
        if (name!=null && name.length()>0) {
            if (!EditLinkDialog.isResourceNameValid(name)) {
                errToShow = _ErrMsgNameContainsInvalidChar;
            }
        } else {
            errToShow = _ErrMsgNoNameEnteredMsgTxt;
        }
        // if there was a problem then show error and return.
        if (errToShow!=null) {
            CoreOptionPane.showMessage(this, _ErrMsgInvalidName, errToShow, 0);
            return;
        }
                
        // Both ids must end up non-null for the save to go on; a null current folder, a folder of
        // any other type or a failed getLocalInfo leaves them null and falls through to the
        // choose-a-folder message at the bottom.
        ObjectId folderRId = null; // server id
        ObjectId projectId = null; // project or folder id
        
        FolderEntry currentFolder = _rc.getCurrentFolder();
        
        // check to see that we aren't in a place and that we are in myview
        if (currentFolder instanceof ViewEntry) {
            // Inside a view entry, the target server is the entry's cached server id and the
            // entry's own resource id serves as the project id.
            ViewEntry tEntry = (ViewEntry)currentFolder;
            folderRId = tEntry.getResourceInfo().getCachedServerId(); 
            projectId = tEntry.getResourceInfo().getResourceId();
        } else {
            // If its an Object Folder, are we in a folder or the top level?
            if (currentFolder instanceof TopEntry) {
                // A TopEntry of type 2 is refused with its own message; this is the same test the
                // navigator listener uses to disable _saveBtn, applied here to the folder _rc
                // reports as current.
                if (((TopEntry)currentFolder).getType() == 2) {
                    CoreOptionPane.showMessage(this, _ErrMsgBadFolderTitleTxt, _ErrMsgBadFolderMsgTxt, 1);
                    return;
                }
                
                // get the server/project info
                try {
                    // An exception here is only printed; the ids stay null and the user gets the
                    // select-a-folder message instead.
                    ResourceInfo tHeader = _folderFecher.getLocalInfo();
                    folderRId = tHeader.getCachedServerId();
                    projectId = tHeader.getCachedProjectId() ;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }            
        }

        if (folderRId!=null && projectId!=null) {
            // Only a transient SAVED_ONCE of exactly 0 sets wasNotSavedBefore; a missing value or
            // any other number leaves it false. For such a never-saved resource
            // actuallyNewAfterAll is cleared below, so it keeps its current id instead of getting
            // a fresh one.
            Integer savedOnce = (Integer) _resourceInfo.getTrans("SAVED_ONCE");
            boolean wasNotSavedBefore = (savedOnce!=null && savedOnce.intValue()==0 ? true : false);
            try {                    
                serverToc = _folderFecher.getFolderTOC(folderRId, projectId, "guest", "guest", null);

                ResourceInfo replaceThis = null;
                String mimeTypeStr = _resourceInfo.getResourceMIMETypeRef().toString();

                if (wasNotSavedBefore == true) actuallyNewAfterAll = false;

                if (serverToc!=null) {
                    // Entries match when name and MIME type both compare equal ignoring case, for
                    // example "Plants" against "plants" of the same type. replaceThis is set to
                    // each entry and cleared again when it does not match, so after a loop with no
                    // break it is null; without that reset the last listed entry would be taken as
                    // the one to replace.
                    check_existing:
                    for (int i=0; i<serverToc.size(); i++) {
                        replaceThis = (ResourceInfo) serverToc.elementAt(i); 
                        if ((SysUtils.compareToIgnoreCase(name, replaceThis.getResourceName()) == 0) && 
                            (SysUtils.compareToIgnoreCase(mimeTypeStr, replaceThis.getResourceMIMETypeRef().toString())) ==0) {

                            // Ids are compared as strings; a match carrying the same id is the
                            // resource itself, which is kept as the target without asking the
                            // user.
                            if( (_resourceInfo.getResourceId().toString()).compareTo( (replaceThis.getResourceId()).toString() )==0) {
                                System.out.println("***>>>SaveDialog: Trying to replace itself.");
                                actuallyNewAfterAll = false; // Replacing itself
                                break check_existing;
                            } else {
                                System.out.println("***>>>SaveDialog: Trying to replace an existing Resource.");
                                // then ask if they want to overwrite
                                String[] options = new String[2];
                                options[0] = _OverWriteYesOptionTxt;
                                options[1] = _OverWriteNoOptionTxt;
                                
                                int response = CoreOptionPane.showMessage(this,
                                                                       _OverWriteTitleTxt,
                                                                       _OverWriteMsgTxt,
                                                                       options,
                                                                       _OverWriteNoOptionTxt);
                                // A 0 response, the position of the yes text in options, accepts
                                // the overwrite; any other answer returns with the dialog still
                                // open and no result assigned.
                                if (response==0) {
                                    actuallyNewAfterAll = false;
                                    break check_existing;
                                } else {
                                    return;
                                }                                
                            }
                        } else {
                            replaceThis = null; // if they are both valid and not matching. 
                        }
                    }
                }
                
                // if we didn't find a resource to replace, then create one.
                _resultingResourceInfo = replaceThis; 

                if (_resultingResourceInfo==null) {
                    _resultingResourceInfo = 
                       new ResourceInfo(name, _descriptionFld.getText().trim(),
                       _resourceInfo.getResourceOwner(), _resourceInfo.getResourceCreator(),
                       _resourceInfo.getResourceMIMETypeRef());
                    // The new info first takes the old resource's id; the step below replaces it
                    // whenever actuallyNewAfterAll is still true.
                    _resultingResourceInfo.setNewResourceId(_resourceInfo.getResourceId());                   
                } else {                    
                    // set everything else the same as the new one, except MIME Type
                    _resultingResourceInfo.setResourceName(name);
                    _resultingResourceInfo.setResourceDescription(_descriptionFld.getText().trim());
                    _resultingResourceInfo.setResourceOwner(_resourceInfo.getResourceOwner());
                    _resultingResourceInfo.setResourceCreator(_resourceInfo.getResourceCreator());
                }


                // Worked cases: a copy under a new name of a resource saved before gets a fresh
                // ObjectId; a never-saved one with SAVED_ONCE 0 keeps its current id; a same-name
                // match, whether itself or an accepted overwrite, keeps the matched entry's id.
                if (actuallyNewAfterAll == true) {
                    // give this a brand new one.
                    _resultingResourceInfo.setNewResourceId(new ObjectId());
                    System.out.println("***>>>  Setting New ResourceId to : " + _resultingResourceInfo.getResourceId());
                }

                // The keyword text, which the field hint describes as comma-separated, is parsed
                // by EditLinkDialog.getKeywords; the constructor filled the field with
                // getKeywordsStr.
                _resultingResourceInfo.setKeywords( EditLinkDialog.getKeywords(_keywordsFld.getText().trim()) );

                _resultingResourceInfo.put( ResourceInfo.CMAP_AUTHOR_KEY, _authorFld.getText().trim() );                               
                _resultingResourceInfo.put( ResourceInfo.CMAP_ORGANIZATION_KEY, _organizationFld.getText().trim() );
                _resultingResourceInfo.put( ResourceInfo.CMAP_EMAIL_KEY, _emailFld.getText().trim() );
    
                // The result carries the project and server ids resolved from the current folder
                // above, which may differ from those cached on the original resource.
                _resultingResourceInfo.cacheProjectId(projectId); 
                _resultingResourceInfo.cacheServerId(folderRId); 

                // Setting _selection before hide() lets showDlg report the save once the dialog
                // closes.
                _selection = SAVE_SELECTED;
                hide();
    
            } catch (Exception hell) {
                System.out.println("Printing stack trace in FBHelper::updateViews");
                hell.printStackTrace();
                CoreOptionPane.showMessage(this, _SaveAsTitleTxt, hell.toString(), 0);
            }    
        } else {
            CoreOptionPane.showMessage(this,
            _ErrMsgBadFolder2TitleTxt,
            _ErrMsgBadFolder2MsgTxt,
            1);
        }
        return;
    }
    

                                        // ==============================================
                                        // Ctr
                                        // ==============================================
    public SaveCMapDialog(FolderFetcher fetcher, ResourceInfo ri, 
                          String theAuthor, String theOrganization, 
                          String theEmail, CoreWnd parent) 
    {           
        super(parent, true);

        // initI18N must run before any label or button is created, because each one takes its text
        // from the static fields at creation time.
        initI18N();

        System.out.println("SD: Id of the five ri " + ri.getCachedProjectId());
        
        _resourceInfo  = ri;
        _folderFecher  = fetcher;        
        // _rc shares the fetcher and supplies the list, combo box and buttons read below, so it
        // must exist before those reads.
        _rc = new ResourceChooser(fetcher, this);
        _selection = CANCEL_SELECTED;
        
        _hierarchyViewer = _rc.getViewerComponent();
        _hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
        _hierarchyNav    = _rc.getNavigatorComponent();
        // The listener reads _saveBtn, which is assigned further down; no _rc call comes between
        // here and that assignment, so the first navigation event can only arrive once the button
        // exists.
        _hierarchyNav.addActionListener( new ActionListener() { 
                                        public void actionPerformed(ActionEvent e) {
                                            // saving is not allowed at the general places view
                                            if( _hierarchyNav.getSelectedItem() instanceof TopEntry ) {
                                                if( ((TopEntry)_hierarchyNav.getSelectedItem()).getType() == 2 ) {
                                                    _saveBtn.setEnabled(false);
                                                } else {
                                                    _saveBtn.setEnabled(true);
                                                }
                                            } else {
                                                _saveBtn.setEnabled(true);
                                            }
                                        }}); 
        // When the resource has no author entry, all three contact fields fall back to the
        // constructor arguments. When it has one, organization and email come from the resource
        // even if null there; for example a stored author with no stored email gives an empty
        // email field rather than theEmail.
        String author = (String)ri.get( ResourceInfo.CMAP_AUTHOR_KEY );
        String organization = (String)ri.get( ResourceInfo.CMAP_ORGANIZATION_KEY  );
        String email = (String)ri.get( ResourceInfo.CMAP_EMAIL_KEY  );
        if (author == null) {
            author = theAuthor;
            organization = theOrganization ;
            email = theEmail;
        }
        _saveBtn         = new JButton(_saveBtnTxt);
        _saveBtn.setDefaultCapable(true);
        getRootPane().setDefaultButton(_saveBtn);

        _cancelBtn       = new JButton(_cancelBtnTxt);
        // selectAll on the prefilled name, together with the focus policy below that opens on this
        // field, lets the user's first keystrokes replace the old name.
        _saveNameFld     = new JTextField(_resourceInfo.getResourceName());_saveNameFld.selectAll();
        _descriptionFld  = new JTextField(ri.getResourceDescription());
        _keywordsFld     = new JTextField(EditLinkDialog.getKeywordsStr(ri.getKeywords()));
        _authorFld       = new JTextField(author);
        _organizationFld = new JTextField(organization);
        _emailFld        = new JTextField(email);
        
        // focus traversal policy to put text field focus in name
        setFocusTraversalPolicy(
            new MyFocusTraversalPolicy (SaveCMapDialog.this, 
                                   getFocusTraversalPolicy() ) );
        
        // add a listener to copy the chosen file's name into the name field
	_hierarchyViewer.addListSelectionListener(
            new ListSelectionListener() {
		public void valueChanged( ListSelectionEvent e ) {
                    // Directories and FileSystemEntry roots are skipped, and a cleared selection
                    // gives null, which fails both instanceof tests and changes nothing.
                    FolderEntry toInsert = (FolderEntry)_hierarchyViewer.getSelectedValue();
                    if (toInsert instanceof ViewEntry ){
                        ViewEntry entry = (ViewEntry)toInsert;
                        if (!entry.isDir()) {
                            _saveNameFld.setText(entry.getName());
                        }
                    } else if ( toInsert instanceof FileSystemEntry ){
                        FileSystemEntry entry = (FileSystemEntry)toInsert;
                        if (!entry._isRoot && !entry.isDir()) {
                            _saveNameFld.setText(entry.getName());
                        }                        
                    }
		}
            });
        
        
        // Make some buttons
        _parentDir  = _rc.getParentDirBtn();
        _myView     = _rc.getMyViewBtn();
        _placesView = _rc.getPlacesViewBtn();
        
        _saveBtn.addActionListener(
                                    new ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            // Each click runs handleSave inside the listener, on
                                            // the event thread.
                                            new saveRunnable().run();
                                            return;
                                        }
                                    });

        _cancelBtn.addActionListener(
                                    new ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            // Resetting to CANCEL_SELECTED matters if the same
                                            // dialog is shown again after an earlier save set
                                            // SAVE_SELECTED.
                                            _selection = CANCEL_SELECTED;
                                            hide();
                                            // cancel
                                            // return code is cancel
                                        }
                                    });
        
        layoutNormal(); // explicitly layoutNormal.

        Point point = parent.getLocation();
        // Places the dialog 20 pixels right of and below the parent's top-left corner; parent must
        // be non-null here or getLocation throws.
        setLocation(point.x+20, point.y+20);
        // Runs last, after every component and listener is in place, and opens the chooser at the
        // server and project cached on the resource.
        _rc.go(ri.getCachedServerId(), ri.getCachedProjectId());
    }
    
    public ResourceInfo getResultingResourceInfo() {
        return _resultingResourceInfo;
    }
    
    /**
     * Returns whatever _selection holds once show() returns; given the constructor preset, every
     * close except a completed save reports cancel.
     */
    public int showDlg() {
        show();
        return _selection;
    }
    
                                        // ==============================================
                                        // Private Helpers
                                        // ==============================================

   
    /*** 
     * does the meat-and-potatoes layout.
     */

    private void layoutNormal() {
        // Grid rows use spaced gridy values (0, 10, 11, 20 up to 100); GridBagLayout only orders
        // rows and gives empty indices no height, so a row can be inserted between two others
        // without renumbering.
        setTitle(_SaveAsTitleTxt);

        GridBagLayout gb = new GridBagLayout();
        getContentPane().setLayout(gb);
               
        GridBagConstraints effect = new GridBagConstraints();
        

        JLabel viewLable = new JLabel(_navLblTxt);
        effect.anchor = GridBagConstraints.NORTHEAST;
        effect.insets = new Insets(13,13,0,5);
        add(viewLable, effect, 0, 0, 1, 1);    
        
        // Fixing both preferred and minimum size keeps the location combo box at 250 by 24 instead
        // of sizing to its longest entry.
        _hierarchyNav.setPreferredSize(new Dimension(250,24));
        _hierarchyNav.setMinimumSize(new Dimension(250,24));        
        effect.insets = new Insets(13,5,0,5);
        effect.fill = GridBagConstraints.NONE;
        effect.anchor = GridBagConstraints.NORTHWEST;
        effect.weightx = 0.0;
        effect.weighty = 0.0;
        add(_hierarchyNav, effect, 1, 0, 1, 1);
        
        JPanel tPanel = new JPanel();
        tPanel.add(_parentDir);
        tPanel.add(_myView);
        tPanel.add(_placesView);
        effect.insets = new Insets(11,9,0,5);
        // The navigation button panel spans three columns starting at column 2, to the right of
        // the combo box in the first row.
        add(tPanel, effect, 2, 0, 3, 1);
       
        _hierarchyViewerPane.setPreferredSize(new Dimension(350,150));
        _hierarchyViewerPane.setMinimumSize(new Dimension(200,150));        
        effect.insets = new Insets(2,5,2,13);
        effect.fill = GridBagConstraints.BOTH;
        effect.anchor = GridBagConstraints.NORTHWEST;
        // Weights of 100 on both axes let the list pane take up extra space when the dialog grows,
        // while its preferred 350 by 150 sets the starting size.
        effect.weightx = 100;
        effect.weighty = 100;
        add(_hierarchyViewerPane, effect, 1, 10, 2, 1);

        JLabel viewLable2 = new JLabel(_hvInfoLblTxt);
        // This 9-point plain font is shared by the hint labels and by the author, organization and
        // email labels and fields.
        Font font = new Font("Dialog", Font.PLAIN, 9);
        viewLable2.setFont(font);
        
        effect.insets = new Insets(1,5,0,13);
        effect.weightx = 0.0;
        effect.fill = GridBagConstraints.NONE;        
        add(viewLable2, effect, 1, 11, 2, 1);    
 
        
        // A fresh constraints object keeps the fill, weights and insets left on effect from
        // carrying into the form rows.
        GridBagConstraints gridbagConstraints2 = new GridBagConstraints();
        gridbagConstraints2.anchor = GridBagConstraints.NORTHEAST;
        gridbagConstraints2.insets = new Insets(5,13,0,5);
        JLabel nameL = new JLabel(_saveNameLabelTxt);
        add(nameL, gridbagConstraints2, 0, 20, 1, 1);
        
        JLabel focusL = new JLabel(_descriptionLblTxt);
        gridbagConstraints2.insets = new Insets(5,13,0,5);
        add(focusL, gridbagConstraints2, 0, 30, 1, 1);
       
        JLabel keywordsL = new JLabel(_keywordsLblTxt);
        add(keywordsL, gridbagConstraints2, 0, 40, 1, 1);
        

        gridbagConstraints2 = new GridBagConstraints();
        gridbagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridbagConstraints2.insets = new Insets(5,5,0,13);               
        gridbagConstraints2.weightx = 1.0;
        gridbagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        // Fields span columns 1 and 2 with weightx 1.0 and horizontal fill, so they stretch with
        // the dialog while the labels in column 0 keep their width.
        add(_saveNameFld, gridbagConstraints2, 1, 20, 2, 1);

        JLabel viewLable3 = new JLabel(_saveNameInfoLblTxt);
        viewLable3.setFont(font);        
        gridbagConstraints2.insets = new Insets(1,5,0,13);
        gridbagConstraints2.weightx = 0.0;
        gridbagConstraints2.fill = GridBagConstraints.NONE;        
        add(viewLable3, gridbagConstraints2, 1, 21, 2, 1);
        
        
        gridbagConstraints2.insets = new Insets(5,5,0,13);
        gridbagConstraints2.weightx = 1.0;
        gridbagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        add(_descriptionFld, gridbagConstraints2, 1, 30, 2, 1);
        JLabel viewLable4 = new JLabel(_descriptionInfoLblTxt);
        viewLable4.setFont(font);        
        gridbagConstraints2.insets = new Insets(1,5,0,13);
        gridbagConstraints2.weightx = 0.0;
        gridbagConstraints2.fill = GridBagConstraints.NONE;        
        add(viewLable4, gridbagConstraints2, 1, 31, 2, 1);
        
        gridbagConstraints2.weightx = 1.0;
        gridbagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridbagConstraints2.insets = new Insets(5,5,0,13);
        add(_keywordsFld, gridbagConstraints2, 1, 40, 2, 1);
        JLabel viewLable5 = new JLabel(_keywordsInfoLblTxt);
        viewLable5.setFont(font);        
        gridbagConstraints2.insets = new Insets(1,5,0,13);
        gridbagConstraints2.weightx = 0.0;
        gridbagConstraints2.fill = GridBagConstraints.NONE;        
        add(viewLable5, gridbagConstraints2, 1, 41, 2, 1);

        gridbagConstraints2.weightx = 1.0;
        gridbagConstraints2.fill = GridBagConstraints.HORIZONTAL;             
        gridbagConstraints2.insets = new Insets(5,13,0,13);
        // The separator spans all three columns to split the main fields from the contact fields.
        add(new JSeparator(), gridbagConstraints2, 0, 50, 3, 1);

        
        gridbagConstraints2.anchor = GridBagConstraints.NORTHEAST;
        gridbagConstraints2.fill = GridBagConstraints.NONE;
        gridbagConstraints2.weightx = 0.0;
        gridbagConstraints2.gridwidth = 1;
        gridbagConstraints2.insets = new Insets(5,13,0,5);
        
        JLabel authorL = new JLabel(_authorLblTxt);
        authorL.setFont(font);
        add(authorL, gridbagConstraints2, 0, 60, 1, 1);        
        JLabel organizationL = new JLabel(_organizationLblTxt);
        organizationL.setFont(font);
        add(organizationL, gridbagConstraints2, 0, 70, 1, 1);
        JLabel emailL = new JLabel(_emailLblTxt);
        emailL.setFont(font);
        add(emailL, gridbagConstraints2, 0, 80, 1, 1);
        
        gridbagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridbagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridbagConstraints2.weightx = 1.0;
        gridbagConstraints2.insets = new Insets(5,5,0,13);

        _authorFld.setFont(font);
        add(_authorFld, gridbagConstraints2, 1, 60, 2, 1);
        _organizationFld.setFont(font);
        add(_organizationFld, gridbagConstraints2, 1, 70, 2, 1);
        _emailFld.setFont(font);
        add(_emailFld, gridbagConstraints2, 1, 80, 2, 1);
 
        gridbagConstraints2.weightx = 1.0;
        gridbagConstraints2.fill = GridBagConstraints.HORIZONTAL;             
        gridbagConstraints2.insets = new Insets(5,13,0,13);
        add(new JSeparator(), gridbagConstraints2, 0, 90, 3, 1);      
        
        JPanel btnRow = new JPanel();
        btnRow.add(_saveBtn);
        btnRow.add(_cancelBtn);

        gridbagConstraints2.weightx = 0.0;
        gridbagConstraints2.fill = GridBagConstraints.NONE;
        gridbagConstraints2.anchor = GridBagConstraints.SOUTHEAST;  
        gridbagConstraints2.insets = new Insets(5,5,13,13);
        // The button row spans all three columns and sits at the bottom-right of its cell through
        // the SOUTHEAST anchor.
        add(btnRow, gridbagConstraints2, 0, 100, 3, 1);
        
        // pack sizes the dialog from the preferred sizes set above, such as 250 by 24 for the
        // combo box and 350 by 150 for the list pane.
        pack();
    }                        
  
    
    // helper method
    private void add ( Component comp, GridBagConstraints gbc, final int x, final int y, final int w, final int h ) {
        
        // Only position and span are overwritten; anchor, fill, insets and weights stay as the
        // caller left them on the shared object, and GridBagLayout keeps its own copy on add, so
        // later edits do not move components already added.
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        getContentPane().add( comp, gbc );
    }
    
    
    /**
     * Delegates every query to the dialog's previous policy except getInitialComponent, which
     * always answers with the name field so the dialog opens with focus there.
     */
    private static class MyFocusTraversalPolicy extends FocusTraversalPolicy {
        private FocusTraversalPolicy _policy; 
        private final SaveCMapDialog owner;
        public MyFocusTraversalPolicy (final SaveCMapDialog d, final FocusTraversalPolicy policy) {
            owner = d;
            _policy = policy;            
        }
        public     Component getComponentAfter (final Container aContainer, final Component aComponent) {
            return _policy.getComponentAfter(aContainer, aComponent);
        }
        public     Component getComponentBefore (final Container aContainer, final Component aComponent) {
            return _policy.getComponentBefore(aContainer, aComponent);
        }
        public     Component getDefaultComponent (final Container aContainer) {
            return _policy.getDefaultComponent(aContainer);
        }
        public     Component getFirstComponent (final Container aContainer) {
            return _policy.getFirstComponent(aContainer);
        }
        public     Component getInitialComponent (final Window window) {
            return owner._saveNameFld;
        }
        public     Component getLastComponent (final Container aContainer) {
            return _policy.getLastComponent(aContainer);
        }
    }
    
    protected void initI18N() {
        // The static flag means the bundle is loaded once per class; every text default above is
        // then replaced from it.
        if (_bI18NInited) return;

        _bI18NInited = true;
        I18N resBundle = new I18N(
              "nlk.util.resourceChoosers.encodings.SaveCMapDialog");            
        _saveBtnTxt = resBundle.getString("saveBtn");
        _cancelBtnTxt = resBundle.getString("cancelBtn"); 
        _placesViewIconName = resBundle.getString("placesViewIconName");   
        _placesViewRolloverIconName = resBundle.getString("placesViewRolloverIconName");   
        _placesViewPressedIconName = resBundle.getString("placesViewPressedIconName");   
        _placesViewToolTipTxt = resBundle.getString("placesViewToolTip"); 
        _myViewIconName = resBundle.getString("myViewIconName");   
        _myViewRolloverIconName = resBundle.getString("myViewRolloverIconName");   
        _myViewPressedIconName = resBundle.getString("myViewPressedIconName");   
        _myViewToolTipTxt = resBundle.getString("myViewToolTip"); 
        _parentDirIconName = resBundle.getString("parentDirIconName");   
        _parentDirRolloverIconName = resBundle.getString("parentDirRolloverIconName");   
        _parentDirPressedIconName = resBundle.getString("parentDirPressedIconName");   
        _parentDirToolTipTxt = resBundle.getString("parentDirToolTip"); 
        _ErrMsgInvalidName = resBundle.getString("ErrMsgInvalidName");        
        _ErrMsgNameStartsWithDot = resBundle.getString("ErrMsgNameStartsWithDot");        
        // The invalid-character message is built with EditLinkDialog's display string of invalid
        // characters as its argument, so the user sees which characters are refused.
        _ErrMsgNameContainsInvalidChar = resBundle.getString(
            "ErrMsgNameContainsInvalidChar", 
            new String[]{ EditLinkDialog.getInvalidCharacterStringForDisplay()});        
        _ErrMsgNoNameEnteredMsgTxt = resBundle.getString("ErrMsgNoNameEnteredMsg");        
        _ErrMsgBadFolderTitleTxt  = resBundle.getString("ErrMsgBadFolderTitle");
        _ErrMsgBadFolderMsgTxt  = resBundle.getString("ErrMsgBadFolderMsg");
        _ErrMsgBadFolder2TitleTxt  = resBundle.getString("ErrMsgBadFolder2Title");
        _ErrMsgBadFolder2MsgTxt  = resBundle.getString("ErrMsgBadFolder2Msg");
        _OverWriteTitleTxt  = resBundle.getString("OverWriteTitle");
        _OverWriteMsgTxt  = resBundle.getString("OverWriteMsg");
        _OverWriteYesOptionTxt  = resBundle.getString("OverWriteYesOption");
        _OverWriteNoOptionTxt  = resBundle.getString("OverWriteNoOption");
        _SaveAsTitleTxt  = resBundle.getString("SaveAsTitle");
        _saveNameLabelTxt  = resBundle.getString("saveNameLabel");   
        _saveNameInfoLblTxt  = resBundle.getString("saveNameInfoLbl");          
        _descriptionLblTxt  = resBundle.getString("descriptionLbl");  
        _descriptionInfoLblTxt  = resBundle.getString("descriptionInfoLbl");          
        _keywordsLblTxt  = resBundle.getString("keywordsLbl");  
        _keywordsInfoLblTxt  = resBundle.getString("keywordsInfoLbl");                  
        _authorLblTxt  = resBundle.getString("authorLbl");  
        _organizationLblTxt  = resBundle.getString("organizationLbl");  
        _emailLblTxt  = resBundle.getString("emailLbl");  
        _hvInfoLblTxt = resBundle.getString("hvInfoLbl");   
        _navLblTxt = resBundle.getString("navLbl");    
    }
    
}
