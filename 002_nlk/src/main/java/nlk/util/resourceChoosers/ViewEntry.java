/*
 * Chooser entry wrapping a ResourceInfo, built either from a resource, named and iconed by it, or
 * from a place, using the place's root folder info, its server name and the places icon.
 */
package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.util.Mapper;

public class ViewEntry implements FolderEntry
{   
  public ViewEntry(ResourceInfo ri)
  {
    _resourceInfo=ri;
    _name=ri.getResourceName();
    _icon= _mapper.getResourceIcon(ri);
  }
  
  
  public ViewEntry(PlaceInfo pi)
  {
    _resourceInfo=pi.getRootFolderInfo();
    _name=pi.getServerInfoRef().getServerName();
    _icon= _mapper.getPlacesIcon();
    _isPlace=true;
  }
  
  
  public void setName(String name) { _name=name; }
  public String getName() { return _name; }
  public void setIcon(Icon icon) { _icon=icon;}
  public Icon getIcon() {return _icon;}
  public ResourceInfo getResourceInfo()
  {
    return _resourceInfo;
  }
  public boolean isDir()
  {
    // An entry is a folder only when its MIME major type is "x-nlk-project"; for a place this
    // tests the root folder info.
    if (_resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
      return true;
    else
      return false;
  }
  
  public boolean isPlace()
  {
    return _isPlace;
  }
  
  
  private String _name=null;
  /**
   * Each entry creates its own Mapper to pick its icon.
   */
  private Mapper _mapper=new Mapper();
  private ResourceInfo _resourceInfo;
  private Icon _icon;
  private boolean _isPlace=false;
  public String _relpath="";
}
