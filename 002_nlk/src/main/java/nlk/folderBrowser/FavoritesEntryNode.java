package nlk.folderBrowser;

import java.io.Serializable;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

import nlk.base.MIMEType;
import nlk.base.ResourceReference;
import nlk.util.IconMapper;

/**
 * A favorite that points at a resource. The cached path holds the resource name first, then the
 * names of the folders from the top down to the one holding the resource.
 */
public class FavoritesEntryNode
    extends FavoritesNode
    implements Serializable
{
    public FavoritesEntryNode(String name, MIMEType mimeType, ResourceReference ref, Vector cachedPathToResource)
    {
        super(name);
        _mimeType = mimeType;
        _ref = ref;
        _cachedPathToResource = cachedPathToResource;
        setAllowsChildren(false);
    }

    public Icon getIcon()
    {
        if (_icon == null)
            _icon = IconMapper.getAssociatedIcon(_mimeType);
        return _icon;
    }

    /**
     * "folder/folder/resource", or the name alone when no path is known.
     */
    public String getPathString()
    {
        if (_cachedPathToResource == null || _cachedPathToResource.isEmpty())
            return _name;
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < _cachedPathToResource.size(); i++)
            sb.append(_cachedPathToResource.elementAt(i)).append('/');
        return sb.append(_cachedPathToResource.elementAt(0)).toString();
    }

    public Object clone()
    {
        return new FavoritesEntryNode(_name, _mimeType, _ref,
            _cachedPathToResource == null ? null : new Vector(_cachedPathToResource));
    }

    /**
     * Entries come after the folders, sorted by name.
     */
    public int getInsertionIndex(FavoritesNode folder)
    {
        int counter = 0;
        for (Enumeration children = folder.children(); children.hasMoreElements(); counter++)
        {
            FavoritesNode tmp = (FavoritesNode) children.nextElement();
            if (tmp instanceof FavoritesEntryNode && _collator.compare(tmp.getName(), _name) > 0)
                return counter;
        }
        return folder.getChildCount();
    }

    protected MIMEType _mimeType;
    protected ResourceReference _ref;
    protected Vector _cachedPathToResource;
    private transient Icon _icon;
    private static Collator _collator = Collator.getInstance();
}
