/*
 * Turns one resource, named by its id, or one new discussion message carried by an event, into
 * Lucene documents and passes them to CMIndex to be written. run() reads the ResourceInfo and
 * sends each type either to a type-specific add method or to processResourceInfo. Both paths start
 * from findOrCreateDoc, which fills in ids, read status, descriptive text, paths and keywords; the
 * add method then appends a marker field and, for text, HTML, URL, Word and PDF resources, a
 * "words" field of extracted text. Concept maps are first numbered by depth through
 * numberConceptMap and numberNodes, and each concept–linking phrase–concept triple also becomes
 * its own "cmProp" document. The fields _allWords and _extraWords carry text from one call to the
 * next on the same builder.
 */
package nlk.indexer;

import edu.cyverix.net.proxy.URLProxyConn;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.CmapACLManager;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.client.DTProxy;
import nlk.dtservice.data.message.MessageHeader;
import nlk.event.dt.NewMsgAddedToDTEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.search.Hits;
import org.pdfbox.encryption.DecryptDocument;
import org.pdfbox.pdfparser.PDFParser;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDDocumentInformation;
import org.pdfbox.util.PDFTextStripper;
import org.textmining.text.extraction.WordExtractor;

/**
 * Builds Lucene documents from resources. A concept map yields more than
 * one document: one holding the map's information and one for each
 * concept - linking phrase - concept tuple.
 *
 * @see CMIndex
 */

public class DocumentBuilder implements Runnable, Serializable {

  /**
   * Read by processResourceInfo, which adds it as a lowercased "concepts" field when non-null and
   * then sets it to null, so only the first processResourceInfo call on a builder adds it; that
   * first call adds an empty field, since the value starts empty.
   */
  private String _extraWords = "";
  /**
   * Each findOrCreateDoc call appends to this text and writes the whole of it as "words", so a
   * second call on the same builder also carries the first resource's description, names, creator,
   * owner and keywords.
   */
  private String _allWords = "";
  public static String _indexFileName;
  public static String[] _stopWords = null;

  private boolean _im   = false;  
  /**
   * Passed from run() to processResourceInfo as its rec argument.
   */
  private boolean _rec  = true;

  /**
   * Parsed into an ObjectId in run(); it is null for a builder made from a message event.
   */
  private String _rid = "";

  /** Event carrying a new discussion thread message */
  private NewMsgAddedToDTEvt _evt = null;


  /**
   * Both flags default to true.
   */
  public DocumentBuilder(String rid) {
    this(rid,true, true);
  }

  /**
   * A null event makes run() take the resource path rather than addMessage().
   */
  public DocumentBuilder(String rid, boolean im,  boolean rec) {
    _rid = rid;
    _im  = im;
    _rec = rec;
    _evt = null;
  }

  /** A builder made for a discussion message indexes that message in run(). */
  public DocumentBuilder(NewMsgAddedToDTEvt evt) {
    // run() returns right after addMessage() for this builder, so the id and flags are never read.
    _rid = null;
    _im  = false;  
    _rec = false;
    _evt = evt;
  }


  /**
   * Returns the resource id string, or null for a message builder.
   */
  public String getName() {
    return _rid;
  }

  /**
   * Lowercases the value so a lowercase query term matches it, for example "Photosynthesis" is
   * stored as "photosynthesis"; a null value becomes an empty field rather than failing inside
   * Field.Text.
   */
  public Field CMLCField(String name, String val) {
    if (val == null) val = "";
    return Field.Text(name, val.toLowerCase());
  }

  /**
   * Keeps the case, which ids, paths and the "x" marker fields need; null again becomes an empty
   * field.
   */
  public Field CMField(String name, String val) {
    if (val == null) val = "";
    return Field.Text(name, val);
  }

  public void run() {

    // The event check comes first because a message builder has no resource id to look up.
    if (_evt != null) {
      addMessage();
      return;
    }
    try {
      // A ResioXcp from this lookup skips the rest, including the progress update at the end.
      ResourceInfo ri = PrivServer.getPrivServer().getResourceInfo(new ObjectId(_rid));

      // Concept maps, templates, folders and other non-delayable types go through
      // processResourceInfo with used set to false.
      if (!delayableResource(ri))
        processResourceInfo(ri, false, _rec); // resource is not used
      else {
        // A null document means findOrCreateDoc caught an error; the early return also skips
        // updateProgress.
        Document doc = findOrCreateDoc(ri, false);
        if (doc == null)
          return;

        MIMEType mt = ri.getResourceMIMETypeRef();
        String maj = mt.getMajorType();
        String min = mt.getMinorType();

        // Written as major/minor, for example "text/plain".
        doc.add(CMLCField("mimeType", new String(maj+"/"+min)));

        // Unrecognized major types are added as unknown.

        if (maj.equals("text")) {
          // Both the plain and the "x-" forms of each text minor type are accepted; any other text
          // minor type only prints a message, and no document is written for it.
          if (min.equals("url") || min.equals("x-url")) {
            addURL(ri, doc);
          } else if (min.equals("html") || min.equals("x-html")) {
            addHTML(ri, doc);
          } else if (min.equals("plain")) {
            addText(ri, doc);
          } else System.out.println(" ***** Indexer did not recognize the text minor type");
        } else if (maj.equals("application")) {
          // Other application minor types add no marker and write no document.
          if (min.equals("msword")) 
            addMSWord(ri, doc);
          else if (min.equals("pdf"))
            addPDF(ri, doc);
        } else if (maj.equals("image")) {
          addImage(doc);
        } else if (maj.equals("video")) {
          addMovie(doc);
        } else if (maj.equals("audio")) {
          addAudio(doc);
        } else if (maj.equals("x-cmapstylesheet")) {
          addStyleSheet(doc);
        } else if (maj.equals("x-cmapstylesheetgroup")) {
          addStyleSheetGroup(doc);
        } else if (maj.equals("x-cdt")) {
          addDiscussionThread(ri, doc);
        } else if (maj.equals("x-soup")) {
          addSoup(ri, doc);
        } else if (maj.equals("x-nlk-alias")) {
          addAlias(doc);
        } else if (maj.equals("x-unknown")) {
          addUnknown(doc);
        } else addUnknown(doc);
      }
      // Runs once for each resource that got this far, whatever its type.
      CMIndex.updateProgress();
      if (CMIndex._isf != null)
	CMIndex._isf.setIndexChanged(true);
    } catch (ResioXcp x) {
      System.out.println("Error getting resource info "+x);x.printStackTrace();
    }
  }

  /**
   * Extracts the PDF's text and its author, title and keywords; the "pdf" marker is added first,
   * and the document is written at the end even when reading or parsing fails.
   */
  private void addPDF(ResourceInfo ri, Document doc) {

    if (doc == null) return;
    String pdfData = "";
    URL url = null;
    doc.add(CMField("pdf", "x"));

    try {

      // The true argument asks the server for the original resource rather than a derived one.
      ResourceReader rr = getResourceReader(ri, true);
      // Files over the size limit are indexed with their metadata and marker only.
      if (!resourceTooBig(rr)) {
	url = rr.getURLToResource();
        // The path part of the resource URL is opened as a local file.
        FileInputStream in = new FileInputStream(url.getFile());
	String docText = null;
	try {

  	  String pdfText;
	  PDDocument pdfDoc=null;
      	  PDFParser pdfParser=null;
      	  PDFTextStripper pdfStripper=null;

	  pdfParser = new PDFParser(in);
      	  pdfParser.parse();
      	  pdfDoc = pdfParser.getPDDocument();

	  // When the parser yields no document, neither text nor metadata is added.
	  if (pdfDoc != null) {

      	    if (pdfDoc.isEncrypted()) {
        	//Just try using the default password and move on
        	DecryptDocument decrypter = new DecryptDocument( pdfDoc );
        	decrypter.decryptDocument( "" );
    	    }
    
    	    // The stripper returns the text of every page as one string.
    	    pdfStripper = new PDFTextStripper();
    	    pdfText = pdfStripper.getText(pdfDoc);
            docText = pdfText;
            pdfText.toLowerCase();
      
    	    PDDocumentInformation pdfInfo = pdfDoc.getDocumentInformation();

	    // Each of author, title and keywords is lowercased, and a null value becomes an empty
	    // field.
	    if (pdfInfo != null) {
              doc.add(CMLCField("author", pdfInfo.getAuthor()));
              doc.add(CMLCField("title", pdfInfo.getTitle()));
              doc.add(CMLCField("keywords", pdfInfo.getKeywords()));
            }

      	    pdfDoc.close();
          }
        } catch (Exception ioe) {
	  System.out.println("Caught an IOE from pdf extractor "+ioe);
	  ioe.printStackTrace();
        }

        // docText is still null when parsing threw, so no words field is added in that case.
        if (docText != null)
	  doc.add(CMLCField("words", docText));
      }
    } catch (Exception e) {
      System.out.println("Exception getting or parsing word file "+url);
      e.printStackTrace();
    }

    // This document is written whether or not text was extracted.
    CMIndex.writeIndex(doc);
  }

  /**
   * Converts the length in bytes to mebibytes and returns true above 5, for example 6,291,456
   * bytes gives 6.0 and true, while 5,242,880 bytes gives exactly 5.0 and false.
   */
  private boolean resourceTooBig(ResourceReader rr) {
    double resLen = -1.0;
    double resMb = -1.0;
    try {
      // When getResourceLength throws, resMb stays at -1 and the resource counts as small enough.
      double len = (double) (rr.getResourceLength());
      double mb = (double) (1024 * 1024);
      resMb = len / mb;
      System.out.println("Resource "+rr.getResourceInfo().getResourceName()+" has size "+resMb+" / "+len);
    } catch (ResioXcp x) { x.printStackTrace(); }

    if (resMb > 5) 
      return true;
    return false;
  }

  /**
   * Extracts the Word document's text into "words"; the "msword" marker and the write happen even
   * when extraction fails.
   */
  private void addMSWord(ResourceInfo ri, Document doc) {

    if (doc == null) return;
    String wdData = "";

    doc.add(CMField("msword", "x"));

    try {

      ResourceReader rr = getResourceReader(ri, true);
      if (!resourceTooBig(rr)) {

	URL url = rr.getURLToResource();
        FileInputStream in = new FileInputStream(url.getFile());
	WordExtractor word = new WordExtractor();
	String docText = null;
	try {
          // An IOException here leaves docText null, so only the marker and metadata are written.
          docText = word.extractText(in);
        } catch (IOException ioe) {
	  System.out.println("Caught an IOE from word extractor "+ioe);
        } finally {
          // Closing in finally releases the file whether or not extraction succeeded.
          try { in.close(); } catch (IOException x) { }
        }

        if (docText != null)
	  doc.add(CMLCField("words", docText));
      }
    } catch (Exception e) {
      System.out.println("Exception getting or parsing word file "+wdData);
      e.printStackTrace();
    }

    // Written in every case where doc is non-null.
    CMIndex.writeIndex(doc);
  }

  /**
   * This function takes a string and replaces any newline/carriage return
   * characters with spaces.
   */

  public String stripChars(String s) {
    // Each '\r' and '\n' becomes a space one for one, so length is kept, for example "a\r\nb"
    // becomes "a  b"; s must not be null.
    StringBuffer sb = new StringBuffer(s.replace('\r',' ').replace('\n',' '));
    return sb.toString();
  }

  /**
   * Returns true for the resource types that run() handles directly rather
   * than through processResourceInfo.
   */

  public boolean delayableResource(ResourceInfo ri) {
    // Exactly eleven major types return true; anything else, such as "x-cmap", "x-tpl" or
    // "x-nlk-project", returns false, and the comparison is exact and case-sensitive.
    boolean result = false;
    String maj = (ri.getResourceMIMETypeRef()).getMajorType();

    if (maj.equals("text") || maj.equals("image") || maj.equals("video") || 
	maj.equals("application") || maj.equals("audio") || maj.equals("x-unknown") ||
	maj.equals("x-cmapstylesheet") || maj.equals("x-cmapstylesheetgroup") ||
        maj.equals("x-cdt") || maj.equals("x-soup") || maj.equals("x-nlk-alias"))
      result = true;
    return result;
  }

  /**
   * this method adds the resource to the Lucene index.
   * 
   * @param ri the ResourceInfo of the resource to be added
   * @param isSR true if the resource is a SoupRef, and false otherwise.
   */

  void processResourceInfo(ResourceInfo ri, boolean isSR, boolean rec) {

    // For a resource used from a soup, a cycle recorded in the index info stops it from being
    // indexed again.
    if (isSR) {
      if (CMIndex._indexInfo.cycleExists(ri.getResourceId().toString()))
        return;
    }

    MIMEType mt = ri.getResourceMIMETypeRef();
    String maj = mt.getMajorType();
    String min = mt.getMinorType();

    Document doc = findOrCreateDoc(ri, isSR);
    if (doc == null) return;

    // See _extraWords: this is read once and cleared, so later calls on the same builder skip it.
    if (_extraWords != null)
      doc.add(CMLCField("concepts", _extraWords));
    _extraWords = null;

    if (isSR)  doc.add(CMField("resourceUsed", "x"));
    else doc.add(CMField("resourceNotUsed", "x"));

    doc.add(CMLCField("mimeType", new String(maj+"/"+min)));

    // Folders are registered as folder nodes, but only the two minor types below write a document;
    // other folder kinds only register their ACLs.
    if (maj.equals("x-nlk-project")) { // it's a folder
      CMIndex._indexInfo.addFolderNode(ri, null);

      if (min.equals("x-binary")) {
        addProject(doc);
      } else if (min.equals("x-nlk-knowledgemodel")) {
        addKnowledgeModel(doc);
      } 
  
      // Project id of the folder that holds this folder.
      ObjectId pid = ri.getCachedProjectId(); // the Id of project folder containing this resource

      // The ACLs of the folder that contains this folder and of this folder itself are registered,
      // so the documents of both are found by the access-control filter.
      CMIndex.masterAcl.addACL(pid, new ProjectACLLink(pid), ri.getResourceName());
      CMIndex.masterAcl.addACL(ri.getResourceId(), new ProjectACLLink(ri.getResourceId()), ri.getResourceName());

      if (false) {
        Vector folderTOC = null;
    
        try {
          folderTOC = PrivServer.getPrivServer().getFolderTOC(ri.getResourceId());
        } catch (ResioXcp x) {
          System.out.println("Got a resio exception reading the table of contents"+x);
        }
    
        if (folderTOC != null) {
          for (int i = 0; i < folderTOC.size(); i++) {
    	    ResourceInfo next = (ResourceInfo) folderTOC.get(i);
    	    if (next.getCachedProjectId() == null)
    	      next.cacheProjectId(ri.getResourceId());
    
    	    next.cacheServerId(ri.getCachedServerId());
            CMIndex._indexInfo.addFolderNode(ri, next);
            if (!CMIndex._indexInfo.cycleExists(next.getResourceId().toString()) && 
    		!CMIndex._indexInfo.alreadyIndexed(next.getResourceId().toString()))
              CMIndex._indexInfo.addIndexed(next.getResourceId().toString(), next.getResourceName());
    
          }
        }
      }
      // Returns so that folders never reach the concept map branches.
      return;

    } else if (maj.equals("x-tpl")) { // add a concept map, but mark it as template
      // The true flag marks the document with "template" instead of "cmap".
      addConceptMap(ri, doc, true);
    } else if (maj.equals("x-cmap")) { // look for concepts and moms
      // A map with the momFolderRef property gets only the "mom" marker; its concepts are not
      // indexed.
      if (ri.get("momFolderRef") != null) {
        addMOM(doc);
      } else 
        addConceptMap(ri, doc);
    } else {
      System.out.println("We should have never - EVER - reached this statement!");

      System.out.println("Got something:"+maj+" "+min);
      // Any other major type reaching this method is written as unknown.
      addUnknown(doc);
    }
  }

  /**
   * This method takes a node and concatenates the label with the node id
   * and returns it.
   *
   * @param con the node whose label is used
   * @return String with |, the label, |, and the node id
   */

  public String idxLabel(Node con) {
    // Produces "|label|id", with line breaks in the label turned into spaces, for example the
    // label "Water\ncycle" with id 7 gives "|Water cycle|7"; the id keeps equally labelled nodes
    // apart as table keys.
    return new StringBuffer().append("|").append(stripChars(con.getLabel())).append("|").append(con.getId()).toString();
  }

  /**
   * Depth data for one concept; distFromTop starts at Integer.MAX_VALUE and distFromLeaves at
   * Integer.MIN_VALUE so that the first Math.min or Math.max in numberNodes always replaces them,
   * and visited keeps a concept from being descended into twice.
   */
  public class Pair {
    public int distFromTop;
    public int distFromLeaves;
    public int numKids;
    public boolean visited;

    public Pair() {
      distFromTop = Integer.MAX_VALUE;
      distFromLeaves = Integer.MIN_VALUE;
      numKids = 0;
      visited = false;
    }

    /**
     * The visited flag stays false here.
     */
    public Pair (int d1, int d2, int k) {
      distFromTop = d1;
      distFromLeaves = d2;
      numKids = k;
    }
  }

  /**
   * Computes, for every concept of the map, its distance from the root
   * concepts (those without parents) and from the leaves, following
   * concept - linking phrase - concept connections.
   *
   * @param cm the concept map to number
   * @return table mapping each concept's idxLabel to its Pair
   */

  public Hashtable numberConceptMap(ConceptMap cm) {

    // All three tables are keyed by idxLabel: the Pair of each concept, the labels of its child
    // concepts and the labels of its parent concepts.
    Hashtable htIdxLabPairs  = new Hashtable();
    Hashtable htIdxLabelKids = new Hashtable();
    Hashtable htIdxLabelDads = new Hashtable();

    Connection con, con2;
    Concept nodeCon;
    Node x, y;
    Enumeration e = cm.getConceptRefs();
    while (e.hasMoreElements()) {
      nodeCon = (Concept) e.nextElement();
      htIdxLabPairs.put(idxLabel(nodeCon), new Pair());

      /* The parents, which are based on incoming connections */

      if (nodeCon.hasIncomingConnections()) {
	// For each incoming connection the linking phrase end is taken, and when the first node is not
	// a phrase, the second node is used; each incoming connection of that phrase then gives one
	// parent, so for A "causes" B, processing B adds "|A|..." to B's parents.
	Enumeration inCons = nodeCon.getIncomingConnectionRefs();
	while (inCons.hasMoreElements()) {
	  con = (Connection) inCons.nextElement();
          x = con.getFirstNodeRef();
          y = con.getSecondNodeRef();
          if (!(x instanceof LinkingPhrase)) {
            x = y;
          }

          Enumeration inCons1= x.getIncomingConnectionRefs();
    
          while (inCons1.hasMoreElements()) {
            con2 = (Connection) inCons1.nextElement();
            x = con2.getFirstNodeRef();
            y = con2.getSecondNodeRef();

            // Of the two ends of the phrase's connection, the one that is not the phrase is the
            // neighbouring concept.
            Node conObj2;
            if (x instanceof LinkingPhrase)
              conObj2 = y;
            else conObj2 = x;
              
    	    Vector dadsVec = (Vector) htIdxLabelDads.get(idxLabel(nodeCon)); 
    
    	    if (dadsVec == null)
    	      dadsVec = new Vector();
    
            dadsVec.add(idxLabel(conObj2));
    
    	    htIdxLabelDads.put(idxLabel(nodeCon), dadsVec);
          }
        }
      }

      /* The children, which are based on outgoing connections */

      if (nodeCon.hasOutgoingConnections()) {
	// Mirrors the parent step using outgoing connections, so for A "causes" B, processing A adds
	// "|B|..." to A's children.
	Enumeration outCons = nodeCon.getOutgoingConnectionRefs();
	while (outCons.hasMoreElements()) {
	  con = (Connection) outCons.nextElement();
          x = con.getFirstNodeRef();
          y = con.getSecondNodeRef();
          if (!(x instanceof LinkingPhrase)) {
            x = y;
          }

          Enumeration outCons1= x.getOutgoingConnectionRefs();
    
          while (outCons1.hasMoreElements()) {
            con2 = (Connection) outCons1.nextElement();
            x = con2.getFirstNodeRef();
            y = con2.getSecondNodeRef();

            Node conObj2;
            if (x instanceof LinkingPhrase)
              conObj2 = y;
            else conObj2 = x;
              
    	    Vector kidVec = (Vector) htIdxLabelKids.get(idxLabel(nodeCon)); 
    
    	    if (kidVec == null)
    	      kidVec = new Vector();
    
            kidVec.add(idxLabel(conObj2));
    
    	    htIdxLabelKids.put(idxLabel(nodeCon), kidVec);
          }
        }
      }

    }

    // Roots are the concepts with no parent entry; if every concept has a parent, for example in a
    // pure cycle, the list is empty and no Pair is numbered.
    Vector nums = new Vector();
    Enumeration all = htIdxLabPairs.keys();
    while (all.hasMoreElements()) {
      String key = (String) all.nextElement();
      Vector dads = (Vector) htIdxLabelDads.get(key);
      if (dads == null)
	nums.add(key);
    }

    String lab;
    for (int i = 0; i < nums.size(); i++) {
      lab = (String) nums.elementAt(i);
    }

    // Fills in each Pair through the table, so the returned table holds the results.
    numberNodes(nums, htIdxLabPairs, htIdxLabelDads, htIdxLabelKids);

    Pair p;

    all = htIdxLabPairs.keys();
    while (all.hasMoreElements()) {
      String key = (String) all.nextElement();
      p = (Pair) htIdxLabPairs.get(key);
    }

    return htIdxLabPairs;
  }

  /**
   * Numbers the tree below each root, starting at depth 0.
   */
  public void numberNodes(Vector rootLabels, Hashtable htIdxLabPairs, Hashtable htIdxLabelDads, Hashtable htIdxLabelKids) {

    Enumeration e = rootLabels.elements();
    while (e.hasMoreElements()) {
      numberNodes((String) e.nextElement(), htIdxLabPairs, htIdxLabelDads, htIdxLabelKids, 0);
    }
  }


  /**
   * Returns one more than the longest path from currLab down to a leaf; for the chain A→B→C, C
   * gets distFromTop 2, distFromLeaves 0 and returns 1, B gets 1, 1 and numKids 1 and returns 2,
   * and A gets 0, 2 and numKids 2 and returns 3.
   */
  public int numberNodes(String currLab, Hashtable htIdxLabPairs, Hashtable htIdxLabelDads, Hashtable htIdxLabelKids, int depth) {
    int allDescendants = 0;
    Pair curPair;
    int maxDescendants = 0;
    int mx = 0;

    Vector kidsVec = (Vector) htIdxLabelKids.get(currLab);
    if (kidsVec != null) {
      Enumeration allKidsEnum = kidsVec.elements();
      while (allKidsEnum.hasMoreElements()) {
	String kid = (String) allKidsEnum.nextElement();
	Pair p = (Pair) htIdxLabPairs.get(kid);
	int curNum = 0;
	// the call to numberNodes(kid) modifies the passed pair and we need to get a handle on it.
	if (!p.visited) { // we have not visited this node yet, so we number it now
	  // The kid is marked visited before recursing, so a concept reached again through another
	  // parent or a cycle is not descended into a second time.
	  p.visited = true;
	  htIdxLabPairs.put(kid, p);
	  curNum = numberNodes(kid, htIdxLabPairs, htIdxLabelDads, htIdxLabelKids, depth+1);
	} else {
	  // For an already visited kid, its stored height plus one stands in for the recursive result.
	  curNum = p.distFromLeaves + 1;
	}
        // Counts each kid plus the count stored in its Pair, so a concept shared by two branches
        // is counted in both.
        allDescendants += p.numKids + 1;
	if (curNum >= maxDescendants)
	  maxDescendants = curNum;
      }
    }

    Pair curPair2 = (Pair) htIdxLabPairs.get(currLab);
    // Math.min and Math.max keep the best values across more than one call for the same concept.
    curPair2.distFromTop = Math.min(curPair2.distFromTop, depth);
    curPair2.distFromLeaves = Math.max(curPair2.distFromLeaves, maxDescendants);
    curPair2.numKids = allDescendants;
    htIdxLabPairs.put(currLab, curPair2);
    return maxDescendants + 1;
  }


  /**
   * Adds the concepts, linking phrases, resources and comments of the
   * concept map to doc. Each concept - linking phrase - concept tuple is
   * also written as a separate document marked with "cmProp".
   */

  public void indexConceptMap(Document doc, ConceptMap cm, String cmLabel, ResourceInfo ri) {
    // Fields are added in a fixed order: depth bands, then per-concept links and resources, then
    // the text fields; triple documents copy only the fields that exist when they are made.
    if (cm == null) return;

    Vector subdocs = new Vector();
    int numLinks, inLinks;
    Node x;
    Node y;
    Node z;
    Connection con;
    Connection con2;

    // These fields are left out of each triple document, so a triple carries "cmProp" instead of
    // "cmap" and none of the map's link, depth or resource lists; "template" is not in the list
    // and is copied.
    String cm_excluded_names[] = {"cmap", "c0", "c1", "c2", "c3", "co",
                                  "in", "inLinks", "out", "outLinks", "resource",
                                  "usesResource", "conceptResource", "words"};

    StringBuffer cText = new StringBuffer();
    StringBuffer cidText = new StringBuffer();
    StringBuffer linkText = new StringBuffer();
    StringBuffer lidText = new StringBuffer();
    StringBuffer commentDisText = new StringBuffer();
    StringBuffer commentHidText = new StringBuffer();
    boolean hasLinks = false;
    boolean hasComDis = false;
    boolean hasComHid = false;

    StringBuffer c0 = new StringBuffer();
    StringBuffer c1 = new StringBuffer();
    StringBuffer c2 = new StringBuffer();
    StringBuffer c3 = new StringBuffer();
    StringBuffer co = new StringBuffer();

    // Concepts with distFromTop 0 to 3 go to c0 to c3; deeper or unnumbered concepts, whose
    // distFromTop is still Integer.MAX_VALUE, go to co, and labels within a field follow the
    // table's enumeration order.
    Hashtable htIdxLabPairs = numberConceptMap(cm);
    Pair p;
    String lab;

    Enumeration all = htIdxLabPairs.keys();
    while (all.hasMoreElements()) {
      lab = (String) all.nextElement();
      p = (Pair) htIdxLabPairs.get(lab);
      if (p.distFromTop == 0) {
	c0.append(lab+" ");
      } else if (p.distFromTop == 1) {
	c1.append(lab+" ");
      } else if (p.distFromTop == 2) {
	c2.append(lab+" ");
      } else if (p.distFromTop == 3) {
	c3.append(lab+" ");
      } else {
        co.append(lab+" ");
      }
    }

    // All five fields are added, even when empty.
    doc.add(CMField("c0", c0.toString()));
    doc.add(CMField("c1", c1.toString()));
    doc.add(CMField("c2", c2.toString()));
    doc.add(CMField("c3", c3.toString()));
    doc.add(CMField("co", co.toString()));

    // The map's own name leads the concept text.
    cText.append(cmLabel).append(" ");

    Vector resVec = new Vector(); // resource links, added as children of ri
    Concept nodeCon;

    // Concepts

    Enumeration e = cm.getConceptRefs();
    while (e.hasMoreElements()) {
      nodeCon = (Concept) e.nextElement();
      cText.append(stripChars(nodeCon.getLabel())).append(" ");
      // Each concept adds "{ |label|id }" to the id list.
      cidText.append(new StringBuffer().append("{ ").append(idxLabel(nodeCon)).append(" }").toString()).append(" ");

      /* count how many links go into and out of a particular node. */

      inLinks = 0;
      numLinks = 0;

      // Finds triples ending at this concept with the same two-hop walk as numberConceptMap; the
      // "in" field reads "{ this } { phrase } { source }", while field1 to field3 of the triple
      // document read source, phrase, this concept.
      if (nodeCon.hasIncomingConnections()) {
	Enumeration inCons = nodeCon.getIncomingConnectionRefs();
	while (inCons.hasMoreElements()) {
	  con = (Connection) inCons.nextElement();
          x = con.getFirstNodeRef();
          y = con.getSecondNodeRef();
          if (!(x instanceof LinkingPhrase)) {
	    z = x;
	    x = y;
	    y = z;
          }

          Enumeration inCons1= x.getIncomingConnectionRefs();
    
          while (inCons1.hasMoreElements()) {
            con2 = (Connection) inCons1.nextElement();
            z = con2.getFirstNodeRef();
            y = con2.getSecondNodeRef();
    
            // Takes the first node of the phrase's connection unless it is the phrase itself, then
            // the second.
            if (!(z instanceof LinkingPhrase)) {
	      y = z;
            } 
    
            doc.add(CMField("in", new StringBuffer().append("{ ").append(idxLabel(nodeCon)).append(" } { "). 
	                append(idxLabel(x)).append(" } { ").
			append(idxLabel(y)).append(" }").toString()));

            // Copied from doc as it stands now, so fields added later, such as concepts and words,
            // are not in the triple.
            Document inLinksDoc = copyFields(doc, cm_excluded_names);
            inLinksDoc.add(CMField("cmProp", "x"));
            inLinksDoc.add(CMField("field1", stripChars(y.getLabel())));
            inLinksDoc.add(CMField("field2", stripChars(x.getLabel())));
            inLinksDoc.add(CMField("field3", stripChars(nodeCon.getLabel())));
            subdocs.add(inLinksDoc);

	    // The count goes into "inLinks" as the label followed by the number, for example "|B|7 1";
	    // the field is missing for concepts without incoming connections.
	    inLinks++;
          }
        }
        doc.add(CMField("inLinks", new StringBuffer().append(idxLabel(nodeCon)).append(" ").append(String.valueOf(inLinks)).toString()));
      }

      // Mirrors the incoming step; a link A "causes" B is seen from both ends, so it yields two
      // triple documents with the same field1 to field3.
      if (nodeCon.hasOutgoingConnections()) {
	Enumeration outCons = nodeCon.getOutgoingConnectionRefs();
	while (outCons.hasMoreElements()) {
	  con = (Connection) outCons.nextElement();
          x = con.getFirstNodeRef();
          y = con.getSecondNodeRef();
          if (!(x instanceof LinkingPhrase)) {
	    z = x;
	    x = y;
	    y = z;
          }

          Enumeration outCons1= x.getOutgoingConnectionRefs();
    
          while (outCons1.hasMoreElements()) {
            con2 = (Connection) outCons1.nextElement();
            z = con2.getFirstNodeRef();
            y = con2.getSecondNodeRef();
    
            if (!(z instanceof LinkingPhrase)) {
	      y = z;
            } 
    
            doc.add(CMField("out", new StringBuffer().append("{ ").append(idxLabel(nodeCon)).append(" } { "). 
	                append(idxLabel(x)).append(" } { ").
			append(idxLabel(y)).append(" }").toString()));

            Document outLinksDoc = copyFields(doc, cm_excluded_names);
            outLinksDoc.add(CMField("cmProp", "x"));
            outLinksDoc.add(CMField("field1", stripChars(nodeCon.getLabel())));
            outLinksDoc.add(CMField("field2", stripChars(x.getLabel())));
            outLinksDoc.add(CMField("field3", stripChars(y.getLabel())));
            subdocs.add(outLinksDoc);

	    numLinks++;
          }
        }
	doc.add(CMField("outLinks", new StringBuffer().append(idxLabel(nodeCon)).append(" ").append(String.valueOf(numLinks)).toString()));
      }


      // R e s o u r c e s

      if (nodeCon.hasResourceGroups()) {
        // For each resource link on the concept, adds "resource" as "sid*pid*rid x", a
        // "usesResource" marker, and "conceptResource" tying the concept's idxLabel to the same
        // key and the link's name.
        Enumeration resEnum;
      	  for (Enumeration rs = nodeCon.getResourceGroupRefs(); rs.hasMoreElements();) {
      	    ResourceGroup rg = (ResourceGroup) rs.nextElement();
      	    for (resEnum = rg.getResourceLinkRefs(); resEnum.hasMoreElements();) {
      	      ResourceLink rl = (ResourceLink) resEnum.nextElement();
      	      String rlLabel = rl.getResourceName();
      	      String desc = rl.getResourceDescription();
      	      ResourceReference ref = rl.getResourceReferenceRef();
      	      ObjectId sid = ref.getServerId();
      	      ObjectId pid = ref.getProjectId();
      	      ObjectId rid = ref.getResourceId();

              String resStr = new StringBuffer().append(sid.toString()).append("*").append(pid.toString()).append("*").append(rid.toString()).toString();

              doc.add(CMField("resource", new StringBuffer().append(resStr).append(" x").toString()));
              doc.add(CMField("usesResource", "x"));
              // Collected links are registered as children of this map's resource after the
              // concept loop.
              resVec.add(rl);
              doc.add(CMField("conceptResource", new StringBuffer().append(idxLabel(nodeCon)).append(" ").append(resStr).append(" ").append(rlLabel).toString()));
            }
          }
        }

        // Comment texts on concepts and phrases are gathered into one shown text and one hidden
        // text.
        if (nodeCon.get("COMMENT_DISPLAY") != null) {
          commentDisText.append(" ").append((String) nodeCon.get("COMMENT_DISPLAY"));
          hasComDis = true;
        }

        if (nodeCon.get("COMMENT_NOT_DISPLAY") != null) {
          commentHidText.append(" ").append((String) nodeCon.get("COMMENT_NOT_DISPLAY"));
          hasComHid = true;
        }
    }

    // Registered even when resVec is empty.
    CMIndex._indexInfo.addChildren(ri, resVec);

    // Linking Phrases

    Enumeration e2 = cm.getLinkingPhraseRefs();
    // Phrase labels and "{ |label|id }" entries are gathered like those of concepts.
    while (e2.hasMoreElements()) {
      LinkingPhrase lnk = (LinkingPhrase) e2.nextElement();
      linkText.append(stripChars(lnk.getLabel())).append(" ");
      lidText.append(new StringBuffer().append("{ ").append(idxLabel(lnk)).append(" }").toString()).append(" ");

      hasLinks = true;
      if (lnk.get("COMMENT_DISPLAY") != null) {
        commentDisText.append(" ").append((String) lnk.get("COMMENT_DISPLAY"));
        hasComDis = true;
      }

      if (lnk.get("COMMENT_NOT_DISPLAY") != null) {
        commentHidText.append(" ").append((String) lnk.get("COMMENT_NOT_DISPLAY"));
        hasComHid = true;
      }
    }

    // The lowercased text serves search; the id list keeps its case.
    doc.add(CMLCField("concepts", cText.toString()));
    doc.add(CMField("idConcepts", cidText.toString()));

    // Phrase fields are added only when the map has at least one linking phrase.
    if (hasLinks) {
      doc.add(CMLCField("links", linkText.toString()));
      doc.add(CMField("idPhrases", lidText.toString()));
    }

    if (hasComDis) {
      doc.add(CMLCField("dispComment", commentDisText.toString()));
    }

    if (hasComHid) {
      doc.add(CMLCField("hidComment", commentHidText.toString()));
    }

    // Adds a second "words" value beside the one from findOrCreateDoc, made of the concept, phrase
    // and comment texts.
    doc.add(CMLCField("words", 
	     new StringBuffer().
		 append(cText.toString()).append(" ").
	         append(linkText.toString()).append(" ").
		 append(commentDisText.toString()).append(" ").
		 append(commentHidText.toString()).toString()));

    // The triple documents are written here, before addConceptMap writes the map's own document.
    if (subdocs.size() > 0) {
      CMIndex.writeIndex(subdocs);
    }

  }


  /**
   * Older variant of findOrCreateDoc. The "used" flag marks the document
   * with "resourceUsed" or "resourceNotUsed".
   */

  public synchronized Document findOrCreateDocOld(ResourceInfo ri, boolean used) { 

    // Builds the same base fields as findOrCreateDoc, except for read status; any Throwable makes
    // it return null.
    Document doc = null;
    Hits results = null;

    try {
      ObjectId so = ri.getCachedServerId();
      // With no cached server id, no document is built.
      if (so == null) { return null; }
      String str = so.toString();

      so = ri.getCachedServerId();
      str = so.toString();
      // Each ':' in the server id becomes 'a', for example "a:b" becomes "aab".
      str = str.replace(':', 'a');
      
      if (results != null && results.length() != 0) {
	if (results.length() == 1) { 
	  doc = new Document();
          CMIndex.delete(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), false);
	  results = null;
	  CMIndex.optimize();
	} else if (results.length() > 1) {
	  System.out.println("There are more than one documents that match sid,fid,rid 3-tuple. Big trouble.");
	  return null;
        }
      } else doc = new Document();

      doc.add(CMField("sid", str));
      doc.add(CMField("pid", ri.getCachedProjectId().toString()));
      doc.add(CMField("rid", ri.getResourceId().toString()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceDescription()).toString();
      doc.add(CMLCField("desc", ri.getResourceDescription()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceName()).toString();
      doc.add(CMField("title", ri.getResourceName()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceName()).toString();
      doc.add(CMLCField("title", ri.getResourceName()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceCreator()).toString();
      doc.add(CMLCField("creator", ri.getResourceCreator()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceOwner()).toString();
      doc.add(CMLCField("owner", ri.getResourceOwner()));

      if (ri.getTimeResourceAddedRef() != null)
        doc.add(CMField("created", ri.getTimeResourceAddedRef().toString()));
      if (ri.getTimeResourceModifiedRef() != null)
        doc.add(CMField("modified", ri.getTimeResourceModifiedRef().toString()));

      ObjectId pid = ri.getCachedProjectId();
      ObjectId rid = ri.getResourceId();

      doc.add(CMField("parents", getParentIds(pid, rid)));
      doc.add(CMField("knowledgeModelPath", getKMP(pid, rid)));
      doc.add(CMField("folderPath", getFP(pid, rid)));

      if (PrivServer.getPrivServer().isRemote())
        doc.add(CMField("server", PrivServer.getPrivServer().getOrganization()));
      else doc.add(CMField("server", "My Cmaps"));

      if (used)  doc.add(CMField("resourceUsed", "x"));
      else doc.add(CMField("resourceNotUsed", "x"));

      String keys = "";
      for (Enumeration ks = ri.getKeywords().elements(); ks.hasMoreElements();) {
        String key = (String) ks.nextElement();
        keys = new StringBuffer().append(keys).append(" ").append(key).toString();
      }
      _allWords = new StringBuffer().append(_allWords).append(" ").append(keys).toString();

      doc.add(CMLCField("words", _allWords));
      doc.add(CMLCField("keywords", keys));

      return doc;

    } catch (Throwable t) {
      System.out.println("DocumentBuilder::findOrCreateDoc::Error parsing query: " + t);
      return null;
    }

  }

  /**
   * Builds a new base document on every call, without searching the index; any Throwable, such as
   * a missing cached id, is caught and null is returned, which every caller in this file checks
   * for.
   */
  public synchronized Document findOrCreateDoc(ResourceInfo ri, boolean used) { 
    Hits results = null;
    try {
      Document doc = new Document();
      // ':' becomes 'a' in the server id, as in findOrCreateDocOld.
      doc.add(CMField("sid", ri.getCachedServerId().toString().replace(':', 'a')));
      doc.add(CMField("pid", ri.getCachedProjectId().toString()));
      doc.add(CMField("rid", ri.getResourceId().toString()));

      // Read status is checked at project level only, for the guest user.
      // If the cache has read data we use it, otherwise we check the server.

      boolean readStatus = false;

      // Cached ACL data for the project is used when present; otherwise the permission manager is
      // asked about a guest user, and a non-null answer counts as readable.
      if (CMIndex.masterAcl.hasReadData(ri.getCachedProjectId()))
        readStatus = CMIndex.masterAcl.everyoneCanRead(ri.getCachedProjectId());
      else {
        Vector userInfo = new Vector();
        userInfo.addElement("guest");
        userInfo.addElement("guest");
      
        Vector aclRefs = new Vector();
      
        aclRefs.addElement(userInfo);
        Object userVec = CmapACLManager.checkPermission(aclRefs, "read", ri.getCachedProjectId());
        if (userVec == null) readStatus = false;
        else readStatus = true;
      }
      
      // Stored lowercased as "visible" or "hidden".
      if (readStatus) {
        doc.add(CMLCField("readStatus", "visible"));
      } else {
        doc.add(CMLCField("readStatus", "hidden"));
      }

      // Each value is appended to the shared _allWords text as well as added as its own field.
      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceDescription()).toString();
      doc.add(CMLCField("desc", ri.getResourceDescription()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceName()).toString();
      // The name goes into "title" twice, once with its case kept and once lowercased.
      doc.add(CMField("title", ri.getResourceName()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceName()).toString();
      doc.add(CMLCField("title", ri.getResourceName()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceCreator()).toString();
      doc.add(CMLCField("creator", ri.getResourceCreator()));

      _allWords = new StringBuffer().append(_allWords).append(" ").append(ri.getResourceOwner()).toString();
      doc.add(CMLCField("owner", ri.getResourceOwner()));

      if (ri.getTimeResourceAddedRef() != null)
        doc.add(CMField("created", ri.getTimeResourceAddedRef().toString()));
      if (ri.getTimeResourceModifiedRef() != null)
        doc.add(CMField("modified", ri.getTimeResourceModifiedRef().toString()));

      ObjectId pid = ri.getCachedProjectId();
      ObjectId rid = ri.getResourceId();

      // Parent folder ids, knowledge model path and folder path come from the helpers at the end
      // of this class.
      doc.add(CMField("parents", getParentIds(pid, rid)));
      doc.add(CMField("knowledgeModelPath", getKMP(pid, rid)));
      doc.add(CMField("folderPath", getFP(pid, rid)));

      // A remote server is named by its organization; otherwise a fixed label is used.
      if (PrivServer.getPrivServer().isRemote())
        doc.add(CMField("server", PrivServer.getPrivServer().getOrganization()));
      else doc.add(CMField("server", "My Cmaps"));

      if (used)  doc.add(CMField("resourceUsed", "x"));
      else doc.add(CMField("resourceNotUsed", "x"));

      // Keywords are joined with a leading space each, for example ["a", "b"] gives " a b".
      String keys = "";
      for (Enumeration ks = ri.getKeywords().elements(); ks.hasMoreElements();) {
        String key = (String) ks.nextElement();
        keys = new StringBuffer().append(keys).append(" ").append(key).toString();
      }
      _allWords = new StringBuffer().append(_allWords).append(" ").append(keys).toString();

      // Writes the whole accumulated _allWords, not only this resource's part.
      doc.add(CMLCField("words", _allWords));
      doc.add(CMLCField("keywords", keys));
      return doc;
    } catch (Throwable t) {
      System.out.println("DocumentBuilder::findOrCreateDoc::Error parsing query: " + t);
      t.printStackTrace();
      return null;
    }

  }

  /**
   * sId appears only in the error message; null is returned on any failure, and other Throwables
   * are dropped silently.
   */
  public synchronized ResourceReader getResourceReader(ObjectId sId, ObjectId pid, ObjectId rid) {
    try {
      ResourceReader rr = null;
      rr = PrivServer.getPrivServer().getResourceReader(pid, rid);
      if (rr == null)
	System.out.println("Could not get resource reader for "+pid+", "+rid);
      return rr;
    } catch (ResioXcp x) {
      System.out.println("Error getting resource on builtin server "+x);
      System.out.println("Could not get resource reader for "+sId+", "+pid+", "+rid);
      x.printStackTrace();
    } catch (Throwable t) { } 

    return null;
  }

  public synchronized ResourceReader getResourceReader(ResourceInfo ri) {
    return getResourceReader(ri, false);
  }

  /**
   * getOriginalResource is passed through to the server; null is returned when reading fails.
   */
  public synchronized ResourceReader getResourceReader(ResourceInfo ri, boolean getOriginalResource) {
    try {
      ResourceReader rr = null;
      rr = PrivServer.getPrivServer().getResourceReader(ri.getCachedProjectId(), ri.getResourceId(), "", getOriginalResource);
      if (rr == null)
	System.out.println("Could not get resource reader for "+ri.getCachedProjectId()+", "+ri.getResourceId());
      return rr;
    } catch (ResioXcp x) {
      System.out.println("CMIndex.getResourceReader throwing error "+x);
    } catch (Throwable t) { } 
    return null;
  }

  public void addConceptMap(ResourceInfo ri, Document doc) {
    addConceptMap(ri, doc, false);
  }
  /**
   * Reads the map, marks the document as map or template, writes its triple documents through
   * indexConceptMap, records the resource in the index info, and then writes the map's own
   * document.
   */
  public void addConceptMap(ResourceInfo ri, Document doc, boolean cmapTemplate) {
    ConceptMap cm = null;
    ResourceReader rr = null;
    if (doc == null) {
      System.out.println("Document was null so we can't add it to the index");
      return;
    }

    rr = getResourceReader(ri);

    if (rr != null) {
      try {
        // A read failure, including a resource that is not a ConceptMap, is caught and leaves cm
        // null.
        cm = (ConceptMap) rr.readResource();
      } catch (Exception e) {
	System.out.println("CMIndex.addConceptMap: Caught an exception reading resource from "+rr+" : "+e);
      }
  
      if (cm != null) {
        // These are the stored string values that findOrCreateDoc added.
        String sid = doc.get("sid");
        String pid = doc.get("pid");
        String rid = doc.get("rid");
  
        ObjectId os = null;
        os = ri.getCachedServerId();
  
        os = ri.getCachedProjectId();
        ObjectId or = ri.getResourceId();
        if (cmapTemplate)
          doc.add(CMField("template", "x"));
        else doc.add(CMField("cmap", "x"));
  
        indexConceptMap(doc, cm, ri.getResourceName(), ri);

        ObjectId myRootFolderId = null;
  
        try {
  	  myRootFolderId = PrivServer.getPrivServer().getRootFolderId(); 
        } catch (ResioXcp x) {
  	  System.out.println("Error getting priv server "+x);
  	  myRootFolderId = new ObjectId();
        }
  
  
        // Recorded under the string id taken from the document.
        CMIndex._indexInfo.addIndexed(rid, ri.getResourceName());
  
        if (os != myRootFolderId) {
	  // Clears the folders recorded for this id before registering it under pid.
	  CMIndex._indexInfo.resetIdInFolders(rid);
          CMIndex._indexInfo.addFolderNode(pid, rid);
        }
  
        CMIndex.writeIndex(doc);
      } else System.out.println("Concept map was null, so we can't add it to the index");
    } else System.out.println("Resource reader was null, so we can't add cmap to index");
  }

  /**
   * Reads the content of the resource, which holds a url, and returns its
   * first line.
   */

  public String getURLString(ResourceInfo ri) {

    // Returns the first line of the resource's content, or whatever was read before an
    // IOException.
    String data = "";

    BufferedInputStream bin = null;
    URLConnection conn = null;

    try {
      conn = URLProxyConn.openConnection(getResourceReader(ri, true).getURLToResource());
      if (conn != null) {
        bin = new BufferedInputStream(conn.getInputStream());
  
        // wait briefly, perhaps we just have a slow connection
  
        int count = 0;
        // Waits up to 10 times 10 ms for the first bytes to arrive.
        while (bin.available() <= 0 && count < 10) {
          try { Thread.sleep(10); count++;} catch (Exception e) { }
        }
    
        int bytes_avail = 0;
        bytes_avail = bin.available();
        // Reads whatever is available, sleeping 10 ms between chunks, until available() reports 0;
        // the bytes are decoded with the platform's default charset.
        while (bytes_avail != 0) {
          byte[] bytes = new byte[bytes_avail];
          int curBytes = 0;
          curBytes = bin.read(bytes, 0, bytes_avail);
          data = new StringBuffer().append(data).append(new String(bytes)).toString();
          try {Thread.sleep(10);} catch (Exception e) {}
          bytes_avail = bin.available();
        }
        // Cuts at the first '\n' and then at the first '\r', so "line1\r\nline2" becomes "line1".
        int idx = data.indexOf('\n');
        if (idx != -1)
          data = data.substring(0, idx);
        idx = data.indexOf('\r');
        if (idx != -1)
          data = data.substring(0, idx);
      }
    } catch (IOException x) {
      x.printStackTrace();
    } finally {
      try {bin.close(); } catch (Exception x) { System.out.println("Exception trying to addURL "+x); }
    }
    return data;
  }

  /**
   * The url resources hold a url; the text of the page it points to is
   * indexed as the resource's words.
   */

  public synchronized void addURL(ResourceInfo ri, Document doc) {

    // Uses the first line of the resource as a web address and indexes the text of that page.
    if (doc == null) return;

    try {
      String docData = "", data="";
      URL url = null;

      data = getURLString(ri);
      // Text that is not a valid URL throws MalformedURLException, and no document is written.
      url = new URL(data);
      if (url != null) {
        docData = getPageText(url, ri);
        if (docData == null) {
          docData = "";
        }
        // A page that cannot be read gives an empty words field rather than none.
        doc.add(CMLCField("words", docData));
      }
      doc.add(CMField("text", "x"));
      CMIndex.writeIndex(doc);

    } catch (MalformedURLException e) {
        System.out.println("Malformed url exception: "+e);
    } catch (IOException e) {
      System.out.println("IO Exception: "+e);
    }

  }

  /** The text of the page's title and body, its tags left out; null when it cannot be read. */
  public String getPageText(URL url, ResourceInfo ri) {
    final StringBuffer text = new StringBuffer();
    Reader in = null;
    try {
      in = new InputStreamReader(URLProxyConn.openConnection(url).getInputStream());
      // Each run of text between tags is appended with a trailing space; the true argument tells
      // the parser to ignore any charset change the page declares.
      new javax.swing.text.html.parser.ParserDelegator().parse(in, new javax.swing.text.html.HTMLEditorKit.ParserCallback() {
        public void handleText(char[] data, int pos) { text.append(data).append(' '); }
      }, true);
    } catch (IOException e) {
      System.out.println("Could not read the page " + url + ": " + e);
      return null;
    } finally {
      if (in != null)
        try { in.close(); } catch (IOException x) { }
    }
    return text.toString();
  }

  /**
   * Indexes the text of the stored HTML file; without a reader or URL, only the marker is written.
   */
  public void addHTML(ResourceInfo ri, Document doc) {

    if (doc == null) return;

    try {
      ResourceReader rr = getResourceReader(ri, true);
      URL url = (rr == null) ? null : rr.getURLToResource();
      if (url != null) {
        String docData = getPageText(url, ri);
        if (docData == null) {
  	  docData = "";
        }
        doc.add(CMLCField("words", docData));
      }
      doc.add(CMField("text", "x"));
      CMIndex.writeIndex(doc);
    } catch (MalformedURLException e) {
      System.out.println("Malformed url exception: "+e);
    } catch (IOException e) {
      System.out.println("IO Exception: "+e);
    }
  }

  /**
   * Streams the plain text into "words"; nothing is written when the reader or its URL is missing.
   */
  public void addText(ResourceInfo ri, Document doc) {
    if (doc == null) return;

    URL url = null;
    Reader inr = null;
    BufferedReader bfr = null;

    try {
      ResourceReader rr = getResourceReader(ri, true);
      url = (rr == null) ? null : rr.getURLToResource();
      if (url != null) {
        bfr = new BufferedReader(new InputStreamReader(URLProxyConn.openConnection(url).getInputStream()));
        inr = bfr;
        if (inr != null) {
          // Lucene reads this Reader when the document is indexed, so writeIndex must run before
          // the finally block closes it.
          doc.add(Field.Text("words", bfr));
        }
        doc.add(CMLCField("text", "x"));
  
        CMIndex.writeIndex(doc);
      }
    } catch (MalformedURLException e) {
        System.out.println("Malformed url exception: "+e);
    } catch (IOException e) {
      System.out.println("IO Exception: "+e);
    } finally { 
      try {bfr.close(); } catch (Exception x) { System.out.println("Exception adding text "+x); }
    }
  }

  public void addProject(Document doc) {
    if (doc == null) return;
    doc.add(CMField("project", "x"));
    CMIndex.writeIndex(doc);
  }

  public void addKnowledgeModel(Document doc) {
    if (doc == null) return;

    doc.add(CMField("knowledgeModel", "x"));
    CMIndex.writeIndex(doc);
  }

  /**
   * Returns a new document holding the same Field objects as doc, except those whose name exactly
   * matches an excluded name; every field of a repeated name is copied.
   */
  public Document copyFields(Document doc, String[] excluded) {
    Field fld;
    Document cp = new Document();
    for (Enumeration e = doc.fields(); e.hasMoreElements();) {
      fld = (Field) e.nextElement();
      boolean copy = true;
      for (int i = 0; i < excluded.length; i++) {
        if (fld.name().equals(excluded[i]))
          copy = false;
      }
      if (copy) {
        cp.add(fld);
      }
    }
    return cp;
  }

  /**
   * Written through the list form of writeIndex rather than the single-document form.
   */
  public void addSoup(ResourceInfo ri, Document doc) {
    if (doc == null) return;
    Vector v = new Vector();

    doc.add(CMField("soup", "x"));
    v.add(doc);

    CMIndex.writeIndex(v);
  }

  public void addAlias(Document doc) {
    if (doc == null) return;
    doc.add(CMField("alias", "x"));
    CMIndex.writeIndex(doc);
  }

  public void addMOM(Document doc) {
    if (doc == null) return;
    doc.add(CMField("mom", "x"));
    CMIndex.writeIndex(doc);
  }

  /**
   * Indexes the message carried by the event.
   */
  private void addMessage() {
    addMessage(_evt._msgId, _evt._userName, _evt._subject, _evt._messageText, _evt._dtResourceInfo);
  }

  /**
   * Builds a message document tied to its thread's sid, pid and rid; its words are the sender,
   * subject and body joined by spaces.
   */
  private void addMessage(String msgId, String userName, String subject, String messageText, ResourceInfo dtResourceInfo) {
    Document doc = new Document();
    doc.add(CMField("msgid", msgId));
    doc.add(CMField("creator", userName));
    doc.add(CMLCField("subject", subject));
    doc.add(CMLCField("words", 
    new StringBuffer().append(userName).append(" ").append(subject).append(" ").append(messageText).toString()));
    doc.add(CMField("sid", dtResourceInfo.getCachedServerId().toString()));
    doc.add(CMField("pid", dtResourceInfo.getCachedProjectId().toString()));
    doc.add(CMField("rid", dtResourceInfo.getResourceId().toString()));
    doc.add(CMField("dtmsg", "x"));
    // a hit is listed under its thread's title and type
    doc.add(CMField("title", dtResourceInfo.getResourceName()));
    // The thread's MIMEType is stored lowercased through its toString form.
    doc.add(CMLCField("mimeType", dtResourceInfo.getResourceMIMETypeRef().toString()));

    CMIndex.writeIndex(doc);
  }


  /**
   * Writes the thread document first, then one document for each message.
   */
  public void addDiscussionThread(ResourceInfo ri, Document doc) {
    if (doc == null) return;
    doc.add(CMField("discussionThread", "x"));

    CMIndex.writeIndex(doc);

    // Each message of the thread is indexed as its own document

    DTProxy _dtProxy = new DTProxy(ri.getResourceId());
    // An exception while reading messages is printed; messages already written stay in the index.
    DiscussionThread dt = null;
    try {
      dt = _dtProxy.getDiscussionThread(ri.getCachedServerId(), ri.getCachedProjectId(), ri, "guest", "guest", SearchMod.getModule(), SearchMod.getCore(), false);
      MessageHeader[] msgHdrs = dt.getHeaders(null);

      if (msgHdrs != null) {
        for (int i = 0; i < msgHdrs.length; i++) {
          // Each body is fetched by the header's message id.
          String body = (dt.getMessage(msgHdrs[i].getMsgId(),new Boolean(false))).getMessage();
          String msgId = msgHdrs[i].getMsgId();
          String creatorName = msgHdrs[i].getSender().getFullName();
          String subject = msgHdrs[i].getSubject();

          addMessage(msgId, creatorName, subject, body, ri);
        }
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }

  }

  public void addStyleSheet(Document doc) {
    if (doc == null) return;
    doc.add(CMField("styleSheet", "x"));
    CMIndex.writeIndex(doc);
  }

  public void addStyleSheetGroup(Document doc) {
    if (doc == null) return;
    doc.add(CMField("styleSheetGroup", "x"));
    CMIndex.writeIndex(doc);
  }

  public void addImage(Document doc) {
    if (doc == null) return;
    doc.add(CMField("image", "x"));
    CMIndex.writeIndex(doc);
  }

  public void addMovie(Document doc) {
    if (doc == null) return;
    doc.add(CMField("movie", "x"));
    CMIndex.writeIndex(doc);
  }

  public void addAudio(Document doc) {
    if (doc == null) return;
    doc.add(CMField("audio", "x"));
    CMIndex.writeIndex(doc);
  }

  public void addUnknown(Document doc) {
    if (doc == null) return;
    doc.add(CMField("unknown", "x"));
    CMIndex.writeIndex(doc);
  }


  /**
   * Joins the folder ids on the path to the resource, each with a leading space, for example " f1
   * f2"; on a ResioXcp it returns what it had gathered.
   */
  public static String getParentIds(ObjectId pid, ObjectId rid) {
    ObjectId objId;
    String ids = "";

    try {
      Vector v = PrivServer.getPrivServer().getFolderIdPathToResource(pid, rid);
      Enumeration e = v.elements();
      while (e.hasMoreElements()) {
        objId = (ObjectId) e.nextElement();
        ids = new StringBuffer().append(ids).append(" ").append(objId.toString()).toString();
      }
    } catch (ResioXcp x) {
      System.out.println("Caught an exception getting parent ids "+x);
    }
    return ids;
  }

  /**
   * Walks the path from its last element to its first and puts a separator after each name, so
   * ["c", "b", "a"] gives "a/b/c/" where the separator is '/'.
   */
  public String getKMP(ObjectId pid, ObjectId rid) {
    String kmp = "";

    try {
      Vector v = PrivServer.getPrivServer().getKnowledgeModelPathToResource(pid, rid);
      for (int i = v.size()-1; i >= 0; i--) 
	kmp = new StringBuffer().append(kmp).append((String) v.get(i)).append(File.separator).toString();
    } catch (ResioXcp x) {
      System.out.println("Caught an exception getting kmp "+x);
    }
    return kmp;
  }

  /**
   * Walks the path from its last element to its first and puts a separator before each resource
   * name, so names ["c", "b", "a"] give "/a/b/c" where the separator is '/'.
   */
  public String getFP(ObjectId pid, ObjectId rid) {
    String fp = "";

    try {
      Vector v = PrivServer.getPrivServer().getResourceInfoPathToResource(pid, rid);
      for (int i = v.size()-1; i >= 0; i--) {
	ResourceInfo ri = (ResourceInfo) v.get(i);
        fp = new StringBuffer().append(fp).append(File.separator).append(ri.getResourceName()).toString();
      }
    } catch (ResioXcp x) {
      System.out.println("Caught an exception getting kmp "+x);
    }
    return fp;
  }
}
