package nlk.wsServer.common.parsers;

import java.util.StringTokenizer;
import java.util.Vector;

// ConceptParsingInfo - Holds information about query terms
class ConceptParsingInfo 
{
    /**
     * Stays null when the entry starts with a colon, and callers then see null rather than an
     * empty array.
     */
    private int[] _upstreamConceptsIndex = null;
    /**
     * Null when the entry ends in a colon. An empty array when the text after the last colon holds
     * only commas.
     */
    private int[] _downstreamConceptsIndex = null;
    private boolean _isSelected = false;
    
    /**
     * Constructor class.
     * Call parsing methods and preset instance variables.
     * @param conceptInfo The data that makes up the concept
     */
    public ConceptParsingInfo(String conceptInfo)
    {
        parseConceptInfo(conceptInfo);
    }

    /**
     * Parses a concept query term into upstream and downstream concepts term indexes.
     * @param conceptInfo The data that makes up the concept
     */
    protected void parseConceptInfo(String conceptInfo)
    {        
        // Check to see if it has upstream mappings
        int findColon = 0;
        // Entry layout is upstream:...:downstream. For example, "4:1:0" gives upstream [4] and
        // downstream [0], and text between the first and last colon is never read. A leading
        // colon, as in ":4:1,2,3,5", leaves upstream null.
        if ((findColon = conceptInfo.indexOf(":")) != 0)
        {
            parseUpstreamConceptsIndex(conceptInfo.substring(0,conceptInfo.indexOf(":")));
        }

        // A trailing colon, as in "1:0:", leaves downstream null.
        if ((findColon = conceptInfo.lastIndexOf(":")) != (conceptInfo.length()-1))
        {
            parseDownstreamConceptsIndex(conceptInfo.substring(findColon + 1,conceptInfo.length()));
        }    
    }    
    
    /**
     * Parses upstream concepts for a given concept.
     * @param upstreamConcepts The concept upstream concepts indexes delimited with a single comma as data field separator
     */
    protected void parseUpstreamConceptsIndex(String upstreamConcepts)
    {
        // term indexes are separated with a comma,
        // there is no leading or trailing comma.
        StringTokenizer st = new StringTokenizer(upstreamConcepts,",");
        
        // Store upstream concepts indexes strings in a vector
        Vector tmpArray = new Vector(10,10);
        int i = 0;
        // StringTokenizer skips empty fields between consecutive commas. A non-numeric or
        // space-padded token makes new Integer throw NumberFormatException.
        while (st.hasMoreTokens())
            tmpArray.add(i++, new Integer(st.nextToken()));
        
        // Put vector values in the _upstreamConceptsIndex instance variable
        if (tmpArray.size() > 0)
        {
            // Only assigned when at least one index was found, so a string of bare commas keeps
            // the field null.
            _upstreamConceptsIndex = new int[tmpArray.size()];
            for (int j = 0; j < tmpArray.size(); j++)
                _upstreamConceptsIndex[j] = ( (Integer) tmpArray.elementAt(j) ).intValue();
        }
    }

    /**
     * Parses downstream concepts for a given concept.
     * @param downstreamConcepts The concept downstream concepts indexes delimited with a single comma as data field separator
     */
    protected void parseDownstreamConceptsIndex(String downstreamConcepts)
    {
        // term indexes are separated with a comma,
        // there is no leading or trailing comma.
        StringTokenizer st = new StringTokenizer(downstreamConcepts,",");
        
        // Store downstream concepts indexes strings in a vector
        Vector tmpArray = new Vector(10,10);
        int i = 0;
        while (st.hasMoreTokens())
            tmpArray.add(i++, new Integer(st.nextToken()));
        
        // Put vector values in the _downstreamConceptsIndex instance variable
        _downstreamConceptsIndex = new int[tmpArray.size()];
        for (int j = 0; j < tmpArray.size(); j++)
        {
            int value = ((Integer) tmpArray.elementAt(j)).intValue();
            _downstreamConceptsIndex[j] = value;
        }
    }

    // Toggle on/off the selected state of the concept
    public void setSelected(boolean isSelected) { _isSelected = isSelected; }
    public boolean isSelected() { return _isSelected; }
    // Count total number of upstream and downstream concepts
    public int getNumUpstreamConcepts() {
        // A missing list counts as zero, so callers need not check for null here.
        if (_upstreamConceptsIndex == null) return 0;
        return _upstreamConceptsIndex.length;
    }    
    public int getNumDownstreamConcepts() { 
        if (_downstreamConceptsIndex == null) return 0;
        return _downstreamConceptsIndex.length; 
    }
    // Get array of the indexes to upstream and downstream concepts
    public int[] getDownstreamConceptsIndexes() { return _downstreamConceptsIndex; }
    /**
     * Both getters return the field itself, so writes through the returned array change this
     * object. Either may return null.
     */
    public int[] getUpstreamConceptsIndexes() { return _upstreamConceptsIndex; }
    /**
     * Check if a concept index is an upstream concept
     * @param index The index to check
     * @return true is the concept index is present in upstream concepts, else false
     */
    public boolean isIndexInUpstreamIndexes(int index)
    {
        boolean found = false;
        
        if (_upstreamConceptsIndex != null) {
            // Stops at the first match. A null list never matches.
            for (int i = 0; i < _upstreamConceptsIndex.length && !found; i++) {
                found = (_upstreamConceptsIndex[i] == index);
            }
        }
        
        return found;        
    }
    /**
     * Check if a concept index is a downstream concept
     * @param index The index to check
     * @return true is the concept index is present in downstream concepts, else false
     */
    public boolean isIndexInDownstreamIndexes(int index)
    {
        boolean found = false;
        if (_downstreamConceptsIndex != null) 
        {
            for (int i = 0; i < _downstreamConceptsIndex.length && !found; i++)
            {
                found = (_downstreamConceptsIndex[i] == index);
            }
        }
        
        return found;
    }
    
    // Print methods
    void print()
    {        
        System.out.print("ConceptInfo >> _upstreamConcepts = ");
        if (_upstreamConceptsIndex != null)
        {
            // Every value is followed by a comma, including the last.
            for (int i = 0; i < _upstreamConceptsIndex.length; i++)
                System.out.print(_upstreamConceptsIndex[i] + ",");
        }
        else
            System.out.print("NULL");

        System.out.print("\nConceptInfo >> _downstreamConceptsIndex = ");
        if (_downstreamConceptsIndex != null)
        {
            for (int i = 0; i < _downstreamConceptsIndex.length; i++)
                System.out.print(_downstreamConceptsIndex[i] + ",");
        }
        else
            System.out.print("NULL");
        System.out.println("");
    }
}
