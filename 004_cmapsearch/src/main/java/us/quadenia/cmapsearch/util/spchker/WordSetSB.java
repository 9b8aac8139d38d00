package us.quadenia.cmapsearch.util.spchker;

/**
 * An extremely light-weight nearly a hashtable implemetation. uses its internal
 * string buffer to hold the keys, each followed by a tab. does not support
 * removal operation. bad: a sizeable number of keys might slow things
 * down a bit.
 */

public class WordSetSB {
	
    public static boolean SHOW_KEYS = true;
    public static boolean USE_TABS = true;
    public static boolean NO_KEYS = false;
    public static boolean NO_TABS = false;

    static final char tab = "\t".charAt(0);

    int size;
    StringBuffer sbuf;

    public WordSetSB() {
        sbuf = new StringBuffer();
        size = 0;
    }

    public WordSetSB(String key) {
        sbuf = new StringBuffer(key + tab);
        size = 1;
    }

    /**
     * No duplicate check: the same key put twice is stored twice and counted twice by size. A key
     * containing a tab would split into two keys.
     */
    public void put(String key) {
        sbuf.append(key + tab);
        size++;
    }

    public int size() {
        return size;
    }

    public void dumpKeys(String heading, boolean usetabs) {
        if (! heading.equals(""))
            System.out.print(heading);
        System.out.println(sbuf.toString());
    }

    public void dumpKeys(String heading) {
        dumpKeys(heading, true);
    }

    public String toString() {
        return sbuf.toString();
    }

    public StringBuffer getSBOContents() {
        return sbuf;
    }

    public boolean containsKey(String s) {
        String sbufs = sbuf.toString();
        int pos = -1;
        do {
            // The trailing tab rules out a prefix match and the check below rules out a suffix
            // match. For buffer "bobcat\t", "cat" is found at 3 after 'b', the next search fails,
            // so false.
            pos = sbufs.indexOf(s + tab, pos + 1);
            if (pos < 0)
                return false;
            // a match counts only if it starts a key, not inside another one
            if (pos == 0 || sbufs.charAt(pos - 1) == tab)
                return true;
        } while (true);
    }
    
}
