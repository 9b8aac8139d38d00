/*
 * Streams a concept map out as topic-map XML by writing text directly, without building a document
 * tree. Four fixed type topics come first, then one topic per concept and per linking phrase, then
 * one association per connection. A table filled while the nodes are written maps each node to its
 * topic id, and the connections use it to name their two ends. Any IOException is rethrown as a
 * MarshallingException.
 */
package nlk.util.xml.xtm;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.util.xml.ConceptMapMarshaller;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.ResourceHandler;

/**
 * Writes the knowledge of a concept map, without its layout, as an XML Topic Map (XTM 1.0):
 * every concept and linking phrase is a topic, an instance of the topic "concept" or
 * "linkingPhrase", named by its label, with the resources linked to it as occurrences; every
 * connection is an association whose members play the roles "from" and "to".
 */
public class XTMConceptMapMarshaller implements ConceptMapMarshaller, XTMVocabulary
{
	/** the resource handler, may be null; without one, linked resources are left out */
	protected ResourceHandler rh;

	public XTMConceptMapMarshaller(ResourceHandler rh)
	{
		this.rh = rh;
	}

	public void marshall(ConceptMap cmap, OutputStream os)
		throws MarshallingException
	{
		try {
			// The writer encodes in UTF-8 to match the declaration on the next line. At the end it
			// is flushed but never closed, so the caller still owns the stream.
			Writer w = new OutputStreamWriter(os, "UTF-8");
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			w.write("<topicMap xmlns=\"" + XTM_NS + "\" xmlns:xlink=\"" + XLINK_NS + "\">\n");
			// These fixed ids are the targets of the instanceOf and roleSpec references written
			// later, so they must be written first.
			writeTypeTopic(w, CONCEPT, "Concept");
			writeTypeTopic(w, LINKING_PHRASE, "Linking Phrase");
			writeTypeTopic(w, FROM, "from");
			writeTypeTopic(w, TO, "to");

			// The table maps each node object to its "t" id. Every concept and linking phrase must
			// be entered before the connections below look up their ends.
			Hashtable topicIds = new Hashtable();
			for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements(); )
				writeTopic(w, (Concept) e.nextElement(), CONCEPT, topicIds);
			for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements(); )
				writeTopic(w, (LinkingPhrase) e.nextElement(), LINKING_PHRASE, topicIds);

			int n = 0;
			for (Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements(); ) {
				Connection c = (Connection) e.nextElement();
				String from = (String) topicIds.get(c.getFirstNodeRef());
				String to = (String) topicIds.get(c.getSecondNodeRef());
				// A connection whose end is not a concept or linking phrase of this map has no
				// topic id, so it is skipped. n counts only the associations actually written. For
				// example, if the second of three connections is skipped, the ids are a1 and a2.
				if (from == null || to == null)
					continue;
				w.write("  <association id=\"a" + (++n) + "\">\n");
				writeMember(w, FROM, from);
				writeMember(w, TO, to);
				w.write("  </association>\n");
			}
			w.write("</topicMap>\n");
			w.flush();
		}
		catch (IOException ioe) {
			throw new MarshallingException(ioe);
		}
	}

	private void writeTypeTopic(Writer w, String id, String name) throws IOException
	{
		w.write("  <topic id=\"" + id + "\"><baseName><baseNameString>" + escape(name)
				+ "</baseNameString></baseName></topic>\n");
	}

	private void writeTopic(Writer w, Node node, String type, Hashtable topicIds)
		throws IOException
	{
		// The id follows the table's size, so numbering runs on from concepts into linking
		// phrases. Two concepts and one phrase get t1, t2 and t3.
		String id = "t" + (topicIds.size() + 1);
		topicIds.put(node, id);
		w.write("  <topic id=\"" + id + "\">\n");
		w.write("    <instanceOf><topicRef xlink:href=\"#" + type + "\"/></instanceOf>\n");
		w.write("    <baseName><baseNameString>" + escape(node.getLabel()) + "</baseNameString></baseName>\n");
		if (rh != null) {
			for (Enumeration groups = node.getResourceGroupRefs(); groups.hasMoreElements(); ) {
				for (Enumeration links = ((ResourceGroup) groups.nextElement()).getResourceLinkRefs(); links.hasMoreElements(); ) {
					ResourceLink rl = (ResourceLink) links.nextElement();
					try {
						URL url = rh.resource(rl);
						w.write("    <occurrence><resourceRef xlink:href=\"" + escape(url.toString()) + "\"/></occurrence>\n");
					}
					catch (IOException ioe) {
						// A resource whose URL cannot be obtained is only left out. The topic is
						// still written and closed.
						System.out.println("no url for " + rl);
					}
				}
			}
		}
		w.write("  </topic>\n");
	}

	private void writeMember(Writer w, String role, String topicId) throws IOException
	{
		w.write("    <member><roleSpec><topicRef xlink:href=\"#" + role + "\"/></roleSpec>"
				+ "<topicRef xlink:href=\"#" + topicId + "\"/></member>\n");
	}

	/**
	 * Used for both text content and attribute values, so all five XML special characters are
	 * replaced. For example, a<"b" becomes a&lt;&quot;b&quot;. A null input gives an empty string.
	 */
	static String escape(String s)
	{
		if (s == null)
			return "";
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&apos;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}
}
