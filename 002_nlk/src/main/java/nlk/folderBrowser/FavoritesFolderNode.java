/*
 * Favorites tree node for a folder, with a lazily built icon. It decides where a new folder goes
 * among a parent's children: ahead of every non-folder child, and in locale collation order among
 * the folders.
 */
package nlk.folderBrowser;

import java.io.Serializable;
import java.text.Collator;
import java.util.Enumeration;

import javax.swing.Icon;

import nlk.util.IconMapper;

public class FavoritesFolderNode
    extends FavoritesNode
    implements Serializable
{
    public FavoritesFolderNode(String name)
    {
        super(name);
    }
    
    public Icon getIcon()
    {
        // The icon field is transient, so after deserialization it is null and gets rebuilt here.
        if (_icon == null)
            _icon = IconMapper.getAssociatedIcon(
                "x-nlk-project",
                "x-binary");
        return _icon;
    }
    
    public Object clone()
    {
        return new FavoritesFolderNode(_name);
    }
    
    /**
     * With children folder A, folder C and a file, folder B gets index 1 and folder D gets 2. With
     * no children it gets 0. An equal name goes after the existing one.
     */
    public int getInsertionIndex(FavoritesNode folder)
    {
        // folders come first, sorted by name
        int retVal = -1;
        int counter = 0;
        for (Enumeration children = folder.children(); children.hasMoreElements(); )
        {
            FavoritesNode tmp = (FavoritesNode) children.nextElement();
            if (!(tmp instanceof FavoritesFolderNode))
            {
                retVal = counter;
                break;
            }
            
            if (_collator.compare(tmp.getName(), _name) > 0)
            {
                retVal = counter;
                break;
            }
            ++counter;
        }
        if (retVal == -1)
            retVal = folder.getChildCount();
        return retVal;
    }
    
    private transient Icon _icon;
    private static Collator _collator = Collator.getInstance();

}
