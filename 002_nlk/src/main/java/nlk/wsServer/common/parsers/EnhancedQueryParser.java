package nlk.wsServer.common.parsers;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

// EnhancedQueryParser - Handles client version query term information
public class EnhancedQueryParser
{
    private int _biggestUpstreamIndex = -1;
    private int _biggestDownstreamIndex = -1;
    
    protected String _originalQuery = null;
    protected String[] _concepts = null;
    protected int[] _selectedConceptIndexes = null;
    protected ConceptParsingInfo[] _conceptsInfo = null;
    SmallLinkedList list = new SmallLinkedList();
    
    /**
     * Create a new object and preset instance variables.
     * @param query The original query from the client
     */
    public EnhancedQueryParser(String query)
    {
        parseQuery(query);
        _originalQuery = query;
    }

    /**
     * Parses the original query from the client
     * @param query The original query from the client
     */
    protected void parseQuery(String query)
    {
        // Query layout is labels#entries#selected. Labels and entries are split on ';' and
        // selected indexes on ','. A null or blank query leaves every array null.
        _concepts = findConceptsInQuery(query);

        if (_concepts != null)
        {
            // Sized by the label count. Extra entries are dropped, and missing ones leave null
            // slots.
            _conceptsInfo = new ConceptParsingInfo[_concepts.length];
            parseConceptsInfo(query);
            findSelectedConceptsInQuery(query);
        }
    }

    /**
     * Finds and parses embedded concept terms in the original query.
     * @param query The original query from the client
     */
    protected String[] findConceptsInQuery(String query)
    {
        String[] concepts = null;
        if (query == null || query.trim().equals("")) return concepts;

        Vector tmpVector = new Vector(10,10);
        // Labels are everything before the first '#'.
        String conceptsTerms = query.substring(0,query.indexOf("#"));
        StringTokenizer st = new StringTokenizer(conceptsTerms,";");
        int i = 0;
        
        while(st.hasMoreTokens())
            tmpVector.add(i++,st.nextToken());
        
        // Store terms in String array
        concepts = new String[tmpVector.size()];
        for (int j = 0; j < tmpVector.size(); j++)
            concepts[j] = (String) tmpVector.elementAt(j);

        return concepts;
    }

    /**
     * Parses all the concepts data into upstream and downstream concepts indexes.
     * @param query The original query from the client
     */
    protected void parseConceptsInfo(String query)
    {
        if (query == null || query.trim().equals("") || _conceptsInfo == null) return;

        // Entries lie between the first and last '#'. With a single '#' that span is empty and
        // every slot stays null.
        if (query.lastIndexOf("#") <= query.indexOf("#")) return;
        String conceptsInfo = query.substring(query.indexOf("#")+1,query.lastIndexOf("#"));
        StringTokenizer st = new StringTokenizer(conceptsInfo,";");
        
        int i = 0; 
        while(st.hasMoreTokens() && i < _conceptsInfo.length)
        {
            ConceptParsingInfo conceptInfo = new ConceptParsingInfo(st.nextToken());
            _conceptsInfo[i++] = conceptInfo;
        }
    }

    /**
     * Parses and finds which concepts are selected in the query
     * @param query The original query from the client
     */
    protected void findSelectedConceptsInQuery(String query)
    {
        if (_conceptsInfo == null) return;
        
        Vector tmpVector = new Vector(10,10);
        int findPound = -1;
        // A query ending in '#' selects nothing and leaves _selectedConceptIndexes null rather
        // than empty.
        if ((findPound = query.lastIndexOf("#")) != (query.length() - 1))
        {
            String selectedTerms = query.substring(findPound + 1,query.length());
            StringTokenizer st = new StringTokenizer(selectedTerms,",");
            
            int i = 0;
            while(st.hasMoreTokens())
            {
                int selectedIndex = Integer.parseInt(st.nextToken());
                // Out-of-range indexes are skipped and duplicates are kept in order. A non-numeric
                // token makes parseInt throw.
                if (selectedIndex < 0 || selectedIndex >= _conceptsInfo.length)
                    continue;
                if (_conceptsInfo[selectedIndex] != null)
                    _conceptsInfo[selectedIndex].setSelected(true);
                tmpVector.add(i++,new Integer(selectedIndex));
            }

            // Store selected concepts term indexes in array
            _selectedConceptIndexes = new int[tmpVector.size()];            
            for (int j = 0; j < tmpVector.size(); j++)
                _selectedConceptIndexes[j] = ((Integer)tmpVector.elementAt(j)).intValue();
        }    
    }
    
    // Basic functions
    public String[] getHighlightedConcepts() { return getConcepts(_selectedConceptIndexes); }
    public String[] getConceptsWithMoreDownstreamConcepts() { return getConcepts(getConceptsWithMoreDownstreamConceptsIndexes()); }
    public String[] getConceptsWithMoreUpstreamConcepts() { return getConcepts(getConceptsWithMoreUpstreamConceptsIndexes()); }
    public int[] getConceptsWithMoreUpstreamConceptsIndexes() { return getConceptsWithMoreUpstreamConceptsIndexes(1); }
    public int[] getConceptsWithMoreDownstreamConceptsIndexes() { return getConceptsWithMoreDownstreamConceptsIndexes(1); }
    public String[] getUpstreamConcepts(int index) { return getConcepts(getUpstreamConceptsIndexes(index)); }
    public String[] getDownstreamConcepts(int index) { return getConcepts(getDownstreamConceptsIndexes(index)); }
    public int[] getUpstreamConceptsIndexes(int index) { 
        // Returns the entry's own array. Returns null for an out-of-range index or when that entry
        // has no list.
        if ((index >= 0) && (_concepts != null) && index <= (_concepts.length-1) && _conceptsInfo[index] != null)
            return _conceptsInfo[index].getUpstreamConceptsIndexes(); 
        else
            return null;
    }
    public int[] getDownstreamConceptsIndexes(int index) { 
        if ((index >= 0) && (_concepts != null) && index <= (_concepts.length-1) && _conceptsInfo[index] != null)
            return _conceptsInfo[index].getDownstreamConceptsIndexes();
        else
            return null;
    }
    /**
     * Takes the first root in index order, or -1 when there is none.
     */
    public int getRootConceptIndex() { 
        int [] roots = getRootConceptsIndexes();
        if (roots == null)
            return -1;
        else
            return roots[0];
    }
    public String getRootConcept()
    {
        int index = getRootConceptIndex();
        if (index < 0)
            return null;
        else
            return _concepts[index];
    }
    // Gets indexes of all of the root concepts of this query
    public int[] getRootConceptsIndexes()
    {
        // A root is a concept with no upstream indexes, and in the sample query only index 4
        // qualifies. Returns null, not an empty array, when there is none, which
        // getRootConceptIndex relies on.
        int[] roots = null;
        if (_conceptsInfo == null) return roots;
        
        Vector v = new Vector(5);
        for (int i = 0; i < _conceptsInfo.length; i++) {
            if (_conceptsInfo[i] != null && _conceptsInfo[i].getNumUpstreamConcepts() == 0)
                v.add(new Integer(i));
        }
        
        if (v.size() > 0)
            roots = new int[v.size()];
        
        if (roots != null) {
            for (int i = 0; i < v.size(); i++) 
                roots[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return roots;        
    }    
    public String[] getRootConcepts()
    {
        return getConcepts( getRootConceptsIndexes() );
    }    
    public String[] getShortestPathToRoot(String sConcept)
    {
        int conceptIndex = -1;
        // The first label equal to sConcept wins. Returns null when no label matches.
        for (int i = 0; i < _concepts.length && conceptIndex < 0; i++)
            if (_concepts[i].equals(sConcept))
                conceptIndex = i;
        
        if (conceptIndex < 0)
            return null;
        else
            return getShortestPathToRoot(conceptIndex);
    }   
    /**
     * Get all concepts in the shortest path to the root concept
     * @param index of the concept to find
     * @return String[] of all concepts (inclusive of the concept index) to the root concept
     */
    public String[] getShortestPathToRoot(int index) {
        String[] shortestPath = null;
        
        int[] indexes = getShortestIndexesToRoot(index);
        shortestPath = getConcepts(indexes);
        
        return shortestPath;
    }

    public String[] getConceptsWithMoreUpstreamConcepts(int number)
    {
        return getConcepts( getConceptsWithMoreUpstreamConceptsIndexes(number));
    }
    public String[] getConceptsWithMoreDownstreamConcepts(int number)
    {
        return getConcepts( getConceptsWithMoreDownstreamConceptsIndexes(number));
    }
    
    private int[] getConceptsHighestConnectionIndexes()
    {
        return null;
    }
    /**
     * Get the indexes of concepts with the most downstream connections.
     * Note- this method is big-O O(n^2); may need improvement.
     * @param numDashedLines number of dash lines to search. NOTE, this is not the same number as the number of concepts returned!
     * @return int[] of those concepts
     */
    public int[] getConceptsWithMoreDownstreamConceptsIndexes(int numDashedLines)
    {
        SmallLinkedList sortedList = new SmallLinkedList();
        
        // Populate list.
        for (int i = 0; i < _conceptsInfo.length; i++)
            if (_conceptsInfo[i] != null)
                sortedList.insert(i, _conceptsInfo[i].getNumDownstreamConcepts() );
        
        // Extract the list without dashed lines.
        Vector v = new Vector(numDashedLines,numDashedLines);
        // Counts are sorted high to low, and each distinct count is one dashed line. Every concept
        // whose count falls in the first numDashedLines distinct counts is returned. In the sample
        // query the downstream counts are 4 for index 4, 1 for index 1 and 0 for the rest, so 1
        // gives [4] and 2 gives [4, 1].
        SmallLinkedList.SmallNode node = sortedList._head;
        int currentValue = -1;
        int numDashLines = 0;
        
        while(numDashLines <= numDashedLines && node != null)
        {
            int conceptIndex = node._index;
            int connections = node._value;
            
            if (connections != currentValue) {
                // Increase the number of dashes.
                currentValue = connections;
                numDashLines++;
            }
            
            // When the count changes past the limit, the node is not advanced and the loop ends on
            // its outer test. A limit of 0 returns an empty array, and a negative one makes the
            // Vector constructor throw.
            if (numDashLines <= numDashedLines) {
                v.add(new Integer(conceptIndex));
                node = node._next;
            }
        }
        
        int[] indexes = new int[v.size()];
        
        // copy from vector to indexes.
        if (indexes != null) {
            for (int i = 0; i < indexes.length; i++)
                indexes[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return indexes;
    }
    /**
     * Get the indexes of concepts with the most upstream connections.
     * Note- this method is big-O O(n^2); may need improvement.
     * @param numDashedLines number of dash lines to search. NOTE, this is not the same number as the number of concepts returned!
     * @return int[] of those concepts
     */
    public int[] getConceptsWithMoreUpstreamConceptsIndexes(int numDashedLines)
    {
        // Same grouping as the downstream version. In the sample query five concepts share the top
        // upstream count of 1, so a limit of 1 returns [5, 3, 2, 1, 0], with later indexes first
        // among ties.
        SmallLinkedList sortedList = new SmallLinkedList();
        
        // Null entry slots are skipped, as in getRootConceptsIndexes.
        for (int i = 0; i < _conceptsInfo.length; i++)
            if (_conceptsInfo[i] != null)
                sortedList.insert(i, _conceptsInfo[i].getNumUpstreamConcepts() );
        
        // Extract the list without dashed lines.
        Vector v = new Vector(numDashedLines,numDashedLines);
        SmallLinkedList.SmallNode node = sortedList._head;
        int currentValue = -1;
        int numDashLines = 0;
        
        while(numDashLines <= numDashedLines && node != null)
        {
            int conceptIndex = node._index;
            int connections = node._value;
            
            if (connections != currentValue) {
                // Increase the number of dashes.
                currentValue = connections;
                numDashLines++;
            }
            
            if (numDashLines <= numDashedLines) {
                v.add(new Integer(conceptIndex));
                node = node._next;
            }
        }
        
        int[] indexes = new int[v.size()];
        
        // copy from vector to indexes.
        if (indexes != null) {
            for (int i = 0; i < indexes.length; i++)
                indexes[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return indexes;
    }
    /**
     * Get full String concept labels based on the array of the indexes of those concepts
     * @param indexes int[] of the index of the desired queries.
     * @return String[]  concepts
     */
    public String[] getConcepts(int[] indexes)
    {
        String[] cons = null;
        if (indexes != null)
        {
            // An index outside the label range yields a null element, and a null array yields
            // null.
            cons  = new String[indexes.length];
            for (int i = 0; i < cons.length; i++)
                cons[i] = getConceptLabel(indexes[i]);
        }

        return cons;
    }
    public String[] getConcepts()
    {
        // Returns the internal array itself.
        return _concepts;
    }
    public String getConceptLabel(int index)
    {
        if (index >= 0 && _concepts != null && index <= (_concepts.length-1))
            return _concepts[index];
        else
            return null;
    }    
    
    // Inner class for linked list with high-to-low order.
    private class SmallLinkedList
    {
        class SmallNode
        {
           int _index;
           int _value;
           SmallNode _next;
           SmallNode _prev;
           
           SmallNode(int index, int value) 
           { 
              _index = index;
              _value = value;
              _next = null; 
              _prev = null;
           }
        }

        /**
         * Keeps nodes in descending value order. A new node goes in front of the first node whose
         * value is less than or equal to its own, so equal values come out with the latest
         * insertion first. Each insert walks the list, which makes filling it O(n^2).
         */
        void insert( int index, int value)
        {
            SmallNode newNode = new SmallNode(index, value);

            if( _head != null )
            {
                for(SmallNode node = _head; node != null; node = node._next )
                {
                    if( node._value <= newNode._value )
                    {
                        newNode._prev = node._prev;
                        newNode._next = node;
                        node._prev = newNode;
                        if( newNode._prev != null )
                            newNode._prev._next = newNode;
                            
                        if( node == _head )
                            _head = newNode;
                            
                        return;
                    }

                    if( node._next == null )
                    {
                        node._next = newNode;
                        newNode._prev = node;

                        return;
                    }
                }
            }
            else
            {
                _head = newNode;
            }
        }
        
        /**
         * Clears every link in both directions before dropping the head. Insert can refill the
         * list afterwards.
         */
        void destroy()
        {
            SmallNode current = _head;
            
            while(current != null)
            {
                SmallNode next = current._next;
                current._next = null;
                current._prev = null;
                current = next;
            }
            
            current = null;
            _head = null;
        }
    	
        SmallNode _head = null;
    }
    
    /**
     * Get the shortest path to the root concept for the concept at the passed index
     * @param startIndex The starting index, whose shortest path to root we desire.
     * @return int[] of the shortest path to the root concept.
     */
    private int[] getShortestIndexesToRoot(int startIndex)
    {
        // A fresh set for each top-level call. It holds the indexes on the current recursion path.
        return getShortestIndexesToRoot(startIndex, new HashSet());
    }

    private int[] getShortestIndexesToRoot(int startIndex, Set pathIndexes)
    {
        if (_conceptsInfo == null || startIndex < 0 || startIndex >= _conceptsInfo.length) return null;
        // Each call also writes trace lines to standard output.
        System.out.println("asking for index " + startIndex + ">>>" + _concepts[startIndex]);
        int[] shortestPath = null;
        
        ConceptParsingInfo cpi = _conceptsInfo[startIndex];
        if (cpi == null) return null;
        
        Integer pathKey = new Integer(startIndex);
        // An index already on the current path means a cycle, so that branch yields null instead
        // of recursing forever.
        if (!pathIndexes.add(pathKey)) return null;
        
        // The root concept from getRootConceptIndex is the target. The path lists startIndex
        // first and the root last.
        int root = getRootConceptIndex();
        if (cpi.isIndexInUpstreamIndexes(root))
        {
            shortestPath = new int[2];
            shortestPath[1] = root;
            shortestPath[0] = startIndex;
        }
        else if (startIndex == root)
        {
            shortestPath = new int[1];
            shortestPath[0] = root;
        }
        else
        {
            // With upstream links but no branch reaching the root, the result is just [startIndex].
            if (cpi.getNumUpstreamConcepts() != 0)
            {                   
                // Find shortest path among definite roots.
                int[] prevIndexes = null;
                
                // Concept has more upstream concepts.
                int[] upstreamIndexes = cpi.getUpstreamConceptsIndexes();

                // Find shortest path from upstream.
                for( int i = 0; i < upstreamIndexes.length; i++)
                {
                    // Ties keep the earlier upstream path, since only a strictly shorter one
                    // replaces it.
                    int[] newIndexes = getShortestIndexesToRoot(upstreamIndexes[i], pathIndexes);
                    
                    if (newIndexes != null && newIndexes[newIndexes.length - 1] == root)
                    {
                        // If prevIndexes empty, take entire path.
                        if( prevIndexes == null )
                            prevIndexes = newIndexes;
                        // If it takes fewer steps, take it.   
                        else if (prevIndexes.length > newIndexes.length)
                            prevIndexes = newIndexes;
                    }
                }
                
                // Concat prev path to new indexes.
                int oldLength = 0;
                if (prevIndexes != null) {
                    oldLength += prevIndexes.length;
                }
                
                shortestPath = new int[oldLength + 1];
                shortestPath[0] = startIndex;
                
                if( prevIndexes != null )
                    System.arraycopy( prevIndexes, 0, shortestPath, 1, prevIndexes.length );
            } 
            else 
            {
                // A concept with no upstream that is not the root has no path.
                if( startIndex != root )
                {
                    shortestPath = null;
                }
            }
        }
        
        // Removed on the way out, so sibling branches may pass through this index again.
        pathIndexes.remove(pathKey);
                
        System.out.print("for index " + startIndex + " returning ");
        for(int i = 0; shortestPath != null && i < shortestPath.length; i++)
            System.out.print(shortestPath[i] + ", ");
        System.out.println(((shortestPath == null) ? "null" : ""));
        return shortestPath;
    }
    
    public static void main(String[] args)
    {
        // Six labels, six entries and concept 1 selected. Entry 4 is ":4:1,2,3,5", so the first
        // loop prints Gas, Layer, Pollutant and Beneficial; concept 4 is a root, with no upstream
        // list, so the second prints nothing.
        EnhancedQueryParser query = new EnhancedQueryParser("Dobson Units;Gas;Layer;Pollutant;Ozone;Beneficial#1:0:;4:1:0;4:2:;4:3:;:4:1,2,3,5;4:5:#1");
        
        String[] stuff = query.getDownstreamConcepts(4);
        for (int i = 0; i < stuff.length; i++)
            System.out.println(stuff[i]);
        System.out.println("-----");
        
        stuff = query.getUpstreamConcepts(4);
        for (int i = 0; stuff != null && i < stuff.length; i++)
            System.out.println(stuff[i]);
    }
}
