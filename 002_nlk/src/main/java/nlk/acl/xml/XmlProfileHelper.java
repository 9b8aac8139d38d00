package nlk.acl.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nlk.base.ObjectId;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * For handling the xmlconfig.xml file in the working directory.
 * Basic explanation of the file/format:
 * 
 * <xmlconfig>
 * 
 * <tag1> some string </tag1>
 * 
 * <tag2length=10>
 *   <subtag1field1>some_string1</subtag1field1>
 *   <subtag1field2>20</subtag1field2>
 * </tag2>
 * 
 * </xmlconfig>
 * 
 * key-1 "tag1" maps to "some string"
 * key-2 "tag2/subtag1field1" maps to "some_string1"
 * etc..
 * 
 * Each element in the <xmlconfig> tag is a key/value pair, with the key
 * being the element's name.  If a key is passed into getKeyEntry() that
 * has slashes in the name, then resolveElement() will look down the tree
 * of nested elements to find the one indicated by the slash-seperated key
 * name.  The deepest element is allowed to have any number of child component
 * elements but only one value (text) field.
 */
public class XmlProfileHelper {

  //root element for navigating the xml file
  private Document _doc;
  //file being edited (e.g., xmlconfig.xml)
  private File _file;
  //the path the file is in.
  private String _cwd; 
  //hashes server dirs to XmlProfileHelper object, one per working dir.
  private static Hashtable _instances;
  
  //name of the data file used to store information about registerd accounts:
  private static String ACCOUNTS_FILENAME = "xmlconfig.xml";
 
  //if no file exists, create a new one.
  private static String EMPTY_DOC_STR = 
     "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
     "<xmlconfig/>";

  /**
   * Construct a new XmlProfileHelper.  Use the workingDirectory to find the
   * data file if there is one, or create a new one.
   * 
   * Protected so that instances are obtained only through the
   * getXmlProfileHelper method.
   */
  protected XmlProfileHelper(String workingDirectory){
    _cwd = workingDirectory;
    System.out.println("Look for " + ACCOUNTS_FILENAME +  " in " + _cwd);
    //load up the document as an xml file
    try {
      _file = new File(_cwd + File.separator + ACCOUNTS_FILENAME);

      String fileAsStr = null;
      if(_file.exists()){
        FileInputStream fis = null;
        fis = new FileInputStream(_file);
        byte[] inb = new byte[(int)_file.length()];
        fis.read(inb);
        fis.close();
        fileAsStr = new String(inb);
      }
      else{
        fileAsStr = EMPTY_DOC_STR;
      }
      
      _doc = buildDoc(fileAsStr);

    } catch(Exception e) {
      //failure... the document cannot be used
      throw new IllegalStateException("cannot load " + _file + ": " + e, e);
    }

  }
 
  /**
   * Erases the file if it exists.
   */
  public static XmlProfileHelper resetAccountsProfile(String workingDirectory){
    if (workingDirectory == null){
      throw new NullPointerException("workingDirectory");
    }
    
    if (_instances != null){
      _instances.remove(workingDirectory);
    }
    
    File f = new File(workingDirectory + File.separator + ACCOUNTS_FILENAME);
    f.delete();
    XmlProfileHelper xd = getXmlProfileHelper(workingDirectory);

    return xd;
  }
  
  /**
   * Returns the one and only XmlProfileHelper object associated
   * with the current working directory.  If none exists, a new one
   * is created.
   */
  public static synchronized XmlProfileHelper getXmlProfileHelper(
                                                String workingDirectory)
  {
    if (workingDirectory == null){
      throw new NullPointerException("workingDirectory");
    }
    
    if (_instances == null){
      _instances = new Hashtable();
    }
    
    if (!_instances.containsKey(workingDirectory)){
      _instances.put(workingDirectory, 
                     new XmlProfileHelper(workingDirectory));
    }

    return (XmlProfileHelper) _instances.get(workingDirectory);
  }

  /**
   * Put the key/value pair into the "xmlconfig" element, replacing
   * whatever was there before, creating a new tag-subtag-text etc.
   * if necessary.
   */
  public synchronized void setKeyEntry(String key, String entry){

    System.out.println("XPH::setKeyEntry: key == '"+key+"'");
    if (key == null) {
      throw new NullPointerException("key");
    }
    if (entry == null) {
      throw new NullPointerException("entry");
    }

    Element e = null;
    Node n = null;

    //if the key contains a slash, resolve the parent element
    //and then look through the parents children to see if there already is an
    //element by this name holding the same entry
    int lastSlashIdx = key.lastIndexOf("/");
    if(lastSlashIdx != -1){
      //key looks like root-sub-sub-etc.
      //first, get the sub element which has the prefix (e.g., root-sub)
      String tag = key.substring(0, lastSlashIdx);
      //set the key to be element that we're putting something in (e.g., sub)
      key = key.substring(lastSlashIdx+1, key.length());

      Vector allChildren = getContainingElements(tag);
      Enumeration childrenEnum = allChildren.elements();

      //find the child element named like the key whose text matches the entry.
      while(childrenEnum.hasMoreElements()){
        Element currentElement = (Element)childrenEnum.nextElement();
        Node textNode = currentElement.getFirstChild();
        if(textNode != null && (textNode).getNodeType() == Node.TEXT_NODE &&
            (textNode).getNodeValue().equals(entry) &&
            (key).equals(currentElement.getNodeName())){

          e = currentElement;
          n = textNode;
        }
      }
      if(e == null)
        e = resolveElement(tag, true);
    }
    else{
      //key is just a simple string (e.g., root)
      //so set the element to the document element
      e = _doc.getDocumentElement();
    }

    //if none was found, create a new one
    if(n == null){
      Element curElement = _doc.createElement(key);
      Node curTextNode = _doc.createTextNode("");
      curElement.appendChild(curTextNode);
      e.appendChild(curElement);
      n = curTextNode;
    }

    n.setNodeValue(entry);

    persistChange();
  }

  /**
   * Search the server info and return the entry of the tag whose name
   * matches <code>tag</code>.
   * @return the entry of the first tag found with matching name.
   */
  public synchronized String getKeyEntry(String key){

    if (key == null){
      throw new NullPointerException("key");
    }

    Node n = resolveNode(key, false);
    return (n == null) ? null : n.getNodeValue();
  }

  public synchronized void removeKeyEntry(String key){

    if (key == null){
      throw new NullPointerException("key");
    }

    Element e = resolveElement(key, false);
    if(e != null){
      Node parent = e.getParentNode();
      parent.removeChild(e);
    }
    
    persistChange();
  }

  /**
   * Return a vector of Strings, where each String represents an enclosed
   * key, e.g., for the key <code>parent</code>, the vector
   * would contain the strings <code>{sub1, sub2, sub3}</code> if <code>sub1,
   * sub2, and sub3</code> were sub-tags of <code>parent</code>.
   * Note that not all subtags are necessarily contained like this; some are
   * represented as properties of their parent text elements.
   */
  public synchronized Vector getContainingKeys(String key) {
    if (key == null){
      throw new NullPointerException("key");
    }

    Element e = resolveElement(key, false);
    if(e == null) return new Vector();
    NodeList enclosedNodesList = e.getChildNodes();

    Vector ret = new Vector();
    for(int i = 0; i < enclosedNodesList.getLength(); i++){
      Node curNode = enclosedNodesList.item(i);
      if(curNode.getNodeType() == Node.ELEMENT_NODE){
        ret.addElement(curNode.getNodeName());
      }
    }
    return ret;
  }

  //only the part after the last colon of the server id is kept, and "S"
  //is prepended unless it already starts with S or C, to conform to the
  //xml format rules.
  private String getServerIdStr(ObjectId serverId){
    String svrIdStr = serverId.toString();
    int colonIdx = svrIdStr.lastIndexOf(':');
    if(colonIdx >= 0){
      svrIdStr = svrIdStr.substring(colonIdx+1);
    }
    char firstSlot = svrIdStr.charAt(0);
    if(firstSlot != 'S' && firstSlot != 's' &&
       firstSlot != 'C' && firstSlot != 'c')
      svrIdStr = "S" + svrIdStr;

    return svrIdStr;
  }

  public synchronized void addPrincipal(String principal, String passwd,
      ObjectId serverId)
      {
    String endpoint = "servers/" + getServerIdStr(serverId) + 
    "/principals/" + principal;
    setKeyEntry(endpoint, passwd);
  }

  public synchronized Vector getPrincipals(ObjectId serverId){
    String key = "servers/" + getServerIdStr(serverId) + "/principals";
    return getPrincipals(key);
  }

  /**
   * Returns the principals stored below key as two-element vectors of
   * name and text, followed by a guest/guest entry.
   */
  public synchronized Vector getPrincipals(String key){
    if (key == null){
      throw new NullPointerException("key");
    }
    Element rootElement = resolveElement(key, false);
    Vector ret = new Vector();
    //if the element does not exist, there are no stored principals
    if(rootElement != null){
      NodeList allNodes = rootElement.getChildNodes();
      for(int i = 0; i < allNodes.getLength(); i++){
        Node curNode = allNodes.item(i);
        if(curNode.getNodeType() == Node.ELEMENT_NODE){
          Node textNode = curNode.getFirstChild();
          //an empty entry is written as an element with no text
          if(textNode == null || (textNode).getNodeType() == Node.TEXT_NODE){
            Vector curPrincipal = new Vector();
            curPrincipal.addElement(curNode.getNodeName());
            curPrincipal.addElement(textNode == null ? "" : textNode.getNodeValue());
            ret.addElement(curPrincipal);
          }
        }
      }
    }

    Vector vs = new Vector();
    vs.addElement("guest");
    vs.addElement("guest");
    ret.addElement(vs);
    return ret;
  }
  

  public synchronized Vector getContainingElements(String key) {
    if (key == null){
      throw new NullPointerException("key");
    }
    Element e = resolveElement(key, false);
    Vector ret = new Vector();
    
    if(e != null){
      NodeList enclosedNodesList = e.getChildNodes();
      for(int i = 0; i < enclosedNodesList.getLength(); i++){
        Node curNode = enclosedNodesList.item(i);
        if(curNode.getNodeType() == Node.ELEMENT_NODE)
          ret.addElement(curNode);
      }
      return ret;
    }
    else
      return ret; //empty vector.
  }
  
  /**
   * set an attribute on an element specified by key.  Attributes are
   * name/value pairs within an element tag, e.g., <tag attr="val"> is a
   * tag with an attribute name "attr" and value "val".  For this method, if 
   * the element specified by key does not exist, it is created.
   */
  public synchronized void setAttributeOnKey(String key, String attrName, 
                                             String attrValue){
    if (key == null){
      throw new NullPointerException("key");
    }
    if (attrName == null){
      throw new NullPointerException("attr");
    }
    if (attrValue == null){
      throw new NullPointerException("value");
    }
    
    Element e = resolveElement(key, true);
    
    //now simply create an attribute and set its value...
    Attr attr = _doc.createAttribute(attrName);
    attr.setValue(attrValue);
    e.getAttributes().setNamedItem(attr);
    
    //we just changed the file...
    persistChange();
  }
  
  /**
   * retrieve the attribute value for the given attrName on the element
   * specified by key
   * @return the attribute value, or null if the element or attribute
   * does not exist.
   */
  public synchronized String getAttributeOnKey(String key, String attrName){
    if (key == null){
      throw new NullPointerException("key");
    }
    if (attrName == null){
      throw new NullPointerException("attr");
    }
    
    Element e = resolveElement(key, false);
    String retVal = null;
    if(e != null){
      Node attribute = e.getAttributes().getNamedItem(attrName);
      if(attribute != null){
	retVal = attribute.getNodeValue();
      }
    }

    return retVal;
  }
  
  /**
   * remove the attribute associated with the attrName on the element 
   * specified by key
   */
  public synchronized void removeAttributeOnKey(String key, String attrName){
    if (key == null){
      throw new NullPointerException("key");
    }
    if (attrName == null){
      throw new NullPointerException("attr");
    }
    
    Element e = resolveElement(key, false);
    
    if(e != null && 
	    e.getAttributes().getNamedItem(attrName) != null){
	try{
      e.getAttributes().removeNamedItem(attrName);
	}catch(Exception ex){
	}
    }
    
    persistChange();
  }

  /**
   * Single point for getting data into the document.
   * @throws Exception if the string cannot be parsed
   */
  private static Document buildDoc(String s) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    //external entities are never resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setExpandEntityReferences(false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    return builder.parse(new ByteArrayInputStream(s.getBytes()));
  }

  /**
   * Return a formatted String representation of the document.
   */
  public static String pprint(Document doc){
    if (doc == null) throw new NullPointerException("doc");

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      TransformerFactory tf =
      TransformerFactory.newInstance();
      Transformer t = tf.newTransformer();

      //output the document with indentation
      t.setOutputProperty(OutputKeys.INDENT, "yes");

      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(baos);
      t.transform(source, result);
    } catch (Exception e) {
      System.out.println(e);
    }

    return baos.toString();
  }

  public String pprint(){
    return pprint(_doc);
  }

  /**
   * Returns the Element specified by the path string.  A nonexistent element
   * gets created only if create is true; otherwise null is returned.
   */
  private Element resolveElement(String pathAsStr, boolean create) {
    //the effective root of any search
    Element root = _doc.getDocumentElement();

    //path should look like:
    //root/sub1/sub2/../subN0/subN
    //tokenize it by slash to move through the nested elements until finding
    //the one defined in the key
    StringTokenizer st = new StringTokenizer(pathAsStr, "/");
    //search below the root for the first element named like the first
    //part of the tag
    String firstPartOfTag = st.nextToken();
    Element currentElement = null;
    NodeList elementNodeArr = root.getElementsByTagName(firstPartOfTag);

    if(elementNodeArr.getLength() > 0){
      currentElement = (Element)elementNodeArr.item(0);
    }
    if(currentElement == null && create){
      //create the element and add it to root.
      currentElement = _doc.createElement(firstPartOfTag);
      root.appendChild(currentElement);
    }
    else if(currentElement == null && !create){
      return null;
    }

    //strip off tokens until the search key is exhausted
    Element nextElement = null;
    while(st.hasMoreTokens()){
      String nextToken = st.nextToken();
      NodeList enclosedNodes = currentElement.getElementsByTagName(nextToken);
      if(enclosedNodes.getLength() > 0)
        nextElement = (Element)enclosedNodes.item(0);
      if(nextElement == null && create){
        //make a new element.  Attach it to currentElement
        nextElement = _doc.createElement(nextToken);
        currentElement.appendChild(nextElement);
      }
      else if(nextElement == null && !create){
        return null;  //nonexistent
      }
      currentElement = nextElement;
      nextElement = null;
    }

    return currentElement;
  }

  /**
   * Returns the Text node contained by the Element indicated by the path
   * string.  If the Element or node is not found and create is true, it is
   * created.  With create set to false and a non-existent node requested,
   * or with an Element that is a child of one that doesn't exist, null will
   * be returned.
   */
  private Node resolveNode(String pathAsStr, boolean create){
    Element e = resolveElement(pathAsStr, create);
    if(e == null) return null;  //nonexistant element.  one wasn't created.
    Node n = e.getFirstChild();
    if(n == null){
      if(!create){
        return null; //nonexistent node -- the element exists, though.
      }
      n = _doc.createTextNode("");
      e.appendChild(n);
    }
    else if( !(n.getNodeType() == Node.TEXT_NODE) ){
      throw new IllegalArgumentException();
    }
    return n;
  }

  private void persistChange(){
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(_file);
      fos.write((pprint()).getBytes());
    } catch(Exception e) {
      System.out.println("XPH::persistChange: could not write " + _file + ": " + e);
    } finally {
      if(fos != null){
        try { fos.close(); } catch(Exception e) { }
      }
    }
  }

}
