package nlk.wordnet.wordnetWindow;

/**
 * One entry the WordNet window lists: a word, a sense (a Synset) or a related word, with the text
 * it stands for in the map and how it relates to it (a part of speech, a RelationType or a label).
 */
public class WordnetDisplayObject {

  /** A word not yet looked up: the word is its own WordNet object. */
  public WordnetDisplayObject (String word, String originalText) {
    this(word, word, word, originalText, null);
  }

  public WordnetDisplayObject (Object wordnetObject, String word, String displayText, String originalText, Object relation) {
    _wordnetObject = wordnetObject;
    _word = word;
    _displayText = displayText;
    _originalText = originalText;
    _relation = relation;
  }

  public Object getWordnetObject () { return _wordnetObject; }
  public String getWord () { return _word; }
  public String getOriginalText () { return _originalText; }

  public String toString () {
    return _relation==null ? _displayText : _displayText + " [" + _relation + "]";
  }

  private Object _wordnetObject;
  private String _word;
  private String _displayText;
  private String _originalText;
  private Object _relation;
}
