/*
 * Sends a resource to a server in pieces through ResourceServiceComm, using the server id and
 * token id the writer was built with. A resource given as a URL or a file name is streamed and
 * sent chunk by chunk. A Resource object is instead serialized whole in memory and sent as one
 * block. Both paths then call addResourceInfo with the stored ResourceInfo and end in
 * closeResource, which passes the token to releaseResourceToken after a successful or a failed
 * write. Because the class is Serializable, its fields travel with it when an instance is
 * serialized.
 */
package nlk.resio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceWriter;
import nlk.base.SerializingObjectFreezer;
import nlk.exception.resio.ResioXcp;

public class SBResourceWriter implements ResourceWriter,Serializable {

  private ObjectId     _tokenId;
  private ResourceInfo _resourceInfo;
  private String       _urlString;
  private String       _partName;
  private ObjectId     _serverId;
  private ObjectId     _folderId;
  private static final long serialVersionUID = 2762890250387031378L;

  /**
   * Only the constructor sets _serverId, _tokenId, _folderId and _partName, and no setter exists
   * for them; the server and token ids given here are the ones passed on every ResourceServiceComm
   * call.
   */
  public SBResourceWriter(String urlString, ObjectId tokenId, ObjectId serverId,ObjectId folderId, ResourceInfo resourceInfo, String partName) {
    this._urlString = urlString;
    this._tokenId = tokenId;
    this._resourceInfo = resourceInfo;
    this._partName = partName;
    this._serverId = serverId;
    this._folderId = folderId;
  }

  /**
   * Any Throwable from the call, including a ResioXcp, is wrapped in a new ResioXcp, so callers
   * see the original only as its cause. This method does not release the token, which is why
   * writeResource(URL) can call it once per chunk.
   */
  public void writeResourceBytes(byte[] bytes,int offset,int len) throws IOException,ResioXcp {
    try {
      System.out.println("====================writeResourceBytes (offset "+offset+", len "+len+")");
      ResourceServiceComm.writeResourceBytes(_serverId,_tokenId,bytes,offset,len);
    } catch (Throwable e) {
      throw new ResioXcp(e);
    }
  }

  public void writeResource(Resource resource) throws IOException,ResioXcp {
    SERIALIZEwriteResource(resource);
  }

  public void writeResource(URL url) throws ResioXcp {
    System.out.println("---------------------writeResource (URL "+url.toString()+")");
    System.out.println("ResourceId "+_resourceInfo.getResourceId()+" ResInfoId "+_resourceInfo.getId());
    BufferedInputStream inputStream = null;
    // the resource is sent to the server in blocks of 512 KB
    byte[] buf = new byte[524288];
    int chunkSize = buf.length;

    try {
      inputStream = new BufferedInputStream(url.openStream());
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("In the resourceWriter to write to URL "+_urlString+"\ncould not open the following resource for READ: "+url.toString());
      // An unopenable URL is reported as code 36's sibling code 41 with the URL text, the same
      // code writeResource(String) uses for a malformed file name.
      throw new ResioXcp(41,url.toString());
    }
    try {
      int bytesRead = 0;
      // read may return fewer bytes than chunkSize, and only the count it returns is sent; for a
      // 1,200,000-byte resource where each read fills the buffer, the sends are 524288, 524288 and
      // 151424 bytes, and the loop stops when read returns -1.
      while ((bytesRead = inputStream.read(buf,0,chunkSize)) >= 0) {
        writeResourceBytes(buf,0,bytesRead);
      }
      // The ResourceInfo is added only after every chunk has been sent without error.
      ResourceServiceComm.addResourceInfo(_serverId,_tokenId,_resourceInfo);
    } catch (Throwable e) {
      e.printStackTrace();
      throw new ResioXcp(e);
    } finally {
      // closeResource catches and prints its own errors, so the input stream below is still
      // closed.
      closeResource();
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {
        }
        inputStream = null;
      }
    }
  }


  public void writeResource(String fileName) throws ResioXcp {
    System.out.println("---------------------writeResource (filename "+fileName+")");
    System.out.println("ResourceId "+_resourceInfo.getResourceId()+" ResInfoId "+_resourceInfo.getId());
    URL urlToResource = null;
    try {
      urlToResource = new URL("file:///" + fileName);
    } catch(MalformedURLException e) {
      throw new ResioXcp(41,fileName);
    }
    writeResource(urlToResource);
  }

  public URL getURLToResource() throws MalformedURLException {
    return new URL(_urlString);
  }

  public void setResourceInfoRef(ResourceInfo resourceInfo) {
    // Rejecting null keeps the getResourceId and getId calls in the write methods from failing
    // later.
    if(resourceInfo == null)
      throw new NullPointerException("resourceInfo");
    this._resourceInfo = resourceInfo;
  }

  public ResourceInfo getResourceInfo() {
    return this._resourceInfo;
  }

  public void setURLString(String urlString) {
    if(urlString == null)
      throw new NullPointerException("urlString");
    this._urlString = urlString;
  }

  public void closeResource() {
    try {
      ResourceServiceComm.releaseResourceToken(_serverId,_tokenId);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void SERIALIZEwriteResource(Resource resource) throws IOException,ResioXcp {
    System.out.println("---------------------SERIALIZEwriteResource (Resource)");
    System.out.println("ResourceId "+_resourceInfo.getResourceId()+" ResInfoId "+_resourceInfo.getId());
    // The info reference is set before freezing, so the serialized copy is taken after this
    // change.
    resource.setResourceInfoRef(_resourceInfo);
    try {

      ByteArrayOutputStream outPutStream = new ByteArrayOutputStream(1024);
      SerializingObjectFreezer fz = new SerializingObjectFreezer(outPutStream);
      fz.saveObjectAsNew(resource);
      // The whole object is held in memory and sent in a single writeResourceBytes call, not in
      // 512 KB chunks.
      byte[] byteStream = outPutStream.toByteArray();
      System.out.println("SBResourceWriter:::: Writing a byte stream of "+byteStream.length+" bytes");
      ResourceServiceComm.writeResourceBytes(_serverId,_tokenId,byteStream,0,byteStream.length);
      ResourceServiceComm.addResourceInfo(_serverId,_tokenId,_resourceInfo);
    } catch (Throwable e) {
      System.out.println("stack trace #1 in SBResourceWriter::writeResource");
      e.printStackTrace();
      // Every failure here, including a failed send, becomes code 36 with the resource name, and
      // the original cause is only printed.
      throw new ResioXcp(36,_resourceInfo.getResourceName());
    } finally {
      closeResource();
    }
  }
}
