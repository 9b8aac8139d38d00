/*
 * Answers concept map searches against the local Lucene index and forwards queries to remote index
 * servers and peer servers. One static IndexSearcher, opened by init and cleared by close, serves
 * the local methods. getLocalHits parses queries directly, while submitWildcardLocal first
 * rewrites Google-style text through getWildcardWordQuery, and hitsToVector turns hits into
 * ResourceSearchResult objects. The concept lookups use hits only to find which maps hold a
 * concept, then read the entries from CMIndex's MapEntries. The submitAll family merges index
 * server and private server results into a caller's Vector, using placeholder results for empty
 * queries, connection errors and searches that find nothing.
 */
package nlk.indexer;

import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.cbr.MapEntries;
import nlk.resio.RequestHandler;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.ServerList;

import org.apache.lucene.analysis.LowerCaseTokenizer;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

/*
 *  This class provides an interface for querying the local index
 */

public class CMQuery {
    /**
     * Location of the Lucene index that init opens. The shown default is replaced by the argument
     * of the first init call that passes the readiness check, and later calls keep that first name
     * whatever they pass.
     */
    static protected String _indexFileName = "cmindex.luc";
    static protected String[] _stopWords = {"apofls", "fjjfsl", "9ewfls"};
    /**
     * Shared by every local search here. It is null until init opens the index, and it is set back
     * to null by close or when opening fails; the search methods treat null as "no results".
     */
    private static Searcher _searcher;
    /**
     * Latch that lets only the first qualifying init call set _indexFileName.
     */
    private static boolean _initialized = false;

    public static void init() {
	init(CMIndex.getIndexFileName(), false);
    }

    /**
     * Does nothing unless force is true or CMIndex reports the index ready. A missing index file
     * returns early and leaves _searcher as it was. An IOException while opening sets it to null.
     */
    public static void init(String indexFileName, boolean force) {
	if (force || CMIndex.isReady()) {
	    if (!_initialized) {
		_initialized = true;
		_indexFileName = indexFileName;
	    }
	    System.out.println("Index file name is " + _indexFileName);
	    File testFile = new File(_indexFileName);
	    try {
		if (!testFile.exists()) {
		    System.out.println("index file " + _indexFileName + " does not exist");
		    return;
		}
	    }
	    catch (Exception e) {
		System.out.println("Could not access index file " + _indexFileName +
		    " : " + e);
		return;
	    }
	    try {
		_searcher = new IndexSearcher(_indexFileName);
		// Scores come from CMapSimilarity rather than Lucene's default similarity, so the
		// similarity values that hitsToVector reports are based on it.
		_searcher.setSimilarity(new CMapSimilarity());
	    }
	    catch (IOException e) {
		System.out.println("CMQuery::init exception " + e);
		_searcher = null;
	    }
	}
    }

    /*
     *  Look up all the entries for a given concept map and return as a set.
     */
    public static HashSet getConceptsEntriesForCMap(String sid, String pid, String rid) {
	// Each Vector from the map's entry iterator holds the entries for one concept. They are
	// flattened into one set, so an entry listed under two concepts appears once.
	HashSet entries = new HashSet();
	MapEntries me = CMIndex.getMapEntries(sid, pid, rid);
	Iterator ecIter = me.getEntryIterator();
	while (ecIter.hasNext()) {
	    Vector conceptEntries = (Vector)ecIter.next();
	    for (Object o : conceptEntries) {
		entries.add(o);
	    }
	}
	return entries;
    }

    /*
     * Gets all the entries for a particular concept
     * Gets all the concept maps in the index that contain
     * the particular concept, then looks up that concept
     * in every map, compiling a list of all the elements.
     */
    public static HashSet getConceptEntries(String concept) {
	HashSet entries = new HashSet();
	// The hits serve only to find which maps mention the concept. The entries themselves come from
	// CMIndex.getMapEntries, keyed by the stored sid, pid and rid. A null Hits (index not ready,
	// no searcher, or a parse failure) yields an empty set.
	Hits qres = getLocalHits("concepts: " + concept);
	if (qres == null) {
	    return entries;
	}
	try {
	    for (int i = 0; i < qres.length(); i++) {
		org.apache.lucene.document.Document doc
		    = qres.doc(i);
		System.out.println("Going to get cmap");
		MapEntries me = CMIndex.getMapEntries(doc.get("sid"), doc.get("pid"), doc.get("rid"));
		if (me != null) {
		    // When the map has no entry list stored under exactly this concept key, get returns
		    // null and the map is skipped.
		    Vector maps = me.get(concept);
		    if (maps == null) {
			continue;
		    }
		    for (Object o : maps) {
			entries.add(o);
		    }
		    System.out.println("\n\nGetConceptEntries::Document " + i + " added " + maps.size() + " elements.");
		}
		else {
		    System.out.println("Could not find the entries for document "
					   + doc.get("sid") + " "
					   + doc.get("pid") + " "
					   + doc.get("rid"));
		}
	    }
	}
	catch (IOException e) {
	    System.out.println("Error getting document in CMQuery::getConceptEntries " + e);
	}
	return entries;
    }

    /*
     *  Get all the entries for a set of concepts, taken only from
     *  the maps in include (if it is not empty) and not in exclude.
     */
    public static HashSet getConceptEntries(Vector conceptVector,
						HashSet include,
						HashSet exclude) {
	HashSet entries = new HashSet();
	int nc = conceptVector.size();
	StringBuffer queryBuf = new StringBuffer(200);
	// For concepts ["cell", "atom"] the query becomes "concepts:(cell OR atom)". An empty vector
	// returns an empty set before any search is made.
	queryBuf.append("concepts:(");
	if (nc == 0) {
	    return entries;
	}
	queryBuf.append((String)conceptVector.firstElement());
	for (int i = 1; i < nc; i++) {
	    queryBuf.append(" OR ");
	    queryBuf.append((String)conceptVector.elementAt(i));
	}
	queryBuf.append(")");
	Hits qres = getLocalHits(queryBuf.toString());
	if (qres == null) {
	    return entries;
	}
	try {
	    for (int i = 0; i < qres.length(); i++) {
		org.apache.lucene.document.Document doc
		    = qres.doc(i);
		String rid = doc.get("rid");
		// Filtering is by rid only. An empty include set admits every map, while exclude always
		// applies, so a rid found in both sets is skipped.
		if ((include.size() > 0 && !include.contains(rid)) ||
		    exclude.contains(rid)) {
		    continue;
		}
		MapEntries me = CMIndex.getMapEntries(doc.get("sid"), doc.get("pid"), rid);
		if (me != null) {
		    // Every requested concept is looked up in each admitted map, not just the concept
		    // whose text produced the hit. The set removes entries that repeat across maps.
		    for (int j = 0; j < nc; j++) {
			Vector maps = me.get((String)conceptVector.elementAt(j));
			if (maps != null) {
			    for (Object o : maps) {
				entries.add(o);
			    }
			}
		    }
		}
	    }
	}
	catch (IOException e) {
	    System.out.println("Error getting document in CMQuery::getConceptEntries " + e);
	}
	return entries;
    }

    /**
     * Builds one ResourceSearchResult per hit from the stored fields sid, pid, rid, desc, title
     * and mimeType, with the hit score as similarity, no icon, and the document's string form. A
     * null Hits gives an empty vector. An exception stops the loop and returns the results built
     * so far.
     */
    public static Vector hitsToVector(Hits qres) {
        Vector retVec = new Vector();
        ResourceSearchResult res;
	try {
	    if (qres != null) {
		for (int i = 0; i < qres.length(); i++) {
		    org.apache.lucene.document.Document doc
				= qres.doc(i);
		    if (doc != null) {
			String sid = doc.get("sid");
			String pid = doc.get("pid");
			String rid = doc.get("rid");
			String desc = doc.get("desc");
			String name = doc.get("title");
			String mimeTypeString = doc.get("mimeType");
			Float sim = new Float(qres.score(i));
			MIMEType mimeType = new MIMEType(mimeTypeString);
			res = new ResourceSearchResult(name, desc, mimeType, sid, pid, rid,
			    sim, null, doc.toString());
			retVec.add(res);
		    }
		    else {
			System.out.println("Document " + i + " in the results list " +
			    qres.length() + "  was null ");
		    }
		}
	    }
	}
	catch (Exception e) {
	    System.out.println("Exception getting local results " + e);
	    e.printStackTrace();
	}
        return retVec;
    }

    /*
     * Returns a vector containing all the hits
     */
    public static Vector submitLocal(String queryString) {
        // A null from getLocalHits becomes an empty vector through hitsToVector.
        Vector retVec = new Vector();
	try {
            retVec = hitsToVector(getLocalHits(queryString));
	}
	catch (Exception e) {
	    System.out.println("Exception getting local results " + e);
	    e.printStackTrace();
	}
        return retVec;
    }

    /*
     * Returns the hits generated by the query
     */
    public static Hits getLocalHits(String queryString) {
	// Never throws. It returns null when CMIndex does not report the index ready, when there is no
	// searcher, for an empty query string, and on any parse or search exception. Unqualified terms
	// search the "words" field, analyzed with CMapAnalyzer.
	if (!CMIndex.isReady()) {
	    return null;
	}
	try {
	    if (_searcher != null) {
		if (queryString.equals("")) {
		    return null;
		}
		Query query = QueryParser.parse(queryString, "words", new CMapAnalyzer());
		if (query == null) {
		    return null;
		}
		return _searcher.search(query);
	    }
	    else {
		System.out.println("CMQuery::SubmitLocal Search is null, so returning");
		return null;
	    }
	}
	catch (Exception e) {
	    System.out.println("CMQuery::getLocalHits errored: " + e);
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * True only when the first occurrence of token in query has a double quote directly before and
     * after it. For the query say "hello" now and the token hello, idx is 5 and the characters at
     * 4 and 10 are both quotes, so the result is true. A token at the very start or end of the
     * query gives false.
     */
    private static boolean quotedString(String query, String token) {
	int idx = query.indexOf(token);
	if (idx < 0) {
	    return false;
	}
	int idx1 = idx - 1;
	int idx2 = idx + token.length();
	if (idx1 < 0 || idx2 >= query.length()) {
	    return false;
	}
	if (query.charAt(idx1) == '"' && query.charAt(idx2) == '"') {
	    return true;
	}
	return false;
    }

    /**
     * Lowercases the text, splits it on non-letters, and Porter-stems each word, putting a space
     * before each stem. For "Running Dogs" the result is " run dog". Digits and punctuation never
     * reach the output, and an IOException returns the stems collected so far.
     */
    public static String stemQuery(String query) {
	System.out.println("Initial query is " + query);
	String result = "";
	try {
	    TokenStream ts = new PorterStemFilter(
		new LowerCaseTokenizer(new StringReader(query)));
	    Token token = ts.next();
	    while (token != null) {
		result = result + " " + token.termText();
		token = ts.next();
	    }
	}
	catch (IOException e) {
	    System.out.println("Exception stemming query " + e);
	    e.printStackTrace();
	}
	System.out.println("Stemmed query is " + result);
	return result;
    }

    /*
     *  Translate a google-style query string into a boolean query structure
     *  where prefixes +: and -: are added to each token to indicate which fields
     *  must be matched or not matched.
     */
    public static synchronized Query getWildcardWordQuery(String query) {
	// The query is parsed once by QueryParser with CMapAnalyzer, and the parsed query's string
	// form is then re-tokenized by hand so that each unquoted word becomes a WildcardQuery. Nested
	// parentheses are rebuilt with two parallel stacks: one holds the open BooleanQuery clauses,
	// the other holds the +/- flags that came just before each "(". Any exception returns null.
	String field;
	String val;
	boolean required;
	boolean prohibited;
	boolean inClause = false;
	boolean inQuote = false;
	try {
	    System.out.println("\n\nSearching with string " + query);
	    // See if there is a simple phrase query
	    boolean simple = false;
	    // A query such as +("term") with no spaces skips the rewriting and returns the parser's
	    // own query, so a single quoted word stays an exact match.
	    if (query.startsWith("+(\"") && query.endsWith("\")") && query.indexOf(" ") < 0) {
		simple = true;
	    }
	    Query theQuery = QueryParser.parse(query, "words", new CMapAnalyzer());
	    // Lucene prints terms of fields other than the one passed to toString with a field prefix,
	    // so a parsed plain word shows up as words:term, which the loop below splits at the colon.
	    StringBuffer qBuf = new StringBuffer(theQuery.toString("concepts"));
	    // Weird but Query automatically protects characters like : and *
	    for (int slviol = qBuf.indexOf("\\"); slviol > 0; slviol = qBuf.indexOf("\\")) {
		qBuf.deleteCharAt(slviol);
	    }
	    String originalQuery = qBuf.toString();
	    System.out.println("Orig query is " + originalQuery);
	    Stack queryClauseStack = new Stack();		// stack of clauses as they are constructed
	    Stack queryPermissionStack = new Stack();	// stack of clause permissions
	    boolean nextRequired = false;
	    boolean nextProhibited = false;
	    BooleanQuery result = null;
	    BooleanQuery bq1, bq2;
	    String token;
	    boolean fieldAndValueFilled;
	    PermissionPair pair;
	    StringTokenizer tok;
	    if (!simple) {
		result = new BooleanQuery();
		// Because the delimiters are returned as tokens, "(", ")", a space and a quote each arrive
		// alone. For +(words:cat words:dog) the tokens are "+", "(", "words:cat", " ", "words:dog"
		// and ")".
		tok = new StringTokenizer(originalQuery, "() \"", true);
		token = "";
		val = "";
		field = "";
		required = false;
		prohibited = false;
		fieldAndValueFilled = false;
		while (tok.hasMoreTokens()) {
		    token = tok.nextToken();
		    // Records the sign seen just before this parenthesis as the new clause's flags, then
		    // clears the signs so they do not carry over to the clause's contents.
		    if (token.equals("(")) {
			System.out.println("Open a clause");
			inClause = true;
			queryClauseStack.push(new BooleanQuery());
			queryPermissionStack.push(new PermissionPair(nextRequired, nextProhibited));
			nextRequired = false;
			nextProhibited = false;
			fieldAndValueFilled = false;
		    }
		    else if (token.equals(")")) {
			System.out.println("Close a clause");
			// Attaches the finished clause, with the flags recorded at its "(", to the enclosing
			// clause on the stack or, at the outermost level, to result.
			bq1 = (BooleanQuery)queryClauseStack.pop();
			pair = (PermissionPair)queryPermissionStack.pop();
			if (queryClauseStack.empty()) {
			    result.add(bq1, pair.getReq(), pair.getPro());
			}
			else {
			    bq2 = (BooleanQuery)queryClauseStack.pop();
			    bq2.add(bq1, pair.getReq(), pair.getPro());
			    queryClauseStack.push(bq2);
			}
			fieldAndValueFilled = false;
			nextRequired = false;
			nextProhibited = false;
			inClause = !queryClauseStack.empty();
		    }
		    else if (token.equals("\"") || inQuote) {
			if (token.equals("\"")) {
			    if (inQuote) {
				System.out.println("Close quote");
				inQuote = false;
				fieldAndValueFilled = true;
			    }
			    else {
				System.out.println("Open quote");
				inQuote = true;
				fieldAndValueFilled = false;
			    }
			}
			val = val + token;
			System.out.println("Val is |" + val + "|");
		    }
		    else if (token.equals(" ")) {
			System.out.println("");
			fieldAndValueFilled = false;
		    }
		    else if (token.equals("+")) {
			System.out.println("");
			// nextRequired and nextProhibited are read only when the next "(" opens a clause; a
			// sign attached to a word is read from the word itself below.
			nextRequired = true;
			nextProhibited = false;
			fieldAndValueFilled = false;
		    }
		    else if (token.equals("-")) {
			System.out.println("");
			nextRequired = false;
			nextProhibited = true;
			fieldAndValueFilled = false;
		    }
		    else {
			System.out.println("Token: " + token);
			// Splits the field from the value at the first colon. For the token "+words:cat", idx
			// is 6, so field is "+words" and val is "cat"; the leading + then sets required and
			// leaves field as "words". A token ending in a colon gets an empty value and adds no
			// clause, and a token with no colon searches "words".
			int idx = token.indexOf(":");
			if (idx >= 0 && idx < token.length() - 1) {
			    field = token.substring(0, idx);
			    val = token.substring(idx + 1);
			}
			else if (idx == token.length() - 1) {
			    field = token.substring(0, idx);
			    val = "";
			}
			else {
			    field = "words";
			    val = token;
			}
			if (field.charAt(0) == '+') {
			    required = true;
			    prohibited = false;
			    field = field.substring(1, field.length());
			}
			else if (field.charAt(0) == '-') {
			    required = false;
			    prohibited = true;
			    field = field.substring(1, field.length());
			}
			else {
			    required = false;
			    prohibited = false;
			}
			System.out.println("Required is " + required + " prohibited is " + prohibited);
			fieldAndValueFilled = true;
		    }
		    // A clause is built only once a complete field and value are present; while a quote is
		    // still open the loop keeps collecting tokens.
		    if (fieldAndValueFilled) {
			if (!val.equals("")) {
			    if (inQuote) {
				continue;
			    }
			    System.out.println("Field = " + field + " val = " + val);
			    Query clause;
			    // An unquoted value becomes *value*, so "cat" also matches terms such as "cats" or
			    // "concat". A sign at the start of the value, as in words:-cat, overrides the
			    // flags taken from the field.
			    if (val.charAt(0) != '"' && !quotedString(query, val)) { // search text is not quoted
				Query wcq;
				if (val.startsWith("+")) {
				    wcq = new WildcardQuery(new Term(field, "*" + val.substring(1) + "*"));
				    required = true;
				    prohibited = false;
				}
				else if (val.startsWith("-")) {
				    wcq = new WildcardQuery(new Term(field, "*" + val.substring(1) + "*"));
				    required = false;
				    prohibited = true;
				}
				else {
				    wcq = new WildcardQuery(new Term(field, "*" + val + "*"));
				}
				clause = wcq;
			    }
			    else if (val.indexOf(" ") > 0) {
				PhraseQuery pq2 = new PhraseQuery();
				StringTokenizer tok2 = new StringTokenizer(val, " \"", false);
				while (tok2.hasMoreTokens()) {
				    String word = tok2.nextToken();
				    System.out.println("          Adding token " +
							word + " to phrase query");
				    pq2.add(new Term(field, word));
				}
				clause = pq2;
			    }
			    else {
				clause = new TermQuery(new Term(field, val));
			    }
			    // Inside a parenthesis the clause joins the innermost BooleanQuery on the stack.
			    // Otherwise it is added directly to the top-level result.
			    if (inClause && !queryClauseStack.empty()) {
				System.out.println("WCQ is " + clause.toString(field));
				bq2 = (BooleanQuery)queryClauseStack.pop();
				bq2.add(clause, required, prohibited);
				queryClauseStack.push(bq2);
			    }
			    else {
				result.add(clause, required, prohibited);
			    }
			}
		    }
		}
	    }
	    else {	// simple
		return theQuery;
	    }
	    return result;
	}
	 catch (Exception e) {
	     System.out.println("CMQuery caught a " + e.getClass() + "\n with message: " + e.getMessage());
	     e.printStackTrace();
	     return null;
	}
    }

    /*
     * Like getLocalHits but accepts query with Google-style boolean operations
     */
    public static Hits submitWildcardLocal(String query) {
	// Handles an empty string and a null searcher the same way getLocalHits does, but it does not
	// check CMIndex.isReady and searches with the rewritten wildcard query. A null from
	// getWildcardWordQuery gives null hits.
	try {
	    if (_searcher != null) {
		if (query.equals("")) {
		    return null;
		}
		Query theQuery = getWildcardWordQuery(query);
		if (theQuery == null) {
		    return null;
		}
		return _searcher.search(theQuery);
	    }
	    else {
	    System.out.println("Search is null, so returning");
		return null;
	    }
	}
	catch (Exception e) {
	    System.out.println("CMQuery.submitWildcardLocal errored: "+ e);
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Finds the indexed document for one map by requiring its sid, pid and rid, and returns the
     * first hit or null. It is the only method here that opens the searcher on demand, calling
     * init with force true so the readiness check is skipped.
     */
    public static org.apache.lucene.document.Document findDocument(String sid, String pid, String rid) {
	try {
	String qString = " ( + sid: " + sid + ")"
	    + " AND ( + pid: " + pid + ")"
	    + " AND ( + rid: " + rid + ")";
	// The ids are spliced into the query text and parsed, so they pass through CMapAnalyzer like
	// any other term.
	Query query = QueryParser.parse(qString, "concepts", new CMapAnalyzer());
	if (_searcher == null) {
	    init(CMIndex.getIndexFileName(), true);
	}
	if (_searcher == null) {
	    return null;
	}
	Hits h = _searcher.search(query);
	if (h != null && h.length() != 0) {	// for now take the first one found
	    return h.doc(0);
	}
	else {
	    return null;
	}
	}
	catch (ParseException e1) {
	    System.out.println("CMQuery::findDocument::Error parsing query " + e1);
	}
	catch (IOException e2) {
	    System.out.println("CMQeury::IO exception getting hits" + e2);
	    e2.printStackTrace();
	}
	return null;
    }

    /**
     * Sets _searcher to null even when closing fails, so later local searches return null until
     * init or findDocument opens the index again.
     */
    public static void close() {
	try {
	    _searcher.close();
	    _searcher = null;
	}
	catch (IOException e) {
	    System.out.println("CMQuery::close exception " + e);
	    _searcher = null;
	}
    }

    /*
     * Searches the index server and the private servers.
     * Returns a vector with the results.
     */
    public static Vector submitAll(String queryString) {
	// Results from the index servers come first. Private servers follow, since this overload
	// passes debug as true.
	Vector resultVector = new Vector();
	submitAll(queryString, resultVector, null, false, true, null);
	return resultVector;
    }

    /*
     * Same but puts the results into an existing vector
     */
    public static int submitAll(String queryString, Vector resultVector) {
	return submitAll(queryString, resultVector, null, false, true, null);
    }

    /*
     * Same as above; the privateViews, filter and debug arguments are ignored.
     */
    public static int submitAll(String queryString,
	    Vector resultVector,
	    Vector privateViews, boolean filter, boolean debug) {
	// Passes debug as true, so private servers are searched with no view list and no filtering.
	return submitAll(queryString, resultVector, null, false, true, null);
    }

    public static int submitAll(String queryString, ResultQueue results,
	    Vector privateViews,
	    boolean filter, boolean debug) {
	return submitAll(queryString, results, privateViews, filter, debug, null);
    }

    public static int submitAll(String queryString, ResultQueue results,
	    Vector privateViews,
	    boolean filter, boolean debug,
	    ResultListener listener) {
	// Results are gathered in a fresh Vector and then copied into the queue. The return is that
	// vector's size, which includes any placeholder entries.
	Vector v = new Vector();
	submitAll(queryString, v, privateViews, filter, debug, listener);
	results.addAll(v);
	return v.size();
    }

    public static int submitAll(String queryString, Vector resultVector,
	    Vector privateViews,
	    boolean filter, boolean debug,
	    ResultListener listener) {
	// The return adds searchIndexServer's count to the number of private-server results. Private
	// servers are queried only when debug is true; a failure there is logged, and the index server
	// results already in resultVector stay there.
	int nind = searchIndexServer("Index Server", queryString, resultVector, listener);
	int nres = 0;
	if (debug) {
	    try {
		RunQuery rq = new RunQuery(queryString, listener);
		Vector privateViewVec = rq.searchPrivateServers(privateViews, filter);
		if (privateViewVec != null) {
		    System.out.println("\n\nAdding " + privateViewVec.size() + " results from private servers");
		    nres += privateViewVec.size();
		    resultVector.addAll(privateViewVec);
		}
		else {
		    System.out.println("\n\nPrivate servers returned no results");
		}
	    }
	    catch (Exception e) {
		System.out.println("CMQuery::submitall: Exception contacting private servers " + e);
		e.printStackTrace();
	    }
	}
	return nind + nres;
    }

    public static int submitPrivateServers(String queryString, Vector privateViews, boolean filter, ResultListener listener) {
	RunQuery rq = new RunQuery(queryString, listener);
	// Returns the number of results that RunQuery.searchPrivateServers collected for the given
	// views.
	return rq.searchPrivateServers(privateViews, filter).size();
    }

    /*
     *  Get all the private servers, that is, those that are not included
     *  in the current list of index servers
     */
    public static Vector getPrivateServers() {
	// A server counts as private when no index server lists it. Every place fetched as guest is
	// entered as "false" in a Hashtable keyed by its ServerInfo, so places with equal ServerInfo
	// keys collapse into one entry. Any index that lists the server's id flips its entry to
	// "true". Returns null when the place list cannot be fetched.
	System.out.println("CMQuery::getPrivateServers");
	FolderFetcher fetcher = new FolderFetcher(SearchMod.getCore(), SearchMod.getModule());
	Vector activeVector = null;
	Hashtable serverTable = new Hashtable();
	Vector privateViewVec = new Vector();
	try {
	    activeVector = fetcher.getPlaces("guest","guest", null);
	}
	catch (Exception e) {
	    System.out.println("Exception getting list of servers " + e);
	    e.printStackTrace();
	}

	if (activeVector != null) {
	    // First make a hashtable of all servers
	    Enumeration activeEnum = activeVector.elements();
	    while (activeEnum.hasMoreElements()) {
		ServerInfo info =
		    ((PlaceInfo) activeEnum.nextElement()).getServerInfoRef();
		serverTable.put(info, "false");
	    }
	    // Now compare all servers to those in the indexes
	    // and set found to true in the hashtable if found
	    for (int i = 0; i < CMIndex.numIndexServers(); i++) {
		ISRHClient isc = CMIndex.getISClient(i);
		Vector indexList = null;
		try {
		    // If an index server cannot report its list, indexList stays null and that server
		    // marks nothing as found.
		    indexList = isc.indexContainsList();
		}
		catch (GenericXcp e) {
		    e.printStackTrace();
		}
		activeEnum = activeVector.elements();
		while (activeEnum.hasMoreElements()) {
		    PlaceInfo pi = (PlaceInfo) activeEnum.nextElement();
		    String spid = pi.getServerInfoRef().getServerId().toString().replace(':', 'a');
		    ServerInfo srcSi = pi.getServerInfoRef();
		    // Membership is checked against the server id in the index's form, 'a' in place of ':'.
		    if (indexList != null && indexList.contains(spid)) {
			serverTable.put(srcSi, "true");
		    }
		}
	    }
	    // Now find all the servers with found == false
	    // they are not in any local index so are private
	    Enumeration e2 = serverTable.keys();
	    while (e2.hasMoreElements()) {
		ServerInfo si = (ServerInfo)e2.nextElement();
		String found = (String)serverTable.get(si);
		// Entries still "false" after every index server has been checked become the private
		// server list.
		if (found.equals("false")) {
		    privateViewVec.add(si);
		}
	    }
	    System.out.println("There are " + activeVector.size() + " servers and " +
				   privateViewVec.size() + " private servers");
	}
	else {
	    System.out.println("Serverlist is null!!");
	    return null;
	}
	return privateViewVec;
    }

    /*
      searchIndexServer

      Sends the query string to all known IndexServers and adds
      the combined results to resultVector.  Returns the number of
      results reported by socket queries, or 1 if a no-results
      entry was added.
      */
    public static int searchIndexServer(String title, String queryString, Vector resultVector,
	    ResultListener listener) {
	// For an empty query, an "empQuery" placeholder goes into qres, is copied out below, and the
	// method returns 0. With no index servers configured, a "connectionRetry" placeholder is added
	// and CMIndex.startFIS is called.
	I18N i18n = IndexerMod.getIndexerMod()._i18n;
	int nResults = 0;
	ServerList.getServerList();
	ISRHClient isClient = null;

	Vector tempQ = null;
	Vector qres = new Vector();
	System.out.println("****Search Index Server****");

	try {
	    if (queryString.equals("")) {
		qres.add(new ResourceSearchResult(i18n.getString("empQuery"),
		    i18n.getString("empQuery2"),
		    new MIMEType("x-unknown/x-unknown"), "0", "0", "0",new Float (-1f),
		    IconMapper.getAssociatedIcon("x-unknown/x-unknown"), "nodata"));
	    }
	    else {
		// loop through the list of servers
		System.out.println("There are " + CMIndex.numIndexServers() + " servers to search");
		if (CMIndex.numIndexServers() > 0) {
		    for (int l = 0; l < CMIndex.numIndexServers(); l++) {
			try {
			    isClient = CMIndex.getISClient(l);
			    if (isClient != null) {
				boolean isCon = isClient.connected();
				if (isCon) {
				    Hashtable ServerParams = new Hashtable(3);

				    System.out.println("going to query on indexserver " + l);
				    //This is where the IndexServer query is at.
				    if (listener != null) {
					// With a listener, results go straight to it through socketQuery, and nResults
					// holds the count from the most recent such call.
					nResults = isClient.socketQuery(queryString, listener);
				    }
				    else {
					// Without a listener, results accumulate in qres and nResults stays 0, so the
					// return is 0 even when results are copied out.
					tempQ = isClient.query(queryString);
					if (tempQ != null) {
					    qres.addAll(tempQ);
					}
				    }
				} else {
				    System.out.println("Index server " + l + " not connected");
				    System.out.println("a connection error");
				    qres.add(
					new ResourceSearchResult(i18n.getString("conerror"),
					i18n.getString("conerror2"),
					new MIMEType("x-unknown/x-unknown"), "0", "0", "0",new Float (-1f),
					IconMapper.getAssociatedIcon("x-unknown/x-unknown"), "nodata"));
				}
			    }
			    else {
				System.out.println("a connection error because isc is null");
				qres.add(new ResourceSearchResult(i18n.getString("conerror"),
				    i18n.getString("conerror2"),
				    new MIMEType("x-unknown/x-unknown"), "0", "0", "0",new Float (-1f),
				    IconMapper.getAssociatedIcon("x-unknown/x-unknown"), "nodata"));
			    }
			}
			catch (Exception e) {
			    // An exception from one server is logged and the loop moves on to the next server.
			    System.out.println("An exception getting info from index server client " + l + ": " + e);
			    e.printStackTrace();
			}
		    }
		} else {
		    qres.add(new ResourceSearchResult(
			i18n.getString("connectionRetry"),
			i18n.getString("connectionRetry2"),
			new MIMEType("x-unknown/x-unknown"), "0", "0", "0",new Float (-1f),
			IconMapper.getAssociatedIcon("x-unknown/x-unknown"), "nodata"));
		    CMIndex.startFIS();
		}
	    }

	    /* No results: add a placeholder entry instead */
	    if ((qres == null || qres.size() == 0) && nResults == 0) {
		System.out.println("qres is null, returning");
		resultVector.add(new ResourceSearchResult(i18n.getString("noPlacesResults"),
		    "",
		    new MIMEType("x-unknown/x-unknown"), "0", "0", "0",new Float (-1f),
		    IconMapper.getAssociatedIcon("x-unknown/x-unknown"), "nodata"));
		return 1;
	    }
	}
	catch (Exception e) {
	    System.out.println("An exception while creating the index server client " + e);
	    e.printStackTrace();
	}

	// Only the three known SearchResult kinds are copied out. Because qres may hold the connection
	// placeholders, a non-empty resultVector does not by itself mean real hits.
	for (int i=0; i < qres.size(); i++) {
	    SearchResult myRes = (SearchResult)qres.get(i);
	    if (myRes instanceof ResourceSearchResult) {
		resultVector.add((ResourceSearchResult)myRes);
	    }
	    else if (myRes instanceof WebSearchResult) {
		resultVector.add((WebSearchResult)myRes);
	    }
	    else if (myRes instanceof CBRSearchResult) {
		resultVector.add((CBRSearchResult)myRes);
	    }
	}
	return nResults;
    }

    /**
     * Queries one index server and sends its results to listener or, when there is none, to
     * resultVector. It returns the result count; it returns 0 for a disconnected or null client,
     * after adding a "conerror" placeholder to whichever targets are non-null, and -1 when the
     * query throws GenericXcp.
     */
    public static int submitToIS(String queryString, ISRHClient isClient,
	    Vector resultVector, ResultListener listener) {
	System.out.println("In CMQuery::submitToIS");
	I18N i18n = IndexerMod.getIndexerMod()._i18n;
	Vector tempQ = null;
	int nResults = 0;
	try {
	    if (isClient != null) {
		boolean isCon = isClient.connected();
		if (isCon) {
		    System.out.println("going to query on indexserver " + isClient._isHost);
		    tempQ = isClient.query(queryString);
		    nResults = tempQ.size();
		    if (listener == null) {
			resultVector.addAll(tempQ);
		    }
		    else {
			listener.addResult(tempQ);
		    }
		} else {
		    System.out.println("Index server " + isClient._isHost + " not connected");
		    System.out.println("a connection error");
		    ResourceSearchResult errRes =
			new ResourceSearchResult(i18n.getString("conerror"),
			i18n.getString("conerror2"),
			new MIMEType("x-unknown/x-unknown"), "0", "0", "0",new Float (-1f),
			IconMapper.getAssociatedIcon("x-unknown/x-unknown"), "nodata");
		    if (resultVector != null) {
			resultVector.add(errRes);
		    }
		    if (listener != null) {
			listener.addResult(errRes);
		    }
		}
	    }
	    else {
		System.out.println("a connection error because isc is null");
		ResourceSearchResult errRes = new ResourceSearchResult(i18n.getString("conerror"),
		    i18n.getString("conerror2"),
		    new MIMEType("x-unknown/x-unknown"), "0", "0", "0",new Float (-1f),
		    IconMapper.getAssociatedIcon("x-unknown/x-unknown"), "nodata");
		if (resultVector != null) {
		    resultVector.add(errRes);
		}
		if (listener != null) {
		    listener.addResult(errRes);
		}
	    }
	}
	catch (InvalidParameterXcp e) {
	    e.printStackTrace();
	}
	catch (GenericXcp loc) {
		System.out.println("Generic error socket query to indexserver " + isClient._isHost);
		nResults = -1;
	}
	catch (MissingResourceException e) {
	    e.printStackTrace();
	}
	return nResults;
    }

    /*
     *  Similar to search IS but this does it on another peer in the network
     */
    public static int searchServer(String host, String queryString, Vector resultVector) {
	// Asks the peer named by host to run the query against its local index server, sending the
	// request through the "IndexChangeService" path. The hits in the reply are appended to
	// resultVector and their count is returned, or 0 when the request fails or the reply has no
	// hits.
	ObjectId serverId = new ObjectId(host);
	IndexServiceReqEvt req = new IndexServiceReqEvt(
	    new IndexServiceReqRepEvt(),
	    SearchMod.getModule(),
	    serverId,
	    "SearchService",
	    "QueryLocalIndexServerReq",
	    null,
	    queryString
		);
	IndexServiceReqRepEvt rep = null;
	try {
	    rep = (IndexServiceReqRepEvt)RequestHandler.sendServerRequest(
		serverId, "IndexChangeService", req);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	int hitCount = 0;
	if (rep != null && rep._hits != null) {
	    hitCount = rep._hits.size();
	    resultVector.addAll(rep._hits);
	}
	return hitCount;
    }
}
