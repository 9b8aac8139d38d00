/*
 * Loads affix rules from a text file into 26 chains, one for each flag letter 'A' to 'Z', and
 * builds words from a root and a flag. The constructor reads the file as a flat array of fields,
 * seven per rule. It creates an entry for each rule and pushes it onto the front of that letter's
 * chain. Each entry also registers itself in a map keyed by affix text and widens the shared
 * prefix and suffix length bounds. getDerivative walks one chain for the first rule whose
 * end-letter conditions fit the word, while the other methods expose entries by affix, the flags
 * in use and the characters that truncating suffixes remove.
 */
package us.quadenia.cmapsearch.util.spchker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public class AffixTable {
  /**
   * Heads of the per-letter chains, indexed by flag letter minus 'A'; null means that letter has
   * no rule.
   */
  private affixEntry[ ] dataATA = new affixEntry[26];
  /**
   * Maps affix text to its entry; when two rules share an affix text, the one read later replaces
   * the earlier here, while both stay in their chains.
   */
  private Hashtable affixes;
  private Hashtable removingAffixes;  // string -> [chars removed]
  private boolean loaded;
  private String removableChars;
  /**
   * lenShortstPrefix starts at 9999 and keeps that value when the file has no prefix rules; the
   * two longest values stay 0 in that case.
   */
  private int lenShortstPrefix, lenLongestPrefix, lenLongestSuffix;

//-----------------------------------------------------------------------------

  public AffixTable (String AffixTableFileName, int trace)
  throws FileNotFoundException, IOException
  {
    for (int i=0; i<26; i++) dataATA[i] = null;
    loaded = false;
    lenShortstPrefix = 9999;
    lenLongestPrefix = 0;
    lenLongestSuffix = 0;
    removableChars = "";
    removingAffixes = new Hashtable(31);

    // An empty file name leaves the table unloaded with no affix map, so getDerivative returns ""
    // for every call.
    if (AffixTableFileName.equals("")) return;
    affixes = new Hashtable(73);

    String aff[] = Utils.readFile(AffixTableFileName, false, '~', trace);

    final char baseLetter='A'; 
    int j = aff.length;
    int ln = 0;
    // each affix entry spans 7 fields: flag, last char, 2nd last char, trunc, affix, ...
    for (int i=0; i<j; ln++, i+=7) {
      // Only flags 'A' to 'Z' are used; a rule whose flag field starts with any other character is
      // skipped whole, as is one whose trunc field fails Integer.decode.
      int flag = aff[i].charAt(0), pflag = (flag - baseLetter);
      if (pflag < 0 || pflag > 25) continue;

      try {
        String affix = aff[i+4];
        affixEntry vae = new affixEntry(pflag, aff[i+1], aff[i+2],
          Integer.decode(aff[i+3]).intValue(), affix, dataATA[pflag]
        );
        // The new entry is linked before the old head, so each chain lists rules in reverse file
        // order and getDerivative prefers the matching rule read last.
        dataATA[pflag] = vae;

        // For a truncating suffix the first character of its last-char field is recorded as what
        // the cut removed, e.g. a rule cutting "y" before "ies" maps "ies" to "y"; each such
        // character enters removableChars once.
        if (vae.truncates()) {
          char removable = aff[i+1].charAt(0);
          String ndesc = (String) removingAffixes.get(affix);
          ndesc = ((ndesc == null)? "": ndesc) + removable;
          removingAffixes.put(affix, ndesc);
          if (removableChars.indexOf(removable) < 0) removableChars += removable; 
        }
      } catch (NumberFormatException xcp) {
        continue;
      }
    }

    loaded = true;
  }

//-----------------------------------------------------------------------------

  public class affixEntry {
    private char letter;
    private String lastCh, lastCh2;
    private int trunc;  // <0:prefix; ==0:suffix without truncation; >0:truncating suffix
    private String affix;
    private affixEntry nxtEntry;
    private affixEntry nxtWithSameAffix;

    public affixEntry( int letter, String lastCh, String secondLastCh,
                       int trunc, String affix, affixEntry nxtEntry ) {
      this.letter = (char) letter;
      this.lastCh = lastCh;
      this.lastCh2 = secondLastCh;
      this.affix = affix;
      this.trunc = trunc;
      // Lengths are tracked as each entry is built, so the bounds cover every parsed rule,
      // including ones later shadowed in the affix map.
      if (trunc >= 0) { 
        if (affix.length() > lenLongestSuffix) lenLongestSuffix = affix.length(); 
      } else {   // prefix
        if (affix.length() > lenLongestPrefix) lenLongestPrefix = affix.length();
        if (affix.length() < lenShortstPrefix) lenShortstPrefix = affix.length();
      }
      this.nxtEntry = nxtEntry;
      affixes.put(this.affix, this);
    }

    public char getLetter() { return (char) (65 + letter); }
    public boolean isSuffix() { return trunc >= 0; }
    /**
     * True only when trunc equals 1; the constructor uses this to decide which rules record
     * removable characters.
     */
    public boolean truncates() { return trunc == 1; }
  }

//-----------------------------------------------------------------------------

  public String getDerivative(String word, char affixFlag, char caseMask) {
    int entryLastCh, entryLastCh2, pflag = affixFlag - 'A'; 
    int wl = word.length();
    String derivative;

    if (pflag < 0 || pflag > 25 || (wl == 0) || !loaded) return "";

    // A one-letter word gets 0 as its second-to-last character, which only a '*' condition
    // accepts.
    char w_lastCh = word.charAt(wl-1),
         w_lastCh2 = (wl < 2)? 0: word.charAt(wl - 2);

    // Only ASCII capitals are folded, so they can match lowercase rule conditions.
    if (w_lastCh >= 'A' && w_lastCh <= 'Z')
      w_lastCh = (char) ('a' + w_lastCh - 'A');
    if (w_lastCh2 >= 'A' && w_lastCh2 <= 'Z')
      w_lastCh2 = (char) ('a' + w_lastCh2 - 'A');

    affixEntry entry = dataATA[pflag];

    // A rule fits when its last-char field is '*' or contains the word's last character, and its
    // second-last field is '*' or contains the character before that; the first fitting rule
    // decides the result.
    while (entry != null) {
      entryLastCh = entry.lastCh.charAt(0);
      if (entryLastCh != w_lastCh && entryLastCh != '*' &&
          entry.lastCh.indexOf(w_lastCh) < 0) {
        entry = entry.nxtEntry;
        continue;
      }

      entryLastCh2 = entry.lastCh2.charAt(0); 
      if (entryLastCh2 != '*' &&
          entry.lastCh2.indexOf(w_lastCh2) < 0) {
        entry = entry.nxtEntry;
        continue;
      }

      // Example: for the word "city", a rule with trunc 1 and affix "ies" gives "cit" + "ies" =
      // "cities"; trunc 0 appends the affix, and a negative trunc puts it in front as a prefix.
      if (entry.trunc > 0)
        derivative = word.substring(0, wl - entry.trunc) + entry.affix;
      else if (entry.trunc == 0)
        derivative = word + entry.affix;
      else
        derivative = entry.affix + word;

      // '^' uppercases except for flag 'M', '*' builds a proper-cased form, '~' keeps the built
      // case, and any other mask lowercases.
      if (caseMask == '^') {
        if (affixFlag != 'M') derivative = derivative.toUpperCase();
      } else if (caseMask == '*') {
        derivative = DictioEntry.getProper(derivative);
      } else if ((caseMask != '~')) derivative = derivative.toLowerCase();

      return derivative; 
    }

    return "";
  }

//-----------------------------------------------------------------------------

  public boolean loaded() { return this.loaded; }

  public affixEntry getAffixEntry(String affix) {
    return (affixEntry) affixes.get(affix);
  }

  public int getLenShortestPrefix() { return this.lenShortstPrefix; }
  public int getLenLongestPrefix() { return this.lenLongestPrefix; }
  public int getLenLongestSuffix() { return this.lenLongestSuffix; }

  /**
   * Lists, in alphabetical order, each flag letter that has at least one rule.
   */
  public String getAllFlags()
  {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < 26; ++i)
      if(dataATA[i] != null)
        sb.append((char)('A' + i));
    return sb.toString();
  }

//-----------------------------------------------------------------------------
  // Removable affixes:

  public String removableChars() { return removableChars; }

  /**
   * Returns "" when the suffix is unknown or removes nothing.
   */
  public String getCharsRemovedBy(String suffix) {
    String s = (String) removingAffixes.get(suffix);
    return ((s == null)? "": s); 
  }

} // AffixTable class end
