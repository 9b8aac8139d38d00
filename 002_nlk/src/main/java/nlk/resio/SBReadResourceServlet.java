package nlk.resio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nlk.base.ObjectId;

/**
 * Hands out the resources of the resource server on its web port.
 * tokenId=T: the bytes of the read token T, as PrivServer.getResourcePartReader gave it out;
 * rid=R: the resource R, or its part partName (htmltext, htmljpeg) when one is named;
 * getLogo: the logo image that the exported web pages show.
 * external=true, set for a viewer outside the program, changes nothing here.
 */
public class SBReadResourceServlet extends HttpServlet
{
  protected void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    byte[] bytes;
    String contentType;
    if (req.getParameter("getLogo") != null)
    {
      bytes = readAll(SBReadResourceServlet.class.getResourceAsStream("/nlk/htmlexport/resources/CmapToolsTrademark.gif"));
      contentType = "image/gif";
    }
    else
    {
      PrivServer ps = PrivServer.getPrivServer();
      String rid = req.getParameter("rid");
      try
      {
        ObjectId tokenId;
        if (rid != null)
        {
          String partName = req.getParameter("partName");
          tokenId = ps.getResourcePartReader(null, new ObjectId(rid), partName == null ? "" : partName, false).getTokenId();
        }
        else
          tokenId = new ObjectId(req.getParameter("tokenId"));
        ResourceToken rt = ResourceTokenManager.getInstance().getToken(tokenId);
        if (rt == null)
        {
          res.sendError(HttpServletResponse.SC_NOT_FOUND, "No resource token " + tokenId);
          return;
        }
        try
        {
          bytes = ps.readResourceBytes(tokenId);
        }
        catch (Exception e)
        {
          try
          {
            rt.closeInputStream();
          }
          finally
          {
            if (rid != null)
              ps.releaseResourceToken(tokenId);
          }
          throw e;
        }
        // the token stays for the next read of the same URL until it times out
        rt.closeInputStream();
        contentType = rt.getContentType() != null ? rt.getContentType()
          : rt.getResourceInfo().getResourceMIMETypeRef().toString();
        if (rid != null)
          ps.releaseResourceToken(tokenId);
      }
      catch (Exception e)
      {
        res.sendError(HttpServletResponse.SC_NOT_FOUND, String.valueOf(e.getMessage()));
        return;
      }
    }
    res.setContentType(contentType);
    res.setContentLength(bytes.length);
    OutputStream os = res.getOutputStream();
    os.write(bytes);
    os.close();
  }

  private static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0;)
      bos.write(buf, 0, n);
    in.close();
    return bos.toByteArray();
  }
}
