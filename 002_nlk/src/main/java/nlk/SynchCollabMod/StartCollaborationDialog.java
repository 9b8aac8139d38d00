package nlk.SynchCollabMod;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * A <code>CoreDialog</code> to ask for user information when starting a 
 * collaboration session.
 * Two types of dialogs are supported:<br>
 * <ul>
 * <li> <code>REQUESTING_CLIENT</code>: To be used by the requesting client.
 *                                      The dialog only asks for user information.
 * <li> To be used by the Lock owner client.
 *      The dialog asks if the user wants to start a collaboratin session 
 *      or not. If the session is already started, it asks for user 
 *      information.
 * </ul>  
 *  
 * 
 */
public class StartCollaborationDialog extends CoreDialog{

     /**
      * Type of the dialog: Used when the requesting client needs user info
      */
    public static final int REQUESTING_CLIENT = 0;
    
    /**
     * Type of the dialog: Used when the lock owner begins the session
     */
    public static final int LOCK_OWNER_CLIENT = 1;

    /**
     * Constructor. The type of this will be <code>REQUESTING_CLIENT</code>
     * The dialog expects a valid <code>CMapSettings</code> parameter.
     * 
     * @param owner the owner <code>CoreWnd</code>
     * @param settings the <code>CMapSettings</code> object to use
     * @param cmapName the name of the map which to be collaborated
     */ 
    public StartCollaborationDialog(CoreWnd owner, 
                                    CMapSettings settings, 
                                    String cmapName){
       // initialize never reads the empty requesting name or the false session flag for this type.
       this(owner, settings, cmapName, "", false, REQUESTING_CLIENT);
    }
    
    /**
     * Constructor. The type of this will be <code>LOCK_OWNER_CLIENT</code>
     * 
     * @param owner the owner <code>CoreWnd</code>
     * @param settings the <code>CMapSettings</code> object to use
     * @param cmapName the name of the map
     * @param requestingClientName the requesting client name
     * @param sessionStarted true iff the session is started
     */
    public StartCollaborationDialog(CoreWnd owner,
                                    CMapSettings settings,                                     
                                    String cmapName,
                                    String requestingClientName,
                                    boolean sessionStarted)
    {
       this(owner, settings, cmapName, requestingClientName, sessionStarted, LOCK_OWNER_CLIENT);
    }
    
    /**
     * Constructor
     * @param owner the owner <code>CoreWnd</code>
     * @param settings the <code>CMapSettings</code> object to use
     * @param cmapName the name of the map which to be collaborated
     * @param requestingClientName the requesting client name
     * @param sessionStarted true iff the session is started
     * @param type the type of the dialog
     */ 
    private StartCollaborationDialog(CoreWnd owner, 
                                    CMapSettings settings, 
                                    String cmapName, 
                                    String requestingClientName, 
                                    boolean sessionStarted,    
                                    int type){
        // This is a modal dialog, so show() at the end blocks until the dialog is hidden. Each
        // constructor therefore returns only after the user answered, and callers can read
        // attemptCollaboration() and getCollaborationUserName() right away.
        super(owner, true);
        // check parameters
        if(settings == null){
            throw new NullPointerException("settings");
        }
        if(cmapName == null){
            throw new NullPointerException("cmapName");
        }
        if(requestingClientName == null){
            throw new NullPointerException("requestingClientName");
        }
        // The fields and _i18n must be set before initialize, which reads _settings, _type,
        // _cmapName, _requestingClientName and _sessionStarted.
        _settings = settings;
        _cmapName = cmapName;
        _requestingClientName = requestingClientName;
        _sessionStarted = sessionStarted;
        _type = type;             
        // set the I18N
        _i18n = new I18N("nlk.SynchCollabMod.encodings.StartCollaborationDialog");
        // initialize GUI
        initialize();
        // pack sizes the dialog to its content before the size is locked by setResizable(false)
        // and the dialog is shown.
        pack();
        setResizable(false);
        centerOnScreen();
        show();            
    }

    /**
     * Was this dialog closed with "Yes" option ?
     * 
     * @return True iff this dialog has been closed using the "Yes" option
     */
    public boolean attemptCollaboration(){
        // This stays false unless yesButtonAction accepted a name.
        return _attemptCollaboration;
    }
    
    /** 
     * Get the user account name to use in this collaboration
     * 
     * @return the user account name to use in this collaboration
     */
    public String getCollaborationUserName(){
        // This is the empty string until the dialog is closed with an accepted name.
        return _userName;
    }
    
    /**
     * Called when the "Yes" option is selected
     */ 
    private void yesButtonAction(){
        // Only the exact empty string is rejected, so a whitespace-only name is accepted. On
        // rejection a warning is shown and the dialog stays open.
        if(!_userNameTextField.getText().equals("")){
            _userName = _userNameTextField.getText();            
            
            // update the CmapSettings            
            UserInfo userInfo = (UserInfo)_settings.get("userInfo");
            // With the default box ticked, the name also becomes the account of the general
            // "userInfo" entry. settings must hold a UserInfo under "userInfo", which is
            // dereferenced when the box is ticked or no collaboration entry exists.
            if(_isDefaultCheckBoxSelected){
               userInfo.setAccount(_userName);
               _settings.put("userInfo", userInfo);
            }
            
            UserInfo collaborationUserInfo = (UserInfo)_settings.get(COLLABORATION_USER_ID);
            // A new collaboration entry copies name, organization and email from userInfo. The
            // account is set just below in both cases.
            if (collaborationUserInfo == null){
               //if collaborationUserId is not found within the settings, create new one based on previously created userInfo object
               collaborationUserInfo = new UserInfo(userInfo.getName(), 
                                                    userInfo.getOrganization(), 
                                                    userInfo.getEmail());
            }
            
            //update the collaboration account
            collaborationUserInfo.setAccount(_userName);
            // The entry is stored back under COLLABORATION_USER_ID, so the next dialog pre-fills
            // this name.
            _settings.put(COLLABORATION_USER_ID, collaborationUserInfo);
            _attemptCollaboration = true;
            this.setVisible(false);
            this.dispose();
        }
        else{
            CoreOptionPane.showMessage(this, 
                                       _i18n.getString("missingInfo"),
                                       _i18n.getString("fillInfo"),
                                       JOptionPane.WARNING_MESSAGE);
        }      
    }
    
    /**
     * Called when the "No" option is selected.
     */
    private void noButtonAction(){
         // Close without touching the settings, leaving _attemptCollaboration false.
         this.setVisible(false);
         this.dispose();
    }
    
    /**
     * Initialize this dialog
     */
    private void initialize() {
        // get the contentPane for this dialog, and set the layout to GridBagLayout
        getContentPane().setLayout(new GridBagLayout());
        // the label to prompt for user name or ID
        JLabel label = new JLabel(_i18n.getString("userNameLabel"));
        label.setFont(FONT);      
        // the panel to contain the question area on the top 
        JPanel questionPanel = new JPanel(new BorderLayout());       
        // add the userName label to user info panel    
        _userInfoPanel = new JPanel(new BorderLayout(10,10));
        _userNameTextField = new JTextField();
        _userNameTextField.setFont(FONT);
        _userNameTextField.setColumns(8);
        _userInfoPanel.add(label, BorderLayout.WEST);
        _userInfoPanel.add(_userNameTextField, BorderLayout.CENTER);
        //read the current Collaboration user ID from the CmapSettings
        UserInfo userInfo = (UserInfo)_settings.get(COLLABORATION_USER_ID);
        // Prefer the collaboration account and fall back to the general "userInfo" account. One of
        // the two entries must exist, or getAccount throws NullPointerException.
        if(userInfo == null){
           userInfo = (UserInfo)_settings.get("userInfo");
        }
        _userNameTextField.setText(userInfo.getAccount());
        // question textarea panel
        _questionTextArea = new JTextArea();
        _questionTextArea.setBorder(null);
        // The question area is read-only, unfocusable and uses the dialog background, so it reads
        // as a wrapping label.
        _questionTextArea.setFocusable(false);
        _questionTextArea.setEditable(false);
        _questionTextArea.setLineWrap(true);
        _questionTextArea.setWrapStyleWord(true);
        _questionTextArea.setBackground(getBackground());
        _questionTextArea.setFont(FONT);
        // Both types share the title. Only the question text depends on the type and, for the lock
        // owner, on whether the session is already running.
        if(_type == REQUESTING_CLIENT){
            _questionTextArea.setText(_i18n.getString("requesting"));
            setTitle(_i18n.getString("title") + " " + _cmapName);
        }else{ //LockOwnerClient
            // text
            if (!_sessionStarted){                
                _questionTextArea.setText(_i18n.getString("lockOwnerStart") + " " + _requestingClientName + " " + 
                        _i18n.getString("lockOwner") + " " + _requestingClientName + "?");
            }
            else{
                _questionTextArea.setText(_i18n.getString("lockOwnerStart") + " " + _requestingClientName + " " + 
                      _i18n.getString("lockOwner2") + " " + _requestingClientName + " " + 
                      _i18n.getString("lockOwner3")
                       );
            }
            // dialog title
            setTitle(_i18n.getString("title") + " " + _cmapName);            
            
        }
        // checkbox
        _defaultCheckBox = new JCheckBox(_i18n.getString("defaultUserName"), true);
        _defaultCheckBox.setFocusPainted(false);
        // yesButtonAction reads the field, not the box. The field starts as true to match the
        // box's initial selected state, because only changes are reported.
        _defaultCheckBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent evt){
				if(evt.getStateChange() ==  ItemEvent.DESELECTED){
				   _isDefaultCheckBoxSelected = false;	
				}
				else {
                   _isDefaultCheckBoxSelected = true;
         	    }
			}
        });
        // components of the button panel
        _buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        _yes = new JButton(_i18n.getString("yes"));
        _yes.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                yesButtonAction();
            }
        });
        _buttonPanel.add(_yes);
        _no = new JButton(_i18n.getString("no"));
        _no.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                noButtonAction();
            }
        });
        _buttonPanel.add(_no);
        // add components to panel
        questionPanel.add(_questionTextArea, BorderLayout.CENTER);
        // add panels to contentPane
        getContentPane().add(questionPanel, 
                             new GridBagConstraints(0,
                                                    0,
                                                    10,
                                                    1,
                                                    1.0,
                                                    50.0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(15,15,5,8),
                                                    200,
                                                    35));       
       // Only the question row spans 10 columns. The other rows sit in column 0.
       getContentPane().add(_userInfoPanel, 
                                new GridBagConstraints(0,
                                                    1,
                                                    1,
                                                    1,
                                                    1.0,
                                                    1.0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0,5,5,5),
                                                    100, //extra width for short questions
                                                    0));
       getContentPane().add(_defaultCheckBox, 
                            new GridBagConstraints(0,
                                                    2,
                                                    1,
                                                    1,
                                                    1.0,
                                                    1.0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0,5,15,5),
                                                    0,
                                                    0));        
       getContentPane().add(_buttonPanel, 
                                new GridBagConstraints(0,
                                                    3,
                                                    1,
                                                    1,
                                                    1.0,
                                                    1.0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0,5,15,5),
                                                    0,
                                                    0));                        
    }
    
    
        
    /** private constants */
    private static final Font FONT = new Font("Tahoma", Font.PLAIN, 11);
    /**
     * This is the settings key of the collaboration UserInfo, kept separate from the general
     * "userInfo" entry.
     */
    private static final String COLLABORATION_USER_ID = "CollaborationUserId";
    
    /** The current <code>CMapSettings</code> */
    private CMapSettings _settings;
    /** The <code>I18N</code> object to use for this dialog */
    private I18N _i18n;
    /** The name of the map */
    private String _cmapName;
    /** The requesting client name */    
    private String _requestingClientName;
    /** If the session us already started or not*/
    private boolean _sessionStarted;
    /** Type of the dialog */
    private int _type;
    
    private JButton _yes;
    private JButton _no;
    private JPanel _buttonPanel;
    private JPanel _userInfoPanel;
    private JTextArea _questionTextArea;
    private JCheckBox _defaultCheckBox;
    private boolean _isDefaultCheckBoxSelected = true;
    private JTextField _userNameTextField;    
    /** The user name */
    private String _userName = "";
    /** If this dialog was closed with the "Yes" option */
    private boolean _attemptCollaboration = false;
}
