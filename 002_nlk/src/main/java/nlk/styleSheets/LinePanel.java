/*
 * Builds a Swing panel of pickers and buttons for the line style of selected concept-map
 * connections. It shows the current values and turns clicks into attribute changes or posted
 * module events. The constructor loads icons and creates the controls, then layoutPanel places
 * them in titled boxes. setAttributes pushes values into the controls and stores each one in its
 * button's "style" client property. commitStyleChange reads those stored values back to skip
 * unchanged choices, calls the style module and refreshes through setAttributes, while two inner
 * Runnable classes move screen updates onto the event dispatch thread.
 */
package nlk.styleSheets;

import core.exception.ImageNotFoundXcp;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.util.ColorPickerButton;
import nlk.util.IconButtonInfo;
import nlk.util.IconPickerButton;

//======================================================================
//Description:	Creates a new tabbed panel with the components to allow
//		setting of style attributes related to the selected connections.
//======================================================================

public class LinePanel
	extends nlk.styleSheets.StylePanel
{

	//////////////////////////////////////////////////////////////////////////
	//                       M E M B E R   D A T A                          //
	//////////////////////////////////////////////////////////////////////////
	private ColorPickerButton _lineColorBtn;
	/**
	 * These pickers are built from IconButtonInfo arrays, and each choice carries an Integer that
	 * commitStyleChange reads back with getSelectedValue and sends as the new attribute value.
	 */
	private IconPickerButton _lineTypeBtn;
	private IconPickerButton _lineThickBtn;
	private IconPickerButton _lineShapeBtn;
	/**
	 * The four arrowhead buttons work as one group: setAttributes marks at most one as selected
	 * from the direction code, and only _arrowAlwaysBtn keeps that code in its "style" client
	 * property for the whole group.
	 */
	private JButton _arrowAlwaysBtn;
	private JButton _arrowFromLinkingPhraseBtn;
	private JButton _arrowUpBtn;
	private JButton _arrowNoneBtn;
	/**
	 * The reverse, one-way and bidirectional buttons set no style attribute; commitStyleChange
	 * sends them to reverseConDirection and setConBidirectional, which post module events instead.
	 */
	private JButton _reverseArrowBtn;
	private JButton _oneWayConBtn;
	private JButton _bidirectionalConBtn;


	//////////////////////////////////////////////////////////////////////////
	//                              C T O R                                 //
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Creates a new line panel
	 *
	 * @param p  the style sheet module
	 */
	public LinePanel(StyleSheetMod p) {
		// The superclass constructor runs first because _i18n, used below for the icon prefix and
		// every tooltip, is an inherited field.
		super(p);
		// All icon loads share this one try, so an ImageNotFoundXcp from any load stops the
		// remaining creation steps in the block, and layoutPanel still runs after the catch.
		try {
			//////////////////////////////////////////////////////////////////
			//               Create the localized UI                        //
			//////////////////////////////////////////////////////////////////
			String imagePath = _i18n.getString("icons");  // where the icons are
			ImageIcon buttonIm = null;
			ImageIcon popupIm = null;
			// mainIm is reassigned once for each picker and holds the icon shown on that picker's
			// own button.
			ImageIcon mainIm = null;

			//////////////////////////////////////////////////////////////////
			//             The COLOR : line color picker                    //
			//////////////////////////////////////////////////////////////////
			_lineColorBtn = new ColorPickerButton(ImageLoader.getImageAsImageIcon(this, imagePath + "lineColor.gif"));
			fixUpButton(_lineColorBtn, _i18n.getString("LineColorTip"));


			//////////////////////////////////////////////////////////////////
			//                The THICKNESS picker                          //
			//////////////////////////////////////////////////////////////////
			IconButtonInfo strokeValue[] = new IconButtonInfo[6];
			// A new array has only null slots, so each IconButtonInfo is constructed before its
			// icon and value fields are filled in.
			for (int i = 0; i < 6; i++) strokeValue[i] = new IconButtonInfo();

			// create the pop up and main button icons for the picker blobs
			strokeValue[0].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke1icon.gif");
			strokeValue[1].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke2icon.gif");
			strokeValue[2].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke3icon.gif");
			strokeValue[3].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke4icon.gif");
			strokeValue[4].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke5icon.gif");
			strokeValue[5].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke6icon.gif");

			strokeValue[0].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke1.gif");
			strokeValue[1].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke2.gif");
			strokeValue[2].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke3.gif");
			strokeValue[3].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke4.gif");
			strokeValue[4].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke5.gif");
			strokeValue[5].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "stroke6.gif");

			// Thickness choices map in icon order to the values 1 through 6; picking the third
			// icon, for example, sends 3 as "line.thickness".
			strokeValue[0].value = new Integer(1);
			strokeValue[1].value = new Integer(2);
			strokeValue[2].value = new Integer(3);
			strokeValue[3].value = new Integer(4);
			strokeValue[4].value = new Integer(5);
			strokeValue[5].value = new Integer(6);

			mainIm = ImageLoader.getImageAsImageIcon(this, imagePath + "lineThick.gif");

			// The picker gets the six choices plus lineThick.gif as its main icon, and fixUpButton
			// gets the localized tooltip text.
			_lineThickBtn = new IconPickerButton(strokeValue, -1, mainIm);
			fixUpButton(_lineThickBtn, _i18n.getString("LineThicknessTip"));


			//////////////////////////////////////////////////////////////////
			//                 The STYLE picker                             //
			//////////////////////////////////////////////////////////////////
			IconButtonInfo lineTypeValue[] = new IconButtonInfo[5];
			for (int i = 0; i < 5; i++) lineTypeValue[i] = new IconButtonInfo();
			// create the pop up and main button icons for the picker blobs
			lineTypeValue[0].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "solidLineIcon.gif");
			lineTypeValue[1].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "dottedLineIcon.gif");
			lineTypeValue[2].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "dashedLineIcon.gif");
			lineTypeValue[3].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "dashdotLineIcon.gif");
			lineTypeValue[4].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "dashdotdotLineIcon.gif");

			lineTypeValue[0].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "solidLine.gif");
			lineTypeValue[1].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "dottedLine.gif");
			lineTypeValue[2].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "dashedLine.gif");
			lineTypeValue[3].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "dashdotLine.gif");
			lineTypeValue[4].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "dashdotdotLine.gif");

			// Line type values run from 2 to 6 rather than from 1: the solid icon carries 2 and
			// the dash-dot-dot icon carries 6, and whichever is picked is sent as "line.type".
			lineTypeValue[0].value = new Integer(2);
			lineTypeValue[1].value = new Integer(3);
			lineTypeValue[2].value = new Integer(4);
			lineTypeValue[3].value = new Integer(5);
			lineTypeValue[4].value = new Integer(6);

			mainIm = ImageLoader.getImageAsImageIcon(this, imagePath + "lineType.gif");

			_lineTypeBtn = new IconPickerButton(lineTypeValue, -1, mainIm);
			fixUpButton(_lineTypeBtn, _i18n.getString("LineStyleTip"));


			//////////////////////////////////////////////////////////////////
			//                 The SHAPE picker                             //
			//////////////////////////////////////////////////////////////////
			IconButtonInfo shapeValue[] = new IconButtonInfo[5];
			for (int i = 0; i < 5; i++) shapeValue[i] = new IconButtonInfo();

			// create the pop up and main button icons for the picker blobs
			shapeValue[0].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "straightLine.gif");
			shapeValue[1].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "bez3Line.gif");
			shapeValue[2].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "bez4Line.gif");
			shapeValue[3].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "vectorLine.gif");
			shapeValue[4].buttonIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "curveLine.gif");

			shapeValue[0].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "straightLine.gif");
			shapeValue[1].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "bez3Line.gif");
			shapeValue[2].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "bez4Line.gif");
			shapeValue[3].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "vectorLine.gif");
			shapeValue[4].popupIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "curveLine.gif");

			// Shape values 1 through 5 follow the order straight, bez3, bez4, vector, curve, and
			// commitStyleChange sends the picked one under the name "line.style".
			shapeValue[0].value = new Integer(1);
			shapeValue[1].value = new Integer(2);
			shapeValue[2].value = new Integer(3);
			shapeValue[3].value = new Integer(4);
			shapeValue[4].value = new Integer(5);

			// Only the shape picker gives a tooltip to each separate choice; the other pickers get
			// a single tooltip through fixUpButton.
			shapeValue[0].toolTip = _i18n.getString("lineTip");
			shapeValue[1].toolTip = _i18n.getString("bezier3Tip");
			shapeValue[2].toolTip = _i18n.getString("bezier4Tip");
			shapeValue[3].toolTip = _i18n.getString("vectorTip");
			shapeValue[4].toolTip = _i18n.getString("curveTip");

			mainIm = ImageLoader.getImageAsImageIcon(this, imagePath + "lineShapeIcon.gif");

			_lineShapeBtn = new IconPickerButton(shapeValue, -1, mainIm);
			fixUpButton(_lineShapeBtn, _i18n.getString("LineShapeTip"));

			//////////////////////////////////////////////////////////////////
			//                  The ONE-WAY connection button               //
			//////////////////////////////////////////////////////////////////
			_oneWayConBtn = new JButton(ImageLoader.getImageAsImageIcon(this, imagePath + "Arrowheads_OneWay.gif" ) );
			fixUpButton(_oneWayConBtn, _i18n.getString("LineOneWayTip"));

			//////////////////////////////////////////////////////////////////
			//                  The BI-DIR'L connection button              //
			//////////////////////////////////////////////////////////////////
			_bidirectionalConBtn = new JButton(ImageLoader.getImageAsImageIcon(this, imagePath + "Arrowheads_Bidirectional.gif" ) );
			fixUpButton(_bidirectionalConBtn, _i18n.getString("LineBidirectionalTip"));

			//////////////////////////////////////////////////////////////////
			//                  The REVERSE ARROW button                    //
			//////////////////////////////////////////////////////////////////
			_reverseArrowBtn = new JButton(ImageLoader.getImageAsImageIcon(this, imagePath + "Arrowheads_Reverse.gif" ) );
			fixUpButton(_reverseArrowBtn, _i18n.getString("LineReverseConnectionTip"));


			//////////////////////////////////////////////////////////////////////
			//               The Arrow "always" button                          //
			//////////////////////////////////////////////////////////////////////
			_arrowAlwaysBtn = new JButton(ImageLoader.getImageAsImageIcon(this, imagePath + "Arrowheads_always.gif" ) );
			fixUpButton(_arrowAlwaysBtn, _i18n.getString("LineArrowHeadAlways"));


			//////////////////////////////////////////////////////////////////////
			//               The Arrow "from linking phrase" button             //
			//////////////////////////////////////////////////////////////////////
			_arrowFromLinkingPhraseBtn = new JButton(ImageLoader.getImageAsImageIcon(this, imagePath + "Arrowheads_toConcept.gif" ) );
			fixUpButton(_arrowFromLinkingPhraseBtn, _i18n.getString("LineArrowHeadIfToConcept"));


			//////////////////////////////////////////////////////////////////////
			//               The Arrow "up" button                              //
			//////////////////////////////////////////////////////////////////////
			_arrowUpBtn = new JButton(ImageLoader.getImageAsImageIcon(this, imagePath + "Arrowheads_up.gif" ) );
			fixUpButton(_arrowUpBtn, _i18n.getString("LineArrowHeadIfToConceptAndUp"));


			//////////////////////////////////////////////////////////////////////
			//               The Arrow "none" button                            //
			//////////////////////////////////////////////////////////////////////
			_arrowNoneBtn = new JButton(ImageLoader.getImageAsImageIcon(this, imagePath + "Arrowheads_none.gif" ) );
			fixUpButton(_arrowNoneBtn, _i18n.getString("LineArrowHeadNone"));

		} catch( ImageNotFoundXcp xcp ) {
			// The stack trace is printed and construction carries on, so the panel is still laid
			// out below.
			xcp.printStackTrace();
		}

		// Runs after the try in every case, including when an icon failed to load partway through.
		layoutPanel();
	}

	//////////////////////////////////////////////////////////////////////////
	//                          M E T H O D S                               //
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Arranges the components, sets the borders and adds it to panel
	 */
	public void layoutPanel() {
		//////////////////////////////////////////////////////////////////
		//                    Create the light boxes                    //
		//////////////////////////////////////////////////////////////////
		Box box = Box.createVerticalBox();
		Box colorLineBox = Box.createHorizontalBox();
		// Each MyCenteredBox gets this panel as its argument and holds one group of controls under
		// its own titled etched border.
		JComponent colorBox = new MyCenteredBox(this);
		JComponent pointBox = new MyCenteredBox(this);
		JComponent styleBox = new MyCenteredBox(this);

		Box moreLineBox = Box.createHorizontalBox();
		JComponent shapeBox = new MyCenteredBox(this);
		JComponent connectionBox = new MyCenteredBox(this);
		JComponent arrowBox = new MyCenteredBox(this);

		// add(box) with no constraint puts the box in the BorderLayout center region, so it takes
		// all the space of the panel.
		setLayout(new BorderLayout());
		add(box);  // Add the main vertical light box at the main level

		//////////////////////////////////////////////////////////////////
		//                Add sub light boxes to main box               //
		//////////////////////////////////////////////////////////////////
		colorLineBox.add(colorBox);
		colorLineBox.add(pointBox);
		colorLineBox.add(styleBox);

		moreLineBox.add(shapeBox);
		moreLineBox.add(connectionBox);
		// The order of these three adds sets the top-to-bottom order of the rows on screen.
		box.add(colorLineBox);
		box.add(moreLineBox);
		box.add(arrowBox);


		//////////////////////////////////////////////////////////////////
		//                     Set up the 3 column boxes                //
		//////////////////////////////////////////////////////////////////
		colorBox.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
		                                                   _i18n.getString("colorLabel"),
		                                                   TitledBorder.LEFT,
		                                                   TitledBorder.TOP,
		                                                   _dlgFont)
						  );
		colorBox.add(_lineColorBtn);

		pointBox.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
		                                                   _i18n.getString("pointSizeLabel"),
		                                                   TitledBorder.LEFT,
		                                                   TitledBorder.TOP,
		                                                   _dlgFont)
						  );
		pointBox.add(_lineThickBtn);

		styleBox.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
		                                                    _i18n.getString("styleLabel"),
		                                                    TitledBorder.LEFT,
		                                                    TitledBorder.TOP,
		                                                    _dlgFont)
						  );
		styleBox.add(_lineTypeBtn);


		//////////////////////////////////////////////////////////////////
		//                          Shape Box                           //
		//////////////////////////////////////////////////////////////////
		shapeBox.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
		                                                    _i18n.getString("shapeLabel"),
		                                                    TitledBorder.LEFT,
		                                                    TitledBorder.TOP,
		                                                    _dlgFont)
						  );
		shapeBox.add(_lineShapeBtn);

		//////////////////////////////////////////////////////////////////
		//                       Connection Box                         //
		//////////////////////////////////////////////////////////////////
		connectionBox.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
		                                                    _i18n.getString("connectionLabel"),
		                                                    TitledBorder.LEFT,
		                                                    TitledBorder.TOP,
		                                                    _dlgFont)
						  );
		// The separator is capped at 5 by 20 pixels so the box does not stretch it, and it splits
		// the one-way and bidirectional pair from the reverse button.
		JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
		sep.setMaximumSize(new Dimension(5, 20));
		connectionBox.add(_oneWayConBtn);
		// Struts of 5, 8 and 6 pixels space the buttons, giving a little more room on each side of
		// the separator.
		connectionBox.add(Box.createHorizontalStrut(5));
		connectionBox.add(_bidirectionalConBtn);
		connectionBox.add(Box.createHorizontalStrut(8));
		connectionBox.add(sep);
		connectionBox.add(Box.createHorizontalStrut(6));
		connectionBox.add(_reverseArrowBtn);


		//////////////////////////////////////////////////////////////////
		//                     Set up the Arrow Box                         //
		//////////////////////////////////////////////////////////////////
		arrowBox.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
		                                                    _i18n.getString("arrowheadsLabel"),
		                                                    TitledBorder.LEFT,
		                                                    TitledBorder.TOP,
		                                                    _dlgFont)
						  );
		// Arrow buttons appear in the order always, from linking phrase, up, none, with 5-pixel
		// struts between them.
		arrowBox.add(_arrowAlwaysBtn);
		arrowBox.add(Box.createHorizontalStrut(5));
		arrowBox.add(_arrowFromLinkingPhraseBtn);
		arrowBox.add(Box.createHorizontalStrut(5));
		arrowBox.add(_arrowUpBtn);
		arrowBox.add(Box.createHorizontalStrut(5));
		arrowBox.add(_arrowNoneBtn);

	}


	//-------------------------------------------------------------------------
	/**
	 * Handle setting the line attributes on the swing thread.
	 */
	public class setAttributesOnSwingThread
		implements Runnable
	{
		/**
		 * These fields keep a snapshot of the arguments until run executes on the event dispatch
		 * thread.
		 */
		protected ExtColor lineColor;
		protected Integer lineShape;
		protected Integer lineType;
		protected Integer lineThick;
		protected Integer arrowDir;

		// *******************************************************************************************************
		/**
		 * Stores the attributes and schedules this runnable on the swing thread.
		 */
		public setAttributesOnSwingThread(ExtColor lineColor, Integer lineShape, Integer lineType, Integer lineThick, Integer arrowDir)
		{
			this.lineColor = lineColor;
			this.lineShape = lineShape;
			this.lineType = lineType;
			this.lineThick = lineThick;
			this.arrowDir = arrowDir;
			// invokeLater is called from the constructor after every field is assigned, so
			// creating the object is enough to schedule it and run always sees the stored values;
			// the caller need not keep a reference.
			SwingUtilities.invokeLater(this);
		}
		// *******************************************************************************************************
		/**
		 * Applies the stored attributes on the swing thread.
		 */
		 public void run() {
			// Now on the event dispatch thread, setAttributes passes its thread check and updates
			// the controls directly instead of queuing again.
			setAttributes(lineColor, lineShape, lineType, lineThick, arrowDir);
		}
	}
	// =======================================================================
	/**
	* Updates the controls to show the given line attributes. If this method
	* is not called on the swing thread, the update is rescheduled there.
	*/
	public void setAttributes(ExtColor color, Integer lineShape, Integer lineType, Integer lineThick, Integer direction)
	{
		// Make sure a swing thread is used to update the screen.
		if( SwingUtilities.isEventDispatchThread() == false ) {
			// The call returns before any control changes; the update happens later, in the order
			// in which it was queued on the event dispatch thread.
			new setAttributesOnSwingThread(color, lineShape, lineType, lineThick, direction);
			return;
		}

		// The stored argument, not the shown swatch, is what commitStyleChange and the re-enable
		// path read back, so a null color stays stored as null.
		_lineColorBtn.putClientProperty("style", color);

		// With no color to show, the swatch takes the panel's own background color.
		if( color == null ) _lineColorBtn.setColor(new ExtColor(getBackground()));
		else _lineColorBtn.setColor(color);

		_lineThickBtn.putClientProperty("style", lineThick);
		_lineThickBtn.setSelectedValue(lineThick);

		_lineTypeBtn.putClientProperty("style", lineType);
		_lineTypeBtn.setSelectedValue(lineType);
		_lineShapeBtn.putClientProperty("style", lineShape);
		_lineShapeBtn.setSelectedValue(lineShape);

		//////////////////////////////////////////////////////////////////
		//                 ARE THERE CONNECTION TYPES?                  //
		//////////////////////////////////////////////////////////////////
		Enumeration e = _styleMod.getCurrentCMapComponent().getSelectedGraphicalEntitys();
		int numLinkingPhrases = 0;
		boolean allOneWay = true;
		boolean allBidirectional = true;
		boolean anyCons = false;
		// Both flags start true and each connection clears one of them: one bidirectional plus one
		// one-way connection clears both, meaning a mixed selection; with no connections both stay
		// true, which is why anyCons decides first.
		while( e.hasMoreElements() ) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if( ge instanceof GraphicalLinkingPhrase ) {
				numLinkingPhrases++;
			} else if( ge instanceof GraphicalConnection ) {
				anyCons = true; // found at least one connection
				if( ((GraphicalConnection) ge).getConnectionRef().isBidirectional() )
				{
					allOneWay = false;
				}
				else
				{
					allBidirectional = false;
				}
			}
		}

		// Both connection buttons are cleared and disabled when the selection holds no connection,
		// even if it holds linking phrases.
		if( anyCons == false ) {
			_oneWayConBtn.setSelected(false);
			_bidirectionalConBtn.setSelected(false);
			_oneWayConBtn.setEnabled(false);
			_bidirectionalConBtn.setEnabled(false);
		} else {
			_oneWayConBtn.setEnabled(true);
			_bidirectionalConBtn.setEnabled(true);
			// Set the connection bidir'l buttons and reverse direction
			// button accordingly here.
			if( allOneWay ) {
				_oneWayConBtn.setSelected(true);
				_bidirectionalConBtn.setSelected(false);
			} else if( allBidirectional ) {
				_oneWayConBtn.setSelected(false);
				_bidirectionalConBtn.setSelected(true);
			} else {
				// if there is a set of mixed one-way and bi-directional connections
				// set both buttons to off.
				_oneWayConBtn.setSelected(false);
				_bidirectionalConBtn.setSelected(false);
			}
		}

		// Reverse is enabled when there is a one-way connection or a linking phrase to act on: two
		// bidirectional connections alone leave it disabled, while the same two plus one linking
		// phrase enable it.
		if( (anyCons == true && allBidirectional == false) || numLinkingPhrases > 0 ) {
			_reverseArrowBtn.setEnabled(true);
		} else {
			_reverseArrowBtn.setEnabled(false);
		}

		// Called only after each button's selected and enabled state is final for this update.
		updateToggleBtn(_oneWayConBtn);
		updateToggleBtn(_bidirectionalConBtn);

		//////////////////////////////////////////////////////////////////
		//                  ARROW TO THE CONCEPT?                       //
		//////////////////////////////////////////////////////////////////
		_arrowAlwaysBtn.putClientProperty("style", direction);
		// All four are cleared first so that at most one ends up selected below.
		_arrowAlwaysBtn.setSelected(false);
		_arrowNoneBtn.setSelected(false);
		_arrowFromLinkingPhraseBtn.setSelected(false);
		_arrowUpBtn.setSelected(false);

		// -1 means undefined: 1 = always, 4 = none, 5 = from linking phrase, 6 = up
		if( direction != null && direction.intValue() != -1 ) {
			if( direction.intValue() == 1 ) {
				_arrowAlwaysBtn.setSelected(true);
			} else if( direction.intValue() == 4 ) {
				_arrowNoneBtn.setSelected(true);
			} else if( direction.intValue() == 5 ) {
				_arrowFromLinkingPhraseBtn.setSelected(true);
			} else if( direction.intValue() == 6 ) {
				_arrowUpBtn.setSelected(true);
			}
		}

		// Each arrow button is handled here after its selected state is settled above.
		updateToggleBtn(_arrowAlwaysBtn);
		updateToggleBtn(_arrowUpBtn);
		updateToggleBtn(_arrowFromLinkingPhraseBtn);
		updateToggleBtn(_arrowNoneBtn);
	}

	/**
	 * Commits the style changes to the datamodel
	 *
	 * @param  comp  the swing component: button, checkbox, menu item
	 * @param  flags the state of the component
	 */
	public void commitStyleChange(Object comp, int flags)
	{
		// Clicks are ignored while the panel is disabled.
		if( isEnabled() == false ) return;

		// These are the values last stored by setAttributes; each branch compares the new choice
		// against them, so choosing the same value again returns without touching the model.
		ExtColor lineColor = (ExtColor) _lineColorBtn.getClientProperty("style");
		Integer lineShape = (Integer) _lineShapeBtn.getClientProperty("style");
		Integer lineType = (Integer) _lineTypeBtn.getClientProperty("style");
		Integer lineThick = (Integer) _lineThickBtn.getClientProperty("style");
		Integer arrowDir = (Integer) _arrowAlwaysBtn.getClientProperty("style");
		// Initialize style atribute variable
		String styleAttName = null;
		Object styleAttValue = null;


		//////////////////////////////////////////////////////////////////
		//                SET THE LINE SHAPE HERE                       //
		//////////////////////////////////////////////////////////////////
		if( comp == _lineShapeBtn ) {
			Integer tmpLineShape = (Integer) _lineShapeBtn.getSelectedValue();
			if( lineShape != null && tmpLineShape != null && tmpLineShape.intValue() == lineShape.intValue() ) return;
			styleAttName = "line.style";
			lineShape = tmpLineShape;
			styleAttValue = tmpLineShape;


		//////////////////////////////////////////////////////////////////
		//                SET THE LINE COLOR HERE                       //
		//////////////////////////////////////////////////////////////////
		} else if( comp == _lineColorBtn ) {
			// Colors are compared with equals on the picker's _currentColor; a null stored color,
			// as after setAttributes with no color, always lets the change through.
			if( lineColor != null && _lineColorBtn._currentColor != null
			 && _lineColorBtn._currentColor.equals(lineColor))
			return;
			styleAttName = "line.color";
			lineColor = _lineColorBtn._currentColor;
			styleAttValue = _lineColorBtn._currentColor;
		}


		//////////////////////////////////////////////////////////////////
		//                SET THE LINE Thickness HERE                   //
		//////////////////////////////////////////////////////////////////
		else if( comp == _lineThickBtn ) {
			// Same check as for shape: an equal thickness returns, and a null on either side lets
			// the change through.
			Integer tmpLineThick = (Integer) _lineThickBtn.getSelectedValue();
			if( lineThick != null && tmpLineThick != null && tmpLineThick.intValue() == lineThick.intValue() ) return;
			styleAttName = "line.thickness";
			lineThick = tmpLineThick;
			styleAttValue = tmpLineThick;
		}


		//////////////////////////////////////////////////////////////////
		//                SET THE LINE TYPE HERE                        //
		//////////////////////////////////////////////////////////////////
		else if( comp == _lineTypeBtn ) {
			styleAttName = "line.type";
			Integer tmpLineType = (Integer) _lineTypeBtn.getSelectedValue();
			// Same early return as the other pickers when the picked type equals the stored one.
			if( lineType != null && tmpLineType != null && tmpLineType.intValue() == lineType.intValue() ) return;
			styleAttName = "line.type";
			lineType = tmpLineType;
			styleAttValue = tmpLineType;
		}

		//////////////////////////////////////////////////////////////////
		//        SET THE ARROW: always head from linking phrase        //
		//////////////////////////////////////////////////////////////////
		else if( comp == _arrowFromLinkingPhraseBtn ) {
			// Each arrow branch sends its own fixed direction code, and a click on the button
			// whose code is already stored returns early.
			if( arrowDir != null && arrowDir.intValue() == 5 ) return;
			styleAttName = "direction";
			arrowDir = new Integer(5);
			styleAttValue = arrowDir;
		}


		//////////////////////////////////////////////////////////////////
		//              SET THE ARROW: always throughout                //
		//////////////////////////////////////////////////////////////////
		else if( comp == _arrowAlwaysBtn ) {
			if( arrowDir != null && arrowDir.intValue() == 1 ) return;
			styleAttName = "direction";
			arrowDir = new Integer(1);
			styleAttValue = arrowDir;
		}


		//////////////////////////////////////////////////////////////////
		//             SET THE ARROW: always pointing up               //
		//////////////////////////////////////////////////////////////////
		else if( comp == _arrowUpBtn ) {
			if( arrowDir != null && arrowDir.intValue() == 6 ) return;
			styleAttName = "direction";
			arrowDir = new Integer(6);
			styleAttValue = arrowDir;
		}


		//////////////////////////////////////////////////////////////////
		//                 SET THE ARROW: never pointing                //
		//////////////////////////////////////////////////////////////////
		else if( comp == _arrowNoneBtn ) {
			if( arrowDir != null && arrowDir.intValue() == 4 ) return;
			styleAttName = "direction";
			arrowDir = new Integer(4);
			styleAttValue = arrowDir;
		}

		else if( comp == _oneWayConBtn ) {
			setConBidirectional(false);
		} else if( comp == _bidirectionalConBtn ) {
			setConBidirectional(true);
		} else if( comp == _reverseArrowBtn ) {
			// Any component not matched above is ignored, so nothing reaches the style module for
			// it.
			reverseConDirection();
		} else return;

		// Set the styles
		_styleMod.setSelectedEntitiesAttribute(styleAttName, styleAttValue);
		setAttributes(lineColor, lineShape, lineType, lineThick, arrowDir);
	}

	/**
	 * Enables or disables the panel on the swing thread.
	 */
	public void setEnabled(boolean z)
	{
		// The change is always queued, even when called on the event dispatch thread, so it is
		// applied after this method returns and after events already waiting.
		new setEnabledOnSwingThread(z);
	}

	//-------------------------------------------------------------------------
	/**
	 * Handle setting the enabled state on the swing thread.
	 */
	public class setEnabledOnSwingThread
		implements Runnable
	{
		/**
		 * The requested state, kept until run executes.
		 */
		protected boolean bEnabled;

		// *******************************************************************************************************
		/**
		 * Stores the enabled flag and schedules this runnable on the swing thread.
		 * @param usage the flag indicating whether to enable or disable the panel.
		 */
		public setEnabledOnSwingThread(boolean usage)
		{
			this.bEnabled = usage;
			// Scheduled from the constructor, so creating the object is all setEnabled needs to
			// do.
			SwingUtilities.invokeLater(this);
		}
		// *******************************************************************************************************
		/**
		 * Handle setting the enabled attribute on the swing thread.
		 */
		 public void run() {
			// This panel is different, it already disables the components before calling superSetEnabled(...).
			// When it is re-enabled, the components values are updated with the current values for the line type.

			if( bEnabled == false )
			{
				// Color, shape, type, thickness and the four arrow buttons go through
				// setCompDisabled; the one-way, bidirectional and reverse buttons are not listed
				// here and are enabled by setAttributes according to the selection.
				setCompDisabled(_lineColorBtn);

				setCompDisabled(_lineShapeBtn);

				setCompDisabled(_lineTypeBtn);


				setCompDisabled(_lineThickBtn);

				setCompDisabled(_arrowFromLinkingPhraseBtn);
				setCompDisabled(_arrowAlwaysBtn);
				setCompDisabled(_arrowUpBtn);
				setCompDisabled(_arrowNoneBtn);
			} else
			{
				// On enable, the buttons are switched back on and setAttributes is run again from
				// the stored client properties, so the shown values and the connection buttons
				// match the current selection once more.
				_lineColorBtn.setEnabled(true);
				_lineShapeBtn.setEnabled(true);
				_lineTypeBtn.setEnabled(true);
				_lineThickBtn.setEnabled(true);
				_arrowFromLinkingPhraseBtn.setEnabled(true);
				_arrowAlwaysBtn.setEnabled(true);
				_arrowUpBtn.setEnabled(true);
				_arrowNoneBtn.setEnabled(true);

				ExtColor lineColor = (ExtColor) _lineColorBtn.getClientProperty("style");
				Integer lineShape = (Integer) _lineShapeBtn.getClientProperty("style");
				Integer lineType = (Integer) _lineTypeBtn. getClientProperty("style");
				Integer lineThick = (Integer) _lineThickBtn.getClientProperty("style");
				Integer arrowDir = (Integer) _arrowAlwaysBtn.getClientProperty("style");

				// This runs on the event dispatch thread, so setAttributes updates the controls at
				// once.
				setAttributes(lineColor, lineShape, lineType, lineThick, arrowDir);
			}

			// The superclass call comes last, after the child buttons have been handled in either
			// branch.
			superSetEnabled(bEnabled);
		}
	}
	// =======================================================================
	/**
	 * Sets the BI-DIR'L paramter for all selected graphical connections
	 *
	 * @param dir you pass in the boolean you want to set the parameter to
	 */
    protected void setConBidirectional(boolean dir)
	{
        // Prints the requested value to standard output on every call.
        System.out.println("***>>> Set Bidirectional = "+((dir)? "TRUE": "FALSE"));
		// Only connections whose flag differs from the requested one are collected: asking for
		// bidirectional with two connections selected, one already bidirectional, sends a single
		// event, and linking phrases are skipped.
		Enumeration e = _styleMod.getCurrentCMapComponent().getSelectedGraphicalEntitys();
        // 5 is only the starting capacity; the Vector grows for larger selections.
        Vector cons = new Vector(5);
        while( e.hasMoreElements() ) {
            Object ge = e.nextElement();
            if( ge instanceof GraphicalConnection ) {
                Connection con = ((GraphicalConnection)ge).getConnectionRef();
                if( con.isBidirectional() != dir ) {
                    cons.add(ge);
                }
            }
        }

        // One ObjectId is shared by every event from this click, tying them all to a single
        // action.
        ObjectId actionId = new ObjectId();
        e = cons.elements();
        while( e.hasMoreElements() ) {
			CMapSetBidirectionalValueEvt theEvent =
                        new CMapSetBidirectionalValueEvt(_styleMod);
			// Each event carries the current map component, one graphical connection, the shared
			// action id and the requested flag.
			theEvent._cmapComp = _styleMod.getCurrentCMapComponent();
			theEvent._ge = (GraphicalEntity)e.nextElement();
			theEvent._actionId = actionId;
			theEvent._bidirectional = dir;
			try {
				// A failure to post one event prints a trace and the loop goes on with the
				// remaining connections.
				_styleMod._core.postModuleEvt(theEvent);
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}
	// =======================================================================
	/**
	 * Reverses the direction of the selected connections. For a selected
	 * linking phrase, all of its incoming and outgoing connections are
	 * reversed.
	 */
	protected void reverseConDirection()
	{
		// Builds a list of graphical connections from the directly selected connections and from
		// the connections of each selected linking phrase.
		Enumeration e = _styleMod.getCurrentCMapComponent().getSelectedGraphicalEntitys();
		Vector cons = new Vector(5);
		while( e.hasMoreElements() ) {
			Object ge = e.nextElement();
			if( ge instanceof GraphicalConnection ) {
				// The contains check keeps each connection once, so one selected directly and also
				// reached through a selected phrase, or shared by two selected phrases, gets a
				// single reverse event.
				if( !cons.contains(ge) ) {
					cons.add(ge);
				}
			} else if( ge instanceof GraphicalLinkingPhrase ) {
				// For a linking phrase, each incoming connection of its node is mapped to its
				// graphical form in the current graphical concept map, found by that map's id.
				Enumeration e2 = ((GraphicalLinkingPhrase) ge).
				                 getNodeRef().
				                 getIncomingConnectionRefs();
				while( e2.hasMoreElements() ) {
					Connection c = (Connection)e2.nextElement();
					try {
						GraphicalEntity rep = c.getGraphicalRepRef(
						        _styleMod.getCurrentGraphicalConceptMap().
						        getId());
						if( !cons.contains(rep) ) {
							cons.add(rep);
						}
					} catch( Exception ex ) {
						// If the lookup throws, the trace is printed and only that connection is
						// skipped; collecting goes on with the rest.
						ex.printStackTrace();
					}
				}
				// The outgoing connections of the same node are collected the same way, with the
				// same duplicate check.
				e2 = ((GraphicalLinkingPhrase) ge).
				     getNodeRef().
				     getOutgoingConnectionRefs();
				while( e2.hasMoreElements() ) {
					Connection c = (Connection)e2.nextElement();
					try {
						GraphicalEntity rep = c.getGraphicalRepRef(
						        _styleMod.getCurrentGraphicalConceptMap().getId());
						if( !cons.contains(rep) ) {
							cons.add(rep);
						}
					} catch( Exception ex ) {
						ex.printStackTrace();
					}
				}
			}
		}


		//////////////////////////////////////////////////////////////////
		//          ACTION: reverse each collected connection           //
		//////////////////////////////////////////////////////////////////
		ObjectId actionId = new ObjectId();
		e = cons.elements();
		while( e.hasMoreElements() ) {
			CMapReverseConnectionDirectionEvt theEvent =
			        new CMapReverseConnectionDirectionEvt(_styleMod);
			theEvent._cmapComp = _styleMod.getCurrentCMapComponent();
			theEvent._ge = (GraphicalEntity)e.nextElement();
			theEvent._actionId = actionId;
			try {
				// A failure to post one event prints a trace and the loop goes on with the
				// remaining connections.
				_styleMod._core.postModuleEvt(theEvent);
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}
}
