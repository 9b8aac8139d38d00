package us.quadenia.cmapsearch.util.spchker;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * The alphabet of a dictionary and the pairs of chars (digrams) that occur in its words, read from
 * a '.dta' file: its first line is the alphabet, each following line one digram, optionally
 * followed by a tab and the number of words holding it. The spelling suggestions are the words
 * one edit away from a misspelling that use only known digrams and that the dictionary holds.
 */
public class DigramTable {
  /** Position of each char in the alphabet, by char code; -1 for chars outside it. */
  public short[] pos_in_alphabet = new short[65536];

  private String _alphabet;
  private boolean[][] _digrams;
  private Dictio _dictio;

  public DigramTable(String fname, int trace, Dictio dictio, boolean loadExamples)
    throws FileNotFoundException, IOException
  {
    _dictio = dictio;
    BufferedReader br = new BufferedReader(new FileReader(fname));
    try {
      String s = br.readLine();
      if (s == null) throw new IOException("Empty digram table: " + fname);
      _alphabet = s.trim();
      java.util.Arrays.fill(pos_in_alphabet, (short) -1);
      for (int i = 0; i < _alphabet.length(); i++)
        pos_in_alphabet[_alphabet.charAt(i)] = (short) i;
      _digrams = new boolean[_alphabet.length()][_alphabet.length()];
      int n = 0;
      while ((s = br.readLine()) != null) {
        if (s.length() < 2) continue;
        int a = pos_in_alphabet[s.charAt(0)], b = pos_in_alphabet[s.charAt(1)];
        if (a >= 0 && b >= 0) { _digrams[a][b] = true; n++; }
      }
      if (trace > 0)
        System.out.println("Digram table [ " + fname + " ]: " + _alphabet.length()
                           + " chars, " + n + " digrams");
    } finally {
      br.close();
    }
  }

  public String getAlphabet() { return _alphabet; }

  public short[] getPosInAlphabet() { return pos_in_alphabet; }

  /**
   * Accepts a word whose chars are all in the alphabet, and records its digrams as known.
   * @return false if the word uses a char outside the alphabet.
   */
  public synchronized boolean update(String lcw) {
    for (int i = 0; i < lcw.length(); i++)
      if (pos_in_alphabet[lcw.charAt(i)] < 0) return false;
    for (int i = 1; i < lcw.length(); i++)
      _digrams[pos_in_alphabet[lcw.charAt(i - 1)]][pos_in_alphabet[lcw.charAt(i)]] = true;
    return true;
  }

  private boolean knownDigram(char a, char b) {
    int pa = pos_in_alphabet[a], pb = pos_in_alphabet[b];
    return pa >= 0 && pb >= 0 && _digrams[pa][pb];
  }

  /** Whether the chars around position i of w (i-1,i and i,i+1) form known digrams. */
  private boolean knownAround(String w, int i) {
    return (i == 0 || knownDigram(w.charAt(i - 1), w.charAt(i)))
        && (i == w.length() - 1 || knownDigram(w.charAt(i), w.charAt(i + 1)));
  }

  /** Puts the candidate into ws, cased by caseMask ('*' proper, '^' upper), if the dictionary holds it. */
  private void addIfWord(String cand, char caseMask, WordSetHT ws) {
    if (cand.length() == 0 || !_dictio.containsKey(cand)) return;
    if (caseMask == DictioEntry.CASEMASK_PROPER) cand = DictioEntry.getProper(cand);
    else if (caseMask == DictioEntry.CASEMASK_ALLUPPER) cand = cand.toUpperCase();
    ws.put(cand);
  }

  /** Words made by removing one char of word. */
  public void genCandidates_1Extra(String word, char caseMask, WordSetHT ws) {
    String w = word.toLowerCase();
    for (int i = 0; i < w.length(); i++) {
      String cand = w.substring(0, i) + w.substring(i + 1);
      if (i == 0 || i == w.length() - 1 || knownAround(cand, i - 1))
        addIfWord(cand, caseMask, ws);
    }
  }

  /** Words made by inserting one char of the alphabet into word. */
  public void genCandidates_1Missing(String word, char caseMask, WordSetHT ws) {
    String w = word.toLowerCase();
    for (int i = 0; i <= w.length(); i++)
      for (int a = 0; a < _alphabet.length(); a++) {
        String cand = w.substring(0, i) + _alphabet.charAt(a) + w.substring(i);
        if (knownAround(cand, i)) addIfWord(cand, caseMask, ws);
      }
  }

  /** Words made by replacing one char of word by another of the alphabet. */
  public void genCandidates_1Wrong(String word, char caseMask, WordSetHT ws) {
    String w = word.toLowerCase();
    for (int i = 0; i < w.length(); i++)
      for (int a = 0; a < _alphabet.length(); a++) {
        char c = _alphabet.charAt(a);
        if (c == w.charAt(i)) continue;
        String cand = w.substring(0, i) + c + w.substring(i + 1);
        if (knownAround(cand, i)) addIfWord(cand, caseMask, ws);
      }
  }

  /** Words made by swapping two neighbouring chars of word. */
  public void genCandidates_2Transposed(String word, char caseMask, WordSetHT ws) {
    String w = word.toLowerCase();
    for (int i = 0; i + 1 < w.length(); i++) {
      if (w.charAt(i) == w.charAt(i + 1)) continue;
      String cand = w.substring(0, i) + w.charAt(i + 1) + w.charAt(i) + w.substring(i + 2);
      if (knownAround(cand, i) && knownAround(cand, i + 1)) addIfWord(cand, caseMask, ws);
    }
  }
}
