/*
 * Parses small HTML pages with SwingHTMLParser. It checks the lowercased, stop-word-free phrases
 * per element, word occurrences grouped by stem with their positions and flags, and the raw text.
 * It also checks how nested formatting tags set a word's mode, and that WebPageInfo reports a page
 * as parsed only while it holds a descriptor.
 */
package us.quadenia.cmapsearch.util.parsers.html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import us.quadenia.cmapsearch.common.WebPageInfo;

public class SwingHTMLParserTest {

  @Test
  public void parsesPageIntoWordsAndDescriptors() {
    String page = "<html><head><title>Caring for Cats</title></head><body>"
        + "<h1>Cats at home</h1><p>A cat sleeps in the sun. Feed the cats twice a day.</p></body></html>";
    SwingPageDescriptor pd = new SwingHTMLParser().parsePage(page);

    assertArrayEquals(new String[] {"caring cats"}, pd.getList_Title());
    assertArrayEquals(new String[] {"cats home"}, pd.getList_H1());
    assertFalse(pd.containsWord("the"));            // stop words are left out
    Vector cats = pd.getVectorForWord("cat");       // "cats" and "cat" share a stem
    // Four occurrences share the stem: one each in the title and h1, plus "cat" and "cats" in the
    // body.
    assertEquals(4, cats.size());
    SwingWordDescriptor first = (SwingWordDescriptor) cats.get(0);
    // Occurrences come in page order, so the first is the title's, keyed by the stem.
    assertTrue(first.isInTitle());
    assertEquals("cat", first.getKey());
    // Phrases are zero-based; index 2 is the first body sentence after the title and h1 phrases.
    assertEquals("cat sleeps sun", text(pd.getWordsForPhrase(2)));
    // Each kept word is followed by one space, so the text ends with a space.
    assertEquals("caring cats cats home cat sleeps sun feed cats twice day ", pd.getRawText());

    WebPageInfo wpi = new WebPageInfo();
    wpi.setPageDescriptor(pd);
    assertTrue(wpi.isParsed());
    wpi.removePageDescriptor();
    assertFalse(wpi.isParsed());
  }

  @Test
  public void keepsTheFlagOfNestedTagsWithOneCode() {
    // <strong> and <b> both mean bold: the word is bold, not italic
    SwingPageDescriptor pd = new SwingHTMLParser().parsePage("<html><body><p><strong><b>Cats</b></strong> sleep</p></body></html>");
    SwingWordDescriptor cats = (SwingWordDescriptor) pd.getVectorForWord("cat").get(0);
    // The mode equals IN_BOLD exactly, so two nested bold tags do not add any other flag.
    assertEquals(SwingPageDescriptor.IN_BOLD, cats.getMode());
    // A word outside any formatting tag has mode 0.
    assertEquals(0, ((SwingWordDescriptor) pd.getVectorForWord("sleep").get(0)).getMode());
  }

  private static String text(Vector words) {
    StringBuffer sb = new StringBuffer();
    for (Object o : words) sb.append(sb.length() == 0 ? "" : " ").append(((SwingWordDescriptor) o).getText());
    return sb.toString();
  }
}
