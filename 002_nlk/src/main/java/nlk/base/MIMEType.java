package nlk.base;

import java.io.Serializable;

/**
 * A MIME type: a major type and a minor type ("text/html" has major type "text" and minor type
 * "html"). Its toString() form "major/minor" can be passed to the String constructor to recreate
 * it. Types compare without regard to case.
 */
public class MIMEType implements Serializable
{
	public MIMEType(String majorType, String minorType)
	{
		if (null == majorType) throw new NullPointerException("majorType");
		if (null == minorType) throw new NullPointerException("minorType");
		_majorType = majorType;
		_minorType = minorType;
	}

	/** mimeType is "major/minor"; with no '/' the minor type is empty */
	public MIMEType(String mimeType)
	{
		if (null == mimeType) throw new NullPointerException("mimeType");
		int slash = mimeType.indexOf('/');
		_majorType = (slash < 0) ? mimeType.trim() : mimeType.substring(0, slash).trim();
		_minorType = (slash < 0) ? "" : mimeType.substring(slash + 1).trim();
	}

	public MIMEType(MIMEType mimeType)
	{
		this(mimeType._majorType, mimeType._minorType);
	}

	public String getMajorType() { return _majorType; }

	public String getMinorType() { return _minorType; }

	public boolean equals(Object o)
	{
		if (!(o instanceof MIMEType)) return false;
		MIMEType m = (MIMEType) o;
		return _majorType.equalsIgnoreCase(m._majorType) && _minorType.equalsIgnoreCase(m._minorType);
	}

	public int hashCode()
	{
		return toString().toLowerCase().hashCode();
	}

	public String toString()
	{
		return _majorType + "/" + _minorType;
	}

	private String _majorType;
	private String _minorType;

	private static final long serialVersionUID = 1L;
}
