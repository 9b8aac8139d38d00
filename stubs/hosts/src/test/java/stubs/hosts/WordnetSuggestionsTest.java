package stubs.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nlk.wordnet.wordnetWindow.WordnetDisplayObject;
import nlk.wordnet.wordnetWindow.WordnetDisplaySupplier;
import projects.wordnet.wnCollectionReader.Synset;

/** WordNet suggestions for a concept (nlk.wordnet) from the WordNet server stand-in. */
public class WordnetSuggestionsTest {
  private static ServerSocket socket;

  @BeforeClass
  public static void startServer() throws Exception {
    socket = new WordNetServer(new File("/usr/share/wordnet")).start(0);
    System.setProperty("wnserver.host", "127.0.0.1");
    System.setProperty("wnserver.port", "" + socket.getLocalPort());
  }

  @AfterClass
  public static void stopServer() throws Exception {
    socket.close();
  }

  @Test
  public void suggestsSensesAndSynonymsOfAConceptsWords() {
    WordnetDisplaySupplier supplier = new WordnetDisplaySupplier(null, "map");
    WordnetDisplayObject[] words = supplier.getWords("Cars, roads");
    assertEquals(2, words.length);
    assertEquals("car", words[0].getWord());
    assertEquals("Cars", words[0].getOriginalText());

    WordnetDisplayObject[] senses = supplier.getSenseList(words[0], null);
    assertTrue(senses.length > 1);
    Synset first = (Synset) senses[0].getWordnetObject();
    assertTrue(first.toString(), first.toString().startsWith("car, auto, automobile"));

    List<String> related = new ArrayList<String>();
    for (WordnetDisplayObject o : supplier.getRelatedWordList(senses[0])) related.add(o.getWord());
    assertTrue(related.toString(), related.contains("automobile") && !related.contains("car"));

    // With context, the sense that shares the context's words comes first.
    WordnetDisplayObject[] ranked = supplier.getSenseList(words[0], "railway train passengers");
    assertTrue(ranked[0].toString(), ranked[0].toString().contains("railcar"));
  }
}
