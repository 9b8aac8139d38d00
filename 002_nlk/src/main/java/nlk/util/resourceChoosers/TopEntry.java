/*
 * Fixed top-level entry for the resource chooser, one of desktop, "My CMaps" or places, carrying a
 * localized name and a small icon. The constructor picks both from the type code, and SaveDialog
 * reads getType to refuse saving into the places view.
 */
package nlk.util.resourceChoosers;

import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import javax.swing.Icon;

public class TopEntry implements FolderEntry
{
  public static final int DESKTOP     = 0;
  public static final int MY_CMAPS    = 1;
  public static final int PLACES_VIEW = 2;
  
  /**
   * @param type One of the static types
   * @throws NullPointerException if type not recognized
   */
  public TopEntry( int type )
  {
    // The resource bundle is static, created by the first instance and shared by all later ones.
    if( _i18N == null )
      _i18N = new I18N("nlk.util.resourceChoosers.encodings.TopEntry");
    
    _type = type;
    // Each known type sets its name and icon; a missing image is only printed, leaving the icon
    // null. Any other code throws NullPointerException, so no entry exists with an unknown type.
    switch( type )
    {
    case DESKTOP:
      _name = _i18N.getString("desktop");
      try {
        _icon = ImageLoader.getImageAsImageIcon(this, "desktop_small.gif");
      } catch( ImageNotFoundXcp xcp ) {
        xcp.printStackTrace();
      }
      break;
    case MY_CMAPS:
      _name = _i18N.getString("myCMaps");
      try {
        _icon = ImageLoader.getImageAsImageIcon(this, "myview_small.gif");
      } catch( ImageNotFoundXcp xcp ) {
        xcp.printStackTrace();
      }
      break;
    case PLACES_VIEW:
      _name = _i18N.getString("places");
      try {
        _icon = ImageLoader.getImageAsImageIcon(this, "places_small.gif");
      } catch( ImageNotFoundXcp xcp ) {
        xcp.printStackTrace();
      }
      break;
    default:
      throw new NullPointerException("unknown type");
    }
  }

  //--------------------------
  // PUBLIC FUNCTIONS
  //--------------------------
  
  public String getName() { return _name; }
  public Icon getIcon() { return _icon; }
  
  public int getType()
  {
    return _type;
  }
  

  private String _name;
  private Icon   _icon;
  private int    _type;
  private static I18N _i18N = null;
}
