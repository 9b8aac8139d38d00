package projects.wordnet.remoteWnUtil;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import projects.wordnet.wnCollectionReader.RelationType;
import projects.wordnet.wnCollectionReader.Synset;
import projects.wordnet.wnUtil.ParsedWord;
import projects.wordnet.wnUtilServer.WnUtilServerCommonData;

/**
 * The client side of the WordNet server: one connection, one serialized request String
 * ("command|argument|argument") and one serialized reply each. The server is found at the
 * wnserver.host and wnserver.port system properties.
 */
public class RemoteWnUtil {

  public RemoteWnUtil(WnCommListener commListener, String contextMapID) throws Exception {
    _commListener = commListener;
    _contextMapID = contextMapID;
    _socket = new Socket(System.getProperty("wnserver.host", "127.0.0.1"),
                         Integer.getInteger("wnserver.port", 5001).intValue());
    try {
      _oos = new ObjectOutputStream(_socket.getOutputStream());
      _ois = new ObjectInputStream(_socket.getInputStream());
    } catch (Exception e) {
      _socket.close();
      throw e;
    }
  }

  /**
   * The words of a text, each with the base form WordNet knows it by; a word WordNet has no sense
   * for keeps its own form. Hyphens and apostrophes stay inside a word.
   */
  public ParsedWord[] getStringWordsInText(String text, boolean knownOnly) {
    Vector words = new Vector();
    StringTokenizer st = new StringTokenizer(text, " \t\n\r\f.,;:!?()[]{}\"/");
    while (st.hasMoreTokens()) {
      String original = st.nextToken();
      Object stem = ask("stem", original.toLowerCase(), null);
      String known = stem instanceof String ? (String)stem : original;
      Synset[] senses = getSynsets(known);
      if (senses==null || senses.length==0) {
        if (knownOnly) continue;
        known = original;
      }
      words.addElement(new ParsedWord(known, original));
    }
    return (ParsedWord[])words.toArray(new ParsedWord[0]);
  }

  public Synset[] getSynsets(String word) {
    return (Synset[])ask("synsets", word, null);
  }

  /** The senses of a word, those sharing most words with the context text first. */
  public Synset[] getSynsetsSortedByContext(String contextText, String word) {
    return (Synset[])ask("synsetContext", contextText.replace('|', ' '), word);
  }

  /** The synsets a relation leads to; none where the server does not serve the relation. */
  public Synset[] getRelated(Synset synset, RelationType relType) {
    Object reply = ask("related", String.valueOf(synset.getId()), relType.toString());
    return reply instanceof Synset[] ? (Synset[])reply : new Synset[0];
  }

  /** The synsets that share a hypernym with the synset; none where the server does not serve them. */
  public Synset[] getCoordinated(Synset synset) {
    Object reply = ask("coordinated", String.valueOf(synset.getId()), null);
    return reply instanceof Synset[] ? (Synset[])reply : new Synset[0];
  }

  private synchronized Object ask(String command, String arg1, String arg2) {
    String sep = WnUtilServerCommonData.SEP_S;
    try {
      _oos.writeObject(command + sep + arg1 + sep + arg2);
      _oos.reset();
      _oos.flush();
      return _ois.readObject();
    } catch (Exception e) {
      if (_commListener!=null) _commListener.connectionLost(e);
      return null;
    }
  }

  private WnCommListener _commListener;
  private String _contextMapID;
  private Socket _socket;
  private ObjectOutputStream _oos;
  private ObjectInputStream _ois;
}
