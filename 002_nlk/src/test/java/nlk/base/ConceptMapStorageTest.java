/*
 * Round-trips maps through a SerializingObjectFreezer writing to a byte array and a
 * SerializingObjectDefroster reading it back. The loaded map is then checked for content, links
 * between entities, resource links, resource info and layout, as equal values and as references
 * shared within the loaded graph. The second test nulls fields before saving. It checks that the
 * load refuses such stored objects and names the cause in the DefrostXcp message.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import nlk.exception.DefrostXcp;
import nlk.exception.VersionMismatchXcp;

/** Job 2: a map saved by the freezer is read back whole by the defroster; a stored object of an
 *  older form (a field missing) is refused. */
public class ConceptMapStorageTest
{
	/**
	 * Saves cmap as a new object into memory and loads it back by the map's id, so the result is a
	 * separate object graph and not the one passed in.
	 */
	private static ConceptMap roundTrip(ConceptMap cmap) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new SerializingObjectFreezer(baos).saveObjectAsNew(cmap);
		return (ConceptMap) new SerializingObjectDefroster(
			new ByteArrayInputStream(baos.toByteArray())).loadObject(cmap.getId());
	}

	/**
	 * Casts the node's selected graphical rep to GraphicalNode; SampleMap gives every node one
	 * through place.
	 */
	private static GraphicalNode rep(Node n) { return (GraphicalNode) n.getSelectedGraphicalRepRef(); }

	@Test
	public void contentAndLayoutSurvive() throws Exception
	{
		SampleMap m = new SampleMap();
		m.cmap.setResourceInfoRef(new ResourceInfo(m.cmap, "sun map", "", "me", "me", new MIMEType("x-cmap", "x-storable")));
		ConceptMap back = roundTrip(m.cmap);

		assertEquals(3, back.getNumConcepts());
		Concept sun = back.getConceptRef(m.sun.getId());
		Concept light = back.getConceptRef(m.light.getId());
		LinkingPhrase gives = back.getLinkingPhraseRef(m.gives.getId());
		assertEquals("sun", sun.getLabel());
		assertEquals("gives", gives.getLabel());
		// Loaded entities must point at the loaded map, not at the saved one.
		assertSame(back, sun.getConceptMapRef());
		Connection c2 = back.getConnectionRef(m.c2.getId());
		assertSame(gives, c2.getFirstNodeRef());
		assertSame(light, c2.getSecondNodeRef());
		assertSame(c2, light.getIncomingConnectionRef(m.c2.getId()));
		// The parent is compared by id because m.star belongs to the saved graph, not the loaded
		// one.
		assertEquals(m.star.getId(), sun.getParentBigNodeRef().getId());
		ResourceLink rl = light.getResourceGroupRef(m.rg.getId()).getResourceLinkRef(m.rl.getId());
		assertEquals("photo", rl.getResourceName());
		assertEquals(new MIMEType("image/jpeg"), rl.getCachedResourceMIMEType());
		assertEquals("sun map", back.getResourceInfoRef().getResourceName());

		GraphicalConceptMap gcm = (GraphicalConceptMap) back.getSelectedGraphicalRepRef();
		assertEquals(m.gcm.getId(), gcm.getId());
		assertSame(back, gcm.getConceptMapRef());
		assertSame(sun, rep(sun).getNodeRef());
		// The coordinates 100, 300 and 50 are those SampleMap placed sun, light and gives at.
		assertEquals(100, rep(sun).getX());
		assertEquals(300, rep(light).getX());
		assertEquals(50, rep(gives).getY());
		GraphicalConnection gc = (GraphicalConnection) c2.getSelectedGraphicalRepRef();
		assertSame(rep(light), gc.getSecondGraphicalNodeRef());
	}

	@Test
	public void olderFormsAreRefused() throws Exception
	{
		// a node stored without its phrase is read with the default one, and the load reports it
		SampleMap m = new SampleMap();
		// Clearing _phrase makes light look like an object stored in an older form; the defroster
		// wraps the failure in a DefrostXcp whose message names VersionMismatchXcp.
		m.light._phrase = null;
		try { roundTrip(m.cmap); fail("a node without its phrase was read"); }
		catch (DefrostXcp xcp) { assertTrue(xcp.getMessage(), xcp.getMessage().contains("VersionMismatchXcp")); }
		// With the phrase key also gone from the node's stored entries, updateTransients itself
		// throws VersionMismatchXcp, and the label has by then fallen back to Node.DEFAULT_PHRASE.
		m.light.remove(Node.PHRASE_KEY);
		try { m.light.updateTransients(); fail(); }
		catch (VersionMismatchXcp expected) { assertEquals(Node.DEFAULT_PHRASE, m.light.getLabel()); }

		// a resource info stored without the id of its resource can not be read
		m = new SampleMap();
		ResourceInfo ri = new ResourceInfo(m.cmap, "sun map", "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		m.cmap.setResourceInfoRef(ri);
		// A resource info without its resource id is reported as EssentialFieldMissingXcp instead
		// of a version mismatch.
		ri._resourceId = null;
		try { roundTrip(m.cmap); fail("a resource info without its id was read"); }
		catch (DefrostXcp xcp) { assertTrue(xcp.getMessage(), xcp.getMessage().contains("EssentialFieldMissingXcp")); }
	}
}
