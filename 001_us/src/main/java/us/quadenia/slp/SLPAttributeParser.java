package us.quadenia.slp;

import java.util.Vector;

/**
 * This class is used by the SLP agents in order to parse a list of Attributes,
 * whose syntax is defined by the Service Location Protocol, version 2:
 * <br>
 * <br>
 * <code>
 * attr-list          =   attribute *( "," attribute ) / attr-tag / &nbsp;&nbsp;&nbsp;&nbsp;
 * attribute          =   "(" attr-tag "=" attr-val-list ")" / &nbsp;&nbsp;&nbsp;&nbsp;
 * attr-tag           =   1*safe-tag / 1*safe-tag / .&nbsp;&nbsp;&nbsp;&nbsp;
 * . / "service" url-syntax &nbsp;&nbsp;&nbsp;&nbsp;
 * attr-val-list      =   attr-val *( "," attr-val ) &nbsp;&nbsp;&nbsp;&nbsp;
 * attr-val           =   1*safe-val / "\" in-tag &nbsp;&nbsp;&nbsp;&nbsp;
 * safe-tag           =   safe-val / SP &nbsp;&nbsp;&nbsp;&nbsp;
 * safe-val           =   %x21-27 / %x2B-3C / %x3E-FF &nbsp;&nbsp;&nbsp;&nbsp;
 * in-tag             =   1*2FF &nbsp;&nbsp;&nbsp;&nbsp;
 * </code>
 */
public class SLPAttributeParser {

    /**
     * Attribute list string being parsed.
     */
    private String _attributeList;

    private Vector _attributes;

    /**
     * Index of the current character being parsed.
     */
    private int _count;

    /**
     * Characters of the attribute list being parsed.
     */
    private char[] attrchars;

    /**
     * Creates a SLPAttribute parser.
     * @param attributeList Attribute list string to be parsed in this syntax.
     */
    public SLPAttributeParser(String attributeList) throws ServiceLocationException {

	_attributeList = attributeList;
	_attributes = new Vector();
	
	// The list is parsed at once. A null list throws NullPointerException, and a malformed one
	// throws ServiceLocationException.
	attrchars = attributeList.toCharArray();
	_count = 0;
	// Leading spaces are skipped only here and after each comma between attributes.
	cleanSpaces();
	parseAttributeList();
    } 

    /**
     * This leaves all state null. Call getServiceLocationAttributes(String) before the no-argument
     * getter.
     */
    public SLPAttributeParser() {
    }

    private void cleanSpaces() {
	while ( _count < attrchars.length && attrchars[_count] == ' ' ) _count++;
    }

    public synchronized Vector getServiceLocationAttributes(String attributeList) throws ServiceLocationException {
  	
	_attributeList = attributeList;
	_attributes = new Vector();
	
	attrchars = attributeList.toCharArray();
	_count = 0;
        cleanSpaces();
	try {
	    parseAttributeList();	
	} 
	catch( ServiceLocationException e) {
	    // State is cleared on failure, so the no-argument getter returns null rather than a
	    // partial list.
	    _attributeList=null;
	    _attributes = null;
	    attrchars = null;	    
	    _count=0;
	    throw e;		
	}    
	
	return _attributes;
    }

    public synchronized Vector getServiceLocationAttributes() {
	return _attributes;
    }
    
    private void parseAttributeList() throws ServiceLocationException {
	parseAttribute();
	// After each attribute only a comma may follow. An empty string gives an empty vector, and
	// "(a=1),b" gives two attributes.
	while ( _count < attrchars.length) {
	    if (attrchars[_count] == ',' )  {
		_count++;
		cleanSpaces();
		parseAttribute();
	    } else 
		throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
	}
    }
    
    private void parseAttribute() throws ServiceLocationException {
	Object attrVal=null;
	// At end of input nothing is added, so a trailing comma as in "a," adds no attribute.
	if ( _count < attrchars.length) {
	    if ( attrchars[_count] == '(' )
		{ // "(" attr-tag "=" attr-val-list ")"
		    _count++;
		    String attrTag = parseAttrTag();
		    if ( (_count >= attrchars.length) || (attrchars[_count] != '=') ) {
			throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
		    }
		    _count++;
		    Vector values = new Vector();
		    parseAttrValList(values);

		    if ((_count >= attrchars.length) || (attrchars[_count] != ')')) {
			throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR);
		    }
		    _count++;
		    _attributes.addElement(new ServiceLocationAttribute(attrTag, values));
		} 
	    else { // attr-tag only
		String attrTag = parseAttrTag();
		// A bare tag is stored with null values. This is the form DAInfo matches for
		// "mesh-enhanced".
		_attributes.addElement(new ServiceLocationAttribute(attrTag, null));
	    }    
	}
    }
    
    private String parseAttrTag() {
	StringBuffer attrTag = new StringBuffer();
	while ( _count < attrchars.length) 
	    {	    
		// An escaped reserved character is kept without its backslash. The tag ends at the first
		// character that is neither safe nor escaped.
		if (isEscapeVal() && isReserved(attrchars[_count+1]) ||
		    isSafeTag(attrchars[_count])) {
		    if ( isEscapeVal()) _count++;
		    attrTag.append(attrchars[_count++]);
		} else break;
	    }
	// Trimming drops outer spaces, so " a b " becomes "a b".
	return attrTag.toString().trim();
    }

    private void parseAttrValList(Vector values) {
	Object attrVal = parseAttrVal();
	values.addElement(attrVal);
	while ( _count < attrchars.length && attrchars[_count] == ',' ) {
	    _count++;
	    values.addElement(parseAttrVal());
	}
    }
    
    private Object parseAttrVal() {
	Object attrVal=null;
	if ( _count < attrchars.length) {
	    // An opaque value starts with '\' followed by 0xFF
	    if (isEscapeVal() && attrchars[_count+1] == (char) 0xFF ) {
		_count++;
		_count++;
		attrVal = parseOpaque();
	    } 
	    else {
		// Integer, boolean or string value
		String token = parseToken();
                try {
                    // Integer is tried first, then true or false in any case, then String. "42"
                    // becomes Integer 42, "TRUE" becomes Boolean.TRUE, and "4.2" or an empty token
                    // stays a String.
                    Integer i = new Integer(token);
                    attrVal = i;
                } catch (NumberFormatException e1) {
                    if (token.equalsIgnoreCase("true")) {
                        attrVal = Boolean.TRUE;
                    } else if (token.equalsIgnoreCase("false")) {
                        attrVal = Boolean.FALSE;
                    } else {
                        attrVal = token;
                    }
                }
	    }
	}
	return attrVal;
    }
    

    private byte[] parseOpaque() {
	// Skip all the escaped pairs, then convert each one to a byte
	int ini = _count;
	int lon = 2;
	
	// Consumes consecutive two-character pairs that start with a backslash. Each pair gives one
	// byte, taken from the low 8 bits of the second character, so three pairs give three bytes.
	while (isEscapeVal()) {
		_count += lon;
	}

	byte []tmpBuffer = new byte[(_count - ini)/2];
	int j=0;
	for (int i=ini; i < _count; i+=2) {
	    System.out.print(" "+attrchars[i+1]+" ");
	    tmpBuffer[j++] = (byte) (attrchars[i+1] & 0xff);
	}
	return tmpBuffer;
    }

    private String parseToken() {
	StringBuffer token = new StringBuffer();
	while ( _count < attrchars.length) {
	    // An unescaped reserved character such as ',' or ')' ends the token. It is left unread for
	    // the caller.
	    if (isEscapeVal() && isReserved(attrchars[_count+1])) {
		token.append(attrchars[_count+1]);
		_count += 2;
	    } 
	    else {
		if (isReserved(attrchars[_count])) {
		    break;
		}
		token.append(attrchars[_count]);
		_count++;
	    }
	}
	return token.toString();
    }
    
    public static boolean isSafeTag(char chr) { // space is allowed
	// Space is allowed in tags. '*', '_', CR, LF, TAB and reserved characters are not.
	if (!isReserved(chr) && !isBadTag(chr) && chr != '*' ) return true;
	return false;
    }

    public static boolean isReserved(char val) {
	switch (val) {
	case '(': // = OPEN_BRACE         (     Opening bracket
	case ')': // = CLOSE_BRACE        )     Closing bracket
	case ',': // = COMMA              ,     Comma
	case '\\': // = ESC                \     Escape char
	case '!': // = NOT                !     Logical NOT
	case '<': // = LESS               <     Less than
	case '=': // = EQUALS             =     Equality comparison
	case '>': // = GREATER            >     Greather than
	case '~': // = APPROX             ~     Approximate equality comparison
	    return true;
	    
	}
	// All ISO control characters also count as reserved.
	if (Character.isISOControl(val)) return true;
	return false;
    }
    
    private boolean isEscapeVal() {
	// Two characters must remain so that the escaped character can be read.
	if ((attrchars.length-_count) >= 2 && attrchars[_count] == '\\' ) return true; 
	return false;
    }
        
    private boolean isSafeVal(char chr) {
	if (!isReserved(chr)) return true;
	return false;
    }
    
    private static boolean isBadTag(char val) {
	switch (val) {
	case '\r': case '\n': case '\t': case '_':
	    return true;
	}
	return false;
    }

}
