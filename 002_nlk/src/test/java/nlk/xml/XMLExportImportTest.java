package nlk.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeSet;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.xml.ConceptMapMarshaller;
import nlk.util.xml.xcm.XCMConceptMapMarshaller;
import nlk.util.xml.xtm.XTMConceptMapMarshaller;

import org.junit.Test;

/**
 * Job 3: a map exported to an XML file, as XCM and as XTM with the handler XMLMod's export gives
 * the marshallers, comes back through XMLMod's import (XTM tried first, then XCM) with the same
 * concepts and propositions.
 */
public class XMLExportImportTest
{
	@Test
	public void mapExportedAsXcmAndXtmImportsBackEqual() throws Exception
	{
		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		Node plants = add(cmap, gcm, new Concept("plants"), 50);
		Node need = add(cmap, gcm, new LinkingPhrase("need"), 150);
		Node water = add(cmap, gcm, new Concept("water"), 250);
		connect(cmap, gcm, plants, need);
		connect(cmap, gcm, need, water);
		File dir = Files.createTempDirectory("xml").toFile();
		XMLMod mod = new XMLMod();
		for (boolean xtm : new boolean[] { false, true }) {
			File f = new File(dir, xtm ? "plants-xtm.xml" : "plants-xcm.xml");
			XMLResourceHandler h = new XMLResourceHandler(null, mod, f.getParent(), f.getName(), xtm);
			ConceptMapMarshaller cmm = xtm ? new XTMConceptMapMarshaller(h) : new XCMConceptMapMarshaller(h);
			FileOutputStream fos = new FileOutputStream(f);
			cmm.marshall(cmap, fos);
			fos.close();
			ConceptMap back = mod.loadMapFromFile(f);
			assertEquals(f.getName(), propositions(cmap), propositions(back));
			assertEquals(2, back.getNumConcepts());
			assertEquals(1, back.getNumLinkingPhrases());
		}
	}

	private static Node add(ConceptMap cmap, GraphicalConceptMap gcm, Node n, int x) throws Exception
	{
		GraphicalNode gn;
		if (n instanceof Concept) {
			cmap.addConceptRef((Concept) n);
			gn = new GraphicalConcept((Concept) n);
		} else {
			cmap.addLinkingPhraseRef((LinkingPhrase) n);
			gn = new GraphicalLinkingPhrase((LinkingPhrase) n);
		}
		gn.setX(x);
		gn.setY(50);
		gn.setGraphicalConceptMapRef(gcm);
		n.addGraphicalRepRef(gcm, gn);
		return n;
	}

	private static void connect(ConceptMap cmap, GraphicalConceptMap gcm, Node from, Node to) throws Exception
	{
		Connection c = new Connection(from, to, cmap);
		cmap.addConnectionRef(c);
		from.addOutgoingConnectionRef(c);
		to.addIncomingConnectionRef(c);
		GraphicalConnection gc = new GraphicalConnection(c);
		gc.setFirstGraphicalNodeRef((GraphicalNode) from.getSelectedGraphicalRepRef());
		gc.setSecondGraphicalNodeRef((GraphicalNode) to.getSelectedGraphicalRepRef());
		c.addGraphicalRepRef(gcm, gc);
	}

	/** "concept linking-phrase concept" for each proposition, sorted. */
	private static TreeSet<String> propositions(ConceptMap cmap)
	{
		TreeSet<String> res = new TreeSet<>();
		for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();) {
			LinkingPhrase lp = (LinkingPhrase) e.nextElement();
			for (Enumeration in = lp.getIncomingConnectionRefs(); in.hasMoreElements();)
				for (Enumeration out = lp.getOutgoingConnectionRefs(); out.hasMoreElements();)
					res.add(((Connection) in.nextElement()).getFirstNodeRef().getLabel() + " " + lp.getLabel() + " "
						+ ((Connection) out.nextElement()).getSecondNodeRef().getLabel());
		}
		return res;
	}
}
