/*
 * Checks POSTagger's three outputs on fixed sentences. The first is a string of word/TAG pairs
 * using Penn Treebank tags, the trailing period included. The second is a tag array for pre-split
 * tokens. The third is an array of bracketed phrase chunks.
 */
package us.quadenia.cmapsearch.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class POSTaggerTest {

  @Test
  public void tagsAndChunksSentences() {
    POSTagger t = new POSTagger();
    assertEquals("The/DT black/JJ cat/NN quickly/RB jumped/VBD over/IN the/DT lazy/JJ dogs/NNS ./.",
                 t.getPOSTags("The black cat quickly jumped over the lazy dogs."));
    assertArrayEquals(new String[] {"PRP", "VBP", "TO", "VB", "NN"},
                      t.getPOSTags(new String[] {"They", "want", "to", "run", "home"}));
    // Punctuation stays a bare element rather than a chunk.
    assertArrayEquals(new String[] {"[NP The length]", "[PP of]", "[NP day]", "[VP is determined]",
                                    "[PP by]", "[NP the position]", "[PP in]", "[NP orbit]", "."},
                      t.getChunks("The length of day is determined by the position in orbit."));
  }
}
