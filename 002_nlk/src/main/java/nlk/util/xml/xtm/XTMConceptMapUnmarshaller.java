/*
 * Builds a ConceptMap from an XTM document in two passes over the parsed DOM. The first pass turns
 * each topic typed by the concept or linking-phrase topic into a node and records it in a table
 * under its id attribute. When a resource handler is set, the first pass also attaches the topic's
 * occurrences. The second pass resolves each association's "from" and "to" member references
 * through that table into a connection, so all topics must be read before any association. Every
 * parse or build failure reaches the caller as a MarshallingException.
 */
package nlk.util.xml.xtm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.util.xml.ConceptMapUnmarshaller;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.ResourceHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a concept map from an XML Topic Map as XTMConceptMapMarshaller writes it: topics that
 * are instances of "concept" or "linkingPhrase" become concepts and linking phrases named by
 * their base name, their occurrences resource links (through the resource handler), and each
 * association with a "from" and a "to" member a connection. The map read has no graphical
 * representation.
 */
public class XTMConceptMapUnmarshaller implements ConceptMapUnmarshaller, XTMVocabulary
{
	/** the resource handler, may be null; without one, occurrences are left out */
	protected ResourceHandler rh;

	public XTMConceptMapUnmarshaller(ResourceHandler rh)
	{
		this.rh = rh;
	}

	public ConceptMap unmarshall(InputStream is)
		throws MarshallingException
	{
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Needed for the getLocalName and namespace checks below: without it the parser leaves
			// local names null and no element would match.
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			// With this feature a document containing a DOCTYPE fails to parse; a parser lacking
			// the feature throws here instead, and both end as a MarshallingException.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(is);
		}
		catch (Exception e) {
			throw new MarshallingException(e);
		}
		Element root = doc.getDocumentElement();
		if (!"topicMap".equals(root.getLocalName()) || !XTM_NS.equals(root.getNamespaceURI()))
			throw new MarshallingException("not an XTM topic map");

		ConceptMap cmap = new ConceptMap();
		Hashtable nodes = new Hashtable();
		try {
			// Matches topic elements at any depth below the root, not only direct children.
			NodeList topics = root.getElementsByTagNameNS(XTM_NS, "topic");
			for (int i = 0; i < topics.getLength(); i++) {
				Element topic = (Element) topics.item(i);
				// Each helper passes null through, so a topic without instanceOf or its topicRef
				// gets a null type and is skipped.
				String type = ref(first(first(topic, "instanceOf"), "topicRef"));
				Node node;
				if (CONCEPT.equals(type)) {
					Concept c = new Concept(text(first(first(topic, "baseName"), "baseNameString")));
					cmap.addConceptRef(c);
					node = c;
				}
				else if (LINKING_PHRASE.equals(type)) {
					LinkingPhrase lp = new LinkingPhrase(text(first(first(topic, "baseName"), "baseNameString")));
					cmap.addLinkingPhraseRef(lp);
					node = lp;
				}
				else
					continue;
				// A later topic with the same id replaces the earlier one in the table, though
				// both stay in the map.
				nodes.put(topic.getAttribute("id"), node);
				if (rh != null)
					readOccurrences(cmap, node, topic);
			}

			NodeList associations = root.getElementsByTagNameNS(XTM_NS, "association");
			for (int i = 0; i < associations.getLength(); i++) {
				Node from = null, to = null;
				NodeList members = ((Element) associations.item(i)).getElementsByTagNameNS(XTM_NS, "member");
				for (int j = 0; j < members.getLength(); j++) {
					Element member = (Element) members.item(j);
					String role = ref(first(first(member, "roleSpec"), "topicRef"));
					Node player = null;
					// Only direct topicRef children name the player; the roleSpec's topicRef sits
					// one level deeper and is not picked up. If several are present the last wins,
					// and an id missing from the table yields null.
					NodeList refs = member.getChildNodes();
					for (int k = 0; k < refs.getLength(); k++)
						if (refs.item(k) instanceof Element && "topicRef".equals(refs.item(k).getLocalName()))
							player = (Node) nodes.get(ref((Element) refs.item(k)));
					if (FROM.equals(role))
						from = player;
					else if (TO.equals(role))
						to = player;
				}
				// An association lacking either end, or whose two ends are the same node, adds no
				// connection.
				if (from == null || to == null || from == to)
					continue;
				Connection c = new Connection(from, to);
				// The connection is registered on the map and on both nodes, so each side can find
				// it.
				cmap.addConnectionRef(c);
				from.addOutgoingConnectionRef(c);
				to.addIncomingConnectionRef(c);
			}
		}
		catch (Exception e) {
			throw new MarshallingException(e);
		}
		return cmap;
	}

	/**
	 * Creates the node's single resource group lazily at the first occurrence that resolves, so a
	 * node with no usable occurrence gets no group.
	 */
	private void readOccurrences(ConceptMap cmap, Node node, Element topic) throws Exception
	{
		ResourceGroup rg = null;
		NodeList occurrences = topic.getElementsByTagNameNS(XTM_NS, "occurrence");
		for (int i = 0; i < occurrences.getLength(); i++) {
			String href = ((Element) occurrences.item(i)).getElementsByTagNameNS(XTM_NS, "resourceRef").getLength() == 0
					? null
					: ((Element) ((Element) occurrences.item(i)).getElementsByTagNameNS(XTM_NS, "resourceRef").item(0))
							.getAttributeNS(XLINK_NS, "href");
			// getAttributeNS returns an empty string, not null, when xlink:href is absent, hence
			// the length test.
			if (href == null || href.length() == 0)
				continue;
			ResourceLink rl;
			try {
				rl = rh.resource(new URL(href));
			}
			catch (IOException ioe) {
				System.out.println("no resource link for " + href);
				continue;
			}
			if (rg == null) {
				rg = new ResourceGroup();
				node.addResourceGroupRef(rg);
				rg.setNodeRef(node);
				cmap.addResourceGroupRef(rg);
			}
			rg.addResourceLinkRef(rl);
			rl.setResourceGroupRef(rg);
		}
	}

	/** the first child element with the local name, or null */
	private static Element first(Element parent, String localName)
	{
		if (parent == null)
			return null;
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i) instanceof Element && localName.equals(children.item(i).getLocalName()))
				return (Element) children.item(i);
		return null;
	}

	/** the topic id an xlink:href="#id" names, or null */
	private static String ref(Element e)
	{
		if (e == null)
			return null;
		String href = e.getAttributeNS(XLINK_NS, "href");
		// For example "#c1" gives "c1"; an href without the hash is returned unchanged.
		return href.startsWith("#") ? href.substring(1) : href;
	}

	private static String text(Element e)
	{
		// A missing baseName or baseNameString gives the node an empty name.
		return (e == null) ? "" : e.getTextContent();
	}
}
