package edu.cyverix.ds.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import nlk.autolayout.GraphsFromCmap;
import nlk.autolayout.RestoreInfoEdge;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;

import org.junit.Test;

/**
 * Autolayout (job 5) as the map editor runs it: the nodes of a map, as hvInfo boxes, joined by
 * edges carrying RestoreInfoEdge, laid out in levels.
 */
public class AutoLayoutTest
{
	@Test
	public void hierarchyPutsEachLinkedNodeBelowItsSourceWithoutOverlaps()
	{
		// concept 0 -> linking phrase 1 -> concepts 2 and 3, all piled on one spot
		Graph g = new Graph("map", 0);
		hvInfo[] nodes = new hvInfo[4];
		for (int i = 0; i < nodes.length; i++)
		{
			nodes[i] = new hvInfo("n" + i, 10, 10, 60, 20);
			g.addVertex(i, nodes[i]);
		}
		g.addEdge(0, 1, new RestoreInfoEdge());
		g.addEdge(1, 2, new RestoreInfoEdge());
		g.addEdge(1, 3, new RestoreInfoEdge());
		AutolayoutParameters p = new AutolayoutParameters();
		p._lineShape = 1;

		AutoLayout layout = new AutoLayout(g, p);

		assertTrue(nodes[1].getY() > nodes[0].getY());
		assertTrue(nodes[2].getY() > nodes[1].getY());
		assertEquals(nodes[2].getY(), nodes[3].getY());
		assertTrue(Math.abs(nodes[2].getX() - nodes[3].getX()) >= 60);
		assertTrue(layout.getMaxX() > layout.getMinX());
	}

	/** a concept with no place in the map's drawing gives no graph to lay out, and says so */
	@Test(expected = nlk.exception.ItemNotFoundXcp.class)
	public void conceptNotDrawnGivesNoGraph() throws Exception
	{
		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		cmap.addConceptRef(new Concept("plants"));
		new GraphsFromCmap(gcm, null);
	}
}
