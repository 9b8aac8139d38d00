/*
 * Answers a search request over HTTP with a comma-separated plain-text list of matching resources.
 * Each GET or POST reads the query and options from the request parameters and runs a local
 * wildcard search through CMQuery. For every hit it adds the document's fields, the organization
 * and a folder path from PrivServer, optionally preceded by a 4-byte length. CMQuery is opened
 * once per request and closed in the finally block.
 */
package nlk.resio;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.CMQuery;

import org.apache.lucene.search.Hits;

public class QueryServlet extends HttpServlet
{


  /**
   * An exception from super.init is printed and not rethrown, so init returns normally either way.
   */
  public synchronized void init (ServletConfig config) throws ServletException
  {
    try
    {
      System.out.println("QueryServlet initializing.");
      super.init (config);
    }
    catch (Exception e)
    {
      System.out.println("init failed");
    }

  }

  protected void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    // Set only after CMQuery.init succeeds, so the finally block calls CMQuery.close only for a
    // query that was actually opened.
    boolean queryInitialized = false;
    try
    {
      boolean returnfilesize = false;

      String desiredMimeType = null;
      String query = null;
      String username = "guest";  //defaults
      String password = "guest";
      String param;

      Enumeration paramNames = req.getParameterNames();

      while(paramNames.hasMoreElements())
      {
        param = (String)paramNames.nextElement();
        String vals[] = req.getParameterValues(param);
        // Parameter names match case-insensitively, and only the first value of a repeated
        // parameter is used.
        String value = vals[0];
        if(param.equalsIgnoreCase("query"))
        {
          query = value;
        }
        else if(param.equalsIgnoreCase("returnfilesize"))
        {
          // The presence of the parameter is enough; its value is ignored, so returnfilesize=no
          // still turns the prefix on.
          returnfilesize = true;
        }
        else if(param.equalsIgnoreCase("username"))
        {
          username = value;
        }
        else if(param.equalsIgnoreCase("password"))
        {
          password = value;
        }
      }

      if(returnfilesize)
      {
        System.out.println("QueryServlet: They also want the file size.");
      }

      String accession = null;
      String compSchemeName = null;
      String userName = null;
      String requestedFilePath = null;

      DataOutputStream dos = null;


      Object mySynchObject = null;
      int downloadsChecked = 0;
      float atStartTime = 0;

      CMQuery.init();
      queryInitialized = true;
      System.out.println("In QueryServlet@@@: Query is "+query);
      Hits hits = CMQuery.submitWildcardLocal(query);
      System.out.println("Done with query getLocalHits");
      // Stays "No Results" only when hits is null; otherwise the text starts with the hit count,
      // then nine fields per hit, e.g. "2,s,p,r,0.8,text/plain,t,d,org,/a/b,..." for two hits.
      String result = "No Results";

      if(hits != null)
      {
        System.out.println("Hits is not null and has length "+hits.length());

        result = String.valueOf(hits.length());
        for(int i = 0; i < hits.length(); i++)
        {
          if(hits.doc(i) != null)
          {
            String sid = hits.doc(i).get("sid");
            String pid = hits.doc(i).get("pid");
            String rid = hits.doc(i).get("rid");
            String mimeType = hits.doc(i).get("mimeType");
            String title = hits.doc(i).get("title");
            if (title == null)
              title = "No name";
            String desc = hits.doc(i).get("desc");
            // Commas in free-text fields become spaces so they cannot add extra fields to the
            // response.
            desc = (desc == null) ? "" : desc.replace(',',' ');
            float score = hits.score(i);
            String org = PrivServer.getPrivServer().getOrganization();


            String pathname ="";
            Vector rifs = PrivServer.getPrivServer().getResourceInfoPathToResource(new ObjectId(pid), new ObjectId(rid));
            // the path vector runs from the resource's parent upwards, so build it back to front
            for(int j = rifs.size()-1; j >= 0 ; j--)
            {
              // For rifs [parent, grandparent, project] this yields /project/grandparent/parent on
              // a Unix-style separator.
              pathname += (File.separator + ((ResourceInfo)rifs.get(j)).getResourceName());
            }
            result = result + "," + sid + "," + pid + "," + rid + "," + score + "," + mimeType + "," + title.replace(',',' ') + "," + desc + "," + String.valueOf(org).replace(',',' ') + "," + pathname.replace(',',' ');
          }
          else
          {
            System.out.println("Hits.doc("+i+") is null!  WHAT!?!?!?!?!");
          }

        }
      }
      else
      {
        System.out.println("Hits is null");
      }

      // getBytes uses the platform default charset, so the byte count can exceed result.length()
      // for non-ASCII text; both the header and the prefix use the byte count.
      byte[] resultBytes = result.getBytes();
      // With the prefix a 120-byte result declares 124, since writeInt emits exactly 4 big-endian
      // bytes.
      res.setContentLength(resultBytes.length + (returnfilesize ? 4 : 0));
      res.setContentType ("text/plain");
      res.setHeader("X-Content-Type-Options", "nosniff");
      OutputStream os = res.getOutputStream();
      if(returnfilesize == true)
      {
        dos = new DataOutputStream(os);
        System.out.println("QueryServlet: sending string size back to client as an int; as a long it is " + result.length() + " and as an int it is " + result.length());
        dos.writeInt(resultBytes.length);
        // The wrapper is flushed first so the length prefix reaches the stream before the body
        // written directly to os.
        dos.flush();
      }

      os.write(resultBytes);
      os.flush();
      os.close();
      if(dos != null)
      {
        dos.close();
      }
      return;
    } //try
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    catch (ResioXcp rxcp)
    {
      rxcp.printStackTrace();
      // ResioXcp is wrapped so doGet only throws the servlet API's declared exception types.
      throw new ServletException(rxcp);
    }
    finally
    {
      if (queryInitialized)
      {
        try
        {
          CMQuery.close();
        }
        catch (Exception ce)
        {
          ce.printStackTrace();
        }
      }
    }
  } //doGet

  protected void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    System.out.println("Calling ReadFileServlet doPost()");
    // POST is answered exactly like GET.
    doGet(req, res);
  } //doPost

}
