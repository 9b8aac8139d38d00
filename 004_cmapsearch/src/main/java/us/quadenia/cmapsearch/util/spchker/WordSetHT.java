package us.quadenia.cmapsearch.util.spchker;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A set of words kept in a hashtable, each word stored as its own value.
 */
public class WordSetHT extends Hashtable<String, String> {

  public WordSetHT() {
    super();
  }

  public String put(String word) {
    return put(word, word);
  }

  /** Adds every word of ws to this set. */
  public WordSetHT union(WordSetHT ws) {
    putAll(ws);
    return this;
  }

  /** The words, each followed by a tab, as in WordSetSB. */
  public synchronized String toString() {
    StringBuffer sb = new StringBuffer();
    for (Enumeration e = keys(); e.hasMoreElements();)
      sb.append(e.nextElement()).append(Utils.CHAR_TAB);
    return sb.toString();
  }
}
