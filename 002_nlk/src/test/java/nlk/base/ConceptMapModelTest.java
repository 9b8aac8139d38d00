/*
 * Checks the in-memory concept map model on the shared SampleMap. Lookups by id return the very
 * objects that were added. A copy of a concept gets fresh ids for itself, its resource group and
 * its link, while the original keeps its own group. Removal drops a concept from lookup. A second
 * test checks that nesting a big node inside its own child is refused and leaves both parent links
 * as they were.
 */
package nlk.base;

import static org.junit.Assert.*;

import org.junit.Test;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/** Job 1: a concept map built in memory; its entities are found by id, copied and removed. */
public class ConceptMapModelTest
{
	@Test
	public void buildFindCopyRemove() throws Exception
	{
		SampleMap m = new SampleMap();
		ConceptMap cmap = m.cmap;

		assertSame(m.sun, cmap.getConceptRef(m.sun.getId()));
		assertSame(m.gives, cmap.getEntityRef(m.gives.getId()));
		assertSame(m.c2, cmap.getEntityRef(m.c2.getId()));
		assertSame(m.c1, m.sun.getOutgoingConnectionRef(m.c1.getId()));
		assertSame(m.c1, m.gives.getIncomingConnectionRef(m.c1.getId()));
		assertSame(m.star, m.sun.getParentBigNodeRef());
		assertTrue(m.star.isBigNode());
		assertSame(m.rl, m.light.getResourceGroupRef(m.rg.getId()).getResourceLinkRef(m.rl.getId()));
		assertSame(m.light, ((GraphicalNode) m.light.getGraphicalRepRef(m.gcm.getId())).getNodeRef());
		assertEquals(3, cmap.getNumConcepts());
		// Adding a concept that is already in the map must throw DuplicateElementXcp rather than
		// be ignored.
		try { cmap.addConceptRef(m.sun); fail("a concept added twice"); }
		catch (DuplicateElementXcp expected) {}

		// a copy gets its own id and its own resource group holding a copy of the link
		Concept copy = (Concept) m.light.copyForGUICutCopyPaste(null);
		assertFalse(copy.getId().equals(m.light.getId()));
		assertEquals("light", copy.getLabel());
		ResourceGroup rgCopy = (ResourceGroup) copy.getResourceGroupRefs().nextElement();
		assertFalse(rgCopy.getId().equals(m.rg.getId()));
		ResourceLink rlCopy = (ResourceLink) rgCopy.getResourceLinkRefs().nextElement();
		assertEquals("photo", rlCopy.getResourceName());
		assertFalse(rlCopy.getId().equals(m.rl.getId()));
		assertSame(m.rg, m.light.getResourceGroupRef(m.rg.getId()));

		// With c2 and then light removed, three concepts leave two, and a later lookup of light
		// must throw ItemNotFoundXcp.
		cmap.removeConnection(m.c2.getId());
		cmap.removeConcept(m.light.getId());
		assertEquals(2, cmap.getNumConcepts());
		try { cmap.getEntityRef(m.light.getId()); fail("a removed concept found"); }
		catch (ItemNotFoundXcp expected) {}
	}

	@Test
	public void bigNodeRefusedInsideItsOwnChildStaysWhereItWas() throws Exception
	{
		SampleMap m = new SampleMap();
		// After this line light holds star, and SampleMap already put sun inside star, so putting
		// star into sun would close a cycle.
		m.light.addNodeToBigNode(m.star);
		try { m.sun.addNodeToBigNode(m.star); fail("a node put inside its own child"); }
		catch (IllegalArgumentException expected) {}
		// The refused call must leave both parent links untouched: star stays in light, and sun
		// stays in star.
		assertSame(m.light, m.star.getParentBigNodeRef());
		assertSame(m.star, m.sun.getParentBigNodeRef());
	}
}
