/*
 * Holds one resource, which is either a whole file or a named entry inside a zip archive, together
 * with the streams opened on it, so callers can read or write it and later release it. The
 * constructor looks at the file once. A missing file gives length 0, a zip file has its entries
 * catalogued with their comments as content types, and a named entry that can't be found raises
 * ResioXcp 54. The stream getters open their stream on the first call, return the same object on
 * later calls, and mark the token as accessed. closeInputStream and release close what was opened,
 * and getSetWasAccessed lets a periodic sweep test and clear the accessed flag in one step.
 */
package nlk.resio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * This class encapsulates the tokens used for coordinating access to a resource.
 */
public class ResourceToken
{
  /** A simple constructor */
  public ResourceToken(String partName, String pathname, ObjectId folderId, ObjectId resourceId, ResourceInfo resourceInfo) throws ResioXcp
  {
    String logPrefix = "ResourceToken::<init>: ";

    // Each token gets a fresh ObjectId, which ResourceTokenManager uses as the key in its table.
    _tokenId = new ObjectId();
    _partName = partName;
    // The caller's part name is kept unchanged here, because the normalisation below may replace
    // _partName with "cmap" or null.
    _originalPartName = partName;
    _pathname = pathname;
    _folderId = folderId;
    _resourceId = resourceId;
    _resourceInfo = resourceInfo;
    _isZipFile = false;

    boolean foundEntry = false;
    File resourceFile = new File(_pathname);

    // A missing file is not an error: the token keeps length 0, the part name is left as given and
    // no zip check is made.
    if (!resourceFile.exists())
    {
      _resourceLength = 0;
      return;
    }

    // This result decides both how the part name is normalised and whether entries are scanned.
    _isZipFile = ProjectManager.inZipFormat(_pathname);

    // An empty or "cmap" part name means the default part of a zip file, or the whole file otherwise
    if (_partName != null && (_partName.equals("") || _partName.equals("cmap")))
    {
      // Example: a part name of "" on a zip file becomes "cmap", while on a plain file it becomes
      // null; a null part name later means the whole file is read or written directly.
      if(_isZipFile)
        _partName = "cmap";
      else
        _partName = null;
    }

    if (_isZipFile)
    {
      ZipFile zipFile = null;

      try
      {
        // If the archive can't be opened, the constructor returns quietly with length 0 and throws
        // no ResioXcp, even when a part was named.
        zipFile = new ZipFile(_pathname);
      }
      catch (Exception e)
      {
        System.out.println(logPrefix + "Couldn't open file " + _pathname + " as a ZipFile");
        e.printStackTrace();
        return;
      }

      try
      {
        // Every entry is visited even after a match, so _partNames ends up as the full catalogue;
        // if two names match ignoring case, the later one sets the length and content type.
        Enumeration e = zipFile.entries();
        ZipEntry entry = null;

        while (e.hasMoreElements())
        {
          entry = (ZipEntry) e.nextElement();
          String name = entry.getName();
          String contentType = entry.getComment();

          // Entries without a comment are left out, since Hashtable rejects null keys and values.
          if (name != null && contentType != null)
            _partNames.put(name, contentType);

          // Matching ignores case, so a part "CMAP" finds the entry "cmap"; a null _partName
          // matches nothing here.
          if (name.equalsIgnoreCase(_partName))
          {
            // ZipEntry.getSize returns -1 when the archive does not record the entry's size, and
            // that value is stored as is.
            _resourceLength = entry.getSize();
            _contentType = contentType;
            foundEntry = true;
          }
        }
      }
      catch (Exception e)
      {
        // A failure during the scan is only logged; foundEntry still decides below whether the
        // constructor throws.
        System.out.println(logPrefix + "Exception occurred when searching for part named "
                           + _partName + " in " + _pathname);
        e.printStackTrace();
      }

      try
      {
        // The archive is opened here only to read its directory; getInputStream opens it again to
        // stream the entry.
        zipFile.close();
      }
      catch (Exception e2)
      {
        e2.printStackTrace();
      }
    }

    // A null part name takes the length of the whole file; a named part that wasn't found throws
    // ResioXcp 54 carrying the part name.
    if (_partName == null)
      _resourceLength = resourceFile.length();
    else if (!foundEntry)
    {
      System.out.println(logPrefix + "Could not find entry for _partName " + _partName );
      throw new ResioXcp(54, _partName);
    }
  }


  /** hasInputStream*/
  public boolean hasInputStream()
  {
    String logPrefix = "ResourceToken::getOutputStream: ";

    if (_debug)
      System.out.println(logPrefix);

    // True only between a successful getInputStream and the next closeInputStream or release,
    // which both clear the field.
    return (_inputStream != null);
  }


  /** getInputStream */
  public InputStream getInputStream()
  {
    String logPrefix = "ResourceToken::getInputStream: ";

    if (_debug)
      System.out.println(logPrefix + "_tokenId == " + _tokenId);

    // The flag is set before any stream is opened, so even a failed attempt counts as access for
    // the timeout sweep.
    _wasAccessed = true;

    // Repeated calls return the same stream, positioned wherever the previous reader left it,
    // rather than starting again.
    if (_inputStream != null)
    {
      if (_debug)
        System.out.println(logPrefix + "_inputStream already != null. Return it. ");

      return _inputStream;
    }
    else if (_debug)
      System.out.println(logPrefix + "_inputStream is null. Open it.");

    if (_partName == null)
    {
      try
      {
        _inputStream = new FileInputStream(_pathname);
        // The length is taken from the file again at open time, because the constructor's value is
        // 0 when the file didn't exist then.
        _resourceLength = new File(_pathname).length();
        System.out.println(logPrefix + "Opened " + _pathname
                           + " with _resourceLength " + _resourceLength);
      }
      catch (Exception e)
      {
        System.out.println(logPrefix + "Couldn't open file " + _pathname + " for input.");
        e.printStackTrace();
        return null;
      }
    }
    else
    {
      // Any non-null part name is treated as a zip entry here, even if the constructor found the
      // file was not in zip format.
      _resourceLength = 0;
      _isZipFile = true;
      ZipEntry entry = null;

      try
      {
        // The ZipFile is kept in _zf because the entry stream reads through it; closeInputStream
        // or release must close both.
        _zf = new ZipFile(_pathname);
      }
      catch (Exception e)
      {
        System.out.println(logPrefix + "Couldn't open file " + _pathname + " as a ZipFile");
        e.printStackTrace();
        return null;
      }

      try
      {
        Enumeration e = _zf.entries();

        // Unlike the constructor's scan, this one stops at the first entry whose name matches,
        // ignoring case.
        while (true)
        {
          entry = (ZipEntry) e.nextElement();

          if (entry == null)
            break;

          if (entry.getName().equalsIgnoreCase(_partName))
          {
            _inputStream = _zf.getInputStream(entry);
            _resourceLength = entry.getSize();
            break;
          }
        }

      }
      catch (Exception e)
      {
        System.out.println(logPrefix + "Error when searching for part named " + _partName + " in " + _pathname);
        e.printStackTrace();
      }

      // When no entry matched, the archive is closed and _zf cleared so no handle stays open, and
      // the caller gets null.
      if (_inputStream == null)
      {
        System.out.println(logPrefix + "Could not find entry for _partName " + _partName );
        try
        {
          _zf.close();
        }
        catch (Exception e2)
        {
          e2.printStackTrace();
        }
        _zf = null;
        return null;
      }
    }

    return _inputStream;
  }


  /** getOutputStream */
  public OutputStream getOutputStream()
  {
    String logPrefix = "ResourceToken::getOutputStream: ";

    if (_debug)
      System.out.println(logPrefix);

    _wasAccessed = true;

    // Later calls reuse the first stream instead of opening the file again.
    if (_outputStream != null)
      return _outputStream;


    if (_partName == null)
    {
      try
      {
        // A FileOutputStream creates or truncates the file; if it fails, _outputStream stays null
        // and null is returned.
        _outputStream = new FileOutputStream(_pathname);
      }
      catch (Exception e)
      {
        System.out.println(logPrefix + "Couldn't open file " + _pathname + " for output.");
        e.printStackTrace();
      }
    }
    else
    {
      // The length is reset to 0 because the part's content is about to be rewritten.
      _resourceLength = 0;
      _isZipFile = true;
      ZipOutputStream zos = null;

      try
      {
        // Writing a part creates a new archive holding just this one deflated entry, which
        // replaces whatever the file held before.
        zos = new ZipOutputStream(new FileOutputStream(_pathname));
        ZipEntry entry = new ZipEntry(_partName);
        entry.setMethod(ZipEntry.DEFLATED);
        zos.putNextEntry(entry);

        // Callers write the entry's bytes straight into the ZipOutputStream; release later closes
        // the entry and finishes the archive.
        _outputStream = zos;

      }
      catch (Exception e)
      {
        System.out.println(logPrefix + "Couldn't open file " + _pathname + " as a ZipOutputStream");
        e.printStackTrace();
        return null;
      }
    }

    return _outputStream;
  }


  /** getResourceLength */
  public long getResourceLength()
  {
    String logPrefix = "ResourceToken::getResourceLength: ";
    if (_debug)
      System.out.println(logPrefix);
    return _resourceLength;
  }


  /** Close the input stream. */
  public void closeInputStream()
  {
    String logPrefix = "RT::closeInputStream: ";

    // The stream and the archive behind a zip part each have their own catch, so a failure closing
    // one does not skip the other.
    if (_inputStream != null)
    {
      if (_debug)
        System.out.println(logPrefix + "The _inputStream is open, so we'll close it.");

      try
      {
        try
        {
          _inputStream.close();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }


        if (_zf != null)
        {
          try
          {
            _zf.close();
          }
          catch (Exception e2)
          {
            e2.printStackTrace();
          }
        }

        if (_debug)
          System.out.println(logPrefix + "Closed the inputStream.");

      }
      catch (Exception e5)
      {
        e5.printStackTrace();
      }

      // Clearing the field lets a later getInputStream open a fresh stream from the start.
      _inputStream = null;
    }
  }


  /** Release this resource -- close the streams. */
  public void release()
  {
    String logPrefix = "RT::release: ";

    _released = true;


    if (_inputStream != null)
    {
      System.out.println(logPrefix + "The _inputStream is open, so we'll close it.");

      try
      {
        try
        {
          _inputStream.close();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }


        if (_zf != null)
        {
          try
          {
            _zf.close();
          }
          catch (Exception e2)
          {
            e2.printStackTrace();
          }
        }

        if (_debug)
          System.out.println(logPrefix + "Closed the inputStream.");

      }
      catch (Exception e5)
      {
        e5.printStackTrace();
      }

      _inputStream = null;
      _zf = null;
    }

    if (_outputStream != null)
    {
      System.out.println(logPrefix + "\007The _outputStream is open, so we'll close it.");
      System.out.println(logPrefix + "before closing,  _outputStream  == " + _outputStream);

      // The entry is closed and the archive finished explicitly, so an error there is reported
      // apart from the error of closing the file.
      if (_outputStream instanceof ZipOutputStream)
      {
        try
        {
          System.out.println(logPrefix + "Attempting to close the ZipOutputStream Entry.");
          ((ZipOutputStream)_outputStream).closeEntry();
          ((ZipOutputStream)_outputStream).finish();
          System.out.println(logPrefix + "Closed the ZipOutputStream Entry.");
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
      }

      try
      {
        System.out.println(logPrefix + "Attempting to close the outputStream itself.");
        _outputStream.close();
        System.out.println(logPrefix + "Closed the outputStream itself.");
      }
      catch (Exception e2)
      {
        e2.printStackTrace();
      }

      // Both stream fields end up null, so a second call, for example from finalize, closes
      // nothing twice.
      _outputStream = null;
    }
  }


  /** toString */
  public String toString()
  {
    String logPrefix = "ResourceToken::toString(): ";

    if (_debug)
      System.out.println(logPrefix);

    StringBuffer sb = new StringBuffer();

    sb.append("TokenId = " + _tokenId + "\n");
    sb.append("Pathname = " + _pathname + "\n");
    sb.append("Partname = " + _partName + "\n");
    sb.append("FolderId = " + _folderId + "\n");
    sb.append("ResourceId = " + _resourceId + "\n");
    sb.append("ResourceLength = " + _resourceLength + "\n");

    return sb.toString();
  }


  /** getPartName */
  public String getPartName()
  {
    String logPrefix = "ResourceToken::getPartName: ";
    System.out.println(logPrefix);
    // Returns the normalised name ("cmap", null or as given), whereas getOriginalPartName returns
    // what the caller passed.
    return _partName;
  }


  /** getOriginalPartName */
  public String getOriginalPartName()
  {
    String logPrefix = "ResourceToken::getPartName: ";
    if (_debug)
      System.out.println(logPrefix);
    return _originalPartName;
  }


  /** getPathname */
  public String getPathname()
  {
    String logPrefix = "ResourceToken::getPathname: ";
    if (_debug)
      System.out.println(logPrefix);
    return _pathname;
  }


  /** getFolderId */
  public ObjectId getFolderId()
  {
    String logPrefix = "ResourceToken::getFolderId: ";
    if (_debug)
      System.out.println(logPrefix);
    return _folderId;
  }


  /** getResourceId */
  public ObjectId getResourceId()
  {
    String logPrefix = "ResourceToken::getResourceId: ";
    if (_debug)
      System.out.println(logPrefix);
    return _resourceId;
  }


  /** getResourceInfo */
  public ResourceInfo getResourceInfo()
  {
    String logPrefix = "ResourceToken::getResourceInfo: ";
    if (_debug)
      System.out.println(logPrefix);
    return _resourceInfo;
  }


  /** getContentType */
  public String getContentType()
  {
    String logPrefix = "ResourceToken::getContentType: ";
    if (_debug)
      System.out.println(logPrefix);
    return _contentType;
  }


  /** getPartNames */
  public Hashtable getPartNames()
  {
    String logPrefix = "ResourceToken::getPartNames: ";
    if (_debug)
      System.out.println(logPrefix);
    // Returns the table that the constructor built, mapping entry name to entry comment; it stays
    // empty for plain files.
    return _partNames;
  }

  /** setPartNamesMap */
  public void setPartNamesMap(Hashtable pnm)
  {
    String logPrefix = "ResourceToken::setPartNamesMap: ";
    if (_debug)
      System.out.println(logPrefix);

    // The table is stored as given and only handed back by getPartNamesMap; nothing in this class
    // fills or reads it.
    _partNamesMap = pnm;
  }

  /** getPartNamesMap */
  public Hashtable getPartNamesMap()
  {
    String logPrefix = "ResourceToken::getPartNamesMap: ";
    if (_debug)
      System.out.println(logPrefix);

    return _partNamesMap;
  }


  /** getId */
  public ObjectId getId()
  {
    return _tokenId;
  }


  /** Finalize this ResourceToken. */
  protected void finalize() throws Throwable
  {
    String logPrefix = "RT::finalize: ";

    if (_debug)
      System.out.println(logPrefix + "Finalizing _pathname " + _pathname + " partname " + _partName);

    // If the garbage collector finalizes a token whose streams are still open, release closes
    // them.
    if (_inputStream != null || _outputStream != null)
    {
      if (_inputStream != null)
        System.out.println(logPrefix + "\007Didn't expect _inputStream to be null.");
      if (_outputStream != null)
      {
        System.out.println(logPrefix + "\007Definitely didn't expect _outputStream to be null\n"
                          +"because we shouldn't even be using _outputStream!");
      }

      // close streams, etc
      release();
    }
  }


  /** Return the accessed flag and replace it with the given value. */
  protected boolean getSetWasAccessed(boolean set)
  {
    // The sweep passes false, so in one step it learns whether the token was used since the
    // previous sweep and resets the flag.
    boolean rc = _wasAccessed;
    _wasAccessed = set;
    return rc;
  }

  // Keep a catalog of part names in the zip file
  private Hashtable _partNames = new Hashtable();
  private Hashtable _partNamesMap;

  private boolean _released = false;

  private ObjectId _tokenId;
  private String _partName;
  private String _originalPartName;
  private String _pathname;
  private String _contentType;
  private ObjectId _folderId;
  private ObjectId _resourceId;
  private ResourceInfo _resourceInfo;
  private long _resourceLength;
  private InputStream _inputStream;
  private OutputStream _outputStream;
  /**
   * Set only while a zip entry's input stream is open, and closed together with that stream.
   */
  private ZipFile _zf;

  private boolean _isZipFile = false;
  /**
   * The flag starts true, so a new token survives the first sweep after it is created.
   */
  private boolean _wasAccessed = true;
  private boolean _debug = false;

}
