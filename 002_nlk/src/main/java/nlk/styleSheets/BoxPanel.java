/*
 * Builds and drives a Swing style panel for the selected map entities: fill colour, shadow, border
 * shape, background image and its draw mode, plus alignment and stretching of entity positions.
 * setAttributes pushes the selection's current values into the controls and caches each value as a
 * "style" client property on its button. commitStyleChange reads those cached values back,
 * compares them with what the user picked, writes the attribute to the selected entities through
 * the parent module, and then calls setAttributes again so the controls match. Alignment and
 * stretching set no attributes; they compute new locations and post one
 * CMapModifyVectorOfEntitiesLocationEvt. Stretch tracking state (original positions, center,
 * accumulated factor) lives in fields that persist between calls and is rebuilt when the selection
 * or the axis choice changes, or when another module changes the map. Calls that arrive off the
 * Swing event thread are re-queued onto it.
 */
package nlk.styleSheets;

import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtPoint;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.PositionalEntity;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.CMapComponent;
import nlk.util.ColorPickerButton;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.IconButtonInfo;
import nlk.util.IconPickerButton;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

    /**
     * Style panel for node Style sheets
     */
public class BoxPanel extends StylePanel implements ActionListener
{
    // *************************************************************************
    // CONSTRUCTOR
    // *************************************************************************

    /**
     * Constructor
     * <p>
     * @param  styleMod  Reference to parent StyleModule instance
     *
     * MOD.NEW_STYLE: provide GUI code to create and layout components here
     * (for your new style panel)
     *
     */
    public BoxPanel(StyleSheetMod styleMod)
    {
        super(styleMod);

        // Every component is built inside this one try block; an exception from an image load or
        // resource lookup is printed, and construction still goes on to layoutPanel and the event
        // registration.
        try
        {
            // Every icon below is loaded from a path under the directory named by the "icons"
            // resource string, for example icon_dir + "fillColor.gif".
            String icon_dir = _i18n.getString("icons");
            ImageIcon img;
            IconButtonInfo iconInfo[];

            // create components...
            //
            img = ImageLoader.getImageAsImageIcon(this, icon_dir + "fillColor.gif");
            // The colour pickers keep the user's choice in _currentColor, which commitStyleChange
            // compares with the cached "style" value before writing anything.
            _backColorBtn = new ColorPickerButton(img);
            fixUpButton(_backColorBtn, _i18n.getString("ObjectColorTip"));

            img = ImageLoader.getImageAsImageIcon(this,
                                                  icon_dir + "shadowColor.gif");
            _shadowColorBtn = new ColorPickerButton(img);
            fixUpButton(_shadowColorBtn, _i18n.getString("ObjectShadowColorTip"));

            img = ImageLoader.getImageAsImageIcon(this,
                                                  icon_dir + "hasShadow.gif");

           // A plain JButton used as a toggle: setAttributes sets its selected state and passes it
           // to updateToggleBtn, and a click makes commitStyleChange flip the cached shadow value.
           _hasShadowBtn = new JButton(img);
            
           fixUpButton(_hasShadowBtn, _i18n.getString("ObjectShadowTip"));
            
           // Shape IconPickerButton
           //
        
           iconInfo = new IconButtonInfo[3];
           // A new array holds only nulls, so each slot needs its own IconButtonInfo before its
           // icon and value can be set.
           for (int i=0; i < iconInfo.length; ++i)
               iconInfo[i] = new IconButtonInfo();

           iconInfo[0].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "square.gif");
            
           iconInfo[1].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "roundRect.gif");
            
           iconInfo[2].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "circle.gif");
       
           // shape values: rectangle, rounded rectangle, circle
           iconInfo[0].value = new Integer(1);
           // These values 1, 2 and 3 come back from the picker's getSelectedValue, and
           // commitStyleChange writes them unchanged to "border.shape".
           iconInfo[1].value = new Integer(2);
           iconInfo[2].value = new Integer(3);

           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "borderShape.gif");
           _shapeBtn = new IconPickerButton(iconInfo, -1, img);
           fixUpButton(_shapeBtn, _i18n.getString("ObjectShapeTip"));

           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "addImg.gif");
           _backImageBtn = new JButton(img);
           fixUpButton(_backImageBtn, _i18n.getString("SetBackground"));
            
           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "removeImg.gif");
           _noBackImageBtn = new JButton(img);
           fixUpButton(_noBackImageBtn, _i18n.getString("RemoveBackground"));

           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "originalImgFont.gif");
           // In commitStyleChange the full, tile, crop and scale buttons write draw modes 5, 2, 4
           // and 3 respectively.
           _biFullBtn = new JButton(img);
           fixUpButton(_biFullBtn, _i18n.getString("fullImageTip"));

           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "tileImgFont.gif");
           _biTileBtn = new JButton(img);
           fixUpButton(_biTileBtn, _i18n.getString("tileImageTip"));

           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "cropFitText.gif");
           _biCropBtn = new JButton(img);
           fixUpButton(_biCropBtn, _i18n.getString("cropImageIip"));
            
           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "scaleFitConcept.gif");
           _biScaleBtn = new JButton(img);
           fixUpButton(_biScaleBtn, _i18n.getString("scaleImageTip"));
            
           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "repositionImg.gif");
           _moveScaleImageBtn = new JButton(img);
           fixUpButton(_moveScaleImageBtn, _i18n.getString("ManuallyRepositionBackground"));

           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "cropImg.gif");
           _cropImageBtn = new JButton(img);
           fixUpButton(_cropImageBtn, _i18n.getString("ManuallyCropBackground"));
            
            
           // Align IconPickerButton
           //
        
           iconInfo = new IconButtonInfo[6];
           // Six entries, one per align mode; the AH_ and AV_ constants 0 to 5 serve both as
           // indices into this array and as the values the picker returns, so the icon order here
           // must follow those constants.
           for (int i=0; i < iconInfo.length; ++i)
               iconInfo[i] = new IconButtonInfo();

           iconInfo[0].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "AlignLeft.gif");
            
           iconInfo[1].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "AlignCenter.gif");
            
           iconInfo[2].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "AlignRight.gif");
            
           iconInfo[3].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "AlignTop.gif");
            
           iconInfo[4].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "AlignMiddle.gif");
            
           iconInfo[5].buttonIcon = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "AlignBottom.gif");
       
           iconInfo[AH_LEFT].value = new Integer(AH_LEFT);
           iconInfo[AH_CENTER].value = new Integer(AH_CENTER);
           iconInfo[AH_RIGHT].value = new Integer(AH_RIGHT);
           iconInfo[AV_TOP].value = new Integer(AV_TOP);
           iconInfo[AV_CENTER].value = new Integer(AV_CENTER);
           iconInfo[AV_BOTTOM].value = new Integer(AV_BOTTOM);

           iconInfo[AH_LEFT].text = _i18n.getString("Align_Left_text");
           iconInfo[AH_CENTER].text = _i18n.getString("Align_Center_text");
           iconInfo[AH_RIGHT].text = _i18n.getString("Align_Right_text");
           iconInfo[AV_TOP].text = _i18n.getString("Align_Top_text");
           iconInfo[AV_CENTER].text = _i18n.getString("Align_Middle_text");
           iconInfo[AV_BOTTOM].text = _i18n.getString("Align_Bottom_text");

           iconInfo[AV_BOTTOM].toolTip = "Align the bottoms of the selected Nodes";

           img = ImageLoader.getImageAsImageIcon(this, icon_dir + "Align.gif");
           _alignModeBtn = new IconPickerButton(iconInfo, -1, img);
           fixUpButton(_alignModeBtn, _i18n.getString("ObjectAlignTip"));

           _spaceEvenlyRBtn = new JCheckBox(_i18n.getString("alignSpaceEvenly"));
           _spaceEvenlyRBtn.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent evt)
               {
                   // The fixed-gap box is usable only while even spacing is checked, and the gap
                   // field only while both are checked; unchecking even spacing disables both but
                   // leaves their checked state, so it comes back when even spacing is checked
                   // again.
                   if (_spaceEvenlyRBtn.isSelected())
                   {
                       _fixedGapRBtn.setEnabled(true);
                       if (_fixedGapRBtn.isSelected()) _gapTxt.setEnabled(true);
                       else _gapTxt.setEnabled(false);
                   }
                   else
                   {
                       _fixedGapRBtn.setEnabled(false);
                       _gapTxt.setEnabled(false);
                   }
               }
           });//end of ActionListener() for  _spaceEvenlyRBtn


           // This box is created after the listener above refers to it; that listener reads the
           // field only when clicked, and by then it has been set.
           _fixedGapRBtn = new JCheckBox(_i18n.getString("alignFixedGap"));
            
           _fixedGapRBtn.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent evt)
               {
                   _fixedGapRBtn.setEnabled(true);
                   // The gap field follows this box's checked state, so a typed gap is only
                   // editable while a fixed gap is wanted.
                   if (_fixedGapRBtn.isSelected()) _gapTxt.setEnabled(true);
                   else _gapTxt.setEnabled(false);
               }
           });//end of ActionListener() for _fixedGapRBtn


           // The starting gap of 22 matches the value alignNodes falls back to when the field does
           // not parse as an integer.
           _gapTxt = new JTextField("22");
           _gapTxt.setHorizontalAlignment(SwingConstants.RIGHT);
           // Both start disabled because even spacing starts unchecked, which is the state the
           // listener above would produce.
           _fixedGapRBtn.setEnabled(false);
           _gapTxt.setEnabled(false);

           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "reduceStrech.gif");
           _lessStretchBtn = new JButton(img);
           fixUpButton(_lessStretchBtn, _i18n.getString("ObjectShrinkTip"));

           // The slider reports to this panel's actionPerformed, which turns each position change
           // into a stretch step.
           _stretchSlider = new StretchSlider();
           _stretchSlider.addActionListener(this);
           _stretchSlider.setToolTipText(_i18n.getString("ObjectStretchSliderTip"));

           img = ImageLoader.getImageAsImageIcon(
               this, icon_dir + "expandStrech.gif");
           _moreStretchBtn = new JButton(img);
           fixUpButton(_moreStretchBtn, _i18n.getString("ObjectStretchTip"));

           // Both axes start checked, matching the initial bHorz and bVert fields, so the first
           // stretch is not counted as an axis change.
           _horizontalStretchBtn = new JCheckBox(_i18n.getString("stretchHorz"), true);
           _horizontalStretchBtn.setToolTipText(_i18n.getString("ObjectStretchHorzTip"));
           _verticalStretchBtn = new JCheckBox(_i18n.getString("stretchVert"), true);
           _verticalStretchBtn.setToolTipText(_i18n.getString("ObjectStretchVertTip"));
	
       }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Layout runs only after the components exist, since layoutPanel adds the fields directly;
        // afterwards handleCMapChanged is registered by method name for CMapChangedEvt so stretch
        // tracking can be dropped when others change the map.
        layoutPanel();     // do layout

	// Register for CMapChangedEvt
	//
	styleMod._core.registerForModuleEvt(
	    styleMod, new CMapChangedEvt(), this, "handleCMapChanged",
	    5);
    }

    // *************************************************************************
    // PUBLIC
    // *************************************************************************

        
    /**
     * Lays out the style components on this panel.
     */

       public void layoutPanel()
    {
        // Standard Dialog font
        //
        Font fnt = new Font("Dialog", Font.PLAIN, 9);

        // The outer horizontal box holds two vertical columns: colour, shadow and shape groups on
        // the left with glue between them, and background image, align and stretch groups stacked
        // on the right.
        Box box = Box.createHorizontalBox();

        // put the box on the panel
        setLayout(new BorderLayout());
        // Adding to a BorderLayout without a constraint puts the box in the center region, so it
        // takes all the panel's space.
        add(box);

        // create 2 columns of boxes...
        //
        Box colL = Box.createVerticalBox();
        Box colR = Box.createVerticalBox();
        box.add(colL);
        box.add(colR);

        // create the Box for each GPanel
        //
        Box cpBox = Box.createVerticalBox();        // Color panel
        Box spBox = Box.createVerticalBox();        // Shadow panel
        Box btnBox = Box.createVerticalBox();       // Shape panel

        // put Box's for the GPanels on the left
        //
        colL.add(cpBox);
        colL.add(Box.createVerticalGlue());
        colL.add(spBox);
        colL.add(Box.createVerticalGlue());
        colL.add(btnBox);

        // create box for background image GPanel
        //
        Box biBox = Box.createHorizontalBox();
        Box alignBox = Box.createHorizontalBox();
        Box stretchBox = Box.createHorizontalBox();

        // put boxes for GPanels on the right
        //
        colR.add(biBox);
        colR.add(alignBox);
        colR.add(stretchBox);

        // Group titles use _dlgFont, while the small check boxes and gap field use the local
        // 9-point fnt.
        cpBox.setBorder(BorderFactory.createTitledBorder(
                            new EtchedBorder(), _i18n.getString("colorLabel"),
                            TitledBorder.LEFT, TitledBorder.TOP, _dlgFont));
            
        cpBox.add(_backColorBtn);

        spBox.setBorder(
            BorderFactory.createTitledBorder(
                new EtchedBorder(), _i18n.getString("shadowLabel"),
                TitledBorder.LEFT, TitledBorder.TOP, _dlgFont));
            
        spBox.add(_shadowColorBtn);
        spBox.add(_hasShadowBtn);


        btnBox.setBorder(
            BorderFactory.createTitledBorder(
                new EtchedBorder(), _i18n.getString("shapeLabel"),
                TitledBorder.LEFT, TitledBorder.TOP, _dlgFont));
            
        btnBox.add(_shapeBtn);

        biBox.setBorder(
            BorderFactory.createTitledBorder(
                new EtchedBorder(), _i18n.getString("backgroundImageLabel"),
                TitledBorder.LEFT, TitledBorder.TOP, _dlgFont));
            
        // The background group is four small columns: set and remove image, full and tile, crop
        // and scale, and the manual move and crop pair, with vertical separators after the first
        // and before the last.
        Box fIBox = Box.createVerticalBox();
        Box iBoxA = Box.createVerticalBox();
        Box iBoxB = Box.createVerticalBox();
        Box mIBox = Box.createVerticalBox();
        biBox.add(fIBox);
        biBox.add(new JSeparator(SwingConstants.VERTICAL));
        biBox.add(iBoxA);
        biBox.add(iBoxB);
        biBox.add(new JSeparator(SwingConstants.VERTICAL));
        biBox.add(mIBox);
        biBox.add(Box.createHorizontalGlue());

        fIBox.add(_backImageBtn);
        fIBox.add(_noBackImageBtn);

        iBoxA.add(_biFullBtn);
        iBoxA.add(_biTileBtn);

        iBoxB.add(_biCropBtn);
        iBoxB.add(_biScaleBtn);
        
        mIBox.add(_moveScaleImageBtn);
        mIBox.add(_cropImageBtn);

        alignBox.setBorder(
            BorderFactory.createTitledBorder(
                new EtchedBorder(), _i18n.getString("alignLabel"),
                TitledBorder.LEFT, TitledBorder.TOP, _dlgFont));
        
        // Dropping the check box borders keeps the two option rows compact inside the align group.
        _spaceEvenlyRBtn.setBorder(null);
        _spaceEvenlyRBtn.setFont(fnt);

        _fixedGapRBtn.setBorder(null);
        _fixedGapRBtn.setFont(fnt);

        _gapTxt.setFont(fnt);

        // Setting minimum, preferred and maximum to the same 20 by 18 pins the gap field; a Box
        // layout would otherwise widen a text field into all spare width.
        Dimension sl = new Dimension(20,18);
        _gapTxt.setMinimumSize(sl);
        _gapTxt.setPreferredSize(sl);
        _gapTxt.setMaximumSize(sl);


        // The align group is the picker, a 2-pixel strut, then a column of two rows: the
        // even-spacing box, and the fixed-gap box followed by the gap field.
        Box alignTypeBox = Box.createVerticalBox();
        Box evenGapBox = Box.createHorizontalBox();
        Box fixedGapBox = Box.createHorizontalBox();

        alignBox.add(_alignModeBtn);
        alignBox.add(Box.createHorizontalStrut(2));
        alignBox.add(alignTypeBox);

        alignTypeBox.add(evenGapBox);
        alignTypeBox.add(fixedGapBox);

        evenGapBox.add(_spaceEvenlyRBtn);
        evenGapBox.add(Box.createHorizontalGlue());

        fixedGapBox.add(_fixedGapRBtn);
        fixedGapBox.add(_gapTxt);
        fixedGapBox.add(Box.createHorizontalGlue());

        stretchBox.setBorder(
            BorderFactory.createTitledBorder(
                new EtchedBorder(), _i18n.getString("stretchLabel"),
                TitledBorder.LEFT, TitledBorder.TOP, _dlgFont));
        

        _horizontalStretchBtn.setFont(fnt);
        _horizontalStretchBtn.setBorder(new EmptyBorder(1,1,1,1));
        _verticalStretchBtn.setFont(fnt);
        _verticalStretchBtn.setBorder(new EmptyBorder(1,1,1,1));

        Dimension sl2 = new Dimension(50,18);

        // The stretch group runs shrink button, slider, grow button, then a column holding the
        // horizontal and vertical axis boxes.
        Box stretchRLBox = Box.createVerticalBox();

        stretchBox.add(_lessStretchBtn);
        stretchBox.add(_stretchSlider);
        stretchBox.add(_moreStretchBtn);
        stretchBox.add(stretchRLBox);
        stretchBox.add(Box.createHorizontalGlue());

        stretchRLBox.add(_horizontalStretchBtn);
        stretchRLBox.add(_verticalStretchBtn);
    }

    /**
     * Captures the six attribute values and queues itself with invokeLater from its own
     * constructor, so creating an instance is all a caller does. run then calls setAttributes on
     * the event dispatch thread, where its thread check passes and the values are applied after
     * the calling thread has moved on.
     */
    public class setAttributesOnSwingThread implements Runnable
    {
        protected ExtColor backColor;
        protected Icon backImg;
        protected Integer backImgDM;
        protected Boolean hasShadow;
        protected ExtColor shadowColor;
        protected Integer shape;
        
        public setAttributesOnSwingThread(
            ExtColor backColor,
            Icon backImg,
            Integer backImgDM,
            Boolean hasShadow,
            ExtColor shadowColor,
            Integer shape)
        {
            this.backColor = backColor;
            this.backImg = backImg;
            this.backImgDM = backImgDM;
            this.hasShadow = hasShadow;
            this.shadowColor = shadowColor;
            this.shape = shape;
            // The fields are all assigned before queuing, so run always sees the complete set of
            // values.
            SwingUtilities.invokeLater(this);
        }
        public void run()
        {
            setAttributes(backColor,backImg,backImgDM,hasShadow,shadowColor,shape);
        }
    }
    
        
    /**
     * Set the attribute values of the selected Nodes onto the GUI components.
     * <p>
     * @param  backColor   
     * @param  backImg  
     * @param  backImgDM  
     * @param  hasShadow   
     * @param  shadowColor 
     * @param  shape       
     */
    public void setAttributes(
        ExtColor backColor,
        Icon backImg,
        Integer backImgDM,
        Boolean hasShadow,
        ExtColor shadowColor,
        Integer shape)
    {
        // Swing components are touched only on the event dispatch thread; a call from any other
        // thread is handed to setAttributesOnSwingThread and returns at once without changing the
        // GUI.
        if (!SwingUtilities.isEventDispatchThread())
        {
            new setAttributesOnSwingThread(backColor,backImg,backImgDM,hasShadow,shadowColor,shape);
            return;
        }
        
        // Each value is cached on its button as the "style" client property, nulls included;
        // commitStyleChange and the enable path read these back as the selection's last known
        // values, so this caching must stay in step with what the controls show.
        _backColorBtn.putClientProperty("style", backColor);

        // A null colour is shown as the panel's own background colour, while the cached value
        // stays null so a later commit of any colour is not skipped.
        if (backColor == null)
        {
            _backColorBtn.setColor( new ExtColor(getBackground()));
        }
        else
            _backColorBtn.setColor(backColor);

        _shadowColorBtn.putClientProperty("style", shadowColor);
        _hasShadowBtn.putClientProperty("style", hasShadow);

        // conditionally set shadowColorBtn color to gray (grey for some of
        // you :-)... If hasShadow is null, we don't know the real value thus
        // we show the button as disabled.
        //
        if ((hasShadow != null) && hasShadow.booleanValue())
        {
            _hasShadowBtn.setSelected(true);
            _shadowColorBtn.setEnabled(true);

            // Only a known true shadow enables the shadow colour button; null and false both show
            // the toggle off. A null shadow colour with shadow on is displayed as the panel
            // background, as for the fill colour.
            if (shadowColor == null)
            {
                _shadowColorBtn.setColor( new ExtColor(getBackground()));
            }
            else
                _shadowColorBtn.setColor(shadowColor);
        }
        else
        {
             // we guess it isn't selected
            _hasShadowBtn.setSelected(false);
            _shadowColorBtn.setEnabled(false);
        }

        // updateToggleBtn is called after setSelected, so it is given the button in its new state.
        updateToggleBtn(_hasShadowBtn);

        // shape
        _shapeBtn.putClientProperty("style", shape);
        // The picker receives the cached shape as is, which may be null.
        _shapeBtn.setSelectedValue(shape);

        // bkground image
        _backImageBtn.putClientProperty("style", backImg);
        _backImageBtn.putClientProperty("styleDM", backImgDM);

        // draw modes: 1 = no bitmap, 2 = tile, 3 = scale, 4 = crop, 5 = original
        _backImageBtn.setEnabled(true); // always enabled
        // With no image, or with draw mode 1, removal and every draw-mode button are disabled and
        // deselected; for example an image with backImgDM 1 is treated as having no bitmap.
        if ((backImg == null) ||
            ((backImgDM != null) &&
             (backImgDM.intValue() == 1)))
        {
            _noBackImageBtn.setEnabled(false);
           
            // disable these draw mode buttons and deselect them
            //
            _biFullBtn.setEnabled(false);
            _biTileBtn.setEnabled(false);
            _biCropBtn.setEnabled(false);
            _biScaleBtn.setEnabled(false);
            _biFullBtn.setSelected(false);
            _biTileBtn.setSelected(false);
            _biCropBtn.setSelected(false);
            _biScaleBtn.setSelected(false);
            _moveScaleImageBtn.setEnabled(false);
            _cropImageBtn.setEnabled(false);
        }
        else
        {
            // enable and set the mode correctly
            //
            _noBackImageBtn.setEnabled(true);
            
            _biFullBtn.setEnabled(true);
            _biTileBtn.setEnabled(true);
            _biCropBtn.setEnabled(true);
            _biScaleBtn.setEnabled(true);

            // A null draw mode with an image present shows as mode 5, the full button. Each other
            // button matches one mode, so backImgDM 3 selects only _biScaleBtn, and a mode outside
            // 2 to 5 selects none.
            _biFullBtn.setSelected(
                ((backImgDM == null) ||
                 (backImgDM.intValue() == 5)));

            _biTileBtn.setSelected(
                ((backImgDM != null) &&
                 (backImgDM.intValue() == 2)));
            
            _biCropBtn.setSelected(
                ((backImgDM != null) &&
                 (backImgDM.intValue() == 4)));

            _biScaleBtn.setSelected(
                ((backImgDM != null) &&
                 (backImgDM.intValue() == 3)));

            _moveScaleImageBtn.setEnabled(false);
            _cropImageBtn.setEnabled(false);
        }

        updateToggleBtn(_biFullBtn);
        updateToggleBtn(_biTileBtn);
        updateToggleBtn(_biCropBtn);
        updateToggleBtn(_biScaleBtn);

        // Align and stretch panels...
        
        // align
        _alignModeBtn.setSelectedValue(null);

        // - for these buttons to be enabled, we need at least two
        //   selected positional entities.
        //
        CMapComponent cmapComp =
            _styleMod.getCurrentCMapComponent();
        
        // Counting stops at two, the number needed to enable align and stretch; entities that are
        // not positional are skipped and do not count.
        Enumeration en = cmapComp.getSelectedGraphicalEntitys();

        int nrPositionalEntitys = 0;
        while ((nrPositionalEntitys < 2) && en.hasMoreElements())
        {
            Object entity = en.nextElement();
            
            if ( (entity instanceof PositionalEntity))
                nrPositionalEntitys++;
        }
            
        if (nrPositionalEntitys < 2)
        {
            _alignModeBtn.setEnabled(false);
            _spaceEvenlyRBtn.setEnabled(false);
            _lessStretchBtn.setEnabled(false);
            _stretchSlider.setEnabled(false);
            _moreStretchBtn.setEnabled(false);
            _horizontalStretchBtn.setEnabled(false);
            _verticalStretchBtn.setEnabled(false);
        }
        else
        {
            _alignModeBtn.setEnabled(true);
            _spaceEvenlyRBtn.setEnabled(true);
            _lessStretchBtn.setEnabled(true);
            _stretchSlider.setEnabled(true);
            _moreStretchBtn.setEnabled(true);
            _horizontalStretchBtn.setEnabled(true);
            _verticalStretchBtn.setEnabled(true);
        }
        
        // Same rule as the even-spacing listener, but the even-spacing box must also be enabled,
        // so a selection of fewer than two positional entities greys out the gap controls too.
        if (_spaceEvenlyRBtn.isEnabled() && _spaceEvenlyRBtn.isSelected())
        {
            _fixedGapRBtn.setEnabled(true);
            if (_fixedGapRBtn.isSelected()) _gapTxt.setEnabled(true);
            else _gapTxt.setEnabled(false);
        }
        else
        {
            _fixedGapRBtn.setEnabled(false);
            _gapTxt.setEnabled(false);
        }

    }

    /**
     * This method takes the Style Component that received a modification and
     * makes the requested modification to the selected Nodes via the
     * setSelectedEntitiesAttribute method of the parent StyleModule.
     * <p>
     * @param comp  The component that requested a style modification
     * @param e     The input event from the component
     *
     * MOD.NEW_STYLE(10): Add handling for new style components in this method.
     */
    public void commitStyleChange(Object   comp,
                                  int      e)
    {
        // Nothing is committed while the panel is disabled.
        if (!isEnabled())
            return; // we assume that nothing really happened

            //
        // get existing values for attributes
        //
        ExtColor            backColor = (ExtColor)
            _backColorBtn.getClientProperty("style");

        Icon backImg = (Icon)
            _backImageBtn.getClientProperty("style");
                
        Integer backImgDM = (Integer)
            _backImageBtn.getClientProperty("styleDM");

        ExtColor shadowColor = (ExtColor)
            _shadowColorBtn.getClientProperty("style");
                
        Boolean hasShadow = (Boolean)
            _hasShadowBtn.getClientProperty("style");

        Integer shape = (Integer)
            _shapeBtn.getClientProperty("style");

        // attrName stays null for align, stretch, an unmatched component, or the remove button
        // when no image is cached; then no attribute is written, but setAttributes still refreshes
        // the controls at the end.
        String attrName = null;
        Object attrValue = null;
        ObjectId actionId;

        // The assumption here is that the user intends to modify all
        // selected Nodes to use the attrValue they selected,
        // whether it was an already existing value for the Nodes (well
        // it obviously isn't there already... ha-ha), a common value,
        // or a value from the Nodes that the Nodes that are common had.
        //
        // if the attribute didn't exist in ANY of the Nodes, the value
        // is null
        //
        // Always create new actionId, as we are starting a new user
        // action here.
        //

        actionId = new ObjectId();
        
        // The commit is skipped only when the old and new colours are both non-null and equal, so
        // choosing a colour when the cached value is null always writes it.
        if (comp == _backColorBtn)
        {
            // - make sure the color changed at all
            //
            if ((backColor != null) &&
                (_backColorBtn._currentColor != null) &&
                (_backColorBtn._currentColor.equals(backColor)))
                return;

            attrName = "background.color";
            attrValue = _backColorBtn._currentColor;
            // Updating the local copy lets the closing setAttributes show and cache the new value
            // without re-reading the entities.
            backColor = _backColorBtn._currentColor;
        }
        else if (comp == _shadowColorBtn)
        {
            // - make sure the color changed at all
            //
            if ((shadowColor != null) &&
                (_shadowColorBtn._currentColor != null) &&
                (_shadowColorBtn._currentColor.equals(shadowColor)))
                return;

            attrName = "border.shadow.color";
            attrValue = _shadowColorBtn._currentColor;
            shadowColor = _shadowColorBtn._currentColor;
        }
        else if (comp == _hasShadowBtn)
        {
            attrName = "border.has.shadow";
            // Toggles the cached value: true becomes false, false becomes true, and null (unknown,
            // as with mixed nodes) becomes true.
            attrValue =
                new Boolean(hasShadow == null || !hasShadow.booleanValue());
            hasShadow = (Boolean)attrValue;
           
        }
        else if (comp == _shapeBtn)
        {
            // The picker's current value is compared with the cached shape; a null on either side
            // always leads to a commit.
            Integer curShape = (Integer)_shapeBtn.getSelectedValue();

            if ((shape != null) && (curShape != null) &&
                (curShape.intValue() == shape.intValue()))
                return;
            
            attrName = "border.shape";
            shape = curShape;
            attrValue = shape;
        }
        else if (comp == _backImageBtn)
        {
            // if existing background image, we ask user if okay to replace
            // 
            if (backImg != null)
            {
                // Replacing an existing image needs confirmation; any result other than 0 from the
                // dialog returns without change.
                String[] options = { _i18n.getString("Yes"), _i18n.getString("No") };
                
                if (CoreOptionPane.showMessage(
                        _styleMod._coreWnd,
                        _i18n.getString("changeBackgroundImage"),
                        _i18n.getString("changeBackgroundImageText"),
                        options, _i18n.getString("selectLabel")) != 0)
                {
                    return;
                }
            }

            CMapComponent cmapComp =
                _styleMod.getCurrentCMapComponent();

            // The steps below only choose the starting location shown by the open dialog, based on
            // the server and project cached on the current map's own resource info.
            FolderFetcher ff = _styleMod.getFolderFetcher();
            ResourceInfo excludeInfo, selectedInfo;
            excludeInfo =
                cmapComp.getGraphicalConceptMapRef().getConceptMapRef()
                .getResourceInfoRef();

            PlaceInfo pi = null;
            ViewEntry ve = null;

            // get the PI for the Server
            
            try
            {
                // First attempt: resolve the map's server and project through the folder fetcher;
                // the literal "guess" strings and null are passed as given.
                selectedInfo = ff.getResourceInfo(
                    excludeInfo.getCachedServerId(),
                    excludeInfo.getCachedProjectId(),
		    excludeInfo.getCachedProjectId(),
                    "guess",
                    "guess",
                    null);
                ve = new ViewEntry(selectedInfo);
            }
            catch (Exception e2)
            {
                // If that lookup throws, the local resource info is used when its server id string
                // equals the map's, otherwise the place info is requested from the map's server by
                // event.
                try
                {
                    ResourceInfo localInfo =
                        ff.getLocalInfo();

                    if (localInfo.getCachedServerId().toString().equals(
                            excludeInfo.getCachedServerId().toString()))
                    {
                        ve = new ViewEntry(localInfo);
                    }
                    else
                    {
                        ServerInfo selSvrInfo =
                            ServerList.getServerList().getServerInfo(
                                excludeInfo.getCachedServerId());

                        GetPlaceInfoEvt getPIEvt = new
                            GetPlaceInfoEvt(_styleMod, selSvrInfo,
                                            "guess", 
                                            "guess",
                                            null);
                        // The synchronizer is set up to post the request and expect exactly one
                        // GetPlaceInfoRepEvt, whose place info is read back after go returns.
                        EventSynchronizer es =
                            new EventSynchronizer(_styleMod._core, _styleMod);
                        es.addEventToPost(getPIEvt);
                        es.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
                        es.setNrExpectedReplies(1);
                        es.setTimeout(-1);
                        es.go(0L, 17);
               
                        GetPlaceInfoRepEvt giRepEvt =
                            (GetPlaceInfoRepEvt)es.getReplyEvent();

                        pi = giRepEvt._placeInfo;
                        ve = new ViewEntry(pi);
                    }
                }
                catch (Exception e3)
                {
                    // Any failure here leaves ve null, and the dialog below is still opened with
                    // it.
                    e3.printStackTrace();
                    ve = null;
                }
            }
                    
            OpenDialog od = 
                new OpenDialog(
                    ff, 4, _styleMod._coreWnd, ve);
            
            od.setTitle(_i18n.getString("setBackgroundImage"));
            od.centerOnCoreWnd();

            // Only a result of 1 from showDlg continues; a null selection, or an image that
            // getImage returns as null, also ends with no change.
            if (od.showDlg() == 1)
            {
                selectedInfo = od.getSelectedItem();

                if (selectedInfo == null)
                    return;

                backImg = _styleMod.getImage( selectedInfo );

                if (backImg == null)
                    return;

                System.out.println("SS: Commiting change in background image");
            }
            else
                return;
                            
            attrName = "background.bitmap";
            attrValue = backImg;

            // if a background mode existed for any of the selected Nodes,
            // make sure that the mode is set properly for the new background
            // image.
            //
            if ( (backImgDM == null) ||
                 (backImgDM.intValue() == 1) )
            {
                // go ahead and set a default mode instead
                backImgDM =
                    new Integer(5);
                // When the selection had no draw mode or mode 1, mode 5 is written first under the
                // same actionId, so image and mode form one user action; for example backImgDM
                // null becomes 5, and the bitmap itself is then written by the common commit
                // below.
                _styleMod.setSelectedEntitiesAttribute(
                    "background.bitmap.draw_mode", backImgDM, actionId);
            }
        }
        else if ((comp ==  _noBackImageBtn) && (backImg != null))
        {
            // Removal writes draw mode 1 first and then a null bitmap, both under one actionId;
            // with no cached image this branch is not taken and nothing is written.
            attrName = "background.bitmap";
            attrValue = null;
            backImg = null;

            backImgDM =
                new Integer(1);
            _styleMod.setSelectedEntitiesAttribute(
                "background.bitmap.draw_mode", backImgDM, actionId);
        }
        else if (comp == _biFullBtn)
        {
            // Assigning backImgDM as well as attrValue lets the closing setAttributes select the
            // pressed button straight away.
            attrName = "background.bitmap.draw_mode";
            attrValue = backImgDM =
                new Integer(5);
        }
        else if (comp == _biScaleBtn)
        {
            attrName = "background.bitmap.draw_mode";
            attrValue = backImgDM =
                new Integer(3);
        }
        else if (comp == _biTileBtn)
        {
            attrName = "background.bitmap.draw_mode";
            attrValue = backImgDM =
                new Integer(2);
        }
        else if (comp == _biCropBtn)
        {
            attrName = "background.bitmap.draw_mode";
            attrValue = backImgDM =
                new Integer(4);
        }
        else if (comp == _alignModeBtn)
        {
            // Alignment and stretching post their own location events and leave attrName null.
            alignNodes();
        }
        else if (comp == _lessStretchBtn)
        {
            // The shrink and grow buttons each step the stretch factor by
            // CLICK_STRETCH_PERCENTAGE; for example from 1.0, one shrink gives 0.9 and a grow
            // after it gives 1.0 again.
            stretchSelectedNodes(-CLICK_STRETCH_PERCENTAGE);
        }
        else if (comp == _moreStretchBtn)
        {
            stretchSelectedNodes(CLICK_STRETCH_PERCENTAGE);
        }

        if (attrName != null)
        {
            System.out.println("SS: Committing " + attrName);
            // The attribute goes to every selected entity through the parent module, under the
            // actionId created for this commit.
            _styleMod.setSelectedEntitiesAttribute(
                attrName, attrValue, actionId);
        }

        // now re-set the state of our components...
        setAttributes(backColor, backImg, backImgDM, hasShadow, shadowColor,
                      shape);
    }
    
    /**
     * Applies an enable or disable to the whole panel on the event dispatch thread, queued by its
     * own constructor. Disabling turns off every control, and the gap field also becomes
     * read-only. Enabling turns on the style buttons, switches off the selection-dependent ones,
     * then re-runs setAttributes with the cached client properties so those come back only when
     * the selection allows, such as align and stretch needing two positional entities.
     * superSetEnabled is called last in both cases.
     */
    public class setEnabledOnSwingThread implements Runnable
    {
        protected boolean bEnabled;
        public setEnabledOnSwingThread(boolean bEnabled)
        {
            this.bEnabled = bEnabled;
            SwingUtilities.invokeLater(this);
        }
        public void run()
        {
            if (!bEnabled)
            {
                setCompDisabled(_backColorBtn);
                setCompDisabled(_shadowColorBtn);
                setCompDisabled(_hasShadowBtn);
                setCompDisabled(_shapeBtn);
                setCompDisabled(_backImageBtn);
                setCompDisabled(_noBackImageBtn);
                setCompDisabled(_biFullBtn);
                setCompDisabled(_biTileBtn);
                setCompDisabled(_biCropBtn);
                setCompDisabled(_biScaleBtn);
                setCompDisabled(_moveScaleImageBtn);
                setCompDisabled(_cropImageBtn);
                setCompDisabled(_alignModeBtn);
                _spaceEvenlyRBtn.setEnabled(false);
                _fixedGapRBtn.setEnabled(false);
                _gapTxt.setEnabled(false);
                _gapTxt.setEditable(false);
                setCompDisabled(_lessStretchBtn);
                _stretchSlider.setEnabled(false);
                setCompDisabled(_moreStretchBtn);
                _horizontalStretchBtn.setEnabled(false);
                _verticalStretchBtn.setEnabled(false);
            }
            else
            {
                _backColorBtn.setEnabled(true);
                _hasShadowBtn.setEnabled(true);
                _shadowColorBtn.setEnabled(true);
                _shapeBtn.setEnabled(true);
                _backImageBtn.setEnabled(true);
                _noBackImageBtn.setEnabled(true);
                _biFullBtn.setEnabled(true);
                _biTileBtn.setEnabled(true);
                _biCropBtn.setEnabled(true);
                _biScaleBtn.setEnabled(true);
                // These start off here and are then decided by setAttributes below from the cached
                // values and the current selection.
                _moveScaleImageBtn.setEnabled(false);
                _cropImageBtn.setEnabled(false);
                _alignModeBtn.setEnabled(false);
                // The gap field becomes editable again; whether it is enabled is left to
                // setAttributes.
                _gapTxt.setEditable(true);
                _spaceEvenlyRBtn.setEnabled(false);
                _lessStretchBtn.setEnabled(false);
                _stretchSlider.setEnabled(false);
                _moreStretchBtn.setEnabled(false);
                _horizontalStretchBtn.setEnabled(false);
                _verticalStretchBtn.setEnabled(false);
                
                // re-set the state of various components
                //
                ExtColor backColor = (ExtColor)_backColorBtn.getClientProperty("style");
                Icon backImg = (Icon)_backImageBtn.getClientProperty("style");
                Integer backImgDM = (Integer)_backImageBtn.getClientProperty("styleDM");
                Boolean hasShadow = (Boolean)_hasShadowBtn.getClientProperty("style");
                ExtColor shadowColor = (ExtColor)_shadowColorBtn.getClientProperty("style");
                Integer shape = (Integer)_shapeBtn.getClientProperty("style");
                
                setAttributes(backColor, backImg, backImgDM, hasShadow, shadowColor, shape);
            }
            
            // call super.setEnable to finish the disabling process
            //
            superSetEnabled(bEnabled);
        }
    }
    
    /**
     * Overrides the setEnabled() method to allow grouping of Nodes components
     * into single status (enabled/disabled). The work is always queued onto
     * the Swing event thread.
     * <p>
     * @param  isEnabled  Indicates if component should be enabled/disabled
     */
    public void setEnabled(boolean isEnabled)
    {
        // The instance is not kept; its constructor does the queuing, so the panel's enabled state
        // changes only once the event thread runs it, even when this is called on that thread.
        new setEnabledOnSwingThread(isEnabled);
    }

    /**
     * This method is used internally as an event handler to handle action
     * events on the stretch slider.
     * <p>
     * @param  evt Reference to ActionEvent
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Only the stretch slider reports here; the align check boxes have their own listeners.
        if (evt.getSource() != _stretchSlider)
            return; // not our event!

        // Drag events stretch by the change since the last event, which stretchSelectedNodes adds
        // up: positions 5 then 8 give steps of 5 and 3, and factors 1.05 then 1.08 from a fresh
        // selection.
        int pos = _stretchSlider.getSliderPos();
        
        // Ending a drag resets only the slider baseline; dLastPercent and the stored original
        // positions stay, so the next drag keeps stretching from the current factor.
        if (evt.getActionCommand().equalsIgnoreCase("slider_finished"))
        {
            // last positioning of slider... reset variables
            //
            iLastSliderPos = 0;
            return;
        }

        // a single click in the slider stretches by the slider position
        //
        if (evt.getActionCommand().equalsIgnoreCase("slider_clicked"))
        {
             // A click stretches by the raw slider position rather than a difference, and leaves
             // iLastSliderPos unchanged.
             stretchSelectedNodes(pos);
             
             return;
        }
        
        // stretch nodes
        //
        stretchSelectedNodes(pos-iLastSliderPos);

        // remember slider position
        //
        iLastSliderPos = pos;
    }

    /**
     * This method is used internally as an event handler to tell the panel
     * when the state of the SubCMapComponent has changed.
     * <p>
     * @param  evt  Reference to CMapChangedEvt
     */

    public void handleCMapChanged(CMapChangedEvt evt)
    {
        // Clearing vStretchEntitys makes the next stretchSelectedNodes see a count different from
        // the selection, so it recaptures original positions and center instead of scaling from
        // positions another module moved. Changes posted by this module, such as its own stretch
        // events, keep the tracking.
        if (evt.getOriginatingModule() != _styleMod)
        {
            // Not a change we did... kill any in-progress stretch tracking
            // data
            //
            vStretchEntitys.removeAllElements();
        }
    }

    // *************************************************************************
    // PROTECTED
    // *************************************************************************

    protected int iLastSliderPos = 0;
    /**
     * Center of the combined bounds of the tracked entities when tracking began; every stretch
     * scales positions about this point.
     */
    protected Point ptCenter = null;
    /**
     * The entities currently tracked, compared with the selection on each stretch to detect a new
     * one.
     */
    protected Vector vStretchEntitys = new Vector(11);
    /**
     * One StretchInfo per tracked entity, built in the same pass as vStretchEntitys.
     */
    protected Vector vStretchInfos = new Vector(11);
    /**
     * Factor applied by the last stretch relative to the original positions; 1.0 means unchanged.
     */
    protected double dLastPercent = 1.0;
    /**
     * Axis choices at the last stretch; a change in either one restarts tracking.
     */
    protected boolean bHorz = true;
    protected boolean bVert = true;
    
    // GUI components...
    private ColorPickerButton _backColorBtn;
    private ColorPickerButton _shadowColorBtn;
    private JButton _hasShadowBtn; 
    private IconPickerButton _shapeBtn;
    private javax.swing.JButton _backImageBtn;
    private javax.swing.JButton _noBackImageBtn;
    private javax.swing.JButton _biFullBtn;
    private javax.swing.JButton _biTileBtn;
    private javax.swing.JButton _biCropBtn;
    private javax.swing.JButton _biScaleBtn;
    private javax.swing.JButton _moveScaleImageBtn;        // Button for moving scaleImage around
    private javax.swing.JButton _cropImageBtn;
    private IconPickerButton _alignModeBtn;
    private javax.swing.JCheckBox _spaceEvenlyRBtn;
    private javax.swing.JCheckBox _fixedGapRBtn;
    private javax.swing.JTextField _gapTxt;
    private JButton _lessStretchBtn;
    private StretchSlider _stretchSlider;
    private JButton _moreStretchBtn;
    private javax.swing.JCheckBox _horizontalStretchBtn;
    private javax.swing.JCheckBox _verticalStretchBtn;

    // *************************************************************************
    // inner classes
    // *************************************************************************

    public class StretchInfo
    {
        /**
         * pe is the tracked entity and ptOrigPos its getX and getY position when tracking began;
         * every later stretch starts from this point, so integer rounding does not build up over
         * many steps.
         */
        PositionalEntity pe = null;
        Point ptOrigPos = new Point();
    }

    
    // *************************************************************************
    // PROTECTED
    // *************************************************************************

        public static final int AH_LEFT     = 0;
        /**
         * These six values double as indices into the align picker's icon array and as the values
         * it returns; the AH_ modes move x, the AV_ modes move y.
         */
        public static final int AH_CENTER   = 1;
        public static final int AH_RIGHT    = 2;
        public static final int AV_TOP      = 3;
        public static final int AV_CENTER   = 4;
        public static final int AV_BOTTOM   = 5;

    // how many percent does the click on the "stretch" button represent
    //
        protected static final int CLICK_STRETCH_PERCENTAGE = 10;
        
    /**
     * Stretching Nodes in or out...
     * <p>
     * @param  iAmount  Stretch amount in percent
     */
    protected void stretchSelectedNodes(int iAmount)
    {
        // tracking info
        CMapComponent cmapComp =
            _styleMod.getCurrentCMapComponent();

        // Each call adds iAmount percent to the accumulated factor and recomputes every position
        // from the originals captured when tracking began.
        Enumeration en = cmapComp.getSelectedGraphicalEntitys();
        DrawingContext dc = cmapComp.getDrawingContext();
        boolean bNewSelection = false;
        
        // Tracking restarts when either axis box changed since the last call, when a selected
        // positional entity is not tracked, or when the tracked count differs from the selection.
        if ((bHorz != _horizontalStretchBtn.isSelected()) ||
            (bVert != _verticalStretchBtn.isSelected()))
            bNewSelection = true;
            
        bHorz = _horizontalStretchBtn.isSelected();
        bVert = _verticalStretchBtn.isSelected();

        // iAmount is a percent, so 10 becomes 0.1, which is later added to dLastPercent.
        double dPercent = iAmount / 100.0;
        
        // Make sure checks are correct
        //
        if (!bHorz && !bVert)
        {
            // set both on
            //
            bHorz = true;
            bVert = true;
        }

        // Get list of entitys...
        //
        Vector vEntitys = new Vector(vStretchInfos.size());
                
        // Only positional entities are gathered; others in the selection are never moved.
        while (en.hasMoreElements())
        {
            Object entity = en.nextElement();
            
            if ( (entity instanceof PositionalEntity))
            {
                // A selection added/removed from the list...
                //
                vEntitys.add(entity);
                if (!vStretchEntitys.contains(entity))
                    bNewSelection = true;
            }
            
        }
        if (vEntitys.size() != vStretchEntitys.size())
            bNewSelection = true;

        // Store info if we have a new selection...
        //
        if (bNewSelection)
        {
            // store new settings...
            //
            iLastSliderPos = 0;
            // A new selection resets the slider baseline and the factor to 1.0 before the
            // originals are captured.
            ptCenter = null;
            dLastPercent = 1.0;

            // get selection bounds
            //
            Rectangle r = null;

            // now prepare EntityEdit stuff...
            vStretchInfos = new Vector(vEntitys.size());
            vStretchEntitys = new Vector(vEntitys.size());
            Enumeration edEn = vEntitys.elements();
            while (edEn.hasMoreElements())
            {
                StretchInfo sei = new StretchInfo();
                sei.pe = (PositionalEntity)edEn.nextElement();
                sei.ptOrigPos.x = sei.pe.getX();
                sei.ptOrigPos.y = sei.pe.getY();

                // Rectangle.add grows r into the smallest rectangle covering every entity; for
                // example bounds (0,0,100,50) and (200,100,100,50) give (0,0,300,150), whose
                // center (150,75) becomes ptCenter.
                Rectangle tmp =
                    ((GraphicalEntity)sei.pe).getBounds(dc);

                if (r == null) r = tmp;
                else r.add(tmp);

                vStretchInfos.add(sei);
                vStretchEntitys.add(sei.pe); 
            }

            // center
            if (r != null) ptCenter = new Point(
                (int)r.getCenterX(), (int)r.getCenterY());
        }

        // stretch...
        if ((ptCenter == null) || (vStretchInfos == null) ||
            vStretchInfos.isEmpty()) {
            // With no positional entity selected the center stays null; tracking state is cleared
            // and no event is posted.
            ptCenter = null;
            dLastPercent = 1.0;
            vStretchInfos = null;
            return;
        }

        // now fish out the last percent value and calculate new one...
        //
        dPercent += dLastPercent;
        
        // Use a single ActionID for all actions done when the
        // "stretch" button is pressed or is held down.

        CMapModifyVectorOfEntitiesLocationEvt evt =
            new CMapModifyVectorOfEntitiesLocationEvt(_styleMod);
        
        // A stretch that restarts tracking posts with a null action id; each further step on the
        // same tracking posts with CMapEvt.ignoreActionId.
        evt._actionId = bNewSelection ? null : CMapEvt.ignoreActionId;
        evt._cmapComp = cmapComp;
        evt._vEntities = vEntitys;
        evt._vExtPointValues = new Vector(vStretchInfos.size());
        // gather location info
        //
        for (int i=0; i < vStretchInfos.size(); ++i)
        {
            StretchInfo sei = (StretchInfo)vStretchInfos.elementAt(i);

            // Each chosen axis is scaled about the center from the original position: with center
            // x 100, original x 200 and factor 1.1, the new x is (int)(100 * 1.1) + 100 = 210, and
            // at 0.9 it is 190. An unchosen axis keeps its original coordinate.
            ExtPoint nl =
                new ExtPoint(sei.ptOrigPos.x, sei.ptOrigPos.y);
            
            // in horz?
            if (bHorz) nl.x = (int)((sei.ptOrigPos.x-ptCenter.x) *
                                     dPercent) + ptCenter.x;
            // in vert?
            if (bVert) nl.y = (int)((sei.ptOrigPos.y-ptCenter.y) *
                                     dPercent) + ptCenter.y;

            evt._vExtPointValues.add(nl);
        }
        try
        {
            // A failed post is only printed, and dLastPercent is still updated below.
            _styleMod._core.postModuleEvt(evt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // store new percentage
        //
        dLastPercent = dPercent;
    }


    /**
    * Aligns the selected positional entities according to the chosen align
    * mode, optionally spacing them evenly or with a fixed gap.
    *
    */
    protected void alignNodes()
    {

        // tracking info
        //
        CMapComponent cmapComp =
            _styleMod.getCurrentCMapComponent();

        // The three horizontal modes line entities up in a column, so they are sorted and
        // optionally spaced top to bottom (bIsVert true); the vertical modes form a row spaced
        // left to right.
        int aType = ((Integer)_alignModeBtn.getSelectedValue()).intValue();
        Enumeration en = cmapComp.getSelectedGraphicalEntitys();
        DrawingContext dc = cmapComp.getDrawingContext();
        boolean bIsVert = aType == AH_LEFT || 
                          aType == AH_CENTER || 
                          aType == AH_RIGHT;

        // Get list of entitys...
        //
        Vector vEntitys = new Vector(11);
        
        while (en.hasMoreElements())
        {
            Object entity = en.nextElement();
            
            if ( (entity instanceof PositionalEntity) )
                vEntitys.add(entity);
        }


        // sort entitys
        //
        Vector vExtPoints = new Vector(vEntitys.size()-1);
        // After sorting along that direction, the first entity becomes the base that all the
        // others align to.
        vEntitys = GeneralUtils.sortEntitysByCoords(vEntitys, bIsVert, 1, dc);
       

        
        CMapModifyVectorOfEntitiesLocationEvt evt =
            new CMapModifyVectorOfEntitiesLocationEvt(_styleMod);
        // evt._vEntities shares this Vector, so removing the base below removes it from the event
        // too; the event then lists only the moved entities, one for each point added to
        // vExtPoints.
        evt._cmapComp = cmapComp;
        evt._vEntities = vEntitys;
        evt._vExtPointValues = vExtPoints;
        
        PositionalEntity baseEntity = (PositionalEntity)vEntitys.elementAt(0);
        vEntitys.removeElementAt(0);

        Rectangle baseBounds = ((GraphicalEntity)baseEntity).
            getBounds(dc);
        Rectangle curBounds = null;

        // gather info about evenly spaced req
        //
        boolean bEven = _spaceEvenlyRBtn.isSelected();
        // A fixed gap applies only while its box is both enabled and checked; otherwise even
        // spacing reuses the gap between the base and the next entity.
        boolean bHasGap = (_fixedGapRBtn.isEnabled() && _fixedGapRBtn.isSelected());
        int nGap = 0;

        if (bEven)
        {
            if (bHasGap)
            {
                try
                {
                    // Text that does not parse is replaced by 22 in the field, and 22 is used.
                    nGap = Integer.parseInt(_gapTxt.getText());
                }
                catch (Exception e)
                {
                    nGap = 22;
                    _gapTxt.setText("22");
                }
            }
            else
            {
                curBounds = ((GraphicalEntity)vEntitys.elementAt(0)).
                    getBounds(dc);

                // Gap from the base's far edge to the next entity's near edge: base y 50 with
                // height 30 and next y 95 give 15; touching or overlapping bounds give at most 0,
                // which is raised to 1.
                if (bIsVert) nGap = curBounds.y - (baseBounds.y + baseBounds.height);
                else nGap = curBounds.x - (baseBounds.x + baseBounds.width);

                if (nGap <= 0) nGap = 1;
            }
                
        }

        
        Enumeration enVE = vEntitys.elements();
        // nCurInc is the next free coordinate along the spacing direction: the base's far edge
        // plus one gap.
        int nCurInc = baseBounds.x + baseBounds.width + nGap; // for horz
         if (bIsVert) nCurInc = baseBounds.y + baseBounds.height + nGap;
        
        while (enVE.hasMoreElements())
        {
            PositionalEntity entity =
                (PositionalEntity)enVE.nextElement();

            curBounds = ((GraphicalEntity)entity).getBounds(dc);

             ExtPoint curEP =
                 new ExtPoint(entity.getX(),entity.getY());
             // pOff converts between an entity's bounds corner and its position: with bounds x 90
             // and position x 100, pOff.x is 10, so a target bounds x of 200 becomes position 210.
             Point pOff = new Point(curEP.x-curBounds.x, curEP.y-curBounds.y);
             
            // curEP is added before the switch changes it; the Vector holds the same object, so
            // the changes below still reach the event.
            vExtPoints.add(curEP);
            switch (aType)
            {
                case AH_LEFT:
                    curEP.x = baseBounds.x + pOff.x;
                    break;

                case AH_CENTER:
                    // Center example: base x 100 and width 80 with an entity width of 40 give a
                    // bounds x of 100 + 20 = 120 before pOff.x is added.
                    curEP.x = baseBounds.x + ((baseBounds.width-curBounds.width)/2) +
                        pOff.x;
                    break;

                case AH_RIGHT:
                    curEP.x = baseBounds.x + baseBounds.width - curBounds.width +
                        pOff.x;
                    break;

                case AV_TOP:
                    curEP.y = baseBounds.y + pOff.y;
                    break;

                case AV_CENTER:
                    curEP.y = baseBounds.y + ((baseBounds.height-curBounds.height)/2) +
                        pOff.y;
                    break;

                case AV_BOTTOM:
                    curEP.y = baseBounds.y + baseBounds.height - curBounds.height +
                        pOff.y;
                    break;
            }

            // Even spacing overrides the coordinate along the sorting direction: with nCurInc 90,
            // gap 10 and heights 20 then 30, entities land at y 90 and 120 plus their pOff.y.
            if (bEven)
            {
             if (bIsVert)
                 {
                     curEP.y = nCurInc + pOff.y;
                     nCurInc += nGap + curBounds.height;
                 }
                 else
                 {
                     curEP.x = nCurInc + pOff.x;
                     nCurInc += nGap + curBounds.width;
                 }
            }
        }

        try
        {
            // All new positions go out in one location event; a failed post is only printed.
            _styleMod._core.postModuleEvt(evt);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    } //end of alignNodes

    
} //end of class
