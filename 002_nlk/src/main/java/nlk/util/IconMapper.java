package nlk.util;

import core.exception.ImageNotFoundXcp;
import core.util.ImageLoader;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/**
 * Dynamically maps icon images to various file extensions.
 */

public class IconMapper
{

/**
 * Returns an icon associated with the given domain-resource type in a
 * ResourceInfo object.
 */

public static ImageIcon getResourceIcon (ResourceInfo resourceInfo)
{
	// The alias branch below reads the alias target's MIME type from the same ResourceInfo, so the
	// null check only guards the argument itself.
	if (resourceInfo == null)
		throw new NullPointerException ("resourceInfo");

	MIMEType mimeType = resourceInfo.getResourceMIMETypeRef ();

	// Special treatment for system links

	if (mimeType.getMajorType ().equals ("x-nlk-alias"))
		return getAssociatedAliasIcon 
		(
			(MIMEType)resourceInfo.get (ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY)
		);
	else if (mimeType.getMajorType ().equals ("x-cmap"))
	{
		// The root-map key is tested first, so a resource carrying both keys gets the root-map
		// icon. An x-cmap resource with neither key falls through to the ordinary MIME-type
		// lookup.
		if (resourceInfo.get (ROOT_MAP_KEY) != null)
			return getRootMapIcon ();
		else if (resourceInfo.get (MAP_OF_MAPS_KEY) != null)
			return getMapOfMapsIcon ();
	}
	
	return getAssociatedIcon (mimeType);
}

/**
 * Returns the icon associated with the root pseudo-map.
 */

public static ImageIcon getRootMapIcon ()
{
	try
	{
		return ImageLoader.getImageAsImageIcon 
			(_internalMapperObj, "rootMap.gif", "mini");
	}
	catch (ImageNotFoundXcp xcp)
	{
		// TODO: ERROR TRAP
	}
	
	return null;
}

public static ImageIcon getMapOfMapsIcon ()
{
	try
	{
		return ImageLoader.getImageAsImageIcon 
			(_internalMapperObj, "mapOfMaps.gif", "mini");
	}
	catch (ImageNotFoundXcp xcp)
	{
		// TODO: ERROR TRAP
	}
	
	return null;
}

/**
 * Returns an ImageIcon associated with this mime-type.
 */

public static ExtImageIcon getAssociatedIcon (MIMEType mimeType)
{
	if (mimeType == null)
		throw new NullPointerException ("mimeType");

    return getAssociatedIcon (mimeType.toString ());
}

/**
 * Returns an ImageIcon associated with this mime-type.
 */

public static ExtImageIcon getAssociatedIcon
(
	String majorType, String minorType
)
{
    return getAssociatedIcon (majorType + "/" + minorType);
}

/**
 * Returns an ImageIcon associated with this mime-type.
 */

public static ExtImageIcon getAssociatedIcon (String mimeType)
{
	ExtImageIcon mappedIcon;
	
	if (mimeType == null)
		return (ExtImageIcon)_cachedExtIcons.get 
			("x-unknown/x-unknown");

	// Look for a persistent map or a cached map entry

    mappedIcon = (ExtImageIcon)_persistentExtIcons.get (mimeType.toLowerCase ());
		
	if (mappedIcon == null)
    	mappedIcon = (ExtImageIcon)_cachedExtIcons.get (mimeType.toLowerCase ());

	// Or just return a standard unknown extension icon

	if (mappedIcon == null)
		mappedIcon = (ExtImageIcon)_cachedExtIcons.get 
			("x-unknown/x-unknown");

    return mappedIcon;
}

/**
 * Returns a cached icon associated with a system link. 
 */

public static ImageIcon getAssociatedAliasIcon (MIMEType mimeType)
{
	ImageIcon imgIcon;
	
	// Check for an already hashed icon
	
	imgIcon = (ImageIcon)_cachedAliasIcons.get (mimeType.toString ().toLowerCase ());
	
	// If not found then construct one
	
	if (imgIcon == null)
	{
		// Get the actual file icon

		imgIcon = IconMapper.getAssociatedIcon (mimeType);

		try
		{
			ImageIcon shortcutIcon =
				ImageLoader.getImageAsImageIcon 
					(_internalMapperObj, "shortcut.gif", "mini");
			
			
			Image image = 
				 imgIcon.getImage ();
		
			// TYPE_INT_ARGB keeps the base icon's transparency in the composite.
			BufferedImage bi = new BufferedImage
			(
				image.getWidth (null), 
				image.getHeight (null),BufferedImage.TYPE_INT_ARGB
			);
			
			Graphics g = bi.createGraphics ();
			g.drawImage (image, 0, 0, null);
			
			Image shortcutImage = shortcutIcon.getImage ();
			// The overlay is anchored to the bottom-left corner. For a 16-pixel-high icon and an
			// 8-pixel-high overlay, it is drawn at y = 16 - 8 = 8.
			g.drawImage 
				(shortcutImage, 
				0, 
				image.getHeight(null) - shortcutImage.getHeight (null), 
				null);
			
			imgIcon = new ImageIcon (bi);
			// The composite is cached only when the overlay step succeeds. On failure the plain
			// type icon is returned uncached, so the next call tries again.
			_cachedAliasIcons.put (mimeType.toString ().toLowerCase (), imgIcon);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace ();
		}
	}
	
	return imgIcon;
}

public static ImageIcon getPlacesIcon ()
{
	try
	{
		return ImageLoader.getImageAsImageIcon 
			(_internalMapperObj, "worldFolder.gif", "mini");
	}
	catch (ImageNotFoundXcp xcp)
	{
		// TODO: ERROR TRAP
	}
	
	return null;
}

public static ImageIcon getCMapHeadIcon ()
{
	try
	{
		return ImageLoader.getImageAsImageIcon 
			(_internalMapperObj, "cmapHead.gif", "mini");
	}
	catch (ImageNotFoundXcp xcp)
	{
		// TODO: ERROR TRAP
	}
	
	return null;
}

/**
 * Returns all mapped icon entries as an enumeration of strings.
 */

public static Enumeration getKeys ()
{
	// Merging both tables' keys into one Hashtable makes a key present in both appear only once.
	// The shared placeholder value is never read.
	Enumeration temp = _cachedExtIcons.keys ();
	Hashtable ht = new Hashtable ();
	
	Object objHolder = new Object ();
	
	while (temp.hasMoreElements ())
		ht.put (temp.nextElement (), objHolder);
	
	temp = _persistentExtIcons.keys ();

	while (temp.hasMoreElements ())
		ht.put (temp.nextElement (), objHolder);

	return ht.keys ();
}

/**
 * Returns all keys related to resource groups.
 */

public static Enumeration getResourceGroupKeys ()
{
	Vector vec = new Vector ();
	Enumeration enumKeys = getKeys ();
	String strKey;
	
	while (enumKeys.hasMoreElements ())
	{
		strKey = (String)enumKeys.nextElement ();
		
		if (strKey.startsWith (RG_IDENT))
			vec.addElement (strKey);
	}
	
	return vec.elements ();
}

/**
 * Returns all keys related to themeable rollover resource groups.
 */

public static Enumeration getRolloverResourceGroupKeys ()
{
	Vector vec = new Vector ();
	Enumeration enumKeys = getKeys ();
	String strKey;
	
	while (enumKeys.hasMoreElements ())
	{
		strKey = (String)enumKeys.nextElement ();
		
		if (strKey.startsWith (RG_RO_IDENT))
			vec.addElement (strKey);
	}
	
	return vec.elements ();
}

/**
 * Returns all keys that are not related to resource groups.
 */

public static Enumeration getRegularKeys ()
{
	Vector vec = new Vector ();
	Enumeration enumKeys = getKeys ();
	String strKey;
	
	while (enumKeys.hasMoreElements ())
	{
		strKey = (String)enumKeys.nextElement ();
		
		// "rg:" is not a prefix of "rg2:", so the group, rollover, regular and folder filters put
		// every key into exactly one of the four sets.
		if 
		(
			!strKey.startsWith (RG_IDENT) &&
			!strKey.startsWith (RG_RO_IDENT) &&
			(strKey.indexOf 
				("x-nlk-project") < 0)
		)
			vec.addElement (strKey);
	}
	
	return vec.elements ();
}

/**
 * Returns all keys that are related to project folder resource groups.
 */

public static Enumeration getFolderKeys ()
{
	Vector vec = new Vector ();
	Enumeration enumKeys = getKeys ();
	String strKey;
	
	while (enumKeys.hasMoreElements ())
	{
		strKey = (String)enumKeys.nextElement ();
		
		if 
		(
			!strKey.startsWith (RG_IDENT) &&
			!strKey.startsWith (RG_RO_IDENT) &&
			(strKey.indexOf 
				("x-nlk-project") > -1)
		)
			vec.addElement (strKey);
	}
	
	return vec.elements ();
}

/**
 * This method will return a string indicating the resource type that is used
 * to theme a particular file icon.
 */

public static String getAssociatedResourceGroupKey (String s)
{
	// The persistent mapping wins, then the cached one. The result is never null, but s must be
	// non-null.
	String theme = (String)_persistentMimeTypeToResGrp.get (s.toLowerCase ());
	
	if (theme == null)
	{
		theme = (String)_mimeTypeToResourceGroup.get (s.toLowerCase ());
		
		if (theme == null)
			theme = "x-unknown/x-unknown";
	}
	
	return theme;
}

/**
 * This method will map three types of information: a mapping associating
 * icons with extensions, a mapping associating user friendly names with
 * extension keys, and a mapping associating an extension name with a resource
 * group.
 */

public static void mapIconToMimeType (String s, String s1, ExtImageIcon extImageIcon, String s2)
{
    addUserFriendlyName (s, s1);
    mapIconToString (s, extImageIcon);
    // The group is stored with the prefix and lower-cased, so s2 "Images" becomes "rg:images".
    mapMimeTypeToResourceGroup (s, RG_IDENT + s2);
}

/**
 * This method will map three types of information: a mapping associating
 * icons with extensions, a mapping associating user friendly names with
 * extension keys, and a mapping associating an extension name with a resource
 * group.
 * 
 * This method will set up persistent icons, be careful since these
 * cannot be removed after being set!
 */

public static void mapPersistentIconToMimeType (String s, String s1, ExtImageIcon extImageIcon, String s2)
{
    addPersistentUserFriendlyName (s, s1);
    mapPersistentIconToString (s, extImageIcon);
    mapPersistentMimeTypeToResourceGroup (s, RG_IDENT + s2);
}

/**
 * This method will maps icons to a resource group and rollover resource group.
 * NOTE: RollOverIcon is optional. This method will not auto-associate a rollover
 * icon to a normal icon if the rollover icon is null.
 */

public static void mapResourceGroupIcons
  (String resGrp, String resGrpName, ExtImageIcon resIcon, ExtImageIcon rollOverIcon)
{
     if (resGrp != null)
     {
         if (resGrpName != null)
            addUserFriendlyName (RG_IDENT + resGrp, resGrpName);

         // A rollover icon is stored only together with a normal icon. Passing only a rollover
         // icon maps nothing.
         if (resIcon != null)
         {
              mapIconToString (RG_IDENT + resGrp, resIcon);

              if (rollOverIcon != null)
                  mapIconToString (RG_RO_IDENT + resGrp, rollOverIcon);
         }
     }
}

/**
 * This method will maps icons to a resource group and rollover resource group.
 * NOTE: RollOverIcon is optional. This method will not auto-associate a rollover
 * icon to a normal icon if the rollover icon is null.
 * 
 * This method will set up persistent icons, be careful since these
 * cannot be removed after being set!
 */

public static void mapPersistentResourceGroupIcons
  (String resGrp, String resGrpName, ExtImageIcon resIcon, 
   ExtImageIcon rollOverIcon)
{
     if (resGrp != null)
     {
         if (resGrpName != null)
            addPersistentUserFriendlyName (RG_IDENT + resGrp, resGrpName);

         if (resIcon != null)
         {
              mapPersistentIconToString (RG_IDENT + resGrp, resIcon);

              if (rollOverIcon != null)
                  mapPersistentIconToString (RG_RO_IDENT + resGrp, rollOverIcon);
         }
     }
}

/**
 * Maps the ImageIcon and the String representation of the extension and saves
 * them into the '_cachedExtIcons' Hashtable.
 */

public static void mapIconToString (String s, ExtImageIcon extImageIcon)
{
    // A null key or icon is ignored silently.
    if (s != null && extImageIcon != null)
       _cachedExtIcons.put (s.toLowerCase (), extImageIcon);
}

/**
 * Maps the ImageIcon and the String representation of the extension and saves
 * them into the '_persistentExtIcons' Hashtable.
 */

public static void mapPersistentIconToString (String s, ExtImageIcon extImageIcon)
{
    if (s != null && extImageIcon != null)
       _persistentExtIcons.put (s.toLowerCase (), extImageIcon);
}

public static void mapMimeTypeToResourceGroup (String s, String s1)
{
    // Both arguments must be non-null because toLowerCase is called on each.
    _mimeTypeToResourceGroup.put (s.toLowerCase (), s1.toLowerCase ());
}

/**
 * This method will set up persistent resource groups, be careful since
 * persistent resource groups cannot be removed after being set!
 */

public static void mapPersistentMimeTypeToResourceGroup (String s, String s1)
{
    _persistentMimeTypeToResGrp.put (s.toLowerCase (), s1.toLowerCase ());
}

public static void addUserFriendlyName (String s, String s1)
{
    // A missing name defaults to the key, in its original case, while the stored key is
    // lower-cased.
    if (s1 == null)
       s1 = s;

    _htNiceName.put (s.toLowerCase (), s1);
}

/**
 * Persistent user friendly strings cannot be removed.
 *
 * This method will set up persistent user friendly names, be careful since
 * persistent user hierarchies etc cannot be removed after being set!
 */

public static void addPersistentUserFriendlyName (String s, String s1)
{
    if (s1 == null)
       s1 = s;

    _persistentHtNiceName.put (s.toLowerCase (), s1);
}

/**
 * This method will return a user friendly string given the key of your choice.
 * If the key does not exist, null is returned.
 */

public static String getUserFriendlyName (String s)
{
    // Returns null when neither table has the key, and the persistent name wins over the cached
    // one.
    String theme = (String)_persistentHtNiceName.get (s.toLowerCase ());

	if (theme == null)
		theme = (String)_htNiceName.get (s.toLowerCase ());
    
    return theme;
}

/**
 * Load the mappings of Icons.
 */

public static void load (MappingsLoader mappingsLoader, boolean flag)
{
    // The stream is line-based. "END" stops reading, and a "MIMETYPE_ICON" or "RESOURCE_GROUP_DEF"
    // line is followed by one line of four '|'-separated fields. All other lines are skipped. When
    // flag is true, entries go into the persistent tables.
    BufferedReader bufferedreader = null;
    try
    {
        InputStreamReader inputstreamreader = new InputStreamReader (mappingsLoader.getInputStream ());
        bufferedreader = new BufferedReader (inputstreamreader);

        for
		(
				boolean flag1 = true; flag1;
				
				
		)
        {
            String s = bufferedreader.readLine ();

            if (s.equalsIgnoreCase ("END"))
            {
                flag1 = false;
                continue;
            }
            
			if (s.equalsIgnoreCase ("MIMETYPE_ICON"))
            {
                String s1 = bufferedreader.readLine ();
                // The fields are MIME type, friendly name, icon name and group name.
                // StringTokenizer skips empty fields, so "a||b|c" yields three tokens and the
                // fourth nextToken throws.
                StringTokenizer stringtokenizer = new StringTokenizer (s1, "|");
                String s2 = stringtokenizer.nextToken ();
                String s3 = stringtokenizer.nextToken ();
                String s4 = stringtokenizer.nextToken ();
                String s5 = stringtokenizer.nextToken ();
                mapMimeTypeIcons (s2, s3, mappingsLoader.getIcon (s4), s5, flag);
                continue;
            }

            if (s.equalsIgnoreCase ("RESOURCE_GROUP_DEF"))
            {
                String s6 = bufferedreader.readLine ();
                StringTokenizer stringtokenizer1 = new StringTokenizer (s6, "|");
                String s7 = stringtokenizer1.nextToken ();
                String s8 = stringtokenizer1.nextToken ();
                String s9 = stringtokenizer1.nextToken ();
                // The fields are group name, friendly name, normal icon and rollover icon.
                String s10 = stringtokenizer1.nextToken ();
                mapResGrpIcons (s7, s8, mappingsLoader.getIcon (s9), mappingsLoader.getIcon (s10), flag);
            }
        }

        return;
    }
    catch (Exception exception)
    {
        // Any exception, including end of stream before "END", stops loading here. Mappings made
        // so far are kept.
        exception.printStackTrace ();
    }
    finally
    {
        if (bufferedreader != null)
        {
            try
            {
                bufferedreader.close ();
            }
            catch (Exception closeException)
            {
                closeException.printStackTrace ();
            }
        }
    }
}

/**
 * Helper method.
 */

protected static void mapMimeTypeIcons (String s, String s1, ExtImageIcon extImageIcon, String s2, boolean flag)
{
    if (flag)
    {
        addPersistentUserFriendlyName (s, s1);
        // The icon must be non-null, because Hashtable rejects null values.
        _persistentExtIcons.put (s.toLowerCase (), extImageIcon);
        mapPersistentMimeTypeToResourceGroup (s, RG_IDENT + s2);
    }
    else
    {
        addUserFriendlyName (s, s1);
        _cachedExtIcons.put (s.toLowerCase (), extImageIcon);
        mapMimeTypeToResourceGroup (s, RG_IDENT + s2);
    }
}

/**
 * Helper method.
 */

protected static void mapResGrpIcons (String s, String s1, ExtImageIcon extImageIcon, ExtImageIcon extImageIcon1, boolean flag)
{
    if (s != null)
    {
        if (s1 != null)
        {
            if (flag)
                addPersistentUserFriendlyName (RG_IDENT + s, s1);
            else
                addUserFriendlyName (RG_IDENT + s, s1);
        }

        if (extImageIcon != null)
        {
            String s2 = RG_IDENT + s;

            if (flag)
                _persistentExtIcons.put (s2.toLowerCase (), extImageIcon);
            else
                _cachedExtIcons.put (s2.toLowerCase (), extImageIcon);

            if (extImageIcon1 != null)
            {
                String s3 = RG_RO_IDENT + s;

                if (flag)
                    _persistentExtIcons.put (s3.toLowerCase (), extImageIcon1);
                else
                    _cachedExtIcons.put (s3.toLowerCase (), extImageIcon1);
            }
        }
    }
}

/**
 * This tells icon mapper that it needs to look for a particular theme. These
 * resource types start with the string 'rg:'. Typically, this will be followed
 * by the name of a group of resources.
 */

public static String RG_IDENT;

/**
 * This tells icon mapper we need to look for rollover icons. These resource keys
 * start with the string 'rg2:'. Resources mapped with string keys that begin
 * with this prefix typically represent the rollover icon associated with a
 * particular resource group.
 */

public static String RG_RO_IDENT;

/**
 * This field is used to identify a root concept-map.
 */

public static String ROOT_MAP_KEY;

/**
 * This field is used to identify the map-of-maps folder object.
 */

public static String MAP_OF_MAPS_KEY;

/** Instance used as the anchor for loading images. */

private static IconMapper _internalMapperObj;

/** This hash table stores the icon associated with a particular extension
 * key. For example, key .gif would have an entry for an icon representing
 * a GIF image file.
 */

private static Hashtable _cachedExtIcons;

/** This hash table stores strings that associated mime-types with a
 * particular resource hierarchy. General concept behind this mapping is
 * to enable the resource repository to display mime types (icons) based
 * on themes or hierarchies. For example, mime-type text/html can have both
 * a normal resource icon and a rollover resource icon.
 */

private static Hashtable _mimeTypeToResourceGroup;

/**
 * This hash table stores a 'nice name' or a user friendly string associated
 * with every resource key. For example, for key .gif, you get GIF Image.
 */

private static Hashtable _htNiceName;

/**
 * This hash table stores a user friendly string associated with every persistent
 * key. Entries cannot be removed. Typically, they are associated with application
 * based keys. Once, the keys are set no one should be allowed to replace them.
 */

private static Hashtable _persistentHtNiceName;

/**
 * Persistent entries in this hash table cannot be removed. For more information
 * on this Hashtable look at the explanation for '_mimeTypeToResourceGroup'. This
 * hash table is used to store non-removable associations between mime types and
 * resource hierarchies.
 */

private static Hashtable _persistentMimeTypeToResGrp;

/** This hash table stores the icon associated with a particular extension
 * key. For example, key .gif would have an entry for an icon representing
 * a GIF image file.
 */

private static Hashtable _persistentExtIcons;

/**
 * Cache for system links.
 */

private static Hashtable _cachedAliasIcons;

/**
 * Static initialization.
 */

static
{
	RG_IDENT = "rg:";
	RG_RO_IDENT = "rg2:";
	ROOT_MAP_KEY = "rootMapKMRef";
	MAP_OF_MAPS_KEY = "momFolderRef";
	// This instance is passed to ImageLoader as the anchor for resolving image files.
	_internalMapperObj = new IconMapper ();

	_cachedExtIcons = new Hashtable ();
	_mimeTypeToResourceGroup = new Hashtable ();
	_htNiceName = new Hashtable ();

	_persistentHtNiceName = new Hashtable ();
	_persistentMimeTypeToResGrp = new Hashtable ();
	_persistentExtIcons = new Hashtable ();
	_cachedAliasIcons = new Hashtable ();
}

}
