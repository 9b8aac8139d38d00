package stubs.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nlk.indexer.ws.WSv4Client;
import nlk.indexer.ws.WSv5Client;
import nlk.wsServer.util.WSServerUtil;

/** Web information related to a map's selection, from the web-search server stand-in. */
public class WebInformationSearchTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private void write(String name, String text) throws Exception {
    FileWriter w = new FileWriter(new File(folder.getRoot(), name));
    w.write(text);
    w.close();
  }

  @Test
  public void findsPagesForTheSelectionThroughTheServerFound() throws Exception {
    File pages = folder.newFolder("pages");
    write("pages/seasons.html", "<html><head><title>The Seasons</title></head><body>Tilt of the axis.</body></html>");
    write("pages/cats.html", "<html><head><title>Cats</title></head><body>A cat sleeps.</body></html>");
    String map = "#MapName[Earth]#Concepts[Seasons;Axis]#LinkingPhrases[depend on]#RootConcepts[0]"
        + "#Relations[|0|0,1;0,0|1|]#ShortestPaths[0;1,0]#SelectedConcepts[0]#Version[1.1]";
    WSServerUtil.setCacheFilename(new File(folder.getRoot(), "wsServerCache.txt").getPath());
    assertNull("no server known yet", new WSv5Client(map, "seasons", "Selection Search").search());

    ServerSocket socket = new WebSearchServer(pages).start(0);
    try {
      write("wsServerCache.txt", "127.0.0.1 " + socket.getLocalPort() + "\n");
      String[][] rows = new WSv5Client(map, "seasons", "Selection Search").search();
      assertEquals(1, rows.length);
      assertTrue(rows[0][0], rows[0][0].endsWith("/seasons.html"));
      assertTrue(rows[0][1], rows[0][1].toLowerCase().contains("seasons"));

      // the older client asks the same server through RMI
      rows = new WSv4Client(map, "seasons", "Selection Search").search();
      assertEquals(1, rows.length);
      assertTrue(rows[0][0], rows[0][0].endsWith("/seasons.html"));
    } finally {
      socket.close();
    }
  }
}
