package us.quadenia.cmapsearch.common;

import java.io.Serializable;
import java.net.URL;

/**
 * DocumentSource<br>
 * <br>
 * Class (to be) used to encapsulate the search engine that retrieved the given document.
 */
public class DocumentSource implements Serializable {

    /**
     * The values are distinct bits so they can be OR-ed by addSourceType and masked by testSource.
     */
    public static final transient int SOURCE_METASEARCHER = 1;
    public static final transient int SOURCE_INDEXER = 2;
    public static final transient int SOURCE_CRAWLER = 4;

    public DocumentSource() {
    }
  
    public DocumentSource(int sourceType) {
        this(sourceType, null);
    }
    
    public DocumentSource(int sourceType, URL url) {
        _sourceType = sourceType;
        _url         = url;
    }

    public void setWordCount(int count) {
        // -1 is accepted to restore the unset default. Anything below -1 is ignored.
        if (count >= -1)
            _wordCount = count; 
    }
    public int getWordCount() {
        return _wordCount;
    }

    public URL getURL() {return _url;}
    public void setURL(URL url) {_url = url;}

    public int  getSourceType() { return _sourceType; }
    public void setSourceType(int type) { _sourceType = type; }
    /**
     * The given source type is added to any previous source.
     */
    public void addSourceType(int type) {
        // Adds a bit and keeps the earlier ones. Setting CRAWLER on a METASEARCHER source gives 5.
        _sourceType |= type;
    }
    /**
     * Returns true if the given source corresponds the the one that this object holds. 
     * @param sourceToTest - One of the class' constants SOURCE_XXX;
     * @return true if this source is the specified source.
     */
    public boolean testSource (int sourceToTest) {
        // Every bit of sourceToTest must be set. Testing 3 needs both METASEARCHER and INDEXER.
        // Testing 0 is always true.
        return ((_sourceType & sourceToTest) == sourceToTest);
    }

    protected int _sourceType = 0;
    protected int _wordCount  = -1;

    /**
     * URL from which this document has been retrieved.
     */
    protected URL _url;
}
