package nlk.util;

import core.base.Core;
import core.base.Module;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;

/**
 * Gives a concept map read without layout (as from XTM) a graphical representation: a graphical
 * map with a graphical form for every concept, linking phrase, connection, resource group and
 * resource link.
 */
public class DefaultGraphicalRepresentationMaker {

	/** horizontal and vertical distance between the middles of nodes laid out */
	protected static final int COLUMN_WIDTH = 160;
	protected static final int ROW_HEIGHT = 90;

	/**
	 * Adds the graphical representation to the map. When bLayout is true the nodes are laid out
	 * in rows, each node a row below the nodes it is connected from, the nodes nothing points at
	 * in the first row; otherwise they all stand at the first place.
	 */
	public static GraphicalConceptMap addDefaultGraphicalRepresentation(ConceptMap cmap, boolean bLayout,
			Core core, Module module) throws Exception {
		GraphicalConceptMap gcmap = new GraphicalConceptMap(cmap);
		Hashtable rows = bLayout ? rows(cmap) : new Hashtable();
		Hashtable used = new Hashtable();
		int maxX = 0, maxY = 0;

		Vector nodes = new Vector();
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			Node n = (Node) e.nextElement();
			GraphicalNode gn = (n instanceof Concept) ? (GraphicalNode) new GraphicalConcept((Concept) n)
					: new GraphicalLinkingPhrase((LinkingPhrase) n);
			n.addGraphicalRepRef(gcmap, gn);
			gn.setGraphicalConceptMapRef(gcmap);
			Integer row = (Integer) rows.get(n);
			int r = (row == null) ? 0 : row.intValue();
			Integer col = (Integer) used.get(new Integer(r));
			int c = (col == null) ? 0 : col.intValue();
			used.put(new Integer(r), new Integer(c + 1));
			int x = COLUMN_WIDTH / 2 + (bLayout ? c * COLUMN_WIDTH : 0);
			int y = ROW_HEIGHT / 2 + r * ROW_HEIGHT;
			gn.setX(x);
			gn.setY(y);
			maxX = Math.max(maxX, x + COLUMN_WIDTH);
			maxY = Math.max(maxY, y + ROW_HEIGHT);

			for (Enumeration groups = n.getResourceGroupRefs(); groups.hasMoreElements();) {
				ResourceGroup rg = (ResourceGroup) groups.nextElement();
				GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, gn);
				rg.addGraphicalRepRef(gcmap, grg);
				for (Enumeration links = rg.getResourceLinkRefs(); links.hasMoreElements();) {
					ResourceLink rl = (ResourceLink) links.nextElement();
					rl.addGraphicalRepRef(gcmap, new GraphicalResourceLink(rl, grg, rl.getCachedResourceMIMEType()));
				}
			}
		}
		for (Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements();) {
			Connection conn = (Connection) e.nextElement();
			GraphicalConnection gc = new GraphicalConnection(conn);
			gc.setFirstGraphicalNodeRef((GraphicalNode) conn.getFirstNodeRef().getGraphicalRepRef(gcmap.getId()));
			gc.setSecondGraphicalNodeRef((GraphicalNode) conn.getSecondNodeRef().getGraphicalRepRef(gcmap.getId()));
			conn.addGraphicalRepRef(gcmap, gc);
		}
		gcmap.setCanvasWidth(maxX);
		gcmap.setCanvasHeight(maxY);
		return gcmap;
	}

	/** The row of each node: one below the lowest row of the nodes connected to it. */
	protected static Hashtable rows(ConceptMap cmap) {
		Hashtable rows = new Hashtable();
		Vector queue = new Vector();
		Enumeration[] all = { cmap.getConceptRefs(), cmap.getLinkingPhraseRefs() };
		for (int i = 0; i < all.length; i++)
			for (Enumeration e = all[i]; e.hasMoreElements();) {
				Node n = (Node) e.nextElement();
				if (!n.hasIncomingConnections()) {
					rows.put(n, new Integer(0));
					queue.addElement(n);
				}
			}
		for (int i = 0; i < queue.size(); i++) {
			Node n = (Node) queue.elementAt(i);
			int r = ((Integer) rows.get(n)).intValue();
			for (Enumeration e = n.getOutgoingConnectionRefs(); e.hasMoreElements();) {
				Node next = ((Connection) e.nextElement()).getSecondNodeRef();
				if (!rows.containsKey(next)) {
					rows.put(next, new Integer(r + 1));
					queue.addElement(next);
				}
			}
		}
		return rows;
	}
}
