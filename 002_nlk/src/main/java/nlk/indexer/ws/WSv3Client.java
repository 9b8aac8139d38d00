/*
 * Sends a query, an encoded map and a query type to a remote host as three CRLF-terminated lines
 * over a fresh socket, then reads reply lines until the server closes the stream and splits each
 * into four tab-separated fields. Constructors only store the strings, and setRemoteHost or
 * setRemotePort must run before search to reach anything but the default endpoint. Each search
 * opens and closes its own socket and reuses _vlist as the buffer of reply lines. Any exception is
 * printed and search then returns null.
 */
package nlk.indexer.ws;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

/**
 * Class <code>WSv3Client</code>: sends a query, an encoded map and a query
 * type to the search server over a socket and parses the results.
 */
public class WSv3Client
{

    /**
     *              Constructor
     */
    public WSv3Client(String smap) 
    {
        // With this constructor _squery stays null, so search always returns null.
        _smap = smap;
        _squery = null;
        _vlist  = new Vector(50);
    }
    
    public WSv3Client(String smap, String squery, String squeryType) 
    {
        _smap = smap;
        _squery = squery;
        _squeryType = squeryType;
        _vlist  = new Vector(50);
    }
    
    /**
     *              search
     * Searches using the query given to the constructor.
     */
    public String[][] search()
    {
        // The argument of search(String) is never read; only the stored fields are sent.
        return search(_squery);
    }
    
    public String[][] search(String smap)
    {
        // Do nothing with smap..
        if(_squery == null)
        {
            return null;
        }
        
        String          strIn      = "";
        Socket          skt        = null;
        OutputStream    soc_o      = null;
        PrintWriter     str_out    = null;
        
        InputStream     soc_i      = null;
        BufferedReader  str_in     = null;

        String 			strQuery = _squery;

		// Newlines become spaces so each value fills exactly one line of the three-line request.
		strQuery = strQuery.replace('\n', ' ');
        String strMap = _smap.replace('\n', ' ');

        String strQueryType = _squeryType.replace('\n', ' ');

        // Now tack on search terms..
        try{
            skt = new Socket(_shost, _port);
        
            soc_o = skt.getOutputStream();
            str_out = new PrintWriter(new OutputStreamWriter(soc_o));
            
            soc_i = skt.getInputStream();
            str_in = new BufferedReader(new InputStreamReader(soc_i));
        
            // Send the query...
            str_out.write(strQuery+"\r\n");
    
            // Then, send the map string..
            str_out.write(strMap+"\r\n");
            
            // Then, Query type
            str_out.write(strQueryType+"\r\n");
            // Without the flush the PrintWriter could hold the request while readLine blocks
            // waiting for a reply.
            str_out.flush();

            _vlist.removeAllElements();
            // The loop ends only when readLine returns null, that is, when the server closes its
            // side.
            while(strIn != null){
                if((strIn = str_in.readLine()) != null)
                    _vlist.addElement(strIn);
            }
            
            // Allocate the return variable
            String[][]    parts = new String[_vlist.size()][4];
            
            // Each line holds four tab-separated fields
            for(int ii = 0; ii < _vlist.size(); ii++)
            {            
                String substring = ((String) _vlist.elementAt(ii));

                // For "a\tb\t3\tsum" the tabs sit at 1, 3 and 5, giving "a", "b", "3" and "sum";
                // the last field keeps any further tabs, and a line with fewer than three tabs
                // throws, so search returns null.
                int fstab = substring.indexOf("\t");
                int sndTab = substring.indexOf("\t", fstab+1);
                int thdTab = substring.indexOf("\t", sndTab+1);
                
                parts[ii][0] = substring.substring(0, fstab);
                parts[ii][1] = substring.substring(fstab+1, sndTab);
                parts[ii][2] = substring.substring(sndTab+1, thdTab);
                parts[ii][3] = substring.substring(thdTab+1);

            }   
            return parts;          
        }
        catch(Exception e){e.printStackTrace();}
        finally{
            // Runs after both the return and the catch; errors from close are ignored.
            if(skt != null) try{ skt.close(); }catch(Exception ce){}
        }
        
        return null;
    }
    
   
    public    void     setRemoteHost(String strHostname)
    {
        _shost = strHostname;
    }
    
    public    void     setRemotePort(int portNumber)
    {
        _port = portNumber;
    }
        

// Private members and functions
    private    Vector  _vlist;
    private     String  _smap;
    private     String  _squery;
    private     String  _squeryType;
    private     String   _shost = "search-service.example";
    private     int     _port = 31012;


}
