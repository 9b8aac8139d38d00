package nlk.styleSheets;

import core.base.CorePalette;
import core.util.I18N;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.ExtColor;
import nlk.base.ExtInsets;

/**
 * StylePalette.java
 * <p>
 * This  class holds the GUI for the Style palette. It shows the font, object,
 * stroke and map tabs together with a feedback panel and the style sheet
 * panel.
 *
 * NOTE: The variable <code>selectedIndex</code> holds the index of whatever
 * tab the user has clicked last through the life of the application and
 * should remain at the same index for subsequent invocations. It is also
 * static so if more than one style palettes exist, the selected index should
 * be linked.
 *
 */
public class StylePalette extends CorePalette {
	//======================================================================
	//===============   START variable declarations ========================

	protected JTabbedPane _jtp;

	/**
	 * This is static and reassigned by every constructor, so all palettes share the last value
	 * taken from StyleSheetMod.
	 */
	private static I18N _i18n;

	private JPanel _panel1, _panel2, _panelAll;

	private TextPanel _textPanel;
	private BoxPanel _boxPanel;
	private LinePanel _linePanel;
	private MapPanel _mapPanel;

	/**
	 * _styleMod is the Style Sheet Mod this palette applies its changes to.
	 *
	 */
	private StyleSheetMod _styleMod;

	//===============   END variable declarations   ========================
	//======================================================================

	public void setPanelsEnabled(boolean bEnabled) {

		// Only the tab pane and the four tab panels change state. The style sheet panel and the
		// feedback panel are left as they are.
		_jtp.setEnabled(bEnabled);
		_textPanel.setEnabled(bEnabled);
		_boxPanel.setEnabled(bEnabled);
		_linePanel.setEnabled(bEnabled);
		_mapPanel.setEnabled(bEnabled);

	}

	public StylePalette(StyleSheetMod styleMod) {
		super();

		// This must be set before any getString call below.
		_i18n = StyleSheetMod._i18n;

		// assign the reference to the Style Sheet Mod instance variable
		_styleMod = styleMod;

		_panel1 = new JPanel();
		_panel2 = new JPanel();
		_panelAll = new JPanel();

		_panel1.setLayout(new BoxLayout(_panel1, BoxLayout.Y_AXIS));
		_panel2.setLayout(new BoxLayout(_panel2, BoxLayout.Y_AXIS));
		_panelAll.setLayout(new BoxLayout(_panelAll, BoxLayout.Y_AXIS));

		// The feedback panel needs the style sheet panel, and the style sheet panel is then
		// pointed back at the feedback panel. Both must exist before setFeedBack is called.
		_ssPanel = new SSPanel(_styleMod);
		_feedBack = new SSFeedBack(styleMod, _ssPanel);
		_ssPanel.setFeedBack(_feedBack);
		// now create the JTabbedPane and set its font to regular dialog
		_jtp = new JTabbedPane(JTabbedPane.BOTTOM);

		// create the title properties panels
		_jtp.setFont(new Font("Dialog", Font.PLAIN, 10));
		// Every tab panel is built against the same StyleSheetMod that commitChange writes to.
		_textPanel = new TextPanel(styleMod);
		_boxPanel = new BoxPanel(styleMod);
		_linePanel = new LinePanel(styleMod);
		_mapPanel = new MapPanel(styleMod);

		EmptyBorder border = new EmptyBorder(0, 0, 0, 0);

		_i18n.getString("icons");

		// The order of these addTab calls fixes the tab indices stored in selectedIndex.
		// Reordering them makes a remembered index reopen a different tab.
		_jtp.addTab(_i18n.getString("fontTab"), null, _textPanel, _i18n.getString("fontTip"));
		_jtp.addTab(_i18n.getString("objectTab"), null, _boxPanel, _i18n.getString("objectTip"));
		_jtp.addTab(_i18n.getString("strokeTab"), null, _linePanel, _i18n.getString("strokeTip"));
		_jtp.addTab(_i18n.getString("mapTab"), null, _mapPanel, _i18n.getString("mapTip"));

		// Selection changed.
		_jtp.addChangeListener(new ChangeListener() {

			// Every selection change, including the one fired by the setSelectedIndex call below,
			// writes the shared static index. That is how the next palette opens on the same tab.
			public void stateChanged(ChangeEvent e) {
				int selected = _jtp.getSelectedIndex();
				selectedIndex = selected;
			} // end stateChanged
		}); // end addChangeListener


		// Select the last tab the user clicked, else default to the first tab
		_jtp.setSelectedIndex(selectedIndex);

		// title
		this.setTitle(_i18n.getString("windowName"));

		// This stacks vertically: the tabs, an 8-pixel gap, and the feedback panel, with the style
		// sheet panel below the whole group.
		_panel1.add(_jtp);
		_panel1.add(Box.createRigidArea(new Dimension(0, 8)));
		_panel1.add(_feedBack);
		_panelAll.add(_panel1);
		_panelAll.add(_ssPanel);
		getContentPane().add(_panelAll);

	} // end of StylePalette constructor

	public void commitChange(Object whichAttribute, Object attributeValue) {
		// The change is applied to whatever entities the mod currently has selected, not to a
		// stored style sheet.
		_styleMod.setSelectedEntitiesAttribute(whichAttribute, attributeValue);
	}

	/**
	 * Shows the given Style Sheet's attributes in the tabs of the palette.
	 * The update is done on the Swing thread.
	 *
	 * Parameters:
	 *
	 * @param styleSheet:
	 *          Hashtable
	 *
	 */
	public void setStyleSheet(Hashtable styleSheet) {
		// Invoke run() on Swing thread
		setStyleSheetOnSwingThread r = new setStyleSheetOnSwingThread(styleSheet);
	}

	// This isn't the best way to invoke a Swing thread, but it is
	// one of the shortest.
	public class setStyleSheetOnSwingThread implements Runnable {
		protected Hashtable guiStyleSheet;

		/**
		 * Storing the reference and scheduling run() here means that constructing this object is
		 * enough to queue the update; no caller needs to keep it. The Hashtable is kept by
		 * reference and read only when run() executes on the Swing thread, so changes made to it
		 * before then are what the tabs show.
		 */
		public setStyleSheetOnSwingThread(Hashtable ss) {
			guiStyleSheet = ss;
			SwingUtilities.invokeLater(this);
		} // end constructor

		// Set all of the GUI records so the user knows which
		// attributes are defined/undefined
		public void run() {

			//======================================================
			// Dealing with the Text Tab of the Palette
			//
			// get the text font style
			Object value = null;
			// Each key follows the same rule: an UndefinedStyle marker becomes null, as does a
			// missing key, so the panels see null for "not defined". A value of any other
			// unexpected type fails the cast with a ClassCastException on the Swing thread.
			value = guiStyleSheet.get("text.font.style");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer textFontStyle = (Integer) value;

			// get the text font size
			value = guiStyleSheet.get("text.font.size");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer textFontSize = (Integer) value;

			// get the text font name
			value = guiStyleSheet.get("text.font.name");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			String textFontName = (String) value;

			// get the text horizontal alignment
			value = guiStyleSheet.get("text.horizontal_alignment");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer textHorizontalAlignment = (Integer) value;

			// get the text vertical alignment
			value = guiStyleSheet.get("text.vertical_alignment");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer textVerticalAlignment = (Integer) value;

			// get the text font color
			value = guiStyleSheet.get("text.color");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			ExtColor textColor = (ExtColor) value;

			// get the text insets
			value = guiStyleSheet.get("insets");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			ExtInsets insets = (ExtInsets) value;

			// Set the tab's attributes
			_textPanel.setAttributes(textFontStyle, textFontSize,
									 textFontName,
									 textHorizontalAlignment,
									 textVerticalAlignment,
									 textColor,
									 insets);

			//======================================================
			// Dealing with the Rectangle Object Tab of the Palette
			//

			// get the background color attribute, might return null
			value = guiStyleSheet.get("background.color");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			ExtColor backgroundColor = (ExtColor) value;

			// get the background bitmap attribute, might return null
			value = guiStyleSheet.get("background.bitmap");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Icon backgroundBitmap = (Icon) value;

			// get the DrawMode attribute, might return null
			value = guiStyleSheet.get("background.bitmap.draw_mode");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer backgroundBitmapDrawMode = (Integer) value;

			// get the HasShadow attribute, might return null
			value = guiStyleSheet.get("border.has.shadow");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Boolean borderHasShadow = (Boolean) value;

			// get the ShadowColor attribute, might return null
			value = guiStyleSheet.get("border.shadow.color");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			ExtColor borderShadowColor = (ExtColor) value;

			// get the Shape attribute, might return null
			value = guiStyleSheet.get("border.shape");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer borderShape = (Integer) value;

			// Set the tab's attributes
			_boxPanel.setAttributes(backgroundColor,
									backgroundBitmap,
									backgroundBitmapDrawMode,
									borderHasShadow,
									borderShadowColor,
									borderShape);


			//======================================================
			// Dealing with the Line Tab of the Palette
			//

			// get the line color attribute, might return null
			value = guiStyleSheet.get("line.color");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			ExtColor lineColor = (ExtColor) value;

			// get the line style attribute, might return null
			value = guiStyleSheet.get("line.style");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer lineStyle = (Integer) value;

			// get the line type attribute, might return null
			value = guiStyleSheet.get("line.type");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer lineType = (Integer) value;

			// get the line thickness attribute, might return null
			value = guiStyleSheet.get("line.thickness");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer lineThickness = (Integer) value;

			// get the direction attribute, might return null
			value = guiStyleSheet.get("direction");
			if (value instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			}// end-if
			Integer direction = (Integer) value;

			// Set the tab's attributes
			_linePanel.setAttributes(lineColor, lineStyle, lineType, lineThickness, direction);

			if (guiStyleSheet.get("background.color") instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			} //end-if

			if (guiStyleSheet.get("background.bitmap") instanceof StyleSheetMod.UndefinedStyle) {
				value = null;
			} // end-if

		} // end-run()

	} // end-inner-class-setStyleSheetOnSwingThred

	/**
	 * setMapPanel is a utility operation that sets the
	 * map panel value to the respective parameters.
	 *
	 */
	public void setMapPanel(Object colorValue, Object iconValue, Integer integerValue,
							int intValue1, int intValue2) {
		// A null colour or icon passes through these casts. An object of another type throws a
		// ClassCastException here, on the caller's thread, not on the Swing thread.
		_mapPanel.setAttributes((ExtColor) colorValue,
								(Icon) iconValue,
								integerValue,
								intValue1, intValue2);
	} //end-setMapPanel

	/**
	 * disposePanel disposes of this palette.
	 *
	 */

	protected void disposePanel() {
		// This closes the palette window itself. The static selectedIndex keeps its value for the
		// next palette that is created.
		super.dispose();
	} // end disposePanel()

	protected SSPanel getStyleSheetPanel() {
		return _ssPanel;
	}

	protected SSFeedBack getFeedBackPanel() {
		return _feedBack;
	}

	// ==========================================================================

	/**
	 * selectedIndex keeps track of which tab the user selected, so that the
	 * same tab is selected when the palette is created again.
	 * Selected is static which makes it a shared variable for all
	 * StylePalettes that might be present
	 *
	 */
	private static int selectedIndex = 0;

	private SSPanel _ssPanel;

	protected SSFeedBack _feedBack;

}
