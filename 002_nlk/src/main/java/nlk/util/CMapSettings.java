package nlk.util;

import edu.cyverix.utils.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The user's settings for the client program. Plain values are kept in the settings file of the
 * working directory and written back each time one changes; defaults (read from
 * CMapSettings.properties beside this class) apply where no plain value is stored; transient
 * values live only for the run. The Core holds the instance (getAppSettings).
 */
public class CMapSettings implements AppSettings {

	/** name of the settings file in the working directory */
	public static final String SETTINGS_FILE_NAME = "cmap.settings";

	/** the defaults shipped with the program, beside this class */
	public static final String DEFAULTS_RESOURCE = "CMapSettings.properties";

	private static CMapSettings _cmapSettings = null;

	protected String _workingDirectory;
	protected File _settingsFile;
	protected Hashtable _values = new Hashtable();
	protected Hashtable _defaults = new Hashtable();
	protected Hashtable _transients = new Hashtable();
	protected Hashtable _transientDefaults = new Hashtable();

	/** The settings of this user, in the folder .cmaptools of the user's home. */
	public static synchronized CMapSettings getCMapSettings() {
		if (_cmapSettings == null)
			_cmapSettings = new CMapSettings(System.getProperty("user.home") + File.separator + ".cmaptools");
		return _cmapSettings;
	}

	/** Settings kept in the given working directory, which is created when missing. */
	public CMapSettings(String workingDirectory) {
		File dir = new File(workingDirectory);
		dir.mkdirs();
		_workingDirectory = dir.getAbsolutePath();
		_settingsFile = new File(dir, SETTINGS_FILE_NAME);
		loadDefaults();
		putDefault("server.rootfolder", _workingDirectory + File.separator + "My Cmaps");
		if (_settingsFile.exists())
			load();
	}

	protected void loadDefaults() {
		Properties p = new Properties();
		try {
			InputStream is = CMapSettings.class.getResourceAsStream(DEFAULTS_RESOURCE);
			if (is != null) {
				p.load(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (Enumeration en = p.propertyNames(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			putDefault(key, p.getProperty(key));
		}
	}

	/** Reads the settings file; a file that can't be read leaves no plain values. */
	protected void load() {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(_settingsFile));
			try {
				_values = (Hashtable) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			System.out.println("CMapSettings: could not read " + _settingsFile + ": " + e);
			_values = new Hashtable();
		}
	}

	/** Writes the plain values to the settings file. */
	public synchronized void save() {
		try {
			File tmp = new File(_settingsFile.getPath() + ".tmp");
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(tmp));
			try {
				oos.writeObject(_values);
			} finally {
				oos.close();
			}
			_settingsFile.delete();
			if (!tmp.renameTo(_settingsFile))
				throw new java.io.IOException("could not rename " + tmp);
		} catch (Exception e) {
			System.out.println("CMapSettings: could not write " + _settingsFile + ": " + e);
		}
	}

	public synchronized Object get(Object key) {
		if (key == null)
			return null;
		Object value = _transients.get(key);
		if (value == null)
			value = _values.get(key);
		if (value == null)
			value = _transientDefaults.get(key);
		if (value == null)
			value = _defaults.get(key);
		return value;
	}

	public synchronized void put(Object key, Serializable value) {
		if (value == null)
			_values.remove(key);
		else
			_values.put(key, value);
		save();
	}

	/** Stores a value given as an Object; it must be serializable. */
	public void put(Object key, Object value) {
		put(key, (Serializable) value);
	}

	public void setBool(Object key, boolean value) {
		put(key, Boolean.valueOf(value));
	}

	public synchronized void putDefault(Object key, Serializable value) {
		_defaults.put(key, value);
	}

	public synchronized void putTransient(Object key, Serializable value) {
		_transients.put(key, value);
	}

	public synchronized void putTransientDefault(Object key, Serializable value) {
		_transientDefaults.put(key, value);
	}

	public synchronized Object removeTransient(Object key) {
		return _transients.remove(key);
	}

	public synchronized Object remove(Object key) {
		Object old = _values.remove(key);
		if (old != null)
			save();
		return old;
	}

	public String getWorkingDirectory() {
		return _workingDirectory;
	}
}
