package nlk.wsServer.util;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.indexer.ws.MapEncoderV3;
import nlk.util.CMapComponent;

/**
 * Encodes a ConceptMap as one string of named sections, each written as "#Name[data]". Relations,
 * root, selected and path sections refer to concepts and linking phrases by their position in the
 * arrays built here, so every section must use the same arrays.
 */
public class EnhancedMapEncoder extends MapEncoderV3
{
    /**
     * This string is printed at the begining of each section.
     */
    public static final String   SECTION_SEP = "#";
    
    /**
     * This is the string each encoded section starts with.
     */
    public static final String   SECTION_BEGIN = "[";
    
    /**
     * This is the string each encoded section ends with.
     */
    public static final String   SECTION_END = "]";

    
    /**
     * This is the separator used between strings in a listing.
     */
    public static final String   CONCEPT_SEP = ";";

    /**
     * This is the separator used between relationships in a listing.
     */
    public static final String   CONC_REL_SEP = "^";
    
    
    /**
     * This is the separator that separates a concept index from 
     * a linking phrase index inside a relation-section.
     */    
    public static final String   CONC_LP_IDX_SEP = ",";

    /**
     * This is the separator that separates a source-section from 
     * a target-section separator inside a relation.
     */
    public static final String   CONC_IDX_REL_SEP = "|";    

    /**
     * This is the separator that separates the index-sections of all linking
     * phrases for a concept relationship.
     */
    public static final String   LP_LP_IDX_SEP = ":";

    /**
     * Separates the concept and linking phrase indexes in the path section.
     */
    public static final String PATH_INDEX_SEP = ",";

    /**
     * These are the different shortest paths that are encoded inside the same
     * path array section.
     */
    public static final String PATH_SEP = "|";    

    
    /**
     * These are the invalid chars in a label.  
     * These strings will not appear in an encoded concept/linking phrase listing.
     * Specifically, the delimiters for encoded listings such as the
     * linking phrase separator (';'), the relationship separator ('^'), etc,
     * must be cleaned out of the linking phrases/concept-labels and replaced by a space.
     */
    public static final String   INVALID_CHARS = "\r\t\n^,;:#[]";

    
    /**
     * This is the name of the section used to encode the name of the map.
     */
    public static final String   SECTION_NAME_MAP_NAME = "MapName";

    /**
     * This is the name of the section used to encode the list of concepts for the map.
     */    
    public static final String   SECTION_NAME_CONCEPTS = "Concepts";

    /**
     * This is the name of the section used to encode the list of linking
     * phrases for the map. This section is safe to leave empty, if there
     * are no linking phrases in the map.
     */
    public static final String   SECTION_NAME_LPHRASES = "LinkingPhrases";
    
    /**
     * This is the name of the section used to encode the list of root-concepts.
     * These are the concepts that are not pointed to by any other concepts.
     * This section is safe to leave empty, if the map has cycles.
     */
    public static final String   SECTION_NAME_ROOT_CONCS = "RootConcepts";


    /**
     * This is the name of the section used to encode the list of all the concepts
     * that each concept point to and each concept that points to that concept.
     */
    public static final String   SECTION_NAME_RELATIONS = "Relations";

    /**
     * This is the name of the section used to encode the list of all the shortest
     * paths from a each concept to other concepts.  The format is:
     * <pre>
     *  // if more than one path exists to this node, delimit with <PATH_SEP>
     *  [ptht,to,node,n1<PATH_SEP>pth2,to,node,n1,node,n2<PATH_SEP>pth3..];
     *  // move to next node
     *  [pth,from,node,n2;
     *  [pth,..];
     * </pre>
     */
    public static final String   SECTION_NAME_SHORT_PATHS = "ShortestPaths";

    /**
     * This is the name of the section used to encode the currently selected
     * concepts of this map. This section is safe to leave empty, if there are
     * no selected concepts.
     */
    public static final String   SECTION_NAME_SEL_CONCS = "SelectedConcepts";

    /**
     * This is the name of the section used to encode the version number of this encoder.
     */
    public static final String   SECTION_NAME_VERSION = "Version";

    
    /**
     * If a concept has an empty label, then this string is 
     * substituted for the empty label so that we can differentiate
     * it from a concept that does not exist. This is necessary when
     * we are encoding a concept-label and the concept has an empty label.
     */
    public static final String   EMPTY_LABEL_TEXT = "<empty>";


    /**
     * This is the version number of the encoder.
     */
    public static final String   ENCODER_VERSION = "1.1";
     

    public EnhancedMapEncoder(ConceptMap cmap)
    {
        super(cmap);
        // Kept here as well as in the superclass because the local getters read the map through
        // this field.
        _cMapRef = cmap; 
    }
    public EnhancedMapEncoder(CMapComponent cmc_)
    {
        // Only this constructor sets _cmc, so only an encoder built from a component can list
        // selected concepts.
        this(cmc_.getGraphicalConceptMapRef().getConceptMapRef());
        _cmc = cmc_;
    }

    /**
     * This is the method to call to get the encoded map. We only have
     * to encode the map once so the function will check to see if the map
     * has been encoded.
     */
    public String getEncodedMap( )
    {
        // The first call encodes and caches. Later calls return the same string even if the map
        // has changed since then.
        if (_encodedMap == null)
        {
            _encodedMap = encodeMap();
        }
        return _encodedMap;
    }

    
    /**
     * Encode the map generating each section by calling a
     * seperate method. This method should only be called once as
     * the encoded string is cached inside this object.
     */
    private String encodeMap()
    {
        // Set the concepts and LPs as member variables to
        // allow subclasses to have access to them.
        _concepts   = getConcepts();
        // _concepts is set before any listing is built. getConcepts then returns this same array,
        // so every section's indexes agree. Each section looks up linking phrase indexes against
        // _lphrases, but the listing builds a fresh array. The two line up only while the map
        // enumerates its linking phrases in the same order each time.
        _lphrases   = getLinkingPhrases();
        
        // The map name is passed through cleanLabel, like concept and linking phrase labels.
        String mname = cleanLabel(_cMapRef.getResourceInfoRef().getResourceName());        
        String conns = getConceptListing();
        String lphrs = getLinkingPhraseListing();
        String rcncs = getRootConceptsList();
        String best_ = getShortestPathsListing();
        String rels  = getRelationsList();
        String sels  = getSelectedConceptList();
        String vers  = getEncoderVersion();

        // Sections are appended in a fixed order, with relations before shortest paths, whatever
        // order they were computed in above.
        StringBuffer full_encoded = new StringBuffer();

        // add the map name
        addSection(
            SECTION_NAME_MAP_NAME,
            mname,
            full_encoded);

        // add the concept-labels
        addSection(
            SECTION_NAME_CONCEPTS,
            conns,
            full_encoded);
        
        // add the linking-phrase labels
        addSection(
            SECTION_NAME_LPHRASES,
            lphrs,
            full_encoded);

        // the list of absolute root concepts.
        addSection(
            SECTION_NAME_ROOT_CONCS,
            rcncs,
            full_encoded);
        
        // add the relations list
        addSection(
            SECTION_NAME_RELATIONS,
            rels,
            full_encoded);
                
        // add the shortest path section
        addSection(
            SECTION_NAME_SHORT_PATHS,
            best_,
            full_encoded);        
        
        // add the selected concept list
        addSection(
            SECTION_NAME_SEL_CONCS,
            sels,
            full_encoded);

        // the encoded version
        addSection(
            SECTION_NAME_VERSION,
            vers,
            full_encoded);            
        
        
        return full_encoded.toString();
    }
    

    /**
     * Add a section to a buffer with apropriate start and end control characters.
     */
    private void addSection(String sectionName, String data, StringBuffer sb)
    {
        // For example, addSection("Version", "1.1", sb) appends "#Version[1.1]". The data is not
        // escaped here, so labels must already be free of '#', '[' and ']'.
        sb.append( SECTION_SEP );        
        sb.append( sectionName );
        sb.append( SECTION_BEGIN );
        sb.append( data );
        sb.append( SECTION_END );
    }


    /**
     * Return a delimited listing of all the selected concepts.
     */
    protected String getSelectedConceptList ( )
    {
        // Without a component there is no selection, and the section is left empty.
        String return_val = "";
        if (_cmc != null)
        {

            Enumeration en = _cmc.getSelectedGraphicalEntitys();
            Vector fElms = new Vector();
            while(en.hasMoreElements())
            {
                Object o = en.nextElement();
                // Other selected entities are dropped first, so separators fall only between
                // concept indexes.
                if (o instanceof GraphicalConcept)
                {
                    fElms.add(o);
                }
            }
            StringBuffer sb = new StringBuffer();            
            
            en = fElms.elements();
            while (en.hasMoreElements())
            {
                Concept c = ((GraphicalConcept)en.nextElement()).getConceptRef();

                // The index is -1 for a concept not found in _concepts.
                sb.append( findNodeIndex( c, _concepts ) );
                // Comma-joined, for example "0,3,5".
                if (en.hasMoreElements()) { sb.append ( CONC_LP_IDX_SEP ); }                
            }
            return sb.toString();
        }
        return return_val;
    }

    
    /**
     * Just return the version number.
     */
    protected String getEncoderVersion( ) { return ENCODER_VERSION; }

    
    /**
     * This section gets the relations for each of the concepts.
     * <pre>
     * Data Format:
     * 
     *  I. There are two subsections to each relationship-section: 1) a
     *     source-section and 2) a target-section.
     *  II. A source-section is the concepts that point to this concept.
     *  III. A target-section is the concepts that this concept points to.
     *
     *  IV. Each concept can have multiple outgoing and incoming relationships.
     * 
     * Format:
     *   Separate multiple relationships with the <CONC_REL_SEP> character.
     *   <concept-index1>
     *   <CONC_LP_IDX_SEP>
     *   <LP-indexes-separated-by-CONC_IDX_REL_SEP-char>
     *   <concept-index2>
     *   <CONC_IDX_REL_SEP>
     *   .
     * </pre>
     */
    protected String getRelationsList( )
    {        
        StringBuffer sb = new StringBuffer();
        // There is one ';'-separated entry per concept, in _concepts order, so entry i always
        // describes concept i, even when it has no relations.
        int sz = _concepts.length; 
        
        // for each concept, print all incoming and outgoing relationships delimited by CONCEPT_SEP
        for (int idx = 0; idx < sz; idx++)
        {
            // separate the listing for each concept 
            if (idx != 0) { sb.append ( CONCEPT_SEP ); }

            // Print the incoming, and then the outgoing concept rels.
            sb.append( relationsForConcept( _concepts[idx] ) );
        }
        
        return sb.toString();
    }


    /**
     * Return the relationships for a concept. This method loads the
     * incoming and the outgoing relationships of a concept and returns a 
     * String object containing the delimited list.
     */
    protected String relationsForConcept( Concept c )
    {
        StringBuffer sb = new StringBuffer();
        // The concept's own index is written between the two '|' separators.
        int c_idx = findNodeIndex( c, _concepts );

        // load the incoming relationships
        for (Enumeration incomRels = c.getIncomingConnectionRefs();
             incomRels.hasMoreElements();)
        {
            Connection conn = (Connection) incomRels.nextElement();
            // A direct concept-to-concept link writes the source index alone, with no linking
            // phrase part.
            Node en = conn.getFirstNodeRef();
            
            if (en instanceof Concept)
            {
                // the original concept points to this concept directly    
                Concept conc = (Concept) en;
                sb.append( findNodeIndex( conc, _concepts ) );            
            }
            else if (en instanceof LinkingPhrase)
            {
                LinkingPhrase lph = (LinkingPhrase) en;
                // This is -1 when the phrase is not in _lphrases.
                int lph_idx = findNodeIndex( lph, _lphrases );
                
                // see how many concepts point to this lp(incoming) and
                // add a line for each entry.
                for (Enumeration lc_enum = lph.getIncomingConnectionRefs();
                     lc_enum.hasMoreElements(); )
                {
                    Connection lc_con = (Connection) lc_enum.nextElement();
                    // Each concept feeding this phrase gives its own "source,phrase" entry.
                    Node lc_en = lc_con.getFirstNodeRef();

                    // this linking phrase points to the concept
                    // directly.  So we will write out this relationship
                    // by outputting the linking phrase
                    if (lc_en instanceof Concept)
                    {
                        Concept lc_conc = (Concept) lc_en;
                        sb.append( findNodeIndex( lc_conc, _concepts ));
                        sb.append( CONC_LP_IDX_SEP );
                        sb.append( lph_idx );
                    }
                    else if (lc_en instanceof LinkingPhrase)
                    {
                        // hmmm linking phrases pointing to linking phrases...this is
                        // not supported yet.
                        // TODO: Add support for linking phrases pointing to
                        // linking phrases.
                    }

                    // multiple relationships delimited by carets
                    if (lc_enum.hasMoreElements())
                    {
                        // A caret follows every inner entry but the last, including one skipped by
                        // the branch above, so a reader may meet empty entries.
                        sb.append( CONC_REL_SEP );
                    }
                }
            }
            
            // multiple relationships delimited by carets
            if (incomRels.hasMoreElements())
            {
                sb.append( CONC_REL_SEP );
            }
        }

        // delimit the incoming and outgoing concepts with the IDX_SEP
        sb.append( CONC_IDX_REL_SEP );
        
        // Example: concept 2, reached from concept 0 via phrase 1 and pointing straight at concept
        // 4, encodes as "0,1|2|4".
        sb.append( c_idx );

        sb.append( CONC_IDX_REL_SEP );
        
        // load the outgoing relationships
        for (Enumeration outRels = c.getOutgoingConnectionRefs();
             outRels.hasMoreElements();)
        {
            Connection conn = (Connection) outRels.nextElement();
            // For outgoing links the second node is the target.
            Node en = conn.getSecondNodeRef();            
            if (en instanceof Concept)
            {
                // the original concept points to this concept directly    
                Concept conc = (Concept) en;
                sb.append( findNodeIndex( conc, _concepts ) );                
            }
            else if (en instanceof LinkingPhrase)
            {
                LinkingPhrase lph = (LinkingPhrase) en;
                int lph_idx = findNodeIndex( lph, _lphrases );
                
                // This is the outgoing concept for this linking phrase
                for (Enumeration lc_enum = lph.getOutgoingConnectionRefs();
                     lc_enum.hasMoreElements();)
                {
                    Connection lc_con = (Connection) lc_enum.nextElement();
                    // Each concept this phrase points to gives a "target,phrase" entry.
                    Node lc_en = lc_con.getSecondNodeRef();
                    if (lc_en instanceof Concept)
                    {
                        Concept lc_conc = (Concept) lc_en;
                        sb.append( findNodeIndex( lc_conc, _concepts ) );
                        sb.append( CONC_LP_IDX_SEP );
                        sb.append( lph_idx );
                    }
                    else if (lc_en instanceof LinkingPhrase)
                    {
                        // Transitive linking phrase. We don't support this yet...
                        // TODO: Handle outgoing links from another linking phrase.
                    }
                    
                    // multiple relationships delimited by carets
                    if (lc_enum.hasMoreElements())
                    {
                        sb.append( CONC_REL_SEP );
                    }
                }
            }

            // multiple relationships delimited by carets
            if (outRels.hasMoreElements())
            {
                sb.append( CONC_REL_SEP );
            }
        }
        return sb.toString();
    }


    /**
     * Return a listing of all the concepts delimited by the CONCEPT_SEP string.
     */
    protected String getConceptListing()
    {
        // Once encodeMap has run, this is the cached _concepts array, so labels are listed in the
        // order the indexes refer to.
        Concept[] concepts_ = getConcepts();
        int sz = concepts_.length;
        StringBuffer sb = new StringBuffer();
        
        for (int idx = 0; idx < sz; idx++)
        {
            String clabel = concepts_[idx].getLabel();
            // Delimiter characters become spaces, so a label cannot split the listing.
            clabel = cleanLabel(clabel);
            
            // separate the listing for each concept with the separator
            if (idx != 0) { sb.append ( CONCEPT_SEP ); }                
            sb.append( clabel );
        }
        return sb.toString();
    }

    
    /**
     * Use the Interface method to retrieve the list of root concepts.
     */
    protected String getRootConceptsList()
    {
        // A null result is treated as an empty map and gives an empty section.
        Concept cs[] = super.getRootConcepts();
        
        // if the map is empty, then just return the empty string.
        if (cs == null) { return ""; }
        
        int sz = cs.length;
        StringBuffer sb = new StringBuffer();
                
        for (int idx = 0; idx < sz; idx++)
        {
            // Indexes come from _concepts, not from the root array's own order.
            int c_idx = findNodeIndex( cs[idx], _concepts );
            
            // separate the listing for each concept with the separator
            if (idx != 0) { sb.append ( CONC_LP_IDX_SEP ); }                
            sb.append( c_idx );
        }
        
        return sb.toString();
    }
    
    
    /**
     * Return a listing of all the linking phrases delimited by the
     * CONCEPT_SEP string.  If there are no linking phrases,
     * just return an empty string.
     */    
    protected String getLinkingPhraseListing()
    {
        // A fresh array is built on each call, in the map's enumeration order.
        LinkingPhrase[] lphrs = getLinkingPhrases();
        int sz = lphrs.length;
        StringBuffer sb = new StringBuffer();
        
        for (int idx = 0; idx < sz; idx++)
        {
            String lplabel = lphrs[idx].getLabel();
            lplabel = cleanLabel(lplabel);
            
            // separate the listing for each concept with the separator
            if (idx != 0) { sb.append ( CONCEPT_SEP ); }                
            sb.append( lplabel );
        }
        return sb.toString();
    }


    /**
     * Return a list of all the shortest paths to a concept for each concept in
     * the map.
     */
    protected String getShortestPathsListing()
    {
        Concept[] concepts_ = getConcepts();
        if (concepts_ == null) { return ""; }
        int sz = concepts_.length;
        
        StringBuffer sb = new StringBuffer();
        
        for (int cdx = 0; cdx < sz; cdx++)
        {
            Concept cdx_c = concepts_[cdx];
            // Each element is a Vector of Concepts, cast as such below, so paths here hold concept
            // indexes only.
            Vector pths = getShortestPaths(cdx_c);

            // separate the shortest path                     
            if (cdx != 0) { sb.append ( CONCEPT_SEP ); }                

            // also concatenate the shortest path listings with
            // the seperator defined above.
            for (int pdx = 0; pdx < pths.size(); pdx++)
            {
                Vector pdx_v = (Vector)  pths.get(pdx);
                // Example: two paths ending at concept 2 encode as "0,2|0,3,2".
                if (pdx != 0) { sb.append( PATH_SEP ); }
                
                for (int edx = 0; edx < pdx_v.size(); edx++)
                {
                    Concept c = (Concept) pdx_v.get(edx);
                    int idx = findNodeIndex(c, concepts_);
                    
                    // all the entities in the shortest path are
                    // separated by this value
                    if (edx != 0) { sb.append( PATH_INDEX_SEP ); }                                
                    sb.append( idx );
                }
            }
        }
        return sb.toString();
    }

    
    /**
     * Return an array of the concepts in this map.  The way the concepts
     * are stored may be different from the array of concepts returned.
     */
    protected Concept[] getConcepts()
    {
        // Returning the cached array keeps every later caller on the indexes encodeMap fixed.
        if ( _concepts != null )
        {
            return _concepts;
        }
        
        ConceptMap cmap = _cMapRef;
        int cmap_sz = cmap.getNumConcepts();
        // The array is sized from getNumConcepts. The enumeration must yield exactly that many
        // concepts, or the loop overruns the array or leaves null slots.
        Concept[] concepts_ = new Concept[cmap_sz];
        
        int idx = 0;

        for (Enumeration concEn = cmap.getConceptRefs(); concEn.hasMoreElements(); )
        {
            concepts_[idx++] = (Concept) concEn.nextElement();
        }
        return concepts_;
    }

    
    /**
     * Return the index of a node in a node-array, compared with equals().
     * Returns -1 if the node is not found inside the array.
     */
    protected int findNodeIndex( Node node, Node nodes[] )
    {
        // This is a linear scan with equals(), and the first match wins. No slot in nodes may be
        // null.
        int return_idx = -1;
 
        for (int idx = 0; idx < nodes.length; idx++)
        {
            if (nodes[idx].equals(node))
            {
                return_idx = idx;
                break;
            }
        }
        return return_idx;
    }


    protected LinkingPhrase[] getLinkingPhrases()
    {
        ConceptMap cmap = _cMapRef;
        int cmap_sz = cmap.getNumLinkingPhrases();
        LinkingPhrase[] lphrases_ = new LinkingPhrase[cmap_sz];
        
        int idx = 0;
        for (Enumeration lph = cmap.getLinkingPhraseRefs(); lph.hasMoreElements(); )
        {
            lphrases_[idx++] = (LinkingPhrase) lph.nextElement();
        }
        return lphrases_;
    }


    /**
     * Clean all the invalid characters in the string and replace them with a space
     * character.
     */
    protected String cleanLabel(String str)
    {
        // Each listed character becomes a space. '|' is not in the list, and labels only go into
        // ';'-separated listings.
        for (int sdx = 0; sdx < INVALID_CHARS.length(); sdx++)
        {
            str = str.replace(INVALID_CHARS.charAt(sdx), ' ');
        }

        // trim all the string
        str = str.trim();

        // make sure that empty labels do not cause problems
        if (isEmptyLabel(str))
        {
            // The placeholder keeps an empty label as a visible entry, so ";;" never has to stand
            // for a concept.
            str = EMPTY_LABEL_TEXT;
        }
        return str;
    }

    
    /**
     * A label is empty if it is blank or looks like '??new-label??'.
     */
    public static boolean isEmptyLabel(String label)
    {
        boolean b = false;
        
        // "??new-label??" counts as empty, but "???" does not, because it has only 3 characters.
        // Blank or whitespace-only labels count as empty.
        if ( ( label.startsWith("??") && label.endsWith("??")
               && ( label.length() > 3 ) ) ||
             ( label.trim().equals( "" ) ))
        {
            b = true;
        }
        return b;
    }
    
    private CMapComponent _cmc = null;
    private ConceptMap    _cMapRef;

    /**
     * Filled by encodeMap and reused by all the section builders.
     */
    private Concept[]       _concepts = null;
    private LinkingPhrase[] _lphrases = null;

    // to save recomputing the encoded stirng
    private String        _encodedMap = null;
}
