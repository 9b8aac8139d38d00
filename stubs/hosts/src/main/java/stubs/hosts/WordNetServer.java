/*
 * Stand-in for the WordNet server that us.quadenia.cmapsearch.util.WnAccess asks (the host behind
 * projects.wordnet), which can't be had here. It answers from the WordNet 3.0 database files of
 * Debian's wordnet-base package (/usr/share/wordnet), on 127.0.0.1.
 * Protocol (as WnAccess speaks it): on one connection, each request is a serialized String of
 * fields joined by WnUtilServerCommonData.SEP_S, each reply one serialized object:
 *   stem|word                        -> String, the base form of each word ("houses" -> "house")
 *   synsets|word|null                -> Synset[], every sense of the word in WordNet's order
 *   stringSynonyms|word|null         -> String[], the other words of those senses
 *   synsetContext|encodedMap|word    -> Synset[], the senses ranked by the words they share with
 *                                       the map's concepts (old encoding: "c1;c2#relations#")
 * Start: java stubs.hosts.WordNetServer [port [wordnetDir]] (defaults 5001, /usr/share/wordnet);
 * WnAccess finds it with -Dwnserver.host=127.0.0.1 -Dwnserver.port=5001.
 */
package stubs.hosts;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import projects.wordnet.wnCollectionReader.Synset;
import projects.wordnet.wnUtilServer.WnUtilServerCommonData;
import us.quadenia.cmapsearch.util.stopwords.StopWords;

public class WordNetServer {
  static final String[] POS = {"noun", "verb", "adj", "adv"};
  static final String[] TYPES = {"noun", "verb", "adjective", "adverb"};
  /** Detachment rules of WordNet's morphology, per part of speech: suffix, then its replacement. */
  static final String[][] RULES = {
    {"s", "", "ses", "s", "xes", "x", "zes", "z", "ches", "ch", "shes", "sh", "men", "man", "ies", "y"},
    {"s", "", "ies", "y", "es", "e", "es", "", "ed", "e", "ed", "", "ing", "e", "ing", ""},
    {"er", "", "est", "", "er", "e", "est", "e"},
    {}};

  private final File _dir;
  private final List<Map<String, long[]>> _index = new ArrayList<Map<String, long[]>>();
  private final List<Map<String, List<String>>> _exc = new ArrayList<Map<String, List<String>>>();
  private final RandomAccessFile[] _data = new RandomAccessFile[4];

  public WordNetServer(File wordnetDir) throws IOException {
    _dir = wordnetDir;
    for (int p = 0; p < 4; p++) {
      Map<String, long[]> idx = new HashMap<String, long[]>();
      BufferedReader br = new BufferedReader(new FileReader(new File(_dir, "index." + POS[p])));
      for (String s = br.readLine(); s != null; s = br.readLine()) {
        if (s.startsWith(" ")) continue;  // licence lines
        String[] f = s.split(" ");
        int n = Integer.parseInt(f[2]);
        long[] offs = new long[n];
        for (int i = 0; i < n; i++) offs[i] = Long.parseLong(f[f.length - n + i]);
        idx.put(f[0], offs);
      }
      br.close();
      _index.add(idx);
      Map<String, List<String>> exc = new HashMap<String, List<String>>();
      br = new BufferedReader(new FileReader(new File(_dir, POS[p] + ".exc")));
      for (String s = br.readLine(); s != null; s = br.readLine()) {
        String[] f = s.split(" ");
        List<String> bases = new ArrayList<String>();
        for (int i = 1; i < f.length; i++) bases.add(f[i]);
        exc.put(f[0], bases);
      }
      br.close();
      _exc.add(exc);
      _data[p] = new RandomAccessFile(new File(_dir, "data." + POS[p]), "r");
    }
  }

  /** The base forms of a word in WordNet for one part of speech, the word itself first if known. */
  List<String> baseForms(String word, int p) {
    String w = word.toLowerCase().trim().replace(' ', '_');
    Set<String> res = new LinkedHashSet<String>();
    if (_index.get(p).containsKey(w)) res.add(w);
    List<String> exc = _exc.get(p).get(w);
    if (exc != null)
      for (String b : exc)
        if (_index.get(p).containsKey(b)) res.add(b);  // an exception's base form may be of another part of speech
    String[] r = RULES[p];
    for (int i = 0; i < r.length; i += 2)
      if (w.endsWith(r[i])) {
        String b = w.substring(0, w.length() - r[i].length()) + r[i + 1];
        if (b.length() > 0 && _index.get(p).containsKey(b)) res.add(b);
      }
    return new ArrayList<String>(res);
  }

  /** The base form of each word of text, the shortest one found in any part of speech. */
  public String stem(String text) {
    StringBuffer sb = new StringBuffer();
    for (StringTokenizer st = new StringTokenizer(text, " "); st.hasMoreTokens();) {
      String w = st.nextToken(), best = null;
      for (int p = 0; p < 4; p++)
        for (String b : baseForms(w, p))
          if (best == null || b.length() < best.length()) best = b;
      sb.append(sb.length() == 0 ? "" : " ").append(best == null ? w : best.replace('_', ' '));
    }
    return sb.toString();
  }

  public Synset[] synsets(String word) throws IOException {
    List<Synset> res = new ArrayList<Synset>();
    Set<Integer> seen = new HashSet<Integer>();
    for (int p = 0; p < 4; p++)
      for (String b : baseForms(word, p))
        for (long off : _index.get(p).get(b)) {
          Synset s = readSynset(p, off);
          if (seen.add(s.getId())) res.add(s);
        }
    return res.toArray(new Synset[res.size()]);
  }

  public String[] stringSynonyms(String word) throws IOException {
    Set<String> res = new LinkedHashSet<String>();
    Synset[] ss = synsets(word);
    Set<String> own = new HashSet<String>();
    for (int p = 0; p < 4; p++) own.addAll(baseForms(word, p));
    for (Synset s : ss)
      for (String w : s.getWords())
        if (!own.contains(w.toLowerCase().replace(' ', '_'))) res.add(w);
    return res.toArray(new String[res.size()]);
  }

  /**
   * The senses of word, those sharing most words with the concepts of the map (and with the first
   * sense of each other concept word) first (a sense's
   * words are its own, its gloss's and those of the senses it points at as hypernyms); equal
   * scores keep WordNet's order.
   */
  public Synset[] synsetsByContext(String oldEncMap, String word) throws IOException {
    Set<String> context = new HashSet<String>();
    String concepts = oldEncMap.indexOf('#') >= 0 ? oldEncMap.substring(0, oldEncMap.indexOf('#')) : oldEncMap;
    for (String w : words(concepts.replace(';', ' '))) {
      if (stem(w).equals(stem(word))) continue;  // the word's own first sense would favour that sense
      context.add(stem(w));
      Synset[] first = synsets(w);  // and the words of the concept word's first sense
      if (first.length > 0)
        for (String g : words(first[0].toString())) context.add(stem(g));
    }
    context.remove(stem(word));
    Synset[] ss = synsets(word);
    final int[] score = new int[ss.length];
    Integer[] order = new Integer[ss.length];
    for (int i = 0; i < ss.length; i++) {
      order[i] = i;
      for (String w : senseWords(ss[i]))
        if (context.contains(stem(w))) score[i]++;
    }
    java.util.Arrays.sort(order, (a, b) -> score[b] - score[a]);
    Synset[] res = new Synset[ss.length];
    for (int i = 0; i < ss.length; i++) res[i] = ss[order[i]];
    return res;
  }

  private Set<String> senseWords(Synset s) throws IOException {
    Set<String> res = new HashSet<String>(words(s.toString()));
    int p = s.getId() % 10 - 1;
    String[] f = dataLine(p, s.getId() / 10).split(" \\| ")[0].split(" ");
    int nw = Integer.parseInt(f[3], 16), np = Integer.parseInt(f[4 + 2 * nw]);
    for (int i = 0; i < np; i++) {
      int k = 5 + 2 * nw + 4 * i;
      if (f[k + 3].equals("0000"))
        res.addAll(words(readSynset("nvar".indexOf(f[k + 2].charAt(0)), Long.parseLong(f[k + 1])).toString()));
    }
    return res;
  }

  /** The lowercase words of a text that are no stop words. */
  private static List<String> words(String text) {
    List<String> res = new ArrayList<String>();
    for (String w : text.toLowerCase().split("[^a-z]+"))
      if (w.length() > 1 && !StopWords.isStopWord(w)) res.add(w);
    return res;
  }

  private synchronized String dataLine(int p, long offset) throws IOException {
    _data[p].seek(offset);
    return _data[p].readLine();
  }

  Synset readSynset(int p, long offset) throws IOException {
    String line = dataLine(p, offset);
    String[] parts = line.split(" \\| ", 2);
    String[] f = parts[0].split(" ");
    int nw = Integer.parseInt(f[3], 16);
    String[] words = new String[nw];
    for (int i = 0; i < nw; i++)
      words[i] = f[4 + 2 * i].replaceAll("\\(.*\\)$", "").replace('_', ' ');
    String gloss = parts.length > 1 ? parts[1].trim() : "";
    return new Synset((int) (offset * 10 + p + 1), TYPES[p], words, gloss);
  }

  /** Answers one request String. */
  public Object answer(String request) throws IOException {
    String sep = WnUtilServerCommonData.SEP_S;
    int a = request.indexOf(sep);
    String cmd = a < 0 ? request : request.substring(0, a);
    String rest = a < 0 ? "" : request.substring(a + sep.length());
    if (cmd.equals("synsetContext")) {
      int b = rest.lastIndexOf(sep);
      return synsetsByContext(rest.substring(0, b), rest.substring(b + sep.length()));
    }
    String word = rest.indexOf(sep) < 0 ? rest : rest.substring(0, rest.indexOf(sep));
    if (cmd.equals("stem")) return stem(word);
    if (cmd.equals("synsets")) return synsets(word);
    if (cmd.equals("stringSynonyms")) return stringSynonyms(word);
    return null;
  }

  void serve(Socket s) {
    try {
      ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
      oos.flush();
      ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
      while (true) {
        Object req = ois.readObject();
        Object reply = null;
        try {
          reply = answer((String) req);
        } catch (Exception e) {
          e.printStackTrace();
        }
        oos.writeObject(reply);
        oos.reset();
        oos.flush();
      }
    } catch (EOFException | java.net.SocketException e) {
      // the client closed or dropped the connection
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try { s.close(); } catch (IOException e) { }
    }
  }

  /** Listens on 127.0.0.1 at the port given (0: any free port) and serves each client in a thread. */
  public ServerSocket start(int port) throws IOException {
    final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    new Thread(() -> {
      while (!ss.isClosed()) {
        try {
          final Socket s = ss.accept();
          new Thread(() -> serve(s)).start();
        } catch (IOException e) {
          // the server socket was closed
        }
      }
    }).start();
    return ss;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
    WordNetServer server = new WordNetServer(new File(args.length > 1 ? args[1] : "/usr/share/wordnet"));
    ServerSocket ss = server.start(port);
    System.out.println("WordNet server (stand-in) on 127.0.0.1:" + ss.getLocalPort());
  }
}
