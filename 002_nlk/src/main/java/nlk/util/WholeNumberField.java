/*
 * Keeps a text field to digits by giving it a document that rejects any insertion holding a
 * non-digit.
 */
package nlk.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** A text field that takes only the digits of a whole number. */
public class WholeNumberField extends JTextField {

	public WholeNumberField(int value, int columns) {
		super(columns);
		setValue(value);
	}

	/** the number shown; 0 when the field is empty */
	public int getValue() {
		try {
			// Too many digits overflow int, so for example 99999999999 also gives 0.
			return Integer.parseInt(getText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(int value) {
		setText(String.valueOf(value));
	}

	/**
	 * The JTextField constructor asks for this model, so the filter already applies to setValue in
	 * the constructor.
	 */
	protected Document createDefaultModel() {
		return new WholeNumberDocument();
	}

	protected class WholeNumberDocument extends PlainDocument {
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null)
				return;
			// The whole string is checked first, so pasting 12a inserts nothing and beeps once.
			for (int i = 0; i < str.length(); i++) {
				if (!Character.isDigit(str.charAt(i))) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			super.insertString(offs, str, a);
		}
	}
}
