package us.quadenia.cmapsearch.util.spchker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import us.quadenia.cmapsearch.util.DictioUtil;

public class SpellCheckTest {

  /** Words derived through the affix table are known, misspellings get the nearest word. */
  @Test
  public void checksWordsAndSuggestsCorrections() {
    DictioUtil du = new DictioUtil();
    assertTrue(du.isValidWord("house"));
    assertTrue(du.isValidWord("houses"));   // S: + s
    assertTrue(du.isValidWord("tries"));    // S: y -> ies
    assertTrue(du.isValidWord("baking"));   // G: e cut before ing
    assertTrue(du.isValidWord("Houses"));   // proper case of a lower-case word
    assertFalse(du.isValidWord("hous"));
    assertEquals("house", du.checkWordAndSuggest("hous"));     // one missing
    assertEquals("house", du.checkWordAndSuggest("houise"));   // one extra
    assertEquals("house", du.checkWordAndSuggest("hpuse"));    // one wrong
    assertEquals("house", du.checkWordAndSuggest("hosue"));    // two transposed
    assertEquals("moon", du.checkWordAndSuggest("moom"));      // not "zoom", the greatest candidate
    assertEquals("xyzzyq", du.checkWordAndSuggest("xyzzyq"));  // nothing near: unchanged
    assertEquals("try", du.getMainRoot("tries"));
    List<String> forms = Arrays.asList(du.getWordSuggestions("walking"));
    assertTrue(forms.containsAll(Arrays.asList("walk", "walks", "walked", "walking")));
  }

  /** A word added at run time is found in all its cases, and a char outside the alphabet is refused. */
  @Test
  public void addsWords() throws Exception {
    String f = DictioUtil.class.getResource("dict/ihmc_dictio.txt").getFile();
    Dictio d = new Dictio_StrBufferTurbo(f, 4, 0, false);
    assertFalse(d.containsKey("cmap"));
    assertTrue(d.addWord("cmap"));
    assertTrue(d.containsKey("cmap"));
    assertTrue(d.containsKey("CMAP"));
    assertFalse(d.addWord("cmap"));         // already there
    assertFalse(d.addWord("caf\u00e9"));    // not in the alphabet
  }
}
