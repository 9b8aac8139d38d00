/*
 * Shows a dialog with a UserInfoPanel filled from the shared CMapSettings map (user info,
 * preferences and credentials), plus OK and Cancel buttons. On OK the panel's values are checked,
 * and any changed user info or credentials are written back into that same map. A check failure
 * shows a warning and leaves the dialog open. Callers read getReturnStatus and the value getters
 * once the dialog is hidden.
 */
package nlk.dtclient.gui.windows;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nlk.dtclient.DTPreferences;
import nlk.dtclient.UserIdPassword;
import nlk.dtclient.gui.panels.UserInfoPanel;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * Purpose:
 *    Dialog to show the UserInfo entered
 */
public class UserInfoDialog extends CoreDialog
{

  /** Return status of the dialog */
  public static final int RET_OK = 0;
  public static final int RET_CANCEL = 1;

  /**
   * Creates new dialog
   *
   */
  public UserInfoDialog (CoreWnd aFrame,boolean modal,Module module,CMapSettings settings,boolean readOnly,boolean getEmailAddress)
  {
    super(aFrame, modal);

    // The localisation bundle is static, so it is shared by all instances and loaded only by the
    // first constructor call.
    if (_I18N == null)
    {
      _I18N = new I18N( "nlk.dtclient.encodings.UserInfoDialog" );
    }

    setTitle( _I18N.getString("userInfoDialog") );

    // Create the user info panel
    _userInfoPanel = new UserInfoPanel(readOnly,false,new Font("Dialog",Font.PLAIN,12));

    // Keep a reference of the settings
    _settings = settings;

    // Initialize the panel values
    UserInfo      userInfo      = (UserInfo)     _settings.get("userInfo");
    DTPreferences dtPreferences = (DTPreferences)_settings.get("nlk.dtclient.preferences");
    UserIdPassword creditials   = (UserIdPassword)_settings.get("nlk.dtclient.UserIdPassword");
    
    // The panel starts from whatever objects the settings map holds under these three keys.
    _userInfoPanel.initializeValues(userInfo,dtPreferences,creditials);

    _userInfoPanel.setBorder( new EmptyBorder(new Insets(13, 13, 0, 13)) );

    _okButton     = new JButton();
    _cancelButton = new JButton();
    _buttonPanel  = new JPanel();

    _okButton.setText( _I18N.getString("ok") );
    _okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        okButtonActionPerformed(evt);
      }
    });

    _cancelButton.setText( _I18N.getString("cancel") );
    _cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        cancelButtonActionPerformed(evt);
      }
    });

    _buttonPanel.setBorder( new EmptyBorder(new Insets(11, 13, 13, 13)) );
    _buttonPanel.add(_okButton);
    _buttonPanel.add(_cancelButton);

    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add(_buttonPanel, java.awt.BorderLayout.SOUTH);
    getContentPane().add(_userInfoPanel, java.awt.BorderLayout.CENTER);

    // pack sizes the dialog from the preferred sizes of its children, so it must run after both
    // panels are added.
    pack();
  }

  /**
   * OK button clicked
   * 
   */
  private void okButtonActionPerformed(ActionEvent evt)
  {
    doClose(RET_OK);
  }

  /**
   * Cancel button clicked
   * 
   */
  private void cancelButtonActionPerformed(ActionEvent evt)
  {
    doClose(RET_CANCEL);
  }

  /**
   * Closes the dialog
   * 
   */
  private void doClose(int retStatus)
  {
    // The status is stored before validation and is reset to RET_CANCEL if the check fails
    // while the dialog stays open.
    _returnStatus = retStatus;

    boolean result = true;

    // Test if we have to apply the properties
    if (_returnStatus == RET_OK)
    {
      try
      {
        // Check the values
        _userInfoPanel.checkValues();

        // Set the settings
        if (_userInfoPanel.hasUserInfoChanged())
        {
          // Only changed values are put back, so entries the user did not touch keep their
          // original objects in the settings map.
          _settings.put("userInfo", (Object)_userInfoPanel.getUserInfo());
        }

        if (_userInfoPanel.haveCredentialsChanged())
        {
          _settings.put("nlk.dtclient.UserIdPassword", (Object)_userInfoPanel.getCredentials());
        }

      }
      // This allows to continue the dialog if needed
      catch (Exception e)
      {
        result = false;
        _returnStatus = RET_CANCEL;

        // The exception message is used as a bundle key: a message "k" looks up "k_title" for the
        // title and "k" for the text.
        CoreOptionPane.showMessage( this,
            _I18N.getString(e.getMessage()+"_title"),
            _I18N.getString(e.getMessage()),
            JOptionPane.WARNING_MESSAGE);
      }
    }

    // If result is true
    if (result)
    {
      // The dialog is hidden and disposed on Cancel, or on OK once the checks pass.
      setVisible(false);
      dispose();
    }
  }


  /**
   * Each getter reads the panel's current state, so after close it returns what the user last
   * entered, even when the dialog was cancelled.
   */
  public boolean isAnonymous()
  {
    return _userInfoPanel.userWantsToBeAnonymous();
  }

  public String getUserId()
  {
    return _userInfoPanel.getUserId();
  }

  public String getUserFullName()
  {
    return _userInfoPanel.getUserFullName();
  }

  public String getPassword()
  {
    return _userInfoPanel.getPassword();
  }

  public String getEmailAddress()
  {
    return _userInfoPanel.getEmailAddress();
  }

  /** Return the status */
  public int getReturnStatus()
  {
    return _returnStatus;
  }

  // Attributes
  private int               _returnStatus = RET_CANCEL;
  private UserInfoPanel     _userInfoPanel;
  private JPanel            _buttonPanel;
  private JButton           _okButton;
  private JButton           _cancelButton;
  private CMapSettings      _settings;

  // Statics
  protected static I18N _I18N = null;

}
