package nlk.cmap;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.util.CMapComponent;
import nlk.util.DragOverListener;
import nlk.util.IconMapper;
import nlk.util.JComponentVista;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SimpleCMapComp;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Concept Map Viewer/Editor module.
 * Handles concept maps, uses SimpleCMapComp
 */

public class CMapEditMod implements Module {


    /******************************************************************/
    /*                        Data Members                            */
    /******************************************************************/

    protected Core         _core;
    protected Module       _thisMod = this;
    protected I18N         _i18N;        //Handles translation of strings into different languages
    /**
     * MIME type strings that are never added by drag and drop. They are compared against
     * lowercased types.
     */
    private HashSet _excludedMIMETypeStrings = new HashSet();

    /******************************************************************/
    /*                        Debugging stuff                         */
    /******************************************************************/

    public String space = "";
    public JFileChooser fctmp;
    public int conCombos = 0;

    public class CoreDialogShower implements Runnable {
        public CoreDialogShower(CoreDialog dlg)
        {
            _dlg = dlg;
        }
        public void run()
        {
            // A null dialog is skipped, so the thread just ends.
            if(_dlg != null)
                _dlg.show();
        }
        protected CoreDialog _dlg = null;

    }

    public class MyCancelActionListener implements ActionListener {
        public MyCancelActionListener(Thread t)
        {
            _t = t;
        }
        public void actionPerformed(ActionEvent e) {
            if(_t != null)
                _t.stop();
            if(SimpleCMapComp._tempScmc != null) {
                SimpleCMapComp._tempScmc.cleanUpComputedData();
                SimpleCMapComp._tempScmc = null;
            }
        }
        protected Thread _t = null;
    }

    public class ImageSaverThread implements Runnable
    {
        public ImageSaverThread(CMapComponent cmc, String FileName, int jpgQuality, double scale)
        {
            _cmc = cmc;
            _FileName = FileName;
            _jpgQuality = jpgQuality;
            _dScale = scale;
        }
        public void run()
        {
            //Show Progress Dialog
            CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("Export_To_Image_ProgressDlg_Title"),
                                                            _FileName,
                                                            null,
                                                            1,
                                                            _cmc.getContainingCoreWnd(),
                                                            true);
            dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // Cancel stops the thread running this run() and clears the shared
            // SimpleCMapComp._tempScmc.
            dlg.addCancelActionListener(new MyCancelActionListener(Thread.currentThread()));
            dlg.centerOnCoreWnd();

            // The dialog is shown from a separate thread so this run() goes on to the export even
            // if show() blocks.
            Thread dlgView = new Thread(new CoreDialogShower(dlg));
            dlgView.start();

            boolean bErrorOccurred = false;

            // Export Map
            try {
                SimpleCMapComp.exportMapToImageFile(_cmc.getGraphicalConceptMapRef(), _FileName,  _jpgQuality,  _dScale);
            }
            catch(Exception e) {
                e.printStackTrace();
                bErrorOccurred = true;
            }
            // The dialog is disposed on both success and failure, before the result message is
            // shown.
            dlg.dispose();

            CoreWnd cw = _cmc.getContainingCoreWnd();
            // Stays empty when the component has no containing window.
            String Title = "";
            if(cw != null) {
                Title = cw.getTitle();
            }
            // Text after the last '.', for example "map.jpg" gives "jpg". A name without a dot
            // gives the whole name, since lastIndexOf returns -1.
            String ImageExtension = _FileName.substring(_FileName.lastIndexOf(".") + 1);
            String args[] = new String[] {Title, ImageExtension};

            if(bErrorOccurred == false) {
                CoreOptionPane.showMessage(cw,
                                        _i18N.getString("Export_To_Image_Dialog_Title"),
                                        _i18N.getString("exportDone", args), 2);
            }
            else {
                CoreOptionPane.showMessage(cw,
                                                        _i18N.getString("Export_Error_Dialog_Title"),
                                                        _i18N.getString("Export_Error_Dialog_Msg", args), 1);
            }
        }

        protected CMapComponent _cmc;
        protected String _FileName;
        protected int _jpgQuality;
        protected double _dScale;
    }

    /**
     * Recursively dumps the component tree to stdout. Each JComboBox is renamed "combo" plus a
     * running count and gets a new listener, so calling this twice on the same tree adds a second
     * listener to each combo.
     */
    public void printComponent(Container c) {
            System.out.println(space + " resived Component = " + c.getClass()+" no= "+c.getComponentCount());
            space += " ";
            String spc= space;
            if(c instanceof JComboBox) {
                final JComboBox tmp= (JComboBox)c;
                tmp.setName("combo"+conCombos);
                conCombos ++;
                tmp.addActionListener(
                    new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            JComboBox temp2 = (JComboBox)e.getSource();
                            System.out.println("esta vaina cambio: "+temp2.getName());
                            // fctmp must be assigned before any tagged combo fires, or this throws
                            // a NullPointerException.
                            if(fctmp.getSelectedFile()!=null) {
                                System.out.println("fctmp.getSelectedFile().toString()" + fctmp.getSelectedFile().getPath());
                                System.out.println("fctmp.getToolTipText()"+ fctmp.getToolTipText());
                            }
                        }
                    }
                );
            }
            for(int i = 0; i<c.getComponentCount(); i++) {
                   if(c.getComponent(i) instanceof Container) {
                          System.out.println(spc +i+ "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                          System.out.println(spc +i+  "Component = " + c.getComponent(i).getClass());
                          System.out.println(spc + c.getComponents());
                          printComponent((Container)c.getComponent(i));
                   }
                   else {
                          System.out.println(spc + i+ c.getComponent(i).getClass());
                   }
            }
        System.out.println(spc + "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
    }

    // Prints the concept map of the CMapComponent argument.
    public void printMap(CMapComponent cmc) {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        // Printing uses a separate component built from the same map, sized to its preferred size
        // so the whole map is scaled onto iPgsWide by iPgsHigh pages.
        SimpleCMapComp printableMap = new SimpleCMapComp(cmc.getGraphicalConceptMapRef());
        printableMap.setSize(printableMap.getPreferredSize());
        JComponentVista vista = new JComponentVista(printableMap, _pageFormat);
        vista.scaleToFit(iPgsWide, iPgsHigh);
        printJob.setPageable(vista);
        try {
            if (printJob.printDialog()) {
                System.out.println("Print Map");
                printJob.print();
            } //end if
        } catch (Exception PrintException) {
        PrintException.printStackTrace();
        } //end catch
        // Runs whether the dialog was cancelled, printing succeeded or an exception was caught.
        printableMap.cleanUpComputedData();
    }

    // variables for print method
    protected static PageFormat _pageFormat= new PageFormat();
    /**
     * These are static, so page format and page counts are shared by every instance of the module.
     */
    protected static int iPgsWide = 1;
    protected static int iPgsHigh = 1;

    protected static int mapNum = 1;


    /******************************************************************/
    /*                        Helper Classes                          */
    /******************************************************************/

    //used by CMapEditMod to handle events in a separate thread
    public static class EvtThread extends Thread {
        /**
         * Only carries the event. The subclasses below override run(), and the inherited run() has
         * no target, so it does nothing.
         */
        public EvtThread(BaseEvt evt) { _evt = evt; }
        protected BaseEvt _evt;
    }

    /******************************************************************/
    /*                      Helper Classes                            */
    /******************************************************************/


    public class CMapDragOverListener implements DragOverListener
    {
        public int getDropAction(DropTargetDragEvent dtde) {
            DropTarget dt = (DropTarget)dtde.getSource();
            CMapComponent cmc = (CMapComponent)dt.getComponent();
            // We need to map the DnD mouse pointer coordinates to the
            // concept map coordinate system
            Point p = dtde.getLocation();
            // Drag locations are in component coordinates and must be converted before looking up
            // the entity under the cursor.
            Point pNewPoint = cmc.ComponentToMap(p);
            GraphicalEntity ge = cmc.getEntityAt(pNewPoint);
            dtde.getCurrentDataFlavors();
            return CMapEditMod.this.getDropAction(ge, dtde.getCurrentDataFlavorsAsList());
        }
    }

    /**
     * Returns the drop action allowed for the given entity and data flavors.
     */
    private int getDropAction(GraphicalEntity ge, List listOfDataFlavors) {
        // Rules are checked in this order: only a node, resource group or the map itself can take
        // a drop. Folder entries link and file lists copy on any of those three. Text links only
        // on a node or group. Anything else returns 0, meaning no drop.
        int result = 0;
        if(!((ge instanceof GraphicalNode) || (ge instanceof GraphicalResourceGroup) || (ge instanceof GraphicalConceptMap)))
            return 0;
        // If we are dragging from the explorer...
        if(listOfDataFlavors.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR))
            return DnDConstants.ACTION_LINK;
        // If we have a list of files...
        if(listOfDataFlavors.contains(DataFlavor.javaFileListFlavor))
            return DnDConstants.ACTION_COPY;
        // If we have some text...
        // Do not allow dropping text to the concept map itself.
        if(ge instanceof GraphicalConceptMap)
            return 0;
        for(int i = 0; i < listOfDataFlavors.size(); i++) {
            DataFlavor df = (DataFlavor)listOfDataFlavors.get(i);
            // Matches by substring, so a MIME type with parameters such as "text/plain;
            // charset=unicode" also counts as text.
            int idx = df.getMimeType().indexOf("text/plain");
            if(idx > -1)
                return DnDConstants.ACTION_LINK;
        }
        // result is never reassigned, so this is always 0.
        return result;
    }

    /******************************************************************/
    /*                         Event Handling                         */
    /******************************************************************/

    //////////////////////////////////////////////////////////////////
    ////////////////////////  CMapAddURLEvt  /////////////////////////
    //////////////////////////////////////////////////////////////////
    /**
     * Posts an AddURLEvt and links the returned resource to the entity.
     */
    public void handleCMapAddURLEvt(BaseEvt evt) throws Exception {
        CMapAddURLEvt cmapEvt = (CMapAddURLEvt)evt;
        // Server and project ids come from the map's own resource info, so the URL is added
        // alongside the map.
        ResourceInfo ri = cmapEvt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        AddURLEvt e1 = new AddURLEvt(_thisMod, cmapEvt._url, "", "",
                                     ri.getCachedServerId(),
                                     ri.getCachedProjectId(),
                                     cmapEvt._cmc.getContainingCoreWnd());

        EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
        es.addEventToPost(e1);
        AddURLRepEvt repEvt = new AddURLRepEvt();
        es.addExpectedReplyEvent(repEvt);
        es.setNrExpectedReplies(1);
        es.setTimeout(-1);
        es.go(0L, 17);
        // An exception carried by the reply is rethrown. A reply with neither exception nor
        // resource info is turned into a NullPointerException.
        repEvt = (AddURLRepEvt)es.getReplyEvent();
        // If an exception occurred then report it.
        if(repEvt._exception != null)
            throw repEvt._exception;
        // If no exeption received, then we expect that the add
        // operation was successful.
        if(repEvt._resourceInfo != null)
            // create the graphical Link to the resource
            addResourceLinkToGraphicalEntity(repEvt._resourceInfo,
                                             cmapEvt._ge, cmapEvt._cmc);
        else
            throw new NullPointerException("CMapEditMod::handleCMapAddURLEvt:repEvt._resourceInfo");
    }

    //////////////////////////////////////////////////////////////////
    ///////////////  CMapDroppedObjectEvt (from DnD) /////////////////
    //////////////////////////////////////////////////////////////////
    /**
     * Handles CMapDroppedObjectEvt; the dropped resources are added
     * in a separate thread.
     */
    public void handleCMapDroppedObjectEvt(BaseEvt evt) throws Exception {
        CMapDroppedObjectEvt droppedObjectEvt = (CMapDroppedObjectEvt)evt;
        // Uses the same rule as the drag-over feedback, so a drop is accepted exactly where the
        // cursor showed it could be. With action 0 the drop is neither accepted nor rejected here.
        int action = getDropAction(droppedObjectEvt._ge, droppedObjectEvt._dtde.getCurrentDataFlavorsAsList());
        if(action != 0) {
            droppedObjectEvt._dtde.acceptDrop(action);
            Transferable t = droppedObjectEvt._dtde.getTransferable();
            // Folder entries take priority over file lists, which take priority over a URL found
            // in the transferable. Only one branch handles a drop.
            if(t.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
                Vector transferData = (Vector)t.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
                Vector filteredTransferData = new Vector();
                for(int i = 0; i < transferData.size(); ++i) {
                    FolderEntry fe = (FolderEntry)transferData.elementAt(i);
                    if(fe instanceof ViewEntry) {
                        ViewEntry ve = (ViewEntry)fe;
                        // ViewEntry MIME strings are lowercased before the lookup, so
                        // _excludedMIMETypeStrings must hold lowercase strings to exclude
                        // anything.
                        if(!_excludedMIMETypeStrings.contains(ve.getResourceInfo().getResourceMIMETypeRef().toString().toLowerCase()))
                            filteredTransferData.addElement(fe);
                    }
                    else if(fe instanceof LinkEntry) {
                        LinkEntry le = (LinkEntry)fe;
                        // The cached LinkEntry MIME string is looked up as it is, without
                        // lowercasing. Entries that are neither ViewEntry nor LinkEntry are left
                        // out.
                        if(!_excludedMIMETypeStrings.contains(le.getResourceLink().getCachedResourceMIMEType()))
                            filteredTransferData.addElement(fe);
                    }
                }
                // If every entry was excluded, nothing is added, although the drop has already
                // been accepted.
                if(!filteredTransferData.isEmpty()) {
                    CMapAddResourcesEvt r2evt = new CMapAddResourcesEvt(_thisMod, filteredTransferData,
                                                                        droppedObjectEvt._ge,
                                                                        droppedObjectEvt._cmc);
                    // addResources runs on its own thread so the drop handler returns at once.
                    // Failures there are only printed and never reach the caller.
                    EvtThread evtThread = new EvtThread(r2evt) {
                        public void run() {
                            try {
                                CMapAddResourcesEvt me = (CMapAddResourcesEvt)_evt;
                                Vector transferredResources = me._fileInfo;
                                GraphicalEntity selected_entity = me._ge;
                                CMapComponent cmc = me._cmc;
                                addResources(transferredResources, selected_entity, cmc);
                            } catch(Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    };
                    evtThread.start();
                }
            }
            else if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                List fileList = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
                Vector filteredTransferData = new Vector(fileList.size());
                for(int i = 0; i < fileList.size(); ++i) {
                    File f = (File)fileList.get(i);
                    MIMEType mt = MIMETypeFileInfoMapper.getMIMEType(f);
                    // Skip over excluded MIME types
                    if(_excludedMIMETypeStrings.contains(mt.toString().toLowerCase()))
                        continue;
                    FileSystemEntry fse = new FileSystemEntry(f, IconMapper.getAssociatedIcon(mt));
                    filteredTransferData.addElement(fse);
                }
                if(!filteredTransferData.isEmpty()) {
                    // The window is brought to front for file and URL drops, but not for
                    // folder-entry drops.
                    droppedObjectEvt._cmc.getContainingCoreWnd().toFront();
                    CMapAddResourcesEvt r2evt = new CMapAddResourcesEvt(_thisMod, filteredTransferData,
                                                                        droppedObjectEvt._ge,
                                                                        droppedObjectEvt._cmc);
                    EvtThread evtThread = new EvtThread(r2evt) {
                        public void run() {
                            try {
                                CMapAddResourcesEvt me = (CMapAddResourcesEvt)_evt;
                                Vector transferredResources = me._fileInfo;
                                GraphicalEntity selected_entity = me._ge;
                                CMapComponent cmc = me._cmc;
                                addResources(transferredResources, selected_entity, cmc);
                            } catch(Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    };
                    evtThread.start();
                }
            }
            else {
                String url = SysUtils.getURLInTransferable(t);
                // A transferable with no URL is ignored silently.
                if(url != null) {
                    droppedObjectEvt._cmc.getContainingCoreWnd().toFront();
                    CMapAddURLEvt addURLEvt = new CMapAddURLEvt(_thisMod, url, droppedObjectEvt._ge, droppedObjectEvt._cmc);
                    EvtThread evtThread = new EvtThread(addURLEvt) {
                        public void run() {
                            try {
                                CMapAddURLEvt me = (CMapAddURLEvt)_evt;
                                // Runs handleCMapAddURLEvt off the drop thread because it waits
                                // for the AddURLRepEvt reply.
                                CMapEditMod.this.handleCMapAddURLEvt(me);
                            } catch (Throwable t) {
                                 t.printStackTrace();
                            }
                        }
                    };
                    evtThread.start();
                }
            }
        }
    }
}
