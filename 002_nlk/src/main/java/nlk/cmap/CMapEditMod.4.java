package nlk.cmap;
import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapResourceInfoChangedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectReplyEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.Cloner;
import nlk.util.ComponentToImageFile;
import nlk.util.SimpleCMapComp;
import nlk.util.SimpleCMapEvent;
import nlk.util.SimpleCMapEventListener;
import nlk.util.UserInfo;
import nlk.util.WholeNumberField;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * Module that handles the edit, file and format menu items of concept map windows. It turns them
 * into map events posted to the core.
 */
public class CMapEditMod implements Module
{
  public static StyleSheet     defaultStyleSheet = new StyleSheet();

  protected Core               _core;

  /**
   * Static, so new-map numbering is shared by every instance of this module.
   */
  protected static int         mapNum            =            1;

  /**
   * Page format and pages wide/high are static, so print settings are shared by all map windows.
   */
  protected static PageFormat  _pageFormat       = new PageFormat();
  protected static int         iPgsWide          =            1;
  protected static int         iPgsHigh          =            1;

  /**
   * Shared by all windows. It is set only after an image export is approved.
   */
  protected static File        _lastSaveDirectory = null;

  // ////////////////////////////////////////////////////////////////
  // Begin Module interface methods

  public void addDSInstances() throws Exception
  {
    // this module does not add any DS Instances
  }

  public void getFromCore() throws Exception
  {
    // this module does not get anything from the core
  }

  /**
   * Without app settings, the working directory stays null and the image-file controls are not
   * set. 1024 * 1024 is 1,048,576.
   */
  public void initCompleted()
  {
  CMapSettings appSettings = (CMapSettings) _core.getAppSettings();

  if (appSettings != null)
  {
    _workingDir = appSettings.getWorkingDirectory();
    ComponentToImageFile.setVMMControls(new File(_workingDir), 1024 * 1024);
  }

    Thread dragThread = new Thread(_dragThread = new MyDragThread());
    // A daemon thread, so the drag thread does not keep the VM running at exit.
    dragThread.setDaemon(true);
    dragThread.start();
  }

  public boolean okToTerminate()
  {
    return true;
  }

  public void preliminaryCleanup() throws Exception
  {
  }

  public void finalCleanup()
  {
  }

  public String getAuthorAddress()
  {
    return "maintainer@cmap.example";
  }

  // End Module interface methods
  // ////////////////////////////////////////////////////////////////

  protected Module             _thisMod          = this;

  protected CMapComponent      _currentCMC       = null;
  protected CMapComponent      _currentCMCInFocus = null;
  // 0: no edit in progress, 1: node text is being edited
  protected int                _EditMode         =  0;
  protected Point              _lastMousePos     = null;
  protected Point              _lastViewPos      = null;

  protected GraphicalEntity    _currentGe        = null;

  protected int                _ctrlPt;

  protected int                _lastCursor       = -1;

  protected ObjectId           _actionId         = null;

  protected Point              _dXY              = null;

  protected MyDragThread       _dragThread       = null;

  protected boolean            _bResourceLinksVisible = false;

  protected I18N               _i18N;

  protected boolean            bEnablePaste      = false;

  /**
   * Collection of MIME types that should be ignored. Types are stored as Strings
   * in lowercase.
   */
  private HashSet              _excludedMIMETypeStrings = new HashSet();

  public String space = "";
  public JFileChooser fctmp;
  public int conCombos = 0;
  public String _workingDir   = null;

  /**
   * Records a MIME type to be ignored for dropped objects and always replies. A null type is
   * reported in the reply's exception instead of being thrown. Types are lowercased before
   * storing, so the same type in a different case is stored once.
   */
  public void hndlIngoreMTfCMapDropObjEvt(
      IgnoreMIMETypeForCMapDroppedObjectEvt evt)
  {
    IgnoreMIMETypeForCMapDroppedObjectReplyEvt ignoreMTfCMapDObjRplyEvt =
        new IgnoreMIMETypeForCMapDroppedObjectReplyEvt(this);

    // Silly checks...
    if (evt._mimeType == null)
    {
      ignoreMTfCMapDObjRplyEvt._xcp =
          new NullPointerException("_mimeType");
    }
    else
    {
      String mimeTypeAsString = evt._mimeType.toString().toLowerCase();

      _excludedMIMETypeStrings.add(mimeTypeAsString);
    }

    evt.reply(ignoreMTfCMapDObjRplyEvt);
  }

  /**
   * Only reacts when the replaced component is the one being edited. It then stops the drag thread
   * and clears the edit state.
   */
  public void hndlReplaceVisibleMapRepEvt(CMapReplaceVisibleMapRepEvt evt)
  {
    if (evt._cmapComp == _currentCMC)
    {
      // Stop editing the node; the edited component is being replaced.
      _dragThread.stop();
      _EditMode = 0;
      _currentCMC = null;
      _currentGe  = null;
    }
  }

  public void handleMenuItemChosenEvents(MenuItemEvt evt)
  {
    if (!(evt.menuContainer instanceof CMapComponentWndInterface))
    {
      return;
    }

    CMapComponent cmapComponentInFocus =
        ((CMapComponentWndInterface) evt.menuContainer)
            .getCMapComponentInFocus();

    ObjectId multiCaseActionId = null;
    CoreWnd containingCoreWnd = (CoreWnd) evt.menuContainer;

    // Zoom is handled before the edit-mode gate below, so it applies whatever the edit mode is,
    // and handling continues past it.
    if(evt.menuSpec.equalsIgnoreCase("Edit/Zoom50"))
    {
      cmapComponentInFocus.setScaleFactor(0.5);
    }
    else if(evt.menuSpec.equalsIgnoreCase("Edit/Zoom100"))
    {
      cmapComponentInFocus.setScaleFactor(1.0);
    }
    else if(evt.menuSpec.equalsIgnoreCase("Edit/Zoom200"))
    {
      cmapComponentInFocus.setScaleFactor(2.0);
    }

    // Only edit modes 0 (idle) and 1 (node text editing) get past this point. Any other mode
    // ignores the remaining menu items.
    if ((_EditMode != 0) &&
        (_EditMode != 1))
    {
      return;
    }

    if (evt.menuSpec.equalsIgnoreCase("File/NewMap"))
    {
      GraphicalConceptMap parent = cmapComponentInFocus
        .getGraphicalConceptMapRef();
      ResourceInfo parentInfo = parent.getConceptMapRef().getResourceInfoRef();
      ConceptMap conceptMap;
      GraphicalConceptMap gMap;
      ResourceInfo resourceInfo;
      conceptMap = new ConceptMap();
      gMap = new GraphicalConceptMap(conceptMap);
	  // copy defaultStyles from current default styles
      StyleSheet styles = new StyleSheet();
      for (java.util.Enumeration e = defaultStyleSheet.getAllKeys(); e.hasMoreElements();)
      {
        String key = (String) e.nextElement();
        Object o = defaultStyleSheet.get(key);
        if (o!=null)
        {
          styles.put(key, o );
        }
      }
      if (defaultStyleSheet.getParent() != null)
      {
        styles.setParent(defaultStyleSheet.getParent());
      }
      gMap.setStyleSheet( styles );
      try
      {
        gMap.setCanvasWidth(500);
        gMap.setCanvasHeight(500);
      }
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
      // mapNum is static, so numbering runs across all windows: the first new map is named with
      // suffix 1, the next with 2. It is incremented only after the name is built.
      resourceInfo = new ResourceInfo(conceptMap, _i18N.getString("Default_New_Map_Prefix")+" "+mapNum, _i18N.getString("Default_New_Map_Description"), _i18N.getString("Default_New_Map_Owner"), _i18N.getString("Default_New_Map_Creator"), new MIMEType("x-cmap", "x-storable") );
      resourceInfo.putTrans( "SAVED_ONCE", new Integer(0));
      // get parent's CachedServerId, etc. and set in new map
      try
      {
	    // A parent without cached server or project ids still yields a new map. The exception is
	    // ignored and the new map simply lacks those ids.
	    resourceInfo.cacheServerId( parentInfo.getCachedServerId() );
	    resourceInfo.cacheProjectId( parentInfo.getCachedProjectId() );
      }
      catch (Exception e)
      {
      }
	  
      // set author info from the user settings in new map
      UserInfo ui;
      CMapSettings settings = (CMapSettings) _core.getAppSettings();
      if (settings!=null) 
      {
        ui = (UserInfo)settings.get("userInfo");
        if (ui!=null)
        {
          // Creator, owner and author are set only when a name exists. Email and organization are
          // copied independently of the name.
          if (ui.getName()!=null) 
          {
            resourceInfo.setResourceCreator( ui.getName() );
            resourceInfo.setResourceOwner( ui.getName() );
            resourceInfo.put( ResourceInfo.CMAP_AUTHOR_KEY, ui.getName() );
          }
          if (ui.getEmail()!=null) resourceInfo.put( ResourceInfo.CMAP_EMAIL_KEY, ui.getEmail() );
          if (ui.getOrganization()!=null) resourceInfo.put( ResourceInfo.CMAP_ORGANIZATION_KEY, ui.getOrganization() );
        }
      }			
      mapNum = mapNum+1;
      conceptMap.setResourceInfoRef(resourceInfo);

      ShowResourceInWnd_Res_ResInfoEvt showResInEvt =
          new ShowResourceInWnd_Res_ResInfoEvt(this);
      showResInEvt.resource = conceptMap;
      showResInEvt.resInfo = resourceInfo;
      showResInEvt.viewHints = "FolderBrowser";

      try
      {
        _core.postModuleEvt( showResInEvt );
      }
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/SaveMap"))
    {
      // An in-progress node text edit is asked to stop, and the edit state is cleared, before the
      // map is saved. This leaves _EditMode at 0 for the rest of this handler.
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck( cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }
      // do any canvas shrinking here
      ((CMapComponent) cmapComponentInFocus).shrinkCanvasToFit();

      CMapSaveMapEvt cmSaveMapEvt = new CMapSaveMapEvt( this );
      cmSaveMapEvt._cmapComp = cmapComponentInFocus;
      try
      {
        _core.postModuleEvt( cmSaveMapEvt );
      }
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/SaveMapAs"))
    {
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck( cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }
      // do any canvas shrinking here
      ((CMapComponent) cmapComponentInFocus).shrinkCanvasToFit();

      CMapSaveMapAsEvt cmSaveMapAsEvt = new CMapSaveMapAsEvt( this );
      cmSaveMapAsEvt._cmapComp = cmapComponentInFocus;
      try
      {
        _core.postModuleEvt( cmSaveMapAsEvt );
      }
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/PrintPreview"))
    {
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck( cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }
      
      CMapPrintPreviewDLG printPreviewDlg =
        new CMapPrintPreviewDLG( (CMapWnd)containingCoreWnd,
                                 _i18N.getString("Print_Preview_Dialog_Title"),
                                 _pageFormat);
      printPreviewDlg.setPageLayout( iPgsWide, iPgsHigh );
      printPreviewDlg.setVisible(true);
      // 0: canceled, 2: print requested
      if (printPreviewDlg.iRetVal != 0)
      {
        _pageFormat = printPreviewDlg.getPageFormat();
        iPgsWide = printPreviewDlg.getPagesWide();
        iPgsHigh = printPreviewDlg.getPagesHigh();
        
        if (printPreviewDlg.iRetVal == 2)
        {
          printMap( cmapComponentInFocus );
        }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/Print"))
    {
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck( cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }

      printMap( cmapComponentInFocus );
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/Export/IMG"))
    {
      System.out.println("***>>> Exporting: Exporting Map to Image:");
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck(
            cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }

      try
      {
        cmapComponentInFocus.getGraphicalConceptMapRef()
            .getConceptMapRef().getResourceInfoRef().getResourceName();

        JFileChooser chooser = new JFileChooser()
        {
          // Holds the chooser itself so the confirmation dialog is parented on it.
          private JFileChooser _this = this;
          
          /**
           * Override the default response to cancel and close buttons so a
           * confirmation dialog can be shown before the JFileChooser is killed.
           */
          public void cancelSelection()
          {
            if( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(_this,
                _i18N.getString("Cancel_Export_Dialog_Warning"),
                _i18N.getString("Cancel_Export_Dialog_Title"),
                JOptionPane.YES_NO_OPTION) )
            {
              super.cancelSelection();
            }
          }
        };

        // The scale field starts at 100 percent. The value is divided by 100 later, so 150 gives a
        // scale of 1.5.
        WholeNumberField scaleField = new WholeNumberField(100, 4);
        scaleField.setHorizontalAlignment(WholeNumberField.RIGHT);
        JPanel p = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
        p.add(scaleField);
        p.add(new JLabel("%"));
        JPanel zoomPanel = new JPanel(new BorderLayout());
        zoomPanel.add(new JLabel(
            _i18N.getString("Export_Image_Scale_Text")), BorderLayout.NORTH);
        zoomPanel.add(p, BorderLayout.CENTER);
        Box verticalBox = Box.createVerticalBox();
        verticalBox.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
        verticalBox.add(zoomPanel);
        verticalBox.add(Box.createGlue());
        chooser.setAccessory(verticalBox);
        
        
        if (_lastSaveDirectory != null) 
        {
          chooser.setCurrentDirectory( _lastSaveDirectory );
        }
        chooser.setDialogTitle(
            _i18N.getString("Export_To_Image_Dialog_Title"));
        chooser.setFileSelectionMode(
            JFileChooser.FILES_ONLY);
        // With the accept-all filter turned off, the chosen filter is always one of those added
        // below, which the cast at the ImageFilter line relies on.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(false);
        fctmp = chooser;
        // The suggested file name is the window title.
        chooser.setSelectedFile(new File(containingCoreWnd.getTitle()));

        Vector v = getImgFilters();
        Enumeration e = v.elements();
        // The array is sized by the vector's capacity. The three filters added below come from the
        // last three slots of that array, taken from the end backwards: length-1, length-2,
        // length-3.
        FileFilter[] fs = new FileFilter[v.capacity()];
        int counter = 0;
        while (e.hasMoreElements())
        {
          fs[counter] = (FileFilter) e.nextElement();
          counter++;
        }
        // offer the last three filters in the chooser
        for( int i=1; i<=3; i++ )
        {
          chooser.addChoosableFileFilter(
              fs[fs.length-i] );
        }

        // On anything but approval the export ends here and the map window is brought back to the
        // front. The last save directory is only updated after approval.
        if (chooser.showSaveDialog(cmapComponentInFocus
            .getContainingCoreWnd().getContentPane()) != JFileChooser.APPROVE_OPTION)
        {
          System.out.println("  Export Canceled.");
          containingCoreWnd.toFront();
          return;
        }

        _lastSaveDirectory = chooser.getSelectedFile().getParentFile();

        String filename = chooser.getSelectedFile().getAbsolutePath();
        ImageFilter filter = (ImageFilter) chooser.getFileFilter();
        System.out.println("***>>> Exporting: Chose to export to: " + filename);
        System.out.println("***>>> Exporting:         FileFilter: "
                           + chooser.getFileFilter().getDescription());

        double scale = scaleField.getValue() / 100.0;

        // append the filter's default extension if the filename has no
        // extension or one the chosen filter does not accept
        if ( getExtension(filename) == null
            || !filter.accept(chooser.getSelectedFile()) )
        {
          filename += "." + filter.getDefaultExt();
        }

        // jpeg images are saved with a quality of 90
        int quality = 0;
        if( filter.getDefaultExt().equalsIgnoreCase("jpg") )
        {
          quality = 90;
        }
        // now save the image
       
        Thread t =
            new Thread(new ImageSaverThread(cmapComponentInFocus,
                                            filename, quality, scale) );
        t.start();

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      catch(OutOfMemoryError oome)
      {
    	  oome.printStackTrace();
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Format/Antialias"))
    {
      // A selected-item event turns antialiasing on. Any other menu event for this item turns it
      // off.
      boolean useAntiAlias = evt instanceof MenuItemSelectedEvt;

      // use static method to set whether every one does, not just the one requested...
      CMapComponent.setAntiAlias(useAntiAlias);

      // reset the menu items of all map windows.
      Enumeration e = null;
      // If the windows cannot be listed, e stays null and the loop is skipped.
      try {e = _core.getAllWndInstances( "CMapWnd" );} catch (Exception err) {err.printStackTrace();}
      while (e != null && e.hasMoreElements())
      {
        CMapWnd _cmapWnd = (CMapWnd)e.nextElement();
        try {_cmapWnd.setMenuItemState( this, "Format/Antialias", useAntiAlias );} catch (Exception err) {err.printStackTrace(); }

        // use that cmapComponentInFocus to redraw all components.
        CMapComponent cmapComponentOfFocus = (CMapComponent)_cmapWnd.getCMapComponentInFocus();
        CMapRepaintAllEntitiesEvt cmapRepaintAllEvt = new CMapRepaintAllEntitiesEvt( this );
        cmapRepaintAllEvt._cmapComp     = cmapComponentOfFocus;
        try {_core.postModuleEvt(cmapRepaintAllEvt);} catch (Exception err) {err.printStackTrace();}
      }
    }
    
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Properties"))
    {
      System.out.println("Need to edit the Maps Properties here.");

      ResourceInfo info = null;
      try
      {
        info =
			cmapComponentInFocus.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      if(info == null)
      {
        return;
      }

      String ai_as = (String)info.get( ResourceInfo.CMAP_AUTHOR_KEY );
      String ai_or = (String)info.get( ResourceInfo.CMAP_ORGANIZATION_KEY );
      String ai_em = (String)info.get( ResourceInfo.CMAP_EMAIL_KEY );
      // When no author is stored, organization and email are shown blank too, whatever is stored
      // for them.
      if( ai_as == null )  { ai_as = "";  ai_or = "";  ai_em = "";  }

      EditLinkDialog editLinkDialog =
          new EditLinkDialog( info.getResourceName(),
                              info.getResourceMIMETypeRef().toString(),
                              info.getResourceDescription(),
                              info.getKeywords(),
                              info.getResourceCreator(),

                              info.getTimeResourceAddedRef(),
                              info.getTimeResourceModifiedRef(),
                              info.getResourceSize(),

                              ai_as, ai_or, ai_em,

                              containingCoreWnd );

      editLinkDialog.centerOnCoreWnd();
      // 1: dialog confirmed
      if (editLinkDialog.showDlg() == 1)
      {
        EditLinkDialog.Properties properties = editLinkDialog.getInput();
        // Properties are written back, and the map marked modified, only when at least one field
        // differs from what was shown.
        if( !properties._resourceName.equals(info.getResourceName())
         || !properties._resourceMIMEType.equals
            ( info.getResourceMIMETypeRef().toString())
         || !properties._description.equals(info.getResourceDescription())
         || !properties._keywords.equals(info.getKeywords())
         || !properties._author.equals(ai_as)
         || !properties._organization.equals(ai_or)
         || !properties._email.equals(ai_em)
           )
        {
          try
          {
            // An unparsable MIME type keeps the old type. The other fields are still written.
            info.setResourceMIMETypeRef(new MIMEType(properties._resourceMIMEType));
          }
          catch (Exception e)
          { e.printStackTrace(); }
          info.setResourceDescription(properties._description);
          info.setKeywords(properties._keywords);
          info.put( ResourceInfo.CMAP_AUTHOR_KEY, properties._author);
          info.put( ResourceInfo.CMAP_ORGANIZATION_KEY, properties._organization);
          info.put( ResourceInfo.CMAP_EMAIL_KEY, properties._email);
          // A rename also retitles the containing window.
          if( !properties._resourceName.equals(info.getResourceName()) )
          {
            info.setResourceName(properties._resourceName);
            containingCoreWnd.setTitle( properties._resourceName );
          }
          
          info.putTrans("MAP_MODIFIED", new Integer(1));

          CMapResourceInfoChangedEvt cmapResourceInfoChangedEvt = new CMapResourceInfoChangedEvt( this );
          cmapResourceInfoChangedEvt._cmapComp  = cmapComponentInFocus;
          try {_core.postModuleEvt(cmapResourceInfoChangedEvt);} catch (Exception e) { e.printStackTrace(); }
        }
      }
    }
        else if (evt.menuSpec.equalsIgnoreCase("Format/ResetDefaultStyles"))
        {
          // The default styles are added into the map's existing sheet in place. No new sheet is
          // created.
          StyleSheet styles = cmapComponentInFocus.getGraphicalConceptMapRef().getStyleSheet();
          GraphicalConcept.addDefaultStyles(styles);
          GraphicalConnection.addDefaultStyles(styles);
          GraphicalLinkingPhrase.addDefaultStyles(styles);
          GraphicalResourceGroup.addDefaultStyles(styles);
          GraphicalResourceLink.addDefaultStyles(styles);
        }
        else if (evt.menuSpec.equalsIgnoreCase("File/cloneMap"))
        {
          try
          {
            ConceptMap parentCMap =
                cmapComponentInFocus.getGraphicalConceptMapRef()
                    .getConceptMapRef();
            // The deep copy gets a new resource id so it is a distinct resource from its source.
            // Like a new map, it starts with SAVED_ONCE at 0.
            Resource clonedCMap = (Resource) Cloner.deepCopy( parentCMap );
            ResourceInfo clonedInfo = clonedCMap.getResourceInfoRef();
            clonedInfo.setNewResourceId( new ObjectId() );
            clonedInfo.putTrans( "SAVED_ONCE", new Integer(0));
            // get parent's CachedServerId, etc. and set in new map
            try
            {
        	  // Missing cached ids on the source are ignored, the same as for a new map.
        	  clonedInfo.cacheServerId( parentCMap.getResourceInfoRef().getCachedServerId() );
        	  clonedInfo.cacheProjectId( parentCMap.getResourceInfoRef().getCachedProjectId() );
            }
            catch (Exception e)
            {
            }
            ShowResourceInWnd_Res_ResInfoEvt resourceEvent =
                new ShowResourceInWnd_Res_ResInfoEvt(this);
            resourceEvent.resInfo = clonedInfo;
            resourceEvent.resource = clonedCMap;
            _core.postModuleEvt(resourceEvent);
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }

        else if (evt.menuSpec.equalsIgnoreCase("File/SimpleCMap"))
        {
          CoreFrame cmapFrame = new CoreFrame("Simple CMap View");
          SimpleCMapComp smap = new SimpleCMapComp(cmapComponentInFocus
              .getGraphicalConceptMapRef());
          smap.centerMapOnComponent(true);
          smap.scaleMapToComponent(true);
          smap.setBrowsable(true, _core, _thisMod);

          smap.addSimpleCMapEventListener(new SimpleCMapEventListener()
          {
            public void graphicalEntityClicked(SimpleCMapEvent event)
            {
              System.out.println("*****> Clicked on " +
                                 event.getGraphicalEntity() );
            }
          });

          cmapFrame.getContentPane().add(smap);
          // The preview frame opens 30 pixels right of and below the map window.
          cmapFrame
              .setLocation((int) containingCoreWnd.getLocation().x + 30,
                           (int) containingCoreWnd.getLocation().y + 30);
          cmapFrame.pack();
          cmapFrame.setVisible(true);
        }
        else if (evt.menuSpec.equalsIgnoreCase("Edit/SelectAll"))
    {
      // Select All is handled in edit modes 0 and 1, unlike the select-by-kind items below.
      CMapEvt selectAllEntitiesEvt = new CMapSelectAllEntitiesEvt( _thisMod );
      selectAllEntitiesEvt._cmapComp = cmapComponentInFocus;
      try {_core.postModuleEvt( selectAllEntitiesEvt );} catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }

    // These select-by-kind items act only when no text edit is in progress. They return at once,
    // skipping the focus check below.
    if (_EditMode == 0)
    {
      if (evt.menuSpec.equalsIgnoreCase("Edit/SelectConcepts"))
      {
        CMapEvt selectAllConceptsEvt = new CMapSelectAllConceptsEvt( _thisMod );
        selectAllConceptsEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt( selectAllConceptsEvt );} catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
        return;
      }
      else if (evt.menuSpec.equalsIgnoreCase("Edit/SelectLinkingPhrases"))
      {
        CMapEvt selectAllLinkingPhrasesEvt = new CMapSelectAllLinkingPhrasesEvt( _thisMod );
        selectAllLinkingPhrasesEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt( selectAllLinkingPhrasesEvt );} catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
        return;
      }
      else if (evt.menuSpec.equalsIgnoreCase("Edit/SelectConnections"))
      {
        CMapEvt selectAllConnectionsEvt = new CMapSelectAllConnectionsEvt( _thisMod );
        selectAllConnectionsEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt( selectAllConnectionsEvt );} catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
        return;
      }
    }
    // this handler has the last say, in the event this cmapComponent
    // no longer has the focus abort!

    if (!cmapComponentInFocus.stillHaveFocus())
    {
      System.out.println
          ("***> Ignored MenuItemChosenEvt: [" + evt.menuSpec+
           "] The CMapComponent does not have the focus.");
      return;
    }

    // A selected resource group is deleted whole. A resource link deletes its group when it is the
    // group's last link (count of 1 or less), otherwise just the link. Anything else deletes the
    // current selection. The edit mode is reset in every case except a single-link delete.
    if (evt.menuSpec.equalsIgnoreCase("Edit/Delete"))
    {
      CMapEvt cmDeleteEvt = null;
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        cmDeleteEvt = new CMapDeleteResourceGroupEvt(_thisMod);
        ((CMapDeleteResourceGroupEvt)cmDeleteEvt)._ge = _currentGe;

        _EditMode = 0;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        // delete the whole group if this is its last resource link
        GraphicalResourceLink rl = (GraphicalResourceLink)_currentGe;
        if( rl.getGraphicalResourceGroupRef() != null &&
            rl.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1 )
        {
          cmDeleteEvt = new CMapDeleteResourceGroupEvt(_thisMod);
          ((CMapDeleteResourceGroupEvt)cmDeleteEvt)._ge = rl.getGraphicalResourceGroupRef();

          _EditMode = 0;

        }
        else
        {
          cmDeleteEvt = new CMapDeleteResourceLinkEvt(_thisMod);
          ((CMapDeleteResourceLinkEvt)cmDeleteEvt)._ge = _currentGe;
        }
      }
      else
      {
        cmDeleteEvt = new CMapDeleteSelectedEntitiesEvt( _thisMod );
        ((CMapDeleteSelectedEntitiesEvt)cmDeleteEvt)._cmapComp = cmapComponentInFocus;
        _EditMode = 0;
      }
      if( cmDeleteEvt != null )
      {
        try
        {
          cmDeleteEvt._cmapComp = cmapComponentInFocus;
          _core.postModuleEvt(cmDeleteEvt);
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
      }
    }

    else if (evt.menuSpec.equalsIgnoreCase("Edit/Cut"))
    {
      // Copy and delete share this one action id so the cut is treated as a single action. The
      // copy is posted before the delete so the entities still exist when they are copied.
      ObjectId cutActionId = new ObjectId();

      CMapEvt cmCopyEvt = null;
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        cmCopyEvt = new CMapCopyEntityEvt( _thisMod );
        ((CMapCopyEntityEvt)cmCopyEvt)._ge = _currentGe;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        cmCopyEvt = new CMapCopyEntityEvt( _thisMod );
        ((CMapCopyEntityEvt)cmCopyEvt)._ge = _currentGe;
      }
      else
      {
        cmCopyEvt = new CMapCopySelectedEvt( _thisMod );
      }
      if( cmCopyEvt != null )
      {// lets copy...
        cmCopyEvt._actionId = cutActionId;
        cmCopyEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt(cmCopyEvt);}
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}

        CMapEvt cutDelEvt = null;
        if (_currentGe instanceof GraphicalResourceGroup)
        {
          cutDelEvt = new CMapDeleteResourceGroupEvt(_thisMod);
          ((CMapDeleteResourceGroupEvt)cutDelEvt)._ge = _currentGe;

          _EditMode = 0;
        }
        else if (_currentGe instanceof GraphicalResourceLink)
        {
          // delete the whole group if this is its last resource link
          GraphicalResourceLink rl = (GraphicalResourceLink)_currentGe;
          if( rl.getGraphicalResourceGroupRef() != null &&
              rl.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1 )
          {
            cutDelEvt = new CMapDeleteResourceGroupEvt(_thisMod);
            ((CMapDeleteResourceGroupEvt)cutDelEvt)._ge = rl.getGraphicalResourceGroupRef();

            _EditMode = 0;
          }
          else
          {
            cutDelEvt = new CMapDeleteResourceLinkEvt( _thisMod );
            ((CMapDeleteResourceLinkEvt)cutDelEvt)._ge = _currentGe;
          }
        }
        else
        {
          cutDelEvt = new CMapDeleteSelectedEntitiesEvt( _thisMod );
          _EditMode = 0;
        }
        if( cutDelEvt != null )
        {
          cutDelEvt._actionId = cutActionId;
          cutDelEvt._cmapComp = cmapComponentInFocus;
          try {_core.postModuleEvt(cutDelEvt);}
          catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
          // A failed paste-enable vote is ignored. The cut has already been posted.
          try {containingCoreWnd.setMenuItemEnableVote(this,"Edit/Paste",true);} catch (Exception e) { }
        }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Copy"))
    {
      CMapEvt cmCopyEvt = null;
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        cmCopyEvt = new CMapCopyEntityEvt( _thisMod );
        ((CMapCopyEntityEvt)cmCopyEvt)._ge = _currentGe;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        cmCopyEvt = new CMapCopyEntityEvt( _thisMod );
        ((CMapCopyEntityEvt)cmCopyEvt)._ge = _currentGe;
      }
      else
      {
        cmCopyEvt = new CMapCopySelectedEvt( _thisMod );
      }
      if( cmCopyEvt != null )
      {
        cmCopyEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt(cmCopyEvt);}
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
        try {containingCoreWnd.setMenuItemEnableVote(this,"Edit/Paste",true);} catch (Exception e) { }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Paste"))
    {
      CMapEvt cmPasteEvt = new CMapPasteFromClipboardEvt( _thisMod );
      cmPasteEvt._cmapComp = cmapComponentInFocus;
      try {_core.postModuleEvt(cmPasteEvt);}
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }

    // Undo, redo and the entity editors below run only when no node text is being edited,
    // including after a delete or cut above reset the mode.
    if (_EditMode != 0) return;

    if (evt.menuSpec.equalsIgnoreCase("Edit/Undo"))
    {
      // Undo entries live as a transient value on the map. With none stored, or an empty list,
      // there is nothing to undo.
      Vector undoEntries =
          (Vector) cmapComponentInFocus.getGraphicalConceptMapRef()
              .getTrans("UNDO_ENTRIES");
      if (undoEntries == null || undoEntries.isEmpty())
      {
        return;
      }
      handleUndoRedoLastAction(containingCoreWnd, cmapComponentInFocus,
          undoEntries, "Edit/Undo", "UNDO_ACTION");
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Redo"))
    {
      Vector redoEntries =
          (Vector) cmapComponentInFocus.getGraphicalConceptMapRef()
              .getTrans("REDO_ENTRIES");
      if (redoEntries == null || redoEntries.isEmpty())
      {
        return;
      }
      handleUndoRedoLastAction(containingCoreWnd, cmapComponentInFocus,
          redoEntries, "Edit/Redo", "REDO_ACTION");
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Styles"))
    {
      editEntityStyles(cmapComponentInFocus, containingCoreWnd );
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Resources"))
    {
      GraphicalNode gNode = null;
      // Only the first selected entity is used. A group or link is resolved to its owning node,
      // and a failure to resolve ends handling silently.
      Object o = cmapComponentInFocus.getSelectedGraphicalEntitys().nextElement();

      if (o instanceof GraphicalNode)
      {
        gNode = (GraphicalNode) o;
      }
      else if (o instanceof GraphicalResourceGroup)
      {
        try
        {
          gNode =
              ((GraphicalResourceGroup) o).getGraphicalNodeRef();
        }
        catch (Exception exc)
        {
          return;
        }
      }
      else if (o instanceof GraphicalResourceLink)
      {
        try
        {
          gNode = ((GraphicalResourceLink)o).
              getGraphicalResourceGroupRef().getGraphicalNodeRef();
        }
        catch (Exception exc)
        {
          return;
        }
      }
      else return;
      editNodeResources(cmapComponentInFocus, gNode );
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/ReverseConnections"))
    {
      GraphicalEntity ge = null;
      // The first selected connection or node is reversed. Other selected entities are ignored.
      Enumeration e = cmapComponentInFocus.getSelectedGraphicalEntitys();
      while( e.hasMoreElements() )
      {
        Object o = e.nextElement();
        if( o instanceof GraphicalConnection || o instanceof GraphicalNode)
        {
          ge = (GraphicalEntity)o;
          break;
        }
      }
      if( ge == null ) {return;} // nothing to do unless a connection or node is selected
      CMapReverseConnectionDirectionEvt cmapReverseConnectionDirectionEvt =
        new CMapReverseConnectionDirectionEvt( this );
      cmapReverseConnectionDirectionEvt._cmapComp = cmapComponentInFocus;
      cmapReverseConnectionDirectionEvt._ge = ge;
      try { _core.postModuleEvt( cmapReverseConnectionDirectionEvt ); } catch (Exception exc) {exc.printStackTrace();}
    }
        else if(evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/lowercase")
        || evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/UPPERCASE")
        || evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Sentance_case")
        || evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Title_Case"))
    {
      // apply the chosen case change to the label of every selected node,
      // grouped under one action id
      multiCaseActionId = new ObjectId();
      for (Enumeration e = cmapComponentInFocus.getSelectedGraphicalEntitys();
           e.hasMoreElements(); )
      {
        Object o = e.nextElement();
        if (o instanceof GraphicalNode)
        {
          GraphicalNode gN = (GraphicalNode) o;
          String label = gN.getNodeRef().getLabel();
          String newLabel = label;
          if( evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/lowercase") )
          {
           newLabel = label.toLowerCase();
          }
          else if( evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/UPPERCASE") )
          {
            newLabel = label.toUpperCase();
          }
          else if( evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Sentance_case") )
          {
            // Sentence case lowercases the whole label, then uppercases only the first
            // non-whitespace character, e.g. "  the BIG cat" becomes "  The big cat". An empty or
            // all-whitespace label is left lowercased and otherwise unchanged.
            StringBuffer newLabelBuffer = new StringBuffer( label.toLowerCase() );
            int i = 0;
            while( i < newLabelBuffer.length() && Character.isWhitespace(newLabelBuffer.charAt(i)) ) { i++; }
            if( i < newLabelBuffer.length() )
            {
              newLabelBuffer.
                  setCharAt(i,(""+newLabelBuffer.charAt(i)).toUpperCase().charAt(0));
            }
            newLabel = newLabelBuffer.toString();
          }
          else if( evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Title_Case") )
          {
            // Title case lowercases the label, then uppercases the first character of each
            // whitespace-separated word, e.g. "the big cat" becomes "The Big Cat". Leading
            // whitespace is skipped first, so it stays as it is.
            StringBuffer newLabelBuffer = new StringBuffer( label.toLowerCase() );
            int i = 0;
            while( i < newLabelBuffer.length() && Character.isWhitespace(newLabelBuffer.charAt(i)) ) { i++; }

            while( i < newLabelBuffer.length() )
            {
              newLabelBuffer.setCharAt
                (i,
                 (""+newLabelBuffer.charAt(i)).toUpperCase().charAt(0)
                 );
              i++;
              // run to the end of the current word
              while( i < newLabelBuffer.length() && !Character.isWhitespace(newLabelBuffer.charAt(i)) ) { i++; }
              i++;
              // skip the whitespace up to the start of the next word
              while( i < newLabelBuffer.length() &&
                     Character.isWhitespace(newLabelBuffer.charAt(i)) ) { i++; }
            }
            newLabel = newLabelBuffer.toString();
          }
          if (label == newLabel) {continue;}

          CMapModifyEntityTextEvt cmapModLabelEvt;
          // The event type follows the node's class, so concepts and linking phrases get their
          // specific text events.
          if( gN instanceof GraphicalConcept )
          {
            cmapModLabelEvt =
              new CMapModifyConceptTextEvt(_thisMod);
          }
          else if( gN instanceof GraphicalLinkingPhrase )
          {
            cmapModLabelEvt =
              new CMapModifyLinkingPhraseTextEvt(_thisMod);
          }
          else
          {
            cmapModLabelEvt =
              new CMapModifyEntityTextEvt(_thisMod);
          }
          cmapModLabelEvt._actionId = multiCaseActionId;
          cmapModLabelEvt._cmapComp = cmapComponentInFocus;
          cmapModLabelEvt._ge = gN;
          cmapModLabelEvt._text = newLabel;
          try { _core.postModuleEvt(cmapModLabelEvt); }
          catch (Exception ex) {ex.printStackTrace();}
        }
      }
    }
    
  }

}//end of CMapEditMod.java
