/*
 * Exports a folder of concept maps to HTML when a folder browser menu item is chosen. update
 * stores the latest selection event, and exportFolder relies on that stored event to tell whether
 * the selection is a folder. exportFolder then asks the user for a target directory through
 * HTMLGetFolderName and shows a progress dialog. It then hands the folder to getFoldersAndCmaps,
 * which recurses into projects and calls exportMap for each storable map. exportMap loads the map
 * through getConceptMap, a blocking request and reply event exchange, and passes an HTMLJob to the
 * module for image, image map, meta tag and HTML output.
 */
package nlk.htmlexport;

import core.base.Core;
import core.event.MenuItemChosenEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;

/**
 * Manages the interaction between HTMLExport and the Folder Browser.
 */
public class HTMLExportMgr {

    /**
     * The no-argument constructor is private, so an instance can only be built with a core and a
     * module.
     */
    private HTMLExportMgr() {
    }

    /**
     * Both arguments must be non-null, and the FolderFetcher is built from them; if either is null
     * the constructor throws IllegalArgumentException and sets no fields.
     */
    public HTMLExportMgr(Core core, HTMLExportMod vmod) {

        if(core != null && vmod != null) {
            _vmod = vmod;
            _core = core;
            _folderFetcher = new FolderFetcher(_core, _vmod) ;
        }
        else {
            throw new IllegalArgumentException(
                "Null argument creating ExportHTML Object");
        }
    }

    /**
     * Read the folder browser state info from event.
     * @param vnse ViewNodeSelectedEvt.
     */
    protected synchronized void update(ViewNodeSelectedEvt vnse) {
        // exportFolder and the selection accessors read this stored event later; the module is
        // then asked to resolve the resource name from its server, folder and resource ids.
        _vnse = vnse;
        ObjectId folderId = _vnse._folderId;
        ObjectId resourceId = _vnse._resourceId;
        ObjectId serverId = _vnse._serverId;
        _vmod.getResourceName(serverId, folderId, resourceId);
    }

    //  exportFolder - exports a Folder
    // Also exports sub folders and projects and maps therein
    protected  void exportFolder(MenuItemChosenEvt mice) throws Exception {

        System.out.println("\n\n\n>***** EHF :: ==============================================\n");
        System.out.println("\n>***** EHF :: Exporting a folder\n ");

        String containerType = null;

        // The container type must start with "FolderBrowser" and end with "BrowserWnd" or
        // "BrowserWndPopup"; for example "FolderBrowserWndPopup" passes, and any other suffix
        // returns without exporting.
        try {
            // Get menu name
            containerType = mice.menuContainer.getContainerType();

            // Figure where menu is coming from:
            if(!containerType.startsWith("FolderBrowser")) {
                return;
            }
            if(containerType.endsWith("BrowserWnd")) {
                System.out.println(">***** EHF :: From a FolderBrowser Window");
            }
            else if(containerType.endsWith("BrowserWndPopup")) {
                System.out.println(">***** EHF :: From a FolderBrowser Popup menu");
            }
            else {
                System.out.println(">***** EHF :: Container Type unknown: "+containerType);
                return;
            }

            // We don't continue unless the selected res is a folder
            System.out.println(">***** EHF :: I will check if I am in a folder");
            getFolderBrowserWnd();
            getSelectedResInfo();

            // ok, we checked let's continue and prompt the user for a folder to save to

            if(!_vnse._isFolder) {
                // If the selection is not a folder, the method returns before the user is prompted
                // for a directory.
                return;
            }

            // This sets folderSelected to true and records _directory on approval, or sets
            // folderSelected to false on cancel; any other dialog result leaves both as they were.
            HTMLGetFolderName();  //create JFileChooser and return directory name

            CoreProgressDialog cpd   = new CoreProgressDialog(_vmod._i18n.getString("Export_Folder_Window_Title"),
                     _vmod._i18n.getString("Export_Folder_Dialog_Exporting")+_directory, "", 1, null, true);
            cpd.showDialog(1, true);

            // If the user aborts from the progress dialog, it is disposed and nothing is exported.
            if(cpd.checkAbort()) {
                cpd.dispose();
                return;
            }

            if(folderSelected)  {
                // The selected resource id is used as the folder id where the recursive walk
                // starts.
                getFoldersAndCmaps(_vnse._serverId, _vnse._resourceId);
                // The flag is reset after each run, so the next export calls copyLogo again.
                logoCopied = false;
            }

            cpd.dispose();
        }    //  END TRY METHOD
        catch(Exception e) {
            // Failures are printed and swallowed here, so callers never receive the exceptions the
            // signature declares.
            System.out.println("Xcp running FBWndEHFMenuItemHandler:");
            e.printStackTrace();
        }
    } /// exportFolder

    // Get export folder name
    //It creates a JFileChooser and return the directory selected
    public void HTMLGetFolderName() {

            // The chooser opens at the "server.rootfolder" setting; if the chosen directory does
            // not exist, a confirm result of 0 (yes) creates it with mkdirs and approves, while
            // any other answer keeps the chooser open.
            final JFileChooser fc = new JFileChooser(
               (String)_vmod._cmapSettings.get("server.rootfolder"))   {   // cmap root folder
                   public void approveSelection() {
                       if (!getSelectedFile().exists()) {
                           if (JOptionPane.showConfirmDialog(this,_vmod._i18n.getString("Msg_Create_Folder")) == 0) {
                               getSelectedFile().mkdirs();
                               super.approveSelection();
                           }
                       }
                       else
                        super.approveSelection();
                   }
            };
            // The chooser moves up from the root folder to its parent before it is shown.
            fc.changeToParentDirectory();
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            Dimension d = fc.getPreferredSize();
            Dimension s_d = Toolkit.getDefaultToolkit().getScreenSize();
            // Example: on a 1200x900 screen with a 500x300 chooser, x is 400-166+80 = 314 and y is
            // 300-100+80 = 280, using integer division.
            fc.setLocation(s_d.width/3 - d.width/3 + 80, s_d.height/3 - d.height/3 + 80); // 80 is just an arbitrary offset

            fc.setVisible(true);
            fc.setDialogTitle(_vmod._i18n.getString("Export_Folder_Window_Title"));
            fc.setName(_vmod._i18n.getString("Export_Folder_Window_Title"));

            // showSaveDialog blocks until the user closes the chooser, and its return value
            // decides the state set below.
            int returnValue = fc.showSaveDialog(fc.getParent());
            if(returnValue == JFileChooser.APPROVE_OPTION) {
                folderSelected = true;
                _directory = fc.getSelectedFile().toString();

            }
            else if(returnValue == JFileChooser.CANCEL_OPTION)
                folderSelected =  false;

        }  //*********************************************** End of HTMLGetFolderName()


    /**
     * Posts a resource reader request with guest credentials, waits for one reply and reads the
     * resource as a ConceptMap; it returns null when no reply arrives or when any Exception or
     * Error occurs, including a failed cast.
     */
    public ConceptMap getConceptMap(ObjectId serverId, ObjectId projectId, ObjectId cmapId) {
        GetResourceReaderEvt grre =
            new GetResourceReaderEvt(_vmod, serverId, projectId,
                                     cmapId, "guest", "guest", null);
        ConceptMap res = null ;
        try {
            EventSynchronizer es = new EventSynchronizer(_core, _vmod);
            es.reset();
            es.addEventToPost(grre);
            es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            es.setNrExpectedReplies(1);
            es.setTimeout(-1);
            es.go(0L, 17);
            GetResourceReaderRepEvt grrre = (GetResourceReaderRepEvt)es.getReplyEvent();
            if(grrre == null) {
                return null;
            } else {
                res = (ConceptMap)grrre._resourceReader.readResource();
            }
        } catch(Exception e ) {
            e.printStackTrace();
            return null;
        } catch(Error err) {
            err.printStackTrace();
            return null;
        }
        return res;
    }

    /**
     * If the map cannot be loaded, it is skipped without an error; otherwise the job is written in
     * this order: image, image map, meta tags, then HTML into _directory.
     */
    public void exportMap(ObjectId serverId,ObjectId projectId, ObjectId cmapId) throws Exception {
        ConceptMap tempMap =  getConceptMap(serverId, projectId, cmapId);
        if(tempMap == null) {
            return;
        }
        CMapComponent cmapComp = new CMapComponent(
            ((GraphicalConceptMap)((tempMap).getSelectedGraphicalRepRef())));
        HTMLJob hJob = new HTMLJob(cmapComp);
        hJob.defaultExportDirectory = _directory;
        _vmod.writeJPEG(hJob, cmapComp);
        _vmod.getImageMap(hJob, cmapComp);
        _vmod.getHtmlMetaTags(hJob);
        _vmod.writeHTML(hJob);
        // The logo is copied only while logoCopied is false.
        if(!logoCopied)  {
            _vmod.copyLogo(hJob);
        }
     }

    //Recursively descends into the projects of a folder and exports all the maps it finds
    //into the export directory
    public void getFoldersAndCmaps(ObjectId serverId, ObjectId folderId)  {
        // A null table of contents means there is nothing to export at this level.
        try  {
            Vector folderContent = _folderFetcher.getFolderTOC(serverId, folderId, "guest", "guest", null);
            if(folderContent == null)
                return;
            Vector projects = new Vector();
            Vector cmaps    = new Vector();
            for(int i = 0; i < folderContent.size(); i++) {
                // A project entry is recursed into at once, with its resource id used as the
                // folder id, so maps in nested projects are exported before this folder's own
                // maps.
                if((((ResourceInfo)folderContent.elementAt(i)).getResourceMIMETypeRef()).getMajorType().equalsIgnoreCase("x-nlk-project"))  {
                   projects.add(folderContent.elementAt(i));
                   ObjectId serverId1 = ((ResourceInfo)folderContent.elementAt(i)).getCachedServerId();
                   ObjectId projectId = ((ResourceInfo)folderContent.elementAt(i)).getCachedProjectId();
                   ObjectId folderId1 = ((ResourceInfo)folderContent.elementAt(i)).getResourceId();
                   getFoldersAndCmaps(serverId1, folderId1);
                }
                else {
                    // Only entries whose major type is "x-cmap" and minor type is "x-storable" are
                    // collected, and other entries are ignored; both comparisons ignore case.
                    if(((((ResourceInfo)folderContent.elementAt(i)).getResourceMIMETypeRef()).getMajorType().equalsIgnoreCase("x-cmap") &&
                        (((ResourceInfo)folderContent.elementAt(i)).getResourceMIMETypeRef()).getMinorType().equalsIgnoreCase("x-storable")))   {
                        cmaps.add(folderContent.elementAt(i));
                    }
                }
             }
             // Each collected map is exported using its cached server and project ids and its own
             // resource id.
             for(int i = 0; i < cmaps.size(); i++)  {
                 ObjectId server = ((ResourceInfo)cmaps.elementAt(i)).getCachedServerId();
                 ObjectId project = ((ResourceInfo)cmaps.elementAt(i)).getCachedProjectId();
                 ObjectId cmap = ((ResourceInfo)cmaps.elementAt(i)).getResourceId();
                 exportMap(server,project,cmap);
             }
         }
         catch(Exception e)  {
             // An exception stops the remaining maps at this level only, because a recursive call
             // catches its own failures and the parent loop continues.
             System.out.println("Printing stack trace in HTMLExportMgr::gettingFoldersAndCmaps");
             e.printStackTrace();
         }
     }



    public FolderBrowserWnd getFolderBrowserWnd() {
        return _fbWnd;
    }

    public ResourceInfo getSelectedResInfo() {
        // This returns null until update has stored a selection event.
        return (_vnse == null) ? null : _vnse._resourceInfo;
    }

    public boolean selectionIsFolder() {
        return (_vnse == null) ? false : _vnse._isFolder;
    }


    private Core _core = null;
    // This model
    HTMLExportMod _vmod = null;
    // Folder fetcher, gets folders, projects and cmaps
    protected FolderFetcher _folderFetcher;
    // Folder Browser window
    private FolderBrowserWnd _fbWnd = null;

    // Latest event and resource selected
    private ViewNodeSelectedEvt _vnse = null;


    // last selection state
    private boolean _lastEnable = false;
    private CMapSettings cmapSettings;

    /**
     * The export target directory persists across runs until the user approves a new one.
     */
    public String _directory;
    public boolean folderSelected = false;
    public boolean logoCopied = false;
}        // end of HTMLExportMgr
