/*
 * Loads affix rules from a file of seven-line records and keeps a chain of rule entries for each
 * flag letter 'A' to 'Z'. getDerivative walks the chain for a flag and picks the first entry whose
 * conditions on the root's last and second-to-last characters fit. It applies that entry as a
 * suffix, with optional truncation, or as a prefix, and then adjusts case. Loading also records
 * affix length limits, a map from affix text to entry, and the characters that truncating affixes
 * remove.
 */
package nlk.spchker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import us.quadenia.cmapsearch.util.spchker.Utils;

public class AffixTable {

  //-------------------------------------------------------------------
  private affixEntry[] dataATA;       // "ATA": "Affix Table Array"
  /**
   * One rule. letter holds the flag as an index 0 to 25; a positive trunc is the number of
   * trailing root characters to drop before a suffix, 0 means a plain suffix, and a negative value
   * means a prefix. nxtEntry links to the entry loaded earlier for the same flag. The constructor
   * updates the outer length limits and registers the entry in affixes, replacing any earlier
   * entry with the same affix text.
   */
  public  class affixEntry {
    private char letter;
    private String lastCh;
    private   String lastCh2;
    private int trunc;
    private   String affix;
    private affixEntry nxtEntry;
    private affixEntry nxtWithSameAffix;
    public affixEntry(int flag, String lastCh, String lastCh2, int trunc,
                      String affix, affixEntry nxtEntry) {
      this.letter=(char)flag;
      this.lastCh=lastCh;
      this.lastCh2=lastCh2;
      this.affix=affix;
      this.trunc=trunc;
      if (trunc>=0) {
        if (affix.length() > lenLongestSuffix) {
           lenLongestSuffix=affix.length();
        }
      }
      else {
        if (affix.length() > lenLongestPrefix) {
          lenLongestPrefix=affix.length();
        }
        if (affix.length() < lenShortstPrefix) {
          lenShortstPrefix=affix.length();
        }
      }
      this.nxtEntry=nxtEntry;
      affixes.put(this.affix, this);
      // To-do: implement chain of entries with same Affix
    }
    /**
     * Turns the stored index back into a letter; for example, 2 gives 'C'.
     */
    public char getLetter()             { return (char)((int)letter+'A');  }
    public  boolean isSuffix()  {return (trunc>=0);        }
    public  boolean truncates()  {return (trunc==1);        }
  }

  //-------------------------------------------------------------------
  private Hashtable affixes;
  /**
   * Maps an affix text to the first lastCh character of each truncating entry with that affix,
   * concatenated in load order.
   */
  private Hashtable removingAffixes;  // quickly get char-flags for derivs

  private boolean loaded=false;

  private String removableChars;

  private int lenShortstPrefix;
  private int lenLongestPrefix;
  private int lenLongestSuffix;
  //-------------------------------------------------------------------
  public AffixTable(String filename, int arrayLen)
                     throws FileNotFoundException, IOException {
    int counter;
    dataATA=new affixEntry[26];
    for (counter=0; counter<26; ++counter) {
      dataATA[counter]=null;
    }
    // 9999 remains the shortest prefix length when no prefix entry is loaded.
    lenShortstPrefix = 9999;
    lenLongestPrefix = 0;
    lenLongestSuffix = 0;
    removableChars   = "";
    removingAffixes  = new Hashtable(31);
    affixes          = new Hashtable(73);

    // Without a file the table stays empty and loaded stays false, so getDerivative returns an
    // empty string.
    if (filename.equals("")) {
      return; // DO NOT throw exception if no filename is provided!
    }

    String[] data=Utils.readFile(filename, false, '~', arrayLen);

    char firstLetter;
    int lim = data.length;
    char dA = 'A';
    int dflagIdx;
    // each entry spans seven lines
    for (counter=0; counter<lim; ++counter) {
      firstLetter=data[counter].charAt(0);
      dflagIdx=((int)firstLetter) - dA;
      if (dflagIdx<0 || dflagIdx>25) {
          // Bad entry, we'll skip it
      }
      else {
        try {
          String affix=data[counter+4];
          affixEntry newEntry=new affixEntry(dflagIdx,
                                             data[counter+1],
                                             data[counter+2],
                                            Integer.decode(data[counter+3]).intValue(),
                                             affix,
                                             dataATA[dflagIdx]);
          // The new entry becomes the head, so for a given flag, later records are tried first.
          dataATA[dflagIdx]=newEntry;

          if (newEntry.truncates()) {
            // For example, a truncating entry with lastCh "y" and affix "ies" adds 'y' under "ies"
            // and to removableChars.
            char charFlag = data[counter+1].charAt(0);
            String charFlags = (String)removingAffixes.get(affix);
            String newCharFlags =
                   (charFlags == null ? "" : charFlags) + charFlag;
            removingAffixes.put(affix, newCharFlags); // update affixes map
            if (removableChars.indexOf(charFlag) < 0) { // already there?
              removableChars += charFlag;
            }
          }
        }
        catch (NumberFormatException nfe) {
          // Bad entry, we'll skip it
        }
      }
      // Together with the loop's increment this advances seven lines per record, skipped records
      // included.
      counter+=6;
    }
    loaded=true;
  }

  //-------------------------------------------------------------------
  public String getDerivative(String root, char flag, char caseMask) {
    int dA = 'A';
    int levelIdx = flag-dA;
    int lenRootM1 = root.length();
    if (levelIdx<0 || levelIdx>25 || lenRootM1==0 || !loaded) {
      return "";
    }
    //-----------------------------------------------------------------
    // convert root's last and 2nd-to-last chars to lowercase
    char rootLastCh  = root.charAt(lenRootM1-1);
    // For a one-character root the second-to-last character is 0, which a lastCh2 starting with
    // '*' accepts.
    char rootLastCh2 = (lenRootM1<2 ? (char)0 : root.charAt(lenRootM1-2));
    if (rootLastCh >= 'A' && rootLastCh <= 'Z') {
      rootLastCh = (char)('a'+rootLastCh-'A');
    }
    if (rootLastCh2 >= 'A' && rootLastCh2 <= 'Z') {
      rootLastCh2 = (char)('a'+rootLastCh2-'A');
    }
    //-----------------------------------------------------------------
    affixEntry currEntry = dataATA[levelIdx];
    char currLastCh;
    while (true) {
      if (currEntry==null) {
        // flag is not recognized... return empty string
        return "";
      }
      currLastCh = (currEntry.lastCh).charAt(0);
      // An entry fits when lastCh starts with '*' or contains the root's last character, and
      // lastCh2 starts with '*' or contains the second-to-last character. For example, lastCh "y"
      // with lastCh2 "*" fits "happy".
      if ((currLastCh==rootLastCh || currLastCh=='*' ||
           (currEntry.lastCh).indexOf(rootLastCh)>=0) &&
          ((currEntry.lastCh2).charAt(0)=='*' ||
           (currEntry.lastCh2).indexOf(rootLastCh2)>=0)) {
        // currEntry has the affix we want
        break;
      }
      currEntry=currEntry.nxtEntry;
    }
    String derivative;
    // For example, trunc 1 with affix "iness" turns "happy" into "happiness", and a negative trunc
    // with affix "un" gives "unhappy".
    if (currEntry.trunc>0) {
      derivative=root.substring(0,lenRootM1-currEntry.trunc)+currEntry.affix;
    }
    else if (currEntry.trunc==0) {
      derivative=root+currEntry.affix;
    }
    else {
      derivative=currEntry.affix+root;
    }
    // '^' upper-cases unless the flag is 'M', '*' applies DictioEntry.getProper, '~' keeps the
    // case as built, and any other mask lower-cases.
    if (caseMask=='^') {
      if (flag !='M') {
        derivative = derivative.toUpperCase();
      }
    }
    else if (caseMask=='*') {
      derivative = DictioEntry.getProper(derivative);
    }
    else if (caseMask!='~') {
      derivative = derivative.toLowerCase();
    }

    return derivative;
  }

  //-------------------------------------------------------------------
  public boolean loaded()  { return loaded;  }

  //-------------------------------------------------------------------
  public affixEntry getAffixEntry(String affix) {
    // Returns null for an unknown affix; when affixes repeat, the last loaded entry wins.
    return (affixEntry)affixes.get(affix);
  }

  //-------------------------------------------------------------------
  public int getLenShortestPrefix() { return lenShortstPrefix; }
  public int getLenLongestPrefix() { return lenLongestPrefix; }
  public int getLenLongestSuffix() { return lenLongestSuffix; }

  //-------------------------------------------------------------------
  public String getAllFlags() {
    int counter;
    StringBuffer result=new StringBuffer();
    for (counter=0; counter<26; ++counter) {
      if (dataATA[counter]!=null) {
        result.append((char)('A'+counter));
      }
    }
    return result.toString();
  }

  public String removableChars() {
    return removableChars;
  }

  //-------------------------------------------------------------------
  public String getCharsRemovedBy(String affix) {
    String charsRemoved = (String)removingAffixes.get(affix);
    if (charsRemoved == null) {
      charsRemoved = "";
    }
    return charsRemoved;
  }
}
