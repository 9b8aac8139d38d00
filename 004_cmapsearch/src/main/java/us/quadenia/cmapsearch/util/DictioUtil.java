package us.quadenia.cmapsearch.util;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;

import us.quadenia.cmapsearch.util.spchker.AffixTable;
import us.quadenia.cmapsearch.util.spchker.Dictio;
import us.quadenia.cmapsearch.util.spchker.DictioEntry;
import us.quadenia.cmapsearch.util.spchker.Dictio_StrBufferTurbo;
import us.quadenia.cmapsearch.util.spchker.DigramTable;
import us.quadenia.cmapsearch.util.spchker.WordSetHT;

/**
 * DictioUtil<br>
 * <br>
 * Convenience class that is the single point of access to the whole of the Dictio capabilities.
 */
public class DictioUtil implements Serializable {

    public DictioUtil() {
        loadDictio();
    }

    /**
     * _dictio is static, so it is loaded once and shared by all instances. If loading fails it
     * stays null, and the next construction or deserialization retries.
     */
    protected synchronized void loadDictio() {

        //if it was already loaded, then return (don't do again):
        if (_dictio != null) return;

        // Replaces the static file name with the resolved path.
        _dictioFileName = findDictioPath();
        try {
            _dictio = new Dictio_StrBufferTurbo (_dictioFileName, 4, (byte)1, false);
        }
        catch (Exception ex) {
            System.out.println("DictioUtil : Error >> Could not load the dictionary.");
            ex.printStackTrace();
        }
    }

    /**
     * Search order: a file resource next to this class, then user.dir/../lib/dict,
     * user.dir/../conf/dict and user.dir/dict. The last candidate is returned even if it does not
     * exist.
     */
    protected String findDictioPath() {
        String result = "";

        //*** 1st try: get the file through the Class.getResource method ******/

        try {
            //get the dictio using the same class-loader that was used to load this class
            //(i.e. this DictioUtil class)
            Class c = DictioUtil.class;
            URL url = c.getResource("dict/ihmc_dictio.txt");
            // A resource packed in a jar has a non-file URL and is skipped. A missing resource
            // gives a null url, and the exception is caught so the search goes on.
            if (url.getProtocol().equals("file")) {
                result = new File(url.toURI()).getPath();
            }
        } catch (Exception ex) {
            System.out.println("DictioUtil :: findDictioPath >> error finding the dictio file through the Class.getResource method.");
        }
        
        // After the first step fails, result is "", which is not an existing file, so the next try
        // runs.
        File f = new File (result);

		  /*** 2nd try: the '../lib/dict' folder relative to 'user.dir' ******/
        if (f.exists() == false) {
            String dir = System.getProperty("user.dir");
            f = new File (dir+"/../lib/dict/ihmc_dictio.txt");
            result = f.getAbsolutePath();
            System.out.println("DictioUtil:: looking for the dictio files in ["+result+"]");
        }

		  /*** 3rd try: the '../conf/dict' folder relative to 'user.dir' ******/
        f = new File (result);
        if (f.exists() == false) {
            String dir = System.getProperty("user.dir");
            f = new File (dir+"/../conf/dict/ihmc_dictio.txt");
            result = f.getAbsolutePath();
            System.out.println("DictioUtil:: looking for the dictio files in ["+result+"]");
        }

        /*** 4th try: the 'dict' folder inside 'user.dir' ***/
		  f = new File (result);
		  if (f.exists() == false) {
			  String dir = System.getProperty("user.dir");
			  f = new File (dir+"/dict/ihmc_dictio.txt");
			  result = f.getAbsolutePath();
			  System.out.println("DictioUtil:: looking for the dictio files in ["+result+"]");
		  }

        if (_debug) {
            System.out.println("---------------------");
            System.out.println("DictioUtil :: findDictioPath >> path = ["+result+"].");
            System.out.println("---------------------");
        }
        return result;
    }

    public boolean isValidWord (String word) {
        return _dictio.containsKey(word);
    }

    /**
     * Roots come in hashtable enumeration order, which carries no meaning.
     */
    public String[] getWordRoots (String word) {
        WordSetHT ws = _dictio.getWordRoots(word);
        String[] result = new String[ws.size()];
        //Put the roots in the array:
        Enumeration en = ws.keys();
        int i = 0;
        while (en.hasMoreElements()) {
            result[i] = (String)en.nextElement();
            i++;
        }
        return result;
    }

    /**
     * Returns the shortest root of the given word, or the word itself if it has no roots.
     */
    public String getMainRoot(String word) {
        String wroots[] = getWordRoots(word);
        String res = word;
        if ((wroots == null) || (wroots.length <= 0))
            return res;
        // Among equal-length roots the first enumerated wins, so the choice between them is not
        // stable.
        int shortestSize = wroots[0].length();
        int shortestIndex = 0;
        int aux;
        for (int i = 1; i < wroots.length; i++) {
            aux = wroots[i].length();
            if (aux < shortestSize) {
                shortestIndex = i;
                shortestSize = aux;
            }
        }
        //now select the root to return:
        res = wroots[shortestIndex];
        return res;
    }

    /**
     * Returns a "fixed" word.  If the word is considered invalid, then it is checked for 
     * possible corrections to be made. If no replacement is found, then the same word is
     * returned. <br>
     * 
     * @param word - The word that will be checked.
     * @return A new word-string or the same string if no correction was found.
     */
    public String checkWordAndSuggest (String word) {
        // A valid word comes back unchanged, and so does an invalid word with no candidates.
        String result = word;
        if (!isValidWord(word)) {
            DigramTable dt = _dictio.getDigramTable();
            WordSetHT ws = new WordSetHT();
            dt.genCandidates_1Extra    (word, '_', ws);
            dt.genCandidates_1Missing  (word, '_', ws);
            dt.genCandidates_1Wrong    (word, '_', ws);
            dt.genCandidates_2Transposed (word, '_', ws);
            result = selectBestMatchingWord (word, ws);
            if (_debug)
                if ((word != null) && (!word.equals(result)))
                    System.out.println("DictioUtil :: word replaced >> [ '" +word+"' -> '"+result+"' ]");
        }
        return result;
    }    

    /**
     * Returns the candidate with the lowest absolute compareTo value against the selected word;
     * of two with the same absolute value, the one with the lower value.
     */
    public String selectBestMatchingWord (String selectedWord, WordSetHT ws) {
        String bestwd = selectedWord;
        // The starting value is above any compareTo result, so the first candidate always replaces
        // the word when the set is not empty.
        int bestDiff  = 100000;
        int diffAux;
        String aux;
        for (Enumeration en = ws.keys(); en.hasMoreElements();) {
            aux = (String)en.nextElement();
            // This is the size of a lexicographic difference, not a distance. For "teh", "the"
            // scores -3 and "tea" scores 7, so "the" is chosen; for "hous", "house" (-1) wins
            // over "hour" (1).
            diffAux = selectedWord.compareTo(aux);
            if (Math.abs(diffAux) < Math.abs(bestDiff) ||
                (Math.abs(diffAux) == Math.abs(bestDiff) && diffAux < bestDiff)) {
                bestDiff = diffAux;
                bestwd   = aux; 
            }
        }
        return bestwd;
    }

    /**
     * Each root is expanded into its word forms through the affix table. The WordSetHT keys remove
     * duplicates across roots.
     */
    public String[] getWordSuggestions (String word) {
        String[] wroots = getWordRoots(word);
        WordSetHT ws = new WordSetHT();
        DictioEntry de;
        AffixTable at = _dictio.getAffixTable();
        for (int i = 0; i < wroots.length; i++) {
            de = _dictio.getEntry(wroots[i]);
            de.getWords ('A', ' ', ' ', at, ws);
        }
        String[] result = new String[ws.size()];
        //Put the keys of the hashtable in res:

        Enumeration en = ws.keys();
        int i = 0;
        while (en.hasMoreElements()) {
            result[i] = (String)en.nextElement();
            i++;
        }
        return result;
    }

    /**
     * Returns the first exact match, or -1 for a null array or no match.
     */
    public static int getWordIndex (String word, String[] arr) {
        int res = -1;
        boolean match = false;
        if (arr == null) return res;
        for (int i = 0; !match && (i < arr.length); i++) {
            match = arr[i].equals(word);
            if (match) res = i;
        }
        return res;
    }

     /**
      * On object loading, the Dictio dico is loaded.
      */
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The static transient dictionary is not serialized, so it is reloaded here. This does
        // nothing if it is already loaded in this JVM.
        in.defaultReadObject();
        loadDictio();
    }

    static transient Dictio _dictio = null;
    public static transient String _dictioFileName = "ihmc_dictio.txt";
    
    private transient boolean _debug = true;
}
