package us.quadenia.cmapsearch.util.spchker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
  * An implementation for Dictio using StringBuffer and indexing operations. <br>
  * All entries are kept in a single StringBuffer, in ZString format, separated by a char value '{@code $}'.
  * For each first letter and each pair of first letters, the range of the buffer holding the entries that
  * start with them is indexed, and lookups do a binary search within that range. This assumes that
  * entries are inserted sorted by key.
  * <p><b>Dictionary file format:</b>
  * <ol>
  *   <li> An optional first line containing, after " N:" (N being a size option from 0 to 4), the number of
  *        chars, a ',' and the number of entries for that size, ended by a tab.
  *   <li> If that line is present, every following line is an entry ended by a size tag '0'...'4'; only
  *        entries whose tag is not above the requested size are loaded. Otherwise every line is an entry.
  * </ol>
  * Only keys whose first two chars are Latin-1 can be looked up.
  */
public class Dictio_StrBufferTurbo extends Dictio {
    public static final char
        tab = "\t".charAt(0) ;

	/**
	 * Marks both ends of every entry; the buffer starts with one, so each entry lies between two.
	 */
	private char _entrySeparator = '$' ;

	private int _lenAlphabet ;
	private short[] _posInAlphabet ;

	/**
	 * Scratch space for turboLookUp; every caller of it is synchronized, and each entry must fit
	 * in 64 ZString chars.
	 */
	private char[] _achar = new char[64] ;
	/**
	 * Each range holds the separator before its first entry and the one after its last; -1 means
	 * no entry.
	 */
	private int[][] _turboDigramStart, _turboDigramEnd ;
	private int[] _turboLetterStart, _turboLetterEnd ;

    private StringBuffer _words ;

    public Dictio_StrBufferTurbo (String dictFName,  int maxSizeToRead, int trace, boolean loadDTExamples)
    throws  FileNotFoundException,  IOException,  Exception {
        super (dictFName, "Dictio_StrBufferTurbo", maxSizeToRead, loadDTExamples, trace) ;

        _lenAlphabet = _digramT.getAlphabet().length() ;
        _posInAlphabet = _digramT.getPosInAlphabet() ;
		_turboDigramStart = new int[_lenAlphabet][_lenAlphabet] ;
		_turboDigramEnd = new int[_lenAlphabet][_lenAlphabet] ;
        _turboLetterStart = new int[_lenAlphabet] ;
        _turboLetterEnd = new int[_lenAlphabet] ;
        for (int i=0; i<_lenAlphabet; i++) {
			_turboLetterStart[i] = -1;
			_turboLetterEnd[i] = -1;
            for (int j=0; j<_lenAlphabet; j++) {
                _turboDigramStart[i][j] = -1;
                _turboDigramEnd[i][j] = -1;
            }
        }
		try {
		loadTxtFormat (maxSizeToRead) ;
		} finally {
		// Loading ends here, so the reader is closed and dropped.
		_brin.close () ;
        _brin = null ;
        _fhandle = null ;
		}
    }

	private void loadTxtFormat (int maxSizeToRead)
	throws  FileNotFoundException,  IOException,  Exception {
		String snentr = "", schars = ""; // Strings for numEntries and numChars read on 1st line of dictionary
		String ss = _brin.readLine () ;
		if (ss==null) throw new Exception("Empty dictionary") ;
		int nentries, nchars;
		// If this header cannot be parsed, the catch below treats the file as having none.
		int p = ss.indexOf(" " + maxSizeToRead + ":");  // find the substring "#:" at the 1st line of dict. file
		boolean special = false ;
		try {
			p += 3;
			int pp = ss.indexOf(',', p); // find numChars and numEntries in this 1st line
			schars = ss.substring(p, pp);
			p = pp + 1;
			pp = ss.indexOf(tab, p + 1);
			snentr = ss.substring(p, pp);  // numEntries now loaded
			nentries = Integer.parseInt(snentr);
			nchars = Integer.parseInt(schars);
			int rem = nchars%1024;
			// e.g. 3000 chars becomes 3072.
			if (rem>0) nchars += 1024-rem;  // round up to a multiple of 1024
			ss = _brin.readLine ();  // discard this and read next line
			special = true ;
		} catch(Exception e) {
            // no header line: estimate sizes from the file size
            nchars = (int) _fsize;
            // e.g. a 129000-byte file is taken as 10000 entries and 109000 chars.
            nentries = (int) (nchars / 12.9);
            nchars = (nchars - nentries*2) ;
        }
		int l=0 ;
        // Chars are halved by ZString packing, plus about 1.55 per entry; e.g. 109000 chars and
        // 10000 entries give 70000.
        _dscapacity = ((int) ((nchars+1) / 2.0 + nentries*1.55)) ;
		_words = new StringBuffer(_dscapacity);
        _words.append(_entrySeparator);  // leading separator before the first entry
		_numEntries = 0;

		if (special) {
			while (ss != null) {        // (loop across file)
				l = ss.length();
				// An entry needs at least three chars before its one-char tag.
				if (l < 4) {
					System.out.println("Invalid entry length, entry ignored: " + ss);
					ss = _brin.readLine();
					continue;
				}
				// --l drops the tag, so only the entry itself is stored.
				char tag = ss.charAt(--l);
				if (tag<'0' || tag>'4') {
					System.out.println("Invalid tag '" + tag + "', entry ignored: " + ss);
					ss = _brin.readLine();
					continue;
				}
				if ((int) tag - (int) '0' <= maxSizeToRead) {
					addEntry(ss.substring(0, l));
				}
				ss = _brin.readLine();
			}
		} else {
			while (ss != null) {        // (loop across file)
				addEntry(ss);
				ss = _brin.readLine();
			}
		}

		_dscapacUsed = _words.length();

		_intendedEntries = _numEntries ;
		_effectiveWords = -1 ;
		_avgWordSize = -1.0f ;
		_stdevWordSize = -1.0f ;
		_intendedWords = -1 ;
		_repeatedWords = -1 ;
		_derivatingRoots = -1 ;
		_nonDerivRoots = -1 ;
		_derivatives = -1 ;
		_mostCommonCode = "" ;
	}

	/** Adds A NEW entry, i.e. it does not test whether the key references an
	  * existing one.
	  */
	private void addEntry (String ss) {
        // An empty line, or one starting with a separator, has no key and is skipped.
        int keyLen = DictioEntry.getKeyLength(ss) ;
        if (keyLen < 1) {
			System.out.println("Invalid key in entry '" + ss + "'");
			return;
		}
        int pos0 = _posInAlphabet[ss.charAt(0)];
        if (pos0 < 0) {
			System.out.println("Invalid 1st char in entry '" + ss + "'") ;
			return;
		}
		int plsep;  // index of the last separator
		// Separator just before the new entry, which opens this entry's range.
		plsep = _words.length() - 1;
		_words.append(Utils.ZStr(ss)+_entrySeparator);
		_numEntries++ ;
		// The letter range is set from the first entry with this letter only; with sorted input
		// that is the one-letter key, the only kind of key looked up through it.
		if (_turboLetterStart [pos0] < 0) {
			_turboLetterStart [pos0] = plsep ;
			_turboLetterEnd [pos0] = _words.length() - 1 ;
		}
        // For a one-letter key this reads the mask char; if it has no alphabet position, no digram
        // is recorded.
        int pos1 = _posInAlphabet[ss.charAt(1)];
        if (pos1 < 0) return ;
        if (_turboDigramStart [pos0][pos1] < 0)
            _turboDigramStart [pos0][pos1] = plsep ;
        // The start stays at the first entry with this pair while the end moves with each later
        // one, so sorted input gives one contiguous range.
        _turboDigramEnd [pos0][pos1] = _words.length() - 1 ;
	}

    /** The elements of the Enumeration returned by this method are DictioEntry objects built from the stored entries */
    public synchronized Enumeration getEntryKeys () {
		char[] achar = new char[64] ;
        Vector entries = new Vector (_numEntries+1);
        DictioEntry de ;
        // Starts at 1 to skip the leading separator; each entry ends at the next one, and its key
        // length is taken in chars, as the constructor expects.
        for (int i=1, j=_words.length(), ii; i<j; i=ii+1) {
            for (ii=i; _words.charAt(ii) != _entrySeparator; ii++) {}
            _words.getChars(i, ii, achar, 0);
            String zcontents = new String (achar, 0, ii-i) ;
        	int kl = DictioEntry.getZKeyLength (zcontents, false) ;
            de = new DictioEntry(zcontents, kl) ;
            entries.addElement(de) ;
        }
        return entries.elements() ;
    }

	/**
	  * Gets a {@link WordSetHT wordSetHT} containing the words related to the whole entry with key {@code zkey}. <p>
	  * <b>Note: </b> {@code zkey} constitutes of only the first keyLength chars of an entry, not the entire
	  * entry!
	  */
	public synchronized WordSetHT getPartFromZKey (String zkey) {
        DictioEntry de;
        // Entries added at run time are checked before the loaded buffer.
        de = (DictioEntry) _addedWords.get(zkey);
        if (de != null)
            return de.getWords (DictioEntry.GETWORD_ALL, ' ', ' ', _vATA);
        String wlc = Utils.unZStr(zkey) ;
        de = turboLookUp(wlc, zkey) ;
        if (de == null) return null ;
        return de.getWords (DictioEntry.GETWORD_ALL, ' ', ' ', _vATA) ;
	}

    public synchronized DictioEntry getEntry (String w) {
        String wlc = w.toLowerCase() ;
        String zkey = Utils.ZStr(wlc);
        DictioEntry de;
        de = (DictioEntry) _addedWords.get(zkey);
        if (de != null) return de;
        return turboLookUp(wlc, zkey) ;
    }

	public String toString () {
		return _words.toString() ;
	}

    protected synchronized DictioEntry getEntry_lcaseArg (String wlc) {
        String zkey = Utils.ZStr(wlc);
        DictioEntry de = (DictioEntry) _addedWords.get(zkey);
        if (de != null) return de;
        return turboLookUp(wlc, zkey) ;
    }

    private DictioEntry turboLookUp (String key, String zkey) {
        // Binary search of _words, within the range indexed by the key's first two letters
        // (or its only letter), for the entry with this key
        int lk = key.length() ;
        int ch0, ch1, plow, phigh ;

		if (lk >= 2) {
			ch0 = key.charAt (0);
            // Chars above Latin-1 are rejected before they can index _posInAlphabet.
            if (ch0 > (int) '\u00ff')
				return null;
            ch1 = key.charAt (1);
            if (ch1 > (int) '\u00ff')
                return null;
            ch0 = _posInAlphabet [ch0];
            if (ch0 < 0)
                return null;
            ch1 = _posInAlphabet [ch1];
            if (ch1 < 0)
                return null;
            plow = _turboDigramStart[ch0][ch1];
            if (plow < 0)
                return null;
            phigh = _turboDigramEnd[ch0][ch1];
        } else
			if (lk == 0)
				return null;
			else {
				ch0 = key.charAt (0);
				if (ch0 > (int) '\u00ff')
					return null;
                ch0 = _posInAlphabet [ch0];
                if (ch0 < 0)
                    return null;
                plow = _turboLetterStart[ch0];
				if (plow < 0)
					return null;
				phigh = _turboLetterEnd[ch0];
			}

        String entryZContents = "" ;
        int comparison = 0 ;
        int lsep, rsep, pmid ;
		int lekey = 0 ;
        int loop=0 ;
        // plow and phigh are separator positions; pmid may fall inside an entry, so its ends are
        // found by scanning to the nearest separators.
        while (phigh>plow) {
            pmid = (plow+phigh)/2 ;
            lsep = pmid ;
            rsep = pmid+1 ;
			for ( ; _words.charAt(lsep) != _entrySeparator; lsep--) {}
			for ( ; _words.charAt(rsep) != _entrySeparator; rsep++) {}
			_words.getChars (lsep+1, rsep, _achar, 0) ;
            entryZContents = new String(_achar, 0, rsep-lsep-1) ;
			lekey = DictioEntry.getZKeyLength (entryZContents, true) ;
			// Only the key part of the entry is compared, measured in ZString chars like zkey.
			comparison = zkey.compareTo (entryZContents.substring(0,lekey)) ;
            // Moving a bound to a separator of the probed entry leaves that entry out of the next
            // round.
            if (comparison > 0) plow = rsep ;
            else
                if (comparison < 0) phigh = lsep ;
                else  // found
                    return new DictioEntry (entryZContents, lk) ;
        }
        return null ;
    }
}
