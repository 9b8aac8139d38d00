/*
 * Writes a SampleMap as XML with the XCM and XTM marshallers and reads it back with the matching
 * unmarshallers. For XCM the test looks entities up by their original ids and compares coordinates
 * and the nesting. For XTM it finds entities by label and builds a layout afterwards with
 * DefaultGraphicalRepresentationMaker. Two tests feed input that must be refused with
 * MarshallingException: an XCM file with one property class changed, and an XCM file given to the
 * XTM reader.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import nlk.util.DefaultGraphicalRepresentationMaker;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.xcm.XCMConceptMapMarshaller;
import nlk.util.xml.xcm.XCMConceptMapUnmarshaller;
import nlk.util.xml.xtm.XTMConceptMapMarshaller;
import nlk.util.xml.xtm.XTMConceptMapUnmarshaller;

/** Job 3: a map written as XML and read back, as XCM (content and layout) and as XTM (content). */
public class ConceptMapXMLTest
{
	/**
	 * A label with a newline, an ampersand, angle brackets and double quotes, all characters that
	 * XML text or attributes must escape, so a round trip shows that escaping and unescaping
	 * match.
	 */
	static final String ODD = "two\nlines & <more> \"quoted\"";

	@Test
	public void xcmRoundTrip() throws Exception
	{
		SampleMap m = new SampleMap();
		// Placed at 400,300, this makes four concepts with SampleMap's sun, light and star.
		Concept odd = m.concept(ODD, 400, 300);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new XCMConceptMapMarshaller().marshall(m.cmap, bos);
		ConceptMap back = new XCMConceptMapUnmarshaller().unmarshall(new ByteArrayInputStream(bos.toByteArray()));

		assertEquals(4, back.getNumConcepts());
		// Equality with ODD shows the newline and every escaped character came back unchanged.
		assertEquals(ODD, back.getConceptRef(odd.getId()).getLabel());
		Concept sun = back.getConceptRef(m.sun.getId());
		assertEquals("sun", sun.getLabel());
		assertSame(back.getConceptRef(m.star.getId()), sun.getParentBigNodeRef());
		Connection c2 = back.getConnectionRef(m.c2.getId());
		assertSame(back.getLinkingPhraseRef(m.gives.getId()), c2.getFirstNodeRef());
		assertSame(back.getConceptRef(m.light.getId()), c2.getSecondNodeRef());
		GraphicalNode gLight = (GraphicalNode) c2.getSecondNodeRef().getGraphicalRepRef(m.gcm.getId());
		// light keeps the 300,50 SampleMap gave it, so XCM carries the layout under the original
		// graphical map's id.
		assertEquals(300, gLight.getX());
		assertEquals(50, gLight.getY());
		ResourceGroup rg = (ResourceGroup) c2.getSecondNodeRef().getResourceGroupRefs().nextElement();
		assertEquals("photo", ((ResourceLink) rg.getResourceLinkRefs().nextElement()).getResourceName());
	}

	@Test
	public void xcmKeepsAccentsAndOneBreakPerCrLf() throws Exception
	{
		SampleMap m = new SampleMap();
		Concept cafe = m.concept("caf\u00e9\r\nau lait", 400, 300);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new XCMConceptMapMarshaller().marshall(m.cmap, bos);
		ConceptMap back = new XCMConceptMapUnmarshaller().unmarshall(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals("caf\u00e9\nau lait", back.getConceptRef(cafe.getId()).getLabel());
	}

	@Test(expected = MarshallingException.class)
	public void xcmRefusesAPropertyOfAClassTheProgramDoesNotWrite() throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new XCMConceptMapMarshaller().marshall(new SampleMap().cmap, bos);
		// The bytes are decoded and re-encoded as UTF-8 so only the first subclass attribute
		// changes, from java.lang.String to java.lang.StringBuffer, a property class the
		// marshaller does not write.
		String xcm = bos.toString("UTF-8").replaceFirst("subclass=\"java.lang.String\"", "subclass=\"java.lang.StringBuffer\"");
		new XCMConceptMapUnmarshaller().unmarshall(new ByteArrayInputStream(xcm.getBytes("UTF-8")));
	}

	@Test
	public void xtmRoundTripGetsALayout() throws Exception
	{
		SampleMap m = new SampleMap();
		m.concept(ODD, 400, 300);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new XTMConceptMapMarshaller(null).marshall(m.cmap, bos);
		ConceptMap back = new XTMConceptMapUnmarshaller(null).unmarshall(new ByteArrayInputStream(bos.toByteArray()));

		assertEquals(4, back.getNumConcepts());
		assertEquals(1, back.getNumLinkingPhrases());
		// The test looks concepts up by label rather than by the original ids; a label matching in
		// the loop sets its variable.
		Concept sun = null, light = null;
		boolean oddFound = false;
		for (java.util.Enumeration e = back.getConceptRefs(); e.hasMoreElements(); ) {
			Concept c = (Concept) e.nextElement();
			if (c.getLabel().equals("sun")) sun = c;
			if (c.getLabel().equals("light")) light = c;
			oddFound |= c.getLabel().equals(ODD);
		}
		assertTrue(oddFound);
		Connection out = (Connection) sun.getOutgoingConnectionRefs().nextElement();
		Node gives = out.getSecondNodeRef();
		assertEquals("gives", gives.getLabel());
		// The direction sun to gives to light must survive: gives is the second node of sun's
		// outgoing connection, and light the second node of gives' outgoing one.
		assertSame(light, ((Connection) gives.getOutgoingConnectionRefs().nextElement()).getSecondNodeRef());

		// The map read from XTM gets a default graphical representation here, and its ids are used
		// to fetch each new rep.
		GraphicalConceptMap gcm = DefaultGraphicalRepresentationMaker.addDefaultGraphicalRepresentation(back, true, null, null);
		GraphicalNode gSun = (GraphicalNode) sun.getGraphicalRepRef(gcm.getId());
		GraphicalNode gGives = (GraphicalNode) gives.getGraphicalRepRef(gcm.getId());
		GraphicalNode gLight = (GraphicalNode) light.getGraphicalRepRef(gcm.getId());
		// The generated layout places the nodes top to bottom in connection order, sun above gives
		// above light, and gives the connection a rep too.
		assertTrue(gSun.getY() < gGives.getY() && gGives.getY() < gLight.getY());
		assertNotNull(out.getGraphicalRepRef(gcm.getId()));
	}

	@Test(expected = MarshallingException.class)
	public void xtmRefusesAnXcmFile() throws Exception
	{
		// XMLMod reads a file as XTM first and falls back to XCM when that is refused
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new XCMConceptMapMarshaller().marshall(new SampleMap().cmap, bos);
		// The XTM reader must refuse XCM bytes with MarshallingException, which is what lets a
		// caller fall back to XCM.
		new XTMConceptMapUnmarshaller(null).unmarshall(new ByteArrayInputStream(bos.toByteArray()));
	}
}
