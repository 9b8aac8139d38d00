/*
 * Adds comment editing and display for concept map nodes to a window framework. The framework
 * calls the life-cycle methods; addMenus and addEvtHandlers attach one window menu item and two
 * popup items, naming handlers by method-name strings that match the methods below.
 * handleCMapWndActivated stores the active map window in _cmapWnd, which the selection and comment
 * handlers use, so a window activation has to reach this module before either can run. Selection
 * events enable the Tools/Comment item, mouse moves show a node's displayed comment as a tooltip,
 * and the menu or popup opens a modal dialog whose OK button writes two texts into each selected
 * node's map.
 */
package nlk.comment;

import core.base.Core;
import core.base.CoreDialog;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;

import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapMouseMovedEvt;

public class CommentMod implements Module {

    /**
     * Keys into a node's reference map: COMMENT_DISPLAY holds the text shown as a tooltip, and
     * COMMENT_NOT_DISPLAY holds text seen only in the edit dialog.
     */
    public static String COMMENT_DISPLAY = "COMMENT_DISPLAY";
    public static String COMMENT_NOT_DISPLAY = "COMMENT_NOT_DISPLAY";

    /**
     * init for the module and store off the reference to the core
     *
     * @param core
     * @throws Exception
     */
    public void initialize(Core core) throws Exception {

        _core = core;

        // addMenus and handleComment read all labels, orders and mnemonics from this bundle, so
        // initialize has to run before them.
        _i18N = new I18N("nlk.comment.encodings.CommentMod");

    }

    /**
     * nothing to do here
     *
     * @throws Exception
     */
    public void registerDSTypes() throws Exception {
    }

    /**
     * nothing to do here
     *
     * @throws Exception
     */
    public void registerPopupTypes() throws Exception {
    }

    /**
     * add in the menu item
     *
     * @throws Exception
     */
    public void addMenus() throws Exception {
        // The order strings go through Integer.parseInt, so a non-numeric bundle value throws
        // NumberFormatException and no menus are added. The window menu takes its order from
        // commentMenuItemOrder, while both popups share commentPopupOrder.
        MenuItemParams menuItemParams =
                new MenuItemParams(
                        _i18N.getString("commentMenuText"),
                        Integer.parseInt(_i18N.getString("commentMenuItemOrder")),
                        SysUtils.getKeyCode(_i18N.getString("commentMenuMnenomic")));

        _core.addWndMenuItem(this, "CMapWnd", "Tools/Comment", menuItemParams);

        menuItemParams = new MenuItemParams(
            _i18N.getString("commentMenuText"),
                Integer.parseInt(_i18N.getString("commentPopupOrder")),
                SysUtils.getKeyCode(_i18N.getString("commentMenuMnenomic")));

        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Comment", menuItemParams);

        menuItemParams = new MenuItemParams(
            _i18N.getString("commentMenuText"),
                Integer.parseInt(_i18N.getString("commentPopupOrder")),
                SysUtils.getKeyCode(_i18N.getString("commentMenuMnenomic")));

        _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Comment", menuItemParams);

        // The Tools/Comment item starts disabled until handleCMapSelection votes true for a
        // selection that has a node.
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/Comment", false );

    }

    /**
     * add in the event handler
     *
     * @throws Exception
     */
    public void addEvtHandlers() throws Exception {
        _core.registerForModuleEvt(this, new CMapMouseMovedEvt(),this, "handleMouseMoved", 17);

        _core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this,
                "handleCMapWndActivated", 17);

        _core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), this,
                "handleCMapSelection", 17);

        // The window menu and both popups route to the same handleComment, so it has to work both
        // from the menu and from a right-click on a concept or linking phrase.
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/Comment",
                    new MenuItemChosenEvt(), this, "handleComment", 17 );

        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Comment",
                new MenuItemChosenEvt(), this, "handleComment", 17);

        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Comment",
                new MenuItemChosenEvt(), this, "handleComment", 17);

    }

    public void addDSInstances() throws Exception {
    }

    /**
     * nothing to do here.
     *
     * @throws Exception
     */
    public void getFromCore() throws Exception {
    }

    public void initCompleted() {
    }

    public String getName() {
        return "CommentMod";
    }

    public String getVersion() {
        return "1.0";
    }

    public String getDescription() {
        return "Allows a user to add comments to a node in a cmap";
    }

    public boolean okToTerminate() {
        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    public String getAuthorAddress() {
        return "module.author@mail.example";
    }

    /**
     * enable the menu item if a concept is selected
     *
     * @param evt
     * @throws Exception
     */
    public void handleCMapSelection(CMapEntitySelectionEvt evt) throws Exception {

        // Uses the window stored by handleCMapWndActivated. The loop stops at the first
        // GraphicalNode, so one node among several selected entities is enough to enable the item;
        // a selection with no node disables it.
        Enumeration ents = _cmapWnd.getCMapComponentInFocus().getSelectedGraphicalEntitys();
        GraphicalEntity ent = null;

        boolean entityFound = false;

        while (ents.hasMoreElements()){
            ent = (GraphicalEntity)ents.nextElement();

            if( ent instanceof GraphicalNode){
                entityFound = true;
                break;
            }
        }

        if(entityFound){
            _cmapWnd.setMenuItemEnableVote(this, "Tools/Comment", true);
        }else{
            _cmapWnd.setMenuItemEnableVote(this, "Tools/Comment", false);
        }
    }

    /**
     * show the comment of the node under the mouse as a long-lived tooltip
     * 
     * @param evt
     * @throws Exception
     */
    public void handleMouseMoved(CMapMouseMovedEvt evt) throws Exception {

        // The mouse point is in component coordinates, and it is converted to map coordinates
        // before the hit test so entities are found correctly when the map is scrolled or scaled.
        java.awt.Point currMapPoint = evt._cmapComp.ComponentToMap(evt._mevt.getPoint());
        GraphicalEntity ge = evt._cmapComp.getEntityAt(currMapPoint);


        if (ge instanceof GraphicalNode){

            String comment = (String)((GraphicalNode)ge).getNodeRef().get(COMMENT_DISPLAY);
            if(comment != null && comment.length() > 0){
                // ToolTipManager is shared across the whole application, so this long dismiss
                // delay affects every tooltip until a move over an uncommented spot restores
                // _normalTipDelay.
                ToolTipManager.sharedInstance().setDismissDelay(1000000);

                // StringTokenizer splits on whitespace, so the user's own line breaks and repeated
                // spaces collapse to single spaces. The count wraps after every tenth word: a
                // 23-word comment gets a <br> after words 10 and 20, leaving 3 words on the third
                // line. The <HTML> wrapper makes Swing render the breaks.
                StringTokenizer st = new StringTokenizer(comment);
                String output = "<HTML> ";
                int count = 0;

                //  line break after every ten words
                while(st.hasMoreTokens()){
                    output = output + st.nextToken() +" ";

                    if(count == 9){
                        output = output + "<br>";
                        count = 0;
                    }else{
                        count++;
                    }
                }

                output += "</HTML>";
                evt._cmapComp.setToolTipText(output);
            }else{
                // An empty or missing comment clears the tooltip, because a null text removes it,
                // and puts the delay back to normal. The OK button stores trimmed text, so a blank
                // comment is an empty string and lands here.
                ToolTipManager.sharedInstance().setDismissDelay(_normalTipDelay);
                evt._cmapComp.setToolTipText(null);
            }
        }else{
            ToolTipManager.sharedInstance().setDismissDelay(_normalTipDelay);
            evt._cmapComp.setToolTipText(null);
        }
    }

    /**
     * store reference
     *
     * @param evt
     * @throws Exception
     */
    public void handleCMapWndActivated(WndActivatedEvt evt) throws Exception {

        // The cast relies on this handler being registered only for windows of type "CMapWnd".
        _cmapWnd = (CMapWnd) evt._coreWnd;
    }

    /**
     * pop up a dialog to edit the comments of the selected node
     *
     * @param evt
     * @throws Exception
     */
    public void handleComment(MenuItemChosenEvt evt) throws Exception {

        // The dialog is modal, so the show() call at the end blocks until OK or Cancel hides it.
        _dialog = new CoreDialog(_cmapWnd, _i18N.getString("dialogTitle"),
                true);

        //check to see what is selection
        int count = 0;

        String comment = "";
        String not_visible = "";
        GraphicalEntity node = null;

        // Counts the selected nodes and keeps the two comments of the last node in the
        // enumeration, which prefill the text areas when only one node is selected.
        Enumeration ents = _cmapWnd.getCMapComponentInFocus().getSelectedGraphicalEntitys();
        GraphicalEntity ent = null;
            while(ents.hasMoreElements()){
                ent = (GraphicalEntity)ents.nextElement();

                if( ent instanceof GraphicalNode){

                    count++;

                    comment = (String)((GraphicalNode)ent).getNodeRef().get(COMMENT_DISPLAY);
                    not_visible = (String)((GraphicalNode)ent).getNodeRef().get(COMMENT_NOT_DISPLAY);
                    node = ent;
                }
            }
        //  several nodes selected: start with empty comments
        if(count > 1){
            // With several nodes the fields start blank, and pressing OK writes the same two texts
            // to all of them, replacing each node's own comments. The message tells the user about
            // this before the dialog opens.
            comment = "";
            not_visible = "";

            CoreOptionPane.showMessage(_cmapWnd,
                _i18N.getString("userInfoDialogTitle"),
                _i18N.getString("userInfoDialogInfo"),
                2);
        }else{
            SwingUtilities.convertPointToScreen(
                node.getBounds(_cmapWnd.getCMapComponentInFocus().getDrawingContext()).getLocation(),
                _cmapWnd.getCMapComponentInFocus());
        }

        Font fnt = new Font("Tahoma", Font.PLAIN, 11);

        _jta = new JTextArea(comment);
        _jta .setFont(new Font("Serif", Font.PLAIN, 12));
        _jta.setLineWrap(true);
        _jta.setWrapStyleWord(true);

        JScrollPane jsp = new JScrollPane(_jta);

        _jtaNotVisible = new JTextArea(not_visible);
        _jtaNotVisible .setFont(new Font("Serif", Font.PLAIN, 12));
        _jtaNotVisible.setLineWrap(true);
        _jtaNotVisible.setWrapStyleWord(true);

        JScrollPane jspNotVisble = new JScrollPane(_jtaNotVisible);

        JButton ok = new JButton(_i18N.getString("ok"));
        JButton cancel = new JButton(_i18N.getString("cancel"));

        JLabel temp = new JLabel(_i18N.getString("commentDisplayLabel"));
        temp.setFont(fnt);
        temp.setHorizontalAlignment(SwingConstants.RIGHT);
        temp.setVerticalAlignment(SwingConstants.TOP);
        // Both labels get the larger of the two preferred widths and heights so the two text areas
        // line up. For example, 90x15 and 120x15 become 120x15 each. The maximum height of 2000
        // lets the horizontal Box stretch them vertically while their width stays fixed.
        Dimension size = temp.getPreferredSize();

        JLabel temp1 = new JLabel(_i18N.getString("commentNotDisplayLabel"));
        temp1.setFont(fnt);
        temp1.setHorizontalAlignment(SwingConstants.RIGHT);
        temp1.setVerticalAlignment(SwingConstants.TOP);
        Dimension size2 = temp1.getPreferredSize();

        if(size.width < size2.width)
        {
            size.width = size2.width;
        }
        if(size.height < size2.height)
        {
            size.height = size2.height;
        }

        temp.setPreferredSize(size);
        temp.setMinimumSize(size);
        temp1.setPreferredSize(size);
        temp1.setMinimumSize(size);
        size = new Dimension(size.width, 2000);
        temp.setMaximumSize(size);
        temp1.setMaximumSize(size);

        Font font = new Font("Dialog", Font.PLAIN, 9);

        JLabel descLabel = new JLabel(_i18N.getString("displayDes"));
        descLabel.setFont(font);
        JLabel descLabel1 = new JLabel(_i18N.getString("notDisplayDes"));
        descLabel1.setFont(font);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(13,13,13,13));
        _dialog.getContentPane().setLayout(new BorderLayout());
        _dialog.getContentPane().add(mainPanel);

        Box buttonBox = Box.createHorizontalBox();
        buttonBox.setBorder(new EmptyBorder(10,0,0,0));
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(ok);
        buttonBox.add(Box.createHorizontalStrut(11));
        buttonBox.add(cancel);
        mainPanel.add(buttonBox, BorderLayout.SOUTH);

        // GridLayout gives the visible and hidden comment rows equal heights inside the fixed
        // 400x350 dialog.
        JPanel middlePanel = new JPanel(new GridLayout(2,1));

        Box nameBox = Box.createHorizontalBox();
        nameBox.add(temp);
        nameBox.add(Box.createHorizontalStrut(11));
        JPanel next = new JPanel(new BorderLayout());
        next.add(jsp, BorderLayout.CENTER);
        descLabel.setBorder(new EmptyBorder(4,0,7,0));
        next.add(descLabel, BorderLayout.SOUTH);
        nameBox.add(next);
        middlePanel.add(nameBox);

        Box serverBox = Box.createHorizontalBox();
        serverBox.add(temp1);
        serverBox.add(Box.createHorizontalStrut(11));
        JPanel next1 = new JPanel(new BorderLayout());
        next1.add(jspNotVisble, BorderLayout.CENTER);
        descLabel1.setBorder(new EmptyBorder(4,0,7,0));
        next1.add(descLabel1, BorderLayout.SOUTH);
        serverBox.add(next1);
        middlePanel.add(serverBox);
        mainPanel.add(middlePanel, BorderLayout.CENTER);


        ok.addActionListener(new ActionListener()
        {
            // The listener reads the selection again when OK is clicked, instead of reusing the
            // node found earlier. It puts the trimmed text of both areas into every selected
            // GraphicalNode and skips other entities.
            public void actionPerformed(ActionEvent ae)
            {
                //save information back to node;

               Enumeration ents = _cmapWnd.getCMapComponentInFocus().getSelectedGraphicalEntitys();
               while(ents.hasMoreElements()){
                   GraphicalEntity ent = (GraphicalEntity)ents.nextElement();

                   if( ent instanceof GraphicalNode){
                       ((GraphicalNode)ent).getNodeRef().put(COMMENT_DISPLAY, _jta.getText().trim());
                       ((GraphicalNode)ent).getNodeRef().put(COMMENT_NOT_DISPLAY, _jtaNotVisible.getText().trim());
                   }

               }

               // Hiding the modal dialog makes show() return in handleComment, which then disposes
               // it.
               _dialog.setVisible(false);
           }
        });

        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel only hides the dialog, so no node is changed.
                _dialog.setVisible(false);
            }
        });




        _dialog.setSize(400,350);
        _dialog.setResizable(false);

        _dialog.centerOnScreen();

        // Each call builds a new dialog and text areas and replaces the fields that the listeners
        // read. dispose runs after the modal show() returns, which releases the window's
        // resources.
        _dialog.show();
        _dialog.dispose();
    }

    private Core _core = null;
    private JTextArea _jta;
    private JTextArea _jtaNotVisible;
    private CoreDialog _dialog;
    private CMapWnd _cmapWnd;

    private I18N _i18N;
    /**
     * The dismiss delay is read once, when the module is created and before handleMouseMoved
     * changes it, so it can be put back later.
     */
    private int _normalTipDelay = javax.swing.ToolTipManager.sharedInstance().getDismissDelay();
}
