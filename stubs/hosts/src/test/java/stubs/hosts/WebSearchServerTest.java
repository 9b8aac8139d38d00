package stubs.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.quadenia.cmapsearch.common.SuggestedConceptInfo;
import us.quadenia.cmapsearch.common.WebPageInfo;
import us.quadenia.cmapsearch.wsServer.client.WSClient;
import us.quadenia.cmapsearch.wsServer.common.ServerReply;
import us.quadenia.cmapsearch.wsServer.common.ServiceRequest;

/** WSClient asks the web-search server stand-in, which searches a folder of pages. */
public class WebSearchServerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private void page(String name, String title, String body) throws Exception {
    FileWriter w = new FileWriter(new File(folder.getRoot(), name));
    w.write("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    w.close();
  }

  @Test
  public void searchesPagesAndSuggestsConcepts() throws Exception {
    page("seasons.html", "The Seasons", "<p>The seasons are caused by the tilt of the axis. "
         + "In summer the sun is high above the horizon.</p>");
    page("cats.html", "Caring for Cats", "<p>A cat sleeps in the sun. Feed your cat twice a day.</p>");
    page("orbit.html", "Orbits", "<p>The earth moves around the sun in an orbit. The orbit does not cause the seasons.</p>");
    page("notes.txt", "Seasons", "not a page");
    WebSearchServer server = new WebSearchServer(folder.getRoot());
    ServerSocket socket = server.start(0);
    try {
      ServiceRequest req = new ServiceRequest();
      req.setMetaSearchQuery("seasons");
      ServerReply reply = new WSClient("127.0.0.1", socket.getLocalPort()).processRequest(req);
      assertEquals("[seasons.html, orbit.html]", names(reply));  // the title counts more
      WebPageInfo first = (WebPageInfo) reply.getPageInfosV().get(0);
      assertEquals("seasons", first.getTitle());
      assertEquals("seasons caused tilt axis", first.getSummary());
      assertEquals(0, reply.getSuggConceptInfosV().size());      // none asked for

      // no query: the concepts of the encoded map are searched; new words are suggested
      req = new ServiceRequest();
      req.setEncMap("#MapName[Pets]#Concepts[Cat;Home]#LinkingPhrases[lives at]#RootConcepts[0]"
                    + "#Relations[|0|0,1;0,0|1|]#ShortestPaths[0;1,0]#SelectedConcepts[]#Version[1.1]");
      req.setRequestConcepts(true);
      req.setMaxConceptCount(2);
      req.setMaxPageCount(5);
      reply = new WSClient("127.0.0.1", socket.getLocalPort()).processRequest(req);
      assertEquals("[cats.html]", names(reply));
      assertEquals(2, reply.getSuggConceptInfosV().size());
      assertEquals("caring", ((SuggestedConceptInfo) reply.getSuggConceptInfosV().get(0)).getConceptText());
      assertTrue(reply.getServiceRequest().getRequestConcepts());

      assertEquals(2, server._stats.getValue("requests"));
      assertEquals(3, server._stats.getValue("pages"));
    } finally {
      socket.close();
    }
  }

  @Test
  public void keepsAccentedTitles() throws Exception {
    page("cafes.html", "Caf&eacute; Culture", "<p>Coffee and culture in old cafes.</p>");
    ServerSocket socket = new WebSearchServer(folder.getRoot()).start(0);
    try {
      ServiceRequest req = new ServiceRequest();
      req.setMetaSearchQuery("caf\u00e9");
      ServerReply reply = new WSClient("127.0.0.1", socket.getLocalPort()).processRequest(req);
      assertEquals("caf\u00e9 culture", ((WebPageInfo) reply.getPageInfosV().get(0)).getTitle());
    } finally {
      socket.close();
    }
  }

  private static String names(ServerReply reply) {
    List<String> res = new ArrayList<String>();
    for (Object o : reply.getPageInfosV()) {
      String u = ((WebPageInfo) o).getURL().toString();
      res.add(u.substring(u.lastIndexOf('/') + 1));
    }
    return res.toString();
  }
}
