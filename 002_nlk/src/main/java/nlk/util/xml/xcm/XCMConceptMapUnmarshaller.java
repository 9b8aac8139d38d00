/*
 * Rebuilds a concept map from XCM text, acting as its own SAX content handler. Each storableObject
 * element creates or reuses the object for its id, and each property element decodes one value
 * into the object currently open. An id mentioned before its own element gets its object made at
 * first mention, so every reference to that id shares one instance. When conceptMap closes,
 * transients are refreshed and, with a ResourceHandler, relative resource links are resolved.
 * unmarshall then picks a ConceptMap from the objects, makes it consistent and registers drawn
 * entities it does not hold.
 */
package nlk.util.xml.xcm;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nlk.base.ConceptMap;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StorableObject;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.xml.ConceptMapUnmarshaller;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.ResourceHandler;

import org.apache.xerces.impl.dv.util.Base64;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XCMConceptMapUnmarshaller
	implements ConceptMapUnmarshaller, ContentHandler, XCMVocabulary
{
	/** the resource handler, may be null */
	protected ResourceHandler rh;
	/**
	 * Maps each id string to the one object built for it, across all elements of the current
	 * parse.
	 */
	private Map idMap;
	/**
	 * ResourceInfo objects are kept apart, so their ids are looked up separately from every other
	 * class.
	 */
	private Map resourceInfoIDMap;
	/**
	 * The object whose storableObject element is open, or null between elements or when its class
	 * was refused.
	 */
	private StorableObject so;

	public XCMConceptMapUnmarshaller()
	{
		this(null);
	}

	public XCMConceptMapUnmarshaller(ResourceHandler rh)
	{
		this.rh = rh;
	}

	public ConceptMap unmarshall(InputStream is)
		throws MarshallingException
	{
		// Both maps are replaced on each call, so objects from a previous parse are never reused.
		idMap = new HashMap();
		resourceInfoIDMap = new HashMap();
		try {
			XMLReader parser = new SAXParser();
			// never resolve external entities or DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setContentHandler(this);
			parser.parse(new InputSource(is));
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new MarshallingException(e);
		}

		// Returns the first ConceptMap met in the map's iteration order; other objects only matter
		// as its contents.
		for (Iterator i = idMap.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			Object so = entry.getValue();
			if (so instanceof ConceptMap) {
				ConceptMap cmap = (ConceptMap) so;
				try {
					cmap.makeConsistent();
					// what the map draws and does not hold (an annotation) comes back as one of its
					// transient entities, as the annotations part of a stored map gives it
					for (Enumeration g = cmap.getGraphicalRepRefs(); g.hasMoreElements();)
						for (Enumeration d = ((GraphicalConceptMap) g.nextElement()).getDrawOrderListOfGEs(null).elements(); d.hasMoreElements();) {
							Entity e = ((GraphicalEntity) d.nextElement()).getEntityRef();
							try { cmap.getEntityRef(e.getId()); } catch (ItemNotFoundXcp notHeld) { cmap.addTransientEntityRef(e); }
						}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return cmap;
			}
		}
		// Reached when parsing succeeded but no object of a ConceptMap class was created.
		throw new MarshallingException("no concept map");
	}

	private void startConceptMap() throws SAXException
	{
		System.out.println("start concept map");
	}

	private void endConceptMap() throws SAXException
	{
		System.out.println("end concept map");
		// Runs once all elements are read, so every forward reference has been filled in before
		// transients are rebuilt. Failures here are ignored per object.
		for (Iterator i2 = idMap.entrySet().iterator(); i2.hasNext(); ) {
			Map.Entry entry2 = (Map.Entry) i2.next();
			StorableObject so2 = (StorableObject) entry2.getValue();
			try {
				so2.updateTransients();
			}
			catch (Exception e) {}
			if (so2 instanceof ResourceLink) resourceLink((ResourceLink) so2);
		}
	}

	private void startStorableObject(String id, String className)
		throws SAXException
	{
		try {
			// Refused or missing classes leave so null, so the element's properties are skipped
			// instead of failing the parse.
			if (!isAcceptedClass(className)) throw new ClassNotFoundException(className);
			so = createStorableObject(id, Class.forName(className));
		}
		catch (ClassNotFoundException cnfe) {		
			System.out.println("warning: " + className + " not found and is being removed.");
		}
	}
	private void endStorableObject() throws SAXException
	{
		so = null;
	}
	private void property(String name, String subclass, String encoding)
		throws SAXException
	{
		// Properties of a skipped object are dropped.
		if(so == null) {
			return;
		}
		else if(name.equals("_phrase")) {
			StringBuffer raw = new StringBuffer(encoding);

			int i = 0;
			while(i < raw.length()) {
				String rawChar = String.valueOf(raw.charAt(i));
				if("^".equals(rawChar)) { //found a special character
					// Needs an 11-character token: ^ at i, the word in i+1 to i+9 and $ at i+10,
					// so ^linebreak$ becomes one newline.
					if(((i + 10) < raw.length()) && (String.valueOf(raw.charAt(i + 10)).equals("$"))) { //avoid array out of bounds exception | test specialized ending
						if(raw.substring(i+1, i+10).equals("linebreak")) //we found a line break character
							raw.replace(i, i + 11, "\n");
					}
				}
				i++;
			}
			encoding = raw.toString();
		}

		encoding = encoding.replaceAll("&lt;", "<")
						   .replaceAll("&gt;", ">")
						   .replaceAll("&amp;", "&")
						   .replaceAll("&apos;", "'")
						   .replaceAll("&quot;", "\"");

		Class c, StorableObjectClass;

		try {
			// Unlike an unknown object class, an unknown property class aborts the whole parse.
			if (!isAcceptedClass(subclass)) throw new ClassNotFoundException(subclass);
			c = Class.forName(subclass);
			StorableObjectClass = Class.forName("nlk.base.StorableObject");
		}
		catch (ClassNotFoundException e) {
			throw new SAXException(e);
		}

		// A storable value is resolved by id through the shared maps rather than built from the
		// text, for example an encoding X becomes the object for id X.
		if (StorableObjectClass.isAssignableFrom(c)) {
			StorableObject value = createStorableObject(encoding, c);
			so.put(name, value);
		}
		else {
			Object value = instantiateClass(c, encoding);
			so.put(name, value);
		}
	}

	/** the classes the marshaller writes: the program's own and the plain values */
	private static boolean isAcceptedClass(String name)
	{
		return name.startsWith("nlk.")
			|| name.equals("java.lang.String")
			|| name.equals("java.lang.Integer")
			|| name.equals("java.lang.Long")
			|| name.equals("java.lang.Short")
			|| name.equals("java.lang.Byte")
			|| name.equals("java.lang.Float")
			|| name.equals("java.lang.Double")
			|| name.equals("java.lang.Boolean");
	}

	private void resourceLink(ResourceLink rl)
		throws SAXException
	{
		if (rh != null) {
			URL url = rl.getResourceReferenceRef().getRelativeURL();
			// Links without a relative URL are left as read.
			if (url != null) { // only handle resources
				try {
					ResourceReference resourceReference = rh.resource(url).getResourceReferenceRef();
					rl.setResourceReferenceRef(resourceReference);
				}
				catch (IOException ioe) {
					System.out.println("no resource link for " + url);
				}
			}	
		}
	}

	private Object instantiateClass(Class c, String encoding)
		throws SAXException
	{
		try {
			// Icons are rebuilt from the Base64-decoded bytes through a byte[] constructor; the
			// byte[] class is loaded once and cached.
			if (c.getName().equals("nlk.base.ExtImageIcon") || c.getName().equals("nlk.base.ExtIcon")) {
				Class formalParameter = ((byteArrayClass != null)
									 ? byteArrayClass
									 : (byteArrayClass = loadClass("[B")));
				Class[] types = {formalParameter};
				Constructor constructor = c.getConstructor(types);
				Object[] parameterObjects = {Base64.decode(encoding)};
				return constructor.newInstance(parameterObjects);
			}
			else {
				// Any other value class needs a public String constructor; for example
				// java.lang.Integer with encoding 42 becomes Integer 42.
				Class formalParameter = Class.forName("java.lang.String");
				Class[] types = {formalParameter};
				Constructor constructor = c.getConstructor(types);
				Object[] parameterObjects = {encoding};
				return constructor.newInstance(parameterObjects);
			}
		}
		catch (Exception e) {
			throw new SAXException(e);
		}
	}
	
	/**
	 * Shared by element starts and property references, so whichever sees an id first creates its
	 * object and the other gets the same instance.
	 */
	private StorableObject createStorableObject(String encoding, Class c)
		throws SAXException
	{
		Object rval;

		// create or find the formal parameter object...
		if (c.getName().equals("nlk.base.ResourceInfo")) { 
			rval = resourceInfoIDMap.get(encoding);
		} 
		else {
			rval = idMap.get(encoding);
		}

		// A new object is built through a constructor taking an ObjectId and registered before
		// returning, so later lookups of the id find it.
		if (rval == null) {
			try {
				Class formalParameter = Class.forName("nlk.base.ObjectId");
				Class[] types = {formalParameter};
				Constructor constructor = c.getConstructor(types);
				Object[] parameterObjects = {
					new ObjectId(encoding)
				};
				rval = constructor.newInstance(parameterObjects);
				
				if (c.getName().equals("nlk.base.ResourceInfo")) { 
					resourceInfoIDMap.put(encoding, rval);
				} 
				else {
					idMap.put(encoding, rval);
				}
			}
			catch (Exception e) {
				throw new SAXException(e);
			}
		}
		return (StorableObject) rval;
	}

	public void setDocumentLocator(Locator locator) {}
	public void startDocument() throws SAXException {}
	public void endDocument() throws SAXException {}
	public void startPrefixMapping(String prefix, String uri) throws SAXException {}
	public void endPrefixMapping(String prefix) throws SAXException {}
	/**
	 * Matches on local names only, and ignores any other element.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs)
		throws SAXException
	{
		if (localName.equals("conceptMap")) {
			startConceptMap();
		}
		else if (localName.equals("storableObject")) {
			String id = attrs.getValue("id");
			String subclass = attrs.getValue("subclass");
			startStorableObject(id, subclass);
		}
		else if (localName.equals("property")) {
			String name = attrs.getValue("name");
			String subclass = attrs.getValue("subclass");
			String encoding = attrs.getValue("encoding");
			property(name, subclass, encoding);
		}
	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		if (localName.equals("conceptMap")) {
			endConceptMap();
		}
		else if (localName.equals("storableObject")) {
			endStorableObject();
		}
		else if (localName.equals("property")) {
		}
	}

	public void characters(char[] ch, int start, int length)
		throws SAXException
	{}

	public void ignorableWhitespace(char[] ch, int start, int length)
		throws SAXException
	{}
	    
	public void processingInstruction(String target, String data)
		throws SAXException
	{}

	public void skippedEntity(String name)
		throws SAXException
	{}

	/**
	 * Cached class for byte[], filled on first icon decode by loadClass.
	 */
	static Class byteArrayClass;

	/**
	 * Turns the checked lookup failure into an Error, since a core array class should always be
	 * found.
	 */
	static Class loadClass(String s)
	{
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
