package us.quadenia.cmapsearch.util.spchker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Helpers shared by the spell checker classes: the ZString packing of dictionary entries and the
 * reading of line-based data files such as the affix table.
 */
public class Utils {
  public static final char CHAR_TAB = '\t';

  /** Pads a ZString whose text has an odd length; the same char ends a key (DictioEntry.CHAR_ZERO). */
  public static final char CHAR_PAD = ' ';

  /**
   * Packs two Latin-1 chars into each char, the first in the high byte: "cat" gives
   * {'c'<<8|'a', 't'<<8|' '}. An odd length is padded with CHAR_PAD.
   */
  public static String ZStr(String s) {
    int l = s.length();
    char[] z = new char[(l + 1) / 2];
    for (int i = 0; i < l; i += 2) {
      char lo = (i + 1 < l) ? s.charAt(i + 1) : CHAR_PAD;
      z[i / 2] = (char) (((s.charAt(i) & 0xff) << 8) | (lo & 0xff));
    }
    return new String(z);
  }

  /** Unpacks a ZString, dropping the pad char that ends it. */
  public static String unZStr(String z) {
    int l = z.length();
    StringBuffer sb = new StringBuffer(l * 2);
    for (int i = 0; i < l; i++) {
      char c = z.charAt(i);
      sb.append((char) (c >> 8));
      if (i < l - 1 || (c & 0xff) != CHAR_PAD) sb.append((char) (c & 0xff));
    }
    return sb.toString();
  }

  /**
   * Reads a text file into its lines. Lines starting with commentChar are skipped, and so are
   * empty lines unless keepEmptyLines is set.
   */
  public static String[] readFile(String fileName, boolean keepEmptyLines, char commentChar,
                                  int trace) throws IOException {
    Vector lines = new Vector();
    BufferedReader br = new BufferedReader(new FileReader(fileName));
    try {
      for (String s = br.readLine(); s != null; s = br.readLine()) {
        if (s.length() == 0 ? !keepEmptyLines : s.charAt(0) == commentChar) continue;
        lines.addElement(s);
      }
    } finally {
      br.close();
    }
    if (trace > 0) System.out.println("Read " + lines.size() + " lines from " + fileName);
    String[] res = new String[lines.size()];
    lines.copyInto(res);
    return res;
  }
}
