package us.quadenia.cmapsearch.util.parsers.html;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A Word descriptor contains a bitmask indicating all the different modes in which
 * a certain word may occur inside a document, e.g.: In Title, In paragraph.<br>
 * Note that this class is not thread-safe, as it contains a field used during the
 * enumeration of the modes.
 */
public class SwingWordDescriptor implements Enumeration, Serializable {
    /**
     * mode is the parser's tag mask at the moment the word was read.
     */
    public SwingWordDescriptor(String word, String key, int mode, int pos, int phrase) {
        _mode = mode;
        _indexInDoc = pos;
        _wordText = word;
        _key = key;
        _phraseIndex = phrase;
    }

    //---- TAGS

    public boolean isInTitle() {
        return containsMode(SwingPageDescriptor.IN_TITLE);
    }

    public boolean isInH1() {
        return containsMode(SwingPageDescriptor.IN_H1);
    }

    public boolean isInH2() {
        return containsMode(SwingPageDescriptor.IN_H2);
    }

    public boolean isInH3() {
        return containsMode(SwingPageDescriptor.IN_H3);
    }

    //---- ACCESSORS

    public int getIndex() {
        return _indexInDoc;
    }

    public int getMode() {
        return _mode;
    }

    public int getPhraseIndex() {
        return _phraseIndex;
    }

    public String getText() {
        return _wordText;
    }

    public String getKey() {
        return _key;
    }

    //----

    /**
     * Returns an enumeration of the tags corresponding to the modes
     * that are characteristic of this particular instance.
     */
    public Enumeration getModes() {
        // Enumeration state lives in this instance, and the enumeration returned is this
        // descriptor itself. Calling getModes again restarts any enumeration already handed out.
        _modeForEnumeration = _mode;
        return this;
    }

    /**
     * Returns the next tag representing a mode.
     */
    public Object nextElement() {
        int result = 0;
        // Bits are yielded in _TAG_VALUES order and cleared one per call. A mode of 18 (H1 plus
        // bold) yields H1, then B.
        for (int i = 0; i < SwingPageDescriptor._TAG_VALUES.length; i++) {
            int aux = SwingPageDescriptor._TAG_VALUES[i];
            if ((_modeForEnumeration & aux) == aux) {
                result = aux;
                _modeForEnumeration -= aux;
                break;
            }
        }
        // When no listed bit is left, result stays 0 and BODY is returned.
        return SwingPageDescriptor.getTagFromValue(result);
    }

    /**
     * Indicates if there are more modes to enumerate.
     */
    public boolean hasMoreElements() {
        return (_modeForEnumeration != 0);
    }

    //---- HELPERS

    public boolean containsMode(int mode) {
        // True only if every bit of mode is set in _mode. A mode of 0 is always contained.
        return (mode & _mode) == mode;
    }

    //----

    /** Identifies the position of a word inside the document's word-queue. */
    protected int _indexInDoc = -1;

    /** Identifies the index of the phrase inside the document. */
    protected int _phraseIndex = -1;

    /** The property mode values for this instance. */
    protected int _mode;

    /** The word.*/
    protected String _wordText;

    /** The key word, whose root can be used as an alias of similar words.*/
    protected String _key;

    /** A mask to allow enumeration of different modes. */
    private int _modeForEnumeration;
}
