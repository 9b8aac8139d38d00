package nlk.folderBrowser;

import java.io.Serializable;

import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;

/**
 * A destination folder a folder is published to: where, when it was last published, and the map
 * from source ids to the ids of the published copies.
 */
public class PublishInfo implements Serializable
{
  public PublishInfo(ObjectId serverId, ObjectId folderId, String path, ExtDate lastPublished, ExtHashtable idMap)
  {
    _serverId = serverId;
    _folderId = folderId;
    _path = path;
    _lastPublished = lastPublished;
    _idMap = idMap;
  }

  public ObjectId _serverId;
  public ObjectId _folderId;
  public String _path;
  public ExtDate _lastPublished;
  public ExtHashtable _idMap;
}
