/*
 * Abstract base for a word dictionary loaded from a file, which subclasses store and key as they
 * choose. The constructor opens the file, zeroes the statistics, loads a digram table from a
 * matching ".dta" file, then loads an affix table from "affix_table.txt" in the same directory and
 * copies its bounds into fields. Lookups lowercase a word, then collect matching forms in three
 * passes: the word as a stored root, as a root plus suffix, and as a prefix plus root, using the
 * affix table to rebuild candidates. Existence checks, case repair and word addition all build on
 * that collected set.
 */
package us.quadenia.cmapsearch.util.spchker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

public abstract class Dictio {
  protected static final char tab = Utils.CHAR_TAB;

  protected File _fhandle;          // Files
  protected BufferedReader _brin;
  protected int _sizeToRead;
  protected long _fsize;
  protected String _dictFName; // file
  protected String _dictType; // description of the data structure
  protected int _dscapacity, _dscapacUsed;  // dictionary data structure 
  protected int _intendedEntries, _numEntries; // entries
  protected int _intendedWords, _effectiveWords, _repeatedWords; // Words
  protected int _nonDerivRoots, _derivatingRoots, _derivatives; // Roots vs. derivatives
  protected float _avgWordSize, _stdevWordSize;
  protected String _longestWord;
  protected String _mostCommonCode;
  protected DigramTable _digramT;
  protected AffixTable _vATA;
  /**
   * These affix values are copied once in the constructor and do not follow later changes to the
   * table; the shortest prefix length is 9999 when the affix file has no prefix rules.
   */
  protected boolean _ATALoaded;
  protected String _allFlags;
  protected int _nTotalFlags;
  protected String _ATARemvblChrs;
  protected int _nATARemvbls;
  protected int _ATALenLongestSuffix;
  protected int _ATALenLongestPrefix;
  protected int _ATALenShortestPrefix;

  protected Set _addedWords; // words added to underlying WordSetHT storage after its construction

//-----------------------------------------------------------------------------

  abstract public Enumeration getEntryKeys();
  abstract public WordSetHT getPartFromZKey(String key);
  abstract public DictioEntry getEntry(String key);
  abstract protected DictioEntry getEntry_lcaseArg(String key);

//-----------------------------------------------------------------------------

  public Dictio(String fname, String dictioType, int sizeToRead,
  boolean loadDigramExamples, int trace )
    throws FileNotFoundException, IOException, Exception
  {
    if (trace > 0)
      System.out.println(
        "Loading Dictionary [ "+fname+" ] into "+dictioType ); 

    _fhandle = new File(fname);
    // The reader is opened before the try so the catch below can close it if any later step fails;
    // on success it stays open in _brin.
    _brin = new BufferedReader(new FileReader(_fhandle));
    try {
    this._sizeToRead = sizeToRead;
    this._fsize = _fhandle.length();
    this._dictFName = fname;
    this._dictType = dictioType;
    this._dscapacity = 0;
    _dscapacUsed = 0;
    _intendedEntries = 0;
    _numEntries = 0;
    _intendedWords = 0;
    _effectiveWords = 0;  // no duplicates
    _repeatedWords = 0;
    _nonDerivRoots = 0;
    _derivatingRoots = 0;
    _derivatives = 0;
    _avgWordSize = 0;
    _stdevWordSize = 0;
    _longestWord = "";
    _mostCommonCode = "";

    // The digram file name is built from the dictionary name up to its last dot.
    String vfname = _dictFName.substring(0, _dictFName.lastIndexOf('.'));
    // For a ".txt" dictionary and a size code from 0 to 4, a size-specific table is tried first,
    // e.g. "en.txt" with size 2 gives "en_m.dta"; if that file is missing, "en.dta" is loaded
    // instead.
    if (this._sizeToRead >= 0 && this._sizeToRead <= 4 &&
        _dictFName.indexOf(".txt") > 0) {
      String sizes[] = { "xs", "s", "m", "l", "xl" };
      String dtfname =
        vfname + "_" + sizes[this._sizeToRead] + ".dta";
      try {
        System.out.println("Trying to load digram table: "+dtfname); 
        _digramT = new DigramTable( dtfname, trace, this,
                                    loadDigramExamples );
      } catch (FileNotFoundException xcp) {
        dtfname = vfname + ".dta";
        _digramT = new DigramTable( dtfname, trace, this,
                                    loadDigramExamples );
      }
    } else {
      String dtfname = vfname + ".dta";
      _digramT = new DigramTable( dtfname, trace, this,
                                  loadDigramExamples );
    }
    _addedWords = new Set();

    // The affix file is looked up in the directory of the dictionary's canonical path.
    String atafname = _fhandle.getCanonicalPath();
    atafname = atafname.substring(0, atafname.lastIndexOf(_fhandle.getName()))
      + "affix_table.txt";
    _vATA = new AffixTable(atafname, trace);
    _ATALoaded = _vATA.loaded();
    _allFlags = _vATA.getAllFlags();
    _nTotalFlags = _allFlags.length();
    _ATARemvblChrs = _vATA.removableChars();
    _nATARemvbls = _ATARemvblChrs.length();
    _ATALenLongestSuffix  = _vATA.getLenLongestSuffix();
    _ATALenLongestPrefix  = _vATA.getLenLongestPrefix();
    _ATALenShortestPrefix = _vATA.getLenShortestPrefix();
    } catch (Exception ex) {
      // Close errors are ignored so that the original exception is the one rethrown.
      try { _brin.close(); } catch (IOException ignored) { }
      throw ex;
    }
  }

//-----------------------------------------------------------------------------

  public AffixTable getAffixTable() { return _vATA; }
  public String fileName() { return _dictFName; }
  public long fileSize() { return _fsize; }

  // information about the dictionary as a data structure
  public String dictionaryType() { return _dictType; }
  public int dictionaryCapacity() { return _dscapacity; }
  public int capacityUsed() { return _dscapacUsed; }
  public int numIntendedEntries() { return _intendedEntries; }
  public int numEntries() { return _numEntries; }

  // information about the dictionary as a source of words:
  public int numIntendedWords() { return _intendedWords; }
  public int numEffectiveWords () { return _effectiveWords; }
  public int numRepeatedWords() { return _repeatedWords; }
  public int numNonDerivRoots() { return _nonDerivRoots; }
  public int numDerivRoots() { return _derivatingRoots; }
  public int numDerivatives() { return _derivatives; }
  public float avgWordSize() { return _avgWordSize; }
  public float stdevWordSize() { return _stdevWordSize; }
  public String longestWord() { return _longestWord; }
  public String mostCommonCode() { return _mostCommonCode; }
  public DigramTable getDigramTable() { return _digramT; }
  public String getAlphabet() { return _digramT.getAlphabet(); }

  // The following takes into account NOT the words in the dictionary,
  // but ALL the characters used to write them (depending on DigramTable scope)
  public boolean charsInAlphabet(String word) {
    int l = word.length();
    for (int i=0; i<l; i++) {
      int c = word.charAt(i);
      // Indexes the alphabet table by character code; a negative position means the character is
      // outside the alphabet. An empty word passes.
      if (_digramT.pos_in_alphabet[c] < 0) return false;
    }
    return true;
  }

//-----------------------------------------------------------------------------

  public String partitionKey(String word) { return word.toLowerCase(); }
  /**
   * getPartFromWKey keys by the string as given, while getPartFromWord lowercases it first through
   * partitionKey.
   */
  public WordSetHT getPartFromWKey(String s) { return getPartFromZKey(Utils.ZStr(s)); }
  public WordSetHT getPartFromWord(String s) {
    return getPartFromZKey(Utils.ZStr(partitionKey(s)));
  }
  public WordSetHT getPartCandidatesFromWord(String w) { return getValidCases(w); }

  /**
   * Returns whether the dictionary contains the word passed as parameter
   */
  public boolean containsKey(String w) {
    WordSetHT ws = getValidCases(w);
    return checkExistence(ws,w);
  }

  /**
   * This static synchronized form locks on the class, not on an instance, and always checks
   * case-sensitively.
   */
  public static synchronized boolean checkExistence(WordSetHT validCases, String w) {
    return checkExistence(validCases,w,true);
  }

  public static boolean checkExistence(WordSetHT validCases,String w,boolean caseSensitive) {
    // An exact match wins at once.
    if (validCases.get(w) != null) return true;
    String lcw = w.toLowerCase();
    // In case-sensitive mode only words whose case flag is '*' or '^' may fall back to their
    // lowercase or proper-cased forms; any other flag fails here.
    if (caseSensitive) {
      char vcase = DictioEntry.determineCaseFlag(lcw,w);
      if (vcase != '*' && vcase != '^') return false;
      return validCases.get(lcw) != null || validCases.get(DictioEntry.getProper(lcw)) != null;
    }
    // Case-insensitive mode looks for the lowercased word followed by a tab in the lowercased text
    // of the whole set, so it relies on the set's string form ending each word with a tab.
    return validCases.toString().toLowerCase().indexOf(""+lcw+tab) >= 0;
  }

  /**
   * Returns root keys only: the ' ' mask and onlyEntryRoot true make each pass add roots rather
   * than derived forms.
   */
  public synchronized WordSetHT getWordRoots(String w) {
    WordSetHT ws = new WordSetHT();
    return addValidCases(w,ws,' ',true);
  }

  /**
   * The case flag of the word as typed decides how generated forms are cased, while lookup uses
   * the lowercase form.
   */
  public synchronized WordSetHT getValidCases(String w) {
    String lcw = w.toLowerCase();
    char vc = DictioEntry.determineCaseFlag(lcw,w);
    WordSetHT ws = new WordSetHT();
    return addValidCases(lcw,ws,vc,false);
  }

  /** 
   * This is used to turn a valid case of the requested word,
   * to one with the right case if they are known to exist,
   * in the information about which words belong to the queried word
   */
  public synchronized String getOneValidCase(String word, char vcase, WordSetHT ValidCases) 
  {
    // Failing an exact key, a key flagged '_' is returned at once, recased to vcase; otherwise a
    // key flagged '*' is preferred, then '^', then '~', and null results if none matched. Because
    // keys come from an enumeration, which of several same-flag keys is kept is not fixed.
    if (ValidCases.get(word) != null) return word;
    Enumeration e = ValidCases.keys();
    String sp=null, su=null, sm=null;
    while (e.hasMoreElements()) {
      String s = (String) e.nextElement();
      char scase = DictioEntry.determineCaseFlag(s.toLowerCase(),s);
      if (scase == '_') 
        if(vcase == '*') return DictioEntry.getProper(s);
        else if(vcase == '^') return s.toUpperCase();
        else return s;
      // A '*' key is uppercased when the caller asked for '^'.
      if (scase == '*') sp = (vcase=='^')? s.toUpperCase(): s;
      if (scase == '^') su = s;
      if (scase == '~') sm = s;
    }
    return (sp != null)? sp: ((su != null)? su: sm);
  }

  public WordSetHT addValidCases
  ( String w, WordSetHT ws, char vcase, boolean onlyEntryRoot )
  {
    String lcw = w.toLowerCase();

    // The three passes share one set, in the order root, suffix, prefix, so a word that fits more
    // than one reading gets the union of its forms.
    ws = addValidCasesIfRoot(lcw,vcase,ws,onlyEntryRoot);
    ws = addValidCasesIfSuffixDeriv(lcw,vcase,ws,onlyEntryRoot);
    ws = addValidCasesIfPrefixDeriv(lcw,vcase,ws,onlyEntryRoot);

    return ws;
  }

  protected WordSetHT addValidCasesIfRoot
  ( String lcw, char caseMask, WordSetHT ws, boolean onlyEntryRoot )
  {
    DictioEntry de = getEntry_lcaseArg(lcw);
    if (de != null) { // w == an entry root
      if (onlyEntryRoot) { ws.put(de.getKey()); return ws; }
      return de.getWords('R', ' ', caseMask, null, ws);
    }
    return ws;
  }

  protected WordSetHT addValidCasesIfSuffixDeriv
  ( String lcw, char caseMask, WordSetHT ws, boolean onlyEntryRoot )
  {
    int wl = lcw.length();
    // The start index leaves at least one root character and tries no suffix longer than the
    // table's longest; e.g. "cities" with longest suffix 3 tries "ies", "es", then "s".
    for (int i = Math.max(1,wl - this._ATALenLongestSuffix); i < wl; i++) { // try to cut a suffix of that length

      String suffix = lcw.substring(i,wl);
      AffixTable.affixEntry ae = _vATA.getAffixEntry(suffix);
      if (ae == null || !ae.isSuffix()) continue; // not found in this dictionary's Affix Table, or prefix
      char dflag = ae.getLetter();  // derivational flag
      String remov = _vATA.getCharsRemovedBy(suffix);
      int nremov = remov.length();
      String root = lcw.substring(0,i);
      String vroot = root;
      int irc = 0;  // removable char index

      // Tries the bare root first, then the root plus each character the suffix may have removed,
      // e.g. "cit" and then "city".
      while (true) {
        DictioEntry de = getEntry_lcaseArg(vroot); // root without suffix
        if (de != null) {
          WordSetHT derivs = de.getWords('D', dflag, caseMask, this._vATA);
          String sderivs = derivs.toString();
          String lcderivs = sderivs.toLowerCase();
          // A root counts only if regenerating its derivatives for this flag yields the word
          // itself, found as the lowercased word followed by a tab.
          if (lcderivs.indexOf(""+lcw+tab) >= 0) // found
            if (onlyEntryRoot) ws.put(vroot);
            else ws.union(derivs);
        }
        if (irc >= nremov) break;
        vroot = root + remov.charAt(irc++);
      }
    }
    return ws;
  }

  protected WordSetHT addValidCasesIfPrefixDeriv
  ( String lcw, char caseMask, WordSetHT ws, boolean onlyEntryRoot )
  {
    int wl = lcw.length();
    // Prefix lengths stop one short of the word, so the root is never empty; with no prefix rules
    // the bound is 0 and the loop does not run.
    int j = Math.min(wl-1, this._ATALenLongestPrefix);

    for (int i = 1; i <= j; i++) { // try to cut a prefix of that length
      String prefix = lcw.substring(0,i);
      AffixTable.affixEntry ae = _vATA.getAffixEntry(prefix);
      if (ae == null || ae.isSuffix()) continue;  // not prefix, or not found
      String root = lcw.substring(i);
      DictioEntry de = getEntry_lcaseArg(root);
      if (de == null) continue;
      char dflag = ae.getLetter();  // derivational flag
      // Unlike the suffix pass, any stored root behind a known prefix is accepted without first
      // regenerating the word.
      if (onlyEntryRoot) ws.put(root);
      else ws = de.getWords('D', dflag, caseMask, this._vATA, ws);
    }
    return ws;
  }

  public boolean addWord(String word) { 
    String lcw = word.toLowerCase();

    DictioEntry de = getEntry_lcaseArg(lcw);
    // For a new root the digram table both checks and records the word's characters; a rejected
    // word returns false and nothing is added.
    if (de == null) {
      // The rest of the routine will validate the characters used:
      if (_digramT.update(lcw)) { // word syntax (chars used) OK
        de = new DictioEntry(word,"");
        // Both new and updated entries are recorded in _addedWords, keyed by entry with an empty
        // value.
        _addedWords.put(de, ""); 
        return true; 
      }
      return false;
    }

    // For a known root, 'A' collects all its forms; an exact-case match means the word is already
    // present, so false is returned.
    WordSetHT ws = de.getWords('A', ' ', ' ', this._vATA);  
    if (ws.containsKey(word)) return false;  // Already a member of the set

    de.updateEntry(word,"");  // Add to the data structure by line entry, not word

    _addedWords.put(de, "");

    return true;
  }
}
