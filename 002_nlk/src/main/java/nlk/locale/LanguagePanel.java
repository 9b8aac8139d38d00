/*
 * Builds a profile panel where the user picks the interface language from the languages I18N
 * reports as supported, each shown by its own native name. The first selection comes from the
 * language entry in CMapSettings, falling back to the system user.language. Picking a different
 * entry while the panel is visible shows an information dialog, and okSelected stores the chosen
 * language code back into CMapSettings. The combo box index also serves as the index into
 * _languages, so labels and codes must stay in the same order.
 */
package nlk.locale;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import nlk.util.CMapSettings;

/**
 * Identify and store the user local language.
 */
public class LanguagePanel extends nlk.profile.ProfilePanel
{
	/**
	 * Combo box with supported language.
	 */
	private JComboBox _languagesList;

	/**
	 * Languages labels.
	 */
	String[] _languagesLabel;

	/**
	 * Languages.
	 */
	String[] _languages;
	
	/**
	 * Gives access to the documentation collection.
	 */
	private I18N _i18n;
	/**
	 * The last language selected.
	 */
	private String _lastLanguage;

	/**
	 * Constructor.
	 */
	public LanguagePanel ()
	{
		Vector suportedLanguages=I18N.getSuportedLanguages();

		_languages=new String [suportedLanguages.size()];

		for(int i=0;i<suportedLanguages.size();i++)
			_languages[i]=(String)suportedLanguages.elementAt(i);

		// Must run before the label below is built, because that label reads from _i18n.
		initI18N();

		// Initialize the layout.
		GridBagLayout layout = new GridBagLayout ();
		GridBagConstraints constraints = new GridBagConstraints ();
		this.setLayout (layout);

		constraints.anchor = constraints.EAST;
		constraints.insets = new Insets (0, 13, 0, 13);

		// Add the "language" label.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		this.add (
			new JLabel
				("<html>" + _i18n.getString("language")),
				constraints);

		constraints.anchor = constraints.WEST;
		constraints.fill = constraints.NONE;
		constraints.gridx = 1;
		constraints.gridy = 0;

		Locale l=Locale.getDefault();

		_languagesLabel=new String[_languages.length];

		// Each label is the language's name in that same language, with its first letter
		// uppercased; for example, fr gives Français.
		for(int i=0;i<_languages.length;i++)
			_languagesLabel[i]=getUpperCaseFirst(
				new Locale(_languages[i]).getDisplayLanguage(
				new Locale(_languages[i])));

		_languagesList = new JComboBox (_languagesLabel);
		_languagesList.addItemListener
		(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// The isShowing check keeps the selection made during construction from
					// raising the dialog. The comparison with _lastLanguage keeps the dialog from
					// appearing when the current language is picked again.
					if(	(_languagesList.isShowing()) &&
						(e.getStateChange() == ItemEvent.SELECTED) &&
						(!(_languagesList.getSelectedItem().equals(_lastLanguage))))
					{
						JOptionPane.showMessageDialog(
							_languagesList.getTopLevelAncestor(),
							_i18n.getString("dialog_message") +
								(String)_languagesList.getSelectedItem(),
							_i18n.getString("dialog_title"),
							JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		);
		CMapSettings config = CMapSettings.getCMapSettings();
		String l1 = (String)config.get("language");
		// A missing setting is stored as an empty string, but l1 stays null here, so the English
		// label is selected below. A stored us is rewritten to en.
		if(l1==null)
			config.put("language","");
		else if (l1.equals("us"))
		{
			config.put("language","en");
			l1 = "en";
		}

		if(l1==null)
			_languagesList.setSelectedItem(getUpperCaseFirst(
				new Locale("en").getDisplayLanguage(new Locale("en"))));
		else
		{
			int i=0, u=0;
			boolean f=false;
			int j=0;

			String l2 = System.getProperty("user.language");

System.out.println(">>Locale Mod:");

			// Stops at the first entry equal to the stored code. u records the last entry matching
			// the system language seen so far and stays 0 if there is none. With _languages {en,
			// fr, de}, a stored it and user.language de, nothing matches and index 2 is selected.
			while(i<_languages.length&&!f)
			{

System.out.println(_languages[i]+" != "+l1);

				if(l1.equals(_languages[i]))
				{
					j=i;
					f=true;
				}
				if(_languages[i].equals(l2)) u=i;
				i++;
			}
			if(f)
				_languagesList.setSelectedIndex(j);
			else _languagesList.setSelectedIndex(u);

		}

		// _lastLanguage holds the display label, not the code, and both the listener and
		// okSelected compare against it.
		_lastLanguage = (String)_languagesList.getSelectedItem();
		_languagesList.setEditable (false);
		
		add (_languagesList, constraints);
	}

	/**
	 * Takes care of internationalization.
	 */
	public void initI18N()
	{
		if (_i18n == null)
		{
			_i18n = new I18N("nlk.locale.encodings.LanguagePanel");
		}
	}

	/**
	 * This method is called when the OK button is selected. After the
	 * completion of this method the dialog will terminate with a return
	 * value of OK.
	 */
	public ModuleEvt okSelected (CoreDialog dialog) throws Exception
	{
		// Writes the setting only when the selection differs from the label last saved. It then
		// updates that label, so a repeated OK with no change writes nothing.
		if (!_languagesList.getSelectedItem ().equals (_lastLanguage))
		{
			_lastLanguage = (String)_languagesList.getSelectedItem ();
			setLanguage(_languages[_languagesList.getSelectedIndex ()]);
			return (null);
		}
		return (null);
	}
	
	/**
	 * Sets the User language. The string identifies the language.
	 */
	public void setLanguage (String alanguage)
	{
		CMapSettings.getCMapSettings ().put ("language", alanguage);
	}

	public void initializeValues (CoreWnd core)
	{

	}
	
	/**
	 * Uppercases the first letter of a string.
	 */
	public String getUpperCaseFirst(String s)
	{
		// An empty string makes substring(0,1) throw StringIndexOutOfBoundsException.
		return new StringBuffer()
			.append(s.substring(0,1).toUpperCase())
			.append(s.substring(1,s.length())).toString();
	}

}
