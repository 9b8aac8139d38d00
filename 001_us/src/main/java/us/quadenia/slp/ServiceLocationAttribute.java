package us.quadenia.slp;

import java.util.Vector;

import us.quadenia.slp.misc.Opaque;

/**
 * An SLP attribute: an id with a Vector of values (String, Integer, Boolean
 * or byte[]), or a bare tag when it has no values.
 */
public class ServiceLocationAttribute
{
    private String _id;
    private Vector _values;

    public ServiceLocationAttribute(String id, Vector values)
    {
        _id = id;
        _values = values;
    }

    public String getId()
    {
        return _id;
    }

    public Vector getValues()
    {
        return _values;
    }

    /** Escapes the reserved characters of an attribute id with a backslash. */
    public static String escapeId(String id)
    {
        return escape(id);
    }

    /** Writes an attribute value as it goes on the wire: opaque values as escaped bytes. */
    public static String escapeValue(Object value)
    {
        if (value instanceof byte[])
            return Opaque.toEscapedString((byte[]) value);
        if (value instanceof Opaque)
            return Opaque.toEscapedString(((Opaque) value).getOpaqueValue());
        return escape(String.valueOf(value));
    }

    private static String escape(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (SLPAttributeParser.isReserved(c))
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ServiceLocationAttribute))
            return false;
        ServiceLocationAttribute other = (ServiceLocationAttribute) o;
        return _id.equalsIgnoreCase(other._id)
            && (_values == null ? other._values == null : _values.equals(other._values));
    }

    public int hashCode()
    {
        return _id.toLowerCase().hashCode();
    }

    public String toString()
    {
        return _id + "=" + _values;
    }
}
