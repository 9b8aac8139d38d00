package nlk.folderBrowser;

import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a server's root folder) in the places view, labelled with the server's name.
 */
public class PlaceNode extends ViewNode
{
  public PlaceNode(PlaceInfo placeInfo, ImageIcon icon, ObjectId id)
  {
    super(icon, placeInfo.getServerInfoRef().getServerName(), id);
    _placeInfo = placeInfo;
    _serverInfo = placeInfo.getServerInfoRef();
  }

  public PlaceInfo getPlaceInfo()
  {
    return _placeInfo;
  }

  /**
   * True once the place's root folder has been listed under this node.
   */
  public boolean isExpanded()
  {
    return _expanded;
  }

  public void setExpanded(boolean state)
  {
    _expanded = state;
  }

  protected PlaceInfo _placeInfo;
  protected ServerInfo _serverInfo;
  protected boolean _expanded = false;
}
