/*
 * Holds the outcome of one search request: a list of web page entries, a list of suggested
 * concepts, the request that produced them and a measured processing time. The add methods cap
 * each list by the counts in the attached ServiceRequest, so the request should be set before
 * items are added, and items added while no request is attached are never capped. toXml and
 * initFromXml turn the reply into the XML string that travels between server and WSClient and
 * back, with the request XML nested as an escaped attribute.
 */
package us.quadenia.cmapsearch.wsServer.common;

import java.io.StringReader;
import java.io.Serializable;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import us.quadenia.cmapsearch.common.SuggestedConceptInfo;
import us.quadenia.cmapsearch.common.WebPageInfo;

public class ServerReply implements Serializable
{
    public ServerReply()
    {
        // Both lists start empty. The add methods do nothing while a list is null, so passing null
        // to a setter stops adding to that list.
        _pageInfosV = new Vector();
        _suggConcInfosV = new Vector();
    }
    
    
    public ServerReply( ServiceRequest sr )
    {
        this();
        _serviceRequest = sr;
    }
    
    
    public ServerReply( String xml )
    {
        this();
        // Fills the empty lists from xml; a failure part way through keeps whatever was read
        // before it.
        initFromXml( xml );
    }
    
    
    public void setPageInfosV( Vector v )
    {
        _pageInfosV = v;
    }

    
    public Vector getPageInfosV()
    {
        return _pageInfosV;
    }

    
    public void addPageInfo( WebPageInfo wpi )
    {
        if ( _pageInfosV == null )
            return ;
        
        boolean canAdd = true;
        if ( _serviceRequest != null )
        {
            int limit = _serviceRequest._maxPageCount;
            // A limit of -1 means no cap. Example: with a limit of 15 and 15 pages held, a
            // sixteenth page is dropped without notice.
            canAdd = ( limit == -1 || _pageInfosV.size() < limit );
        }
        
        if ( canAdd )
            _pageInfosV.add( wpi );
    }
    

    public void setSuggConceptInfosV( Vector v )
    {
        _suggConcInfosV = v;
    }

    
    public Vector getSuggConceptInfosV()
    {
        return _suggConcInfosV;
    }

    
    public void addSuggConceptInfo( SuggestedConceptInfo sci )
    {
        if ( _suggConcInfosV == null )
            return ;
        
        boolean canAdd = true;
        if ( _serviceRequest != null )
        {
            // Concepts are capped by the request's maxConceptCount, default 25, while pages use
            // its maxPageCount, default 15.
            int limit = _serviceRequest.getMaxConceptCount();
            canAdd = ( limit == -1 || _suggConcInfosV.size() < limit );
        }
        
        if ( canAdd )
            _suggConcInfosV.add( sci );

    }
    

    public void setServiceRequest( ServiceRequest sr )
    {
        _serviceRequest = sr;
    }
    
    
    public ServiceRequest getServiceRequest()
    {
        return _serviceRequest;
    }
    
    
    public void startProcessing()
    {
        _startProcessingTimeStamp = System.currentTimeMillis();
    }
    
    
    public void finishProcessing()
    {
        long now = System.currentTimeMillis();
        // Only a pending start is measured, and the stamp is reset to -1, so a second finish keeps
        // the first time. Example: a start at 1000 ms and a finish at 1250 ms give 250.
        if ( _startProcessingTimeStamp != -1 )
        {
            _processingTime = now - _startProcessingTimeStamp; 
            _startProcessingTimeStamp = -1;
        }
    }
    
    public long getProcessingTimeInMillis()
    {
        return _processingTime;
    }
    
    
    public String toXml()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" );
        sb.append( "<WSServerReply>" );

        if ( _serviceRequest != null )
        {
            // The whole request XML, declaration included, goes into one attribute; initFromXml
            // gets it back unescaped through getAttribute.
            String servReq = escapeForXml( _serviceRequest.toXml() );
            sb.append( "  <WSServiceRequest reqText=\"" + servReq + "\" />" );
        }
        
        sb.append( "  <WebPageList>" );

        for ( int i = 0; i < _pageInfosV.size(); i++ )
        {
            WebPageInfo wpi = ( WebPageInfo )_pageInfosV.elementAt( i );

            // id and rank are both the list position, so the first page is written with rank 0;
            // initFromXml reads rank back as a float.
            sb.append( "    <WebPageInfo id=\"" + i + "\" " +
                    "title =\"" + escapeForXml( wpi.getTitle() ) + "\" " +
                    "url =\"" + escapeForXml( wpi.getURL().toString() ) + "\" " +
                    "summary =\"" + escapeForXml( wpi.getSummary() ) + "\" " +
                    "rank =\"" + i + "\" " +
                    "/>" );
        }

        sb.append( "  </WebPageList>" );

        sb.append( "  <SuggestedConceptList>" );

        for ( int i = 0; i < _suggConcInfosV.size(); i++ )
        {
            SuggestedConceptInfo sci = ( SuggestedConceptInfo )_suggConcInfosV.elementAt( i );

            sb.append( "    <SuggestedConcept id=\"" + i + "\" " +
                    "concept =\"" + escapeForXml( sci.getConceptText() ) + "\" " +
                    "/>" );
        }

        sb.append( "  </SuggestedConceptList>" );

        sb.append( "</WSServerReply>" );

        return sb.toString();
    }

    
    public void initFromXml( String xml )
    {
        if ( xml == null )
            return ;

        StringReader reader = new StringReader( xml );

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // the reply never carries a DTD, so refuse one to keep external entities out
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            factory.setExpandEntityReferences( false );
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse( new InputSource( reader ) );
            Element root = doc.getDocumentElement();
            Element elem;
            NodeList nodeList;
            
            // If WebPageList is missing, item(0) is null and the next call throws, so the outer
            // catch ends parsing before concepts and the request are read.
            nodeList = root.getElementsByTagName( "WebPageList" );
            elem = ( Element )nodeList.item( 0 );
            nodeList = elem.getElementsByTagName( "WebPageInfo" );

            for ( int i = 0; i < nodeList.getLength(); i++ )
            {
                elem = ( Element )nodeList.item( i );
                // A page whose url is not a valid URL or whose rank is not a number is skipped
                // silently while the others are still added. These adds go straight to the list,
                // so the caps of addPageInfo do not apply.
                try
                {
                    WebPageInfo wpi = new WebPageInfo();
                    wpi.setTitle( elem.getAttribute( "title" ) );
                    URL url = new URL( elem.getAttribute( "url" ) );
                    wpi.setURL( url );
                    wpi.setSummary( elem.getAttribute( "summary" ) );
                    wpi.setRank( Float.parseFloat( elem.getAttribute( "rank" ) ) );

                    _pageInfosV.add( wpi );
                }
                catch ( Exception ex )
                {
                }
            }

            nodeList = root.getElementsByTagName( "SuggestedConceptList" );
            elem = ( Element )nodeList.item( 0 );
            nodeList = elem.getElementsByTagName( "SuggestedConcept" );
            
            for ( int i = 0; i < nodeList.getLength(); i++ )
            {
                elem = ( Element )nodeList.item( i );
                SuggestedConceptInfo sci = new SuggestedConceptInfo( elem.getAttribute( "concept" ) );
                _suggConcInfosV.add( sci );
            }
            
            // The request element is optional. Its reqText is parsed into a new ServiceRequest
            // whose id comes from the clock at that moment, because the requestID attribute is not
            // read.
            nodeList = root.getElementsByTagName( "WSServiceRequest" );
            if ( nodeList.getLength() > 0 )
            {
                elem = ( Element )nodeList.item( 0 );
                if ( elem != null )
                {
                    String servReq = elem.getAttribute( "reqText" );
                    _serviceRequest = new ServiceRequest( servReq );
                }
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    
    /**
     * & must be replaced first, or the & of the later entities would be escaped again. Example:
     * a<"b becomes a&lt;&quot;b. Null passes through and is appended as the text null.
     */
    private String escapeForXml( String str )
    {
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
     * -1 means no start is pending; startProcessing sets it and finishProcessing clears it.
     */
    private long _startProcessingTimeStamp = -1;    
    
    
    /**
     * Stays 0 until a finishProcessing that follows a startProcessing.
     */
    protected long _processingTime = 0;
    protected Vector _pageInfosV;
    protected Vector _suggConcInfosV;
    protected ServiceRequest _serviceRequest = null;
    
}
