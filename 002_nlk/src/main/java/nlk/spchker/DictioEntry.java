package nlk.spchker;

import us.quadenia.cmapsearch.util.spchker.Utils;
import us.quadenia.cmapsearch.util.spchker.WordSetHT;

// DictioEntry
// encapsules word entries in the form <word,flags>, where flags are 
// arbitrary Ascii characters in the range [' '+1, ..., 'Z']
// (excluding whitespace and area above 127)
public class DictioEntry {
  public static final char CHAR_ZERO = 32, // whitespace (but not '\t' !)
           CASEMASK_ALLLOWER='_',
           CASEMASK_PROPER = '*',   // first letter is uppercase (only)
           CASEMASK_ALLUPPER='^',
           CASEMASK_MIXED  = '~';   // preserve exact case
  private static final char tab = Utils.CHAR_TAB;
  
  public static final char GETWORD_ALL = 'A';
  public static final char GETWORD_ROOTS = 'R';
  public static final char GETWORD_ROOTSWFLAGS = 'F';
  public static final char GETWORD_DERIVATIVE = 'D';

  /**
   * Stored as a byte, so keys longer than 127 characters wrap to negative lengths.
   */
  private byte _wlen;        // number of bytes of key (word)
  private String _contents;  // grouped <word,flags>, packed in Zstring format

  /**
   * Unpacked layout: the lower-cased key, a case mask, for '~' the word in its exact case, then
   * the flag letters. For example, "Paris" with "S" gives "paris*S", and "iPod" with "X" gives
   * "ipod~iPodX".
   */
  public DictioEntry(String word, String dflags) {
    String dstring = word.toLowerCase();
    _wlen = (byte)dstring.length();
    char caseFlag = determineCaseFlag(dstring, word);
    if (caseFlag == CASEMASK_MIXED) {
      _contents = Utils.ZStr(dstring) +
                  Utils.ZStr(caseFlag+word+dflags);
    }
    else {
      _contents = Utils.ZStr(dstring) + Utils.ZStr(caseFlag+dflags);
    }
  } // DictioEntry(String, String)

  public DictioEntry(String zstring) {
    // String holds the unpacked entry; it is packed here
    _wlen     = getKeyLength(zstring);
    _contents = Utils.ZStr(zstring);
  } // DictioEntry(String)

  /**
   * Returns the index of the first separator or case mask, which is the key length in an unpacked
   * entry ("paris*S" gives 5). If none is found it warns and returns the full length.
   */
  public static byte getKeyLength(String zstuff) {
    int lim = zstuff.length();
    byte len;
    for (len=0; len<lim; ++len) {
      char cha=zstuff.charAt(len);
      if (cha==CHAR_ZERO ||
          cha==CASEMASK_ALLLOWER ||
          cha==CASEMASK_PROPER ||
          cha==CASEMASK_ALLUPPER ||
          cha==CASEMASK_MIXED) {
        return len;
      }
    }
    System.out.println("Warning: entry with no CHAR_ZERO or CASEMASK char: "+
                       zstuff);
    return len;
  } // getKeyLength()

  /**
   * Each packed char holds two 8-bit chars, high byte first, and both halves are searched. For
   * "paris*…" packed as "pa","ri","s*", a true flag gives 3 packed chars and false gives 5
   * unpacked chars.
   */
  public static byte getZKeyLength(String zstuff, boolean fromUnZ) {
    int lim = zstuff.length();
    byte len;
    char firstCh,
         secondCh;
    for (len=0; len<lim; ++len) {
      char cha=zstuff.charAt(len);
      firstCh = (char)(cha >> 8);
      if (firstCh==CHAR_ZERO ||
          firstCh==CASEMASK_ALLLOWER ||
          firstCh==CASEMASK_PROPER ||
          firstCh==CASEMASK_ALLUPPER ||
          firstCh==CASEMASK_MIXED) {
        if (fromUnZ) {
          return len;
        }
        else {
          return (byte)(len*2);
        }
      }
      secondCh = (char)(cha & 255);
      if (secondCh==CHAR_ZERO ||
          secondCh==CASEMASK_ALLLOWER ||
          secondCh==CASEMASK_PROPER ||
          secondCh==CASEMASK_ALLUPPER ||
          secondCh==CASEMASK_MIXED) {
        if (fromUnZ) {
          return (byte)(len+1);
        }
        else {
          return (byte)(1+(len*2));
        }
      }
    } // end for(;;)

    // no CASEMASK or ZERO char found, so we emit a warning
    // and return the full length ...
    System.out.println("Warning from DictioEntry.getKeyLengthFromZ():\n\t"+
        "Incorrect entry format, no CASEMASK or ZERO char found: ["+
        Utils.unZStr(zstuff)+"]\n\t"+
        "ZKeyLength == "+lim+", "+
        " zlen=="+fromUnZ);
    // Returns the packed length, whichever form was asked for.
    return (byte)lim;
  } // getZKeyLength(String,boolean)

  // Get a Zstuff entry from a sequence of bytes which is NOT a
  // casted String (no need to uncast), but already in Zstring format
  public DictioEntry(String rootStr, int zklen) {
    // The string is already packed, and the key length is taken as given.
    _wlen = (byte)zklen;
    _contents = rootStr;
  } // DictioEntry(String, int)

  /**
   * Adds another case block after the existing ones, leaving the key unchanged, so one key can
   * carry several case variants with their own flags.
   */
  public void updateEntry(String word, String dflags) {
    String dstring = Utils.unZStr(_contents);
    // Case is judged against the stored key, which is the first _wlen unpacked chars.
    char caseFlag = determineCaseFlag(dstring.substring(0,_wlen), word);
    if (caseFlag == CASEMASK_MIXED) {
      _contents = Utils.ZStr(dstring+caseFlag+word+dflags);
    }
    else {
      _contents = Utils.ZStr(dstring+caseFlag+dflags);
    }
  } // updateEntry()

  /**
   * Order matters: a word with no uppercase letters, even "123", is all-lower. A single capital
   * such as "A" counts as proper before all-upper is tested.
   */
  public static char determineCaseFlag(String dstring, String word) {
    char caseFlag;
    if (word.equals(dstring)) {
      caseFlag = CASEMASK_ALLLOWER;
    }
    else if (onlyFirstIsUpper(word)) {
      caseFlag = CASEMASK_PROPER;
    }
    else if (word.equals(word.toUpperCase())) {
      caseFlag = CASEMASK_ALLUPPER;
    }
    else {
      caseFlag = CASEMASK_MIXED;
    }
    return caseFlag;
  }

  /**
   * Only ASCII A–Z counts as uppercase. "Paris" is true, while "PaRis" and "paris" are false.
   */
  public static boolean onlyFirstIsUpper(String word) {
    int lim = word.length();
    if (lim == 0) {
      return false;
    }
    char cha;
    cha = word.charAt(0);
    if (cha <'A' || cha >'Z') {
      return false;
    }
    for (int cntr=1; cntr<lim; ++cntr) {
      cha = word.charAt(cntr);
      if (cha >='A' && cha <='Z') {
        return false;
      }
    }
    return true;
  } // onlyFirstIsUpper()


  public static String getProper(String dstring) {
    int lim = dstring.length();
    // An empty or one-char string is simply uppercased.
    if (lim<=1) return dstring.toUpperCase();
    return dstring.substring(0,1).toUpperCase()+
           dstring.substring(1).toLowerCase();
  } // getProper()

  public WordSetHT getWords(char dType, char affixFlag, char caseMask,
                            AffixTable aTable) {
    return getWords(dType, affixFlag, caseMask, aTable, new WordSetHT());
  }

  /**
   * dType selects the output. 'R' gives roots and 'F' gives roots with "/flags". 'D' gives
   * derivatives of affixFlag only, and 'A' gives roots plus every derivative. Derivatives need a
   * non-null aTable. A caseMask of '*' or '^' raises lower-case blocks, and '^' also raises proper
   * blocks.
   */
  public WordSetHT getWords(char dType, char affixFlag, char caseMask,
                            AffixTable aTable, WordSetHT resultArray) {
    // Adds the requested words to resultArray and returns it.
    boolean getRoots       = ("ARF".indexOf(dType) >= 0);
    boolean getFlags       = (dType==GETWORD_ROOTSWFLAGS);
    boolean specificDerivs = (("AD".indexOf(dType) >= 0) && aTable!=null);
    boolean getDerivative  = (dType==GETWORD_DERIVATIVE);
    boolean userRequestsProper = (caseMask == CASEMASK_PROPER);
    boolean userRequestsAllUpper = (caseMask == CASEMASK_ALLUPPER);
    String unZedStr = Utils.unZStr(_contents);
    int lim=0;
    String rootSS   = unZedStr.substring(0,_wlen),
           derivSS,
           flSS;
    char cha, caseMaskActual;
    int  cntr, cntrDesiredWordList, requestedAffix;
    int totalLen=unZedStr.length();
    cntr=_wlen;
    // Each pass handles one case block: a mask, an optional exact-case word, then its flags.
    while(cntr<totalLen) {
      caseMaskActual= cha = unZedStr.charAt(cntr);
      if (cha == CASEMASK_ALLLOWER) {
        if (userRequestsProper) {
          // Maps the first character to upper case, e.g. 'p' becomes 'P'.
          derivSS    = Character.toUpperCase(rootSS.charAt(0)) + rootSS.substring(1);
          caseMaskActual= CASEMASK_PROPER;
        }
        else if (userRequestsAllUpper) {
          derivSS=rootSS.toUpperCase();
          caseMaskActual= CASEMASK_ALLUPPER;
        }
        else {
          derivSS = rootSS;
        }
        ++cntr;
      }
      else if (cha == CASEMASK_PROPER) {
        // Capitalize first letter:
        if (userRequestsAllUpper) {
          derivSS    = rootSS.toUpperCase();
          caseMaskActual= CASEMASK_ALLUPPER;
        }
        else {
          derivSS    = Character.toUpperCase(rootSS.charAt(0)) + rootSS.substring(1);
        }
        ++cntr;
      }
      else if (cha == CASEMASK_ALLUPPER) {
        derivSS = rootSS.toUpperCase();
        ++cntr;
      }
      else if (cha == CASEMASK_MIXED) {
        // The exact-case word is taken as exactly _wlen chars following the mask.
        int idx1 = cntr + 1 + _wlen;
        derivSS = unZedStr.substring(cntr+1,idx1);
        cntr=idx1;
      }
      else {
        // Skip CHAR_ZERO; any other char ends the entry
        if (cha != CHAR_ZERO) {
          // Any char other than a mask or CHAR_ZERO stops parsing and returns what was collected
          // so far.
          return resultArray;
        }
        ++cntr;
        continue;
      }
      // Need to collect list of affixes, even if we won't print them out
      flSS = "";
      // Flags run until the next case mask, and CHAR_ZERO separators are dropped.
      while(cntr<totalLen) {
        cha=unZedStr.charAt(cntr);
        if (cha == CASEMASK_ALLLOWER ||
            cha == CASEMASK_PROPER ||
            cha == CASEMASK_ALLUPPER ||
            cha == CASEMASK_MIXED) { 
          break;
        }
        if (cha != CHAR_ZERO) {
          flSS += cha;
        }
        ++cntr;
      }
      // Add the root form:
      if (getRoots) {
        // For 'F' this gives "Paris/S". With no flags it gives just "Paris".
        resultArray.put(derivSS+ (((getFlags && !flSS.equals(""))) ? "/"+flSS
                                                        : ""));
      }

      // Need to get ALL possible affixes if we want the entire dictionary
      if (specificDerivs) {
        if (getDerivative) { // get derivatives of specific affix
          // Only blocks carrying the requested flag contribute. A rule that matches nothing yields
          // "", and that "" is added as well.
          if (flSS.indexOf(affixFlag) >= 0) {
            resultArray.put(aTable.getDerivative(derivSS,
                                                    affixFlag,
                                                    caseMaskActual));
          }
        }
        else {
          for (cntrDesiredWordList=0,lim=flSS.length();
               cntrDesiredWordList<lim;
               ++cntrDesiredWordList) {
            // getDerivative(rootStr, affixFlag, caseFlag)
            requestedAffix = (int)flSS.charAt(cntrDesiredWordList);
            resultArray.put(aTable.getDerivative(derivSS,
                                                    (char)requestedAffix,
                                                    caseMaskActual));
          }
        }

      }
    }
    return resultArray;
  }

  public String toString() {    // Returns root word, in Unicode format
    return Utils.unZStr(_contents.substring(0,(_wlen+1)/2));
  }

  public String dumpEntry() { // Returns entry in Unicode format
    return Utils.unZStr(_contents);
  }

  public String getKey() { // Returns root word, in Unicode format
    return Utils.unZStr(_contents.substring(0,(_wlen+1)/2));
  }

  public String getZKey() { // Returns Zstuff String ... for String insertion
    return _contents.substring(0,(_wlen+1)/2);
  }
  /**
   * Hashing and equality use only the packed key, so entries that differ only in flags are equal.
   * A String holding the packed key also compares equal and has the same hash.
   */
  public int hashCode() {
    return _contents.substring(0,(_wlen+1)/2).hashCode();
  }

  public boolean equals(Object o) {
    try {
      return ((String)o).equals(getZKey());
    }
    catch (Exception e) { }
    try {
      return (((DictioEntry)o)).getZKey().equals(getZKey());
    }
    catch (Exception e) { }
    return false;
  }
}
