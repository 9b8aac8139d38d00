/*
 * Writes a concept map as XCM text in two passes. The first pass walks every StorableObject
 * reachable from the map and collects each one once. The second pass writes one storableObject
 * element per collected object, with one property element per key. References between objects are
 * written as the target's id, icons as Base64 of their bytes, and other values as escaped toString
 * text, so the reader can rebuild the graph by id. With a ResourceHandler set, each ResourceLink
 * met on the walk has its reference rewritten before it is written.
 */
package nlk.util.xml.xcm;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nlk.base.ConceptMap;
import nlk.base.ExtIcon;
import nlk.base.ExtImageIcon;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StorableObject;
import nlk.exception.InvalidParameterXcp;
import nlk.util.xml.ConceptMapMarshaller;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.ResourceHandler;

import org.apache.xerces.impl.dv.util.Base64;

public class XCMConceptMapMarshaller
	implements ConceptMapMarshaller, XCMVocabulary
{
	/** the resource handler, may be null */
	protected ResourceHandler rh;
	/**
	 * Every object reachable from the map being written, reset at the start of each marshall call;
	 * set order decides element order in the output.
	 */
	private Set objects;
	private Writer os;

	public XCMConceptMapMarshaller()
	{
		this(null);
	}

	public XCMConceptMapMarshaller(ResourceHandler rh)
	{
		this.rh = rh;
	}

	public ResourceHandler getResourceHandler()
	{
		return rh;
	}

	public void setResourceHandler(ResourceHandler rh)
	{
		this.rh = rh;
	}

	public void marshall(ConceptMap cmap, OutputStream os)
		throws MarshallingException
	{
		// build all objects
		objects = new HashSet();
		// The walk must finish first, since writing only reads the collected set and never follows
		// references itself.
		walkStorableObject(cmap);
		try {
		// Characters outside ISO-8859-1 cannot be encoded by this writer, so they do not survive
		// the round trip.
		this.os = new OutputStreamWriter(new BufferedOutputStream(os), "ISO-8859-1");
		this.os.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
		this.os.write("<conceptMap>\n");
		for (Iterator i = objects.iterator(); i.hasNext(); ) {
			StorableObject so = (StorableObject) i.next();
			writeStorableObject(so);
		}
		this.os.write("</conceptMap>\n");
		// Flushes but does not close, so the caller keeps ownership of the stream it passed in.
		this.os.flush();
		}
		catch (IOException ioe) {
			throw new MarshallingException(ioe);
		}
	}

	private void walkStorableObject(StorableObject so)
		throws MarshallingException
	{
		// Stops on objects already collected, which ends cycles and keeps shared objects to one
		// element.
		if (objects.contains(so)) return;

		objects.add(so);

		// Refreshes the object's key/value table before its values are read here and its keys are
		// read in writeStorableObject.
		so.updateHashtable();

		for (Enumeration e = so.getValues(); e.hasMoreElements(); ) {
			Object value = e.nextElement();
			if (value instanceof StorableObject) {
				// The link is rewritten before it is walked, so the reference object reached next
				// is the new one.
				if (value instanceof ResourceLink && rh != null) {
					walkResourceLink((ResourceLink) value);
				}
				walkStorableObject((StorableObject) value);
			}
		}
	}

	private void walkResourceLink(ResourceLink rl)
		throws MarshallingException
	{
		if (rh != null) {
			try {
				URL relativeURL = rh.resource(rl);
				String referenceArgs = rl.getResourceReferenceRef().toString();
				StringBuffer newReferenceArgs = new StringBuffer();
				// Keeps the text before absoluteURL= and replaces the rest with an empty absolute
				// URL and the handler's relative URL.
				newReferenceArgs.append(referenceArgs.substring(0, referenceArgs.indexOf("absoluteURL=")));
				newReferenceArgs.append("absoluteURL=;relativeURL=");
				newReferenceArgs.append(relativeURL);
				ResourceReference reference = new ResourceReference(newReferenceArgs.toString());
				rl.setResourceReferenceRef(reference);
			}
			catch (IOException ioe) {
				System.out.println("no url for " + rl);
			}
			catch (InvalidParameterXcp ipe) {
				throw new MarshallingException(ipe);
			}
		}
	}
	
	private void writeStorableObject(StorableObject so)
		throws IOException
	{
		os.write("<storableObject");
		os.write(" id=\"" + so.getId().toString() + "\"");
		os.write(" subclass=\"" + so.getClass().getName() + "\"");
		os.write(">\n");
		// Keys and values are read from two separate enumerations in step, which depends on both
		// listing entries in the same order.
		for (Enumeration propNames = so.getKeys(), propValues = so.getValues();
			 propNames.hasMoreElements(); ) {
			String name = (String) propNames.nextElement();
			Object value = propValues.nextElement();
			os.write("<property");
			os.write(" name=\"" + name + "\"");
			String encoding;
			if (value instanceof StorableObject) {
				encoding = (((StorableObject) value).getId()).toString();
			}
			else if ((value.getClass().getName()).equals("nlk.base.ExtImageIcon")){
				ExtImageIcon icon = (ExtImageIcon) value;
				encoding = new String(Base64.encode(icon.getBytes()));
			}
			else if ((value.getClass().getName()).equals("nlk.base.ExtIcon")) {
				ExtIcon icon = (ExtIcon) value;
				encoding = new String(Base64.encode(icon.getBytes()));
			}
			else {
				String rawValue = value.toString(); //unencoded value, need HTML char entities
				StringBuffer raw = new StringBuffer(rawValue);
				
				// Only the first occurrence of this marker is swapped for the plain-character form
				// before escaping.
				int idx = raw.indexOf("//*@\u00a6!#$%%^&*()() No Grouped StyleSheets @\u00a6");
				if(idx != -1)
					raw.replace(idx, idx + "//*@\u00a6!#$%%^&*()() No Grouped StyleSheets @\u00a6".length(), "//*@!#$%%^&*()() No Grouped StyleSheets @");
				
				int i = 0;
				char rawChar;
				// Each replacement inserts several characters at i, and i++ then lands inside the
				// inserted entity, which holds none of the five characters. For example, a<b
				// becomes a&lt;b.
				while(i < raw.length()) {
					rawChar = raw.charAt(i);
					if("<".equals(String.valueOf(rawChar))) {
						raw.replace(i, i + 1, "&lt;");
					}
					else if(">".equals(String.valueOf(rawChar))) {
						raw.replace(i, i + 1, "&gt;");
					}
					else if("&".equals(String.valueOf(rawChar))) {
						raw.replace(i, i + 1, "&amp;");
					}
					else if("'".equals(String.valueOf(rawChar))) {
						raw.replace(i, i + 1, "&apos;");
					}
					else if("\"".equals(String.valueOf(rawChar))) {
						raw.replace(i, i + 1, "&quot;");
					}
					i++;
				}
				encoding = raw.toString();
				
				// Line breaks inside the attribute are spelled out in phrases. For example, a\r\nb
				// becomes a^linebreak$b, and a lone \r or \n becomes the same token.
				if(name.equals("_phrase")) {
					raw = new StringBuffer(encoding);
					i = 0;
					while(i < raw.length()) {
						rawChar = raw.charAt(i);
						if("\n".equals(String.valueOf(rawChar))) {
							raw.replace(i, i + 1, "^linebreak$");
						}
						else if("\r".equals(String.valueOf(rawChar))) {
							int end = (i + 1 < raw.length() && raw.charAt(i + 1) == '\n') ? i + 2 : i + 1;
							raw.replace(i, end, "^linebreak$");
						}
						i++;
					}
					encoding = raw.toString();
				}
			}
			os.write(" subclass=\"" + value.getClass().getName() + "\"");
			os.write(" encoding=\"" + encoding + "\"");
			os.write("/>\n");
		}
		os.write("</storableObject>\n");
	}
}
