/*
 * Turns an IdMap into a fully expanded JTree: a title root, one node per group key, and under each
 * group one leaf per result. Each node holds an IdMapCellRenderer whose text is what the tree
 * shows.
 */
package nlk.indexer;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows an IdMap as a tree: its title, each group, and the results of each group.
 */
public class IdMapPanel extends JPanel
{
	private JTree _tree;

	public IdMapPanel(IdMap idMap)
	{
		super(new BorderLayout());
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new IdMapCellRenderer(idMap.getTitle(), null));
		// Groups appear in the Hashtable's enumeration order, not sorted.
		for (Enumeration keys = idMap.getGroups().keys(); keys.hasMoreElements(); ) {
			Object key = keys.nextElement();
			DefaultMutableTreeNode group = new DefaultMutableTreeNode(new IdMapCellRenderer(String.valueOf(key), null));
			Vector results = (Vector)idMap.getGroups().get(key);
			for (int i = 0; i < results.size(); i++) {
				SearchResult sr = (SearchResult)results.elementAt(i);
				group.add(new DefaultMutableTreeNode(new IdMapCellRenderer(sr.getName(), sr)));
			}
			root.add(group);
		}
		_tree = new JTree(root);
		// getRowCount is read again on each pass, so rows revealed by expanding a group are
		// reached too, and every group ends up open.
		for (int i = 0; i < _tree.getRowCount(); i++) _tree.expandRow(i);
		add(_tree, BorderLayout.CENTER);
	}

	public JTree getTree() { return _tree; }
}
