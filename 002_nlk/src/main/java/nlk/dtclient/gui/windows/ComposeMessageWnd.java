package nlk.dtclient.gui.windows;

import core.base.Core;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.dtclient.HumanReadableErrorMessage;
import nlk.dtclient.UserIdPassword;
import nlk.dtclient.gui.DTDropTargetListener;
import nlk.dtclient.gui.components.AttachmentsMenuBar;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.panels.SpchkableTextPane;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.event.dt.NewMsgAddedToDTEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.spchk.SpchkReqEvt;
import nlk.exception.dt.DTXcp;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * Window for composing a new message, or a reply, to be posted to a DT.
 */
public class ComposeMessageWnd extends CoreWnd {

	/**
	 * Posts a composed message on its own thread so the caller is not blocked by the DT call or by
	 * credential dialogs. Message, subject, attachments and parent id are captured when the thread
	 * is created. The From fields and the anonymous check box are read from the window when the
	 * thread runs. After a successful post the modules are notified with NewMsgAddedToDTEvt and
	 * the DT window is refreshed.
	 */
	private static class DeliverRequest extends Thread {
		private String _msg;
		private String _subject;
		private String _parentId;
		private Serializable _attachments;
		private final ComposeMessageWnd composeWnd;

		public DeliverRequest(final ComposeMessageWnd composeWnd, final String msg,
				final String subject, final Serializable attachments, final String parentId) {
			super();
			this.composeWnd = composeWnd;
			_msg = msg;
			_subject = subject;
			_attachments = attachments;
			_parentId = parentId;
		}

		@Override
		public void run() {
			boolean anonymousAllowed = (composeWnd._properties.isRegistrationRequired() == false);
			if (composeWnd._dtUser != null) {
				final String userId = composeWnd.getFromUserId().trim();
				String newUserId = null;
				String newFullName = null;
				// An empty or unchanged user id keeps the current one. A new id is saved to the
				// app settings together with the current password.
				if (!userId.equals("") && !composeWnd._dtUser.getUserId().equals(userId)) {
					newUserId = userId;

					// save the new userId to the app settings
					final UserIdPassword uip = new UserIdPassword(newUserId, composeWnd._dtUser
							.getPassword());
					final CMapSettings appSettings = (CMapSettings) composeWnd._core
							.getAppSettings();
					appSettings.put("nlk.dtclient.UserIdPassword", uip);
				}
				final String fullName = composeWnd.getFromName().trim();
				if (!fullName.equals("") && !composeWnd._dtUser.getFullName().equals(fullName)) {
					newFullName = fullName;

					// save the new full name to the app settings
					final CMapSettings appSettings = (CMapSettings) composeWnd._core
							.getAppSettings();
					final UserInfo userInfo = (UserInfo) appSettings.get("userInfo");
					if (userInfo != null) {
						userInfo.setName(newFullName);
					}
				}
				// A new authenticator is built only when the id or the name changed. The field
				// that did not change is taken from the current user, and the password and email
				// are always kept.
				if (newFullName != null || newUserId != null) {
					if (newUserId == null) {
						newUserId = composeWnd._dtUser.getUserId();
					}
					if (newFullName == null) {
						newFullName = composeWnd._dtUser.getFullName();
					}
					composeWnd._dtUser = new DTUserAuthenticator(newUserId, composeWnd._dtUser
							.getPassword(), newFullName, composeWnd._dtUser.getEmail());
				}
			} else {
				// With no user yet and registration required, the user is asked for credentials
				// here.
				if (!anonymousAllowed) {
					composeWnd._dtUser = composeWnd.getCredentials(false);

				} else {
					if (composeWnd._dtUser == null) {
						composeWnd._dtUser = new DTUserAuthenticator("anonymous", "", "", "");
					}
				}
			}
			DTUserAuthenticator tempUser;
			if (_msg != null) {
				boolean reconnect = true;
				// This loop runs again only when posting failed with a DTXcp and new credentials
				// were obtained; a successful post runs it once.
				while (reconnect) {
					reconnect = false;
					try {
						// A missing or empty full name is replaced by the user id. For example, id
						// "u1" with name "" posts with user id "u1" and name "u1".
						if (composeWnd._dtUser.getFullName() == null
								|| composeWnd._dtUser.getFullName().equalsIgnoreCase("")) {
							composeWnd._dtUser = new DTUserAuthenticator(composeWnd._dtUser
									.getUserId(), composeWnd._dtUser.getPassword(), composeWnd._dtUser
									.getUserId(), composeWnd._dtUser.getEmail());
						}
						tempUser = composeWnd._dtUser;
						// If the user checked send as anonymous and registration is not
						// needed - post with anonymous credentials
						if (composeWnd._sendAsAnonymous.isSelected() && anonymousAllowed) {
							tempUser = new DTUserAuthenticator("anonymous", "", "anonymous", "");
						}
						composeWnd._dtPanel.getDT().postMessage(_subject, _msg, _attachments,
								tempUser, _parentId);
						final DTUser temp = new DTUser(tempUser.getUserId(), tempUser.getFullName());
						final Filter ft = new Filter(temp, 0L);
						final MessageHeader[] headers = composeWnd._dtPanel.getDT().getHeaders(ft);

						// the id of the last header of this user is taken as the new message id
						String sMsgId = "";
						for (int tempcount = 0; tempcount < headers.length; tempcount++) {
							sMsgId = headers[tempcount].getMsgId();
						}

						// notify the modules that a new message was posted
						final NewMsgAddedToDTEvt evt = new NewMsgAddedToDTEvt();
						evt._msgId = sMsgId;
						evt._subject = _subject;
						evt._userId = tempUser.getUserId();
						evt._userName = tempUser.getFullName();
						evt._messageText = _msg;
						evt._dtResourceInfo = composeWnd._dtPanel.getDT().getResourceInfo();
						// If posting the event fails, the stack trace is printed and the DT
						// refresh below still runs.
						try {
							composeWnd._dtWnd.getCoreRef().postModuleEvt(evt);
						} catch (final EvtHandlersFailedXcp e) {
							e.printStackTrace();
						} catch (final InvalidParameterXcp e) {
							e.printStackTrace();
						}

						System.out.println("\n%%% DT: New message posted");
						System.out.println("\tResourceInfo: " + evt._dtResourceInfo);
						System.out.println("\tMsgId: " + evt._msgId);
						System.out.println("\tSubject: " + evt._subject);
						System.out.println("\tUserID: " + evt._userId);
						System.out.println("\tUserName: " + evt._userName);
						System.out.println("\tMessage: " + evt._messageText);
						System.out.println("%%% DT: New message posted finish\n");
						composeWnd._dtWnd.updateDT();
					} catch (final DTXcp dtx) {
						final String args[] = new String[2];
						args[0] = composeWnd._dtPanel.getResourceInfo().getResourceName();
						args[1] = HumanReadableErrorMessage.getHumanReadableMessage(dtx);
						CoreOptionPane.showMessage(composeWnd._dtWnd, _I18N
								.getString("noAccessDT_title"), _I18N.getString("noAccessDT",
								args), 2);
						try {
							composeWnd._dtWnd.getCoreRef().destroyWnd(composeWnd._dtWnd);
						} catch (final Exception e) {
							e.printStackTrace();
						}
						// Only codes 7 and 8 lead to a retry, and only when the credentials dialog
						// returns a user; any other code, or a cancelled dialog, ends the loop
						// after the error has been shown.
						final int excpCode = dtx.getCode();
						switch (excpCode) {
						// Code 7 sets anonymousAllowed to false for the rest of this thread, so on
						// the retry the anonymous check box is ignored and the message goes out
						// under the entered credentials. The dialog is opened with promptUser
						// false.
						case 7:
							anonymousAllowed = false;
							composeWnd._dtUser = composeWnd.getCredentials(anonymousAllowed);
							if (composeWnd._dtUser != null) {
								reconnect = true;
							}
							break;
						// Code 8 keeps the current anonymousAllowed value and passes it to the
						// dialog as promptUser.
						case 8:
							composeWnd._dtUser = composeWnd.getCredentials(anonymousAllowed);
							if (composeWnd._dtUser != null) {
								reconnect = true;
							}
							break;
						} // switch
					} // catch
				} // while (reconnect)
			} // if
		} // run()
	}

	/** Return status of the window */
	private int returnStatus = RET_CANCEL;
	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;
	public static final String WND_NAME = "ComposeMessageWnd";
	/**
	 * reference to the DTWnd that started this window
	 */
	private DTWnd _dtWnd;

	/**
	 * the user information for the user creating the message
	 */
	private DTUserAuthenticator _dtUser;

	/**
	 * the panel that was used to create this message
	 */
	private DTPanel _dtPanel;

	/**
	 * the message id that this is a reply to, or null if no id is defined
	 */
	private String _replyId;

	/**
	 * the properties of the DT
	 */
	private DTProperties _properties;

	/**
	 * a flag to indicate that the user is currently composing messages anonymously
	 */
	private boolean _keepAnonymous;

	/**
	 * a flag to indicate that we want to set the focus in the subject text-field at the start
	 */
	private boolean _setFocusOnSubject;

	// components
	private JPanel _messagePanel;
	private JPanel _headerPanel;
	private JPanel _buttonPanel;
	private JCheckBox _sendAsAnonymous;
	private JLabel _sendAsAnonymousLabel;
	private JLabel _toLabel;
	private JLabel _to;
	private JLabel _fromUserIdLabel;
	private JTextField _fromUserId;
	private JLabel _fromNameLabel;
	private JTextField _fromName;
	private JLabel _subjectLabel;
	private JTextField _subjectTextField;
	private JButton _attachmentsButton;
	private AttachmentsMenuBar _attachmentsBar;
	private JScrollPane _messageTextScrollPane;
	private SpchkableTextPane _messageTextPane;
	private JButton _okButton;
	private JButton _cancelButton;
	private JButton _spellCheckButton;

	/** Use for changing the language */
	protected static I18N _I18N;

	/**
	 * Creates the compose message window.
	 * 
	 * @param core
	 *            the <code>Core</code> this window belongs to.
	 */
	public ComposeMessageWnd(final Core core) {
		// The I18N bundle is static and is loaded by the first window only, so later windows share
		// it.
		super(core);
		if (_I18N == null) {
			_I18N = new I18N("nlk.dtclient.encodings.ComposeMessageDlg");
		}

		ExtImageIcon ext = IconMapper.getAssociatedIcon(Utils.DT_MIMETYPE);
		if (ext != null) {
			getFrame().setIconImage(ext.getImage());
		}
	}

	/**
	 * Used for Wnd Type of this window <code>WND_NAME</code> for <code>ModulePanelType</code>
	 * 
	 * @return String..
	 */
	public static String getStaticWndType() {
		return WND_NAME;
	}

	/**
	 * * Used for Wnd Type of this window <code>WND_NAME</code> for <code>ModulePanelType</code>
	 * 
	 * @return String.
	 */
	public String getContainerType() {
		return WND_NAME;
	}

	public int getReturnStatus() {
		return returnStatus;
	}

	/**
	 * Must be called before showWnd. A non-null message makes this a reply: the quoted text, the
	 * reply subject and the parent id are prefilled. With null it composes a new message.
	 */
	public void initialize(final DTWnd dtWnd, final DTPanel dtPanel, final DTMessage message,
			final DTProperties properties, final boolean keepAnonymous,
			final boolean setFocusOnSubject) {
		_dtWnd = dtWnd;
		_dtPanel = dtPanel;
		_properties = properties;
		_keepAnonymous = keepAnonymous;
		_setFocusOnSubject = setFocusOnSubject;

		_messagePanel = new JPanel();
		_headerPanel = new JPanel();
		_sendAsAnonymous = new JCheckBox();
		_sendAsAnonymousLabel = new JLabel();
		_toLabel = new JLabel();
		_to = new JLabel();
		_fromUserIdLabel = new JLabel();
		_fromUserId = new JTextField(10);
		_fromNameLabel = new JLabel();
		_fromName = new JTextField(20);
		_subjectLabel = new JLabel();
		_subjectTextField = new JTextField();
		_messageTextScrollPane = new JScrollPane();
		_messageTextPane = new SpchkableTextPane();
		_messageTextPane.setMargin(new Insets(11, 11, 11, 11));

		_buttonPanel = new JPanel();
		_attachmentsButton = new JButton();
		_okButton = new JButton();
		_cancelButton = new JButton();
		_spellCheckButton = new JButton();

		_messagePanel.setLayout(new BorderLayout());

		_messagePanel.setBorder(new EmptyBorder(new Insets(13, 13, 0, 13)));

		_headerPanel.setLayout(new GridBagLayout());

		_headerPanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		Font font = new Font("Dialog", Font.PLAIN, 12);
		_messageTextPane.setFont(font);

		Font labelFont = font;

		// ---- _toLabel ----
		_toLabel.setText(_I18N.getString("to"));
		_toLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_toLabel.setFont(labelFont);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		_headerPanel.add(_toLabel, gridBagConstraints);

		// ---- _to ----
		_to.setFont(font); // NOI18N

		_to.setText(_dtPanel.getResourceInfo().getResourceName());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 11, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		_headerPanel.add(_to, gridBagConstraints);

		// ---- _fromUserIdLabel ----
		_fromUserIdLabel.setText(_I18N.getString("userId"));
		_fromUserIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_fromUserIdLabel.setFont(labelFont);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		_headerPanel.add(_fromUserIdLabel, gridBagConstraints);

		// ---- _fromUserId ----
		_fromUserId.setFont(font); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 11, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		_headerPanel.add(_fromUserId, gridBagConstraints);

		// ---- _fromNameLabel ----
		_fromNameLabel.setText(_I18N.getString("name"));
		_fromNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_fromNameLabel.setFont(labelFont);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		_headerPanel.add(_fromNameLabel, gridBagConstraints);

		// ---- _fromName ----
		_fromName.setFont(font); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 11, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		_headerPanel.add(_fromName, gridBagConstraints);

		// ---- _subjectLabel ----
		_subjectLabel.setText(_I18N.getString("subject"));
		_subjectLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_subjectLabel.setFont(labelFont);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		_headerPanel.add(_subjectLabel, gridBagConstraints);

		// ---- _subjectTextField ----
		_subjectTextField.setFont(font); // NOI18N
		_subjectTextField.setMargin(new Insets(2, 3, 2, 3));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 11, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		_headerPanel.add(_subjectTextField, gridBagConstraints);

		// ---- _sendAsAnonymous ----
		_sendAsAnonymous.setText("");
		// When the box is cleared and no user is known yet, the default user is loaded without
		// prompting. If none is found, the box is checked again and the From fields stay disabled.
		_sendAsAnonymous.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final boolean b = !_sendAsAnonymous.isSelected();
				_fromUserIdLabel.setEnabled(b);
				_fromUserId.setEnabled(b);
				_fromNameLabel.setEnabled(b);
				_fromName.setEnabled(b);
				if (b) {
					if (_dtUser == null) {
						_dtUser = getDefaultUser(false);
						if (_dtUser != null) {
							initializeValues();
						} else {
							_sendAsAnonymous.setSelected(true);
							_fromUserIdLabel.setEnabled(false);
							_fromUserId.setEnabled(false);
							_fromNameLabel.setEnabled(false);
							_fromName.setEnabled(false);
						}
					}
				}
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		_headerPanel.add(_sendAsAnonymous, gridBagConstraints);

		// ---- _sendAsAnonymousLabel ----
		_sendAsAnonymousLabel.setFont(labelFont); // NOI18N
		_sendAsAnonymousLabel.setText(_I18N.getString("sendAnonymous"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		// As the last cell in the header grid, weighty 1.0 gives it any spare vertical space,
		// keeping the rows above at the top.
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new Insets(5, 11, 5, 0);
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		_headerPanel.add(_sendAsAnonymousLabel, gridBagConstraints);

		final JPanel panel1 = new JPanel(new GridBagLayout());
		panel1.setBorder(new EmptyBorder(5, 0, 5, 0));

		_spellCheckButton.setText(_I18N.getString("spellCheckButton"));
		_spellCheckButton.setFont(font);
		_spellCheckButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					hndlSpellCheck(null);
				} catch (final Exception excp) {
					excp.printStackTrace();
				}
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 0, 0, 11);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		panel1.add(_spellCheckButton, gridBagConstraints);

		_attachmentsButton.setText(_I18N.getString("attachmentsButton"));
		_attachmentsButton.setFont(font);
		_attachmentsButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The request waits for a reply, so it runs off the event thread. The button stays
				// disabled until it finishes, and since attachmentsButtonActionPerformed catches
				// every Exception the button is re-enabled after a failure too.
				_attachmentsButton.setEnabled(false);
				final Runnable r = new Runnable() {
					public void run() {
						attachmentsButtonActionPerformed();
						_attachmentsButton.setEnabled(true);
					}
				};
				new Thread(r).start();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		panel1.add(_attachmentsButton, gridBagConstraints);

		// The bar is handed panel1 and is also placed in it, to the right of the buttons.
		_attachmentsBar = new AttachmentsMenuBar(_dtWnd.getCoreRef(), _dtWnd.getModuleRef(), panel1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 11, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panel1.add(_attachmentsBar, gridBagConstraints);

		_messagePanel.add(_headerPanel, BorderLayout.NORTH);

		_messageTextScrollPane.setViewportView(_messageTextPane);

		_messagePanel.add(_messageTextScrollPane, BorderLayout.CENTER);

		_messagePanel.add(panel1, BorderLayout.SOUTH);

		getContentPane().add(_messagePanel, BorderLayout.CENTER);

		_buttonPanel.setLayout(new GridBagLayout());

		_buttonPanel.setBorder(new EmptyBorder(new Insets(0, 13, 13, 13)));

		final JSeparator separator1 = new JSeparator();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		_buttonPanel.add(separator1, gridBagConstraints);

		_okButton.setText(_I18N.getString("ok"));
		_okButton.setFont(font);
		_okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				okButtonActionPerformed();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new Insets(5, 11, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		_buttonPanel.add(_okButton, gridBagConstraints);

		_cancelButton.setText(_I18N.getString("cancel"));
		_cancelButton.setFont(font);
		_cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				cancelButtonActionPerformed();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new Insets(5, 11, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		_buttonPanel.add(_cancelButton, gridBagConstraints);

		getContentPane().add(_buttonPanel, BorderLayout.SOUTH);

		// Lets resources be dropped onto the message text.
		new DTDropTargetListener(_dtWnd.getCoreRef(), _dtWnd.getModuleRef(), _messageTextPane, this);

		if (message != null) {
			final String msg = message.getMessage();
			final String reply = getReplyMessage(msg);
			setMessage(reply);

			final String sub = message.getHeader().getSubject();
			final String replySub = getReplySubject(sub);
			setSubject(replySub);

			final String id = message.getHeader().getMsgId();
			setReplyId(id);
		}

		pack();

		// Sets a fixed 500x400 size after pack, overriding the packed size.
		setSize(500, 400);
	}

	/**
	 * Converts an original message textString to a reply string. This will add a > to the beginning of each line and at the beginning of the
	 * message.
	 * 
	 * @param msg
	 *            the original message textString
	 * @return the reply string
	 */
	protected String getReplyMessage(final String msg) {
		// Prefixes the first line and every line after a '\n' with "> ". For example, "hi\nthere"
		// becomes "> hi\n> there", and a trailing '\n' leaves a final "> ".
		final char[] inMsg = msg.toCharArray();
		final StringBuffer sb = new StringBuffer(2 * inMsg.length);

		sb.append('>');
		sb.append(' ');

		for (int count = 0; count < inMsg.length; count++) {
			sb.append(inMsg[count]);
			if (inMsg[count] == '\n') {
				sb.append('>');
				sb.append(' ');
			} // if
		} // for

		return sb.toString();
	}

	public ObjectId getServerId() {
		return _dtPanel.getResourceInfo().getCachedServerId();
	}

	public ObjectId getProjectId() {
		return _dtPanel.getResourceInfo().getCachedProjectId();
	}

	/**
	 * Converts a "regular" subject to a reply subject. This will check the trimmed subject to determine if the reply keyword already
	 * exists and if not it will add it as a prefix or suffix.
	 * 
	 * @param _sub
	 *            the original "regular" subject
	 * @return the "converted" reply subject
	 */
	protected String getReplySubject(final String _sub) {
		// The subject is trimmed, then the keyword is checked case-insensitively at the end
		// (suffix mode) or the start. For example, with keyword "Re: " in prefix mode, " Hello "
		// becomes "Re: Hello" and "RE: Hello" is left as is. A subject shorter than the keyword
		// always gets it added.
		String sub = _sub.trim();
		// Only a value equal to "true" (any case) selects suffix mode; anything else means prefix.
		final boolean spfx = Boolean.valueOf(_I18N.getString("isReplySuffix")).booleanValue();
		final String rk = _I18N.getString("replyKeyword");

		boolean addReplyKeyword = true;
		if (rk.length() <= sub.length()) {
			String pfx = null;
			if (spfx) {
				pfx = sub.substring(sub.length() - rk.length(), sub.length());
			} else {
				pfx = sub.substring(0, rk.length());
			}

			if (rk.equalsIgnoreCase(pfx)) {
				addReplyKeyword = false;
			}
		} // if

		if (addReplyKeyword) {
			if (spfx) {
				sub = sub + rk;
			} else {
				sub = rk + sub;
			}
		} // if
		return sub;
	} // getReplySubject()

	/**
	 * Invoked when the user chooses the "Spell Check" menu item. Posts a spell check request for the message text.
	 * 
	 * @param e
	 *            event information
	 */
	public synchronized void hndlSpellCheck(final MenuItemChosenEvt e) throws Exception {
		// The request is posted on a new thread so the caller returns at once. The event argument
		// is not used, and the button passes null.
		final Runnable runnable = new Runnable() {
			public void run() {
				try {
					final SpchkReqEvt evt = new SpchkReqEvt(_dtWnd._module);
					evt._cWnd = ComposeMessageWnd.this;
					evt._spchkable = _messageTextPane;
					_core.postModuleEvt(evt);
				} catch (final EvtHandlersFailedXcp eie) {
					eie.printStackTrace();
				} catch (final InvalidParameterXcp ipe) {
					ipe.printStackTrace();
				}
			}
		};

		new Thread(runnable).start();
	}

	/**
	 * Call initialize first. The window opens 20 pixels right of and below the DT window. If
	 * registration is required, anonymous posting is disabled and the default user is loaded
	 * without a prompt. If it is not required, keepAnonymous preselects anonymous and loads no
	 * user; otherwise the default user is loaded with a prompt.
	 */
	public void showWnd() {
		Point loc = _dtWnd.getLocation();
		setLocation(loc.x + 20, loc.y + 20);
		super.init(true);
		if (_properties.isRegistrationRequired()) {
			_sendAsAnonymous.setEnabled(false);
			_dtUser = getDefaultUser(false);
			if (_dtUser == null) {
				setVisible(false);
				destroy();
			}
		} else {
			if (_keepAnonymous) {
				_sendAsAnonymous.setSelected(true);
				_fromUserIdLabel.setEnabled(false);
				_fromUserId.setEnabled(false);
				_fromNameLabel.setEnabled(false);
				_fromName.setEnabled(false);
			} else {
				_dtUser = getDefaultUser(true);
				if (_dtUser == null) {
					setVisible(false);
					destroy();
				}
			}
		}
		initializeValues();
		toFront();
		if (_setFocusOnSubject) {
			setFocusOnSubject();
		} else {
			setFocusOnMessage();
		}
	}

	/**
	 * loads default values into the different fields
	 */
	private void initializeValues() {
		// A user whose id is "anonymous" (any case) is cleared when the check box is enabled, so
		// DeliverRequest later goes through its no-user branch. When the check box is disabled
		// because registration is required, the id field is left empty and only the name is shown.
		if (_dtUser != null) {
			if (_dtUser.getUserId().equalsIgnoreCase("anonymous")) {
				if (_sendAsAnonymous.isEnabled() == true) {
					_dtUser = null;
					_sendAsAnonymous.setSelected(true);
					_fromUserIdLabel.setEnabled(false);
					_fromUserId.setEnabled(false);
					_fromNameLabel.setEnabled(false);
					_fromName.setEnabled(false);
				} else {
					_fromUserId.setText("");
					_fromName.setText(_dtUser.getFullName());
				}
			} else {
				_fromUserId.setText(_dtUser.getUserId());
				_fromName.setText(_dtUser.getFullName());
			}
		}
	}

	/**
	 * Posts an <code>AddResourcesEvt</code> with the current attachments and rebuilds the attachments bar from the
	 * resources in the reply.
	 */
	private void attachmentsButtonActionPerformed() {
		// Attachment keys of type MIMEType give entries with no group name, and String keys give
		// entries under that group; keys of other types are dropped. Blocks until one
		// AddResourcesRepEvt arrives.
		try {
			final Hashtable attachmentsMapFromMenuBar = _attachmentsBar.getAttachments();
			Vector addRes = new Vector();
			boolean attachmentsExist = false;
			if (attachmentsMapFromMenuBar != null) {
				if (attachmentsMapFromMenuBar.size() > 0) {
					final Enumeration keysEnum = attachmentsMapFromMenuBar.keys();
					while (keysEnum.hasMoreElements()) {
						final Object keyObject = keysEnum.nextElement();
						final ResourceGroup resourceGroup = (ResourceGroup) attachmentsMapFromMenuBar
								.get(keyObject);
						if (resourceGroup != null) {
							final Enumeration resLinkEnum = resourceGroup.getResourceLinkRefs();
							if (resLinkEnum != null) {
								while (resLinkEnum.hasMoreElements()) {
									final ResourceLink link = (ResourceLink) resLinkEnum
											.nextElement();
									LinkEntry linkEntry = null;
									if (keyObject instanceof MIMEType) {
										linkEntry = new LinkEntry(link, null);
									} else if (keyObject instanceof String) {
										linkEntry = new LinkEntry(link,
												(String) keyObject);
									}
									if (linkEntry != null) {
										addRes.addElement(linkEntry);
									} // if
								} // while
							} // if
						} // if
					} // while
					attachmentsExist = true;
				} // if
			} // if
			final AddResourcesEvt addResourcesEvt = new AddResourcesEvt(_dtWnd.getModuleRef(),
					addRes, _dtPanel.getResourceInfo().getCachedServerId(), _dtPanel.getResourceInfo().getCachedProjectId(),
					true, true, true, this);

			final EventSynchronizer synchronizer = new EventSynchronizer(_dtWnd.getCoreRef(),
					_dtWnd.getModuleRef());
			synchronizer.reset();
			synchronizer.addEventToPost(addResourcesEvt);
			synchronizer.addExpectedReplyEvent(new AddResourcesRepEvt());
			synchronizer.setNrExpectedReplies(1);
			synchronizer.setTimeout(-1);
			synchronizer.go(0L, 17);
			final AddResourcesRepEvt addResourcesRepEvt = (AddResourcesRepEvt) synchronizer
					.getReplyEvent();

			// A reply without identities leaves the bar unchanged. Any non-null list, even an
			// empty one, replaces every current attachment.
			if (addResourcesRepEvt._resourceIdentities != null) {
				addRes = addResourcesRepEvt._resourceIdentities;
				final int nrRes = addRes.size();

				_attachmentsBar.removeAll();
				if (nrRes > 0) {
					for (int count = 0; count < nrRes; count++) {
						final ResourceIdentity entry = (ResourceIdentity) addRes.elementAt(count);
						addResourceIdentity(entry);
					} // for
				} // if
			} // if
		} catch (final Exception exc) {
			exc.printStackTrace();
		}

		// The frame is revalidated even when the request above failed.
		validateFrame();
	}

	public void validateFrame() {
		getFrame().validate();
	}

	/** Sets the focus on the <code>subjectTextField</code>. */
	private void setFocusOnSubject() {
		_subjectTextField.requestFocus();
	} // setFocusOnSubject()

	/** Sets the focus on the <code>messageTextPane</code>. */
	private void setFocusOnMessage() {
		_messageTextPane.requestFocus();
	} // setFocusOnMessage()

	/**
	 * Adds the <code>ResourceIdentity</code> to the attachment menu and to the resources holder
	 * 
	 * @param entry
	 *            the <code>ResourceIdentity</code> to be added.
	 */
	public void addResourceIdentity(final ResourceIdentity entry) throws Exception {
		// An entry with no link but with resource info gets its link built from a folder path
		// lookup. If the lookup reports an exception, nothing is added. An entry with neither link
		// nor info adds nothing.
		ResourceLink link = entry._link;
		final ResourceInfo info = entry._resourceInfo;
		if ((link == null) && (info != null)) {
			final ResourceReference resRef = new ResourceReference(info.getCachedServerId(), info.getCachedProjectId(), info
					.getResourceId());
			final GetFolderPathToResourceEvt getPathEvt = new GetFolderPathToResourceEvt(
					_dtWnd.getModuleRef(), info.getCachedServerId(), info.getCachedProjectId(), info.getResourceId(), "guest", "guest");
			final EventSynchronizer synchronizer = new EventSynchronizer(_dtWnd.getCoreRef(),
					_dtWnd.getModuleRef());
			synchronizer.reset();
			synchronizer.addEventToPost(getPathEvt);
			synchronizer.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
			synchronizer.setNrExpectedReplies(1);
			synchronizer.setTimeout(-1);
			synchronizer.go(0L, 17);
			final GetFolderPathToResourceRepEvt getPathRepEvt = (GetFolderPathToResourceRepEvt) synchronizer
					.getReplyEvent();
			if (getPathRepEvt._exception != null) {
				getPathRepEvt._exception.printStackTrace();
			} else {
				link = new ResourceLink(resRef, entry._label, info.getResourceDescription(), info
						.getResourceName(), info.getResourceMIMETypeRef(), getPathRepEvt._folderPath);
			}
		} // if

		// The entry's group name is used when present, otherwise the link's MIME type groups it.
		if (link != null) {
			if (entry._rgStr != null) {
				_attachmentsBar.addResourceLink(entry._rgStr, link);
			} else {
				_attachmentsBar.addResourceLink(link.getCachedResourceMIMEType(), link);
			} // else
		} // if
	} // addResourceIdentity()

	/**
	 * Checks to see if the user has entered a subject before closing the window. If not, this will show an alert dialog to the user that the
	 * subject is empty.
	 */
	private void okButtonActionPerformed() {
		// A subject of only whitespace counts as empty and keeps the window open. The message body
		// is not checked.
		if (_subjectTextField.getText().trim().equals("")) {
			CoreOptionPane.showMessage(this, _I18N.getString("noSubject_title"), _I18N
					.getString("noSubject"), 2);
		} else {
			doClose(RET_OK);
		} // else
	} // okButtonActionPerformed()

	/** Invokes the <code>doClose()</code> method with the <code>RET_CANCEL</code> return code value. */
	private void cancelButtonActionPerformed() {
		doClose(RET_CANCEL);
	} // cancelButtonActionPerformed()

	/** Closes the window, delivering the message first if the status is <code>RET_OK</code> */
	private void doClose(final int retStatus) {
		returnStatus = retStatus;
		if (returnStatus == RET_OK) {
			try {
				final Hashtable attachmentsMapFromMenuBar = _attachmentsBar.getAttachments();
				new DeliverRequest(this, getMessage(), getSubject(), attachmentsMapFromMenuBar,
						getReplyId()).start();
			} catch (final Exception exc) {
				exc.printStackTrace();
			}
		} // if
		setVisible(false);
		try {
			_core.destroyWnd(this);
		} catch (final Exception exc) {
			exc.printStackTrace();
		}
	} // doClose()

	/**
	 * Returns To resource name String.
	 * 
	 * @return String.
	 */
	public String getTo() {
		return _to.getText();
	} // getTo()

	/**
	 * Sets To String.
	 * 
	 * @param to
	 *            the String to set.
	 */
	public void setTo(final String to) {
		_to.setText(to);
	} // setTo()

	/**
	 * Returns From user id.
	 * 
	 * @return String, the user id that is going to post the text.
	 */
	public String getFromUserId() {
		return _fromUserId.getText();
	} // getFromUserId()

	/**
	 * Sets From user id.
	 * 
	 * @param fromUserId
	 *            the user id to set.
	 */
	public void setFromUserId(final String fromUserId) {
		_fromUserId.setText(fromUserId);
	} // setFromUserId()

	/**
	 * Returns From user Full Name.
	 * 
	 * @return String, the name of the user that is going to post the text.
	 */
	public String getFromName() {
		return _fromName.getText();
	} // getFromName()

	/**
	 * Sets From user Full Name.
	 * 
	 * @param fromName
	 *            the name to set.
	 */
	public void setFromName(final String fromName) {
		_fromName.setText(fromName);
	} // setFromName()

	/**
	 * Returns Reply to message id String.
	 * 
	 * @return String.
	 */
	public String getReplyId() {
		return _replyId;
	} // getReplyId()

	/**
	 * Returns the subject String.
	 * 
	 * @return String, the text subject that user entered.
	 */
	public String getSubject() {
		return _subjectTextField.getText();
	} // getSubject()

	/**
	 * Sets the subject String.
	 * 
	 * @param aSubject
	 *            the text subject to set.
	 */
	public void setSubject(final String aSubject) {
		_subjectTextField.setText(aSubject);
	} // setSubject()

	/**
	 * Sets the id of the message that this is a reply to.
	 * 
	 * @param aReplyId
	 *            the String to set.
	 */
	public void setReplyId(final String aReplyId) {
		_replyId = aReplyId;
	} // setReplyId()

	/**
	 * Returns TextString.
	 * 
	 * @return String, the message String that user wrote.
	 */
	public String getMessage() {
		return _messageTextPane.getText();
	} // getMessage()

	/**
	 * Sets text into <code>messageTextPane</code> and positions cursor to the 0 in the text.
	 * 
	 * @param aMessage
	 *            the String to put into text area.
	 */
	public void setMessage(final String aMessage) {
		_messageTextPane.setText(aMessage);
		_messageTextPane.setCaretPosition(0);
	} // setMessage()

	/** Returns the default user to post messages */
	private DTUserAuthenticator getDefaultUser(final boolean promptUser) {
		// Sources are tried in a fixed order. First the stored UserIdPassword, then the account
		// and password in userInfo if either is still missing. Name and email come only from
		// userInfo. Blank or whitespace-only values count as missing. Only a complete set of all
		// four values skips the dialog. If the dialog is cancelled, the result holds whatever
		// partial values were found, some possibly null, or is null when no user id was found.
		DTUserAuthenticator dtUser = null;
		String uid = null;
		String pwd = null;
		String fn = null;
		String em = null;

		// get user/password from settings
		final CMapSettings appSettings = (CMapSettings) _core.getAppSettings();
		UserInfo userInfo = (UserInfo) appSettings.get("userInfo");
		Object o = appSettings.get("nlk.dtclient.UserIdPassword");

		if (o != null && o instanceof UserIdPassword) {
			final UserIdPassword uip = (UserIdPassword) o;
			uid = uip.getUserId().trim();
			if (uid.equals("")) {
				uid = null;
			}
			pwd = uip.getPassword().trim();
			if (pwd.equals("")) {
				pwd = null;
			}
		}
		if (userInfo != null) {
			fn = userInfo.getName().trim();
			if (fn.equals("")) {
				fn = null;
			}
			em = userInfo.getEmail().trim();
			if (em.equals("")) {
				em = null;
			}
			if (uid == null || pwd == null) {
				uid = userInfo.getAccount().trim();
				if (uid.equals("")) {
					uid = null;
				}
				pwd = userInfo.getPassword().trim();
				if (pwd.equals("")) {
					pwd = null;
				}
				// A complete account and password taken from userInfo is copied into the
				// UserIdPassword setting, so the next lookup finds it first.
				if (uid != null && pwd != null) {
					final UserIdPassword uip = new UserIdPassword();
					uip.setUserId(uid);
					uip.setPassword(pwd);
					appSettings.put("nlk.dtclient.UserIdPassword", uip);
				}
			}
		}

		if (uid != null && pwd != null && fn != null && em != null) {
			dtUser = new DTUserAuthenticator(uid, pwd, fn, em);
		} else {
			userInfo = null;
			dtUser = getCredentials(promptUser);
			if (dtUser == null && uid != null) {
				dtUser = new DTUserAuthenticator(uid, pwd, fn, em);
			}
		}
		return (dtUser);
	}

	/**
	 * Prompts the user for credentials with a <code>UserInfoDialog</code>; returns null if the dialog does not return status 0.
	 */
	private DTUserAuthenticator getCredentials(final boolean promptUser) {
		// Opens a modal UserInfoDialog. Only return status 0 yields a user, and choosing anonymous
		// there yields id "anonymous" with an empty password, name and email. Any other status
		// returns null.
		DTUserAuthenticator dtUser = null;
		final CMapSettings appSettings = (CMapSettings) _core.getAppSettings();
		final UserInfoDialog dlg = new UserInfoDialog(this, true, _dtWnd.getModuleRef(), appSettings,
				promptUser, false);
		dlg.centerOnScreen();
		// Blocks until the dialog is closed.
		dlg.show(); // modal - stand by
		final int retStatus = dlg.getReturnStatus();
		if (retStatus == 0) {
			String userId;
			String password;
			String name;
			String email;
			if (dlg.isAnonymous() == false) {
				userId = dlg.getUserId();
				password = dlg.getPassword();
				name = dlg.getUserFullName();
				email = dlg.getEmailAddress();
			} else {
				userId = "anonymous";
				password = "";
				name = "";
				email = "";
			} // else
			dtUser = new DTUserAuthenticator(userId, password, name, email);
		} // if

		return (dtUser);
	}

} // class ComposeMessageWnd
