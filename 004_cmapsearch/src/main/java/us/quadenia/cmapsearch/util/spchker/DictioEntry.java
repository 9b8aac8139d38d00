package us.quadenia.cmapsearch.util.spchker;

/** The struct of an entry is: <ul>
  * <li>The key (the lowercase word or prefix) ending w/ either &nbsp;' ',&nbsp; or &nbsp;'_', &nbsp;or &nbsp;'*',&nbsp; or &nbsp;'^',&nbsp; or &nbsp;'~' <br>
  * <li>After each CASEMASK char, the derivation flags, terminated by the next CASEMASK char (or the end of string);
  *     ' ' chars among them are ignored.
  * </ul>
  * If the CASEMASK char is '~', then there is stored the mixed-case word for this dictionary entry before its
  * deriv flags; otherwise there are only the deriv flags.
  * The contents are kept in ZString format (see {@link Utils#ZStr}).
  * Only Latin-1 (and compatibles) chars are supported in the current implementation.
*/
public class DictioEntry {
    /**
     * Ends the key; among the flags it is padding and is skipped, never read as a flag.
     */
    public static final char CHAR_ZERO = ' ' ;
    public static final char CASEMASK_ALLLOWER = '_' ;
    public static final char CASEMASK_PROPER = '*' ;
    public static final char CASEMASK_ALLUPPER = '^' ;
    public static final char CASEMASK_MIXED = '~' ;

    // options for getWords
    public static final char GETWORD_ALL = 'A' ;
    public static final char GETWORD_ROOTS = 'R' ;
    public static final char GETWORD_ROOTSWFLAGS = 'F' ;
    public static final char GETWORD_DERIVATIVE = 'D' ;

    /** Key length, in chars */
    private byte   _wlen ;
    /** Entry contents, in ZString format */
    private String _contents ;

    /// Create an entry when storing the 1st occurrence of this key
    public DictioEntry (String word, String derivFlags) {
        String lcword = word.toLowerCase() ;
        // The key length is kept in a byte, so a key must stay under 128 chars for this length to
        // be right.
        _wlen = (byte) lcword.length() ;
        char caseFlag = determineCaseFlag (lcword, word) ;
        // Only the mixed mask stores the word itself, since the other masks rebuild the word from
        // the lowercase key alone.
        if (caseFlag == CASEMASK_MIXED)
            _contents = Utils.ZStr(lcword) + Utils.ZStr(caseFlag+word+derivFlags);
        else
            _contents = Utils.ZStr(lcword) + Utils.ZStr(caseFlag+derivFlags) ;
    }

    /// Create an entry from its uncompressed contents
    public DictioEntry (String contents) {
        _wlen = getKeyLength(contents) ;
        _contents = Utils.ZStr(contents) ;
    }

    /** Return the length of the key in {@code contents}, i.e. the index of its first CHAR_ZERO or CASEMASK char */
    public static byte getKeyLength (String contents) {
        // e.g. "cat_xy" gives 3; with no separator at all, the whole length is returned after the
        // warning.
        int l=contents.length() ;
        byte i = 0 ;
        for ( ; i<l; i++) {
            char c = contents.charAt(i) ;
            if (c==CHAR_ZERO || c==CASEMASK_ALLLOWER || c==CASEMASK_PROPER || c==CASEMASK_ALLUPPER || c==CASEMASK_MIXED)
                return i ;
        }
        System.out.println ("Warning: entry with no CHAR_ZERO or CASEMASK char: " + contents) ;
        return i ;
    }

    /** Find the key length of a ZString entry, each ZString char holding two chars (high byte first).
      * @param zlen If {@code true}, the length is given in ZString chars; otherwise in uncompressed chars.
      */
    public static byte getZKeyLength (String zcontents, boolean zlen) {
        int l = zcontents.length() ;
        byte i = 0, kl ;
        // Each ZString char carries two chars, high byte first, so the high half is tested before
        // the low half.
        for (char c, ca ; i<l; i++) {
            c = zcontents.charAt(i) ;
            ca = (char) (c>>8) ;
            if (ca==CHAR_ZERO || ca==CASEMASK_ALLLOWER || ca==CASEMASK_PROPER || ca==CASEMASK_ALLUPPER || ca==CASEMASK_MIXED) {
                // Mask in the high byte, so the key ends before this ZString char; e.g. "ab","_x"
                // gives 1 with zlen and 2 without.
                kl = (byte) (zlen ? i : i*2 );
                return kl ;
            }
            ca = (char) (c & 0xff);
            if (ca==CHAR_ZERO || ca==CASEMASK_ALLLOWER || ca==CASEMASK_PROPER || ca==CASEMASK_ALLUPPER || ca==CASEMASK_MIXED) {
                // Mask in the low byte, so this ZString char counts in zlen form; e.g. "ca","t_"
                // gives 2 with zlen and 3 without.
                kl = (byte) (zlen ? i+1 : 1+i*2 );
                return kl ;
            }
        }
        System.out.println ("Warning from DictioEntry.getKeyLengthFromZ():"
                            +"\n\tIncorrect entry format, no CASEMASK or ZERO char found: ["
                            + Utils.unZStr(zcontents) +']'
                            +"\n\tZKeyLength == "+ l +",  zlen=="+ zlen);
        // With no separator found, the ZString length is returned whatever zlen asks for.
        return (byte) l ;
    }


    /** Create an entry from contents already in ZString format.
      * @param wlen The key length, in chars
      */
    public DictioEntry (String zcontents, int wlen) {
        // wlen is taken as given and must match the key at the start of zcontents.
        _wlen = (byte) wlen ;
        _contents = zcontents ;
    }

    /**
      * Insert a root word related to the self entry.
      * @param matchingWord root that corresponds to the one of the derivatives.
      * @param derivFlags derivatives flags to be concatenated with the present ones. It carries no '/' in
      *     front
      */
    public void updateEntry (String matchingWord, String derivFlags) {
        // Adds one more case variant: the whole entry is unpacked, extended with the new mask, the
        // word if mixed, and its flags, then repacked.
        String content = Utils.unZStr(_contents) ;
        String lcword = content.substring(0, _wlen);
        char vflag = determineCaseFlag (lcword, matchingWord) ;  // add first root's variant
        if (vflag == DictioEntry.CASEMASK_MIXED)
            _contents = Utils.ZStr(content+vflag+matchingWord+derivFlags);
        else
            _contents = Utils.ZStr(content+vflag+derivFlags) ;
    }

    /** Determines a word's case mask char, either by comparing with the lowercase form provided, by using
      * {@link #onlyFirstIsUpper onlyFirstIsUpper(word)}, or by comparing with the uppercase form of the word.
      * @param lcaseword The word must be the lowercase form of {@code word}. It is used by this method only for the
      *     comparison {@code word.equals(lcaseword)}.
      * @param word The given word.
      * @return One of the CASEMASK_* chars.
      */
    public static char determineCaseFlag (String lcaseword, String word) {
        char flag ;
        // Order matters: a word with no uppercase letters is all-lower even with no letters at
        // all, and a single capital such as "A" gets the proper mask before the all-upper test.
        if (word.equals(lcaseword)) flag = CASEMASK_ALLLOWER ;
        else if (onlyFirstIsUpper (word)) flag = CASEMASK_PROPER ;
        else if (word.equals(word.toUpperCase())) flag = CASEMASK_ALLUPPER ;
        else flag = CASEMASK_MIXED ;
        return flag ;
    }

    /** Find if only the first letter is uppercase */
    public static boolean onlyFirstIsUpper (String word) {
        int wl = word.length() ;
        if (wl == 0) return false ;
        char c = word.charAt(0) ;
        // Only A..Z count as uppercase here, so a word starting with a Latin-1 capital such as 'É'
        // fails this test.
        if (c<'A' || c>'Z') return false ;
        for (int i=1; i<wl; i++) {
            c = word.charAt(i) ;
            if (c>='A' && c<='Z') return false ;
        }
        return true ;
    }

    /** Return a proper-cased word, i.e. with 1st char upper and others lowercase */
    public static String getProper (String word) {
        // Also covers "", which comes back unchanged.
        if (word.length()<=1)
            return word.toUpperCase() ;
        return word.substring(0,1).toUpperCase() + word.substring(1).toLowerCase() ;
    }

    public WordSetHT getWords (char option, char derivFlag, char caseMask, AffixTable affixTable) {
        WordSetHT ws = new WordSetHT() ;
        return getWords (option, derivFlag, caseMask, affixTable, ws) ;
    }

    /** Return the entry's contents as a set of words.
      * @param option may be one of the GETWORD_* chars.
      * @param derivFlag An individual derivation flag, to be used only when {@code option == GETWORD_DERIVATIVE},
      *        in which case it specifies the derivative for selecting the roots in which it applies.
      * @param caseMask If {@link DictioEntry#CASEMASK_PROPER CASEMASK_PROPER}, lowercase roots are returned
      *        proper-cased; if {@link DictioEntry#CASEMASK_ALLUPPER CASEMASK_ALLUPPER}, lowercase and
      *        proper-cased roots are returned all uppercase.
      */
    public WordSetHT getWords (char option, char derivFlag, char caseMask, AffixTable affixTable, WordSetHT ws) {
        // Roots are returned for A, R and F; derivatives only for A and D, and only when an affix
        // table is given.
        boolean inclRoots = "ARF".indexOf(option)>=0 ;
        boolean inclFlags = (option==GETWORD_ROOTSWFLAGS) ;
        boolean deriveSth = "AD".indexOf(option)>=0  &&  affixTable!=null ;
        boolean optionD = option==GETWORD_DERIVATIVE ;
        boolean keepProper = (caseMask==CASEMASK_PROPER) ;
        boolean keepAllUpp = (caseMask==CASEMASK_ALLUPPER) ;
        String ucontents = Utils.unZStr(_contents) ;
        String key = ucontents.substring(0, _wlen) ;
        String s ;
        int i, ii ;
        char cflag ;
        // Each pass reads one case variant: its mask char, its word if mixed, then its flags up to
        // the next mask char.
        for (i = _wlen, ii=ucontents.length(); i<ii; ) {
            cflag = ucontents.charAt(i) ;
            if (cflag == CASEMASK_ALLLOWER) {
                if (keepProper) {
                    char c = key.charAt(0) ;
                    // Uppercases the first char; a char with no uppercase form, such as a digit or
                    // an apostrophe, stays as it is.
                    c = Character.toUpperCase(c) ;
                    s = c + key.substring(1) ;
                    // The mask is switched to the case actually emitted, so derivatives are built
                    // in that same case.
                    cflag = CASEMASK_PROPER ;
                } else
                if (keepAllUpp) {
                    s = key.toUpperCase() ;
                    cflag = CASEMASK_ALLUPPER ;
                } else s = key ;
                i++ ;
            } else
            if (cflag == CASEMASK_PROPER) {
                if (keepAllUpp) {
                    s = key.toUpperCase() ;
                    cflag = CASEMASK_ALLUPPER ;
                }
                else {
                    char c = key.charAt(0) ;
                    c = (char) ((int)'A' + ((int)c - (int)'a')) ;
                    s = c + key.substring(1) ;
                }
                i++ ;
            } else
            if (cflag == CASEMASK_ALLUPPER) {
                s = key.toUpperCase() ;
                i++ ;
            } else
            if (cflag == CASEMASK_MIXED) {
                // The word stored after '~' has exactly _wlen chars; e.g. key "ipod" with "~iPod"
                // gives "iPod" and moves i past it.
                int j = i+_wlen+1 ;
                s = ucontents.substring (i+1, j) ;
                i = j ;
            } else
            if (cflag != CHAR_ZERO) {
                // unexpected char: stop here
                return ws ;
            } else {
                // Spaces between variants are padding.
                i++ ;
                continue ;
            }
            // add the derivatives
            String dflags = "";
            for (char dflag;  i<ii;  i++) {
                dflag = ucontents.charAt(i) ;
                if (dflag==CASEMASK_ALLLOWER || dflag==CASEMASK_PROPER
                    || dflag==CASEMASK_ALLUPPER || dflag==CASEMASK_MIXED) break;
                if (dflag != CHAR_ZERO) dflags += dflag ;
            }
            // Flags are appended after '/' only for GETWORD_ROOTSWFLAGS and only when the variant
            // has some.
            if (inclRoots) ws.put (s + ((inclFlags && (! dflags.equals("")))
                                           ?  '/' + dflags :  "")
                                  );
            if (! deriveSth) {
                continue ;
            }
            // With GETWORD_DERIVATIVE only variants carrying derivFlag yield anything, and only
            // that one derivative.
            if (optionD) {
                if (dflags.indexOf(derivFlag) < 0)
                    continue ;
                String deriv = affixTable.getDerivative (s, derivFlag, cflag) ;
                ws.put (deriv) ;
            } else {
                int flagCount = dflags.length() ;
                for (int f=0; f<flagCount; f++) {
                    String deriv = affixTable.getDerivative (s, dflags.charAt(f), cflag) ;
                    ws.put (deriv) ;
                }
            }
        }
        return ws ;
    }

    /** Return a printable form of this entry, i.e. in its normal uncompressed format */
    public String dumpEntry () {
        return Utils.unZStr(_contents);
    }

    /** Get the key of this entry */
    public String toString () {
        // The key takes the first (_wlen+1)/2 ZString chars; e.g. _wlen 5 gives 3.
        return Utils.unZStr(_contents.substring(0,(_wlen+1)/2)) ;
    }

    /** Get the key of this entry */
    public String getKey () {
        return Utils.unZStr(_contents.substring(0,(_wlen+1)/2)) ;
    }

    public String getZKey () {
        return _contents.substring(0,(_wlen+1)/2) ;
    }

    /**
     * Hashes the same packed key that equals compares, so equal entries hash alike.
     */
    public int hashCode () {
        return _contents.substring(0,(_wlen+1)/2).hashCode() ;
    }

    /** Is this entry equal to {@code x}?
      * @param x A String representing the entry's Zstring or a DictioEntry with the same key.
      * @return {@code true} if {@code x} is a String equal to the entry's Zstring or a DictioEntry
      *    with the same key; or {@code false} otherwise
      */
    public boolean equals (Object x) {
        // A String is taken as a packed key; a null x ends in false through the catch blocks.
        try {
            String s = (String) x ;
            return s.equals(getZKey()) ;
        } catch(Exception e1) {
            try {
                DictioEntry de = (DictioEntry) x ;
                return de.getZKey().equals(getZKey()) ;
            } catch(Exception e2) {
                return false ;
            }
        }
    }


}
