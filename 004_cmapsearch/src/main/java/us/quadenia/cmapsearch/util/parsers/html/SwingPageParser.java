package us.quadenia.cmapsearch.util.parsers.html;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import us.quadenia.cmapsearch.util.DictioUtil;
import us.quadenia.cmapsearch.util.stopwords.StopWords;

/**
 * J2SE-specific page parser, derived from ParserCallback. <br>
 * This class is intended to be used together with a HTMLEditorKit's
 * parser, that will receive it as parameter and use it in a callback.
 */
class SwingPageParser extends HTMLEditorKit.ParserCallback {
    /** String of invalid chars in the HTML-Documents. */
    public static final String INVALID_CHARS = "#*+-/=@%&?!|\\,;:'\"()[]{}<>\n\r";

    /** String of chars that are considered as phrase separators.*/
    public static final String PHRASE_SEPARATORS = ".";

    /*========================*
     *        CLASS           *
     *========================*/

    public SwingPageParser(DictioUtil du) {
        _dictioUtil = du;
        // The descriptor keeps a back reference to this parser so it can read _lastTagCode while
        // words are added.
        _pDescriptor = new SwingPageDescriptor(this, du);
    }

    //--------------------------------------

    /**
     * Adds the mode of the opened tag to the current word flags and
     * remembers it as the last open tag if no other special tag is open.
     */
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
        if (_debug)
            System.out.println("open tag : >> [" + pos + "]" + tag);
        int tagValue = SwingPageDescriptor.getTagValue(tag);
        if (SwingPageDescriptor.isParagraphSeparator(tag)) {
            _currentParagraphIndex++;
        }
        // A code stays set while at least one open tag maps to it, so nested tags with the same
        // code set it only once.
        Integer openCount = _openTagCounts.get(tagValue);
        _openTagCounts.put(tagValue, openCount == null ? 1 : openCount + 1);
        _currentWordFlag |= tagValue;
        // Only the first special tag opened while none is tracked becomes _lastTagCode. Tags
        // nested inside it leave it unchanged.
        if (_lastTagClosed && tagValue != SwingPageDescriptor.NORMAL) {
            _lastTagCode = tagValue;
            _lastTagClosed = false;
        }
    } // handleStartTag

    /**
     * Removes the mode of the closed tag from the current word flags and
     * resets the last open tag when it gets closed.
     */
    public void handleEndTag(HTML.Tag tag, int pos) {
        int tagValue = SwingPageDescriptor.getTagValue(tag);
        Integer openCount = _openTagCounts.get(tagValue);
        if (openCount != null && openCount > 1) {
            _openTagCounts.put(tagValue, openCount - 1);
        } else {
            _openTagCounts.remove(tagValue);
            _currentWordFlag &= ~tagValue;
        }
        if (!_lastTagClosed) {
            // Tracking ends when any tag with the same code closes. For example, </strong> ends a
            // tracked <b>, because both map to IN_BOLD.
            _lastTagClosed = (tagValue == _lastTagCode);
            if (_lastTagClosed) {
                _lastTagCode = SwingPageDescriptor.NORMAL;
            }
        } // if !last tag closed
    } // handleEndTag

    /**
     * Cleans the text, breaks it into phrases and adds their words to the descriptor.
     */
    public void handleText(char[] data, int pos) {
        // Every character that is neither a letter, a digit nor '.' becomes a space. The caller's
        // array is changed in place.
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            String cInS = String.valueOf(c);
            // Phrase separators are kept so the text can be broken into phrases
            if ((!Character.isLetterOrDigit(c) && PHRASE_SEPARATORS.indexOf(cInS) < 0)
                    || (INVALID_CHARS.indexOf(cInS) >= 0)) {
                data[i] = ' ';
            }
        }
        // Lower-casing happens before the stop-word test and before storage, so every stored word
        // and key is lower case.
        String text = new String(data).toLowerCase();
        // Each '.' ends a phrase: "e.g. cats" gives the phrases "e", "g" and " cats". Each text
        // chunk between tags also ends a phrase, even when it contains no dot.
        StringTokenizer st = new StringTokenizer(text, PHRASE_SEPARATORS); // Break into phrases
        String phrase = null;
        while (st.hasMoreTokens()) {
            phrase = st.nextToken();
            validateAndAddPhrase(phrase);
        }
    }

    /**
     * Digests a phrase and extracts standalone words from it.
     */
    protected void validateAndAddPhrase(String phrase) {
        StringTokenizer st = new StringTokenizer(phrase, " ");
        String word = null;
        while (st.hasMoreTokens()) {
            word = st.nextToken();
            // Stop words are not stored but still advance the position, so positions follow the
            // word order of the cleaned text.
            if (!StopWords.isStopWord(word)) {
                _pDescriptor.addWord(word, _currentWordFlag,
                                     _currentWordPosition, _currentPhraseIndex,
                                     _currentParagraphIndex);
            }
            _currentWordPosition++;
        }
        // The phrase number advances even when every word was a stop word, which leaves that
        // phrase slot empty.
        _currentPhraseIndex++;
    }

    //----

    /**
     * Returns the pageDescriptor generated by this parser.
     */
    public SwingPageDescriptor getPageDescriptor() {
        return _pDescriptor;
    }

    public DictioUtil getDictioUtil() {
        return _dictioUtil;
    }

    //----

    /** The page descriptor generated by this parser.*/
    protected SwingPageDescriptor _pDescriptor = null;

    /** Reference to the dictionary-util used to create the stem-hashtable. */
    protected DictioUtil _dictioUtil = null;

    /** The last open tag that has been parsed. */
    protected int _lastTagCode = SwingPageDescriptor.NORMAL;

    /** * Initialized in a empty-bit mask indicating NORMAL text. */
    private int _currentWordFlag = 0;

    /** A counter that holds the recent position in the word-queue being parsed. */
    private int _currentWordPosition = 0;

    /** A counter that maintains track of the current phrase being parsed. */
    private int _currentPhraseIndex = 0;

    /** A counter that maintains track of the current paragraph being parsed. */
    private int _currentParagraphIndex = 0;

    /** Number of currently open tags for each tag code. */
    private final Map<Integer, Integer> _openTagCounts = new HashMap<Integer, Integer>();

    /** Flag set when the last tag opened gets closed. */
    private boolean _lastTagClosed = true;

    /** Debugging switch. */
    private boolean _debug = false;
}
