/*
 * Builds a modal form with an optional message row, account and password rows, a remember check
 * box, and OK and Cancel buttons. showDlg blocks until a button hides the dialog and returns the
 * option that button set; getAccountPassword then reads the three entries.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nlk.base.AccountPassword;

/**
 * Asks for an account and password, with an optional message telling what they are for.
 */
public class AccountPasswordDialog extends CoreDialog
{
	public AccountPasswordDialog(String msg, CoreWnd owner)
	{
		super(owner);
		// Because the dialog is modal, setVisible(true) in showDlg does not return until a button
		// calls setVisible(false).
		setModal(true);
		I18N i18N = new I18N("nlk.basic.encodings.Resources");
		setTitle(i18N.getString("accountPasswordTitle"));
		_remember = new JCheckBox(i18N.getString("rememberPassword"));
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 8, 4, 8);
		gbc.anchor = GridBagConstraints.WEST;
		// The message, the check box and the buttons span both grid columns, while each label and
		// each field takes one column.
		gbc.gridwidth = 2;
		if (msg != null)
			panel.add(new JLabel(msg), gbc);
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		panel.add(new JLabel(i18N.getString("userAccount")), gbc);
		panel.add(_account, gbc);
		gbc.gridy = 2;
		panel.add(new JLabel(i18N.getString("userPassword")), gbc);
		panel.add(_password, gbc);
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		panel.add(_remember, gbc);
		JButton ok = new JButton(i18N.getString("ok"));
		JButton cancel = new JButton(i18N.getString("cancel"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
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
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.CENTER;
		panel.add(buttons, gbc);
		// Pressing Enter in either field triggers OK.
		getRootPane().setDefaultButton(ok);
		getContentPane().add(panel);
		pack();
	}

	/**
	 * Shows the dialog until it is closed: 1 when accepted with OK, 0 otherwise.
	 */
	public int showDlg()
	{
		// Reset first, so that closing the window by its frame, which runs neither listener,
		// returns 0 even after an earlier OK.
		_option = 0;
		setVisible(true);
		return _option;
	}

	public AccountPassword getAccountPassword()
	{
		// The account is trimmed, but the password is kept as typed, spaces included.
		return new AccountPassword(_account.getText().trim(), new String(_password.getPassword()), _remember.isSelected());
	}

	private JTextField _account = new JTextField(20);
	private JPasswordField _password = new JPasswordField(20);
	private JCheckBox _remember;
	private int _option = 0;
}
