package us.quadenia.slp.misc;

/**
 * This class represents the opaque values on an SLP message. `Opaque data'
 * refers to arbitrary field-externed character data which may, in a particular
 * field, contain characters that must be quoted, or which is not constrained to
 * have characters valid within a particular language. Opaque data is allowed
 * wherever in the Attribute List `opaque type' is allowed.
 */
public class Opaque {

	/**
	 * The opaque value.
	 */
	private byte[] _opaqueValue;

	/**
	 * Creates an Opaque instace that wrapps the given opaque value.
	 * 
	 * @param value the opaque value this Opaque instace represents.
	 */
	public Opaque(byte[] value) {
		_opaqueValue = value;
	}

	/**
	 * Returns the opaque value this Opaque instace represents.
	 * 
	 * @return the value of this Opaque instace.
	 */
	public byte[] getOpaqueValue() {
		return _opaqueValue;
	}

	/**
	 * 
	 * The byte values we are getting will be between 0 and 255 which is
	 * the Hex range : 0 to ff. The escape code to escape  hex characters
	 * is  '\'. And its only valid for attribute values NOT for attribute
	 * IDs.
	 */
	public static String toEscapedString(byte[] bytes) {
		StringBuffer ret= new StringBuffer(2+2*bytes.length);

		//Start with an escaped 0xff marker, then precede each byte with a '\'.
		ret.append('\\');
		ret.append((char) 0xff);

		for (int i = 0; i < bytes.length; i++) {
			ret.append('\\');
			ret.append((char) (bytes[i] & 0xFF));
		}
		return ret.toString();
	}

	/**
	 * Checks if the given object is equal to this Opaque instance.
	 * 
	 * @param other the Object to check for equality.
	 * @return if the value of the given Object is equal to the value of this
	 *         Opaque instance.
	 */
	public boolean equals(Object other) {
		boolean equal = false;
		if (other instanceof Opaque) {
			Opaque _other = (Opaque) other;
			if (this._opaqueValue != null && _other._opaqueValue != null && this._opaqueValue.length == _other._opaqueValue.length) {
				equal = true;
				for (int i = 0; equal && i < _opaqueValue.length; i++) {
					if (this._opaqueValue[i] != _other._opaqueValue[i]) {
						equal = false;
					}
				}
			}
		}
		return equal;
	}
}
