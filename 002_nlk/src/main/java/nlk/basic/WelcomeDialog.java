/*
 * Builds a modal form owned by no window, with a welcome text, five labelled fields, a message
 * line, and OK and Cancel buttons. While the trimmed account or the password is empty, OK writes a
 * prompt into the message line and the dialog stays open. Otherwise OK sets option 1 and hides the
 * dialog, and showDlg returns that option so the caller can read the fields through the getters.
 */
package nlk.basic;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asked at the first start: who the user is and the account and password used with the servers.
 * OK needs an account and a password.
 */
public class WelcomeDialog extends CoreDialog
{
	public WelcomeDialog()
	{
		// The cast chooses the constructor that takes a CoreWnd, passing no owner.
		super((CoreWnd) null);
		setModal(true);
		_i18N = new I18N("nlk.basic.encodings.Resources");
		setTitle(_i18N.getString("welcomeTitle"));
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 8, 4, 8);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 2;
		panel.add(new JLabel(_i18N.getString("welcomeText")), gbc);
		gbc.gridwidth = 1;
		for (int i = 0; i < _fields.length; i++)
		{
			// Row 0 holds the welcome text, so field i goes on row i+1.
			gbc.gridy = i + 1;
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(new JLabel(_i18N.getString(LABELS[i])), gbc);
			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(_fields[i], gbc);
		}
		JButton ok = new JButton(_i18N.getString("ok"));
		JButton cancel = new JButton(_i18N.getString("cancel"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The password is not trimmed, so a password made only of spaces counts as given.
				if (getAccount().length() == 0 || getPassword().length() == 0)
				{
					_message.setText(_i18N.getString("accountPasswordNeeded"));
					// Returning here leaves _option unchanged and the dialog open for another try.
					return;
				}
				_option = 1;
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				_option = 0;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		gbc.gridx = 0;
		// The message line sits just below the last field row, and the buttons one row lower; both
		// span the two columns.
		gbc.gridy = _fields.length + 1;
		gbc.gridwidth = 2;
		panel.add(_message, gbc);
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.CENTER;
		panel.add(buttons, gbc);
		getRootPane().setDefaultButton(ok);
		getContentPane().add(panel);
		pack();
	}

	/**
	 * Shows the dialog until it is closed: 1 when accepted with OK, 0 otherwise.
	 */
	public int showDlg()
	{
		// Reset first, so that closing the window by its frame returns 0 even after an earlier OK.
		_option = 0;
		setVisible(true);
		return _option;
	}

	/**
	 * _fields is null only while the superclass constructor runs, before the field initializers;
	 * during that time the component's own name is returned.
	 */
	public String getName() { return _fields == null ? super.getName() : _fields[0].getText().trim(); }
	public String getOrganization() { return _fields[1].getText().trim(); }
	public String getEmail() { return _fields[2].getText().trim(); }
	public String getAccount() { return _fields[3].getText().trim(); }
	public String getPassword() { return new String(((JPasswordField) _fields[4]).getPassword()); }

	private static final String[] LABELS = { "userName", "userOrganization", "userEmail", "userAccount", "userPassword" };
	private JTextField[] _fields = { new JTextField(20), new JTextField(20), new JTextField(20), new JTextField(20), new JPasswordField(20) };
	/**
	 * Starts as a space rather than empty, so that pack() gives the label a line's height before
	 * any message is set.
	 */
	private JLabel _message = new JLabel(" ");
	private I18N _i18N;
	private int _option = 0;
}
