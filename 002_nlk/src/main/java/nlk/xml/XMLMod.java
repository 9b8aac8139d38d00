/*
 * Adds XML import and export of concept maps to the core's window menus. addMenus places an Import
 * submenu with an ImportXML item in the folder browser window and its popup, and an ExportXML item
 * in the map window. addEvtHandlers then binds those items, by method name, to hndlImportXML and
 * hndlExportXML, and binds view node selection events to the enable vote for the import item.
 * Export writes the focused map through an XTM or XCM marshaller chosen by the active file filter.
 * Import reads a file with loadMapFromFile, which tries XTM and then XCM, and hands the result to
 * displayConceptMapInNewWindow. Both dialogs share the static last directory.
 */
package nlk.xml;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.exception.InvalidWndTypeXcp;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.DefaultGraphicalRepresentationMaker;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.xml.ConceptMapMarshaller;
import nlk.util.xml.ConceptMapUnmarshaller;
import nlk.util.xml.xcm.XCMConceptMapMarshaller;
import nlk.util.xml.xcm.XCMConceptMapUnmarshaller;
import nlk.util.xml.xtm.XTMConceptMapMarshaller;
import nlk.util.xml.xtm.XTMConceptMapUnmarshaller;

public final class XMLMod implements Module {
    protected Core _core;
    /**
     * Passed to every XMLResourceHandler and to the default graphical representation maker as the
     * owning module.
     */
    protected XMLMod _thisModule = this;
    private I18N _i18N = new I18N("nlk.xml.encodings.XMLMod");
    
    // Saved directory for user's last save action
    protected static File _lastSaveDirectory = null;
    
    // constants
    private static final String MODULE_NAME = "XML Save/Load Module";
    private static final String VERSION = "$Revision: 1.16 $";
    private static final String DESCRIPTION = 
        "This module saves/loads CMaps in XML format.";
    private static final String AUTHOR_EMAIL_ADDRESS = "developer@mail.example";
    private static final String DEFAULT_XTM_FILENAME = "xtm.xml";
    private static final String DEFAULT_IHMC_FILENAME = "ihmc.xml";
    /**
     * These two strings are both the descriptions given to XMLFileFilter and the values
     * hndlExportXML compares the active filter's description against to pick a marshaller, so they
     * must stay distinct.
     */
    private static final String XCM_FILETYPE = "XCM 3.0 Format";
    private static final String XTM_FILETYPE = "XTM 1.0 Format";
    
    
    
    /**
     * addMenus, addEvtHandlers and every handler go through _core, so the core must call this
     * first.
     */
    public void initialize(Core core) throws Exception {
        _core = core;
    }
    
    
    public void registerDSTypes() throws Exception {
    }
    
    
    public void registerPopupTypes() throws Exception {
    }
    
    
    /*
     * Add menus, popups and their items.
     */
    public void addMenus() throws Exception {
        
        // --------- Folder Browser Wnd Import sub-menu -----------------
        MenuParams importMenuParams =
        new MenuParams(_i18N.getString("importMenu"), 8000, KeyEvent.VK_M);
        // The ImportXML item below is addressed as File/Import/ImportXML, a child of this submenu,
        // so the submenu is added before the item.
        _core.addWndMenu(this, "FolderBrowserWnd", 
            "File/Import",
            importMenuParams);
        
        // --------- Folder Browser Wnd Import XML menu item -----------------
        MenuItemParams importXMLItemParams =
        new MenuItemParams(_i18N.getString("xmlImportMenuItem"), 500, KeyEvent.VK_X);
        _core.addWndMenuItem(this, "FolderBrowserWnd", 
            "File/Import/ImportXML",
            importXMLItemParams);
        // Register as voter on the "File/Import/ImportXML" menu item
        // to enable/disable it.
        _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd",
            "File/Import/ImportXML", true);
        
        // --------- Folder Browser Wnd popup Import sub-menu -----------------
        importMenuParams =
        new MenuParams(_i18N.getString("importMenu"), 7500, KeyEvent.VK_M);
        // The popup gets its own submenu params, with a different position value, but reuses the
        // window menu's item params for its ImportXML entry.
        _core.addPopupMenu(this, "FolderBrowserWndPopup",
            "Import", importMenuParams);
        
        // --------- Folder Browser Wnd popup Import XML menu item -----------------
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup",
                "Import/ImportXML", importXMLItemParams);
        
        //-------------------- Export XML menu items -------------------------
        MenuItemParams exportXMLItemParams =
        new MenuItemParams(_i18N.getString("xmlExportMenuItem"), 1200, KeyEvent.VK_X);
        // Export appears only in the map window, because the handler reads the map from the
        // component in focus there.
        _core.addWndMenuItem(this, "CMapWnd", 
            "File/Export" + '/' + "ExportXML", exportXMLItemParams);
    }
    
    /**
     * Allow the module to "vote" whether the "File/Import/ImportXML" menu item
     * will be enabled or not.
     */
    public synchronized void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt)
    throws Exception {
        // Selecting any view node votes the import item enabled in that folder browser; the
        // deselection handler below withdraws the vote.
        evt._folderBrowserWnd.setMenuItemEnableVote(this,
            "File/Import/ImportXML", true);
    }
    
    public synchronized void handleViewNodeDeselectedEvt(ViewNodeDeselectedEvt evt)
    throws Exception {
        evt._folderBrowserWnd.setMenuItemEnableVote(this,
            "File/Import/ImportXML", false);
    }
    
    /**
     * Handlers are bound by method name strings, so renaming hndlExportXML, hndlImportXML or the
     * two vote handlers means changing these strings too.
     */
    public void addEvtHandlers() throws Exception {
        
        // handler for export XML menu item chosen
        _core.registerForWndMenuItemEvt(this, "CMapWnd",
            "File/Export/ExportXML",
            new MenuItemChosenEvt(), this, "hndlExportXML", 18);
        
        // handlers for import XML menu and popup items chosen
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
            "File/Import/ImportXML",
            new MenuItemChosenEvt(), this, "hndlImportXML", 18);
        
        // The popup item and the window menu item both lead to the same import handler.
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                "Import/ImportXML", new MenuItemChosenEvt(), this, "hndlImportXML",
                18);
        
        
        // register for view node deselection
        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(),
        this, "handleViewNodeDeselectedEvt",
        17);
        
        // register for view node selection
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(),
        this, "handleViewNodeSelectedEvt",
        17);
    }
    
    
    /**
     * Exports the ConceptMap to an XML
     *
     * @param evt
     *
     */
    public void hndlExportXML(MenuItemEvt evt) {
        // Initialize the JFileChooser that is used to browse for Map.
        final CoreWnd menuContainer = (CoreWnd) evt.menuContainer;
        
        // Added this sublass of JFileChooser so we can modify approveSelection
        // and warn the user before we save over an existing file.
        JFileChooser fc = new JFileChooser() {
            // overwrite starts at 0, the value of JOptionPane.OK_OPTION and YES_OPTION, so a name
            // with no existing file is approved without a prompt; answering Yes keeps 0, while No
            // or Cancel changes it and keeps the dialog open.
            public void approveSelection() {
                int overwrite = 0;
                I18N i18n = new I18N(
                    "nlk.util.resourceChoosers.encodings.SaveCMapDialog");
                if(getSelectedFile().exists()) {
                    overwrite =
                    JOptionPane.showConfirmDialog(this,
                        i18n.getString("OverWriteMsg"));
                } else if ( !(getSelectedFile().getAbsolutePath().toLowerCase().
                    endsWith(".xml")) &&
                    (new File(getSelectedFile().getAbsolutePath()+".xml")).exists()) {
                    // Export later appends .xml to names lacking it, so this asks about the file
                    // that will really be written: typing report when report.xml exists triggers
                    // the prompt.
                    overwrite = JOptionPane.showConfirmDialog(this,
                        i18n.getString("OverWriteMsg"));
                }
                // The name check runs after any Yes answer and forces CANCEL_OPTION, so an invalid
                // name is refused even for a confirmed overwrite.
                if (!EditLinkDialog.isResourceNameValid(getSelectedFile().getName())) {
                    JOptionPane.showMessageDialog(this,
                        i18n.getString("ErrMsgNameContainsInvalidChar"),
                        i18n.getString("ErrMsgInvalidName"),
                        JOptionPane.ERROR_MESSAGE);
                    overwrite = JOptionPane.CANCEL_OPTION;
                }
                if(overwrite == JOptionPane.OK_OPTION) {
                    // Only the parent call closes the dialog with APPROVE_OPTION; skipping it
                    // leaves the chooser open.
                    super.approveSelection();
                }
            }
        };
        // On first use the directory is null, which makes JFileChooser start in the user's default
        // directory.
        fc.setCurrentDirectory(_lastSaveDirectory);
        
        // Offer the XCM and XTM formats, XCM being the default
        XMLFileFilter xcmFileFilter = new XMLFileFilter(XCM_FILETYPE);
        XMLFileFilter xtmFileFilter = new XMLFileFilter(XTM_FILETYPE);
        // XTM is added before XCM, and setFileFilter then makes XCM the filter active when the
        // dialog opens.
        fc.addChoosableFileFilter(xtmFileFilter);
        fc.addChoosableFileFilter(xcmFileFilter);
        fc.setFileFilter(xcmFileFilter);
        
        fc.setDialogTitle(_i18N.getString("exportDlgTitle"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With the accept-all filter removed, the active filter is one of the two XML filters,
        // which the description comparison below relies on.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setMultiSelectionEnabled(false);
        fc.setFileView(new XMLFileView());
        
        // Get the ConceptMap via the CMapComponent from the MenuContainer
        CMapComponent cmc =
        ((CMapComponentWndInterface) evt.menuContainer).getCMapComponentInFocus();
        String origFilename =
        cmc.getGraphicalConceptMapRef().getConceptMapRef()
            .getResourceInfoRef().getResourceName();
        // Pre-fills the save field with the map's resource name.
        fc.setSelectedFile(new File(origFilename));
        
        // Show the dialog and read in the file selected.
        int result = fc.showSaveDialog(cmc);
        File selectedFile = null;
        if(result == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
        }
        
        // Cancelling leaves selectedFile null, so nothing is written.
        if ((selectedFile == null) || (selectedFile.getPath() == null)) {
            System.out.println("XMLMod: File selected was null.");
            return;
        } else {
            // The directory is remembered before the extension is added; appending .xml does not
            // change the parent.
            _lastSaveDirectory = selectedFile.getParentFile();
            // Append .xml to the filename if it's not already there.
            if (!selectedFile.getName().toLowerCase().endsWith(".xml")) {
                // Example: notes becomes notes.xml and notes.txt becomes notes.txt.xml, while
                // Map.XML is kept because the check lower-cases the name.
                selectedFile = new File(selectedFile.getPath()+".xml");
            }
        }
        
        // Retrieve the ConceptMap.
        ConceptMap cm = null;
        try {
            cm = ((CMapWnd) evt.menuContainer)
            .getCMapComponentInFocus().getGraphicalConceptMapRef()
            .getConceptMapRef();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(cmc,
                _i18N.getString("exportReadError"),
                _i18N.getString("exportErrorShort"),
                JOptionPane.ERROR_MESSAGE);
        }
        
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(selectedFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            
            ConceptMapMarshaller cmm;
            // Only an active filter whose description equals XTM_FILETYPE yields the XTM
            // marshaller; any other description falls through to XCM.
            if (fc.getFileFilter().getDescription().equals(XTM_FILETYPE)) {
                cmm = new XTMConceptMapMarshaller(
                    new XMLResourceHandler(_core, _thisModule,
                    selectedFile.getParent(),
                    selectedFile.getName(),
                    true));
            } else {
                cmm = new XCMConceptMapMarshaller(
                    new XMLResourceHandler(_core, _thisModule,
                    selectedFile.getParent(),
                    selectedFile.getName(),
                    false));
            }
            
            cmm.marshall(cm, bos);
            
            // The file stream, not the buffered one, is closed below, so this flush is what pushes
            // the buffered bytes into the file.
            bos.flush();
            System.out.println(
                "XMLMod: Exported CMap as XML to: "
                    + selectedFile.getAbsoluteFile());
            
            // The XTM warning appears after the file has already been written.
            if (fc.getFileFilter().getDescription().equals(XTM_FILETYPE)){
                JOptionPane.showMessageDialog(cmc,
                    _i18N.getString("xtmFormatWarning"),
                    _i18N.getString("exportWarningShort"),
                    JOptionPane.WARNING_MESSAGE);
            }
            
            fos.close();
            
            // On successful export, print a message to let user know it worked.
            String[] args= {menuContainer.getTitle()};
            // The window title fills the argument slot of the exportDone message.
            JOptionPane.showMessageDialog (cmc,
                _i18N.getString("exportDone", args),
                _i18N.getString("exportSuccessDlgTitle"),
                JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(cmc,
                _i18N.getString("exportWriteError"),
                _i18N.getString("exportErrorShort"),
                JOptionPane.ERROR_MESSAGE);
        } finally {
            // Closes the file when an exception skipped the close inside the try.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeEx) {
                }
            }
        }
    }
    
    /**
     * Imports the selected XML file and presents it in a new CMapWnd.
     *
     * @param evt
     *
     */
    public void hndlImportXML(MenuItemEvt evt) {
        // Initialize the JFileChooser that is used to browse for Map.
        JFileChooser fc = new JFileChooser();
        // The import dialog accepts single files only and hides the accept-all filter, mirroring
        // export.
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setCurrentDirectory(_lastSaveDirectory);
        
        // Set custom file filters, so that only files with proper
        // extension are accepted
        XMLFileFilter xcmFileFilter = new XMLFileFilter(XCM_FILETYPE);
        fc.addChoosableFileFilter(new XMLFileFilter(XTM_FILETYPE));
        fc.addChoosableFileFilter(xcmFileFilter);
        fc.setFileFilter(xcmFileFilter);
        // Pre-fills the name field with the *.xml pattern.
        fc.setSelectedFile(new File("*.xml"));
        fc.setFileView(new XMLFileView());
        
        // Get the Folder Browser Window to have a location to display the
        // dialog.
        CoreWnd folderBrowserWnd = null;
        // The first folder browser instance parents the dialog; if that window type is not
        // registered, a new CoreWnd stands in.
        try {
            folderBrowserWnd = (CoreWnd)
            _core.getAllWndInstances("FolderBrowserWnd").nextElement();
        } catch (InvalidWndTypeXcp e) {
            folderBrowserWnd = new CoreWnd(_core);
        }
        
        fc.setDialogTitle(_i18N.getString("importDlgTitle"));
        int returnVal =
        fc.showDialog(folderBrowserWnd.getContentPane(),
            _i18N.getString("importButtonLabel"));
        File selectedFile = null;
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
            System.out.println("XMLMod: File selected to import: " 
                + selectedFile.getPath());
            
            if (selectedFile.getPath() == null)
                System.out.println("File name or directory is null");
            else {
                // Save the last directory for reference by other actions
                _lastSaveDirectory = selectedFile.getParentFile();
                // A null map means loadMapFromFile already reported the problem or both formats
                // failed.
                ConceptMap cm = loadMapFromFile(selectedFile);
                if (cm != null) {
                    System.out.println("XMLMod: Successfully retrieved cmap from " + "XML.");
                    String resourceName= selectedFile.getName();
                    // The resource name drops the last extension: map.v2.xml becomes map.v2, while
                    // .xml keeps its dot because the index must be above 0.
                    resourceName=
                    resourceName.lastIndexOf('.')>0?resourceName.substring(0,resourceName.lastIndexOf('.')):resourceName;
                    
                    displayConceptMapInNewWindow(resourceName, cm);
                } else
                    System.out.println("XMLMod: loadMapFromFile returned a null cmap!");
                
            }
        }
        
    }
    
    
    /**
     * Returns null when the file cannot be opened, when both parsers throw, or when the XTM parser
     * returns null without throwing, since only an exception moves on to the XCM attempt.
     */
    public ConceptMap loadMapFromFile(File f) {
        String logName= "XMLMod::loadMapFromFile: ";
        ConceptMap cm= null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            // A throwaway frame parents the error dialog, so it needs no open window.
            JOptionPane.showMessageDialog(new Frame("DUMMY"), 
                _i18N.getString("importFileNotFound"),
                _i18N.getString("importError"),
                JOptionPane.ERROR_MESSAGE);
        }
        if (fis != null) {
            ConceptMapUnmarshaller cmu = null;
            
            try {
                // assume the file format is XTM first
                cmu = new XTMConceptMapUnmarshaller( new XMLResourceHandler(_core, 
                    _thisModule, f.getParent(), f.getName(), true) );
                System.out.println(logName+ "Using XTMConceptMapUnmarshaller cmu == " + cmu);
                // The XTM parser gets the first attempt at every file.
                cm = cmu.unmarshall(fis);
                System.out.println(logName+ "cmu.unmarshall returned ConceptMap cm == " + cm);
                fis.close();
                
                // A default graphical representation is added here only to maps read as XTM.
                if (cm != null)
                    DefaultGraphicalRepresentationMaker.addDefaultGraphicalRepresentation(cm, true, _core, _thisModule);
                else
                    System.out.println(logName + "ERROR: cm == null!");
                
            } catch (Exception ex) {
                // The first stream is closed, and a new one opened below, so the XCM parser reads
                // from the start of the file rather than wherever the XTM attempt stopped.
                try {
                    fis.close();
                } catch (Exception closeEx) {
                }
                // If there is an error trying to create XTM, try to import
                // as XCM
                FileInputStream fis2 = null;
                try {
                    fis2 = new FileInputStream(f);
                    System.out.println("XMLMod: Error loading XTM - "
                        +"will try to load XCM version.");
                    
                    cmu = new XCMConceptMapUnmarshaller(
                        new XMLResourceHandler(_core, 
                        _thisModule, 
                        f.getParent(),
                        f.getName(),
                        false));
                    // The XCM result is returned as parsed, without the default graphical
                    // representation the XTM branch adds.
                    cm = cmu.unmarshall(fis2);
                    fis2.close();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    // Shown only when the XCM attempt also throws, after the XTM attempt has
                    // already failed.
                    JOptionPane.showMessageDialog(new Frame("DUMMY"),
                        _i18N.getString("importFileFormatError"),
                        _i18N.getString("importErrorShort"),
                        JOptionPane.ERROR_MESSAGE);
                } finally {
                    // Closes the second stream when the XCM parse threw before its own close.
                    if (fis2 != null) {
                        try {
                            fis2.close();
                        } catch (Exception closeEx) {
                        }
                    }
                }
            }
        }
        System.out.println(logName + "returning cm == " + cm);
        return cm;
    }
    
    /**
     * Wraps an imported map in new resource info, asks the core for the local server and project
     * ids, then posts an event that shows the map in a window.
     */
    public void displayConceptMapInNewWindow(String resourceName, 
        ConceptMap cm) {
        String logName =  "XMLMod::playConceptMapInNewWindow: ";
        System.out.println(logName + "ConceptMap cm == " + cm);

        // Description, owner and creator are fixed literal strings, and the MIME type marks the
        // map as a storable cmap.
        ResourceInfo info= new ResourceInfo(cm, resourceName,
            "Description", "Owner", "Creator",
            new MIMEType("x-cmap", "x-storable"));
        // A fresh id keeps the imported map from sharing identity with any existing resource.
        info.setNewResourceId(new ObjectId());
        // Flags the map as never saved and already modified.
        info.putTrans("SAVED_ONCE", new Integer(0)); // 0 false, 1 true
        info.putTrans("MAP_MODIFIED",  new Integer(1)); // 0 false, 1 true
        
        GetLocalInfoRepEvt repEvt= null;
        try {
            GetLocalInfoEvt  getLocalInfo= new GetLocalInfoEvt(this);        
            // The synchronizer posts the info request and blocks until one GetLocalInfoRepEvt
            // reply arrives, according to the settings below.
            EventSynchronizer synch= new EventSynchronizer(_core, this);
            
            synch.addEventToPost(getLocalInfo);
            synch.addExpectedReplyEvent(new GetLocalInfoRepEvt());
            
            synch.setNrExpectedReplies(1);
            synch.setTimeout(-1);
            
            synch.go(0L, 17);         
            repEvt= (GetLocalInfoRepEvt)synch.getReplyEvent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        ObjectId serverId= null, projectId= null;
        
        // A missing reply, a failed wait or a reply carrying an exception leaves both ids null,
        // and those nulls are cached below.
        if (repEvt != null && repEvt._exception == null) {
            serverId= repEvt._resourceInfo.getCachedServerId();
            projectId= repEvt._resourceInfo.getResourceId();
        }

        try {
            info.cacheServerId(serverId);
            info.cacheProjectId(projectId);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // The info is attached before the show event is posted, so the receiving window finds it
        // on the map.
        cm.setResourceInfoRef(info);
        
        System.out.println(logName + "Posting a new ShowResourceInWnd_Res_ResInfoEvt");
        ShowResourceInWnd_Res_ResInfoEvt showResWnd= 
            new ShowResourceInWnd_Res_ResInfoEvt(this);
        // The event carries the map and its info together.
        showResWnd.resource= cm;
        showResWnd.resInfo= info;
        try {
            _core.postModuleEvt(showResWnd);
            System.out.println(logName + "No exceptions after posting a new ShowResourceInWnd_Res_ResInfoEvt");
        } catch (Exception e) {
            e.printStackTrace();            
            // Display failures are only reported; the map is not kept anywhere else by this
            // method.
            JOptionPane.showMessageDialog(
                new Frame("DUMMY"),
                _i18N.getString("importDisplayError"),
                _i18N.getString("displayErrorShort"), 
                JOptionPane.ERROR_MESSAGE);
        }
    }

    
    /**
     * Lifecycle hooks the module does not need are left empty.
     */
    public void addDSInstances() throws Exception {
    }
    
    
    public void getFromCore() throws Exception {
    }
    
    
    public void initCompleted() {
    }
    
    
    public String getName() {
        return MODULE_NAME;
    }
    
    
    public String getVersion() {
        return VERSION;
    }
    
    
    
    public String getDescription() {
        return DESCRIPTION;
    }
    
    
    /**
     * This module never holds up termination.
     */
    public boolean okToTerminate() {
        return true;
    }
    
    
    public void preliminaryCleanup() throws Exception {
    }
    
    
    
    public void finalCleanup() {
    }
    
    public String getAuthorAddress() {
        return AUTHOR_EMAIL_ADDRESS;
    }
    
}
