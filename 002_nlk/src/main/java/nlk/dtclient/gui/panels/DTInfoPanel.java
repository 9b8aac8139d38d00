/*
 * A Swing form that collects a discussion thread's name and expiration times (the times come from
 * an embedded BasicDTInfoPanel), plus the user's id, full name, password, e-mail address and
 * e-mail notification choice. The constructor lays out every control in a two-column GridBagLayout
 * and then fills the fields from three entries of a shared CMapSettings map through
 * initializeValues. checkData validates the thread data and then calls checkValues; both report
 * the first problem as an Exception whose message is a short key. saveChanges writes edited user
 * info and credentials back into the same map. The keep-anonymous checkbox and the basic panel's
 * registration choice switch the identity fields on and off through setEnabled and
 * setEnabledAnonymous.
 */
package nlk.dtclient.gui.panels;

import core.util.I18N;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nlk.dtclient.DTPreferences;
import nlk.dtclient.UserIdPassword;
import nlk.util.UserInfo;

// This panel lets the user specify:
//        - DT's name
//        - message's Expiration
//        - DT's Expiration (0 -> never)
//        - user's id, real name and password
//        - user's e-mail address and notification choice
// 

public class DTInfoPanel extends JPanel {

        /**
         * One bundle is shared by all instances. It is created by the first constructor call and
         * reused by every later panel.
         */
        static protected I18N _I18N; // Internationalize
  
  public DTInfoPanel(nlk.util.CMapSettings settingsMap, java.awt.Font font) 
  {
        // This must run before any getString call below, because every label text is read from
        // this bundle.
        if( DTInfoPanel._I18N == null ) DTInfoPanel._I18N = new I18N("nlk.dtclient.encodings.DTInfoPanel");
        this._settings = settingsMap;

        this._basicInfoPanel = new BasicDTInfoPanel( font );
        // When the registration choice changes, askForRegistrationSelected turns the anonymous
        // option on or off.
        this._basicInfoPanel.addAskForRegistrationListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
						askForRegistrationSelected();
				}
			});
        // Layout rule used throughout: a component added without gridwidth lands in the next free
        // column, which here is the right-aligned label column. REMAINDER ends the row.
        // Explanation labels use gridx = 1 so they sit under their field.
        this.setLayout(new java.awt.GridBagLayout());

      // Basic info panel controls
      java.awt.GridBagConstraints c;
      
      _dtNameLabel = new javax.swing.JLabel();
      _dtNameLabel.setFont( font );
      _dtNameLabel.setText(_I18N.getString("title"));
      _dtNameLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
      c = new java.awt.GridBagConstraints();
      c.insets = new java.awt.Insets(0, 0, 0, 0);
      c.anchor = java.awt.GridBagConstraints.EAST;
      this.add(_dtNameLabel, c );

      // This font is two points smaller than the given one. It is used only for the explanation
      // label; the name field itself keeps the full font.
      java.awt.Font dtNameFieldFont = new java.awt.Font(font.getName(), font.getStyle(), font.getSize() - 2);
      _dtName = new javax.swing.JTextField();
      _dtName.setFont( font );
      c = new java.awt.GridBagConstraints();
      c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
      c.insets = new java.awt.Insets(0, 14, 0, 0);
      c.anchor = java.awt.GridBagConstraints.WEST;
      c.fill = java.awt.GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      this.add(_dtName, c);
      
      _dtNameFieldExplanation = new javax.swing.JLabel();
      _dtNameFieldExplanation.setFont( dtNameFieldFont );
      _dtNameFieldExplanation.setText(_I18N.getString("nameExplanation"));
      c = new java.awt.GridBagConstraints();
      c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
      c.insets = new java.awt.Insets(2, 14, 0, 0);
      c.anchor = java.awt.GridBagConstraints.WEST;
      c.fill = java.awt.GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      c.gridx = 1;
      this.add(_dtNameFieldExplanation, c);
      
      c = new java.awt.GridBagConstraints();
      c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
      c.insets = new java.awt.Insets(5, 10, 0, 0);
      c.anchor = java.awt.GridBagConstraints.NORTHWEST;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.gridx = 1;
      // A gridy of -1 is GridBagConstraints.RELATIVE. Together with gridx = 1, this puts the basic
      // panel in the field column on the row after the explanation.
      c.gridy = -1;
      this.add(_basicInfoPanel, c);

        // setEnabled later touches all eight of these controls without null checks, so they must
        // exist before initializeValues runs at the end of the constructor.
        _userIdLabel = new javax.swing.JLabel();
        _userId = new javax.swing.JTextField();
        _fullNameLabel = new javax.swing.JLabel();
        _fullName = new javax.swing.JTextField();
        _passwordLabel = new javax.swing.JLabel();
        _password = new javax.swing.JPasswordField();
        _confirmPasswordLabel = new javax.swing.JLabel();
        _confirmPassword = new javax.swing.JPasswordField();

	_fullNameLabel.setText(_I18N.getString("fullName"));
        _fullNameLabel.setFont( font );
        _fullNameLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
        c = new java.awt.GridBagConstraints();
        c.insets = new java.awt.Insets(13, 0, 0, 0);
        c.anchor = java.awt.GridBagConstraints.EAST;
        this.add(_fullNameLabel, c );

        _fullName.setColumns(20);
        _fullName.setFont( font );
        c = new java.awt.GridBagConstraints();
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c.insets = new java.awt.Insets(13, 14, 0, 0);
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.weightx = 1.0;
        this.add(_fullName, c);

        JLabel fullNameExplanationLabel = new JLabel();
        fullNameExplanationLabel.setFont( new java.awt.Font(font.getName(), font.getStyle(), font.getSize() - 2) );
        fullNameExplanationLabel.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        fullNameExplanationLabel.setText(_I18N.getString("fullNameExplanation"));
        c = new java.awt.GridBagConstraints();
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c.insets = new java.awt.Insets(2, 14, 0, 0);
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.gridx = 1;
        this.add(fullNameExplanationLabel, c);
        
        String nameLabelText = _I18N.getString("userId");
        // markRequired is set by its field initializer, which runs before this constructor body.
        // Required labels therefore get a leading asterisk; for example, a label text "X" becomes
        // "*X".
        if ( markRequired )
          nameLabelText = "*" + nameLabelText;
	_userIdLabel.setText( nameLabelText );
        _userIdLabel.setFont( font );
        _userIdLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
        _userIdLabel.setLabelFor(_userId);
        c = new java.awt.GridBagConstraints();
        c.insets = new java.awt.Insets(7, 0, 0, 0);
        c.anchor = java.awt.GridBagConstraints.EAST;
        this.add(_userIdLabel, c );

        _userId.setColumns(10);
        _userId.setFont( font );
        c = new java.awt.GridBagConstraints();
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        // The right inset of 69 keeps the id field narrower than the full-width name and e-mail
        // fields.
        c.insets = new java.awt.Insets(7, 14, 0, 69);
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        this.add(_userId, c);

        JLabel userIdExplanationLabel = new JLabel();
        userIdExplanationLabel.setFont( new java.awt.Font(font.getName(), font.getStyle(), font.getSize() - 2) );
        userIdExplanationLabel.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        userIdExplanationLabel.setText(_I18N.getString("userIdExplanation"));
        c = new java.awt.GridBagConstraints();
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c.insets = new java.awt.Insets(2, 14, 0, 0);
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.gridx = 1;
        this.add(userIdExplanationLabel, c);
        
        String passwordLabelText = _I18N.getString("password");
        if ( markRequired )
          passwordLabelText = "*" + passwordLabelText;
	_passwordLabel.setText( passwordLabelText );
        _passwordLabel.setFont( font );
        _passwordLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
        c = new java.awt.GridBagConstraints();
        c.insets = new java.awt.Insets(7, 0, 0, 0);
        c.anchor = java.awt.GridBagConstraints.EAST;
        this.add(_passwordLabel, c );
							 
        // The preferred width comes from 8 columns. The minimum and maximum sizes are both set to
        // ten echo characters wide and one font line high by calculateMaximumSize.
        _password.setColumns(8);
        _password.setFont( font );
        _password.setMaximumSize(calculateMaximumSize(_password, 10));
        _password.setMinimumSize(calculateMaximumSize(_password, 10));
        c = new java.awt.GridBagConstraints();
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        c.insets = new java.awt.Insets(7, 14, 0, 69);
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        this.add(_password, c );
        
        String confirmPasswordLabelText = _I18N.getString("confirmPassword");
        if ( markRequired )
          confirmPasswordLabelText = "*" + confirmPasswordLabelText;
	_confirmPasswordLabel.setText( confirmPasswordLabelText );
        _confirmPasswordLabel.setFont( font );
        _confirmPasswordLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
        c = new java.awt.GridBagConstraints();
        c.insets = new java.awt.Insets(5, 0, 0, 0);
        c.anchor = java.awt.GridBagConstraints.EAST;
        this.add(_confirmPasswordLabel, c );
        
        _confirmPassword.setColumns(8);
        _confirmPassword.setFont( font );
        _confirmPassword.setMaximumSize(calculateMaximumSize(_confirmPassword, 10));
        _confirmPassword.setMinimumSize(calculateMaximumSize(_confirmPassword, 10));
        c = new java.awt.GridBagConstraints();
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        c.insets = new java.awt.Insets(5, 14, 0, 69);
        c.anchor = java.awt.GridBagConstraints.NORTHWEST;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        this.add(_confirmPassword, c );
        

        // allowAnonymous is always true from its initializer. When it is false, _keepAnonymous and
        // its label stay null, which is why the methods that use them check for null first.
        if ( allowAnonymous ) {
          _keepAnonymous = new javax.swing.JCheckBox();
          _keepAnonymous.setFont( font );
          _keepAnonymousLabel = new javax.swing.JLabel(_I18N.getString("keepAnonymous"));
          _keepAnonymousLabel.setLabelFor( _keepAnonymous );
          _keepAnonymousLabel.setFont( font );
                // Checking this box disables the identity, e-mail and notification controls
                // through keepAnonymousActionPerformed.
                _keepAnonymous.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    keepAnonymousActionPerformed(e);
                  }
                });
          c = new java.awt.GridBagConstraints();
          c.insets = new java.awt.Insets(5, 0, 0, 0);
          c.anchor = java.awt.GridBagConstraints.EAST;
          this.add(_keepAnonymous, c );
          
          c = new java.awt.GridBagConstraints();
          c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
          c.fill = java.awt.GridBagConstraints.HORIZONTAL;
          c.insets = new java.awt.Insets(5, 14, 0, 0);
          c.anchor = java.awt.GridBagConstraints.WEST;
          c.weighty = 1.0;
          c.weightx = 1.0;
          this.add(_keepAnonymousLabel, c );
        }

                /** EMAIL Address */
                _emailLabel = new JLabel();
                // Unlike the anonymous checkbox, the e-mail label and field are always created.
                _email = new JTextField();

		nameLabelText = _I18N.getString("email");
                if ( markRequired )
                  nameLabelText = "*" + nameLabelText;
                
		_emailLabel.setText( nameLabelText );
                _emailLabel.setFont( font );
                _emailLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
                c = new java.awt.GridBagConstraints();
                c.insets = new java.awt.Insets(13, 0, 0, 0);
                c.anchor = java.awt.GridBagConstraints.EAST;
                this.add(_emailLabel, c );

                _email.setFont( font );
                c = new java.awt.GridBagConstraints();
                c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
                c.fill = java.awt.GridBagConstraints.HORIZONTAL;
                c.insets = new java.awt.Insets(13, 14, 0, 0);
                c.weightx = 1.0;
                c.anchor = java.awt.GridBagConstraints.NORTHWEST;
                this.add(_email, c);




                {
                         
                        // The two notification checkboxes act as an exclusive pair: each listener
                        // clears the other box. Both may still be unchecked, which
                        // getEmailNotification reports as 0.
                        _daily = new javax.swing.JCheckBox();
                        _perMessage = new javax.swing.JCheckBox();
	_daily.setFont(font);
	_daily.setText(_I18N.getString("notifyDaily"));
        _daily.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_dailyActionPerformed(e);
			}
		});
	
	c = new java.awt.GridBagConstraints();
	c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
	c.fill = java.awt.GridBagConstraints.HORIZONTAL;
	c.insets = new java.awt.Insets(5, 10, 0, 0);
	c.anchor = java.awt.GridBagConstraints.NORTHWEST;
	c.gridx = 1;
	add(_daily, c);

	
	
	
	_perMessage.setFont(font);
	_perMessage.setText(_I18N.getString("notifyMessage"));
	_perMessage.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_perMessageActionPerformed(e);
			}
		});
	c = new java.awt.GridBagConstraints();
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        // gridheight REMAINDER and weighty 1.0 make this the last row, and it takes up any extra
        // vertical space.
        c.gridheight = java.awt.GridBagConstraints.REMAINDER;
	c.fill = java.awt.GridBagConstraints.HORIZONTAL;
	c.insets = new java.awt.Insets(2, 10, 0, 0);
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.anchor = java.awt.GridBagConstraints.NORTHWEST;
	c.gridx = 1;
	add(_perMessage, c);

                }

  // This must run last, because it writes into every field and may call setEnabled. It reads three
  // map entries and casts them; an entry of another type throws ClassCastException, while a
  // missing entry arrives as null and initializeValues handles it.
  this.initializeValues(
      (UserInfo) this._settings.get( "userInfo" ),
      (DTPreferences) this._settings.get( "nlk.dtclient.preferences" ),
      (UserIdPassword) this._settings.get( "nlk.dtclient.UserIdPassword" ));
	}

  /**
   * Checks run in this order: name present, name valid, expiration order, then the user values.
   * The first failure is thrown and the rest are skipped.
   */
  public void checkData() throws Exception
  {
		
                // Check DT's name
		String name = _dtName.getText().trim();
		if (name.equals(""))
			throw new Exception( "nameMissing");
    // Validity of the thread name is decided by EditLinkDialog's resource-name rule.
    if( !nlk.util.resourceChoosers.EditLinkDialog.isResourceNameValid( name ) )
			throw new Exception( "nameInvalid");
    
                //If the dt's expiration is different to 'never expire',
                // then the message expiration must be shorter than dt's expiration
                if(getDTExpiration() > 0){
                        // A thread expiration of 0 or less means the thread never expires, and
                        // then this check is skipped. Example: thread expiration 7 and message
                        // expiration 10 throws msgOlderThanDT; thread expiration 0 and message
                        // expiration 10 passes.
                        if(getMessageExpiration() > getDTExpiration())
			throw new Exception( "msgOlderThanDT");
                }
                this.checkValues();
  }

  public void askForRegistrationSelected()
  {
		// The anonymous option is offered only while registration is not requested.
		this.setEnabledAnonymous( ! this._basicInfoPanel.askForRegistration() );
  }

  public String getDiscussionThreadName() {
		return this._dtName.getText().trim();
  }

  public int getDTExpiration() {
		return this._basicInfoPanel.getDTExpirationTime();
  }

  public int getMessageExpiration() {
		return this._basicInfoPanel.getMessageExpirationTime();
  }

  public boolean askForUserRegistration() {
		return this._basicInfoPanel.askForRegistration();
  }

  /**
   * Returns false whenever the keep-anonymous box is disabled, even if it is ticked, because
   * isAnonymous requires the box to be enabled.
   */
  public boolean isUserAnonymous() {
		return this.userWantsToBeAnonymous();
  }

  public String getFullName() {
		return this.getUserFullName();
  }

  public String getEmail() {
		return this.getEmailAddress();
  }

  // Stores changed user info and credentials back into the settings
  public void saveChanges()
  {
		if ( this.hasUserInfoChanged() )
			this._settings.put( "userInfo", this.getUserInfo() );
		// Credentials go under the same key the constructor reads, so a panel built later on the
		// same map shows them.
		if ( this.haveCredentialsChanged() )
			this._settings.put( "nlk.dtclient.UserIdPassword", this.getCredentials() );
  }
     

  private void keepAnonymousActionPerformed(java.awt.event.ActionEvent evt) 
  {
		if ( _keepAnonymous != null ) {
                  // The event is ignored, which lets initializeValues call this with null. The
                  // null check covers the case where allowAnonymous left the checkbox uncreated.
                  this.setEnabled( ! this._keepAnonymous.isSelected() );
                }
  }

  public void setEnabledAnonymous( boolean flag )
  {
		if ( this._keepAnonymous == null )
			return;
		this._keepAnonymous.setEnabled( flag );
		this._keepAnonymousLabel.setEnabled( flag );
		// Example: registration is requested, so flag is false. The checkbox is disabled and the
		// fields are enabled, so the user must type an identity, and isAnonymous returns false
		// because the box is disabled. With flag true and the box ticked, the fields are disabled
		// again.
		if ( flag  &&  this._keepAnonymous.isSelected() )
			this.setEnabled( false );
		else
			this.setEnabled( true );
  }

  public void initializeValues( UserInfo userInfo, DTPreferences preferences, UserIdPassword credentials)
  {
    String name = null;
    String email = null;
    String account = null;
    String pwd = null;
                // The references kept here are the baseline that hasUserInfoChanged,
                // haveCredentialsChanged and getUserInfo compare against or copy from.
                this._userInfo = userInfo;
                this._preferences = preferences;
		this._credentials = credentials;
    if ( this._userInfo != null ) {
      name = this._userInfo.getName();
            email = this._userInfo.getEmail();
    }
    else {
      name = "";
                        email = "";
		}
    if ( this._credentials != null ) {
      account = this._credentials.getUserId();
      pwd = this._credentials.getPassword();
    }
		// The account is taken from the first source that gives a value: the stored credentials,
		// then the user info's account, then the system property user.name, then an empty string.
		if ( account == null ) {
      if ( this._userInfo != null ) 
        account = this._userInfo.getAccount();
			if ( account == null ) {
                          account = System.getProperty( "user.name" );
                          if ( account == null )
                            account = "";
                        }
    }
		// The password falls back the same way, but with no system property step. Credentials that
		// have an id but a null password take the password from the user info.
		if ( pwd == null ) {
      if ( this._userInfo != null ) 
        pwd = this._userInfo.getPassword();
			if ( pwd == null )
				pwd = "";
    }

                this._userId.setText( account );
    
		this._fullName.setText( name );
		this._password.setText( pwd );
    // The confirm field gets the same text, so unchanged stored values pass the confirmation check
    // in checkValues.
    this._confirmPassword.setText( pwd );
                this._email.setText( email );
                // This restores the always-anonymous preference and then applies the matching
                // enabled state to the identity fields.
                if( this._preferences != null && this._keepAnonymous != null ){
                        this._keepAnonymous.setSelected(this._preferences.isAlwaysAnonymous());
                        keepAnonymousActionPerformed( null );
                }
  }

  /**
   * True only when the checkbox exists, is enabled and is ticked. A box disabled by a registration
   * request never counts as anonymous.
   */
  private boolean isAnonymous() {
    return (
      this._keepAnonymous   != null  &&
      this._keepAnonymous.isEnabled()  &&
      this._keepAnonymous.isSelected()
    );
  }

  /**
   * Arrays of different lengths are unequal without looping. Otherwise the loop stops at the first
   * differing char. Example: "abc" and "abd" give false at index 2; "ab" and "abc" give false at
   * once.
   */
  private boolean checkEqual( char [ ] p1, char [ ] p2 )
  {
		boolean flag = true;
                if ( p1.length == p2.length ) {
			for ( int x = 0;  flag  &&  x < p1.length;  x++ ) {
      				if ( p1[x] != p2[x] )
          				flag = false;
                        }
                }
		else
                        flag = false;
		return flag;
  }
        
        /**
         * Throws an Exception naming the first missing or invalid value,
         * unless the user stays anonymous.
         */
	public void checkValues() throws Exception
  {
		// Both passwords are read even when the user stays anonymous; they are used only in the
		// non-anonymous branch.
		String _userId1 = _userId.getText().trim();
                char [ ] p1 = _password.getPassword();
                char [ ] p1C = _confirmPassword.getPassword();
                if ( this.isAnonymous() == false ) {
                  if ( _userId1.equals( "" ) )
			throw new Exception( "noUserId" );
                  try {
                      // The trimmed id is combined with the full name as the personal part, and
                      // the result's string form is parsed again. Any exception from either step
                      // becomes badUserId.
                      javax.mail.internet.InternetAddress addr =
                        new javax.mail.internet.InternetAddress(
                          _userId1, this._fullName.getText() );
                      javax.mail.internet.InternetAddress.parse( addr.toString() );
                  }
                  catch ( Exception ignore ) {
			throw new Exception( "badUserId" );
                  }
											
                  // After the id checks, the password must be non-empty and then match its
                  // confirmation. The e-mail is only checked for being non-blank; its format is
                  // not parsed.
                  if ( p1.length == 0 )
			throw new Exception( "noPassword" );
                  if ( this.checkEqual( p1, p1C ) == false )
			throw new Exception( "noConfirmPassword" );
                  if ( _email.getText().trim().equals( "" ) )
                    throw new Exception( "noEmail" );
                }
  }

	/**
	 * This toggles only the identity, e-mail and notification controls. The thread name, the basic
	 * panel and the keep-anonymous box stay as they are. The panel's own Swing enabled property is
	 * not changed; the flag lives in _isEnabled.
	 */
	public void setEnabled( boolean f )
        {
		this._isEnabled = f;
		this._userId.setEnabled( f );
		this._userIdLabel.setEnabled( f );
		this._fullName.setEnabled( f );
		this._fullNameLabel.setEnabled( f );
		this._password.setEnabled( f );
		this._passwordLabel.setEnabled( f );
		this._confirmPassword.setEnabled( f );
		this._confirmPasswordLabel.setEnabled( f );
                this._daily.setEnabled( f );
                this._perMessage.setEnabled( f );
                
                if ( this._emailLabel != null )
                  this._emailLabel.setEnabled( f );
                if ( this._email != null )
                  this._email.setEnabled( f );
	}
        
        
 	public boolean isEnabled() {
		return this._isEnabled;
	}
	
	
	public boolean userWantsToBeAnonymous()
        {
                return this.isAnonymous();
	}
        
	
	public String getUserId() {
		// The id is trimmed here, while getUserFullName and getEmailAddress return the raw text.
		return this._userId.getText().trim();
	}
	
	
        public String getUserFullName() {
                return this._fullName.getText();
        }
	
	
	public String getPassword() {
		// Each call builds a new String from the char array the password field returns.
		return new String( this._password.getPassword() );
	}
        
        public String getEmailAddress() {
                return this._email.getText();
        }


  /**
   * The width uses the widest glyph advance, so it is an upper bound for len characters. Example:
   * a max advance of 12 px and len 10 give 120 px, with one font line of height.
   */
  private Dimension calculateMaximumSize( JTextField tf, int len ) {
    FontMetrics fm = tf.getFontMetrics( tf.getFont() );
    Dimension dim = new Dimension( 0, 0 );
		dim.height = fm.getHeight();
    dim.width = fm.getMaxAdvance() * len;
    return( dim );
  }
                                                                                
  /**
   * Calls with a JPasswordField resolve to this more specific overload. The width is the echo
   * character's width times len; for example, 7 px × 10 = 70 px.
   */
  private Dimension calculateMaximumSize( JPasswordField tf, int len ) {
    FontMetrics fm = tf.getFontMetrics( tf.getFont() );
    char echoCh = tf.getEchoChar();
    Dimension dim = new Dimension( 0, 0 );
		dim.height = fm.getHeight();
    dim.width = fm.charWidth( echoCh ) * len;
    return( dim );
  }


	/**
	 * Missing stored credentials, or a null id or password in them, count as changed; the null
	 * cases also print a warning. Otherwise the result is a change if the trimmed id field or the
	 * password differs from the stored values.
	 */
	public boolean haveCredentialsChanged()
	{
		boolean flag = false;
		if ( this._credentials == null )
			flag = true;
		else if ( this._credentials.getUserId() == null ) {
			flag = true;
                        System.out.println("dtclient.gui.UserInfoPanel::haveCredentialsChange: Warning: Didn't expect _credentials.getUserId() to return null.");
                }
		else if ( this._credentials.getPassword() == null ) {
			flag = true;
                        System.out.println("dtclient.gui.UserInfoPanel::haveCredentialsChange: Warning: Didn't expect _credentials.getPassword() to return null.");
                }
		else if ( 
			this._credentials.getUserId().equals( this._userId.getText().trim() ) == false  ||
			this._credentials.getPassword().equals( 
                          new String( this._password.getPassword() ) 
                        ) == false )
			flag = true;
		return flag;
	}

	/**
	 * Only the full name and e-mail are compared. Edits to the id or password do not count here;
	 * haveCredentialsChanged covers them.
	 */
	public boolean hasUserInfoChanged()
	{
		boolean flag = false;
		if ( _userInfo == null )
			flag = true;
		else if ( this._userInfo.getName().equals( this._fullName.getText() ) == false  ||
		          this._userInfo.getEmail().equals( this._email.getText() ) == false ) {
                        flag = true;
                }

		return flag;
	}


	public UserIdPassword getCredentials()
	{
		// A new object is built on every call from the current field values, with the id trimmed.
		String _userId1 = this._userId.getText().trim();
		String pword = new String( this._password.getPassword() );
    		UserIdPassword userIdPassword = new UserIdPassword();
    		userIdPassword.setUserId( _userId1 );
    		userIdPassword.setPassword( pword );
		return userIdPassword;
	}


	public UserInfo getUserInfo()
	{
    UserInfo userInfo = null;
		// If nothing changed, the stored object itself is returned. With no stored info, a new one
		// is built with an empty organization and the field id and password. Otherwise the
		// organization, account and password are kept from the stored info, and only the name and
		// e-mail come from the fields.
		if ( this.hasUserInfoChanged() ) {
    		  String _userName = this._fullName.getText();
                  String email = this._email.getText();
            if ( this._userInfo == null ) {
              userInfo = new UserInfo( 
                _userName, "", email, 
                this._userId.getText().trim(), 
                new String( this._password.getPassword() ) );
            }
            else {
              userInfo = new UserInfo( 
                _userName, this._userInfo.getOrganization(), email, 
                this._userInfo.getAccount(), this._userInfo.getPassword() );
            }
    		}
                else
                  userInfo = this._userInfo;
		return userInfo;
	}

        
        private void _perMessageActionPerformed(java.awt.event.ActionEvent e) {
		// Ticking per-message clears daily. Because this also runs when the box is unticked, both
		// can end up cleared.
		_daily.setSelected(false);
	}
	
	
	private void _dailyActionPerformed(java.awt.event.ActionEvent e) { 
		_perMessage.setSelected(false);
	}

	// 2 = daily notification, 1 = notification for each message, 0 = none
	public int getEmailNotification(){
                int result = 0;
                if(_daily.isSelected())
                        result = 2;
                else if(_perMessage.isSelected())
                        result = 1;
                return result;
	}

	public void setEMailNotification(int value){
                // This is the inverse of getEmailNotification. Any value other than 1 or 2 clears
                // both boxes; for example, setEMailNotification(5) leads getEmailNotification to
                // return 0.
                switch(value){
                        case 2:
                                _perMessage.setSelected(false);
                                _daily.setSelected(true);
                                break;
                        case 1:
                                _daily.setSelected(false);
                                _perMessage.setSelected(true);
                                break;
                        default:
                                _daily.setSelected(false);
                                _perMessage.setSelected(false);
                }

	}


        
                /**
                 * These initializers run before the constructor body, so the anonymous checkbox
                 * and the required-field asterisks are always built.
                 */
                private boolean allowAnonymous = true;
                /**
                 * This is the panel's own record of the last setEnabled call, and it is what
                 * isEnabled reports.
                 */
                private boolean _isEnabled = true;                
                private boolean markRequired = true;
                private javax.swing.JLabel _emailLabel;
                private javax.swing.JTextField _email;
                /**
                 * These three are the values handed to initializeValues and are the baseline for
                 * change detection. Any of them may be null.
                 */
                private nlk.util.UserInfo _userInfo;
		private nlk.dtclient.DTPreferences _preferences;
		private UserIdPassword _credentials;
                protected javax.swing.JCheckBox _daily;
                protected javax.swing.JCheckBox _perMessage;
                /**
                 * The same map is read at construction and written back in saveChanges.
                 */
                protected nlk.util.CMapSettings _settings;
        
        // Basic info panel controls
        protected javax.swing.JLabel _dtNameLabel;
        protected javax.swing.JTextField _dtName;
        protected javax.swing.JLabel _dtNameFieldExplanation;
        protected BasicDTInfoPanel _basicInfoPanel;
        
        
	    protected EMailNotificationPanel _emailNotificationPanel;
        /**
         * This stays null unless allowAnonymous is true when the constructor runs.
         */
        private javax.swing.JCheckBox _keepAnonymous;
        private javax.swing.JLabel _keepAnonymousLabel;

        
         /** Variables declaration */
         private javax.swing.JLabel _userIdLabel;
         private javax.swing.JTextField _userId;
         private javax.swing.JLabel _fullNameLabel;
         private javax.swing.JTextField _fullName;
         private javax.swing.JLabel _passwordLabel;
         private javax.swing.JPasswordField _password;
         private javax.swing.JLabel _confirmPasswordLabel;
         private javax.swing.JPasswordField _confirmPassword;
}
