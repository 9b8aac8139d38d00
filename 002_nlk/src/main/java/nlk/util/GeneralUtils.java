package nlk.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

import nlk.base.DrawingContext;
import nlk.base.GraphicalEntity;

/**
 * A collection of useful static methods used in several places.
 */
public 
class			GeneralUtils
{	public	static	final boolean	BY_LINES = true;
	public	static	final boolean	BY_WORDS = false;
		
	public	static	final int		MAX_TRACE = 3, MED_TRACE = 2, 
                                    MIN_TRACE = 1, NO_TRACE = 0;
	public	static	final String	tiny = "";

	//......................................................................
	/** Tahoma 11, or Arial 11 if Tahoma cannot be created. */
	public static			Font		FONT_TAHOMA_11 = null;
	 		static	{try	{FONT_TAHOMA_11 =
							new Font("Tahoma",0,11);}
					 catch	(RuntimeException e)
							{FONT_TAHOMA_11 =
							  new Font("Arial",0,11);}}
	public static	final	char		CHAR_ZERO = ' ';
	/** Tab character, one of the word delimiters used by wrapText. */
	public static	final	char		CHAR_TAB = "\t".charAt(0);
	/** Character treated as a word delimiter by wrapText. */
	public static	final	char		CHAR_CR = '$';
	/** Line delimiter */
	public static	final	String		LINE_BREAK = 
										System.getProperty("line.separator");
	/** Line delimiter */
	public static	final	String		EOL = LINE_BREAK;

	// case modifiers
	public	static	final char		CASE_TO_LOWER = '_', 
									CASE_INTACT = '~', 
									CASE_TO_UPPER = '^';
									
	/** Bit mask with 1 in position i where i=0,1,2,3,... */
	public static	final short[]	bit = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512,
										1024, 2048, 4096, 8192, 16384,
										(short) (16384+16384) } ;
	
	/** default is the "file.encoding" property */
	public  static	final String	DEFAULT_ENCODING =
										System.getProperty("file.encoding");

	public static	final String	FPS = File.separator;

	/**
	 * Word delimiters for wrapText are space, tab and CHAR_CR. A CHAR_CR in the text therefore
	 * acts as a break and never appears in wrapped output.
	 */
	public static final String STR_ST_DELIMS = " "+CHAR_TAB+CHAR_CR;

	public static	final Dimension	BUTTON_SIZE = new Dimension(73, 25);
			
	protected static String adjustWordCase(String wd, int casemod)
	{	if (casemod == CASE_TO_LOWER) return wd.toLowerCase();
		else
		if (casemod == CASE_TO_UPPER) return wd.toUpperCase();
		return wd;
	}

	/** @return lines or words vector image of text file. */
	public static	String[]		readFile(String filename,
											 boolean byLines,
											 char caseMod,
											 int traceLevel)
		throws		FileNotFoundException,
					IOException
	{	return readFile(filename,byLines,caseMod,traceLevel,DEFAULT_ENCODING);
	}
	//......................................................................
	/** @return lines or words vector image of text file. */
	public static	String[]		readFile(String filename,
											 boolean byLines,
											 char caseMod,
											 int traceLevel,
											 String encoding)
		throws		FileNotFoundException,
					IOException
	{	if (traceLevel > NO_TRACE) System.out.println("Loading [ "+
					filename+" ]");
		File fi = new File(filename);
		int filesize = (int) fi.length();
		FileInputStream fis = new FileInputStream(fi);
		try {
		InputStreamReader rdr = new InputStreamReader(fis,encoding);
		BufferedReader lnrdr = new BufferedReader (rdr);
		// The capacity guesses about one entry per 8 bytes of file, plus 10. The Vector still
		// grows if the guess is low.
		Vector v = new Vector((int)(10+fi.length()/8) );
		int nwords = 0;
		// loop over lines
		if (byLines)
		{	String line = lnrdr.readLine();
			// readLine strips the line terminator, so blank lines come back as empty strings and
			// still count.
			while (line != null)
			{	nwords++;
				if (caseMod==CASE_TO_LOWER) line = line.toLowerCase();
				else if (caseMod==CASE_TO_UPPER) line = line.toUpperCase();
				if (traceLevel > MIN_TRACE)
				{	System.out.println(line);
				}
				v.addElement(line);
				line = lnrdr.readLine();
			}
		}
		else
		{
			// First create a new StreamTokenizer instance, tkizer1
			StreamTokenizer tkizer1 = new StreamTokenizer(lnrdr);
			// Then set up the syntax
			tkizer1.resetSyntax();
			// After resetSyntax, every character 0..255 becomes a word character. Space and the
			// range tab through carriage return then become whitespace. Words split only on
			// whitespace, punctuation stays inside a word, and only TT_WORD and TT_EOF tokens can
			// arise.
			int leftlim = 0, rightlim = 255;			
			tkizer1.wordChars(leftlim,rightlim);
			tkizer1.whitespaceChars(' ',' ');
			tkizer1.whitespaceChars('\t','\r');
			// Now loop through word at a time
			boolean done = false;
			while (!done)
			{	int token;
				// A read error ends the loop and returns the words read so far. In the by-lines
				// branch an IOException propagates to the caller instead.
				try	{ token = tkizer1.nextToken(); }
				catch (IOException e) 	{ break; }
				switch (token)	
				{	case StreamTokenizer.TT_EOF	:	done = true; 
													break;
					case StreamTokenizer.TT_WORD:	nwords++;
													String word = tkizer1.sval.trim();
													if (caseMod==CASE_TO_LOWER) 
														word = word.toLowerCase();
													else if (caseMod==CASE_TO_UPPER) 
													word = word.toUpperCase();
													if (traceLevel > MIN_TRACE)
														System.out.println(word);
													v.addElement(word);
													break;
				}
			}
		}
		// nwords equals the number of elements added, so copyInto fills the array exactly.
		String[] vs = new String[nwords];
		v.copyInto(vs);
		return vs;
		} finally { fis.close(); }
	}			

	//......................................................................
	static private Runtime rto = Runtime.getRuntime();
	static private long MemTot = rto.totalMemory();
	static private long MemFree = rto.freeMemory();
	static private long PrevMemTot = 0;
	static private long PrevMemFree = 0;
	static private long MemChg = 0;

	/** Prints free and total memory and the change since the previous snapshot. */
	public static void memSnapshot(String positionReport)
	{	PrevMemTot = MemTot;
		PrevMemFree = MemFree;
		MemTot = rto.totalMemory();
		MemFree = rto.freeMemory();
		// This is the change in used memory (total minus free) since the previous call, so a
		// positive value means usage dropped. Example: 40 MB used before and 38 MB now gives +2
		// MB, printed in kilobytes. The first call compares against the values sampled when the
		// class loaded.
		MemChg = (PrevMemTot - PrevMemFree) - (MemTot - MemFree);
		System.out.println("Mem: "+MemToStr(MemFree,'m')+"/"+
					MemToStr(MemTot,'m')+"\t"+
					"Chg: "+MemToStr(MemChg,'k')+
					"\t| "+positionReport);
	}
	//......................................................................
	public static String MemToStr(float Mem, char Signifig)
	{	float div = 1F;
		// Units are decimal: 'm' divides by 1,000,000 and 'k' by 1,000, not by powers of 1024.
		// Example: 2,500,000 with 'm' gives "2.500 mb".
		if (Signifig=='m') div = 1000F*1000F;
		else if (Signifig=='k') div = 1000F;
		return units(Mem,div," "+Signifig+'b');
	}
	//......................................................................
	public static String MemToStr(float Mem, String Signifig)
	{	float div = 1F;
		// A label containing "m" anywhere takes the million divisor, even if it also contains "k".
		if (Signifig.indexOf("m")>=0) 
			div = 1000F*1000F;
		else if (Signifig.indexOf("k")>=0) 
			div = 1000F;
		return units(Mem,div,Signifig+"b");
	}
	//......................................................................
	public static String units(double a, double b, String unitslabel)
	{	if (b==0) b = 1;
		// A zero divisor is treated as 1. Adding 0.0005 and then cutting to three decimals rounds
		// half up. Example: 1.2345 becomes 1.2350, printed "1.235".
		double d = a/b + 0.0005; //round to three decimal places
		String s = Double.toString(d);
		// find the decimal point
		int dpt = s.indexOf('.');
		if (dpt < 0) return s+unitslabel;
		// get 3 digits after decimal point, or the whole string if it has an exponent
		int E = s.indexOf('E');
		// Cutting digits from a string with an exponent would drop the exponent, so such strings
		// are kept whole.
		int p = (E > 0 ? s.length() : Math.min(dpt+4, s.length()));
		return s.substring(0,p) + unitslabel;
	}

	/**
	 * Lower-bound binary search in toString() order. It returns the index of the first element not
	 * less than wereAt, or strs.length if every element is smaller; an empty array gives 0. The
	 * array must be sorted ascending by toString(). Example: ["b","d"] with "c" returns 1.
	 */
	public static int binSearch(Object[] strs, String wereAt)
	{	int start = -1;	
		int end = strs.length;
		// Invariant: elements at or before start are less than wereAt, and elements at or after
		// end are not.
		while (end - start > 1)
		{	int probe = ((start + end)/2);
			if (wereAt.compareTo(strs[probe].toString()) <= 0)
				end = probe;
			else
				start = probe;
		}
		return end;
	}
	
	/**
	 * Same lower-bound search, over a Vector sorted by toString().
	 */
	public static int binSearch(Vector v, String wereAt)
	{	int i = 0;
		int start = -1;	
		int end = v.size();
		while (end - start > 1)
		{	int probe = ((start + end)/2);
			if (wereAt.compareTo(v.elementAt(probe).toString()) <= 0)
				end = probe;
			else
				start = probe;
		}
		return end;
	}
	
	
	/* --------------------------------------------------------------------- */	
	private static BufferedReader stdinReader = null;

	public static String getUserInput(String message) throws IOException
	{	if (stdinReader == null) stdinReader = new BufferedReader(new InputStreamReader(System.in));
		BufferedReader reader = stdinReader; 
		System.out.println(message); 
		String line = reader.readLine();
		if (line == null) throw new EOFException("End of standard input");
		return line.trim();
	}
	
	
		
	/* ---------------------------------------------------------- */
	public static int findLargerPrime(int k)
	{	int t = 1;
		// Returns the first odd number strictly above k that isPrime accepts; any k below 1 gives
		// 1. Example: 7 gives 9, which is rejected, then 11.
		if (k < t) return t;
		t = k + (k % 2 == 0 ? 1 : 2);
		while (true)
		{	if (isPrime(t)) return t;
			t = t + 2;
		}
	}
	
	/* ---------------------------------------------------------- */
	public static int findSmallerPrime(int k)
	{	int t = 2;
		// Returns the first odd number strictly below k that isPrime accepts, or 1 when k is below
		// 2. Because isPrime accepts 1, the search stops there at the latest. Example: 10 gives 9,
		// which is rejected, then 7.
		if (k < t) return 1;
		t = k - (k % 2 == 0 ? 1 : 2);
		while (true)
		{	if (isPrime(t)) return t;
			t = t - 2;
		}
	}	
	
	/* ---------------------------------------------------------- */
	public static boolean isPrime(int k)
	{	if ((k % 2) == 0 || k < 1) return false;
		// Every even number, including 2, is rejected above, and 1 passes because the loop never
		// runs. Odd divisors are tried from 3 up to the square root; for 9, 3*3 <= 9 and 9%3 == 0,
		// so it is rejected.
		int t = 3;
		while (t * t <= k)
		{	if ((k % t) == 0) return false;
			t += 2;
		}
		return true;
	}
		

	/* ---------------------------------------------------------- */
	public static String replace(String s, String s1, String s2)
	{	StringBuffer sbf = new StringBuffer(1+(s.length()+s2.length())*2);
		// Matches are replaced left to right without overlap, and the search resumes after each
		// one, so inserted text is never rescanned. Example: replace("aaa","aa","b") gives "ba".
		// s1 must not be empty: with l2 at 0, m would never advance.
		int l2 = s1.length();
		int m = 0;
		int p = s.indexOf(s1);
		while (p>=0) 	
		{	sbf.append(s.substring(m,p));
			sbf.append(s2);
			m = p+l2;
			p = s.indexOf(s1,m);
		}
		sbf.append(s.substring(m));
		return sbf.toString();
	}
	
	//..............................................................................
	/** Left justify a string to the length specified.
	 * @param s the string to adjust
	 * @param len desired total length, will append spaces
	 * @return requested string justified on left
	 */
	public static String appendSpaces(String s, int len)
		{return appendSpaces(s,len,false);}
	/** Left or Right justify a string to the length specified. 
	 * @param s the string to adjust
	 * @param len desired total length
	 * @param rightJustify if true, right justify fill with spaces on left,
	 * else left-just and fill with spaces on the right.
	 * @return the requested string resized, and justified as requested
	 */
	public static String appendSpaces(String s, int len, boolean rightJustify)
	{	s = s==null? "" : s;
		// This only pads. A string already at or over len is returned unchanged, never truncated,
		// and null pads as an empty string.
		s = "" + s;
		if (rightJustify)
		{	while (s.length() < len) s = " "+s;
			return s;
		}
		while (s.length() < len) s = s+" ";
		return s;
	}
	//..............................................................................
	/** Truncates the string if necessary to be no more than maxLen in 
	 * length, and marks the truncation with trailing "...".  
	 * If maxLen is less than 3, the period(s) are abbreviated.
	 */
	public static String noLongerThan(String s, int maxLen)
	{	if (maxLen < (s==null ? 0 : s.length()))
		{	if (maxLen <= 0) return "";
			// Three characters are reserved for the marker, so the result is exactly maxLen long.
			// Example: "hello world" with 5 gives "he...".
			return maxLen >= 3 ? s.substring(0,maxLen-3)+"..." :
								 "...".substring(3-maxLen);
		}
		return s != null ? s : "";
	}
	//..............................................................................
	/** Word wraps the passed argument to a display width not to exceed 'width',
	 * returning a String with embedded newlines.
	 * <BR>If width is 0 or less, then the string returned is identical to the input.
	 * If any words are longer than the 'width', then they are broken up into 
	 * multiple lines.  words are broken on spaces, tabs and CHAR_CR.
	 */
	public static String wrapText(String text, int width)
	{	try
		{	if (text == null) return "";
			// This check must stay ahead of the tokenizer, so that a non-positive width returns
			// the text untouched, tabs and CHAR_CR included.
			if (width <= 0) return text;
			// The tokenizer skips empty tokens, so a run of delimiters becomes one space.
			StringTokenizer st = new StringTokenizer(text, STR_ST_DELIMS);
			StringBuffer nwText = new StringBuffer(text.length()+10);
			int currentCharCnt = 0;
			// Set false once the inner loop consumes the last token, so no line break follows the
			// final word.
			boolean stillGoing = st.hasMoreTokens();
	
			while (st.hasMoreTokens())
			{	String partText = st.nextToken();
				int partTextCnt = partText.length();
				// fill the current line with words while they fit
				while (currentCharCnt+partTextCnt+1 < width)
				{	if (currentCharCnt > 0)
					{	nwText.append(" "+partText);
						currentCharCnt += 1+partTextCnt;
					}
					else // just append word (tho could be too long)
					{	nwText.append(partText);
						currentCharCnt += partTextCnt;
					}
					if (!st.hasMoreTokens())
					{	stillGoing = false;
						break;
					}
					partText = st.nextToken();
					partTextCnt = partText.length();
				}
				// start a new line; words longer than width are split
				if (stillGoing)
				{	if (currentCharCnt > 0) 
						nwText.append(""+EOL);
					// An over-long word is cut into pieces of exactly width characters, each on
					// its own line. The remainder starts the next line, and its length becomes the
					// line count.
					while (partTextCnt > width)
					{	nwText.append( partText.substring(0,width)+EOL);
						partText = partText.substring(width);
						partTextCnt = partText.length();
					}
					// now recycle partially consumed last word segment
					nwText.append( partText );
					currentCharCnt = partTextCnt;
				}		
			}	
			return nwText.toString();
		}
		catch (Exception e)
		{	System.out.println("Exception wrapping text :");
			e.printStackTrace();
			return text;
		}
	}	
	
	//.......................................................................
	/** Returns the nodes sorted by positioning left to right and top to bottom
	* on a drawing, with the sorting primarily by y coordinate if
	* yIsPrimary is true otherwise primary sort key is x coordinate.
	* @param nodes the vector of graphical entities
	* @param takeAccount the drawing context, or null to use a temporary one
	* @param orderBy How the nodes are sorted:
	* 		see constants BY_COORDS_FUZZY, BY_COORDS_PRECISE, BY_IDS	
	* @return a new Vector holding the nodes in sorted order */
	public static	Vector		sortNodesByCoords(
						Vector nodes,
						boolean yIsPrimary,
						int orderBy,
						DrawingContext takeAccount)
	{
		return sortEntitysByCoords(nodes,yIsPrimary,orderBy,takeAccount);
	}

	//.......................................................................
	/** @see #sortNodesByCoords*/
	public static	final int BY_COORDS_FUZZY = 0; 
	/** @see #sortNodesByCoords*/
	public static	final int BY_COORDS_PRECISE = 1; 
	/** @see #sortNodesByCoords*/
	public static	final int BY_IDS = 2; 
	
	/** Returns the entities sorted by positioning left to right and top to bottom
	* on a drawing, with the sorting primarily by y coordinate if
	* yIsPrimary is true otherwise primary sort key is x coordinate.
	* @param graphEntwe the vector of graphical entities
	* @param takeAccount the drawing context, or null to use a temporary one
	* @param orderBy How the entities are sorted: BY_COORDS_FUZZY rounds
	* 		center coordinates down to multiples of 60, BY_COORDS_PRECISE uses
	* 		them as they are, BY_IDS sorts by the first 12 characters of the id.
	* @return a new Vector holding the entities in sorted order */
	public static	Vector		sortEntitysByCoords(
						final Vector graphEntwe, 
						final boolean yIsPrimary,
						final int orderBy,
						final DrawingContext takeAccount)
	{	final int nn = graphEntwe.size();

		DrawingContext dcx = takeAccount;
		// A temporary context is made when none is passed. Data computed under it is cleared at
		// the end.
		if (dcx==null) dcx = new DrawingContext();
		//----------------
		SortableVector sxvec = new SortableVector(nn+1);
		//----------------
		if (orderBy==BY_IDS)
		{	for (int ii=0; ii<nn; ii++)
			{	String id =
					((GraphicalEntity)graphEntwe.elementAt(ii)).getId().toString();	
					// Ids must be at least 12 characters. Exactly 12 are kept so that the index
					// can be read back from position 12.
					id = id.substring(0,12);
				String orderStr = Integer.toString(ii);
				String sxs = id + tiny + orderStr;
				sxvec.addElement(sxs);
			}
		}
		else
		{	String slopSpaces = "     ";
			boolean byFuzzyCoords = (orderBy == BY_COORDS_FUZZY);
			for (int ii=0; ii<nn; ii++)
			{	GraphicalEntity gle = (GraphicalEntity) 
					graphEntwe.elementAt(ii);
				Rectangle gleRect = 
					gle.getBounds(dcx);
				int x = (int)gleRect.getCenterX();
				int y = (int)gleRect.getCenterY();
				String cx,cy;
				if (byFuzzyCoords)
				{	cy = Integer.toString(y - (y%60) );
					cx = Integer.toString(x - (x%60) );
				}
				else
				{	cy = Integer.toString(y);
					cx = Integer.toString(x);
				}
				// Each field is left-padded to 6 characters, giving an 18-character key. String
				// order then matches numeric order for non-negative values of up to 6 digits, and
				// the trailing index breaks ties so equal coordinates keep their input order.
				// Example: y 120, x 60, index 3 gives "   120    60     3".
				String orderStr = Integer.toString(ii);
				// fixed-width sort key: primary coord, secondary coord, original index
				String sxs = yIsPrimary ?
						slopSpaces.substring(0,6-cy.length()) + cy + 
						slopSpaces.substring(0,6-cx.length()) + cx + 
						slopSpaces.substring(0,6-orderStr.length()) + orderStr
					:	slopSpaces.substring(0,6-cx.length()) + cx + 
						slopSpaces.substring(0,6-cy.length()) + cy +
						slopSpaces.substring(0,6-orderStr.length()) + orderStr;
				sxvec.addElement( sxs );
			}
		}
		//----------------
		sxvec.sort();
		Vector sv = new Vector(nn+1);
		for (int ia=0; ia < nn; ia++)
		{	String ist = (String) sxvec.elementAt(ia);
			// Both key forms hold the original index from character 12 onward: after the
			// 12-character id, or in the last 6-character field of a coordinate key.
			int iax = Integer.parseInt(ist.substring(12).trim());
			sv.addElement( graphEntwe.elementAt(iax) );
		}
		// Only data computed under the temporary context is cleared; a caller-supplied context
		// keeps its data.
		if (dcx != takeAccount)
		{	for (int id=0; id < nn; id++)
			{	GraphicalEntity dg = (GraphicalEntity) graphEntwe.elementAt(id);
				dg.clearComputedData(dcx);
			}
		}
		return sv;
	}
			
//..............................................................................

	/**
	Will set font of a javax.swing.JComponent to predefined font, 
	prevents the possibilty of several fonts being used
		
	@param cmp the component whose font is set; ignored if null.
	*/
	public static void setFontTahoma11(final JComponent cmp)
	{	if (cmp==null) return;
		cmp.setFont(FONT_TAHOMA_11);
	}

	/**
	Will set font of a java.awt.Component to predefined font, 
	prevents the possibilty of several fonts being used
		
	@param cmp the component whose font is set; ignored if null.
	*/
	public static void setFontTahoma11(final Component cmp)
	{	if (cmp==null) return;
		cmp.setFont(FONT_TAHOMA_11);
	}

	/* -------------------------------------------------------- */
	/** lists Hashtable members by key in sorted order */
	public static String HashtableToString_keysSorted(Hashtable ht)
	{	if (ht==null) return tiny;
		StringBuffer sb = new StringBuffer(ht.size()*20);
		Enumeration keys = ht.keys();
		SortableVector sv = new SortableVector(keys);
		sv.sort();
		for (int i=0;i<sv.size();i++)
		{	Object key = sv.elementAt(i);
			Object vbl = ht.get(key);
			sb.append(key);
			sb.append("=\t");
			sb.append(vbl);
			sb.append(LINE_BREAK);
		}
		return sb.toString();
	}
	
	/* -------------------------------------------------------- */
	/** lists Hashtable members by value in sorted order */
	public static String HashtableToString_elemsSorted(Hashtable ht)
	{	if (ht==null) return tiny;
		int i;
		Enumeration keys = ht.keys();
		SortableVector sv = new SortableVector(ht.size());
		while (keys.hasMoreElements()) 
		{	Object key = keys.nextElement();
			Object vbl = ht.get(key);
			// Value and key are joined into one string, so sorting orders by the value's string
			// form, then by key. Values must not contain "_:::_", since the split below uses its
			// first occurrence.
			sv.addElement(tiny+vbl+"_:::_"+key);
		}
		sv.sort();
		StringBuffer sb = new StringBuffer(ht.size()*20);
		for (i=0;i<sv.size();i++)
		{	String si = (String) sv.elementAt(i);
			int j = si.indexOf("_:::_");
			String vbl = si.substring(0,j);
			// 5 is the length of the separator.
			sb.append( si.substring(j+5,si.length()) );
			sb.append("=\t");
			sb.append(vbl);
			sb.append(LINE_BREAK);
		}
		return sb.toString();
	}
	
	/* -------------------------------------------------------- */
	/** returns a Vector as a list of its members, one per line */
	public static String VectorToString(Vector vec)
	{	if (vec==null) return tiny;
		int i;
		String sb = tiny;
		for (i=0;i<vec.size();i++)
		{	sb += " " + vec.elementAt(i).toString() + "\n";
		}
		return sb;
	}
	
	/* -------------------------------------------------------- */
	/** returns an enumeration as a list of its members */
	public static String EnumerationToString(Enumeration enu)
	{	if (enu==null) return tiny;
		String sb = tiny;
		while (enu.hasMoreElements())
		{	sb += " " + enu.nextElement().toString() + "\n";
		}
		return sb;
	}
	
	/* -------------------------------------------------------- */
	/** true if normalized a contains normalized b */
	public static boolean fuzzyStringContains(String a, String b)
	{	return (normalizeString(a).indexOf(normalizeString(b)) >= 0);
	}
	
	/* -------------------------------------------------------- */
	/** normalizes strings lower case,single spaces, for comparison sake */
	public static String normalizeString(String s)
	{	if (s==null) return tiny;
	    s = s.toLowerCase();
		// The platform line break is replaced first, so a "\r\n" pair becomes one space before
		// lone "\n" characters are handled.
		s = replace(s,LINE_BREAK," ");
		s = replace(s,"\n"," ");
		s = replace(s,tiny+CHAR_TAB, " ");
		StringBuffer sb = new StringBuffer(s+tiny);
		String tmps = tiny;
		// Runs of spaces are collapsed by repeating until nothing changes. Example: "  A\tB\n"
		// gives "a b".
		while (true)
		{	tmps = replace(s,"  "," ");
			if (tmps.equals(s)) return tmps.trim();
			s = tmps+tiny;
		}
	}
	
	
}
