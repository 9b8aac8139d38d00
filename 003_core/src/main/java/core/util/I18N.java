package core.util;

import core.base.Module;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
I18N facilitates loading and retrieving i18n-related configuration information.
There is a default Resource Bundle loaded for US locale -- the 'US Resource Bundle' -- so that if
localized bundles do not contain some keys the US Resource Bundle will have them defined.

@see  java.util.ResourceBundle
@see  java.util.Locale
*/
public class I18N
{
	public static final String  MISSING_KEY_PREFIX = "MISSING I18N KEY=";
	/**
	 * Null until setLocale first runs. Every setLocale call replaces it with a fresh list,
	 * dropping languages added earlier.
	 */
	public static Vector   _suportedLanguages; 
	protected static String _systemLanguage;
	protected static String _systemRegion;
	protected static Locale _systemLocale;
	protected static Locale _usLocale;
	protected static String _currentLanguage;
	protected static String _currentRegion;				
	protected static Locale _currentLocale;
	
	
	
	/**	   
		Loads a locale-specific resource bundle and a default US resource bundle
	*/
	public I18N(String resourceBundlePath)
	throws java.util.MissingResourceException
	{
		// The first instance created with no language set picks one through setLocale(""). This
		// changes the static state for every instance and the JVM default locale.
		if(_currentLanguage==null)
			languageNull();
		// Only this constructor records the path that the missing-key warning prints; the others
		// leave it null.
		_bundlePath = resourceBundlePath;
		_messageFormatter= new MessageFormat("");
		try {
				_localEncodings = ResourceBundle.getBundle(resourceBundlePath, _currentLocale);
				_messageFormatter.setLocale(_currentLocale);
			} catch (MissingResourceException e) {
				_localEncodings = _usEncodings;	
			} finally {
				// Runs after either branch; the formatter ends on _usLocale only when no local bundle
				// was found. A missing US bundle is only printed here, while the other constructors
				// let the exception through.
				try {
					_usEncodings = ResourceBundle.getBundle(resourceBundlePath, _usLocale);
					if (_localEncodings == null)
						_messageFormatter.setLocale(_usLocale);
				} catch (MissingResourceException e) {
					e.printStackTrace();
				}
			}
	}

	
	
	public I18N(Module module) throws MissingResourceException
	{
		if(module==null) throw new NullPointerException("module");
		if(_currentLanguage==null)
			languageNull();
		_messageFormatter= new MessageFormat("");
		String fullyQualifiedClassName = module.getClass().getName();
		// The bundle path comes from the module's package: a module class p.q.Mod gives
		// p.q.encodings.Resources. A class with no package has no dot, and substring(0, -1) then
		// throws StringIndexOutOfBoundsException.
		String packageName = fullyQualifiedClassName.substring(0, fullyQualifiedClassName.lastIndexOf(".")); 
		String resourceBundlePath = new StringBuffer().append(packageName).append(".encodings.Resources").toString();
		try {
				_localEncodings = ResourceBundle.getBundle(resourceBundlePath, _currentLocale);
				_messageFormatter.setLocale(_currentLocale);
			} catch (MissingResourceException e) {
				_localEncodings = _usEncodings;	
			} finally {
				_usEncodings = ResourceBundle.getBundle(resourceBundlePath, _usLocale);
				if (_localEncodings == null)
					_messageFormatter.setLocale(_usLocale);
			}
	}

	
	public I18N(String resourceBundlePath, Locale locale) throws MissingResourceException
	{
		if(_currentLanguage==null)
			languageNull();
		_messageFormatter= new MessageFormat("");
		try {
				_localEncodings = ResourceBundle.getBundle(resourceBundlePath, locale);
				_messageFormatter.setLocale(_currentLocale);
			} catch (MissingResourceException e) {
				_localEncodings = _usEncodings;	
			} finally {
				_usEncodings = ResourceBundle.getBundle(resourceBundlePath, _usLocale);
				if (_localEncodings == null)
					_messageFormatter.setLocale(_usLocale);
			}
	}
	
	
	public I18N(Module module, Locale locale)
	{
		if(_currentLanguage==null)
			languageNull();
		if(module==null) throw new NullPointerException("module");
		_messageFormatter = new MessageFormat("");
		String fullyQualifiedClassName = module.getClass().getName();
		String packageName = fullyQualifiedClassName.substring(0, fullyQualifiedClassName.lastIndexOf(".")); 
		String resourceBundlePath = new StringBuffer().append(packageName).append(".encodings.Resources").toString();
		try {
				_localEncodings = ResourceBundle.getBundle(resourceBundlePath, locale);
				_messageFormatter.setLocale(_currentLocale);
			} catch (MissingResourceException e) {
				_localEncodings = _usEncodings;	
			} finally {
				_usEncodings=ResourceBundle.getBundle(resourceBundlePath, _usLocale);
				if (_localEncodings == null)
					_messageFormatter.setLocale(_usLocale);
			}	
	
	}


	/**
	Retrieves the key value from the loaded resource bundle.
	@see ResourceBundle
	*/
	public final String getString(String aKey)
	throws MissingResourceException
	{
		String value;
		try 
		{
			value = _localEncodings.getString(aKey);
			// An empty local value also falls back to the US bundle.
			return (value == null || value.equals(""))?_usEncodings.getString(aKey):value;
		} 
		catch (MissingResourceException e) 
		{
		    try
		    {
		    	// If neither bundle has the key, the key itself is returned after the warning, so
		    	// callers get no null here.
		    	return _usEncodings.getString(aKey);
		    }
			catch(Exception e2)
			{
				printMissingKeyMsg(aKey, e2);
				return aKey;
			}
		} 	
	}

	
	
	/**
	Retrieves the key value from the loaded resource bundle and
	format the text string according to the specified expression format.
	Will return aKey if aKey is missing from current resource bundle.
	@see ResourceBundle
	@see MessageFormat
	*/
	public final String getString(String aKey, Object[] args)
	throws MissingResourceException
	{
		String value;
		try 
		{
			value = _localEncodings.getString(aKey);
			if(value == null || value.equals("")) 
				value = _usEncodings.getString(aKey);
		} 
		catch (MissingResourceException e) 
		{
		    try
		    {
		        value = _usEncodings.getString(aKey);
		    }
			catch(Exception e2)
			{
				printMissingKeyMsg(aKey, e2);
				return aKey;
			}		    	
		}
		// The value follows MessageFormat rules: "{0} files" with args {3} gives "3 files", and
		// single quotes escape braces. A missing key is returned unformatted.
		_messageFormatter.applyPattern(value);
		return _messageFormatter.format(args);
	}

	private void printMissingKeyMsg(String key, Exception e2)
	{		
		System.out.println("");
		System.out.println("");
		System.out.println("==============================================================");
		System.out.println("WARNING from method core.util.I18N.getString(key):");
		System.out.println("        Key [" + key + "] was not found in ");
		System.out.println("        Resource Bundle: " + _bundlePath);
		System.out.println("");
		System.out.println("The following trace shows where the missing key was requested:");
		System.out.println("");
		e2.printStackTrace();
		System.out.println("");
		System.out.println("==============================================================");
		System.out.println("");
		System.out.println("");
	}

	/**
	Format any string according to the the specified expression format.
	@see ResourceBundle
	@see MessageFormat
	*/
	public final String formatString(String aStr, Object[] args)
	{
		_messageFormatter.applyPattern(aStr);
		return _messageFormatter.format(args);
	}
	
	/**
	 * Returns null, with no warning, when neither bundle has the key.
	 */
	public final Object getObject(String aKey)
	{
		try
		{
			return _localEncodings.getObject(aKey);
		}
		catch (MissingResourceException e)
		{
            try
            {
                return _usEncodings.getObject(aKey);
            }
            catch (MissingResourceException e1)
            {
                return null;
            }	
		}		
	}
	
	/**
	Returns the JVM default locale, which setLocale sets to the current locale.
	*/
	public Locale getDefaultLocale()
	{
		return Locale.getDefault();
	}
	
	/**
	Gets the name of this locale's language.
	@see java.util.Locale
	*/
	public final String getDisplayLanguage()
	{
		// Uses the static current locale, not the locale the bundles were loaded for.
		return _currentLocale.getDisplayLanguage(); 
	}

	public String getDisplayLanguage(Locale l)
	{
		return _currentLocale.getDisplayLanguage(l);
	}

	/**
	Gets the name of this locale's country.
	@see java.util.Locale
	*/
	public final String getDisplayCountry()
	{
		return _currentLocale.getDisplayCountry();
	}


	public String getDisplayCountry(Locale l)
	{
		return _currentLocale.getDisplayCountry(l);
	}

	/**
	Gets a description for this locale.
	@see java.util.Locale
	*/
	public final String getDisplayName()
	{
		return _currentLocale.getDisplayName();
	}

	/**
	Gets a description for this locale.
	@param l the locale in which to display the name.   
	@see java.util.Locale
	*/
	public String getDisplayName(Locale l)
	{
		return _currentLocale.getDisplayName(l);
	}	
	
	public String getCountry()
	{
		// setLocale always sets the region to "".
		return _currentRegion;
	}

	public String getLanguage()
	{
		return _currentLanguage;
	}
	
	public void languageNull()
	{
		System.out.println("***>>I18N Warning: The language has not been loaded.");
		setLocale("");
	}


	/**
	 * setLocale must have run first, or _suportedLanguages is null. A duplicate language is
	 * ignored.
	 */
	public static void addSuportedLanguages(String language)
	{	
		if(_suportedLanguages.indexOf(language) == -1)						
		{
			_suportedLanguages.add(language);
		}
	}
	
	public  static Vector getSuportedLanguages()
	{
		return _suportedLanguages;
	}
	
	public static void setLocale(String language)
	{			
		_suportedLanguages = new Vector();
		
		addSuportedLanguages("en");
		addSuportedLanguages("it");
		addSuportedLanguages("pt");
		addSuportedLanguages("es");
		
		_systemLanguage = System.getProperty("user.language");
		_systemRegion   = System.getProperty("user.region");
		
		if(_systemLanguage == null) _systemLanguage = "";
		// Unset properties become "" so the Locale constructor never gets null.
		if(_systemRegion == null)   _systemRegion = "";
		_systemLocale = new Locale(_systemLanguage, _systemRegion);
		
		_usLocale       = new Locale("");				
		
		// With no language given, the system language is used only if it is in the supported list;
		// otherwise the empty language is used.
		if( (language == null || language.equals("")) )
			{
				if(_suportedLanguages.indexOf(_systemLanguage)!= -1)
					language = _systemLanguage;
				else
					language = "";						
			}
						
		// "en" maps to the empty language, so English reads the base bundle; "it" gives
		// Locale("it", ""). Any other value is taken as given, whether listed as supported or not.
		if (language.equals("en") ) _currentLanguage = "";
		else _currentLanguage = language;
		
		_currentRegion = "";
		_currentLocale   = new Locale(_currentLanguage, _currentRegion);
		// Sets the default Locale inside this JVM
		Locale.setDefault(_currentLocale);
		
		// Some feedback...
		System.out.println(">>----Language Information-----<<");
		System.out.println("");
		System.out.println("_currentLanguage: "   + _currentLanguage);
		System.out.println("_currentRegion: "   + _currentRegion);
		System.out.println("_currentLocale: "   + _currentLocale.getLanguage());
		System.out.println("_systemLanguage: "   + _systemLanguage);
		System.out.println("_systemRegion: "   + _systemRegion);
		System.out.println("--------------------------------------------------");
	}


	protected ResourceBundle _localEncodings = null;
	protected ResourceBundle _usEncodings = null;
	protected MessageFormat _messageFormatter;
	protected String _bundlePath = null;

	public static final String LANGUAGE = "language";
}
