/*
 * Carries the parameters of one search request: the query and its type, whether metasearch and
 * concept suggestion are wanted, how many pages and concepts to return, and an encoded map string.
 * Setters fill it, toXml writes it as XML, and the String constructor reads such XML back through
 * initFromXml. ServerReply reads the two counts to cap its lists and nests this XML inside its
 * own.
 */
package us.quadenia.cmapsearch.wsServer.common;

import java.io.StringReader;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
* This object holds all information necessary for the CMapSearch WS server to handle
* a particular request to do meta search, and possibly concept suggestions.
*/

public class ServiceRequest implements Serializable {

    public static final String SERVICE_REQUEST_VER_2_0 = "ServiceRequestVer2.0";
    
    /**
    * Simple constructor of class ServiceRequest.
    */
    public ServiceRequest() {
        // The id is the creation time in milliseconds, so two requests made in the same
        // millisecond share an id.
        _requestId = System.currentTimeMillis();
    }

    
    
    /**
    * Constructs a new ServiceRequest from an xml request string.
    */
    public ServiceRequest( String xmlServRequest ) {
        this();

        initFromXml( xmlServRequest );
    }

    
    
    public long getRequestId() {
        return _requestId;
    }

    
    
    public void setRequestId( long reqId ) {
        _requestId = reqId;
    }

    
    
    public void setMetaSearchQuery( String msQuery ) {
        _metaSearchQuery = msQuery;
    }



    public void setMetaSearchQueryType( String msQueryType ) {
        _metaSearchQueryType = msQueryType;
    }



    public String getMetaSearchQuery() {
        return _metaSearchQuery;
    }



    public String getMetaSearchQueryType() {
        return _metaSearchQueryType;
    }



    public void setDoMetasearch( boolean doMetasearch ) {
        _doMetasearch = doMetasearch;
    }



    public boolean getDoMetasearch() {
        return _doMetasearch;
    }



    /**
     * The services asked for, as bits: 2 is the metasearch.
     */
    public void setServicesToUse( int services ) {
        // Only bit 2 is read: 3 turns metasearch on and 1 turns it off, and the other bits are
        // ignored.
        _doMetasearch = ( services & 2 ) != 0;
    }



    public void setMetaSearchType( int type ) {
        _metaSearchType = type;
    }



    /**
     * The number of pages asked for, as setMaxPageCount takes it.
     */
    public void setRequestedItems( int count ) {
        setMaxPageCount( count );
    }



    public void setRequestConcepts( boolean request ) {
        _requestConcepts = request;
    }



    public boolean getRequestConcepts() {
        return _requestConcepts;
    }



    public void setMaxPageCount( int count ) {
        // Values below -1 are ignored and keep the previous count; -1 means no cap in ServerReply,
        // and 0 is accepted.
        if ( count >= -1 )
            _maxPageCount = count;
    }



    public int getMaxPageCount() {
        return _maxPageCount;
    }



    public void setMaxConceptCount( int count ) {
        // Same rule as setMaxPageCount: values below -1 leave the count unchanged.
        if ( count >= -1 )
            _maxConceptCount = count;
    }



    public int getMaxConceptCount() {
        return _maxConceptCount;
    }



    public void setEncMap( String encMap ) {
        _encodedMap = encMap;
    }



    public String getEncMap() {
        return _encodedMap;
    }


    
    public String toXml() {
        StringBuffer sb = new StringBuffer();
        
        // The timestamp is taken anew on each call, so two serializations of one request differ in
        // it.
        String timestamp = Long.toString( System.currentTimeMillis() );

        sb.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" );
        sb.append( "<WSServiceRequest version=\"" + SERVICE_REQUEST_VER_2_0 + "\" " +
                "timestamp=\"" + timestamp + "\" " +
                " requestID=\"" + _requestId + "\" " +
                ">\n" );

        // A null map is written as the text null, since escapeForXml passes null through.
        sb.append( "  <encodedMap encMap=\"" + escapeForXml( _encodedMap ) + "\"/>\n" );

        sb.append( "  <metasearch use=\"" + _doMetasearch + "\" " +
                " queryType=\"" + escapeForXml( _metaSearchQueryType ) + "\" " +
                " query=\"" + escapeForXml( _metaSearchQuery ) + "\" " +
                " numresults=\"" + _maxPageCount + "\" " +
                " />\n" );

        sb.append( "  <conceptSuggester use=\"" + _requestConcepts + "\" " +
                " numresults=\"" + _maxConceptCount + "\" " +
                " />\n" );

        sb.append( "</WSServiceRequest>\n" );

        String str = sb.toString();

        return str;
    }



    /**
     * Each section is optional, and a missing one keeps the field defaults. Elements are found
     * anywhere below the root, and only the first of each name is used. An attribute named use is
     * true only for the text true in any case. A numresults that is not an integer, an absent one
     * included, throws, and the outer catch then stops parsing. So metasearch fields read before
     * it stay set, but the concept section is skipped. The timestamp and requestID attributes are
     * not read.
     */
    private void initFromXml( String xml ) {
        if ( xml == null )
            return ;

        StringReader reader = new StringReader( xml );

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // requests never carry a DTD, so refuse one to keep external entities out
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            factory.setExpandEntityReferences( false );
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse( new InputSource( reader ) );
            Element root = doc.getDocumentElement();
            Element elem;
            NodeList nodeList;

            nodeList = root.getElementsByTagName( "encodedMap" );
            elem = ( Element )nodeList.item( 0 );
            if ( elem != null )
                _encodedMap = elem.getAttribute( "encMap" );


            nodeList = root.getElementsByTagName( "metasearch" );
            elem = ( Element )nodeList.item( 0 );
            if ( elem != null ) {
                _metaSearchQuery = elem.getAttribute( "query" );
                _metaSearchQueryType = elem.getAttribute( "queryType" );
                _doMetasearch = Boolean.valueOf( elem.getAttribute( "use" ) ).booleanValue();
                _maxPageCount = Integer.parseInt( elem.getAttribute( "numresults" ) );
            }

            nodeList = root.getElementsByTagName( "conceptSuggester" );
            elem = ( Element )nodeList.item( 0 );
            if ( elem != null ) {
                _requestConcepts = Boolean.valueOf( elem.getAttribute( "use" ) ).booleanValue();
                _maxConceptCount = Integer.parseInt( elem.getAttribute( "numresults" ) );
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    

    /**
     * & is replaced first so the later entities are not escaped again. For example, "a&b" becomes
     * "a&amp;b".
     */
    private String escapeForXml( String str ) {
        if ( str == null )
            return null;

        str = str.replaceAll( "&", "&amp;" );
        str = str.replaceAll( "<", "&lt;" );
        str = str.replaceAll( ">", "&gt;" );
        str = str.replaceAll( "'", "&apos;" );
        str = str.replaceAll( "\"", "&quot;" );

        return str;
    }

    
    
    /**
     * Defaults are 15 pages and 25 concepts; -1 in either means no cap when ServerReply adds
     * items.
     */
    protected int _maxPageCount = 15;
    protected int _maxConceptCount = 25;
    protected long _requestId = 0;
    protected String _encodedMap = null;
    protected String _metaSearchQuery = "";
    protected String _metaSearchQueryType = "";
    protected boolean _doMetasearch = true;
    protected boolean _requestConcepts = false;
    protected int _metaSearchType = 0;
}
