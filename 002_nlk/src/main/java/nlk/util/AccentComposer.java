package nlk.util;

import java.text.Normalizer;

/**
 * Joins letters and their combining accents into single characters (Unicode composed form), so
 * that a name typed or stored decomposed matches the same name composed.
 */
public class AccentComposer {

	public static String composeAccents(String s) {
		if (s == null)
			return null;
		return Normalizer.normalize(s, Normalizer.Form.NFC);
	}
}
