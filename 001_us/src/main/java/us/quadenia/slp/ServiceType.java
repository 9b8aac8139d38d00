package us.quadenia.slp;

import java.io.Serializable;

/**
 * Utility class for parsing and packaging ServiceTypes.
 */

public class ServiceType implements Serializable {

    private String _type;
    private boolean _isServiceURL;
    private boolean _isAbstractType;
    private boolean _isNADefault;

    private String _namingAuthority;
    private String _principleTypeName;
    private String _abstractTypeName;
    private String _concreteTypeName;

    private String _stringRepresentation;

    private static final String SERVICE_STRING = "service:";
    private static final String EMPTY_STRING = "";

/**
 * Creates a ServiceType object and parses the string passed into 
 * all relevant instance variables.
 */
    public ServiceType(String type) {
        _type = type;
        parseServiceType(_type);
    }

    private String getStringRepresentation(){
        StringBuffer result = new StringBuffer();
        if(_isServiceURL == true){
            result.append(SERVICE_STRING);
        }
        result.append(_principleTypeName);
        if( ((_namingAuthority != null) & (!_namingAuthority.equals(EMPTY_STRING))) == true ){
            result.append('.');
            result.append(_namingAuthority);
        }
        if(_isAbstractType == true){
            result.append(':');
            result.append(_concreteTypeName);
        }

        return result.toString();
    }

    /**
     * Walks the string with an index bounded by limit, the position before any trailing characters
     * at or below space. Throws IllegalArgumentException when a concrete name appears without the
     * "service:" prefix, or when any character other than '.' or ':' follows the principal name.
     */
    private void parseServiceType(String type){
        int i = 0;
        int limit = type.length();

        while((limit > 0) && (type.charAt(limit-1) <= ' '))
            limit--;

        while((i < limit) && (type.charAt(i) <= ' '))
            i++;

        // The prefix match is case-sensitive.
        if(type.regionMatches(i, SERVICE_STRING, 0, SERVICE_STRING.length())){
            _isServiceURL = true;
            i += SERVICE_STRING.length();
        }
        _principleTypeName = getResName(type, i, limit);
        // getResName keeps only the characters it consumed, so the index advances by exactly that
        // many. An empty name advances it by zero.
        i += _principleTypeName.length();

        if((i < limit) && (type.charAt(i) == '.')){
            i++;
            _namingAuthority = getResName(type, i, limit);
            _isNADefault = false;
            i += _namingAuthority.length();
        }else{
            _namingAuthority = EMPTY_STRING;
            _isNADefault = true;
        }

        if((i < limit) && (type.charAt(i) == ':')){
            i++;
            // A ':' followed by "//", "/ipx/" or "/at/" starts the access point of a URL, so the
            // type ends there. Any other text after ':' is a concrete type name.
            if(isBeginningSAP(type, i, limit) == false){
                if(_isServiceURL == false){
                    throw new IllegalArgumentException();
                }else{
                    _concreteTypeName = getResName(type, i, limit);
                    i += _concreteTypeName.length();

                    _abstractTypeName = _principleTypeName;
                    _isAbstractType = true;
                    // After a concrete name, only the end of input or ':' followed by an access
                    // point may come next.
                    if((i < limit) && ((type.charAt(i) != ':') || (!isBeginningSAP(type, i+1, limit)))){
                        throw new IllegalArgumentException();
                    }
                }
            }
        }else if(i < limit){
            throw new IllegalArgumentException();
        }
    }

    private boolean isBeginningSAP(String type, int i, int limit){
        if(isIPSite(type, i, limit) || isIPXSite(type, i, limit) || isATSite(type, i, limit)){
            return true;
        }
        return false;
    }

    private boolean isIPSite(String type, int i, int limit){
        if((limit-i>=2) && type.charAt(i)=='/' && type.charAt(i+1)=='/'){
            return true;
        }
        return false;
    }

    private boolean isIPXSite(String type, int i, int limit){
        if( (limit-i>=5) && (type.charAt(i)=='/') && (type.charAt(i+1)=='i') && (type.charAt(i+2)=='p') && (type.charAt(i+3)=='x') && (type.charAt(i+4)=='/') ){
            return true;
        }
        return false;
    }

    /**
     * Needs at least five characters from i, one more than "/at/" itself.
     */
    private boolean isATSite(String type, int i, int limit){
        if( ((limit - i) > 4) && (type.charAt(i)=='/') && (type.charAt(i+1)=='a') && (type.charAt(i+2)=='t') && (type.charAt(i+3)=='/') ){
            return true;
        }
        return false;
    }

    /**
     * Returns the longest run of letters, digits, '+' and '-' starting at i. The result may be
     * empty.
     */
    private String getResName(String type, int i, int limit){
        StringBuffer result = new StringBuffer();
        while((i < limit) && (Character.isLetterOrDigit(type.charAt(i)) ||
                         type.charAt(i) == '+' || type.charAt(i) == '-')){
                         result.append(type.charAt(i++));
        }


        return result.toString();
    }

/**
 * Returns true if this is a service URL.
 *
 * @return true if this is a service URL.
 */
 
    public boolean isServiceURL(){
        return _isServiceURL;
    }

/**
 * Returns true if this is an abstract type.
 *
 * @return true if this is an abstract type.
 */
    public boolean isAbstractType(){
        return _isAbstractType;
    }

/**
 * Returns true if the default naming authority is used.
 *
 * @return true if the default naming authority is used.
 */
    public boolean isNADefault(){
        return _isNADefault;
    }

/**
 * Returns the concrete type name.  For example, if the service type name were "service:printer:lpr", then getConcreteTypeName() would return "lpr".
 *
 * @return The concrete type name.  Returns null if this is not an abstract type.
 */
    public String getConcreteTypeName(){
        return _concreteTypeName;
    }  

/**
 * Returns the principle type name.
 *
 * @return The principle type name.
 */
    public String getPrincipleTypeName(){
        return _principleTypeName;
    }

/**
 * Returns the abstract type name.  For example, if the service type name were "service:printer:lpr", then "printer" is returned.
 *
 * @return Abstract type name or <b>null</b> if not an abstract type.
 */
    public String getAbstractTypeName(){
        return _abstractTypeName;
    }

/**
 * Returns the naming authority representation.
 *
 * @return the String representing the naming authority.
 */
    public String getNamingAuthority(){
        return _namingAuthority;
    }

/**
 * Determins if a specified object is equal to this ServiceType object.
 * The result is <b>true</b> if the specified object is a ServiceType and
 * the corresponding parameters are equal.
 *
 * @return <b>true</b> if the specified object is equal to this ServiceType object, otherwise <b>false</b>.
 */

    public boolean equals(Object st){
        boolean result = false;
        if(st instanceof ServiceType){
            ServiceType type = (ServiceType)st;
            if(_principleTypeName.equalsIgnoreCase(type._principleTypeName) &&
               _namingAuthority.equalsIgnoreCase(type._namingAuthority)){
                if(_concreteTypeName != null && type._concreteTypeName != null){
                    if(_concreteTypeName.equalsIgnoreCase(type._concreteTypeName))
                        result = true;
                }else if(_concreteTypeName == null && type._concreteTypeName == null){
                    result = true;
                }
            }
        }
        
        return result;
    }

/**
 * Returns a string representation of the ServiceType.
 *
 * @return The string representation.
 */

    public String toString(){
        // Computed on first use and cached. The fields it reads are fixed after construction, so
        // the cached value stays correct.
        if(_stringRepresentation == null){
            _stringRepresentation = getStringRepresentation();
        }
        return _stringRepresentation;
    }

/**
 * Returns a hash code for use in Maps.
 *
 * @return The hash code.
 */

    public int hashCode(){
        return 31 * (31 * caseFoldHash(_principleTypeName) + caseFoldHash(_namingAuthority)) +
               caseFoldHash(_concreteTypeName);
    }

    private static int caseFoldHash(String s){
        int h = 0;
        if(s != null){
            for(int i = 0; i < s.length(); i++){
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
            }
        }
        return h;
    }

}
