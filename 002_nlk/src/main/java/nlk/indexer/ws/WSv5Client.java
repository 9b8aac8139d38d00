/*
 * Sends a metasearch request built from the stored map, query and query type to a web-search
 * server, and turns the pages in the reply into rows of strings. The search methods build a
 * ServiceRequest from the values the constructor stored and pass it to a fresh WebSearchClient.
 * The reply then goes to processReply, which gives one row per page, or null when no reply
 * arrived. Each step is logged to standard output.
 */
package nlk.indexer.ws;

import java.util.Vector;

import nlk.wsServer.client.WebSearchClient;

import us.quadenia.cmapsearch.common.WebPageInfo;
import us.quadenia.cmapsearch.wsServer.common.ServerReply;
import us.quadenia.cmapsearch.wsServer.common.ServiceRequest;

public class WSv5Client {

    /**
     * May be null, in which case an empty string is sent; _squery and _squeryType must be non-null
     * because prepareServiceRequest calls replace on them.
     */
    private String _smap;
    private String _squery;
    private String _squeryType;

    public WSv5Client(String smap, String squery, String squeryType) {

        _smap = smap;
        _squery = squery;
        _squeryType = squeryType;
    }

    public String[][] search() {

        // Runs the search with the query the constructor stored.
        return search(_squery);
    }

    public String[][] search(String squery) {
        System.out.println("WSv5Client :: search.");

        // A new client is made on every call, so nothing is kept between searches.
        WebSearchClient WSClient = new WebSearchClient();

        ServiceRequest req = prepareServiceRequest();
        System.out.println("WSv5Client :: calling WebSearchClient.processRequest()");

        ServerReply srep = WSClient.processRequest(req);
        System.out.println("WSv5Client :: back from WebSearchClient.processRequest()");

        // A null reply is only logged; processReply then returns null, so callers of search must
        // handle a null result.
        if (srep == null) {
            System.out.println("WSv5Client :: received a null response from the wsServer.");
        }

        return processReply(srep);
    }

    private ServiceRequest prepareServiceRequest() {

        System.out.println("WSv5Client :: prepareServiceRequest >> sQuery=\"" + _squery + "\", " +
                           "sMap " + ((_smap == null) ? "IS null" : "IS NOT null") + ", " +
                           "sQueryType=\"" + _squeryType + "\"");
        // replace newlines with spaces
     	String sQuery = _squery.replace('\n', ' ');
    	// A null map becomes an empty string, so setEncMap never receives null.
    	String sMap = (_smap == null) ? "" : _smap.replace('\n', ' ');
    	String sQueryType = _squeryType.replace('\n', ' ');
        
        ServiceRequest Req = new ServiceRequest();
        Req.setEncMap( sMap );
        Req.setMetaSearchQuery( sQuery );
        Req.setMetaSearchQueryType( sQueryType );
        Req.setDoMetasearch( true );

        return Req;
    }

    /**
     * Converts the pages contained in the server reply into an array of Strings.
     * 
     * Each row holds the URL, title, rank and summary of one WebPageInfo object.
     * 
     * @param reply
     *            the reply received from the server
     * @return an array of strings, or null if the reply is null.
     */
    private String[][] processReply(ServerReply reply) {

        if (reply == null) {
            return null;
        }

        Vector pageInfosV = reply.getPageInfosV();
        // Each row has four columns in a fixed order: index 0 URL, 1 title, 2 rank, 3 summary. An
        // empty page vector gives a zero-length array, not null.
        String[][] articlesS = new String[pageInfosV.size()][4];
        WebPageInfo pageInfo;

        System.out.println("WSv5Client :: Received [" + pageInfosV.size() + "] pages from the server.");

        for (int i = 0; i < articlesS.length; i++) {
            pageInfo = (WebPageInfo) pageInfosV.elementAt(i);
            articlesS[i][0] = pageInfo.getURL().toExternalForm();
            
            articlesS[i][1] = pageInfo.getTitle();
            // Concatenating with an empty string turns the rank into its string form; a rank of 3
            // becomes "3".
            articlesS[i][2] = "" + pageInfo.getRank();
            articlesS[i][3] = pageInfo.getSummary();
        }

        // debug
        StringBuffer tempSb = new StringBuffer();
        tempSb.append("\n///////////////////////////////////////////////////////////\n");
        tempSb.append("WSv5Client :: The MetasearchQueries used >> \n");
        // Logs the query that the server reports for the request it answered.
        tempSb.append(reply.getServiceRequest().getMetaSearchQuery());
        tempSb.append("\n///////////////////////////////////////////////////////////\n");

        System.out.println(tempSb.toString());
        
        return articlesS;
    }

}
