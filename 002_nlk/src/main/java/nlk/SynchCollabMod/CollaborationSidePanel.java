/*
 * Shows a chat side panel for a concept-map collaboration session, with a read-only message
 * history, a participant list with a live count, and an input area with a send button. The
 * constructor takes a chat room id from the resource id of the map in focus in the parent window,
 * builds the widgets, then adds the local user as the first contact. Typed text goes out through
 * sendAction when Enter is released or the button is clicked. It is wrapped in a ChatMessage
 * addressed to the room and handed to the collaboration client, and the input is cleared and the
 * text echoed locally through receiveMessage. The contact methods are synchronized on the panel
 * and keep the list model and the count label in step.
 */
package nlk.SynchCollabMod;

import core.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import nlk.SynchCollabMod.messages.ChatMessage;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;

/**
 * A <code>JPanel</code> containing a chat panel for the collaboration clients
 * and the collaboration server.
 * 
 */
public class CollaborationSidePanel extends JPanel{
    
    /**
     * Constructor.
     * @param parentWnd the <code>CMapWnd</code> to which this panel belongs
     * @param collaborationClient the <code>CollaborationClient</code> to use
     * @param userName the name to use in the collaboration session
     */
    public CollaborationSidePanel(CMapWnd parentWnd,
                                  CollaborationClient collaborationClient,
                                  String userName){
        // The null checks run before any field is set, so a bad argument fails with the parameter
        // name as its message and no widgets are built.
        if(parentWnd == null){
            throw new NullPointerException("parentWnd");
        }
        if(collaborationClient == null){
            throw new NullPointerException("collaborationClient");
        }
        if(userName == null){
            throw new NullPointerException("userName");
        }        
        
        _parentWnd = parentWnd;
        _collaborationClient = collaborationClient;
        _userName = userName;
        _i18n = new I18N("nlk.SynchCollabMod.encodings.CollaborationSidePanel");
       
        // The room name is the string form of the resource id of the map in focus at construction
        // time; sendAction rebuilds an ObjectId from it for every message, so a later focus change
        // does not move this panel to another room.
        _chatRoomName = parentWnd.getCMapComponentInFocus()
                                .getGraphicalConceptMapRef()
                                .getConceptMapRef()
                                .getResourceInfoRef()
                                .getResourceId()
                                .toString();
        // initComponents must run before addNewContact, because the count label and message area
        // it writes to are created there; _listModel and _usersList already exist from their field
        // initializers.
        initComponents();
        // The local user is listed and announced in the message area exactly like any joining
        // contact.
        addNewContact(_userName);
    }
    
    /**
     * Get the id of the Wnd that created this panel
     * 
     * @return the id of the Wnd that created this panel
     */
    public ObjectId getParentWndId(){
        // This is the parent window's own resource id, taken at call time, which need not equal
        // _chatRoomName, since that comes from the map that was in focus.
        return _parentWnd.getResourceInfo().getResourceId();
    }

    /**
     * Add a new contact to the list
     * 
     * @param contactName the contact name
     */
    public synchronized void addNewContact(String contactName){
        // addContact also refreshes the count label; the join line puts the quoted name between
        // two localized fragments and ends with the platform line separator.
        addContact(contactName);
        _msgArea.append(_i18n.getString("clientJoinedMessage1")
                + " \"" + contactName + "\" "
                + _i18n.getString("clientJoinedMessage2")
                + System.getProperty("line.separator"));   
    }

    /**
     * Add a contact to the list
     * 
     * @param name the contact name
     */
    public synchronized void addContact(String name){
        // Entries are created with the normal flag set, and MyRenderer changes the background only
        // when that flag is false.
        ContactListItem newContact = new ContactListItem(name,true);

        // No duplicate check is made; adding the same name twice yields two entries and raises the
        // count by two.
        _listModel.addElement(newContact);
        _numUsersLabel.setText(Integer.toString(getChatUsersCount()));
    }
    
    /**
     * Remove a contact from the list
     * 
     * @param name the contact name
     */
    public synchronized void removeContact(String name){
        // Every entry is scanned and compared case-insensitively, and the last match is kept, so
        // with "Ana" and "ana" listed, removeContact("ANA") removes only the later one.
        Enumeration enumeration = _listModel.elements();
        ContactListItem leavingContact = null;
        while(enumeration.hasMoreElements()){
            ContactListItem cli = (ContactListItem)enumeration.nextElement();
            if(cli._text.equalsIgnoreCase(name)){
                leavingContact = cli;
            }
        }
        // When no name matches, the list, count and message area are left unchanged and no leave
        // line is written.
        if(leavingContact != null){
            _listModel.removeElement(leavingContact);
            _numUsersLabel.setText(Integer.toString(getChatUsersCount()));
            // The leave line reuses the first join fragment, then a separate leave fragment after
            // the quoted name.
            _msgArea.append(_i18n.getString("clientJoinedMessage1") + " \"" + name
            + "\" " + _i18n.getString("clientLeftMessage")
            + System.getProperty("line.separator"));
        }
    }
    
    /**
     * Overwrite the contact list with a new list
     * 
     * @param newContactList a Vector of the new contacts
     */
    public synchronized void setContactList(Vector newContactList){
        //first clear the contact list
        _listModel.clear();
        // Each element is cast to String, so a non-String element throws ClassCastException after
        // the old list has already been cleared.
        Enumeration enumeration = newContactList.elements();
        while(enumeration.hasMoreElements()){
            addContact((String)enumeration.nextElement());
        }
        //add the current user to the list
        addContact(_userName);
    }
    
    /**
     * Return the complete text of the chat
     * 
     * @return the complete chat text
     */
    public String getCompleteChatText(){
        // The returned text holds the join and leave lines as well as the chat lines.
        return _msgArea.getText();
    }
    
    /**
     * Get the number of chat participants
     * 
     * @return the number of chat participants
     */
    public synchronized int getChatUsersCount(){
        // The count includes the local user's own entry.
        return _listModel.size();
    }
    
    
    /**
     * Receive a user's message
     * 
     * @param user the user
     * @param message the message text
     */
    protected void receiveMessage(String user,
                                String message){    	
        // Lines from an empty user name are dropped. The message must be non-empty, as
        // charAt(length - 1) throws otherwise; sendAction only passes non-empty text.
        if (!user.equals("")) {
            _msgArea.append(user + ": ");

            // A newline is added only when missing, so "hi\n" is appended as is and "hi" becomes
            // "hi\n", keeping one message per line.
            if (message.charAt(message.length() - 1) == '\n') {
                _msgArea.append(message);
            } else {
                _msgArea.append(message + '\n');
            }

            // Moving the caret to the end and the scroll bar to its maximum keeps the newest line
            // in view.
            _msgArea.setCaretPosition(_msgArea.getDocument().getLength());
            _msgScrollPane.getVerticalScrollBar().setValue(
                    _msgScrollPane.getVerticalScrollBar().getMaximum());
        }
    }
    
    /**
      * Build the screen.
      */
    private void initComponents() {
        _msgArea = new JTextArea();

        _msgArea.setEditable(false);
        _msgArea.setLineWrap(true);
        _msgArea.setAutoscrolls(true);
        _msgArea.setFont(FONT);
        _msgArea.setMargin(new Insets(2, 2, 2, 2));
        _msgArea.setWrapStyleWord(true);
        _msgScrollPane = new JScrollPane(_msgArea,
                                         JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        _msgScrollPane.setBorder(null);

        // The header is three labels, "<participants> (", the count and ")", so only the count
        // label needs updating as contacts change.
        JLabel participantsLabel = new JLabel(_i18n.getString("participants")
                                              + " (");

        participantsLabel.setFont(FONT);
        participantsLabel.setBackground(BACKGROUND_COLOR);
        // The model is still empty here, so the label starts at 0 until addNewContact runs in the
        // constructor.
        _numUsersLabel = new JLabel(Integer.toString(getChatUsersCount()));

        _numUsersLabel.setFont(FONT);
        _numUsersLabel.setBackground(BACKGROUND_COLOR);
        _numUsersLabel.setBorder(null);

        JLabel parentethisLabel = new JLabel(")");

        parentethisLabel.setFont(FONT);
        parentethisLabel.setBackground(BACKGROUND_COLOR);

        JPanel labelsPanel = new JPanel(new GridBagLayout());

        labelsPanel.setBackground(BACKGROUND_COLOR);
        labelsPanel.add(participantsLabel,
                         new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(2, 2, 2, 0), 0, 0));
        labelsPanel.add(_numUsersLabel,
                         new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
        labelsPanel.add(parentethisLabel,
                         new GridBagConstraints(2, 0, 1, 1, 0, 0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
        // _usersList wraps _listModel, so entries added or removed by the contact methods appear
        // without further calls.
        _usersList.setFont(FONT);
        _usersList.setFixedCellHeight(20);
        _usersList.setCellRenderer(new MyRenderer());

        JScrollPane usersScrollPane = new JScrollPane(_usersList,
                                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        usersScrollPane.setBorder(null);
        // The fixed 85-pixel preferred and minimum width keep the participant column from
        // collapsing; its height comes from the layout.
        usersScrollPane.setPreferredSize(new Dimension(85, 0));
        usersScrollPane.setMinimumSize(new Dimension(85, 0));

        JPanel users = new JPanel(new GridBagLayout());

        users.setBackground(BACKGROUND_COLOR);
        users.setBorder(new LineBorder(Color.WHITE, 1));
        users.add(labelsPanel,
                  new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 0, 0, 0), 0, 0));
        users.add(usersScrollPane,
                  new GridBagConstraints(0, 1, 1, 1, 100.0, 100.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 0, 0, 0), 0, 0));

        JPanel upperSection = new JPanel(new GridBagLayout());

        upperSection.setBackground(BACKGROUND_COLOR);
        // The message pane takes all extra width and height with an 11-pixel gap on its right,
        // while the participant column only stretches vertically.
        upperSection.add(_msgScrollPane,
                         new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.BOTH,
                                                new Insets(0, 0, 0, 11), 0, 0));
        upperSection.add(users,
                         new GridBagConstraints(1, 0, 1, 1, 0.0, 100.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.VERTICAL,
                                                new Insets(0, 0, 0, 0), 0, 0));
        _writeArea = new JTextArea();
        // keyReleased fires after Enter has already put a newline into the text area, so text sent
        // this way ends with '\n', which receiveMessage then keeps as the line end.
        _writeArea.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        sendAction();
                    }
                }
            });
        _writeArea.setMargin(new Insets(2, 2, 2, 2));
        _writeArea.setLineWrap(true);
        _writeArea.setWrapStyleWord(true);
        _writeArea.requestFocus();
        _writeArea.setFont(FONT);
        // The fixed 60-pixel preferred height matches the write panel's preferred and minimum
        // height.
        _writeArea.setPreferredSize(new Dimension(0, 60));

        JScrollPane writeScrollPane = new JScrollPane(_writeArea,
                                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        writeScrollPane.setBorder(null);

        JButton sendButton = new JButton(_i18n.getString("sendButton"));

        sendButton.setSize(69, 25);
        sendButton.setBackground(BACKGROUND_COLOR);
        sendButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    sendAction();
                }
            });

        JPanel writePanel = new JPanel(new GridBagLayout());

        writePanel.setBackground(BACKGROUND_COLOR);
        writePanel.setPreferredSize(new Dimension(0, 60));
        writePanel.setMinimumSize(new Dimension(0, 60));
        writePanel.add(writeScrollPane,
                       new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 0, 0, 11), 0, 0));
        writePanel.add(sendButton,
                       new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));

        // The upper section gets all extra vertical space, sitting 11 pixels above the input row,
        // which only stretches horizontally.
        JPanel bigPanel = new JPanel(new GridBagLayout());

        bigPanel.setBackground(BACKGROUND_COLOR);
        bigPanel.add(upperSection,
                     new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(0, 0, 11, 0), 0, 0));
        bigPanel.add(writePanel,
                     new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
        setLayout(new GridBagLayout());
        setBackground(BACKGROUND_COLOR);
        _writeArea.setCaretPosition(0);
        _writeArea.requestFocus();
        add(bigPanel,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Send the user's message.
     */
    final void sendAction() {
        // Only exactly empty text is rejected, so whitespace-only input, such as a lone newline
        // left by Enter, is still sent.
        if (!_writeArea.getText().equals("")) {
            String chatMessage = _writeArea.getText();
            ObjectId sender = _collaborationClient
                                    .getCollaborationMod()
                                    .getClientId();
            // The receiver id is rebuilt from the stored room string on every send.
            ObjectId receiver = new ObjectId(_chatRoomName);
            // The sender name comes from the client's collaboration user name, not from the
            // _userName passed to the constructor, and receiveMessage echoes it under that same
            // name.
            ChatMessage msgToSend = new ChatMessage(receiver, 
                                                    sender, 
                                                    _collaborationClient.getCollaborationUserName(), 
                                                    chatMessage);

            // The message is handed to the server first, then the input is cleared and reset to
            // its start before the local echo.
            _collaborationClient.sendMessageToServer(msgToSend);
            _writeArea.setText("");
            _writeArea.setCaretPosition(0);
            receiveMessage(_collaborationClient.getCollaborationUserName(), chatMessage);
        }
    }

    /**
     * Get the sender from user@hostname.
     *
     * @param userAndHost
     *
     * @return sender
     */
    private String getSender(String userAndHost) {
        // Characters are collected up to the first '@', so "ana@host" gives "ana"; a string
        // without '@' is returned whole and an empty one gives "".
        String sender = "";

        for (int i = 0; i < userAndHost.length(); i++) {
            char c = userAndHost.charAt(i);

            if (c == '@') {
                break;
            } else {
                sender += c;
            }
        }

        return sender;
    }
    
    /** A contact list item */ 
    private static class ContactListItem extends DefaultMutableTreeNode {
        public String _text;
        public boolean _normal;

        public ContactListItem(String text, boolean normal) {
            super(text);
            _text = text;
            _normal = normal;
        }
    }
    
    /**
     * Renderer for the contact list
     */ 
    private static class MyRenderer extends DefaultListCellRenderer {
        /**
         * The default renderer first sets text and selection colors, then the background is
         * overridden for entries whose flag is false; every list value is cast to ContactListItem,
         * so any other element type throws.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected,
                                               cellHasFocus);

            if (!((ContactListItem) value)._normal) {
                this.setBackground(BACKGROUND_COLOR);
            }

            return this;
        }
    }

    
    /**
     * The model is shared by the list widget and all contact methods and exists before the
     * constructor body runs.
     */
    private DefaultListModel _listModel = new DefaultListModel();

    /** The <code>I18N</code> object to use */
    private I18N _i18n;

    /** The <code>CMapWnd</code> that created this panel */
    private CMapWnd _parentWnd;
    
    /** The collaboration client to use */
    private CollaborationClient _collaborationClient;
    
    /** The name to use in the collaboration session */
    private String _userName;

    private JLabel _numUsersLabel;
    /**
     * Field initializers run in textual order, so _listModel, declared above, is already built
     * when this list is created around it.
     */
    private JList _usersList = new JList(_listModel);
    private JScrollPane _msgScrollPane;
    private JTextArea _msgArea;
    private JTextArea _writeArea;

    /** Name of the chat room */
    private String _chatRoomName;

    /** constant */
    private static final Color BACKGROUND_COLOR = new Color(225, 231, 237);

    /** constant */
    private static final Font FONT = new Font("Tahoma", Font.PLAIN, 11); 
    
}
