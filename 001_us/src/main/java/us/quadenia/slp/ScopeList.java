package us.quadenia.slp;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A comma separated list of SLP scope names. Names compare without regard
 * to case; they may not hold the reserved characters of RFC 2608.
 */
public class ScopeList implements Cloneable
{
    private Vector _scopes = new Vector();

    public ScopeList(String scopeList) throws ServiceLocationException
    {
        StringTokenizer st = new StringTokenizer(scopeList, ",");
        while (st.hasMoreTokens())
        {
            String scope = st.nextToken().trim();
            for (int i = 0; i < scope.length(); i++)
            {
                char c = scope.charAt(i);
                if (SLPAttributeParser.isReserved(c) || c == ';' || c == '*' || c == '+')
                    throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
            }
            if (scope.length() > 0 && !contains(scope))
                _scopes.addElement(scope);
        }
    }

    private ScopeList(Vector scopes)
    {
        _scopes = scopes;
    }

    private boolean contains(String scope)
    {
        for (int i = 0; i < _scopes.size(); i++)
            if (((String) _scopes.elementAt(i)).equalsIgnoreCase(scope))
                return true;
        return false;
    }

    /** @return the scope names, a new Vector of Strings */
    public Vector getScopeVector()
    {
        return (Vector) _scopes.clone();
    }

    /** @return the scopes of this list that are also in the other */
    public ScopeList intersect(ScopeList other)
    {
        Vector result = new Vector();
        for (int i = 0; i < _scopes.size(); i++)
            if (other.contains((String) _scopes.elementAt(i)))
                result.addElement(_scopes.elementAt(i));
        return new ScopeList(result);
    }

    /** @return the scopes of this list that are not in the other */
    public ScopeList subtract(ScopeList other)
    {
        Vector result = new Vector();
        for (int i = 0; i < _scopes.size(); i++)
            if (!other.contains((String) _scopes.elementAt(i)))
                result.addElement(_scopes.elementAt(i));
        return new ScopeList(result);
    }

    public boolean shareScopes(ScopeList other)
    {
        return intersect(other)._scopes.size() > 0;
    }

    public Object clone() throws CloneNotSupportedException
    {
        return new ScopeList(getScopeVector());
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _scopes.size(); i++)
        {
            if (i > 0)
                sb.append(',');
            sb.append(_scopes.elementAt(i));
        }
        return sb.toString();
    }
}
