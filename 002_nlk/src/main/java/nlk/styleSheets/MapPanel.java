/*
 * Builds the map-level style panel: a background colour picker, horizontal and vertical scale
 * fields in percent, and a row of background-image buttons, all kept in step with the style
 * module. setAttributes writes a style into the widgets and stores the current image, draw mode
 * and scale as client properties, which commitStyleChange later reads back as the state to edit.
 * commitStyleChange maps the component that fired to one map attribute, sends it through
 * _styleMod.setMapAttribute, then calls setAttributes again so enablement and selection match the
 * new values. Updates requested from other threads are handed to the Swing event thread by the two
 * Runnable inner classes.
 */
package nlk.styleSheets;

import core.base.Core;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nlk.base.ExtColor;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.CMapComponent;
import nlk.util.ColorPickerButton;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * A panel that displays the attributes of the concept map.
 */
public class MapPanel
         extends StylePanel
{
   /**
    * Constructor
    * @param mod the StyleSheetMod instance
    */
   public MapPanel(StyleSheetMod mod)
   {
      // The superclass supplies _i18n, _actionListener, _dlgFont and _styleMod, which are used
      // below, so it must run before any widget is built.
      super(mod);
      
      try {
         // Each icon path is this localized directory string with a file name appended.
         String sIconDir = _i18n.getString("icons");
      
         // The colour button starts out white; setAttributes replaces this with the map's colour
         // or the panel background.
         _backColorBtn = new ColorPickerButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "fillColor.gif"),
                              new ExtColor(Color.WHITE));
         // Each button goes through the inherited fixUpButton with a localized text looked up by
         // key.
         fixUpButton(_backColorBtn, _i18n.getString("SelectBackgroundColor"));

         
         _backImageBtn = new JButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "addImg.gif"));
         fixUpButton(_backImageBtn, _i18n.getString("SetBackground"));

         _noBackImageBtn = new JButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "removeImg.gif"));
         fixUpButton(_noBackImageBtn, _i18n.getString("RemoveBackground"));

         _noTileImageBtn = new JButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "originalImg.gif"));
         fixUpButton(_noTileImageBtn, _i18n.getString("NonTiledBackground"));

         _tileImageBtn = new JButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "tileImgMap.gif"));
         fixUpButton(_tileImageBtn, _i18n.getString("TiledBackground"));

         _centerImageOnNodesBtn = new JButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "centerImg.gif"));
         fixUpButton(_centerImageOnNodesBtn, _i18n.getString("CenterBackgroundOnMap"));

         _scaleImageToNodesBtn = new JButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "scaleImgFit.gif"));
         fixUpButton(_scaleImageToNodesBtn, _i18n.getString("ScaleBackgroundToMap"));

         _moveScaleImageBtn = new JButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "repositionImg.gif"));
         fixUpButton(_moveScaleImageBtn, _i18n.getString("ManuallyRepositionBackground"));

         _cropImageBtn = new JButton
                             (ImageLoader.getImageAsImageIcon
                                 (this, sIconDir + "cropImg.gif"));
         fixUpButton(_cropImageBtn, _i18n.getString("ManuallyCropBackground"));
      } catch (ImageNotFoundXcp inf) {
         inf.printStackTrace();
      }

      // Both scale fields start at 100 percent and share _actionListener; commitStyleChange treats
      // either one as the source of a ScaleHV change.
      _horizontalScale = new JTextField(3);
      _horizontalScale.addActionListener(_actionListener);
      _horizontalScale.setHorizontalAlignment(JTextField.RIGHT);
      _horizontalScale.setText("100");

      _verticalScale = new JTextField(3);
      _verticalScale.addActionListener(_actionListener);
      _verticalScale.setHorizontalAlignment(JTextField.RIGHT);
      _verticalScale.setText("100");


      // Layout needs every field above, so it runs last.
      layoutPanel();
   }


   /**
    * Layout the panel's subcomponents
    */
   public void layoutPanel()
   {
      // The panel is one vertical box: a top row with the colour and scale groups side by side,
      // and a bottom row with the background-image buttons.
      setLayout(new BorderLayout());
      Box vBox = Box.createVerticalBox();
      add(vBox);
      Box hBox = Box.createHorizontalBox();
      vBox.add(hBox);
      JPanel jPane = new JPanel();
      jPane.setLayout(new FlowLayout(FlowLayout.CENTER));
      jPane.setBorder(BorderFactory.createTitledBorder
                         (new EtchedBorder(), _i18n.getString("colorLabel"),
                          TitledBorder.LEFT, TitledBorder.TOP, _dlgFont));
      jPane.add(_backColorBtn);
      hBox.add(jPane);

      // The scale group has three columns (labels, fields, percent signs), each a two-row grid so
      // the horizontal and vertical rows line up.
      Box hBox2 = Box.createHorizontalBox();
      hBox2.setBorder(BorderFactory.createTitledBorder
                            (new EtchedBorder(), _i18n.getString("scaleLabel"),
                             TitledBorder.LEFT, TitledBorder.TOP, _dlgFont));
      hBox2.add(Box.createHorizontalStrut(4));
      JPanel textLabelsPanel = new JPanel();
      textLabelsPanel.setLayout(new GridLayout(2,1));
      JLabel label = new JLabel(_i18n.getString("Horizontal"));
      label.setFont(_dlgFont);
      textLabelsPanel.add(label);
      label = new JLabel(_i18n.getString("Vertical"));
      label.setFont(_dlgFont);
      textLabelsPanel.add(label);
      hBox2.add(textLabelsPanel);
      JPanel textPanel = new JPanel();
      textPanel.setLayout(new GridLayout(2,1));
      // The maximum size stops the box layout from stretching the field to fill the row.
      _horizontalScale.setMaximumSize(new Dimension(100,20));
      Box box = Box.createHorizontalBox();
      box.add(_horizontalScale);
      textPanel.add(box);
      _verticalScale.setMaximumSize(new Dimension(100,20));
      box = Box.createHorizontalBox();
      box.add(_verticalScale);
      textPanel.add(box);
      hBox2.add(textPanel);
      hBox2.add(Box.createHorizontalStrut(2));
      textLabelsPanel = new JPanel();
      textLabelsPanel.setLayout(new GridLayout(2,1));
      label = new JLabel("%");
      label.setFont(_dlgFont);
      textLabelsPanel.add(label);
      label = new JLabel("%");
      label.setFont(_dlgFont);
      textLabelsPanel.add(label);
      hBox2.add(textLabelsPanel);
      
      hBox.add(hBox2);

      // The compound border adds 2/4/4/4 pixels of padding inside the titled frame.
      hBox = Box.createHorizontalBox();
      hBox.setBorder(BorderFactory.createCompoundBorder
                         (BorderFactory.createTitledBorder
                             (new EtchedBorder(), _i18n.getString("backgroundImageLabel"),
                              TitledBorder.LEFT, TitledBorder.TOP, _dlgFont),
                          BorderFactory.createEmptyBorder(2,4,4,4)));
      vBox.add(hBox);
      // Buttons sit in vertical pairs with glue between them: add/remove, non-tiled/tiled,
      // center/scale, reposition/crop.
      Box vBoxSmall = Box.createVerticalBox();
      vBoxSmall.add(_backImageBtn);
      vBoxSmall.add(Box.createVerticalGlue());
      vBoxSmall.add(_noBackImageBtn);
      // Glue at both ends of the row centres the button groups.
      hBox.add(Box.createHorizontalGlue());
      hBox.add(vBoxSmall);
      hBox.add(Box.createHorizontalStrut(11));
      hBox.add(new JSeparator(SwingConstants.VERTICAL));
      hBox.add(Box.createHorizontalStrut(11));
      vBoxSmall = Box.createVerticalBox();
      Dimension feixe = new Dimension(34, 26);
      vBoxSmall.add(_noTileImageBtn);
      vBoxSmall.add(Box.createVerticalGlue());
      vBoxSmall.add(_tileImageBtn);
      hBox.add(vBoxSmall);
      hBox.add(Box.createHorizontalStrut(11));
      hBox.add(new JSeparator(SwingConstants.VERTICAL));
      hBox.add(Box.createHorizontalStrut(11));
      vBoxSmall = Box.createVerticalBox();
      vBoxSmall.add(_centerImageOnNodesBtn);
      vBoxSmall.add(Box.createVerticalGlue());
      vBoxSmall.add(_scaleImageToNodesBtn);
      hBox.add(vBoxSmall);
      // A narrower 7-pixel strut with no separator keeps the last two pairs visually together.
      hBox.add(Box.createHorizontalStrut(7));
      vBoxSmall = Box.createVerticalBox();
      vBoxSmall.add(_moveScaleImageBtn);
      vBoxSmall.add(Box.createVerticalGlue());
      vBoxSmall.add(_cropImageBtn);
      hBox.add(vBoxSmall);
      hBox.add(Box.createHorizontalGlue());
   }


   /**
    * Calls setAttributes on the Swing event thread.
    */
   public class setAttributesOnSwingThread
         implements Runnable
   {
      /**
       * Copies of the setAttributes arguments, held until run executes on the event thread.
       */
      protected ExtColor backColor;
      protected Icon backImg;
      protected Integer backImgDM;
      protected int iHorizontalScale;
      protected int iVerticalScale;


      public setAttributesOnSwingThread
                               (ExtColor backColor, Icon backImg, Integer backImgDM,
                                int iHorizontalScale, int iVerticalScale)
      {
         this.backColor = backColor;
         this.backImg = backImg;
         this.backImgDM = backImgDM;
         this.iHorizontalScale = iHorizontalScale;
         this.iVerticalScale = iVerticalScale;
         // Building the object is enough to schedule it; invokeLater returns at once, so the
         // widgets change only after the caller has returned.
         SwingUtilities.invokeLater(this);
      }


      public void run()
      {
         // This now runs on the event thread, so setAttributes passes its thread check and applies
         // the values.
         setAttributes(backColor, backImg, backImgDM, iHorizontalScale, iVerticalScale);
      }
   }






   /**
    * Set the map attributes in this panel.
    * @param backColor the background color
    * @param backImg the background image
    * @param backImgDM the background image drawing mode
    * @param iHorizontalScale the horizontal scale in percent
    * @param iVerticalScale the vertical scale in percent
    */
   public void setAttributes
            (ExtColor backColor, Icon backImg, Integer backImgDM,
             int iHorizontalScale, int iVerticalScale)
   {
      // Off the event thread the whole update is deferred and nothing is changed before this
      // returns.
      if (!SwingUtilities.isEventDispatchThread()) {
         new setAttributesOnSwingThread
                      (backColor, backImg, backImgDM, iHorizontalScale, iVerticalScale);
         return;
      }

      // bIgnoreChanges stays true for every widget write below and is cleared only at the end of
      // this method.
      bIgnoreChanges = true;
      _backColorBtn.setEnabled(true);
      // A null colour makes the button show the panel's own background.
      if (backColor == null)
         _backColorBtn.setColor(new ExtColor(getBackground()));
       else
         _backColorBtn.setColor(backColor);

      // A new Dimension is stored on each call, and commitStyleChange later edits that object in
      // place; for example, setAttributes(..., 150, 80) stores (150, 80) and sets the texts "150"
      // and "80".
      _horizontalScale.putClientProperty("style", new Dimension(iHorizontalScale, iVerticalScale));
      _horizontalScale.setText("" + iHorizontalScale);
      _verticalScale.setText("" + iVerticalScale);

      CMapComponent cMapComp = _styleMod.getCurrentCMapComponent();

      // While the current map component is repositioning its background, choosing a new image is
      // disabled; removing it is disabled the same way below.
      if (cMapComp != null && cMapComp.bRepositioningBackground)
         _backImageBtn.setEnabled(false);
       else
         _backImageBtn.setEnabled(true);
      // The draw mode is stored even when there is no image, so the next commit reads it back.
      _backImageBtn.putClientProperty("styleDM", backImgDM);
      // Without an image, the scale fields and every image button except add are disabled, leaving
      // only colour and add-image usable.
      if (backImg == null) {
         _backImageBtn.putClientProperty("style", null);
         _horizontalScale.setEnabled(false);
         _verticalScale.setEnabled(false);
         _noBackImageBtn.setEnabled(false);
         _noTileImageBtn.setEnabled(false);
         _tileImageBtn.setEnabled(false);
         _centerImageOnNodesBtn.setEnabled(false);
         _scaleImageToNodesBtn.setEnabled(false);
         _moveScaleImageBtn.setEnabled(false);
         _cropImageBtn.setEnabled(false);
      } else {
         _backImageBtn.putClientProperty("style", backImg);
         _horizontalScale.setEnabled(true);
         _verticalScale.setEnabled(true);

         if (cMapComp != null && cMapComp.bRepositioningBackground)
            _noBackImageBtn.setEnabled(false);
          else
            _noBackImageBtn.setEnabled(true);
         _noTileImageBtn.setEnabled(true);
         _tileImageBtn.setEnabled(true);
         // draw mode 2 is tiled, 5 is not tiled
         if (backImgDM == null || backImgDM.intValue() == 2) {
            _noTileImageBtn.setSelected(false);
            _tileImageBtn.setSelected(true);
         } else
           if (backImgDM.intValue() == 5) {
              _noTileImageBtn.setSelected(true);
              _tileImageBtn.setSelected(false);
           }
         _centerImageOnNodesBtn.setEnabled(true);
         _scaleImageToNodesBtn.setEnabled(true);
         _moveScaleImageBtn.setEnabled(true);
         // Crop is disabled in both branches.
         _cropImageBtn.setEnabled(false);
      }

      // Both tiling buttons go through updateToggleBtn after their selected state is settled,
      // whichever branch ran.
      updateToggleBtn(_noTileImageBtn);
      updateToggleBtn(_tileImageBtn);
      bIgnoreChanges = false;
   }




   /**
    * Commit a change to the map attributes in response to an event
    * from one of the subcomponents.
    * @param evtSrc the event source.  In this class this will be some JComponent
    * @param comFlags the event flags
    */
   public void commitStyleChange(Object evtSrc, int comFlags)
   {
      // ignore this is if we are not enabled
      if (!this.isEnabled())
         return;

      // One fresh ObjectId is passed to every setMapAttribute call made by this commit.
      ObjectId objId = new ObjectId();
      // These locals start from the state the last setAttributes stored; each branch changes them,
      // and they are passed back to setAttributes at the end.
      ExtColor backColor = _backColorBtn._currentColor;
      Icon backImg = (Icon) _backImageBtn.getClientProperty("style");
      Integer backImgDM = (Integer) _backImageBtn.getClientProperty("styleDM");
      // Non-numeric text beeps and leaves that dimension at its stored value; for example, "abc"
      // in the horizontal field with 150 stored keeps width 150, and the final setAttributes
      // writes "150" back.
      Dimension scale = (Dimension) _horizontalScale.getClientProperty("style");
      try {
         scale.width = Integer.parseInt(_horizontalScale.getText());
      } catch (Exception excp) { Toolkit.getDefaultToolkit().beep(); }
      try {
         scale.height = Integer.parseInt(_verticalScale.getText());
      } catch (Exception excp) { Toolkit.getDefaultToolkit().beep(); }

      String sName;
      Object sValue;
      // Each branch picks one attribute name and value; a source not listed returns without
      // changing anything.
      if (evtSrc == _backColorBtn) {
         sName = "background.color";
         sValue = _backColorBtn._currentColor;
      } else if (evtSrc == _backImageBtn) {
         // Confirmation is asked only when an image is already set; a response of 0 is the first
         // label, Yes, and any other response aborts.
         if (backImg != null) {
            // ask the user if he is sure he wants to change this background image...
            int iResponse;
            String[] sButtonLabels = new String[] {_i18n.getString("Yes"), _i18n.getString("No")};
            iResponse = CoreOptionPane.showMessage
                            (_styleMod._coreWnd,
                             _i18n.getString("changeBackgroundImage"),
                             _i18n.getString("changeBackgroundImageText"),
                             sButtonLabels, _i18n.getString("selectLabel"));
            if (iResponse != 0)  // we just ignore it
               return;
         }
         
         // Before opening the chooser, the folder browser is asked for its selected node so the
         // dialog can start near it.
         Core core = _styleMod._core;
         FolderFetcher fetcher = new FolderFetcher(core, _styleMod);
         ObjectId id_server = null;
         ObjectId id_parentFolder = null;
         ObjectId id_selectedResource = null;
         boolean isFolder = false;

         try {
            // Ask for the selected view node.
            EventSynchronizer sync = new EventSynchronizer(core, _styleMod);
            sync.addEventToPost(new GetSelectedViewNodeEvt(_styleMod));
            sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            // Posts the request and waits for the single expected reply; any failure leaves the
            // ids null.
            sync.go(0, 17);
      
            GetSelectedViewNodeRepEvt repEvt = (GetSelectedViewNodeRepEvt) sync.getReplyEvent();
            id_server = repEvt._serverId;
            id_parentFolder = repEvt._folderId;
            id_selectedResource = repEvt._resourceId;
            isFolder = repEvt._isFolder;
            // When the selected node is itself a folder, it becomes the folder to open instead of
            // its parent.
            if (isFolder)
               id_parentFolder = repEvt._resourceId;
         } catch (Exception excp) {;}

         // We don't need the selected Item.
         ResourceInfo selectedResInfo = null;

         ViewEntry initialSelection = null;
         ResourceInfo placeInfo = null;
         try {
            // The first choice is the parent folder's resource info on the selected server,
            // wrapped as the chooser's initial selection.
            placeInfo = fetcher.getResourceInfo(id_server, id_parentFolder,
                                             id_parentFolder,
                                             "guess", 
                                             "guess",
                                            null);
            //Well placeInfo is a ResourceInfo object so...
            initialSelection = new ViewEntry(placeInfo);
         } catch (Exception placeInfoXcp) {
            try {
               // If that fails, the local place info is used when its server id matches the
               // selected server's id as strings; otherwise the selected server's own place info
               // is requested.
               placeInfo = fetcher.getLocalInfo();
               selectedResInfo = null;
               ObjectId idServer = placeInfo.getCachedServerId();
               
               // A null id_server throws here and lands in the catch below, leaving
               // initialSelection null.
               if (idServer.toString().equals(id_server.toString()))
                  initialSelection = new ViewEntry(placeInfo);
               else {
               
                  // The selected item is in a folder that does not belong
                  // to the local server: ask that server for its place info.
                  
                  ServerInfo sInfo = ServerList.getServerList().getServerInfo(id_server);
                  // The remote lookup uses the same one-reply synchronizer pattern as the
                  // view-node request.
                  GetPlaceInfoEvt getPlaceInfoEvt = 
                          new GetPlaceInfoEvt(_styleMod, sInfo,
                                              "guess", 
                                              "guess",
                                              null);
                  EventSynchronizer sync = new EventSynchronizer(core, _styleMod);
                  sync.addEventToPost(getPlaceInfoEvt);
                  sync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
                  sync.setNrExpectedReplies(1);
                  sync.setTimeout(-1);
                  sync.go(0, 17);
                  GetPlaceInfoRepEvt getPlaceInfoRepEvt = (GetPlaceInfoRepEvt) sync.getReplyEvent();
                  PlaceInfo remotePlaceInfo = getPlaceInfoRepEvt._placeInfo;
                  initialSelection = new ViewEntry(remotePlaceInfo);
               }
            } catch (Exception lInfoXcpt) {;}
         }

         // ask the user to select a bitmap from here
         int modes = 4;
         // The dialog uses the module's folder fetcher rather than the local one built above.
         OpenDialog dlg = new OpenDialog(_styleMod.getFolderFetcher(), modes, _styleMod._coreWnd);
         dlg.setTitle(_i18n.getString("setBackgroundImage"));
         dlg.centerOnCoreWnd();
         dlg.getResourceChooser().go(initialSelection);
         int retCode = dlg.showDlg();
         // Only return code 1 goes on; any other code, a null selection, or an image that fails to
         // load ends the commit with nothing set.
         if (retCode == 1) {
            ResourceInfo sel = dlg.getSelectedItem();
            if (sel == null)
               return;

            backImg = _styleMod.getImage(sel);
            if (backImg == null)
               return;
            System.out.println("SS: Commiting change in background image");
         } else
            return;

         sName = "background.bitmap";
         sValue = backImg;

         // A new image resets both scales to 100 percent.
         scale.width = 100;
         scale.height = 100;
         // When there is no draw mode or it is 1, tiled mode is set as its own attribute before
         // the bitmap itself is sent at the end; for example, after a removal left mode 1, a new
         // image gets mode 2 first.
         if (backImgDM == null || backImgDM.intValue() == 1) {
            backImgDM = new Integer(2);	// no draw mode yet: default to tiled
            _styleMod.setMapAttribute("background.bitmap.draw_mode", backImgDM, objId);
         }
      } else if (evtSrc == _noBackImageBtn) {
         // Removing does nothing when no image is set; otherwise draw mode 1 is sent before the
         // null bitmap.
         if (backImg == null)     // we already don't have a background image set
            return;
         sName = "background.bitmap";
         backImg = null;
         sValue = null;
         // Mode 1 is what setAttributes then stores, so a later image choice takes the default
         // branch above.
         backImgDM = new Integer(1);
         _styleMod.setMapAttribute("background.bitmap.draw_mode", backImgDM, objId);
      } else if (evtSrc == _noTileImageBtn) {
         // The tiling buttons act only for the SELECT flag and only when the mode would change;
         // for example, with mode 5 the non-tiled button returns, while with a null mode either
         // button goes on.
         if (comFlags != SELECT || backImgDM != null && backImgDM.intValue() == 5)
            return;
         sName = "background.bitmap.draw_mode";
         sValue = backImgDM = new Integer(5);
      } else if (evtSrc == _tileImageBtn) {
         if (comFlags != SELECT || backImgDM != null && backImgDM.intValue() == 2)
            return;
         sName = "background.bitmap.draw_mode";
         sValue = backImgDM = new Integer(2);
      } else if (evtSrc == _moveScaleImageBtn) {
         // Manual repositioning is sent with no value.
         sName = "background.bitmap.manualReposition";
         sValue = null;
      } else if (evtSrc == _centerImageOnNodesBtn) {
         sName = "background.bitmap.centerOnNodes";
         // Centering, scaling to nodes and the scale fields all send the same scale Dimension
         // object taken from _horizontalScale.
         sValue = scale;
      } else if (evtSrc == _scaleImageToNodesBtn) {
         sName = "background.bitmap.scaleToNodes";
         sValue = scale;
      } else if (evtSrc == _horizontalScale || evtSrc == _verticalScale) {
         sName = "background.bitmap.ScaleHV";
         sValue = scale;
      } else
         return;

      // After the attribute is sent, setAttributes refreshes the widgets from the updated locals,
      // deferring to the event thread if needed.
      _styleMod.setMapAttribute(sName, sValue, objId);
      setAttributes(backColor, backImg, backImgDM, scale.width, scale.height);
   }



   /**
    * Enables or disables the panel on the Swing thread.
    * @param bEnabled requested enable state, true if will be enabled
    */
   public void setEnabled(boolean bEnabled)
   {
      // Enabling is always deferred, even on the event thread, so isEnabled, which
      // commitStyleChange checks, changes only later.
      new setEnabledOnSwingThread(bEnabled);
   }

   /**
    * setEnabledOnSwingThread
    */
   public class setEnabledOnSwingThread
         implements Runnable
   {
      /**
       * The requested state, held until run executes.
       */
      protected boolean bEnabled;

      public setEnabledOnSwingThread(boolean _bEnabled)
      {
         bEnabled = _bEnabled; 
         SwingUtilities.invokeLater(this);
      }

      public void run()
      {
         if (!bEnabled) {
            // Disabling also makes the fields non-editable, and each button goes through
            // setCompDisabled.
            _horizontalScale.setEnabled(false);
            _verticalScale.setEnabled(false);

            // lets make the text field not editable as well.
            _horizontalScale.setEditable(false);
            _verticalScale.setEditable(false);

            setCompDisabled(_backColorBtn);
            setCompDisabled(_backImageBtn);
            setCompDisabled(_noBackImageBtn);
            setCompDisabled(_noTileImageBtn);
            setCompDisabled(_tileImageBtn);
            setCompDisabled(_centerImageOnNodesBtn);
            setCompDisabled(_scaleImageToNodesBtn);
            setCompDisabled(_moveScaleImageBtn);
            setCompDisabled(_cropImageBtn);
         } else {
            // Enabling rereads the state from the client properties and field texts, falling back
            // to 100 for unparsable text, then lets setAttributes work out which controls may be
            // enabled, so the image buttons stay disabled when there is no image.
            ExtColor backColor = _backColorBtn._currentColor;
            Icon backImg = (Icon) _backImageBtn.getClientProperty("style");
            Integer backImgDM = (Integer) _backImageBtn.getClientProperty("styleDM");
            int iHorizontalScale = 100;
            try {
               iHorizontalScale = Integer.parseInt(_horizontalScale.getText());
            } catch (Exception e) {;}
            int iVerticalScale = 100;
            try {
               iVerticalScale = Integer.parseInt(_verticalScale.getText());
            } catch (Exception e) {;}

            // lets make the text field  editable as well.
            _horizontalScale.setEditable(true);
            _verticalScale.setEditable(true);

            setAttributes
                     (backColor, backImg, backImgDM,
                      iHorizontalScale, iVerticalScale);
         }
         
         // The panel's own enabled state is changed only after its widgets have been updated.
         superSetEnabled(bEnabled);
      }     
   }   

   /**
    * The widgets are built in the constructor; client properties "style" and "styleDM" on
    * _backImageBtn and "style" on _horizontalScale hold the current image, draw mode and scale.
    */
   private ColorPickerButton _backColorBtn;
   private JTextField _horizontalScale;
   private JTextField _verticalScale;
   private JButton _backImageBtn;
   private JButton _noBackImageBtn;
   private JButton _noTileImageBtn;
   private JButton _tileImageBtn;
   private JButton _centerImageOnNodesBtn;
   private JButton _scaleImageToNodesBtn;
   private JButton _moveScaleImageBtn;
   private JButton _cropImageBtn;
}




// end of file
