/*
 * Keeps one lazily created WnAccess that sends text requests over a single shared socket to a
 * WordNet utility server and reads back one serialized object per request. Each public lookup
 * delegates to a synchronized private method. That method joins a command name and its arguments
 * with SEP_S, makes sure a connection exists, writes the request, resets the output stream and
 * reads the reply. The socket and both streams are shared state, so synchronization keeps
 * request/reply exchanges on one instance from interleaving. Any failure closes and clears the
 * socket so the next call reconnects.
 */
package us.quadenia.cmapsearch.util;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import projects.wordnet.wnCollectionReader.Synset;
import projects.wordnet.wnUtilServer.WnUtilServerCommonData;

import us.quadenia.cmapsearch.util.parsers.EnhancedEncMapParser;

public final class WnAccess {

	private static WnAccess _wnAccessInstance = null;

  /**
   * The system properties wnserver.host and wnserver.port override these defaults.
   */
  private String _serverHost    = System.getProperty("wnserver.host", "wnserver.example");
  private int    _serverPort    = Integer.getInteger("wnserver.port", 5001).intValue();

	private ObjectOutputStream _oos;
	private ObjectInputStream _ois;
	private Socket _connSocket;

  private WnAccess() {
    checkConnection(); // establish connection info
  }

	/**
	 * Synchronized so concurrent first callers still end up sharing one instance.
	 */
	public synchronized static WnAccess getInstance() {
		if (_wnAccessInstance == null) {
			_wnAccessInstance = new WnAccess();
		}

		return _wnAccessInstance;
	}


	public String[] getSynonyms(String word) {
		return getSynonymsFromServer(word);
	}


	public int[] getSynsetIDsForWord(String word) {
		return getSynsetIDsFromServer(word);
	}


  public String getStem(String word) {
    return getStemFromServer(word);
  }


	public int[] getSynsetIDsByContext(String encMap, String word) {
		return getSynsetIDsFromServerSortedByContext(encMap, word);
	}


  /**
   * gets string synonyms (not synsets) for word
   */
  private synchronized String[] getSynonymsFromServer(String word) {

    String   request  = null;
    String[] result   = null;

    // Appending a null Object writes the four characters "null", so the request has a third field
    // with that text.
    request = new StringBuffer()
              .append("stringSynonyms").append(WnUtilServerCommonData.SEP_S)
              .append(word).append(WnUtilServerCommonData.SEP_S)
              .append((Object) null).toString();

    checkConnection();

    try {
      _oos.writeObject(request); // write the request
      // reset clears the stream's table of written objects, so later requests are sent in full and
      // are not held on to.
      _oos.reset();
      Object reply = _ois.readObject(); // read the result
      // A reply of another type throws inside the try, so the connection is reset and null is
      // returned.
      result = (String[])reply;
    } catch(Exception ex) { ex.printStackTrace(); resetConnection(); }

    return(result);

  }


	/**
	 * gets the synset IDs corresponding to word
	 */
	private synchronized int[] getSynsetIDsFromServer(String word) {

    Synset[] synsets  = null;
    int[]           result   = null;

    String request = new StringBuffer()
                      .append("synsets").append(WnUtilServerCommonData.SEP_S)
                      .append(word).append(WnUtilServerCommonData.SEP_S)
                      .append((Object) null).toString();

    checkConnection();

    try {
      _oos.writeObject(request); // write the request
      _oos.reset();
      Object reply = _ois.readObject(); // read the result
      synsets = (Synset[])reply;
    } catch(Exception ex) { resetConnection(); }
			
		// Null here means the exchange failed or the server replied with null.
		if (synsets == null) {
			return null;
		}

		// Keeps the server's order: a reply of three synsets yields their three ids in the same
		// positions.
		result = new int[synsets.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = synsets[i].getId();
		}

    return result;

	}


	private synchronized int[] getSynsetIDsFromServerSortedByContext(String encMap, String word) {
		// convert the encoded map to an older version that the server can understand
    EnhancedEncMapParser parser = new EnhancedEncMapParser(encMap);
		encMap = parser.getOldEncodedVersion();

    Synset[] synsets  = null;
		int[]           result   = null;

    // Unlike the other requests, the map comes before the word and no trailing "null" field is
    // added.
    String request = new StringBuffer()
											.append("synsetContext").append(WnUtilServerCommonData.SEP_S)
                      .append(encMap).append(WnUtilServerCommonData.SEP_S)
                      .append(word).toString();

    checkConnection();

    try {
      _oos.writeObject(request); // write the request
      _oos.reset();
      Object reply = _ois.readObject(); // read the result
      synsets = (Synset[])reply;
    } catch(Exception ex) { ex.printStackTrace(); resetConnection(); }
			
		if (synsets == null) {
			return null;
		}

		result = new int[synsets.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = synsets[i].getId();
		}

    return result;
	}


  /**
   * gets the stem of word from the server; returns the word itself if the request fails
   */
  private synchronized String getStemFromServer(String word) {

    String result = null;
    // Every '|' becomes a space, so "solar|energy" is sent as "solar energy".
    word = word.replace('|', ' ');

    String request = new StringBuffer()
                      .append("stem").append(WnUtilServerCommonData.SEP_S)
                      .append(word).toString();

    checkConnection();
    // Preset so that a failed exchange returns the word after the '|' replacement, not null.
    result = word;

    try {
      _oos.writeObject(request); // write the request
      _oos.reset();
      Object reply = _ois.readObject(); // read the result
      result = (String)reply;
    } catch(Exception ex) {

			ex.printStackTrace();
			resetConnection();

		}

    return(result);
  }


  private void checkConnection() {

    // A new connection is opened only when no socket is held, as after resetConnection cleared it.
    if(_connSocket == null || !_connSocket.isConnected()) {
      try {
        _connSocket = new Socket(_serverHost, _serverPort);
				// The output stream is built first because the ObjectInputStream constructor
				// blocks until it reads the peer's stream header.
				_oos = new ObjectOutputStream(_connSocket.getOutputStream());
				_ois = new ObjectInputStream(_connSocket.getInputStream());
      } catch(Exception ex) { ex.printStackTrace(); resetConnection(); }
    }
  }


  /**
   * Close errors are ignored; clearing the field is what makes the next checkConnection reconnect.
   */
  private void resetConnection() {
    try {
      if (_connSocket != null) _connSocket.close();
    } catch(Exception ex) {}
    _connSocket = null;
  }


	/**
	 * Looks up context-sorted synset ids for "sun" in a sample encoded map and prints one id per
	 * line.
	 */
	public static void main(String[] args) {
		String encMap = "#MapName[SeasonsCopy]#Concepts[Length of Day;23.5 Degree Tilt of Axis;Amount of Sunlight;Seasons;Winter;Sun;Position in Orbit;Height of Sun Above Horizon;Summer;R. Doe 4/27/95;Negligible Effect;Temperature Variations]#LinkingPhrases[determined by;causes;shorter in;longer in;lower in;is;In June  North Points Toward;determined by;are determined by;Slightly Further in June to;higher in]#RootConcepts[3,9]#Relations[2,7|0|1,0^6,0^8,3^4,2;7,0^0,0|1|5,6;3,8|2|0,7^7,7^11,1;|3|2,8;0,2^7,4|4|;6,9^1,6|5|;7,0^0,0|6|10,5^5,9;2,7|7|1,0^6,0^4,4^8,10;0,3^7,10|8|;|9|;6,5|10|;2,1|11|]#ShortestPaths[0,2,3;1,7,2,3|1,0,2,3;2,3;3;4,0,2,3|4,7,2,3;5,6,7,2,3|5,6,0,2,3|5,1,7,2,3|5,1,0,2,3;6,7,2,3|6,0,2,3;7,2,3;8,0,2,3|8,7,2,3;9;10,6,7,2,3|10,6,0,2,3;11,2,3]#SelectedConcepts[]#Version[1.1]";

		String word = "sun";

		WnAccess wna = WnAccess.getInstance();
		int[] synIDs = wna.getSynsetIDsByContext(encMap, word);

		for (int i = 0; i < synIDs.length; i++) {
			System.out.println(synIDs[i]);
		}
	}
}
