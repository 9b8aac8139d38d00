package projects.wordnet.wnUtil;

import java.io.Serializable;

/**
 * A word found in a text: as it stands there, and the form WordNet knows it by ("houses", "house").
 */
public class ParsedWord implements Serializable {

  public ParsedWord(String knownWord, String originalWord) {
    _knownWord = knownWord;
    _originalWord = originalWord;
  }

  public String _knownWord;
  public String _originalWord;
}
