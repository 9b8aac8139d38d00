/*
 * Collects the user id, full name, password and e-mail a user posts with, in a two-column grid of
 * labels and fields. initializeValues fills the fields and keeps the credentials and user info it
 * was given, and checkValues reports the first problem as a resource key. haveCredentialsChanged,
 * hasUserInfoChanged and getUserInfo compare the fields against those kept objects, so when
 * initializeValues has not been called, or was given null, they treat everything as changed.
 */
package nlk.dtclient.gui.panels;

import core.util.I18N;

import java.awt.Font;
import java.awt.GridLayout;

import javax.mail.internet.InternetAddress;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nlk.dtclient.DTPreferences;
import nlk.dtclient.UserIdPassword;
import nlk.util.UserInfo;

/**
 * The account (user id and password), full name and e-mail address a user posts to discussion
 * threads with. The same checks as the user part of DTInfoPanel.
 */
public class UserInfoPanel extends JPanel {

  public UserInfoPanel(boolean readOnly, boolean allowAnonymous, Font font) {
    // Zero rows means any number of rows in two columns, so each addField call fills one row with
    // its label and field. The anonymous checkbox sits alone in the last row.
    super(new GridLayout(0, 2, 5, 5));
    if (_I18N == null) {
      _I18N = new I18N("nlk.dtclient.encodings.DTInfoPanel");
    }
    _userId = addField(new JTextField(20), "userId", font, readOnly);
    _fullName = addField(new JTextField(20), "fullName", font, readOnly);
    _password = (JPasswordField) addField(new JPasswordField(20), "password", font, readOnly);
    _confirmPassword = (JPasswordField) addField(new JPasswordField(20), "confirmPassword", font, readOnly);
    _email = addField(new JTextField(20), "email", font, readOnly);
    // The checkbox is always created, but it joins the panel only when anonymous use is allowed;
    // initializeValues checks its parent to tell the two cases apart.
    _keepAnonymous = new JCheckBox(_I18N.getString("keepAnonymous"));
    _keepAnonymous.setFont(font);
    if (allowAnonymous) {
      add(_keepAnonymous);
    }
  }

  private JTextField addField(JTextField field, String key, Font font, boolean readOnly) {
    JLabel label = new JLabel(_I18N.getString(key));
    label.setFont(font);
    label.setLabelFor(field);
    field.setFont(font);
    // readOnly locks the text fields only; the checkbox stays clickable.
    field.setEditable(!readOnly);
    add(label);
    add(field);
    return field;
  }

  public void initializeValues(UserInfo userInfo, DTPreferences preferences, UserIdPassword credentials) {
    _userInfo = userInfo;
    _credentials = credentials;
    String account = credentials == null ? null : credentials.getUserId();
    String pwd = credentials == null ? null : credentials.getPassword();
    // The account comes from the credentials first, then from the user info, then from the
    // "user.name" system property, and is "" when none of these has a value.
    if (account == null) {
      account = userInfo != null && userInfo.getAccount() != null ? userInfo.getAccount()
                      : System.getProperty("user.name", "");
    }
    if (pwd == null) {
      // The password falls back the same way, ending at "" rather than at a system property.
      pwd = userInfo != null && userInfo.getPassword() != null ? userInfo.getPassword() : "";
    }
    _userId.setText(account);
    _fullName.setText(userInfo == null ? "" : userInfo.getName());
    _password.setText(pwd);
    // The confirmation is set to the same text, so it passes until the user edits one of the two
    // fields.
    _confirmPassword.setText(pwd);
    _email.setText(userInfo == null ? "" : userInfo.getEmail());
    // The box is ticked only when it is on the panel, preferences are given and they ask for
    // anonymity always.
    _keepAnonymous.setSelected(_keepAnonymous.getParent() == this && preferences != null
                    && preferences.isAlwaysAnonymous());
  }

  /** Throws an Exception whose message is the key of what is wrong. */
  public void checkValues() throws Exception {
    // When the box is ticked, none of the other checks run.
    if (userWantsToBeAnonymous()) {
      return;
    }
    String userId = getUserId();
    if (userId.equals("")) {
      throw new Exception("noUserId");
    }
    try {
      // The id and full name are combined into an address, which is rendered as text and parsed
      // back; any failure in either step is reported as "badUserId".
      InternetAddress.parse(new InternetAddress(userId, getUserFullName()).toString());
    } catch (Exception e) {
      throw new Exception("badUserId");
    }
    // The password is not trimmed, so a password of spaces passes this check.
    if (getPassword().length() == 0) {
      throw new Exception("noPassword");
    }
    if (!getPassword().equals(new String(_confirmPassword.getPassword()))) {
      throw new Exception("noConfirmPassword");
    }
    // The e-mail is trimmed only for this check; getEmailAddress returns the field's text
    // untrimmed.
    if (getEmailAddress().trim().equals("")) {
      throw new Exception("noEmail");
    }
  }

  public boolean userWantsToBeAnonymous() {
    return _keepAnonymous.isSelected();
  }

  public String getUserId() {
    // The trim means " bob " and "bob" count as the same id, both here and in
    // haveCredentialsChanged.
    return _userId.getText().trim();
  }

  public String getUserFullName() {
    return _fullName.getText();
  }

  public String getPassword() {
    return new String(_password.getPassword());
  }

  public String getEmailAddress() {
    return _email.getText();
  }

  public boolean haveCredentialsChanged() {
    return _credentials == null || !getUserId().equals(_credentials.getUserId())
                    || !getPassword().equals(_credentials.getPassword());
  }

  public boolean hasUserInfoChanged() {
    // Name and e-mail are compared exactly, so adding a trailing space counts as a change.
    return _userInfo == null || !_userInfo.getName().equals(getUserFullName())
                    || !_userInfo.getEmail().equals(getEmailAddress());
  }

  public UserIdPassword getCredentials() {
    return new UserIdPassword(getUserId(), getPassword());
  }

  /** The user info with the name and e-mail address of the fields. */
  public UserInfo getUserInfo() {
    if (!hasUserInfoChanged()) {
      // When nothing changed, the same UserInfo object is returned.
      return _userInfo;
    }
    if (_userInfo == null) {
      // Without a kept UserInfo, the account and password come from the fields and the
      // organization is "".
      return new UserInfo(getUserFullName(), "", getEmailAddress(), getUserId(), getPassword());
    }
    // A kept UserInfo's organization, account and password are carried over; the id and password
    // typed in the fields are returned only by getCredentials.
    return new UserInfo(getUserFullName(), _userInfo.getOrganization(), getEmailAddress(),
                    _userInfo.getAccount(), _userInfo.getPassword());
  }

  private JTextField _userId;
  private JTextField _fullName;
  private JPasswordField _password;
  private JPasswordField _confirmPassword;
  private JTextField _email;
  private JCheckBox _keepAnonymous;
  private UserInfo _userInfo;
  private UserIdPassword _credentials;
  private static I18N _I18N;
}
