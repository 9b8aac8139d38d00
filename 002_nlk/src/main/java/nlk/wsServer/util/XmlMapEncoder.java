package nlk.wsServer.util;

import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapComponent;

/**
 * This class encodes a cmap to an xml format. You can call getEncodedMap() to
 * generate the map from any CmapComponent or from an instance of a ConceptMap.
 * 
 * <br><br><br>Below the current format used for encoding the map:
 * 
 * <br><br><br>encodedmap, mapID, mapTitle, 
 * <br>conceptList, 
 * <br>(concept, label, id:0..n)*, 
 * <br>linkingPhraseList, 
 * <br>(linkingPhrase, label, id:0..n)*, 
 * <br>relationList, 
 * <br>(rel, fromID, toID, lpID)*, 
 * <br>selectedConceptList, 
 * <br>(concept, id)*, 
 * <br>/encodedmap
 */
public class XmlMapEncoder {
    
    /**
     * Positions in these arrays are the ids written to the output, and every rel and selected
     * concept refers to them. _concepts is filled on the first encode and reused afterwards,
     * because getConcepts returns it once it is set. _lphrases is collected anew each time.
     */
    private Concept[] _concepts = null;
    private LinkingPhrase[] _lphrases = null;
    private ConceptMap _cmap = null;
    private CMapComponent _cmc = null;
    
    /**
     * Each of these characters becomes a space in labels, and a double quote becomes a single
     * quote, before escaping. So labels keep no line breaks, tabs, angle brackets, periods, commas
     * or colons.
     */
    public static final String INVALID_CHARS = "\r\t\n<>.,:";
    
    /**
     * Will use the cmap as the source of for the encoding operation.
     * 
     * @param cmap the map to encode
     * @throws NullPointerException if the given cmap is null
     */
    public XmlMapEncoder(ConceptMap cmap) {
        if (cmap == null)
            throw new NullPointerException("cmap");
        _cmap = cmap;
    }
    
    /**
     * Will use the given CMapComponent as the source of the encoding operation.
     * 
     * @param cmc the component whose map and selection are encoded
     * @throws NullPointerException if the given cmapComponent is null
     */
    public XmlMapEncoder(CMapComponent cmc) {
        if (cmc == null)
            throw new NullPointerException("cmc");
        _cmc = cmc;
        // The map is taken from the component now, but the selection is read only when the map is
        // encoded.
        _cmap = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
    }
    
    /**
     * Generates a String with the encoded map from the source given to the
     * class constructor
     * 
     * @return the encoded map, or null if the encoding failed
     */
    public String getEncodedMap() {
        // Any runtime failure ends up here and yields null rather than a partial document.
        // Examples are a null label, a count that does not match the map's enumeration, or a
        // phrase pointing at a non-concept.
        try {
            return doEncode();
        } catch (Exception ex) {
            System.out
                .println("XmlMapEncoder :: A problem ocurred "
                    + " while trying to encode: ");
            ex.printStackTrace();
            return null;
        }
        
    }
    
    /**
     * This method does the encoding and returns a string with the encoded cmap.
     * 
     * @return the encoded map
     */
    private String doEncode() {
        Enumeration e;
        Connection conn;
        
        _concepts = getConcepts();
        
        _lphrases = getLinkingPhrases();
        
        String id = _cmap.getId().toString();
        // A null resource name stays null after escaping and is appended as the text "null".
        String name = escapeXml(_cmap.getResourceInfoRef().getResourceName());
        
        // The declaration names ISO-8859-1, but this method returns a String. Whoever writes it
        // out must use that charset for the declaration to be accurate.
        StringBuffer sb = new StringBuffer();
        
        // xml header
        sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        
        sb.append("<encodedmap version=\"3.0\">\n");
        
        sb.append("<mapID>").append(id).append("</mapID>\n");
        sb.append("<mapTitle>").append(name).append("</mapTitle>\n");
        
        sb.append("<conceptList>\n");
        if (_concepts != null) {
            for (int i = 0; i < _concepts.length; i++) {
                
                String label = cleanLabel(_concepts[i].getLabel());
                
                sb.append("  <concept").append(" label=\"").append(label)
                    .append("\"").append(" id=\"").append(i).append("\"/>\n");
            }
        }
        sb.append("</conceptList>\n");
        
        sb.append("<linkingPhraseList>\n");
        if (_lphrases != null) {
            for (int i = 0; i < _lphrases.length; i++) {
                String label = cleanLabel(_lphrases[i].getLabel());
                sb.append("  <linkingPhrase").append(" label=\"")
                    .append(label).append("\"").append(" id=\"").append(i)
                    .append("\"/>\n");
            }
        }
        sb.append("</linkingPhraseList>\n");
        
        sb.append("<relationList>\n");
        
        // relations
        for (int i = 0; i < _concepts.length; i++) {
            Concept con = _concepts[i];
            Node targetNode = null;
            
            int sourceX = findNodeIndex(con, _concepts);
            
            // for each outgoing connection of the concept
            // print the relation
            for (e = con.getOutgoingConnectionRefs(); e.hasMoreElements();) {
                // a direct concept-to-concept relation has lpID -1
                int linkX = -1;
                int targetX = -1;
                
                conn = (Connection) e.nextElement();
                targetNode = conn.getSecondNodeRef();
                
                // This writes one rel per target of the phrase. A phrase with two targets gives
                // two rels sharing fromID and lpID, and a phrase with no targets gives none.
                // Targets are cast to Concept, so any other node there aborts the whole encoding.
                if (targetNode instanceof LinkingPhrase) {
                    LinkingPhrase lf = (LinkingPhrase) targetNode;
                    linkX = findNodeIndex(lf, _lphrases);
                    
                    // for each outgoing node of the linking phrase
                    // in other words, all the targets
                    for (Enumeration e2 = lf.getOutgoingConnectionRefs(); e2
                        .hasMoreElements();) {
                        targetNode = ((Connection) e2.nextElement())
                            .getSecondNodeRef();
                        
                        targetX = findNodeIndex((Concept) targetNode, _concepts);
                        
                        sb.append("  <rel").append(" fromID=\"").append(
                            sourceX).append("\"").append(" toID=\"").append(
                            targetX).append("\"").append(" lpID=\"").append(
                            linkX).append("\"/>\n");
                    }
                    
                } else if (targetNode instanceof Concept) {
                    
                    // This is a direct concept-to-concept link, so lpID stays -1. Targets that are
                    // neither a linking phrase nor a concept are skipped with no rel.
                    targetX = findNodeIndex((Concept) targetNode, _concepts);
                    
                    sb.append("  <rel").append(" fromID=\"").append(sourceX)
                        .append("\"").append(" toID=\"").append(targetX)
                        .append("\"").append(" lpID=\"").append(linkX).append(
                            "\"/>\n");
                    
                }
            }
        }
        sb.append("</relationList>\n");
        
        sb.append("<selectedConceptList>\n");
        if (_cmc != null) { // we will print the selected concepts only if
            // the source is the cmapComponent itself
            Enumeration selected = _cmc.getSelectedGraphicalEntitys();
            while (selected.hasMoreElements()) {
                Object o = selected.nextElement();
                // Only selected concepts are listed. A selected concept not found in the map is
                // written with id -1.
                if (o instanceof GraphicalConcept) {
                    GraphicalConcept gc = (GraphicalConcept) o;
                    int index = findNodeIndex(gc.getConceptRef(), _concepts);
                    
                    sb.append("  <concept").append(" id=\"").append(index)
                        .append("\"/>\n");
                }
            }
        }
        sb.append("</selectedConceptList>\n");
        
        sb.append("</encodedmap>");
        
        return sb.toString();
    }
    
    protected Concept[] getConcepts() {
        // Once set, the cached array is returned even if the map has changed since.
        if (_concepts != null)
            return _concepts;
        
        ConceptMap cmap = _cmap;
        int numberOfConcepts = cmap.getNumConcepts();
        // The array is sized by getNumConcepts, so the enumeration must yield exactly that many
        // concepts. More throws; fewer leaves null slots that fail when their label is read.
        Concept[] c = new Concept[numberOfConcepts];
        Enumeration e;
        
        int i = 0;
        // collect the concepts; the array position is the concept's id
        for (e = cmap.getConceptRefs(); e.hasMoreElements();) {
            
            Concept con = (Concept) e.nextElement();
            
            c[i++] = con;
        }
        return c;
    }
    
    /**
     * Returns the first position whose entry equals node, or -1 when none does. Matching uses
     * equals, not identity, and every slot of all must be non-null.
     */
    protected int findNodeIndex(Node node, Node[] all) {
        int index = -1;
        for (int i = 0; i < all.length; i++) {
            if (all[i].equals(node)) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Example: Tom & "Jerry". becomes Tom &amp; 'Jerry'. The quote swap and the period-to-space
     * step run before trim and escaping, so only & is left to escape. A null label throws here.
     */
    protected String cleanLabel(String label) {
        label = label.replace('"', '\'');
        for (int i = 0; i < INVALID_CHARS.length(); i++) {
            label = label.replace(INVALID_CHARS.charAt(i), ' ');
        }
        return escapeXml(label.trim());
    }
    
    /**
     * Replaces the characters that would break the surrounding markup with
     * their entities.
     */
    private String escapeXml(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    protected LinkingPhrase[] getLinkingPhrases() {
        
        ConceptMap cmap = _cmap;
        int numberOfLPhrase = cmap.getNumLinkingPhrases();
        
        // This follows the same count rule as getConcepts, sized by getNumLinkingPhrases.
        LinkingPhrase[] lf = new LinkingPhrase[numberOfLPhrase];
        
        Enumeration e;
        int i = 0;
        // collect the linking phrases; the array position is the phrase's id
        for (e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();) {
            
            LinkingPhrase l = (LinkingPhrase) e.nextElement();
            
            lf[i++] = l;
        }
        return lf;
    }
    
}
