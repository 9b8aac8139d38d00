/*
 * Shows one labelled text field for each user-info item and fills the fields from the UserInfo
 * stored under "userInfo" in the settings. On OK it writes a new UserInfo built from the fields
 * back under that key and returns an event for the modules.
 */
package nlk.basic;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nlk.event.basic.UserInfoChangedEvt;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * The user's name, organization, e-mail, account and password, kept as "userInfo" in the
 * settings.
 */
public class UserInfoProfilePanel extends ProfilePanel
{
	public UserInfoProfilePanel(Module module, CMapSettings cmapSettings)
	{
		setLayout(new GridBagLayout());
		_module = module;
		_cmapSettings = cmapSettings;
		I18N i18N = new I18N("nlk.basic.encodings.Resources");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.anchor = GridBagConstraints.WEST;
		// LABELS and _fields are parallel arrays: row i pairs the label key LABELS[i] with
		// _fields[i], and the field column takes the spare width (weightx 1).
		for (int i = 0; i < _fields.length; i++)
		{
			gbc.gridy = i;
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			add(new JLabel(i18N.getString(LABELS[i])), gbc);
			gbc.gridx = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(_fields[i], gbc);
		}
	}

	public void initializeValues(CoreWnd parent)
	{
		UserInfo ui = (UserInfo) _cmapSettings.get("userInfo");
		if (ui == null)
			ui = new UserInfo("", "", "", "", "");
		// The order must match LABELS and _fields, and okSelected passes the fields back in this
		// same order: name, organization, e-mail, account, password.
		String[] values = { ui.getName(), ui.getOrganization(), ui.getEmail(), ui.getAccount(), ui.getPassword() };
		for (int i = 0; i < _fields.length; i++)
			_fields[i].setText(values[i] == null ? "" : values[i]);
	}

	/**
	 * Stores what was typed and tells the other modules that the user info changed.
	 */
	public ModuleEvt okSelected(CoreDialog parent) throws Exception
	{
		// The text fields are trimmed; the password, from field 4, is taken as typed.
		_cmapSettings.put("userInfo", new UserInfo(_fields[0].getText().trim(), _fields[1].getText().trim(),
			_fields[2].getText().trim(), _fields[3].getText().trim(), new String(((JPasswordField) _fields[4]).getPassword())));
		return new UserInfoChangedEvt(_module);
	}

	private static final String[] LABELS = { "userName", "userOrganization", "userEmail", "userAccount", "userPassword" };
	/**
	 * The last entry is a JPasswordField, which okSelected casts in order to read the password.
	 */
	private JTextField[] _fields = { new JTextField(20), new JTextField(20), new JTextField(20), new JTextField(20), new JPasswordField(20) };
	private Module _module;
	private CMapSettings _cmapSettings;
}
