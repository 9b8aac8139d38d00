/*
 * Builds a Swing panel for editing how selected style-sheet entities draw text: font family, size,
 * bold and italic, colour, padding, and horizontal and vertical alignment. setAttributes pushes
 * model values into the controls and keeps each value as a "style" client property on one control
 * per attribute. commitStyleChange later reads those properties back, works out the one attribute
 * a control changed, sends it to the StyleSheetMod with setSelectedEntitiesAttribute, and redraws
 * the panel through setAttributes. Each UI update runs on the event dispatch thread, through small
 * Runnable inner classes posted with SwingUtilities.invokeLater. The inherited bIgnoreChanges flag
 * stays raised while setAttributes is setting the controls.
 */
package nlk.styleSheets;

import core.exception.ImageNotFoundXcp;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nlk.base.ExtColor;
import nlk.base.ExtInsets;
import nlk.util.ColorPickerButton;

/**
 * Depends on _i18n, _dlgFont, _itemListener, _actionListener, _styleMod and bIgnoreChanges, all
 * inherited from StylePanel.
 */
public class TextPanel extends StylePanel {
    protected JComboBox			_fontSizeCb;
    /**
     * Preset sizes offered in the size combo, stored as strings. The combo is editable, so a typed
     * size outside this list is also accepted and parsed on commit.
     */
    protected Vector			_fontSizes = new Vector();
    protected JComboBox			_fontNameCb;
    /**
     * System font family names plus one trailing blank entry " ", which stands for no usable font.
     * setAttributes searches this array to decide whether a model font can be shown.
     */
    protected String[]			_fontNames;
    /**
     * Besides being the bold toggle, this button's "style" client property holds the combined Font
     * style bits, which the italic button shares.
     */
    protected JButton			_boldBtn;
    protected JButton			_italicBtn;
    protected ColorPickerButton	_txtColorBtn;
    /**
     * Its "style" property holds the current ExtInsets, but only the left inset is displayed and
     * edited.
     */
    protected JTextField		_paddingFld;
    /**
     * Its "style" property carries the horizontal alignment code for all three horizontal buttons.
     */
    protected JButton			_alignLeftBtn;
    protected JButton			_alignCenterBtn;
    protected JButton			_alignRightBtn;
    /**
     * Its "style" property carries the vertical alignment code for all three vertical buttons.
     */
    protected JButton			_alignTopBtn;
    protected JButton			_alignVertCenterBtn;
    protected JButton			_alignBottomBtn;


    /**
     * Creates every control and then calls layoutPanel. Each icon path is the "icons" resource
     * string with the image file name appended.
     */
    public TextPanel(StyleSheetMod i_model) {
        super(i_model);

        _fontSizes.addElement("9");
        _fontSizes.addElement("10");
        _fontSizes.addElement("12");
        _fontSizes.addElement("14");
        _fontSizes.addElement("16");
        _fontSizes.addElement("18");
        _fontSizes.addElement("24");
        _fontSizes.addElement("32");
        _fontSizes.addElement("48");
        _fontSizeCb = new JComboBox(_fontSizes);
        _fontSizeCb.setEditable(true);
        // The size combo reports through the item listener, while the font name combo and the
        // padding field use the action listener.
        _fontSizeCb.addItemListener(_itemListener);
        _fontSizeCb.setToolTipText( _i18n.getString("FontSizeTip"));

        // If an icon cannot be loaded, the stack trace is printed and construction carries on.
        try {
            String icons = _i18n.getString("icons");
            _alignLeftBtn = new JButton(ImageLoader.getImageAsImageIcon(this, icons+"AlignTxtLeft.gif"));
            fixUpButton(_alignLeftBtn,  _i18n.getString("TextAlignLeftTip") );

            _alignCenterBtn = new JButton(ImageLoader.getImageAsImageIcon(this, icons+"AlignTxtCenter.gif"));
            fixUpButton(_alignCenterBtn,  _i18n.getString("TextAlignCenterTip") );

            _alignRightBtn = new JButton(ImageLoader.getImageAsImageIcon(this, icons+"AlignTxtRight.gif"));
            fixUpButton(_alignRightBtn,  _i18n.getString("TextAlignRightTip") );

            _alignTopBtn = new JButton(ImageLoader.getImageAsImageIcon(this, icons+"AlignTxtTop.gif"));
            fixUpButton(_alignTopBtn,  _i18n.getString("TextAlignTopTip") );

            _alignVertCenterBtn = new JButton(ImageLoader.getImageAsImageIcon(this, icons+"AlignTxtVCenter.gif"));
            fixUpButton(_alignVertCenterBtn,  _i18n.getString("TextAlignMiddleTip") );

            _alignBottomBtn = new JButton(ImageLoader.getImageAsImageIcon(this, icons+"AlignTxtBottom.gif"));
            fixUpButton(_alignBottomBtn,  _i18n.getString("TextAlignBottomTip") );

            _boldBtn = new JButton(ImageLoader.getImageAsImageIcon(this, icons+"Bold.gif"));
            fixUpButton(_boldBtn, _i18n.getString("TextBoldTip") );

            _italicBtn = new JButton(ImageLoader.getImageAsImageIcon(this, icons+"Italic.gif"));
            fixUpButton(_italicBtn, _i18n.getString("TextItalicTip") );

            _txtColorBtn = new ColorPickerButton(ImageLoader.getImageAsImageIcon(this, icons+"type_color1.gif"));
            fixUpButton(_txtColorBtn, _i18n.getString("TextColorTip") );

        } catch (ImageNotFoundXcp xcp) {
            xcp.printStackTrace();
        }

        // Starts from the Toolkit font list and replaces it with the local graphics environment's
        // family names. If that lookup throws, the Toolkit list is kept.
        String[] fontNames = Toolkit.getDefaultToolkit().getFontList();

        try {
            fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        } catch (Exception xcpugafix) {}

        _fontNames = new String[fontNames.length+1];          // make room for the blank entry
        System.arraycopy(fontNames, 0, _fontNames, 0, fontNames.length);
        // The blank goes last, so with N system fonts the array has N+1 entries and " " sits at
        // index N. setAttributes selects it whenever no font applies.
        _fontNames[fontNames.length] = " ";

        _fontNameCb = new JComboBox(_fontNames);
        // Sets the same iTouchedIt client property that the size combo is given before a
        // programmatic reselect in the commit path.
        _fontNameCb.putClientProperty("iTouchedIt", "true");
        _fontNameCb.addActionListener(_actionListener);
        _fontNameCb.setEditable(false);
        _fontNameCb.setToolTipText( _i18n.getString("FontNameTip"));

        _paddingFld = new JTextField();
        _paddingFld.addActionListener(_actionListener);
        _paddingFld.setHorizontalAlignment(SwingConstants.RIGHT);
        _paddingFld.setToolTipText( _i18n.getString("TextPaddingTip"));

        layoutPanel();
    }


    /**
     * Stacks three rows vertically: the font row on top, then a row with the style panel and the
     * padding panel split by a 2-pixel strut, then the alignment row. Each group gets an etched
     * titled border drawn in _dlgFont.
     */
    public void layoutPanel() {
        // This smaller 10-point sans-serif font is applied only to the two combos and the padding
        // field.
        Font f = new Font("SansSerif", Font.PLAIN, 10);
        Box vbox = Box.createVerticalBox();
        JPanel fontPnl = new MyCenteredBox();
        Box styleAlignBox = Box.createHorizontalBox();
        JPanel stylePnl = new MyCenteredBox();
        JPanel paddingPnl = new MyCenteredBox();
        JPanel alignPnl = new MyCenteredBox();

        setLayout(new BorderLayout());

        add(vbox);
        vbox.add(fontPnl);
        vbox.add(styleAlignBox);
        styleAlignBox.add(stylePnl);
        styleAlignBox.add(Box.createHorizontalStrut(2));
        styleAlignBox.add(paddingPnl);
        vbox.add(alignPnl);

        fontPnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                                         new EtchedBorder(),
                                         _i18n.getString("textFontPanel"),
                                         TitledBorder.LEFT,
                                         TitledBorder.TOP,
                                         _dlgFont),
                                         BorderFactory.createEmptyBorder(0,0,0,0)));
        // Minimum and preferred are set to the same 110 by 20 size so the name combo is not shrunk
        // below it. The size combo gets 40 by 20 the same way.
        Dimension d = new Dimension(110,20);
        _fontNameCb.setFont(f);
        _fontNameCb.setMinimumSize(d);
        _fontNameCb.setPreferredSize(d);
        d = new Dimension(40,20);
        _fontSizeCb.setFont(f);
        _fontSizeCb.setMinimumSize(d);
        _fontSizeCb.setPreferredSize(d);
        fontPnl.add(_fontNameCb);
        fontPnl.add(Box.createHorizontalStrut(5));
        fontPnl.add(_fontSizeCb);

        stylePnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                                         new EtchedBorder(),
                                         _i18n.getString("textStylePanel"),
                                         TitledBorder.LEFT,
                                         TitledBorder.TOP,
                                         _dlgFont),
                                         BorderFactory.createEmptyBorder(0,0,0,0)));
        stylePnl.add(_boldBtn);
        stylePnl.add(Box.createHorizontalStrut(5));
        stylePnl.add(_italicBtn);
        stylePnl.add(Box.createHorizontalStrut(8));
        stylePnl.add(new JSeparator(SwingConstants.VERTICAL));
        stylePnl.add(Box.createHorizontalStrut(6));
        stylePnl.add(_txtColorBtn);

        paddingPnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                                         new EtchedBorder(),
                                         _i18n.getString("textPadding"),
                                         TitledBorder.CENTER,
                                         TitledBorder.TOP,
                                         _dlgFont),
                                         BorderFactory.createEmptyBorder(0,0,0,0)));
        // Setting the maximum as well fixes the padding field at 25 by 25, so the box layout
        // cannot stretch it across the row.
        d = new Dimension(25,25);
        _paddingFld.setFont(f);
        _paddingFld.setMinimumSize(d);
        _paddingFld.setPreferredSize(d);
        _paddingFld.setMaximumSize(d);
        paddingPnl.add(_paddingFld);

        alignPnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                                         new EtchedBorder(),
                                         _i18n.getString("textAlignment"),
                                         TitledBorder.LEFT,
                                         TitledBorder.TOP,
                                         _dlgFont),
                                         BorderFactory.createEmptyBorder(0,0,0,0)));
        // The horizontal buttons come first (left, center, right), then a vertical separator, then
        // the vertical buttons (top, middle, bottom).
        alignPnl.add(_alignLeftBtn);
        alignPnl.add(Box.createHorizontalStrut(2));
        alignPnl.add(_alignCenterBtn);
        alignPnl.add(Box.createHorizontalStrut(2));
        alignPnl.add(_alignRightBtn);
        alignPnl.add(Box.createHorizontalStrut(5));
        alignPnl.add(new JSeparator(SwingConstants.VERTICAL));
        alignPnl.add(Box.createHorizontalStrut(3));
        alignPnl.add(_alignTopBtn);
        alignPnl.add(Box.createHorizontalStrut(2));
        alignPnl.add(_alignVertCenterBtn);
        alignPnl.add(Box.createHorizontalStrut(2));
        alignPnl.add(_alignBottomBtn);
    }


    /**
     * Captures one set of attribute values and posts itself to the event queue from its own
     * constructor, so creating it is enough. run then repeats the setAttributes call on the Swing
     * thread, where the thread check passes.
     */
    public class setAttributesOnSwingThread implements Runnable {
        protected Integer  fontStyle;
        protected Integer  fontSize;
        protected String   fontName;
        protected Integer horzTxtAlignment;
        protected Integer  verTxtAlignment;
        protected ExtColor txtColor;
        protected ExtInsets padding;

        public setAttributesOnSwingThread(Integer i_fontStyle, Integer i_fontSize, String i_fontName, Integer i_horzTxtAlignment, Integer i_verTxtAlignment, ExtColor i_txtColor, ExtInsets i_padding) {
            fontStyle = i_fontStyle;
            fontSize = i_fontSize;
            fontName = i_fontName;
            horzTxtAlignment = i_horzTxtAlignment;
            verTxtAlignment = i_verTxtAlignment;
            txtColor = i_txtColor;
            padding = i_padding;
            SwingUtilities.invokeLater(this);
        }

        public void run() {
            setAttributes(fontStyle, fontSize, fontName, horzTxtAlignment, verTxtAlignment, txtColor, padding);
        }
    }


    /**
     * Pushes model values into the controls, with null shown as blank or as a default. It can be
     * called from any thread. Off the event dispatch thread it only queues a copy of the call and
     * returns at once, so the controls change after it returns.
     */
    public synchronized void setAttributes(Integer i_fontStyle, Integer i_fontSize, String i_fontName, Integer i_horzTxtAlignment, Integer i_verTxtAlignment, ExtColor i_txtColor, ExtInsets i_padding) {
        if (! SwingUtilities.isEventDispatchThread() ) {
            // hand the update over to the Swing thread
            new setAttributesOnSwingThread(i_fontStyle, i_fontSize, i_fontName, i_horzTxtAlignment, i_verTxtAlignment, i_txtColor, i_padding);
            return;
        }
        // ensure that the change does not get propagated back; i.e. ignore the resulting swing events.
        bIgnoreChanges = true;

        // map the misspelled font name to the real one
        if (i_fontName != null && i_fontName.equals("SanSerif"))
            i_fontName = "SansSerif";

        // The style bits are stored before the toggles, and both toggles are cleared first so a
        // null style leaves neither selected. For example, style 3 (BOLD|ITALIC) selects both
        // buttons, while style 2 selects only italic.
        _boldBtn.putClientProperty("style", i_fontStyle);
        _boldBtn.setSelected(false);
        _italicBtn.setSelected(false);
        if (i_fontStyle != null) {
            _boldBtn.setSelected( 0 != (i_fontStyle.intValue() & Font.BOLD) );
            _italicBtn.setSelected( 0 != (i_fontStyle.intValue() & Font.ITALIC) );
        }

        // A null size selects " ", which is not one of the presets. Otherwise the number is
        // selected as text, so 14 becomes "14".
        _fontSizeCb.putClientProperty("style", i_fontSize);
        if (i_fontSize == null)
            _fontSizeCb.setSelectedItem(" ");
        else
            _fontSizeCb.setSelectedItem(i_fontSize.toString());


        // The name is kept only if it exactly equals an entry of _fontNames; the comparison uses
        // equals, so case matters.
        _fontNameCb.putClientProperty("style", i_fontName);
        if (i_fontName != null) {
            boolean bIsInBox = false;
            for (int i=0; i<_fontNames.length; i++)
                if (i_fontName.equals(_fontNames[i])) {
                    _fontNameCb.setSelectedItem(i_fontName);
                    bIsInBox = true;
                }
            if (!bIsInBox) {
                // the font is not in the list, so forget it
                _fontNameCb.putClientProperty("style", null);
                _fontNameCb.setSelectedItem(" ");
            }
        } else
            _fontNameCb.setSelectedItem(" ");

        // A null horizontal alignment shows center as selected by default. Otherwise the button
        // whose code matches is selected: SwingConstants.LEFT for left, 3 for right, 1 for center.
        // Any other code selects none of them.
        _alignLeftBtn.putClientProperty("style", i_horzTxtAlignment);
        if (i_horzTxtAlignment == null) {
            _alignLeftBtn.setSelected(false);
            _alignRightBtn.setSelected(false);
            _alignCenterBtn.setSelected(true);
        } else {
            _alignLeftBtn.setSelected( i_horzTxtAlignment.intValue() == SwingConstants.LEFT );
            _alignRightBtn.setSelected( i_horzTxtAlignment.intValue() == 3 );
            _alignCenterBtn.setSelected( i_horzTxtAlignment.intValue() == 1 );
        }

        // The vertical buttons follow the same scheme: null shows middle, and the codes 4, 1 and 5
        // select top, middle and bottom.
        _alignTopBtn.putClientProperty("style", i_verTxtAlignment);
        if (i_verTxtAlignment == null) {
            _alignTopBtn.setSelected(false);
            _alignVertCenterBtn.setSelected(true);
            _alignBottomBtn.setSelected(false);
        } else {
            _alignTopBtn.setSelected( i_verTxtAlignment.intValue() == 4 );
            _alignVertCenterBtn.setSelected( i_verTxtAlignment.intValue() == 1 );
            _alignBottomBtn.setSelected( i_verTxtAlignment.intValue() == 5 );
        }


        // With no colour, the button shows the panel's own background while the stored property
        // stays null.
        _txtColorBtn.putClientProperty("style", i_txtColor);
        if (i_txtColor == null) {
            _txtColorBtn.setColor(new ExtColor(getBackground()));
        } else
            _txtColorBtn.setColor(i_txtColor);

        // The empty text shown for null padding is later skipped by the commit path, which ignores
        // blank input.
        _paddingFld.putClientProperty("style", i_padding);
        if (i_padding == null) {
            _paddingFld.setText("");
        } else {
            _paddingFld.setText(String.valueOf(i_padding.left));    // only the left inset is shown
        }

        // Called only after every selected flag above is set, for the six alignment buttons and
        // the two style buttons. The colour button is not included.
        updateToggleBtn(_alignTopBtn);
        updateToggleBtn(_alignVertCenterBtn);
        updateToggleBtn(_alignBottomBtn);
        updateToggleBtn(_alignLeftBtn);
        updateToggleBtn(_alignRightBtn);
        updateToggleBtn(_alignCenterBtn);
        updateToggleBtn(_boldBtn);
        updateToggleBtn(_italicBtn);

        // now that we're done with this, it would be nice to be able to get changes again.
        bIgnoreChanges = false;
    }



    /**
     * Always queued with invokeLater, even when called on the event thread, so the commit runs
     * after the current event has finished.
     */
    public void commitStyleChange(Object obj, int i_actNdx) {
        new commitStyleChangeOnSwingThread(obj, i_actNdx);
    }

    /**
     * Turns one control's change into at most one model attribute update.
     */
    public class commitStyleChangeOnSwingThread implements Runnable {
            protected Object obj;
            protected int selection;

            public commitStyleChangeOnSwingThread(Object obj, int i_actNdx) {
                this.obj = obj;
                this.selection = i_actNdx;
                SwingUtilities.invokeLater(this);
            }

            public void run() {

                // A disabled panel commits nothing.
                if (! isEnabled()) {
                    return;
                }

                // Current values come from the "style" client properties that setAttributes
                // stored, not from what the controls show. Each branch below updates only its own
                // local before the final setAttributes call.
                Integer    fontStyle = (Integer )_boldBtn.getClientProperty("style");
                Integer    fontSize = (Integer )_fontSizeCb.getClientProperty("style");
                String     fontName = (String  )_fontNameCb.getClientProperty("style");
                Integer     horzTxtAlignment = (Integer )_alignLeftBtn.getClientProperty("style");
                Integer     verTxtAlignment = (Integer )_alignTopBtn.getClientProperty("style");
                ExtColor   txtColor = (ExtColor)_txtColorBtn.getClientProperty("style");
                ExtInsets padding = (ExtInsets)_paddingFld.getClientProperty("style");

                String attrName = null;
                Object value = null;

                // Bold and italic flip their own bit with XOR and keep the other bit. With style 2
                // (ITALIC), bold gives 2^1 = 3, and pressing bold again gives 3^1 = 2. A null
                // style starts from the pressed bit alone.
                if (obj == _boldBtn) {
                    attrName = "text.font.style";
                    if (fontStyle == null)
                        value = fontStyle = new Integer(Font.BOLD);
                    else
                        value = fontStyle = new Integer(fontStyle.intValue() ^ Font.BOLD);
                } else if (obj == _italicBtn) {
                    attrName = "text.font.style";
                    if (fontStyle == null)
                        value = fontStyle = new Integer(Font.ITALIC);
                    else
                        value = fontStyle = new Integer(fontStyle.intValue() ^ Font.ITALIC);
                } else if (obj == _alignLeftBtn) {
                    // The alignment buttons act like radio buttons: pressing the one already
                    // active returns without touching the model.
                    if (horzTxtAlignment != null && horzTxtAlignment.intValue() == SwingConstants.LEFT)
                        return;
                    attrName = "text.horizontal_alignment";
                    value = horzTxtAlignment = new Integer(SwingConstants.LEFT);
                } else if (obj == _alignRightBtn) {
                    if (horzTxtAlignment != null && horzTxtAlignment.intValue() == 3)
                        return;
                    attrName = "text.horizontal_alignment";
                    value = horzTxtAlignment = new Integer(3);
                } else if (obj == _alignCenterBtn) {
                    if (horzTxtAlignment != null && horzTxtAlignment.intValue() == 1)
                        return;
                    attrName = "text.horizontal_alignment";
                    value = horzTxtAlignment = new Integer(1);
                } else if (obj == _alignTopBtn) {
                    if (verTxtAlignment != null && verTxtAlignment.intValue() == 4)
                        return;
                    attrName = "text.vertical_alignment";
                    value = verTxtAlignment = new Integer(4);
                } else if (obj == _alignBottomBtn) {
                    if (verTxtAlignment != null && verTxtAlignment.intValue() == 5)
                        return;
                    attrName = "text.vertical_alignment";
                    value = verTxtAlignment = new Integer(5);
                } else if (obj == _alignVertCenterBtn) {
                    if (verTxtAlignment != null && verTxtAlignment.intValue() == 1)
                        return;
                    attrName = "text.vertical_alignment";
                    value = verTxtAlignment = new Integer(1);
                } else if (obj == _fontSizeCb) {
                    // The picked or typed text must parse as an integer. "12" gives 12, while
                    // "abc" or the blank entry leaves value null.
                    try{
                        value = new Integer( (String)_fontSizeCb.getSelectedItem() );
                    } catch (Exception xcpNumberFormat) {}
                    if (value == null) {  // can be no number, or the blank space at the end of the combo
                        if (fontSize != null) {
                            // Reselecting restores the last valid size. With no stored size, the
                            // bad text stays and only the beep signals the problem.
                            _fontSizeCb.putClientProperty("iTouchedIt", "true");
                            _fontSizeCb.setSelectedItem(fontSize.toString());  // restore the last valid size
                        }
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    // Re-entering the current size is not sent to the model.
                    if (fontSize != null && ((Integer)value).intValue() == fontSize.intValue())
                        return;

                    attrName = "text.font.size";
                    fontSize = (Integer)value;
                } else if (obj == _fontNameCb) {
                    // Both the trailing blank entry and reselecting the current font return early.
                    value = _fontNameCb.getSelectedItem();
                    if (value == null || ((String)value).equals(" ")) // must be an empty selection.
                        return;

                    if (((String)value).equals(fontName))
                        return;

                    attrName = "text.font.name";
                    fontName = (String)value;
                } else if (obj == _paddingFld) {
                    String s = _paddingFld.getText();
                    // Only blank input is ignored here. Input such as " 5" is not blank, but it
                    // fails Integer.parseInt because of the space.
                    if (s.trim().equals(""))
                        return;

                    int i;
                    try {
                        i = Integer.parseInt(s);
                    } catch (NumberFormatException xcpNumberFormat) {
                        // not a number, so restore the last valid padding
                        _paddingFld.setText(padding == null ? "" : String.valueOf(padding.left));
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    // Only the left inset is compared, which matches what the field shows.
                    if (padding != null && padding.left == i)
                        return;

                    attrName = "insets";
                    // One number sets all four sides, so typing 4 sends insets 4,4,4,4 under the
                    // "insets" attribute.
                    padding = new ExtInsets(i,i,i,i);
                    value = padding;
                } else if (obj == _txtColorBtn) {
                    // Reads the picker's _currentColor field directly. The same reference or an
                    // equal colour counts as no change.
                    ExtColor c = _txtColorBtn._currentColor;
                    if (c == txtColor || c.equals(txtColor))
                        return;
                    attrName = "text.color";
                    txtColor = c;
                    value = txtColor;
                }
                // The model receives the single changed attribute. setAttributes then redraws
                // every control from the updated locals, and because run is on the event thread it
                // applies at once.
                _styleMod.setSelectedEntitiesAttribute(attrName, value);
                setAttributes(fontStyle, fontSize, fontName, horzTxtAlignment, verTxtAlignment, txtColor, padding);
            }
    }


    /**
     * Overrides enabling so the work is always queued on the event thread. The panel's own enabled
     * state is set by superSetEnabled at the end of run.
     */
    public void setEnabled(boolean bEnabled) {
        new setEnabledOnSwingThread(bEnabled);
    }

    public class setEnabledOnSwingThread implements Runnable {
            protected boolean bEnabled;

            public setEnabledOnSwingThread(boolean i_bEnabled) {
                bEnabled = i_bEnabled;
                SwingUtilities.invokeLater(this);
            }

            /**
             * Disabling also makes the size combo and padding field non-editable and passes each
             * button to setCompDisabled. Enabling reverses both.
             */
            public void run() {
                if (! bEnabled) {
                    _fontSizeCb.setEnabled(false);
                    _fontNameCb.setEnabled(false);
                    _paddingFld.setEnabled(false);
                    _fontSizeCb.setEditable(false);
                    _paddingFld.setEditable(false);
                    setCompDisabled(_boldBtn);
                    setCompDisabled(_italicBtn);
                    setCompDisabled(_alignLeftBtn);
                    setCompDisabled(_alignRightBtn);
                    setCompDisabled(_alignCenterBtn);
                    setCompDisabled(_alignTopBtn);
                    setCompDisabled(_alignVertCenterBtn);
                    setCompDisabled(_alignBottomBtn);
                    setCompDisabled(_txtColorBtn);
                } else {
                    _fontSizeCb.setEnabled(true);
                    _fontNameCb.setEnabled(true);
                    _paddingFld.setEnabled(true);
                    _fontSizeCb.setEditable(true);
                    _paddingFld.setEditable(true);
                    _boldBtn.setEnabled(true);
                    _italicBtn.setEnabled(true);
                    _alignLeftBtn.setEnabled(true);
                    _alignRightBtn.setEnabled(true);
                    _alignCenterBtn.setEnabled(true);
                    _alignTopBtn.setEnabled(true);
                    _alignVertCenterBtn.setEnabled(true);
                    _alignBottomBtn.setEnabled(true);
                    _txtColorBtn.setEnabled(true);

                    // After re-enabling, the stored "style" values are pushed back through
                    // setAttributes so the controls show the current style again.
                    Integer    fontStyle = (Integer )_boldBtn.getClientProperty("style");
                    Integer    fontSize = (Integer )_fontSizeCb.getClientProperty("style");
                    String     fontName = (String  )_fontNameCb.getClientProperty("style");
                    Integer    horzTxtAlignment = (Integer )_alignLeftBtn.getClientProperty("style");
                    Integer    verTxtAlignment = (Integer )_alignTopBtn.getClientProperty("style");
                    ExtColor   txtColor = (ExtColor)_txtColorBtn.getClientProperty("style");
                    ExtInsets padding = (ExtInsets)_paddingFld.getClientProperty("style");

                    setAttributes(fontStyle, fontSize, fontName, horzTxtAlignment, verTxtAlignment, txtColor, padding);
                }

                // Runs in both branches, after the controls themselves have been updated.
                superSetEnabled(bEnabled);

        }
    }

}
