/*
 * Stand-in for the web-search server (service wsServerService) that
 * us.quadenia.cmapsearch.wsServer.client.WSClient and nlk.wsServer.client.WebSearchClient ask,
 * which can't be had here. Instead of searching the web, it searches a folder of local HTML pages
 * that it is given: each page is parsed at start with the project's SwingHTMLParser, and each
 * request's query (or, without a query, the concepts of its encoded map) ranks the pages by the
 * stems they share with it (tf-idf, words in titles and headings counting more). It also suggests
 * concepts: the words most present in the pages found that the map and the query lack.
 * Protocol (as WSClient speaks it, through CommHelper): lines "TalkToService" and "wsServer",
 * object "OK", line "wsServer:2.0", then the ServiceRequest XML String in, the ServerReply XML
 * String out. On the same port it answers WSv4Client's RMI calls: it is bound there as the
 * nlk.wsServer.WSServer object "WSServer" (connections that begin with RMI's "JRMI" go to RMI).
 * Start: java stubs.hosts.WebSearchServer pagesDir [configFile] on 127.0.0.1; the config file
 * (ConfigHandler's properties, stubs/hosts/wsServer.conf) sets wsServer.port (default 5002).
 * It registers its wsServerService over SLP (-Dslp.conf.path, stubs/hosts/slp.conf: the directory
 * agent on 127.0.0.1:14427 that the program asks), where WSServerUtil looks it up.
 */
package stubs.hosts;

import edu.cyverix.io.CommHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.ServerRegistrar;
import nlk.wsServer.WSServer;
import nlk.wsServer.client.WebSearchClient;

import us.quadenia.cmapsearch.common.SuggestedConceptInfo;
import us.quadenia.cmapsearch.common.WebPageInfo;
import us.quadenia.cmapsearch.util.ConfigHandler;
import us.quadenia.cmapsearch.util.DictioUtil;
import us.quadenia.cmapsearch.util.ServerStats;
import us.quadenia.cmapsearch.util.parsers.EnhancedEncMapParser;
import us.quadenia.cmapsearch.util.parsers.html.SwingHTMLParser;
import us.quadenia.cmapsearch.util.parsers.html.SwingPageDescriptor;
import us.quadenia.cmapsearch.util.parsers.html.SwingWordDescriptor;
import us.quadenia.cmapsearch.util.stopwords.StopWords;
import us.quadenia.cmapsearch.wsServer.client.WSClient;
import us.quadenia.cmapsearch.wsServer.common.ServerReply;
import us.quadenia.cmapsearch.wsServer.common.ServiceRequest;

public class WebSearchServer implements WSServer {

  /** The server's settings: defaults, then the config file, then system properties. */
  public static class Config extends ConfigHandler {
    public Config(String file) { super(file); }

    public Properties getDefaultProperties() {
      Properties p = new Properties();
      p.setProperty("wsServer.port", "5002");
      return p;
    }
  }

  /** Counts the requests and the pages sent back. */
  public static class Stats extends ServerStats {
    public void resetDailyCounters() { resetValue("requests.today"); }

    public void doReport() {
      System.out.println("WebSearchServer :: requests " + getValue("requests") + ", today "
                         + getValue("requests.today") + ", pages sent " + getValue("pages"));
    }
  }

  private final List<WebPageInfo> _pages = new ArrayList<WebPageInfo>();
  private final DictioUtil _dictioUtil = new DictioUtil();
  public final Stats _stats = new Stats();

  /** Parses every .html or .htm file of the folder. */
  public WebSearchServer(File pagesDir) throws Exception {
    SwingHTMLParser parser = new SwingHTMLParser();
    File[] files = pagesDir.listFiles();
    if (files == null) throw new IllegalArgumentException("No folder " + pagesDir);
    Arrays.sort(files);
    for (File f : files) {
      String n = f.getName().toLowerCase();
      if (!n.endsWith(".html") && !n.endsWith(".htm")) continue;
      SwingPageDescriptor pd = parser.parsePage(f);
      if (pd == null) continue;
      WebPageInfo wpi = new WebPageInfo();
      wpi.setURL(f.toURI().toURL());
      wpi.setTitle(join(pd.getList_Title()).trim());
      if (wpi.getTitle().equals("")) wpi.setTitle(f.getName());
      wpi.setPageDescriptor(pd);
      _pages.add(wpi);
    }
    _stats.setValue("requests", 0);
    _stats.setValue("requests.today", 0);
    _stats.setValue("pages", 0);
  }

  private static String join(Object[] parts) {
    StringBuffer sb = new StringBuffer();
    for (Object p : parts) sb.append(sb.length() == 0 ? "" : " ").append(p);
    return sb.toString();
  }

  /** The words of a text that are no stop words, lowercased. */
  private static List<String> terms(String text) {
    List<String> res = new ArrayList<String>();
    for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+"))
      if (w.length() > 0 && !StopWords.isStopWord(w)) res.add(w);
    return res;
  }

  /** Finds the pages for a request, best first, and the concepts they suggest. */
  public ServerReply process(ServiceRequest req) {
    ServerReply reply = new ServerReply(req);
    reply.startProcessing();
    _stats.incValue("requests");
    _stats.incValue("requests.today");
    String[] concepts = new String[0];
    if (req.getEncMap() != null && req.getEncMap().length() > 0 && !req.getEncMap().equals("null")) {
      String[] c = new EnhancedEncMapParser(req.getEncMap()).getConcepts();
      if (c != null) concepts = c;
    }
    List<String> query = terms(req.getMetaSearchQuery() == null ? "" : req.getMetaSearchQuery());
    if (query.isEmpty()) query = terms(join(concepts));
    Set<String> qKeys = new HashSet<String>();
    for (String t : query) qKeys.add(_dictioUtil.getMainRoot(t));

    // rank the pages by the idf-weighted, log-scaled occurrences of the query's stems
    final Map<WebPageInfo, Float> score = new HashMap<WebPageInfo, Float>();
    for (String key : qKeys) {
      int df = 0;
      for (WebPageInfo p : _pages) if (p.getPageDescriptor().containsWord(key)) df++;
      if (df == 0) continue;
      double idf = Math.log(1.0 + (double) _pages.size() / df);
      for (WebPageInfo p : _pages) {
        Vector occ = p.getPageDescriptor().getVectorForWord(key);
        if (occ == null) continue;
        double tf = 0;
        for (Object o : occ) {
          SwingWordDescriptor wd = (SwingWordDescriptor) o;
          tf += wd.isInTitle() ? 4 : (wd.isInH1() || wd.isInH2() || wd.isInH3()) ? 2 : 1;
        }
        Float s = score.get(p);
        score.put(p, (float) ((s == null ? 0 : s) + idf * (1 + Math.log(tf))));
      }
    }
    List<WebPageInfo> found = new ArrayList<WebPageInfo>(score.keySet());
    found.sort((a, b) -> Float.compare(score.get(b), score.get(a)));
    int max = req.getMaxPageCount() < 0 ? found.size() : Math.min(req.getMaxPageCount(), found.size());
    found = found.subList(0, max);

    if (req.getDoMetasearch())
      for (WebPageInfo p : found) {
        WebPageInfo wpi = new WebPageInfo();
        wpi.copy(p);
        wpi.setRank(score.get(p));
        wpi.setSummary(summary(p.getPageDescriptor(), qKeys));
        reply.addPageInfo(wpi);
        _stats.incValue("pages");
      }

    if (req.getRequestConcepts()) suggestConcepts(reply, found, qKeys, concepts, req.getMaxConceptCount());
    reply.finishProcessing();
    return reply;
  }

  /** The phrase holding the first query word of the page outside its title. */
  private static String summary(SwingPageDescriptor pd, Set<String> qKeys) {
    for (int i = 0; i < pd.countWords() * 4 + 1; i++) {
      SwingWordDescriptor wd = pd.getWordDescriptorAt(i);
      if (wd == null || wd.isInTitle() || !qKeys.contains(wd.getKey())) continue;
      StringBuffer sb = new StringBuffer();
      for (Object o : pd.getNeighborsInPhrase(wd, true))
        sb.append(sb.length() == 0 ? "" : " ").append(((SwingWordDescriptor) o).getText());
      return sb.toString();
    }
    return "";
  }

  /** Suggests the stems present in most of the pages found (then most often) that are new to the map and query. */
  private void suggestConcepts(ServerReply reply, List<WebPageInfo> found, Set<String> qKeys,
                               String[] concepts, int max) {
    Set<String> known = new HashSet<String>(qKeys);
    for (String t : terms(join(concepts))) known.add(_dictioUtil.getMainRoot(t));
    final Map<String, int[]> counts = new HashMap<String, int[]>();  // key -> {docs, occurrences}
    final Map<String, String> text = new HashMap<String, String>();
    for (WebPageInfo p : found) {
      Map ht = p.getPageDescriptor().getWordsHT();
      for (Object k : ht.keySet()) {
        String key = (String) k;
        Vector occ = (Vector) ht.get(key);
        if (known.contains(key) || key.length() < 3 || !Character.isLetter(key.charAt(0))) continue;
        int[] c = counts.get(key);
        if (c == null) {
          counts.put(key, c = new int[2]);
          text.put(key, ((SwingWordDescriptor) occ.get(0)).getText());
        }
        c[0]++;
        c[1] += occ.size();
      }
    }
    List<String> keys = new ArrayList<String>(counts.keySet());
    keys.sort((a, b) -> counts.get(b)[0] != counts.get(a)[0] ? counts.get(b)[0] - counts.get(a)[0]
                        : counts.get(b)[1] != counts.get(a)[1] ? counts.get(b)[1] - counts.get(a)[1]
                        : a.compareTo(b));
    for (int i = 0; i < keys.size() && (max < 0 || i < max); i++) {
      int[] c = counts.get(keys.get(i));
      reply.addSuggConceptInfo(new SuggestedConceptInfo(text.get(keys.get(i)), c[1], c[0]));
    }
  }

  /** WSv4Client's call through RMI. */
  public ServerReply processRequest(ServiceRequest req) {
    return process(req);
  }

  /** Serves one client as WSClient expects. */
  public void serve(Socket socket) {
    CommHelper ch = new CommHelper();
    try {
      if (!ch.init(socket)) return;
      String action = ch.receiveLine();
      if (!"TalkToService".equals(action) || !WSClient.SERVICE_NAME.equals(ch.receiveLine())) return;
      ch.sendObject("OK");
      ch.sendLine("wsServer:2.0");
      String xml = (String) ch.receiveObject("java.lang.String"::equals);
      ch.sendObject(process(new ServiceRequest(xml)).toXml());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ch.closeConnection();
    }
  }

  /** A socket whose first byte can be looked at before it is read. */
  static class PeekSocket extends Socket {
    private PushbackInputStream _in;

    public synchronized InputStream getInputStream() throws IOException {
      if (_in == null) _in = new PushbackInputStream(super.getInputStream());
      return _in;
    }

    int peek() throws IOException {
      int b = getInputStream().read();
      if (b >= 0) _in.unread(b);
      return b;
    }
  }

  /**
   * Listens on 127.0.0.1 at the port given (0: any free port): RMI's connections are handed to RMI
   * (the registry and this WSServer object), every other client is served in a thread.
   */
  public ServerSocket start(int port) throws Exception {
    final ServerSocket[] ss = new ServerSocket[1];
    RMIServerSocketFactory ssf = p -> ss[0] = new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1")) {
      public Socket accept() throws IOException {
        while (true) {
          final PeekSocket s = new PeekSocket();
          implAccept(s);
          if (s.peek() == 'J') return s;
          new Thread(() -> serve(s)).start();
        }
      }
    };
    if (System.getProperty("java.rmi.server.hostname") == null)
      System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    LocateRegistry.createRegistry(port, null, ssf)
        .rebind("WSServer", UnicastRemoteObject.exportObject(this, port, null, ssf));
    return ss[0];
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.out.println("usage: WebSearchServer pagesDir [configFile]");
      return;
    }
    Config config = new Config(args.length > 1 ? args[1] : "wsServer.conf");
    WebSearchServer server = new WebSearchServer(new File(args[0]));
    ServerSocket ss = server.start(config.getInt("wsServer.port", 5002));
    System.out.println("Web-search server (stand-in) on 127.0.0.1:" + ss.getLocalPort() + ", "
                       + server._pages.size() + " pages from " + args[0]);
    ServerRegistrar.register(new ServerInfo("127.0.0.1", ss.getLocalPort(), WebSearchClient.SERVICE_NAME));
  }
}
