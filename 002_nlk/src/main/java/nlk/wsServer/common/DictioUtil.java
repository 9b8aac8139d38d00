package nlk.wsServer.common;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;

import us.quadenia.cmapsearch.util.spchker.AffixTable;
import us.quadenia.cmapsearch.util.spchker.Dictio;
import us.quadenia.cmapsearch.util.spchker.Dictio_StrBufferTurbo;
import us.quadenia.cmapsearch.util.spchker.DigramTable;
import us.quadenia.cmapsearch.util.spchker.WordSetHT;

/**
 * DictioUtil encapsulates the English dictionary used to identify valid words and grab additional information about
 * the words.
 *
 * This class is a helper to work with a dictionary file located in a directory called 'dict', either next to
 * the Dictio class or under the user's directory. The file is named 'ihmc_dictio.txt'.
 *
 */
public class DictioUtil implements Serializable {

  //__________________________________________________
  /**
  *  DictioUtil default constructor.
  */
  public DictioUtil() {
    // The dictionary is static, so only the first instance in a JVM reads the file.
    loadDictio();
  } // end constructor

  //__________________________________________________
  /**
  *  Load the English dictionary.
  */
  protected void loadDictio() {
    // If an earlier load failed, _dictio is still null and the load is tried again here.
    if (_dictio != null) return;

    _dictioFileName = findDictioPath();
    try {
      _dictio = new Dictio_StrBufferTurbo(_dictioFileName, 4, 1, false);
    } catch (Exception e) {
      System.out.println ("DictioUtil : Error >> Could not load the dictionary.");
      e.printStackTrace();
      throw new IllegalStateException("DictioUtil : Could not load the dictionary from " + _dictioFileName, e);
    }
  } // end loadDictio

  //__________________________________________________
  /**
  * Find the 'ihmc_dictio.txt' file, which may be located in the user's directory.
  */
  protected String findDictioPath () {
    // Returns the packaged copy when it exists as a plain file, otherwise the path under user.dir.
    // The fallback path is returned even if that file does not exist either.
    String fileNameWithPath = "";
    // first try the file packaged along with the Dictio class
    try {
      // If the resource is missing, the call returns null and the next line throws. The catch
      // below then leads to the fallback.
      URL url = Dictio.class.getResource("dict/ihmc_dictio.txt");
      // Only a file: URL gives a path that File can open; a resource inside a jar does not.
      if (url.getProtocol().equals("file")) {
        fileNameWithPath = new File(url.toURI()).getPath();
      }
    } catch (Exception e) {
      System.out.println ("DictioUtil :: findDictioPath >> error finding the dictio file through the Class.getResource method, but will try to get it from the user's directory");
    } // try catch

    File dictioFile = new File(fileNameWithPath);
    if (!dictioFile.exists()) {
      String home = System.getProperty("user.dir");
      fileNameWithPath = new File(home+"/dict/ihmc_dictio.txt").getAbsolutePath();
    } // fall back to the user's directory

    if (_debug) {
      System.out.println ("---------------------");
      System.out.println("DictioUtil :: findDictioPath >> path = '"+fileNameWithPath+"'");
      System.out.println ("---------------------");
    }
    return fileNameWithPath;
  } // end findDictioPath

  //__________________________________________________
  /**
  *  Determines if the specified word is on the dictionary.
  */
  public boolean isValidWord (String word) {
    return _dictio.containsKey(word);
  } // end isValidWord()

  //__________________________________________________
  /**
  *  Returns the word roots of the specified word.
  */
  public String[] getWordRoots (String word) {
    WordSetHT rootsHT = _dictio.getWordRoots(word);
    // The array is sized from the table, then filled in the table's enumeration order.
    String[] roots = new String[rootsHT.size()];
    Enumeration<String> e = rootsHT.keys();
    int i = 0;
    while (e.hasMoreElements()) {
      roots[i] = e.nextElement();
      i++;
    }
    return roots;
  } // getWordRoots()

  //__________________________________________________
  /**
  *  Returns the main root of the specified word. Used, for instance, to select an overloaded noun when
  * extracting several words from a concept name.
  */
  public String getMainRoot (String word) {
    // Picks the shortest root. On equal lengths the earliest root in the returned order is kept.
    // When there are no roots, the word itself is returned.
    String[] roots = getWordRoots (word);
    String mainRoot = word;
    // start with the first length.
    if (roots == null || roots.length <= 0) return mainRoot;
    int curLength = roots[0].length();
    int largestPosition = 0;
    for (int i=1; i<roots.length; i++) {
      int newLength = roots[i].length();
      // smallest word root is the main one.
      if (newLength < curLength) {
        largestPosition = i;
        curLength = newLength;
      } // newLength smaller than curLength
    } // for i
    mainRoot = roots[largestPosition];
    return mainRoot;
  } // end getMainRoot

  //__________________________________________________
  /**
  *  Determines if the specified word is valid. If not, then a similar one is suggested.
  */
  public String checkWordAndSuggest (String word) {
      String correctedWord = word;
      if (!isValidWord(word))  {
        DigramTable digrams = _dictio.getDigramTable();
        WordSetHT suggestions = new WordSetHT();

        // All four generators add their candidates to the same set before one is chosen.
        digrams.genCandidates_1Extra(word, '_', suggestions);
        digrams.genCandidates_1Missing(word, '_', suggestions);
        digrams.genCandidates_1Wrong(word, '_', suggestions);
        digrams.genCandidates_2Transposed(word, '_', suggestions);

        // With no candidates, the original word is returned unchanged.
        correctedWord = selectBestMatchingWord(word, suggestions);
        if (_debug && word != null && !word.equals(correctedWord))
          System.out.println ("DictioUtil :: word replaced >> [ '"+word+"' -> '"+correctedWord+"' ]");
      } // dictio does not contain the word
      return correctedWord;
  } // end checkWordAndSuggest

  //__________________________________________________
  /**
  *  Returns the best matching word: the candidate with the lowest absolute compareTo value against the
  *  specified word; of two with the same absolute value, the one with the lower value.
  */
  public String selectBestMatchingWord (String originalWord, WordSetHT wordsTable) {
    // If the table is empty, the original word is kept.
    String selectWord = originalWord;
    int minDiff = 100000;
    Enumeration<String> e = wordsTable.keys();
    while (e.hasMoreElements()) {
      String testingWord = e.nextElement();
      int diff = originalWord.compareTo(testingWord);
      if (Math.abs(diff) < Math.abs(minDiff) || (Math.abs(diff) == Math.abs(minDiff) && diff < minDiff)) {
        minDiff = diff;
        selectWord = testingWord;
      } // if diff < minimun
    } // while there is candidate to check
    return selectWord;
  } // end selectBestMatchingWord

  //__________________________________________________
  /**
  *  Returns a collection of word suggestions for the specified word.
  */
  public String[] getWordSuggestions (String word) {
    // 1. get the roots of the word.
    String[] roots = getWordRoots(word);

    // 2. collect all the word forms derived from each root
    WordSetHT dest = new WordSetHT();
    AffixTable affixTable = _dictio.getAffixTable();
    // Every root must have an entry in the dictionary, because getEntry's result is used directly.
    for (int i=0; i<roots.length; i++) {
      _dictio.getEntry(roots[i]).getWords('A', ' ', ' ', affixTable, dest);
    } // for i

    // create the array of words
    String[] wordSuggestions = new String[dest.size()];
    Enumeration<String> e = dest.keys();
    int i = 0;
    while (e.hasMoreElements()) {
      wordSuggestions[i] = e.nextElement();
      i++;
    }
    return wordSuggestions;
  }

  //__________________________________________________
  /**
  *  Returns the index of the first occurrence of the specified word.
  */
  public static int getWordIndex (String word, String[] words) {
    // Returns -1 when words is null or holds no match. Elements must not be null. The search stops
    // at the first match.
    int index = -1;
    boolean found = false;
    if (words == null) return index;
    for (int i=0; !found && i<words.length; i++) {
      found = words[i].equals(word);
      if (found) index = i;
    }
    return index;
  } // end getWordIndex()

  //____________________________________________________________
  /**
  *  Restores the transient dictionary after the object is read in.
  */
  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Static and transient fields are not serialized, so the dictionary is reloaded after
    // deserialization in case this JVM has not loaded it yet.
    in.defaultReadObject();
    loadDictio();
  }

  //__________________________________________________
  // static vars ('transient' causes the var to not be serialized)
  static transient Dictio _dictio = null;
  public static transient String _dictioFileName = "ihmc_dictio.txt";

  //__________________________________________________
  // transient var
  private transient boolean _debug = true;


} // end DictioUtil
