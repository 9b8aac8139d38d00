package stubs.hosts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import projects.wordnet.wnCollectionReader.Synset;
import us.quadenia.cmapsearch.util.WnAccess;

/** WnAccess against the WordNet server stand-in, on Debian's wordnet-base data. */
public class WnAccessTest {
  private static WordNetServer server;
  private static ServerSocket socket;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new WordNetServer(new File("/usr/share/wordnet"));
    socket = server.start(0);
    System.setProperty("wnserver.host", "127.0.0.1");
    System.setProperty("wnserver.port", "" + socket.getLocalPort());
  }

  @AfterClass
  public static void stopServer() throws Exception {
    socket.close();
  }

  @Test
  public void looksUpWordNet() throws Exception {
    WnAccess wn = WnAccess.getInstance();
    assertEquals("house", wn.getStem("houses"));
    assertEquals("run", wn.getStem("ran"));
    assertEquals("concept map", wn.getStem("concepts|maps"));
    assertTrue(Arrays.asList(wn.getSynonyms("car")).containsAll(Arrays.asList("auto", "automobile")));

    Synset[] senses = server.synsets("sun");
    int[] ids = new int[senses.length];
    for (int i = 0; i < ids.length; i++) ids[i] = senses[i].getId();
    assertArrayEquals(ids, wn.getSynsetIDsForWord("sun"));

    // in a map about the seasons the star comes first, not the first sense (sunlight)
    String encMap = "#MapName[Seasons]#Concepts[Seasons;Sun;Position in Orbit;Height of Sun Above Horizon]"
        + "#LinkingPhrases[determined by;causes]#RootConcepts[0]#Relations[|0|1,1^0,2;0,0|1|;0,1|2|;|3|]"
        + "#ShortestPaths[0;1,0;2,0;3]#SelectedConcepts[]#Version[1.1]";
    int[] byContext = wn.getSynsetIDsByContext(encMap, "sun");
    assertEquals(ids.length, byContext.length);
    assertTrue(server.readSynset(byContext[0] % 10 - 1, byContext[0] / 10).toString()
               .contains("the star that is the source of light"));
    assertEquals(0, wn.getSynsetIDsForWord("qzxv").length);
  }

  @Test
  public void ranksWordsWhoseExceptionFormIsOfAnotherPartOfSpeech() throws Exception {
    // "interest" is in the adjective exception list, its base form only a noun and a verb
    WnAccess wn = WnAccess.getInstance();
    assertEquals(server.synsets("interest").length, wn.getSynsetIDsForWord("interest").length);
    assertTrue(wn.getSynsetIDsForWord("interest").length > 0);
    String money = "#MapName[Money]#Concepts[Bank;Interest;Money;Loan]#LinkingPhrases[pays;lends]#RootConcepts[0]"
        + "#Relations[|0|1,0^3,1;0,0|1|;|2|;0,1|3|]#ShortestPaths[0;1,0;2;3,0]#SelectedConcepts[]#Version[1.1]";
    int[] bank = wn.getSynsetIDsByContext(money, "bank");
    assertEquals(server.synsets("bank").length, bank.length);
    assertTrue(server.readSynset(bank[0] % 10 - 1, bank[0] / 10).toString(), server.readSynset(bank[0] % 10 - 1, bank[0] / 10).toString().contains("financial"));
    assertEquals(server.synsets("interest").length, wn.getSynsetIDsByContext(money, "interest").length);
    assertEquals(0, wn.getSynsetIDsByContext(money, "qzxv").length);
  }
}
