package us.quadenia.slp;

import java.io.Serializable;

/**
 * Utility class for parsing and packaging ServiceURLs.
 */

public class ServiceURL implements Serializable {

    private ServiceType _serviceType;
    private String _transport;
    private String _user;
    private String _host;
    private int _port;
    private String _urlPathDescription;
    private String _URL;
    private int _lifetime;

    private String _ipx_net;
    private String _ipx_node;
    private String _ipx_socket;

    private String _at_object;
    private String _at_type;
    private String _at_zone;
    private transient int _atEnd; // index just past the string that parseATString read last, escapes' backslashes counted

    /**
     * The IP transport is reported as the empty string, not "ip".
     */
    private static final String IP_STRING   = "";
    private static final String IPX_STRING  = "ipx";
    private static final String AT_STRING   = "at";


    /**
    A special value for the port number.  It is used when the port number
    is not specified.  It's value is 0.
    */
    public static final int NO_PORT             = 0;
    
    /**
    The lowest allowed lifetime of a service advertisement.
    */
    public static final int LIFETIME_NONE       = 0;
    
    /**
     A default value for the lifetime of a service advertisement.  It is value 3 hours.
     */
    public static final int LIFETIME_DEFAULT    = 10800;
    
    /**
    The highest allowed lifetime of a service advertisement.
    */
    public static final int LIFETIME_MAXIMUM    = 0xFFFF;


/**
 * Creates a ServiceURL object and parses the string passed into 
 * all relevant instance variables.
 */
 
    public ServiceURL(String url, int lifetimeInSeconds){
        _URL = url; 

        // The upper bound equals LIFETIME_MAXIMUM, because URLEntry.writeTo stores the lifetime in
        // two bytes.
        if(lifetimeInSeconds < 0 || lifetimeInSeconds > 0xFFFF)
            throw new IllegalArgumentException("lifetime must be between 0 and 65535 (seconds).");

        _lifetime = lifetimeInSeconds;
        parseServiceURL(_URL);
    }

    private void parseServiceURL(String url){
        _serviceType = new ServiceType(url);
        String typeString = _serviceType.toString();
                                
        // The search is case-sensitive and takes the first occurrence, so leading whitespace
        // before the type is skipped.
        int i = url.indexOf(typeString);
        i += typeString.length();
        int limit = url.length();
        
        while((limit > 0) && (url.charAt(limit-1) <= ' '))
            limit--;
        
        if( (i < limit) && (url.charAt(i) == ':') ){
            i++;
        }else{
            throw new IllegalArgumentException();
        }
        
        // The access point and path must use up the rest of the text; anything left over raises
        // IllegalArgumentException.
        if(isBeginningSAP(url, i, limit)){
            i = parseSAP(url, i, limit);
            if(i < limit){
                throw new IllegalArgumentException();
            }
        }else{
            throw new IllegalArgumentException();
        }
    }

    private boolean isBeginningSAP(String url, int i, int limit){
        if(isIPSite(url, i, limit) || isIPXSite(url, i, limit) || isATSite(url, i, limit)){
            return true;
        }
        return false;
    }

    private boolean isIPSite(String url, int i, int limit){
        if((limit-i>=2) && url.charAt(i)=='/' && url.charAt(i+1)=='/'){
            return true;
        }
        return false;
    }

    private boolean isIPXSite(String url, int i, int limit){
        if( (limit-i>=5) && (url.charAt(i)=='/') && (url.charAt(i+1)=='i') && (url.charAt(i+2)=='p') && (url.charAt(i+3)=='x') && (url.charAt(i+4)=='/') ){
            return true;
        }
        return false;
    }

    private boolean isATSite(String url, int i, int limit){
        if( ((limit - i) > 4) && (url.charAt(i)=='/') && (url.charAt(i+1)=='a') && (url.charAt(i+2)=='t') && (url.charAt(i+3)=='/') ){
            return true;
        }
        return false;
    }


    private int parseSAP(String url, int i, int limit){
        i = parseSite(url, i, limit);
        i = parseURLPart(url, i, limit);
        return i;
    }

    /**
     * Returns the index just past the site. Each branch sets _transport and only its own fields,
     * and the fields of the other transports stay null, which getHost relies on.
     */
    private int parseSite(String url, int i, int limit){
        if(isIPSite(url, i, limit)){
            _transport = IP_STRING;
            i += 2;
            // thereIsUser looks for '@' before the next '/', so a user part is read only when one
            // is present.
            if(thereIsUser(url, i, limit)){
                StringBuffer result = new StringBuffer();
                while( (i < limit) && ( (isUChar(url, i, limit)) || (url.charAt(i)==';') || (url.charAt(i)=='+') || (url.charAt(i)=='&') || (url.charAt(i)=='=') ) ){
                    // A backslash escapes the next character: the backslash is dropped and the
                    // character is kept.
                    if(isEscaped(url, i, limit)){
                        i++;
                    }
                    result.append(url.charAt(i++));
                }
                _user = result.toString();
                if(url.charAt(i++) != '@')
                    throw new IllegalArgumentException();
                if(i >= limit)
                    throw new IllegalArgumentException();
            }

            StringBuffer result = new StringBuffer();
            // Only letters, digits, '.' and '-' are accepted. The host may be empty.
            while((i < limit) && ( (Character.isLetterOrDigit(url.charAt(i))) || (url.charAt(i)=='.') || (url.charAt(i)=='-') ) ){
                result.append(url.charAt(i++));
            }
            _host = result.toString();

            // A ':' must be followed by at least one digit, because parseInt rejects an empty
            // string or a value too large for an int. Without ':' the port stays NO_PORT.
            if( (i < limit) && (url.charAt(i) == ':') ){
                result = new StringBuffer();
                i++;
                while( (i < limit) && (Character.isDigit(url.charAt(i))) ){
                    result.append(url.charAt(i++));
                }
            
                try{ 
                    _port = Integer.parseInt(result.toString()); 
                }catch(NumberFormatException e){
                    throw new IllegalArgumentException();
                }
            }
        }else if(isIPXSite(url, i, limit)){
             _transport = IPX_STRING;
             i += 5;
             // IPX fields have fixed widths of 8, 12 and 4 hex digits for network, node and
             // socket.
             _ipx_net = parseHex(url, i, limit, 8);
             i += _ipx_net.length();
                
             if( (i >= limit) || (url.charAt(i++) != ':') )
                 throw new IllegalArgumentException();
                    
             _ipx_node = parseHex(url, i, limit, 12);
             i += _ipx_node.length();

             if( (i >= limit) || (url.charAt(i++) != ':') )
                 throw new IllegalArgumentException();

             _ipx_socket = parseHex(url, i, limit, 4);
             i += _ipx_socket.length();
        }else if(isATSite(url, i, limit)){
             _transport = AT_STRING;
             i += 4;
             _at_object = parseATString(url, i, limit);
             i = _atEnd;
                
             if( (i >= limit) || (url.charAt(i++) != ':') )
                 throw new IllegalArgumentException();
                    
             _at_type = parseATString(url, i, limit);
             i = _atEnd;

             // The object and type are separated by ':', and the type and zone by a single space.
             if( (i >= limit) || (url.charAt(i++) != ' ') )
                 throw new IllegalArgumentException();

             _at_zone = parseATString(url, i, limit);
             i = _atEnd;
         }else{
            throw new IllegalArgumentException();
        }

        return i;
    }

    private int parseURLPart(String url, int i, int limit){
        StringBuffer result = new StringBuffer();
        // The path starts at '/' or ';'. If neither follows, the path is the empty string. Unlike
        // the user and AppleTalk parts, escapes keep their backslash here.
        if((i < limit) && ((url.charAt(i) == '/') || (url.charAt(i) == ';'))){
            result.append(url.charAt(i++));
            while((i < limit) && (isXChar(url, i, limit))){
                if(isEscaped(url, i, limit)){
                    result.append('\\');
                    i++;
                }
                result.append(url.charAt(i++));
            }
        }
        _urlPathDescription = result.toString();

        return i;
    }

    /**
     * Scans from i up to the next '/' or limit. Escaped characters are skipped, so "\@" is not
     * taken as the user separator.
     */
    private boolean thereIsUser(String url, int i, int limit){
        boolean retValue = false;

        while(!retValue && i<limit && url.charAt(i)!='/'){
            if(isEscaped(url, i, limit)){
                i++;
            }else if(url.charAt(i) == '@'){
                retValue = true;
            }
            i++;
        }

        return retValue;
    }

    private boolean isReserved(char c){
        if(c==';' || c=='/' || c=='?' || c==':' || c=='@' || c=='&' || c=='=' || c=='+'){
            return true;
        }

        return false;
    }

    private boolean isUnreserved(char c){
        if(Character.isLetterOrDigit(c) || isSafe(c) || isExtra(c) || c==0x20)
            return true;

        return false;
    }

    private boolean isSafe(char c){
        if(c=='$' || c=='-' || c=='_' || c=='.' || c=='~'){
            return true;
        }

        return false;
    }

    private boolean isExtra(char c){
        if(c=='!' || c=='*' || c=='\'' || c=='(' || c==')' || c==',' || c=='+'){
            return true;
        }

        return false;
    }

    private boolean isUChar(String url, int i, int limit){
        if(!isReserved(url.charAt(i)) || isEscaped(url, i, limit))
            return true;

        return false;
    }

    private boolean isXChar(String url, int i, int limit){
        if(isUnreserved(url.charAt(i)) || isReserved(url.charAt(i)) || isEscaped(url, i, limit))
            return true;

        return false;
    }

    /**
     * An escape is a backslash with at least one more character before limit. A backslash in the
     * last position is not an escape.
     */
    private boolean isEscaped(String url, int i, int limit){
        boolean result = false;
        if((limit - i) >= 2 && url.charAt(i)=='\\'){
            result = true;
        }

        return result;
    }

    /**
     * Reads exactly numchars characters from 0-9 and A-F. Throws if fewer remain or if any
     * character is outside that set, including lowercase a-f.
     */
    private String parseHex(String url, int i, int limit, int numchars){
        StringBuffer result = new StringBuffer();

        if((limit - i) < numchars)
            throw new IllegalArgumentException();

        for(int count = 0 ; count < numchars ; count++){
            if( !Character.isDigit(url.charAt(i)) && ((url.charAt(i) < 'A') || (url.charAt(i) > 'F')) ){
                throw new IllegalArgumentException();
            }
            result.append(url.charAt(i++));
        }

        return result.toString();
    }

    /**
     * Reads at most 31 letters, digits, safe characters or escapes. An escape counts as one
     * character and its backslash is dropped.
     */
    private String parseATString(String url, int i, int limit){
        StringBuffer result = new StringBuffer();

        int count;
        for(count = 0 ; (count < 31) && (i < limit) &&
             ( Character.isLetterOrDigit(url.charAt(i)) ||
               isSafe(url.charAt(i)) ||
               isEscaped(url, i, limit) );
             count++){
            if(isEscaped(url, i, limit)){
                i++;
            }
            result.append(url.charAt(i++));
        }
        _atEnd = i;

        return result.toString();
    }


/**
 * Returns the lifetime, and URL string of this URLEntry.
 *
 * @return Returns an URLEntry representing this ServiceURL.
 */

    public URLEntry getURLEntry(){
        return new URLEntry(_lifetime, _URL, null);
    }

/**
 * Returns the ServiceType of this ServiceURL.
 *
 * @return Returns the ServiceType of this ServiceURL.
 */

    public ServiceType getServiceType(){
        return _serviceType;
    }

/**
 * Sets the ServiceType to a specified ServiceType, unless the current ServiceType is a service URL.
 */

    public final void setServiceType(ServiceType serviceType) throws ServiceLocationException {
        // The new type is ignored whenever the parsed type began with "service:".
        if(_serviceType.isServiceURL() == false){
            _serviceType = serviceType;
        }
    }

/**
 * Returns the SAP transport of this ServiceURL. Transport can be "IP" (in which case it returns ""), "ipx" or "at".
 *
 * @return Returns the SAP transport.
 */

    public String getTransport(){
        return _transport;
    }


/**
 * Returns the SAP host or an IP protocol transport.  For IP protocol this will return the FQDN or in dotted form.  For IPX transport, a hex representation of the network, node and socket of the host.  For AppleTalk transport, the object, type and zone.
 *
 * @return Returns the String Reresentation of the Host.
 */

    public String getHost(){
        // For IPX and AppleTalk, _host is null after parsing and is built here from the parsed
        // parts, then cached. For IP it is the parsed host, which may be empty.
        if(_host == null){
            StringBuffer result = new StringBuffer();
            if(_ipx_net != null){
                result.append(_ipx_net);
                result.append(':');
                result.append(_ipx_node);
                result.append(':');
                result.append(_ipx_socket);
            }else if(_at_object != null){
                result.append(_at_object);
                result.append(':');
                result.append(_at_type);
                result.append(' ');
                result.append(_at_zone);
            }
            _host = result.toString();
        }
        return _host;
    }

/**
 * Returns the port number for IP protocols ... returns <B>NO_PORT</B> for IPX and AppleTalk protocols.
 *
 * @return Returns the port number used by this ServiceURL.
 */

    public int getPort(){
        return _port;
    }

/**
 * Returns the typed URL path description.
 *
 * @return Returns the typed URL path description.
 */
    public String getURLPath(){
        return _urlPathDescription;
    }

/**
 * Returns the lifetime of this ServiceURL.
 *
 * @return Returns the lifetime of this ServiceURL.
 */
    public int getLifetime(){
        return _lifetime;
    }

/**
 * Returns the String representation of this ServiceURL.
 *
 * @return Returns String representation of this ServiceURL.
 */
    public String toString(){
        return _URL;
    }

    public int hashCode(){
        return _URL.hashCode();
    }

    public boolean equals(Object su){
        boolean result = false;
        if(su instanceof ServiceURL){
            ServiceURL url = (ServiceURL)su;
            if(_URL.equals(url._URL)){
                result = true;
            }
        }
        return result;
    }

}
