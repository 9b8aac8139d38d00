package us.quadenia.cmapsearch.util.parsers.html;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.html.HTML;

import us.quadenia.cmapsearch.common.NLKVector;
import us.quadenia.cmapsearch.common.StemHashtable;
import us.quadenia.cmapsearch.util.DictioUtil;

/**
 * Description of a page, that allows accessing info stored about its contents. <br>
 * Basically it offers a list of the words as a vector of vectors, where the outer vector
 * represents a list of phrases and the inner vectors contain the phrase words. <br>
 * Additionally, a list of key-word relationships (using instances of a StemHashtable) is maintained.
 */
public class SwingPageDescriptor implements Serializable {
    /*========================*
     *    STATIC VALUES       *
     *========================*/

    /**
     * Code for normal words (without mode values).
     */
    protected static final transient int NORMAL = 0;

    /** Code for words inside the title. */
    protected static final transient int IN_TITLE = 1;

    /** Code for words inside heading 1. */
    protected static final transient int IN_H1 = 2;

    /** Code for words inside heading 2. */
    protected static final transient int IN_H2 = 4;

    /** Code for words inside heading 3. */
    protected static final transient int IN_H3 = 8;

    /** Code for words inside bold text. */
    protected static final transient int IN_BOLD = 16;

    /** Code for words inside italic text. */
    protected static final transient int IN_ITAL = 32;

    /** Code for words inside an underlined element. */
    protected static final transient int IN_UNDER = 64;

    /** * Array of possible tag-codes. */
    protected static final transient int[] _TAG_VALUES = new int[]{
        IN_TITLE, IN_H1, IN_H2, IN_H3, IN_BOLD, IN_UNDER
    };

    /** * Array of tags that are considered as paragraph separators. */
    protected static final transient HTML.Tag[] PARAGRAPH_SEPARATOR_TAGS = new HTML.Tag[]{
        HTML.Tag.P,
        HTML.Tag.BR
    };

    /**
     * Capacities and growth steps are only sizing hints. addWordToIndex calls ensureCapacity
     * before every insert.
     */
    protected SwingPageDescriptor(SwingPageParser parser, DictioUtil du) {
        _ownerParser = parser;
        _wordsHT = new StemHashtable(du);
        _wordIndex = new NLKVector(500, 250);
        _phraseIndex = new NLKVector(100, 30);
        initVectors();
    }

    /**
     * Creates a Hashtable with an empty vector for each special tag. The
     * vectors will contain the strings of text found inside the corresponding tag.
     */
    private void initVectors() {
        // Keys are tag names from HTML.Tag.toString(). Only codes in _TAG_VALUES get a vector up
        // front, so the italic and BODY vectors appear only once text is filed under them.
        _pVectorsHT = new Hashtable(_TAG_VALUES.length);
        for (int i = 0; i < _TAG_VALUES.length; i++) {
            int tagValue = _TAG_VALUES[i];
            String tagStr = getTagFromValue(tagValue).toString();
            _pVectorsHT.put(tagStr, new Vector(2));
        }
    }

    /**
     * Adds a word to the descriptor. The word is converted to stem form
     * using the DictioUtil given to the StemHashtable, and its descriptor is
     * appended to the vector stored for the word in the StemHashtable.
     *
     * @param word  The word to be added.
     * @param mode  An integer containing a bit mask to indicate the words properties.
     * @param pos   The position in the document of received word.
     * @param phrase The index of the phrase this word belongs to.
     * @param parag The index of the paragraph this word belongs to.
     */
    public void addWord(String word, int mode, int pos, int phrase, int parag) {
        // The stem key is computed only for the descriptor and the debug line. The table below is
        // accessed with the raw word.
        String key = (String) _wordsHT.convertKey(word);

        if (_debug) {
            System.out.println
                ("HTMLPD >> addWord [" + pos + ":" + mode + "] '" + word + "'{" + key + "}");
        }

        SwingWordDescriptor wd = new SwingWordDescriptor(word, key, mode, pos, phrase);
        // Every occurrence is kept. A repeated word appends to the same vector, so the vector size
        // is the occurrence count that printWordInfo reports.
        Vector vector = (Vector) _wordsHT.get(word);
        if (vector == null) {
            vector = new Vector(5);
            _wordsHT.put(word, vector);
        }
        vector.add(wd);

        // Add the word also in the "paragraph vectors"
        // Note: using the unconverted version of the word to avoid terms convertion to appear in phrases...
        addWordInVectors(wd);

        // Add the WordDescriptor to the word and phrase indexes.
        addWordToIndex(wd);

        // Update the total number of words in this document.
        _numWords++;
    }

    /**
     * Adds the text of the word to the vector of the last open special tag,
     * appending it to the last string when it continues the same text.
     */
    public void addWordInVectors(SwingWordDescriptor wd) {
        // Text is filed under the outermost special tag still open, or under BODY (code 0) when
        // none is. For example, bold text inside an H1 goes to the H1 vector.
        HTML.Tag tag = getTagFromValue(_ownerParser._lastTagCode);
        Vector vector = (Vector) _pVectorsHT.get(tag.toString());
        String text = wd.getText();

        if (vector == null) {
            vector = new Vector();
            _pVectorsHT.put(tag.toString(), vector);
        }

        // Consecutive words with the same mode are joined with a space into one element, so each
        // element is a run of text rather than a single word.
        if (vector.isEmpty()) {
            vector.add(text);
        } else if (_lastWordMode == wd.getMode()) {           // append to last element if the mode is the same
            text = (String) vector.lastElement() + " " + text;
            vector.setElementAt(text, vector.size() - 1);
        } else if (wd.containsMode(_ownerParser._lastTagCode)) {
            text = (String) vector.lastElement() + " " + text;
            vector.setElementAt(text, vector.size() - 1);

        } else {
            vector.add(text);
        }
        // This field is shared by all tag vectors, so the comparison above is always against the
        // previous word added anywhere in the page.
        _lastWordMode = wd.getMode();
    }

    /**
     * @return  Number of different words in this descriptor.
     */
    public int countUniqueWords() {
        // Counts distinct table entries, not occurrences.
        return _wordsHT.size();
    }

    /**
     * @return  Number of words in this descriptor.
     */
    public int countWords() {
        // Stop words never reach addWord, so they are not counted here.
        return _numWords;
    }

    //----

    /**
     * Adds the word to the index using the word-position in the document.
     */
    private void addWordToIndex(SwingWordDescriptor wd) {
        // Ensure capacity to add word in the document position
        int index = wd.getIndex();
        // Positions also count stop words, so not every slot receives a descriptor. Readers such
        // as getRawText and getWordAt have to allow for null slots.
        _wordIndex.ensureCapacity(index + 1);

        // Add word to index
        _wordIndex.add(index, wd);

        // Get the index of the phrase where this word is
        index = wd.getPhraseIndex();

        // Ensure capacity to add the word
        _phraseIndex.ensureCapacity(index + 1);

        // Get last vector at index, or create it if none
        Vector v = (Vector) _phraseIndex.elementAt(index);
        // The first stored word of a phrase creates its vector, and later words of that phrase
        // append to it.
        if (v == null)
            v = new Vector(8, 4);

        // Add word to vector and add this vector to the phrase index
        v.add(wd);
        _phraseIndex.add(index, v);
    }

    /**
     * Returns the word located at the given position of the indexes.
     *
     * @return  The word descriptor found at the given position (NULL if not found)
     */
    public SwingWordDescriptor getWordDescriptorAt(int idx) {
        // Returns null for a position that holds a stop word.
        return (SwingWordDescriptor) _wordIndex.elementAt(idx);
    }

    /**
     * Returns the word located at the given position of the indexes.
     *
     * @return  The key of the word found at the given position (NULL if not found)
     */
    public String getWordAt(int idx) {
        SwingWordDescriptor wd = getWordDescriptorAt(idx);
        if (wd != null)
            return wd.getKey();
        return null;
    }

    /**
     * Returns a vector containing all word descriptors in the same phrase than the given word.
     *
     * @param word              The word base to look for neighbors.
     * @param includeWordItself If true, the word is added to the output vector.
     */
    public Vector getNeighborsInPhrase(SwingWordDescriptor word, boolean includeWordItself) {
        // The phrase vector is copied, so removing the word does not alter the index. remove()
        // matches by equals, which this class does not override, so only this exact descriptor is
        // dropped.
        Vector v = new Vector(getWordsForPhrase(word.getPhraseIndex()));
        if (!includeWordItself)
            v.remove(word);
        return v;
    }

    /**
     * Returns a vector containing all neighbor words in the same phrase than the given word.
     *
     * @param word  The word base to look for neighbors.
     */
    public Vector getNeighborsInPhrase(SwingWordDescriptor word) {
        return getNeighborsInPhrase(word, false);
    }

    /**
     * Returns a vector of words forming the phrase at the given index.
     *
     * @param index The index of the phrase whose words are requested.
     * @return A vector with the word descriptors of the words in the phrase.
     */
    public Vector getWordsForPhrase(int index) {
        // Returns null for a phrase whose words were all stop words, because phrase numbers
        // advance even when nothing is stored.
        return (Vector) _phraseIndex.elementAt(index);
    }

    /**
     * The whole text of this page in raw form (the indexed words separated by spaces).
     */
    public String getRawText() {
        // Only indexed words appear, so stop words and punctuation are absent. The result always
        // ends with a space when it is not empty.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _wordIndex.size(); i++) {
            SwingWordDescriptor swd = (SwingWordDescriptor) _wordIndex.elementAt(i);
            if (swd != null) {
                sb.append(swd.getText());
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    //----

    /**
     * @return  An array of Strings containing the words in
     * the page Title.
     */
    public String[] getList_Title() {
        return getVectorElements(HTML.Tag.TITLE);
    }

    /**
     * @return  An array of Strings containing the text in
     * the page's H1.
     */
    public String[] getList_H1() {
        return getVectorElements(HTML.Tag.H1);
    }

    /**
     * @return  An array of Strings containing the text in
     * the page's H2.
     */
    public String[] getList_H2() {
        return getVectorElements(HTML.Tag.H2);
    }

    /**
     * @return  An array of Strings containing the text in
     * the page's H3.
     */
    public String[] getList_H3() {
        return getVectorElements(HTML.Tag.H3);
    }

    /**
     * @return  An array of Strings containing the text in
     * the page's bold elements.
     */
    public String[] getList_Bold() {
        return getVectorElements(HTML.Tag.B);
    }

    //----

    public StemHashtable getWordsHT() {
        return _wordsHT;
    }

    /**
     * Returns the vector associated to the given key word.
     *
     * @param word  The key word used to get the vector from.
     * @return  A vector that contains the word descriptors associated
     * with the given word.
     */
    public Vector getVectorForWord(String word) {
        return (Vector) _wordsHT.get(word);
    }

    /**
     * Indicates wether this descriptor contains the given word or not.
     *
     * @param word  The word to be searched in the descriptor.
     */
    public boolean containsWord(String word) {
        return _wordsHT.containsKey(word);
    }

    //----

    /**
     * Trims the given vectors to the minimum size possible.
     */
    protected void trimVectors() {
        _wordIndex.trimToSize();
        _phraseIndex.trimToSize();
        Vector v = null;
        // Inner phrase vectors are trimmed one by one. Null slots are skipped.
        for (int i = 0; i < _phraseIndex.size(); i++) {
            v = (Vector) _phraseIndex.elementAt(i);
            if (v != null)
                v.trimToSize();
        }
    }

    //----

    /**
     * Prints total and detailed info about the given word.
     */
    public void printWordInfo(String word) {
        Vector v = (Vector) _wordsHT.get(word);
        if (v == null) {
            return;
        }
        for (int i = 0; i < v.size(); i++) {
            SwingWordDescriptor wd = (SwingWordDescriptor) v.elementAt(i);
            System.out.println
                ("[" + wd.getText() + "] >> occurs [" + v.size() + "] times" +
                    " -- pos: [" + wd.getIndex() + "] " +
                    "mode = {" + wd.getMode() + "}");
        }
    }

    //----

    /**
     * Prints a full listing of the phrases and possible words
     * they contain, plus some data related to distribution.
     */
    public void printTable() {
        String t;
        int totalPhrases = 0;
        int totalWords = 0;
        for (int i = 0; i < _phraseIndex.size(); i++) {
            Vector v = (Vector) _phraseIndex.elementAt(i);
            t = (v != null) ? "" + v.size() : "<null>";
            System.out.println("Phrase # [" + i + "] contains [" + t + "] words");
            System.out.print(">>>>\t");
            // Null slots also count as phrases, which lowers the average.
            totalPhrases++;
            if (v != null) {
                for (int j = 0; j < v.size(); j++) {
                    SwingWordDescriptor wd = (SwingWordDescriptor) v.elementAt(j);
                    totalWords++;
                    System.out.print(wd.getText() + ", ");
                }
            }
        }
        // The average uses integer division: 7 words over 2 phrases prints 3.
        System.out.println
            ("\n*******\nTotal Phrases: [" + totalPhrases + "]  Total Words: [" + totalWords + "]  Average Words/Phrase: [" + (totalPhrases == 0 ? 0 : totalWords / totalPhrases) + "]\n*******");
    }

    //----

    /**
     * Gets the vector associated with the given tag and converts it to
     * a String array with the elements of the vector.
     */
    protected String[] getVectorElements(HTML.Tag tag) {
        // Returns null, not an empty array, when no vector exists for the tag. Tags from
        // _TAG_VALUES always have one, so they give at least an empty array.
        Vector vector = (Vector) _pVectorsHT.get(tag.toString());
        String[] result = null;

        if (vector != null) {
            // Create an array to make the output
            result = new String[vector.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) vector.elementAt(i);
            }
        }

        return result;
    }

    /**
     * Returns the numeric code declared for the given HTML.Tag
     * values start at 1 and are powers of 2 to allow bitwise mode flags.
     */
    public static int getTagValue(HTML.Tag tag) {
        // Tags that are not listed return 0 (NORMAL) and leave the flag mask unchanged.
        if (tag.equals(HTML.Tag.TITLE)) return IN_TITLE;
        if (tag.equals(HTML.Tag.H1)) return IN_H1;
        if (tag.equals(HTML.Tag.H2)) return IN_H2;
        if (tag.equals(HTML.Tag.H3)) return IN_H3;
        if (tag.equals(HTML.Tag.U)) return IN_UNDER;
        if (tag.equals(HTML.Tag.I)) return IN_ITAL;
        // STRONG shares IN_BOLD, so getTagFromValue maps it back to B, and strong text lands in
        // the bold vector.
        if (tag.equals(HTML.Tag.B) || tag.equals(HTML.Tag.STRONG)) return IN_BOLD;
        return 0;
    }

    /**
     * Reverts the operation getTagValue().
     */
    public static HTML.Tag getTagFromValue(int value) {
        // Only single-bit values map back. 0 and combined masks such as 3 (title plus H1) fall
        // through to BODY.
        switch (value) {
            case IN_TITLE:
                return HTML.Tag.TITLE;
            case IN_H1:
                return HTML.Tag.H1;
            case IN_H2:
                return HTML.Tag.H2;
            case IN_H3:
                return HTML.Tag.H3;
            case IN_UNDER:
                return HTML.Tag.U;
            case IN_ITAL:
                return HTML.Tag.I;
            case IN_BOLD:
                return HTML.Tag.B;
            default:
                return HTML.Tag.BODY;
        }
    }

    /**
     * Indicates wether the given tag corresponds to a paragraph separator
     * (i.e.: P or BR) or not. 
     */
    public static boolean isParagraphSeparator(HTML.Tag tag) {
        boolean match = false;
        // The loop stops at the first match.
        for (int i = 0; i < PARAGRAPH_SEPARATOR_TAGS.length && !match; i++) {
            match = PARAGRAPH_SEPARATOR_TAGS[i].equals(tag);
        }
        return match;
    }

    //----

    /** * Hashtable containing the terms as keys and Vectors of the corresponding SwingWordDescriptors as values */
    public StemHashtable _wordsHT = null;

    /** * Hashtable mapping tag names to Vectors of the text strings found inside those tags. */
    public Hashtable _pVectorsHT = null;

    /** This vector maintains an index of the word descriptors by their position in the document.*/
    private NLKVector _wordIndex = null;

    /** This vector maintains an index of phrases, each one a vector of its word descriptors.*/
    private NLKVector _phraseIndex = null;

    /** Count the words added to this instance. */
    protected int _numWords = 0;

    /** Reference to parser used to create this descriptor. */
    protected transient SwingPageParser _ownerParser = null;

    /** The last value of the mode given to the word. */
    private int _lastWordMode = 0;

    /** Activates/deactivates debug messages to console. */
    private boolean _debug = false;
}
