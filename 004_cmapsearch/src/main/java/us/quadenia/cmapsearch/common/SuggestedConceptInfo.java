package us.quadenia.cmapsearch.common;

import java.io.Serializable;

/**
 * SuggestedConceptInfo 
 * 
 * Encapsulates info about a concept that was suggested to a query.
 */
public class SuggestedConceptInfo implements Serializable {

    /**
     * Creates a new SuggestedConceptInfo based on the concept text.
     */
    public SuggestedConceptInfo(String text) {
        _conceptText = text;
    }

    /**
     * Negative counts are ignored and the -1 default is kept. The setters, by contrast, accept -1.
     */
    public SuggestedConceptInfo(String text, int numOccurrences, int numDocsPresent) {
        _conceptText = text;
        if ( numOccurrences > -1) 
            _numOccurrences = numOccurrences;
        if (numDocsPresent > -1)
            _numDocsPresent = numDocsPresent;
    }

    public void setConceptText(String text) { _conceptText = text; }
    public String getConceptText() { return _conceptText; }

    public void setNumOccurrences(int num) { 
        // -1 is accepted to restore the unset default. Values below -1 are ignored.
        if (num >= -1)
            _numOccurrences = num; 
    }
    public int getNumOccurrences() { return _numOccurrences; }

    public void setNumDocsPresent(int numDocs) { 
        if (numDocs >= -1)
            _numDocsPresent = numDocs;
    }
    public int getNumDocsPresent() { return _numDocsPresent; }

    /** Text for this concept. */
    protected String _conceptText;
    /** Number of occurrences of this concept over all the retrieved documents. 
    */
    protected int _numOccurrences  = -1;
    /**
     * Number of documents that contain the concept; -1 until set.
     */
    protected int _numDocsPresent  = -1;

}
