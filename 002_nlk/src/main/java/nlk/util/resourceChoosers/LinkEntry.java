package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.ResourceLink;
import nlk.util.Mapper;

/**
 * Chooser entry for a link to a resource, with the key of the resource group it goes in (null
 * when the group is to be taken from the link's MIME type).
 */
public class LinkEntry implements FolderEntry
{
  public LinkEntry(ResourceLink link, String resourceGroupKey)
  {
    _link = link;
    _rgKey = resourceGroupKey;
  }

  public String getName() { return _link.getResourceName(); }

  public Icon getIcon()
  {
    if (_icon == null)
      _icon = Mapper.getAssociatedIcon(_link.getCachedResourceMIMEType());
    return _icon;
  }

  public ResourceLink getResourceLink() { return _link; }

  public String getResourceGroupKey() { return _rgKey; }

  private ResourceLink _link;
  private String _rgKey;
  private Icon _icon = null;
}
