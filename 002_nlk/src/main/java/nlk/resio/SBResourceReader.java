package nlk.resio;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import edu.cyverix.io.CommHelper;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.SerializingObjectDefroster;
import nlk.exception.resio.ResioXcp;
import nlk.util.AcceptedClasses;

/** SBResourceReader Resource reader service.
 *
 * <p>
 * Reads a resource through a resource token, either from the local
 * PrivServer or from a remote server via ResourceServiceComm.
 *
 */
public class SBResourceReader implements ResourceReader, Serializable
{
  /** Create SBResourceReader */
  public SBResourceReader(String urlString, ObjectId tokenId, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, String partname)
  {
      _urlString = urlString;
      _tokenId = tokenId;
      _resourceInfo = resourceInfo;
      _partName = partname;
      _serverId = serverId;
      _folderId = folderId;
  }


  /** readResourceBytes */
  public int readResourceBytes(byte[] result, int offset, int count) throws IOException, ResioXcp
  {
    try
    {
      byte[] bytes = null;
      PrivServer sps = PrivServer.getPrivServer();
      boolean isLocalServer = sps.getServerId().equals(_serverId);

      if (isLocalServer)
        bytes = sps.readResourceBytes(_tokenId, count);
      else
        bytes = ResourceServiceComm.readResourceBytes(_serverId, _tokenId, count);

      if (bytes == null)
        return -1;

      System.arraycopy(bytes, 0, result, offset, bytes.length);
      return bytes.length;
    }
    catch (Throwable t)
    {
      throw new ResioXcp(t);
    }
  }

  /** readResource */
  public void readResource(String filename) throws IOException, ResioXcp
  {
    if (filename == null)
    {
      throw new NullPointerException("filename");
    }

    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(filename);
      int buflen = (512 * 1024);
      byte[] buf = new byte[buflen];
      int numread = 0;

      while ((numread = readResourceBytes(buf, 0, buf.length)) >= 0)
        fos.write(buf, 0, numread);

      fos.flush();
      fos.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();

      if (e instanceof ResioXcp)
        throw (ResioXcp) e;
      else if (e instanceof IOException)
        throw (IOException) e;
    }
    finally
    {
      closeResource();
      if (fos != null)
        fos.close();
    }
  }


  /** getURLToResource */
  public URL getURLToResource() throws MalformedURLException
  {
    return new URL(_urlString);
  }


  /** setResourceInfoRef */
  public void setResourceInfoRef (ResourceInfo resourceInfo)
  {
    _resourceInfo = resourceInfo;
  }


  /** getResourceInfo */
  public ResourceInfo getResourceInfo()
  {
    return _resourceInfo;
  }


  /** Change the url string. */
  public void setURLString(String str)
  {
    if (str == null)
    {
      throw new NullPointerException("urlString");
    }
    _urlString = str;
  }


  /** getResourceLength */
  public long getResourceLength() throws ResioXcp
  {
    if (_resourceLength < 0 )
    {
      try
      {
        PrivServer sps = PrivServer.getPrivServer();
        boolean isLocalServer = sps.getServerId().equals(_serverId);

        if (isLocalServer)
          return sps.getResourceLength(_tokenId);
        else
          return ResourceServiceComm.getResourceLength(_serverId, _tokenId);
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return _resourceLength;
  }


  /** closeResource Tell the resource service that processing is complete,
   *  so that it releases the resource token. Errors are only printed.
   */

  public void closeResource()
  {
    String logPrefix = "SBR::closeResource: ";

    if (_resourceAlreadyClosed)
      return;

    _resourceAlreadyClosed = true;

    try
    {
      PrivServer sps = PrivServer.getPrivServer();
      boolean isLocalServer = sps.getServerId().equals(_serverId);

      if (isLocalServer)
        sps.releaseResourceToken(_tokenId);
      else
        ResourceServiceComm.releaseResourceToken(_serverId, _tokenId);        
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }


  /** readResource Deserialize the resource data to a Resource and attach
   *  this reader's ResourceInfo to it. A class that the program's stored resources do not carry
   *  is refused, as in readObject. The resource is closed afterwards.
   */

  public Resource readResource() throws IOException, ResioXcp
  {
    String logPrefix = "SBR::readResource(): ";
    Resource r = null;
    byte[] bytes = null;

    try
    {
      PrivServer sps = PrivServer.getPrivServer();
      boolean isLocalServer = sps.getServerId().equals(_serverId);

      if (isLocalServer)
        bytes = sps.readResourceBytes(_tokenId);
      else
        bytes = ResourceServiceComm.readResourceBytes(_serverId, _tokenId);

      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      SerializingObjectDefroster sod =
        new SerializingObjectDefroster(CommHelper.filteredStream(bais, SBResourceReader::isAcceptedClass));
      r = (Resource) sod.loadObject();
      r.setResourceInfoRef(_resourceInfo);
    }
    catch (Throwable t)
    {
      if (t instanceof ResioXcp)
      {
        ResioXcp cxcp = (ResioXcp) t;
      }

      t.printStackTrace();
      throw new ResioXcp(38, _resourceInfo.getResourceName());
    }
    finally
    {
      closeResource();
    }

    return r;
  }


  /** readObject Deserialize the resource data to an object if you don't know what class of
   *  object is being deserialized to memory. A class that the program's stored resources do not
   *  carry is refused. The resource is closed afterwards.
   */

  public Object readObject() throws IOException, ResioXcp
  {
    String logPrefix = "SBResourceReader::readObject: ";
    Object o = null;

    try
    {
      byte[] bytes = readBytes();
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      ObjectInputStream ois = CommHelper.filteredStream(bais, SBResourceReader::isAcceptedClass);
      o = ois.readObject();
      ois.close();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      throw new ResioXcp(38, _resourceInfo.getResourceName());
    }
    finally
    {
      closeResource();
    }

    return o;
  }


  /** isAcceptedClass The classes that the program's stored resources carry: its own, and the
   *  plain values, collections, arrays, colours, insets, points, URLs and image icons they hold.
   */
  private static boolean isAcceptedClass(String name)
  {
    return AcceptedClasses.isAccepted(name, "java.util.Hashtable", "java.util.Date", "java.awt.Color",
        "java.awt.Insets", "java.awt.Point", "java.net.URL", "javax.swing.ImageIcon");
  }


  /** readBytes This method is just like the readObject() method, but it does 
   *  not attempt to deserialize the bytes to an object, and it returns
   *  the bytes to the caller. The resource is closed afterwards.
   */

  public byte[] readBytes()
  {
    String logPrefix = "SBResourceReader::readBytes: ";
    byte[] bytes = null;

    try
    {
      PrivServer sps = PrivServer.getPrivServer();
      boolean isLocalServer = sps.getServerId().equals(_serverId);

      if (isLocalServer)
        bytes = sps.readResourceBytes(_tokenId);
      else
        bytes = ResourceServiceComm.readResourceBytes(_serverId, _tokenId);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }

    closeResource();
    return bytes;
  }


  /** putSecondaryResourceReaders */
  public void putSecondaryResourceReaders(Hashtable hashtable)
  {
    put("secondary.Resource.Readers", hashtable);
  }


  /** getSecondaryResourceReaders */
  public Hashtable getSecondaryResourceReaders()
  {
    return (Hashtable) get("secondary.Resource.Readers");
  }


  /** put Remember an arbitrary object under the given key.
   *  The object is retrieved using get(key).
   */

  public Object put(Object key, Serializable object)
  {
    return _hashtable.put(key, object);
  }


  /** get Retrieve an arbitrary object that was remembered
   *  with the put() method.
   */

  public Object get(Object key)
  {
    return _hashtable.get(key);
  }


  /** getTokenId */

  public ObjectId getTokenId()
  {
    return _tokenId;
  }


  private static final long serialVersionUID = 2762890250387031379L;
  private long _resourceLength = -1;
  private ResourceInfo _resourceInfo;
  private String _partName;
  private String _urlString;
  private Hashtable _hashtable = new Hashtable();

  public ObjectId _tokenId;
  private ObjectId _serverId;
  private ObjectId _folderId;
  private boolean _resourceAlreadyClosed = false;
}
