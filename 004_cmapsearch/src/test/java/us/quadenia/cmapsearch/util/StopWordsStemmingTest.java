/*
 * Checks stop-word lookup, which ignores case, and a StemHashtable that files each key under its
 * stem.
 */
package us.quadenia.cmapsearch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import us.quadenia.cmapsearch.common.StemHashtable;
import us.quadenia.cmapsearch.util.stopwords.StopWords;

public class StopWordsStemmingTest {

  @Test
  public void findsStopWordsAndKeysWordsByStem() {
    assertTrue(StopWords.isStopWord("The"));
    assertTrue(StopWords.isStopWord("of"));
    assertFalse(StopWords.isStopWord("season"));

    StemHashtable ht = new StemHashtable(new DictioUtil());
    ht.put("walking", "x");
    // Any form sharing the stem of "walking" reaches the same entry.
    assertEquals("x", ht.get("walked"));
    assertTrue(ht.containsKey("walks"));
    // The stored key is the stem itself, so only the untransformed stem matches, and "walking"
    // gives null.
    assertEquals("x", ht.getNoTransformKey("walk"));
    assertEquals(null, ht.getNoTransformKey("walking"));
    assertEquals("zzqx", ht.convertKey("zzqx"));   // an unknown word is its own key
  }
}
