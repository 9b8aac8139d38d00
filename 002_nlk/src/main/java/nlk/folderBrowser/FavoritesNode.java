package nlk.folderBrowser;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the favorites tree: a folder of favorites or an entry pointing at a resource. It is
 * kept in the settings, so it is serializable.
 */
public abstract class FavoritesNode
    extends DefaultMutableTreeNode
    implements Serializable
{
    public FavoritesNode(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public abstract Icon getIcon();

    /**
     * The index under folder at which this node keeps the folder's order.
     */
    public abstract int getInsertionIndex(FavoritesNode folder);

    public boolean isValid()
    {
        return _valid;
    }

    public String toString()
    {
        return _name;
    }

    protected String _name;
    protected boolean _valid = true;
    /**
     * Marks the row under a drag without selecting it.
     */
    protected transient boolean _pseudoSelected = false;
}
