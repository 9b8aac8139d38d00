package core.base;

import java.util.Hashtable;

/**
 * The strings of one module in its current language, read from the module's .lan file.
 */
public class LanguageInfo
{
	public LanguageInfo(Module m)
	{
		_module = m;
	}

	public void addStringForKey(String key, String text) { _strings.put(key, text); }

	/** Null when the key was not read. */
	public String getString(String key) { return (String)_strings.get(key); }

	public void setLanguage(String language) { _language = language; }

	private Module _module;
	private String _language;
	private Hashtable _strings = new Hashtable();
}
