package nlk.util.resourceChoosers;

import java.net.URL;

import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;

/**
 * One resource picked in a chooser, ready to be imported or linked: a local file (its URL and the
 * information to store it under), a resource already on a place (its information), or a link to
 * one. _rgStr is the key of the resource group the resource goes in.
 */
public class ResourceIdentity
{
  public ResourceIdentity(URL url, ResourceInfo resourceInfo, ResourceLink link, String rgStr)
  {
    _url = url;
    _resourceInfo = resourceInfo;
    _link = link;
    _rgStr = rgStr;
  }

  public URL _url;
  public ResourceInfo _resourceInfo;
  public ResourceLink _link;
  public String _rgStr;
  /** the name shown for the resource */
  public String _label = null;
  /** the path, below the chosen folder, of the folder the resource goes in */
  public String _relPath = "";
  /** the address held by a .url file or URL resource, or null */
  public String _urlString = null;
  /** link to the file where it is instead of copying it in */
  public boolean _linkToExternalFile = false;
}
