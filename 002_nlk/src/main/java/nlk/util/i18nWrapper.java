package nlk.util;

import core.util.I18N;

/** Holds a module's language bundle, created on first use, and reads its strings. */
public class i18nWrapper {

	protected String _bundleName;
	protected I18N _i18n = null;

	public i18nWrapper(String bundleName) {
		_bundleName = bundleName;
	}

	public String getstr(String key) {
		if (_i18n == null)
			_i18n = new I18N(_bundleName);
		return _i18n.getString(key);
	}
}
