package projects.wordnet.wnCollectionReader;

import java.io.Serializable;

/**
 * A WordNet synset as the WordNet server sends it: its id, its part of speech, its words and its
 * gloss. The id is the synset's byte offset in the WordNet data file of its part of speech, times
 * ten, plus the part-of-speech number (1 noun, 2 verb, 3 adjective, 4 adverb), so that it is
 * unique across the four files.
 */
public class Synset implements Serializable {

  public Synset(int id, String type, String[] words, String gloss) {
    _id = id;
    _type = type;
    _words = words;
    _gloss = gloss;
  }

  public int getId() { return _id; }

  /** The part of speech: "noun", "verb", "adjective" or "adverb". */
  public String getType() { return _type; }

  public String[] getWords() { return _words; }

  /** The words, then the gloss: "sun, Sun (noun): the star that is the source of light ..." */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < _words.length; i++)
      sb.append(i == 0 ? "" : ", ").append(_words[i]);
    return sb.append(" (").append(_type).append("): ").append(_gloss).toString();
  }

  private int _id;
  private String _type;
  private String[] _words;
  private String _gloss;
}
