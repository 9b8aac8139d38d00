package nlk.autolayout;

import edu.cyverix.ds.graph.Graph;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;
import nlk.base.Node;

/**
 * The nesting of a map's big nodes: the root holds the graph of the top level, and each big node
 * holds the graph of what it contains, under the big node (or root) that contains it.
 */
public class TreeOfBigNodeInfos {

	/** one level: the big node (null at the root), its graph, its nodes and its nested levels */
	public static class BigNodeInfo {
		public Node _node;
		public Graph _graph;
		public Hashtable _nodes;
		public BigNodeInfo _parent;
		public Vector _children = new Vector();

		BigNodeInfo(Node node, Graph graph, Hashtable nodes, BigNodeInfo parent) {
			_node = node;
			_graph = graph;
			_nodes = nodes;
			_parent = parent;
		}
	}

	protected String _name;
	protected GraphicalConceptMap _gcmap;
	protected BigNodeInfo _root;
	protected Hashtable _infos = new Hashtable();  // big node -> its BigNodeInfo

	public TreeOfBigNodeInfos(String name, Graph topGraph, GraphicalConceptMap gcmap, Hashtable topNodes) {
		_name = name;
		_gcmap = gcmap;
		_root = new BigNodeInfo(null, topGraph, topNodes, null);
	}

	/** adds bigNode, holding graph g of the nodes in ht, under parent (null for the top level) */
	public BigNodeInfo addChildBigNode(Node parent, Node bigNode, Graph g, Hashtable ht) {
		BigNodeInfo p = parent == null ? _root : (BigNodeInfo) _infos.get(parent);
		if (p == null)
			throw new IllegalArgumentException("Parent big node " + parent + " is not in the tree");
		BigNodeInfo info = new BigNodeInfo(bigNode, g, ht, p);
		p._children.addElement(info);
		_infos.put(bigNode, info);
		return info;
	}
}
