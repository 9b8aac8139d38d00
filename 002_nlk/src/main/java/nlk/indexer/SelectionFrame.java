/*
 * Lets the user narrow a search by checking boxes: eleven resource types in the left column, seven
 * resource properties in the right, and an "all" box shown at the bottom of the right column. Each
 * box's label and its entry in fields come from the same I18N key, so findField maps a displayed
 * string back to a box index, and getSelected turns the checked boxes back into strings. A caller
 * loads a selection with setBoxes, which also remembers it. Cancel reloads that remembered
 * selection, while OK calls itemChanged on each registered SelectionFrameListener and then hides
 * the frame. Item listeners keep the "all" box and the specific boxes from being checked together.
 */
package nlk.indexer;

import core.util.I18N;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import nlk.util.IconMapper;

public class SelectionFrame extends JFrame
{
    /**
     * Set by addNotify the first time it runs, so the frame is enlarged for its insets only once.
     */
    boolean frameSizeAdjusted = false;

   JPanel topPanel = new JPanel();
    JPanel leftSide = new JPanel();
     JLabel JLabel1 = new JLabel();
    JPanel rightSide = new JPanel();
     JLabel JLabel2 = new JLabel();
    JPanel botPanel = new JPanel();
    JCheckBox resRelCb = new JCheckBox();
    JCheckBox webRelCb = new JCheckBox();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    JButton resetButton = new JButton();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();

    I18N _i18n;
    /**
     * Sizes both boxes and fields; the last index holds the "all" box, and the constructor fills
     * every index by hand, so changing this count means changing those assignments too.
     */
    int _numBoxes = 19;
    /**
     * Indices below this go in the left column; indices from here up to _allNum - 1 go in the
     * right column.
     */
    int _leftList = 11; // 2 less to exclude web and res.
    /**
     * Equals 18 with 19 boxes.
     */
    int _allNum = _numBoxes - 1; // the index in the array of all

    /**
     * Parallel arrays: fields[i] holds the same localized text as the label of boxes[i], so
     * matching a string against fields selects the box showing that text.
     */
    JCheckBox[] boxes = new JCheckBox[_numBoxes];
    String[] fields = new String[_numBoxes];

    boolean _advRes = false; // Are there advanced resource fields
    boolean _advWeb = false;

    /**
     * Only the references passed to setBoxes are kept, so changes a caller later makes to those
     * vectors also show up when Cancel restores them.
     */
    Vector _oldFields = null; // This stuff is used when someone
    Vector _oldTypes = null; // presses on the cancel button.

    /**
     * Holds SelectionFrameListener objects; notifyItemChanged casts every element to that type.
     */
    protected Vector _listeners = new Vector();

    public SelectionFrame(I18N i18n) {
        this._i18n = i18n;

        setTitle(_i18n.getString("Search"));
        setResizable(false);
        getContentPane().setLayout(new GridBagLayout());
        setSize(390,405);
        titledBorder1 = new TitledBorder(_i18n.getString("RestrictTo"));
        titledBorder2 = new TitledBorder(_i18n.getString("Advanced"));

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // Put the frame in the center of the screen
        setLocation(d.width/2 - 185, d.height/2 - 212);
        setVisible(false);
        topPanel.setBorder(titledBorder1);
        // One row, two columns: leftSide and rightSide each get half of the top panel.
        topPanel.setLayout(new GridLayout(1,2,0,0));
        // Row 0 spans all four grid columns and takes the spare space in both directions.
        getContentPane().add(topPanel, new GridBagConstraints(0,0,4,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(13,13,0,13),0,0));

        // The order matters, because the index decides both the column a box lands in and which
        // fields entry names it.
        boxes[0] = new JCheckBox(_i18n.getString("sCMap"));
        boxes[1] = new JCheckBox(_i18n.getString("sDT"));
        boxes[2] = new JCheckBox(_i18n.getString("sProject"));
        boxes[3] = new JCheckBox(_i18n.getString("sImage"));
        boxes[4] = new JCheckBox(_i18n.getString("sKnowledgeModel"));
        boxes[5] = new JCheckBox(_i18n.getString("sKnowledgeSoup"));
        boxes[6] = new JCheckBox(_i18n.getString("sMOM"));
        boxes[7] = new JCheckBox(_i18n.getString("sMovie"));
        boxes[8] = new JCheckBox(_i18n.getString("sSound"));
        boxes[9] = new JCheckBox(_i18n.getString("sText"));
        boxes[10] = new JCheckBox(_i18n.getString("sProp"));
        boxes[11] = new JCheckBox(_i18n.getString("sConcept"));
        boxes[12] = new JCheckBox(_i18n.getString("sDescription"));
        boxes[13] = new JCheckBox(_i18n.getString("sDisplayedComment"));
        boxes[14] = new JCheckBox(_i18n.getString("sHiddenComment"));
        boxes[15] = new JCheckBox(_i18n.getString("sKeyword"));
        boxes[16] = new JCheckBox(_i18n.getString("sLinkingPhrase"));
        boxes[17] = new JCheckBox(_i18n.getString("sTitle"));
        boxes[18] = new JCheckBox(_i18n.getString("sAll"));

        fields[0] = _i18n.getString("sCMap");
        fields[1] = _i18n.getString("sDT");
        fields[2] = _i18n.getString("sProject");
        fields[3] = _i18n.getString("sImage");
        fields[4] = _i18n.getString("sKnowledgeModel");
        fields[5] = _i18n.getString("sKnowledgeSoup");
        fields[6] = _i18n.getString("sMOM");
        fields[7] = _i18n.getString("sMovie");
        fields[8] = _i18n.getString("sSound");
        fields[9] = _i18n.getString("sText");
        fields[10] = _i18n.getString("sProp");
        fields[11] = _i18n.getString("sConcept");
        fields[12] = _i18n.getString("sDescription");
        fields[13] = _i18n.getString("sDisplayedComment");
        fields[14] = _i18n.getString("sHiddenComment");
        fields[15] = _i18n.getString("sKeyword");
        fields[16] = _i18n.getString("sLinkingPhrase");
        fields[17] = _i18n.getString("sTitle");
        fields[18] = _i18n.getString("sAll");

        //Set the fonts and stuff like that.
        Font fnt = new Font("Tahoma",0,11);

        //take care of action listening
        final SymItem symItem = new SymItem();
        // Each box sits one rowHeight below the one before, starting at y = 27; box 10, for
        // example, goes to y = 27 + 10 * 18 = 207.
        int rowHeight = 18;

        _leftList = 11; // no web or res groupings

        // With no layout manager, every child must be placed with setBounds or it will not show.
        leftSide.setLayout(null);
        topPanel.add(leftSide);
        JLabel1.setText(_i18n.getString("TypeOfResource"));
        JLabel1.setFont(fnt);
        leftSide.add(JLabel1);
        JLabel1.setBounds(18,3,144,rowHeight);

        for (int i = 0; i < _leftList; i++) {
            leftSide.add(boxes[i]);
            boxes[i].setFont(fnt);
            boxes[i].setBounds(30,27 + (i) * rowHeight,144,rowHeight);
            boxes[i].addItemListener(symItem);
        }

        rightSide.setLayout(null);
        topPanel.add(rightSide);
        JLabel2.setText(_i18n.getString("ResourceProperties"));
        JLabel2.setFont(fnt);
        rightSide.add(JLabel2);
        JLabel2.setBounds(9, 2, 144, 24);

        // Boxes 11 through 17 use rows 0 to 6 of the right column: box 11 at y = 27, box 17 at y =
        // 27 + 6 * 18 = 135.
        for (int i = _leftList; i < _numBoxes - 1; i++) {
            rightSide.add(boxes[i]);
            boxes[i].setFont(fnt);
            boxes[i].setBounds(21,27 + (i - _leftList) * rowHeight,144,rowHeight);
            boxes[i].addItemListener(symItem);
        }

        _allNum = _numBoxes - 1; // the index of all
        rightSide.add(boxes[_allNum]);
        boxes[_allNum].setFont(fnt);
        // Row _leftList - 1 is row 10, y = 207, so "all" lines up with the last left-hand box.
        boxes[_allNum].setBounds(21,27 + (_leftList - 1) * rowHeight,144,rowHeight);
        // Selected before its listener is attached, so this default fires no handler during
        // construction.
        boxes[_allNum].setSelected(true);
        boxes[_allNum].addItemListener(symItem);

        botPanel.setBorder(titledBorder2);
        botPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        // Row 1 stretches only horizontally, with internal padding of 344 by 34 pixels.
        getContentPane().add(botPanel, new GridBagConstraints(0,1,4,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,13,0,13),344,34));

        resRelCb.setText(_i18n.getString("SearchResRelated"));
        resRelCb.setFont(fnt);
        resRelCb.setEnabled(false);
        botPanel.add(resRelCb);
        webRelCb.setText(_i18n.getString("SearchWebRelated"));
        webRelCb.setFont(fnt);
        webRelCb.setEnabled(false);
        botPanel.add(webRelCb);

        resetButton.setFont(fnt);
        resetButton.setText("Reset Default");
        resetButton.setMargin(new Insets(2,12,2,12));
        getContentPane().add(resetButton, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,15,13,0),0,0));
        okButton.setFont(fnt);
        okButton.setText(_i18n.getString("OK"));
        // OK and Cancel are pinned to the same 69 by 25 size through every size setter.
        Dimension buttonSize = new Dimension(69,25);
        okButton.setMinimumSize(buttonSize);
        okButton.setPreferredSize(buttonSize);
        okButton.setMaximumSize(buttonSize);
        okButton.setSize(buttonSize);
        getContentPane().add(okButton, new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,75,13,0),0,0));
        cancelButton.setFont(fnt);
        cancelButton.setText(_i18n.getString("Cancel"));
        cancelButton.setMargin(new Insets(2,12,2,12));
        Dimension d2 = new Dimension(69,25);
        cancelButton.setMinimumSize(d2);
        cancelButton.setPreferredSize(d2);
        cancelButton.setMaximumSize(d2);
        cancelButton.setSize(d2);
        getContentPane().add(cancelButton, new GridBagConstraints(2,2,2,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,10,13,13),0,0));

        // One listener serves all three buttons and dispatches on the event source.
        SymAction lSymAction = new SymAction();
        resetButton.addActionListener(lSymAction);
        okButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
         // Set the icon if there is one
         ImageIcon icon = IconMapper.getCMapHeadIcon();
         if (icon != null) {
             this.setIconImage(icon.getImage());
        }
   }

    /**
     * No duplicate check: a listener added twice is notified twice.
     */
    public void addListener(SelectionFrameListener listener) {
        this._listeners.add(listener);
    }

    /**
     * itemChanged carries no data, so the new state has to be read from the frame, for example
     * through getSelected.
     */
    public void notifyItemChanged() {        
        Enumeration e = _listeners.elements();
        while(e.hasMoreElements()) {
        ((SelectionFrameListener) e.nextElement()).itemChanged();
        } 
    }
        
    /**
     * Clears boxes 0 through 17 and checks "all", then checks each box whose text is found.
     * Unknown strings are printed and skipped, and a null vector adds nothing. Both vectors are
     * searched against the whole fields array, so a string from either one can check any box. Each
     * setSelected call here also fires SymItem, but those handlers reach the same final state.
     * Example: selectedFields holding the sTitle text and null types leaves only box 17 checked.
     */
    public void setBoxes(Vector selectedFields, Vector selectedResTypes) {
    System.out.println("In setboxes");
       _oldFields = selectedFields;
       _oldTypes = selectedResTypes;

       for (int i = 0; i< _numBoxes - 1; i++) { 
       //Reset everything but all.
          boxes[i].setSelected(false);
       }

       boxes[_allNum].setSelected(true); // set all to true by default

       if ( selectedFields != null ) { 
          for (int i = 0; i < selectedFields.size(); i++) {
             int num = findField((String) selectedFields.get(i));
             if (num < 0) {
                 System.out.println("field " + selectedFields.get(i) + " was not in the field list");
             } else {
                 System.out.println("Setting field " + i);
                 boxes[num].setSelected(true);
                 boxes[_allNum].setSelected(false);
             }
          }
       }
       if ( selectedResTypes != null ) {
          for (int i = 0; i < selectedResTypes.size(); i++) {
             int num = findField((String) selectedResTypes.get(i));
             if (num < 0) {
                 System.out.println("field " + selectedResTypes.get(i) + " was not in the field list");
             } else {
                 System.out.println("Setting field " + i);
                 boxes[num].setSelected(true);
                 boxes[_allNum].setSelected(false);
             }
          }
       }
    }

    /**
     * Linear scan that returns the first index whose text equals the argument, or -1. A null
     * argument never equals a String, so it gives -1. If two keys localize to the same text, the
     * lower index wins.
     */
    public int findField(String field) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(field)) { 
                return i;
            }
        }
        return -1;
    }
    
    /** getSelected returns the selected values in the form of
    a vector of strings */
    public Vector getSelected() {
       Vector selected = new Vector();
       System.out.println("looking at selections");

       for (int i = 0; i < _numBoxes - 1; i++) {
          if (boxes[i].isSelected()) {
              System.out.println("Selected " + fields[i]);
              selected.add(fields[i]);
          }
       }
       return selected;
    }

     /**
      * The size is read before super.addNotify because insets only reflect window decorations once
      * the native peer exists. The frame then grows so the content area keeps its designed size.
      * With insets of 30 at the top and 4 on the other sides and no menu bar, 390 by 405 becomes
      * 398 by 439.
      */
     public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
       Dimension d = getSize();

        super.addNotify();

        if ( frameSizeAdjusted )
            return;
        frameSizeAdjusted = true;
        // Adjust size of frame according to the insets and menu bar
        Insets insets = getInsets();
        javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if ( menuBar != null )
            menuBarHeight = menuBar.getPreferredSize().height;
        setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height + menuBarHeight);
    }

    /**
     * Compares the source by identity against the three buttons; any other source is ignored.
     */
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == resetButton)
                resetButton_actionPerformed(event);
            else if (object == okButton)
                okButton_actionPerformed(event);
            else if (object == cancelButton)
                cancelButton_actionPerformed(event);
        }
    }

    void resetButton_actionPerformed(java.awt.event.ActionEvent event) {
        resetButton_actionPerformed_Interaction1(event);
    }

    /**
     * Restores the default of only "all" checked, but neither notifies listeners nor hides the
     * frame, so the change takes effect only through OK.
     */
    void resetButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
        for (int i = 0; i < boxes.length - 1; i++) {
            boxes[i].setSelected(false);
        }
        boxes[_allNum].setSelected(true);
    }

    void okButton_actionPerformed(java.awt.event.ActionEvent event) {
        okButton_actionPerformed_Interaction1(event);
    }

    /**
     * Listeners are told before the frame hides. Any exception is swallowed, so a throwing
     * listener stops the remaining ones and leaves the frame open with no message. OK does not
     * update _oldFields or _oldTypes; only setBoxes does.
     */
    void okButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
        try {
            notifyItemChanged();
            setVisible(false);
        } catch (Exception e) {
        }
    }

    void cancelButton_actionPerformed(java.awt.event.ActionEvent event) {
        cancelButton_actionPerformed_Interaction1(event);
    }

    /**
     * Listeners are not notified. If setBoxes was never called, both stored vectors are null and
     * only "all" ends up checked.
     */
    void cancelButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
        try {
            setBoxes(_oldFields, _oldTypes); //resets everything to what it was before
            setVisible(false);
        } catch (Exception e) {
        }
    }

    class SymItem implements java.awt.event.ItemListener {
        public void itemStateChanged(java.awt.event.ItemEvent event) {
            Object object = event.getSource();
            if (object == boxes[_allNum])
                allBox_itemStateChanged(event);
            else
                checkBox_itemStateChanged(event);
        }
    }

    void checkBox_itemStateChanged(java.awt.event.ItemEvent event) {
        checkBox_itemStateChanged_Interaction1(event);
    }

    /**
     * Checking any specific box clears "all". Clearing the last checked specific box re-checks
     * "all", which fires allBox_itemStateChanged, which clears boxes that are already clear.
     */
    void checkBox_itemStateChanged_Interaction1(java.awt.event.ItemEvent event) {
        if (((JCheckBox) event.getSource()).isSelected()) // unselect the allbox
            boxes[_allNum].setSelected(false);

        boolean nothingChecked = true;
        for (int i = 0; i < boxes.length - 1; i++) {
            if (boxes[i].isSelected()) {
                nothingChecked = false;
            }
        }

        if (nothingChecked) {
            boxes[_allNum].setSelected(true);
        }
    }

    void allBox_itemStateChanged(java.awt.event.ItemEvent event) {
        allBox_itemStateChanged_Interaction1(event);
    }

    /**
     * Only a check on "all" acts here. Unchecking it by hand while no other box is checked leaves
     * nothing checked, and getSelected then returns the same empty vector as when "all" is
     * checked.
     */
    void allBox_itemStateChanged_Interaction1(java.awt.event.ItemEvent event) {
        if (boxes[_allNum].isSelected()) {
            for (int i = 0; i < boxes.length - 1; i++) {
                boxes[i].setSelected(false);
            }
                // Each clear in the loop fires checkBox_itemStateChanged, so "all" is set once
                // more afterwards to make sure it ends up checked.
                boxes[_allNum].setSelected(true);
        }
    }
}
